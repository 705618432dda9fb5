/*
 * Shows PatientProfile rows with a partly masked ID and the name, and reports taps on each row's
 * close icon to an optional listener. The adapter keeps the list it was given, not a copy, and
 * refreshData refills that same list, so the caller's list changes with it.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;

public class PatientProfileRecyclerViewAdapter extends RecyclerView.Adapter<PatientProfileRecyclerViewAdapter.PatientProfileViewHolder> {

    private Context mContext;
    private ArrayList<PatientProfile> profileArrayList;
    private OnCheckedChangeListener onCheckedChangeListener;

    PatientProfileRecyclerViewAdapter(Context context, ArrayList<PatientProfile> profileArrayList) {
        mContext = context;
        this.profileArrayList = profileArrayList;
    }

    @NonNull
    @Override
    public PatientProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_profile_layout, parent, false);
        PatientProfileViewHolder patientProfileViewHolder = new PatientProfileViewHolder(view);

        return patientProfileViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PatientProfileViewHolder holder, int position) {
        final PatientProfile patientProfile = profileArrayList.get(position);
        // Keeps characters 0 to 3 and 7 onward and puts *** in place of 4 to 6, so ABCDEFGHIJ
        // becomes ABCD***HIJ; an ID shorter than seven characters throws.
        String patientIdFormatted = String.format("%s%s%s", patientProfile.getPatientId().substring(0,4), "***", patientProfile.getPatientId().substring(7));
        holder.tvPatientid.setText(patientIdFormatted);
        holder.tvPatientName.setText(patientProfile.getPatientName());
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; with none set the tap is ignored.
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(patientProfile);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return profileArrayList.size();
    }

    class PatientProfileViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivClose;
        private TextView tvPatientid;
        private TextView tvPatientName;
        public PatientProfileViewHolder(View itemView) {
            super(itemView);
            ivClose = itemView.findViewById(R.id.iv_close);
            tvPatientid = itemView.findViewById(R.id.tv_patient_id);
            tvPatientName = itemView.findViewById(R.id.tv_patient_name);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    interface OnCheckedChangeListener {
        void onCheckedChanged(PatientProfile patientProfile);
    }

    /**
     * The held list is cleared before copying, so passing that same list object leaves the adapter
     * empty; notifyDataSetChanged then redraws every row.
     */
    public void refreshData(ArrayList<PatientProfile> profiles) {
        profileArrayList.clear();
        profileArrayList.addAll(profiles);
        notifyDataSetChanged();
    }
}
