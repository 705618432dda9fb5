/*
 * Binds a list of DoctorIntroModel entries to RecyclerView rows. onCreateViewHolder inflates one
 * item layout per row and caches its two TextViews in the holder, and onBindViewHolder copies the
 * title and text of the entry at that position into them. The list is kept by reference and is not
 * modified here.
 */
package org.pelnolia.app.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

/**
 * 醫師介紹列表: 每列一個標題 (專長、目前任職、經歷、學歷) 及其內容。
 */
public class DoctorIntroRecyclerViewAdapter extends RecyclerView.Adapter<DoctorIntroRecyclerViewAdapter.DoctorIntroViewHolder> {

    private List<DoctorIntroModel> doctorIntroModels;

    public DoctorIntroRecyclerViewAdapter(List<DoctorIntroModel> doctorIntroModels) {
        this.doctorIntroModels = doctorIntroModels;
    }

    @NonNull
    @Override
    public DoctorIntroViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_intro_layout, parent, false);
        return new DoctorIntroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DoctorIntroViewHolder holder, int position) {
        DoctorIntroModel doctorIntroModel = doctorIntroModels.get(position);
        holder.tvTitle.setText(doctorIntroModel.getTitle());
        holder.tvContent.setText(doctorIntroModel.getText());
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list must be non-null before the RecyclerView asks
        // for the count.
        return doctorIntroModels.size();
    }

    class DoctorIntroViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;

        public DoctorIntroViewHolder(View itemView) {
            // The views are looked up once per holder, so each bind only sets text.
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
