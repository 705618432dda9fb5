/*
 * Shows patients as radio buttons and handles single choice itself. The chosen index lives in
 * selectedPosition. A tap on a row moves it and redraws all rows, and onBindViewHolder checks only
 * the button whose position matches. The listener hears only real changes and receives the patient
 * ID and position. refreshData keeps the index, so afterwards it points at whichever patient sits
 * there in the new list.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;
import org.pelnolia.app.myAccount.PatientProfile;

/**
 * 單選的病患列表 (本地 DB 的 patient)。選中一列時回傳該病患的身分證字號與位置。
 */
public class PatientRecyclerViewAdapter extends RecyclerView.Adapter<PatientRecyclerViewAdapter.PatientViewHolder> {

    private Context context;
    private ArrayList<PatientProfile> patientList;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * 目前選中的位置；-1 表示沒有選中。
     */
    private int selectedPosition = -1;

    public PatientRecyclerViewAdapter(Context context, ArrayList<PatientProfile> patientList) {
        this.context = context;
        this.patientList = patientList;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_radio_layout, parent, false);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {
        // Text is set on every bind because recycled holders show a different patient.
        holder.rbPatient.setText(patientList.get(position).getPatientName());
        // 每次綁定都要設定，因為 holder 會被其他列重複使用
        holder.rbPatient.setChecked(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list must be non-null before the RecyclerView asks
        // for the count.
        return patientList.size();
    }

    /**
     * 清除選中狀態及選中位置 (改為自行輸入時呼叫)。
     */
    public void clearSelected() {
        selectedPosition = -1;
        // Redraws every row so the previously checked button is cleared.
        notifyDataSetChanged();
    }

    /**
     * 換成新的列表 (保留參照，不複製)，呼叫端以同一列表的位置取值。
     */
    public void refreshData(ArrayList<PatientProfile> patientList) {
        // selectedPosition is not reset here, so the same row number stays checked in the new
        // list.
        this.patientList = patientList;
        notifyDataSetChanged();
    }

    class PatientViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rbPatient;

        public PatientViewHolder(View itemView) {
            super(itemView);
            rbPatient = itemView.findViewById(R.id.rb_patient);
            // The listener is attached once per holder, not per bind, so it reads the holder's
            // current adapter position when tapped.
            rbPatient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 點已選中的那一列不做事；點其他列則移動選中並回報
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION covers a tap while the row is being removed or the list redrawn.
                    // Ignoring a repeat tap keeps one choice from being reported twice.
                    if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == selectedPosition) {
                        return;
                    }
                    selectedPosition = adapterPosition;
                    // Redraws all rows so the old selection is unchecked and only the new one is
                    // checked.
                    notifyDataSetChanged();
                    if (onCheckedChangeListener != null) {
                        // Example: with nothing selected, tapping row 2 sets selectedPosition to 2
                        // and reports the ID of patientList.get(2). Tapping row 2 again reports
                        // nothing.
                        onCheckedChangeListener.onCheckedChanged(patientList.get(adapterPosition).getPatientId(), adapterPosition);
                    }
                }
            });
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(String patientId, int position);
    }
}
