/*
 * Binds a mixed list of medication and registration records to rows of one shared item layout,
 * each with a close button. getItemViewType tells the two kinds apart, and onBindViewHolder uses
 * that type to cast the item and pick the bind method. Close-button taps pass the bound record to
 * the listener the fragment sets; refreshData swaps in a new list and redraws everything.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;

public class EditRecordRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int ITEM_VIEW_TYPE_MED_RECORD = 0;
    static final int ITEM_VIEW_TYPE_REG_RECORD = 1;

    private Context mContext;
    private List<Object> recordArrayList;
    private OnCheckedChangeListener onCheckedChangeListener;

    public EditRecordRecyclerViewAdapter(Context context, List<Object> dataList){
        this.mContext = context;
        this.recordArrayList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a MedicationRecord is treated as a registration record, so the list
        // may hold only these two kinds or the cast in onBindViewHolder fails.
        if (recordArrayList.get(position) instanceof MedicationRecord)
            return ITEM_VIEW_TYPE_MED_RECORD;
        else
            return ITEM_VIEW_TYPE_REG_RECORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout and holder; only the bind method differs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_registration_edit_layout, parent, false);
        RecordViewHolder holder = new RecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == ITEM_VIEW_TYPE_MED_RECORD)
            bindMedRecord((RecordViewHolder) holder, (MedicationRecord) recordArrayList.get(position));

        else
            bindRegRecord((RecordViewHolder) holder, (RegistrationRecord) recordArrayList.get(position));

    }

    private void bindMedRecord(RecordViewHolder holder, final MedicationRecord medRecord){
        // Only medication rows set this icon; registration rows keep the layout's own image, and
        // since RecyclerView recycles holders per view type, a medication holder is never reused
        // for a registration row.
        holder.ivReservation.setImageResource(R.drawable.ic_medicine);

        // Start and end dates joined by a hyphen, then two spaces, a bar, two spaces and the
        // branch: dates A and B with branch C read "A-B  |  C".
        String date = String.format("%1$s-%2$s  |  %3$s",
                DateUtils.parserDateFormatSlash(medRecord.getStartDate()), DateUtils.parserDateFormatSlash(medRecord.getEndDate()),
                DivisionUtils.parserDivisionNo(medRecord.getHospitalBranch()));
        holder.tvDateAndLocation.setText(date);

        String doctorInfo = String.format("%1$s %2$s醫師", medRecord.getCostName(), medRecord.getDrName());
        holder.tvDivisionDoctor.setText(doctorInfo);
        holder.tvPatientName.setText(medRecord.getPatientName());

        // Set again on each bind so a recycled row reports the record it now shows; with no
        // listener set the tap is ignored.
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(medRecord);
            }
        });
    }

    private void bindRegRecord(RecordViewHolder holder, final RegistrationRecord regRecord){
        // Registration date and branch are shown as stored, without the conversions used for
        // medication rows.
        holder.tvDateAndLocation.setText(String.format("%1$s  |  %2$s", regRecord.getRegisteredDate(), regRecord.getHospitalBranch()));
        holder.tvDivisionDoctor.setText(regRecord.getDivisionDoctor());
        holder.tvPatientName.setText(regRecord.getPatientName());

        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(regRecord);
            }
        });
    }


    @Override
    public int getItemCount() {
        return recordArrayList.size();
    }



    void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Takes the new list by reference and redraws every row with one full change notice.
     */
    public void refreshData(List<Object> list){
        this.recordArrayList = list;
        this.notifyDataSetChanged();
    }



    interface OnCheckedChangeListener{
        void onCheckedChanged(Object object);
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlItemLayout;
        private TextView tvDateAndLocation;
        private TextView tvDivisionDoctor;
        private TextView tvPatientName;
        private ImageView ivReservation;
        private ImageView ivClose;

        public RecordViewHolder(View itemView) {
            super(itemView);
            rlItemLayout = itemView.findViewById(R.id.rl_item_layout);
            tvDateAndLocation = itemView.findViewById(R.id.tv_date_and_location);
            tvDivisionDoctor = itemView.findViewById(R.id.tv_division_doctor);
            tvPatientName = itemView.findViewById(R.id.tv_patient_name);

            ivReservation = itemView.findViewById(R.id.iv_reservation);
            ivClose = itemView.findViewById(R.id.iv_close);
        }
    }

}
