/*
 * Binds registration records to rows of the shared editable record layout and reports taps on each
 * row's close button to a listener the fragment sets. All rows use one view type; refreshData
 * swaps in a new list and redraws every row.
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

public class EditRegistrationRecordRecyclerViewAdapter extends RecyclerView.Adapter<EditRegistrationRecordRecyclerViewAdapter.EditRegistrationRecordRecyclerViewHolder> {

    private Context mContext;
    /**
     * Typed as Object to accept the fragment's list, but each element is cast to
     * RegistrationRecord when bound, so any other kind of item fails there.
     */
    private List<Object> recordDataList;
    private OnCheckedChangeListener onCheckedChangeListener;

    public EditRegistrationRecordRecyclerViewAdapter(Context context, List<Object> dataList) {
        this.mContext = context;
        this.recordDataList = dataList;
    }

    @Override
    public EditRegistrationRecordRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_registration_edit_layout, parent, false);
        EditRegistrationRecordRecyclerViewHolder holder = new EditRegistrationRecordRecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EditRegistrationRecordRecyclerViewHolder holder, int position) {
        bindRecord(holder, (RegistrationRecord) recordDataList.get(position));
    }

    private void bindRecord(EditRegistrationRecordRecyclerViewHolder holder, final RegistrationRecord regRecord){
        // Date, two spaces, a bar, two spaces, then branch: date D with branch B shows "D  |  B".
        holder.tvDateAndLocation.setText(String.format("%1$s  |  %2$s", regRecord.getRegisteredDate(), regRecord.getHospitalBranch()));
        holder.tvDivisionDoctor.setText(regRecord.getDivisionDoctor());
        holder.tvPatientName.setText(regRecord.getPatientName());

        // Reset on each bind so a recycled row reports its current record; taps before a listener
        // is set are ignored.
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
        return recordDataList.size();
    }

    void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Keeps the given list by reference and redraws all rows with one full change notice.
     */
    public void refreshData(List<Object> list){
        this.recordDataList = list;
        this.notifyDataSetChanged();
    }

    interface OnCheckedChangeListener{
        void onCheckedChanged(RegistrationRecord object);
    }

    /**
     * Holds the row's views, looked up once per inflated row and read directly by the adapter's
     * bind method.
     */
    class EditRegistrationRecordRecyclerViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlItemLayout;
        private TextView tvDateAndLocation;
        private TextView tvDivisionDoctor;
        private TextView tvPatientName;
        private ImageView ivClose;

        public EditRegistrationRecordRecyclerViewHolder(View itemView) {
            super(itemView);
            rlItemLayout = itemView.findViewById(R.id.rl_item_layout);
            tvDateAndLocation = itemView.findViewById(R.id.tv_date_and_location);
            tvDivisionDoctor = itemView.findViewById(R.id.tv_division_doctor);
            tvPatientName = itemView.findViewById(R.id.tv_patient_name);

            ivClose = itemView.findViewById(R.id.iv_close);
        }
    }

}
