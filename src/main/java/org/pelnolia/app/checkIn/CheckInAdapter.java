/*
 * Shows a list that mixes CheckInModel rows with Boolean placeholder entries in a RecyclerView.
 * getItemViewType picks the row type from the entry's class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. For content rows, bindContent wires the check-in
 * button only when the row is not yet checked in. A click is forwarded with the model and its
 * bound position to the single OnClickListener set by the owner. refreshData swaps the contents of
 * the adapter's own list in place.
 */
package org.pelnolia.app.checkIn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

public class CheckInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in both create and bind, so the
     * two values must stay distinct.
     */
    private final int ITEM_VIEW_TYPE_CONTENT = 1;
    private final int ITEM_VIEW_TYPE_PATIENT_NON = 2;
    private OnClickListener onClickListener;
    /**
     * refreshData clears and refills this same list object, so whatever list is passed to the
     * constructor is changed by later refreshes.
     */
    List<Object> dataList;
    private Context context;

    public CheckInAdapter(Context context, List<Object> models) {
        this.context = context;
        this.dataList = models;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a CheckInModel, Boolean or not, falls through to the placeholder
        // type.
        Object listObj = dataList.get(position);
        if (listObj instanceof CheckInModel) {
            return ITEM_VIEW_TYPE_CONTENT;
        } else if (listObj instanceof Boolean) {
            // A Boolean entry stands for the empty-state placeholder
            return ITEM_VIEW_TYPE_PATIENT_NON;
        }
        return ITEM_VIEW_TYPE_PATIENT_NON;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // i here is the view type from getItemViewType, not a position; every non-content type
        // gets the placeholder layout.
        switch (i) {
            case ITEM_VIEW_TYPE_CONTENT:
                View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_in, viewGroup, false);
                return new ViewHolder(contentView);

            default:
                return new PatientNonViewHolder(LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.item_registration_query_and_cancel_patient_non_layout,
                                        viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // The holder's type was fixed when onCreateViewHolder built it, so each cast below matches
        // the class created for that type.
        switch (viewHolder.getItemViewType()) {
            case ITEM_VIEW_TYPE_CONTENT:
                ViewHolder holder = (CheckInAdapter.ViewHolder) viewHolder;
                CheckInModel model = (CheckInModel) dataList.get(i);
                bindContent(holder, model, i);

                break;
            default:
                // The Boolean picks the image and wording: true, which CheckInFragment.updateList
                // adds for an empty result, shows ic_luck with its message, and false shows
                // ic_no_record with the not-found message.
                boolean hasData = (boolean) dataList.get(i);
                if (hasData) {
                    PatientNonViewHolder patientNonViewHolder = (PatientNonViewHolder) viewHolder;
                    patientNonViewHolder.ivNon.setImageResource(R.drawable.ic_luck);
                    patientNonViewHolder.ivMessage.setText("目前沒有預約掛號\n健康就是福囉！");
                } else {
                    PatientNonViewHolder patientNonViewHolder = (PatientNonViewHolder) viewHolder;
                    patientNonViewHolder.ivNon.setImageResource(R.drawable.ic_no_record);
                    patientNonViewHolder.ivMessage.setText("找不到相關資料\n確認看看資料是否輸入正確吧！");
                }
                break;
        }
    }

    private void bindContent(ViewHolder holder, CheckInModel model, int position) {
        holder.tvPatientName.setText(model.getPatientName());
        // Builds the display strings; for example roomLocation "2F" and roomNo "5" give "2F 5診室",
        // and regNo "12" gives "預約診號 12號".
        holder.tvDrInfo.setText(String.format("%s %s醫師", model.getCostName(), model.getDrName()));
        holder.tvRegNo.setText(String.format("預約診號 %s號", model.getRegNo()));
        holder.tvRoomLocation.setText(String.format("%s %s診室", model.getRoomLocation(), model.getRoomNo()));

        // Only unchecked rows get a listener; a checked-in row in a recycled holder may keep an
        // older listener, but its button is disabled so it does not fire.
        if (!model.getCheckIn()) {
            holder.btnCheckIn.setText("報到");
            holder.btnCheckIn.setEnabled(true);
            holder.btnCheckIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        // position is the adapter position captured at bind time, which the owner
                        // uses to notify just that row.
                        onClickListener.OnClick(model, position);
                    }
                }
            });
        } else {
            holder.btnCheckIn.setEnabled(false);
            holder.btnCheckIn.setText("已報到");
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Clears first and then copies the given entries; notifyDataSetChanged redraws every row
     * because no per-item difference is computed.
     */
    public void refreshData(List<Object> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops click
     * forwarding.
     */
    void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    interface OnClickListener {
        void OnClick(CheckInModel model, int position);
    }

    /**
     * Holds the views of item_check_in, looked up once per inflated row and reused on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPatientName;
        private TextView tvDrInfo;
        private TextView tvRegNo;
        private TextView tvRoomLocation;
        private Button btnCheckIn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPatientName = itemView.findViewById(R.id.tv_patient_name);
            tvDrInfo = itemView.findViewById(R.id.tv_dr_info);
            tvRegNo = itemView.findViewById(R.id.tv_reg_no);
            tvRoomLocation = itemView.findViewById(R.id.tv_room_location);
            btnCheckIn = itemView.findViewById(R.id.btn_check_in);
        }


    }

    /**
     * Holds the image and message views of the empty-state layout; despite its name, ivMessage is
     * a TextView.
     */
    public class PatientNonViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNon;
        private TextView ivMessage;

        public PatientNonViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNon = itemView.findViewById(R.id.iv_non);
            ivMessage = itemView.findViewById(R.id.iv_message);
        }
    }

}
