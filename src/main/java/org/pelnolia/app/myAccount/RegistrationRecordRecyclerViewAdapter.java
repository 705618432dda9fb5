/*
 * Shows a mixed list of registration records and divider rows in a RecyclerView. The caller passes
 * a list to refreshData, which replaces the adapter's own copy and redraws. getItemViewType treats
 * any Boolean element as a divider and anything else as a record, and onBindViewHolder casts
 * record elements to RegistrationRecord and fills the row. Clicks on a row or on its add button go
 * to the single listener set through setOnCheckedChangeListener, tagged with the clicked view's
 * id. The rows shown are those of the last refreshData call, so nothing appears before the first
 * call.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;

public class RegistrationRecordRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Object> recordArrayList;
    /**
     * Adapter-owned list behind every position lookup; refreshData clears and refills it, so later
     * changes to the caller's list object do not change what is drawn until the next refresh.
     */
    private ArrayList<Object> recordList = new ArrayList<>();
    /**
     * Boxed flag that bindRecord unboxes, so it must be non-null by the time rows are bound.
     */
    private Boolean isSourceFromHospital;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; they choose the layout and
     * holder class for a position.
     */
    static final int ITEM_VIEW_TYPE_DIVIDER = 0;
    static final int ITEM_VIEW_TYPE_RECORD = 1;

    /**
     * Looks up the record row's views once per holder so binding does not repeat findViewById.
     */
    class RegistrationRecordViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlItemLayout;
        private TextView tvDateAndLocation;
        private TextView tvDivisionDoctor;
        private TextView tvPatientName;
        private TextView tvCoverDoctor;
        private Button btnAdd;

        public RegistrationRecordViewHolder(View recordView) {
            super(recordView);
            rlItemLayout = (RelativeLayout) recordView.findViewById(R.id.rl_item_layout);
            tvDateAndLocation = (TextView) recordView.findViewById(R.id.tv_date_and_location);
            tvDivisionDoctor = (TextView) recordView.findViewById(R.id.tv_division_doctor);
            tvPatientName = (TextView) recordView.findViewById(R.id.tv_patient_name);
            tvCoverDoctor = (TextView) recordView.findViewById(R.id.tv_cover_doctor);
            btnAdd = (Button) recordView.findViewById(R.id.btn_add);
        }
    }

    /**
     * Holder for divider rows; binding never touches it, so its text stays as inflated.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDivider;

        public DividerViewHolder(View dividerView) {
            super(dividerView);
            tvDivider = (TextView) dividerView.findViewById(R.id.tv_divider);
        }
    }

    RegistrationRecordRecyclerViewAdapter(Context mContext, List<Object> recordArrayList, Boolean isSourceFromHospital) {
        this.mContext = mContext;
        this.recordArrayList = recordArrayList;
        this.isSourceFromHospital = isSourceFromHospital;
    }

    /**
     * Any Boolean element, true or false, marks a divider and every other element a record; for
     * example [true, recordA, recordB] yields divider, record, record.
     */
    @Override
    public int getItemViewType(int position) {
        if (recordList.get(position) instanceof Boolean) {
            return ITEM_VIEW_TYPE_DIVIDER;
        } else {
            return ITEM_VIEW_TYPE_RECORD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_DIVIDER:
                View dividerView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_record_divider_layout, parent, false);
                return new DividerViewHolder(dividerView);
            case ITEM_VIEW_TYPE_RECORD:
                View recordView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_record_registration_view_layout, parent, false);
                return new RegistrationRecordViewHolder(recordView);
            // Unknown view types fall back to the record layout, so a holder is always returned.
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_record_registration_view_layout, parent, false);
                return new RegistrationRecordViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows carry no per-item data; returning early also keeps the Boolean element from
        // reaching the RegistrationRecord cast below.
        if (holder.getItemViewType() == ITEM_VIEW_TYPE_DIVIDER)
            return;

        // Relies on getItemViewType: any non-Boolean element must be a RegistrationRecord or this
        // cast throws.
        RegistrationRecord registrationRecord = (RegistrationRecord) recordList.get(position);
        bindRecord((RegistrationRecordViewHolder)holder, registrationRecord);
    }

    private void bindRecord(final RegistrationRecordViewHolder holder, final RegistrationRecord record) {
        // Date and branch are joined by a spaced bar, so date X and branch Y render as "X  |  Y".
        String text = String.format("%1$s  |  %2$s", record.getRegisteredDate(), record.getHospitalBranch());
        holder.tvDateAndLocation.setText(text);
        holder.tvDivisionDoctor.setText(record.getDivisionDoctor());

        // Both branches set visibility explicitly because holders are recycled and would otherwise
        // keep the previous row's state.
        if (isSourceFromHospital)
            holder.tvPatientName.setVisibility(View.GONE);
        else {
            holder.tvPatientName.setVisibility(View.VISIBLE);
            holder.tvPatientName.setText(record.getPatientName());
        }

        // The add button is hidden for expired records or patients not in the database; otherwise
        // it is shown, with its enabled state and label both taken from isAddInHomePage.
        if (record.isExpired() || !record.isPatientInDB()) {
            holder.btnAdd.setVisibility(View.GONE);
        } else {
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.btnAdd.setEnabled(record.isAddInHomePage());
            holder.btnAdd.setText(record.isAddInHomePage() ? "加入至首頁" : "已加入首頁");
            // A fresh listener is attached on each bind so a click reports the record currently
            // bound to this recycled holder; the button is passed so the listener can update it.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged(R.id.btn_add, record, holder.btnAdd);
                    }
                }
            });
        }

        // An empty cover-doctor name hides the line and a non-empty one is shown in the formatted
        // label; getCoverDrName must not return null here.
        if (!record.getCoverDrName().equals("")) {
            holder.tvCoverDoctor.setVisibility(View.VISIBLE);
            holder.tvCoverDoctor.setText(String.format("%s醫師代診", record.getCoverDrName()));
        } else {
            holder.tvCoverDoctor.setVisibility(View.GONE);
        }

        // Row clicks report the row layout id and a null button, which lets the listener tell them
        // apart from add-button clicks.
        holder.rlItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(R.id.rl_item_layout, record, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    /**
     * Replaces every item and rebinds all rows; no finer-grained change notifications are sent.
     */
    public void refreshData(ArrayList<Object> recordData) {
        recordList.clear();
        recordList.addAll(recordData);
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null silences all clicks.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * btnId is the clicked view's resource id; button is the add button, or null for a row click.
     */
    interface OnCheckedChangeListener {
        void onCheckedChanged(int btnId, RegistrationRecord item, Button button);
    }
}
