/*
 * Feeds a RecyclerView from a flat list that mixes MedicationRecord items with Boolean markers.
 * Each record is shown as a card and each Boolean as a divider row. The list is filled through
 * refreshData, which copies the given entries and redraws. getItemViewType picks the row kind from
 * each entry's runtime type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills record rows. A tap on a record card goes to the single registered OnCheckedChangeListener,
 * if one is set.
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

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;

public class MedicationRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int ITEM_VIEW_TYPE_RECORD = 1;
    static final int ITEM_VIEW_TYPE_DIVIDER = 0;
    /**
     * Rows actually shown. getItemCount, getItemViewType and onBindViewHolder all read this list,
     * and only refreshData changes it.
     */
    private ArrayList<Object> recordList = new ArrayList<>();
    private Context mContext;
    private List<Object> recordArrayList;
    /**
     * Unboxed in bindRecord, so it must not be null. When true, the patient name line is hidden.
     */
    private Boolean isSourceFromHospital;

    MedicationRecordAdapter(Context context, List<Object> dataList, Boolean isFromHospital) {
        mContext = context;
        recordArrayList = dataList;
        isSourceFromHospital = isFromHospital;
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    @Override
    public int getItemViewType(int position) {
        // Any Boolean entry becomes a divider, whatever its value. Every other entry is cast to
        // MedicationRecord in onBindViewHolder, so entries of any other type would fail there.
        if (recordList.get(position) instanceof Boolean) {
            return ITEM_VIEW_TYPE_DIVIDER;
        } else {
            return ITEM_VIEW_TYPE_RECORD;
        }
    }

    interface OnCheckedChangeListener {
         void onCheckedChanged(MedicationRecord medicationRecord);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_RECORD:
                return new MedicationRecordViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_record_medication_view_layout, parent, false));
            case ITEM_VIEW_TYPE_DIVIDER:
                return new DividerViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_record_divider_layout, parent, false));
            // Unknown view types fall back to the record layout.
            default:
                return new MedicationRecordViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_record_medication_view_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();
        switch (type) {
            case ITEM_VIEW_TYPE_DIVIDER: {
                // Divider rows have fixed content, so nothing is bound.
                break;
            }
            case ITEM_VIEW_TYPE_RECORD: {
                MedicationRecord itemData = (MedicationRecord) recordList.get(position);
                bindRecord((MedicationRecordViewHolder) viewHolder, itemData);
                break;
            }
        }
    }

    private void bindRecord(MedicationRecordViewHolder holder, final MedicationRecord medicationRecord) {
        holder.ivReservation.setImageResource(R.drawable.ic_medicine);

        // The start date, a dash and the end date come first, then a bar with two spaces on each
        // side, then the branch. For dates A and B and branch C this gives "A-B  |  C". Both dates
        // and the branch code pass through the util helpers first.
        holder.tvDateAndLocation.setText(String.format("%1$s-%2$s  |  %3$s",
                DateUtils.parserDateFormatSlash(medicationRecord.getStartDate()),
                DateUtils.parserDateFormatSlash(medicationRecord.getEndDate()),
                DivisionUtils.parserDivisionNo(medicationRecord.getHospitalBranch())));
        // Department name, then the doctor name with a fixed suffix.
        holder.tvDivisionDoctor.setText(String.format("%1$s %2$s醫師", medicationRecord.getCostName(), medicationRecord.getDrName()));

        if (isSourceFromHospital) {
            holder.tvPatientName.setVisibility(View.GONE);
        } else {
            holder.tvPatientName.setVisibility(View.VISIBLE);
            holder.tvPatientName.setText(medicationRecord.getPatientName());
        }


        // A new listener is created on each bind and captures this row's record, so a recycled
        // view reports the record it currently shows. The listener field is read at click time, so
        // setting it after binding still takes effect.
        holder.rlItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(medicationRecord);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.recordList.size();
    }

    void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * Copies the entries rather than keeping the caller's list, then redraws every row. An empty
     * list leaves the adapter with no rows.
     */
    void refreshData(ArrayList<Object> dataList) {
        recordList.clear();
        recordList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the card's sub-views once per inflated row so that binding does not repeat the
     * lookups.
     */
    class MedicationRecordViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlItemLayout;
        private TextView tvDateAndLocation;
        private TextView tvDivisionDoctor;
        private TextView tvPatientName;
        private ImageView ivReservation;

        public MedicationRecordViewHolder(View v) {
            super(v);
            this.rlItemLayout = v.findViewById((R.id.rl_item_layout));
            this.tvDateAndLocation = v.findViewById(R.id.tv_date_and_location);
            this.tvDivisionDoctor = v.findViewById(R.id.tv_division_doctor);
            this.tvPatientName = v.findViewById(R.id.tv_patient_name);
            this.ivReservation = v.findViewById(R.id.iv_reservation);
        }
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDivider;

        public DividerViewHolder(View v) {
            super(v);
            this.tvDivider = v.findViewById(R.id.tv_divider);
        }
    }
}
