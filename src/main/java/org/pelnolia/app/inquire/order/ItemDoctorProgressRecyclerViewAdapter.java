/*
 * Binds a list of per-room outpatient progress entries to RecyclerView rows. Each row shows a
 * doctor photo loaded with Glide, the room number, the doctor name, a status label, the current
 * number and an expandable nested grid of numbers. onBindViewHolder reads everything from the
 * Progress at the given position and picks text, colors and images from string status and sex
 * codes. Expansion state is kept on each Progress item and shown only when a row is bound. Row
 * taps go to an optional OnItemClickListener.
 */
package org.pelnolia.app.inquire.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.home.ScheduleNumberListAdapter;
import org.pelnolia.app.network.api.inquire.RegProgressTask;
import org.pelnolia.app.util.Utility;

/**
 * {@link RecyclerView.Adapter} that can display a {@link RegProgressTask.Result.Progress}
 */
public class ItemDoctorProgressRecyclerViewAdapter extends RecyclerView.Adapter<ItemDoctorProgressRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor, not copied, so changes the owner makes show up only
     * once the adapter is notified and rows rebind.
     */
    private List<RegProgressTask.Result.Progress> progressList;
    private boolean isCollapse = false;
    private int lastpostion = -1;
    private Context mContext;
    /**
     * Optional; while it is null, taps on a row do nothing.
     */
    private OnItemClickListener onItemClickListener;

    ItemDoctorProgressRecyclerViewAdapter(Context context, List<RegProgressTask.Result.Progress> progresses) {
        this.mContext = context;
        this.progressList = progresses;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ItemDoctorProgressRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_doctor_progress_layout, parent, false);
        return new ItemDoctorProgressRecyclerViewAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemDoctorProgressRecyclerViewAdapter.ViewHolder holder, int position) {

        RequestOptions options = new RequestOptions();
        // Only the error image depends on the sex code: "F" and "M" get their own images and any
        // other code gets the generic one. The placeholder is the same in every case. getDrsex
        // must not be null, since a switch on a null String throws NullPointerException.
        switch (progressList.get(position).getDrsex()) {
            case "F":
                options.placeholder(R.drawable.ic_profile_new_user);
                options.error(R.drawable.ic_profile_doctor_f);
                break;
            case "M":
                options.placeholder(R.drawable.ic_profile_new_user);
                options.error(R.drawable.ic_profile_doctor_m);
                break;
            default:
                options.placeholder(R.drawable.ic_profile_new_user);
                options.error(R.drawable.ic_profile_new_user);
        }
        // The second apply adds CircleCrop on top of the placeholder and error options, so the
        // loaded photo is shown round.
        Glide.with(mContext).load(Utility.getDoctorPhoto(mContext, progressList.get(position)))
                .apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.ivProfileDoctor);

        holder.tvRoomNo.setText(String.format("診室%s", progressList.get(position).getRoomno()));
        holder.tvDoctorName.setText(progressList.get(position).getDrname());
        // The label comes from parserGetRoomStatusDescription, where "3" has its own label, while
        // the switch below handles "3" like any unknown code.
        holder.tvOutpatientStatusDescription.setText(parserGetRoomStatusDescription(progressList.get(position).getRoom_status_description()));
        // Example: status "1" with nowregno "12" shows "12" in black. Status "0" shows "00" in
        // grey with the waiting memo filled from aveseeduration. Any other code shows "--" in grey
        // and uses the aveseeduration text itself as the memo.
        switch (progressList.get(position).getRoom_status_description()) {
            case "0": //尚未開診狀態
                holder.tvCurrentProgressNumber.setText("00");
                holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
                holder.tvOutpatientMemo.setText(String.format("尚未就診病人號碼，平均一位約等 %s 分鐘", progressList.get(position).getAveseeduration()));
                break;
            case "1": //目前診號狀態
                holder.tvCurrentProgressNumber.setText(progressList.get(position).getNowregno());
                holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.tvOutpatientMemo.setText(String.format("尚未就診病人號碼，平均一位約等 %s 分鐘", progressList.get(position).getAveseeduration()));
                break;
            case "2": //已結束看診狀態
                holder.tvCurrentProgressNumber.setText("--");
                holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
                holder.tvOutpatientMemo.setText(progressList.get(position).getAveseeduration());
            default:
                holder.tvCurrentProgressNumber.setText("--");
                holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
                holder.tvOutpatientMemo.setText(progressList.get(position).getAveseeduration());
                break;
        }


        // A new listener is set on every bind and replaces the one from the holder's previous
        // item. It keeps this bind's position and looks the item up again when tapped.
        holder.llItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, progressList.get(position));
                }
            }
        });

        //目前診號字色判斷
        if (progressList.get(position).getRoom_status_description().equals("1")) {
            // This runs after the switch, so it sets the color that stays on screen; for each
            // status code it matches the color the switch chose.
            holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else {
            holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
        }

        // Expansion is read from the item, so a recycled holder shows the state of its new item
        // rather than keeping the old row's state.
        if (progressList.get(position).isExpand()) {
            holder.ivExpand.setImageResource(R.drawable.ic_up_darkgray);
            holder.llProgressNumber.setVisibility(View.VISIBLE);
        } else {
            holder.ivExpand.setImageResource(R.drawable.ic_down_darkgray);
            holder.llProgressNumber.setVisibility(View.GONE);
        }

        // When there are no progress numbers, the grid is hidden but its adapter keeps whatever
        // data it was last given.
        if (progressList.get(position).getProgress_numbers() != null) {
            holder.scheduleNumberListAdapter.refreshData(progressList.get(position).getProgress_numbers());
            holder.itemRecyclerView.setVisibility(View.VISIBLE);
        } else {
            holder.itemRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a status code to its label. Every code other than "1", "2" and "3", including "0", gets
     * the not-yet-open label, and a null status throws NullPointerException.
     */
    private String parserGetRoomStatusDescription(String status) {
        switch (status) {
            case "1":
                return "目前診號";
            case "2":
                return "已結束看診";
            case "3":
                return "本日停診";
        }
        return "尚未開診";
    }

    @Override
    public int getItemCount() {
        // Size of the shared list, which must not be null.
        return progressList.size();
    }

    /**
     * Non-static inner class, so the constructor can use the adapter's mContext for the grid
     * layout manager.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llItemLayout;
        private ImageView ivProfileDoctor;
        private TextView tvRoomNo;
        private TextView tvDoctorName;
        private TextView tvOutpatientStatusDescription;
        private TextView tvCurrentProgressNumber;
        private TextView tvOutpatientMemo;
        private ImageView ivExpand;
        private LinearLayout llProgressNumber;


        private TextView sectionName;
        private TextView sectionStart;
        private RecyclerView itemRecyclerView;
        private TextView noDoctor;
        private ScheduleNumberListAdapter scheduleNumberListAdapter;

        public ViewHolder(View itemView) {

            super(itemView);

            llItemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_layout);
            ivProfileDoctor = (ImageView) itemView.findViewById(R.id.iv_profile_doctor);
            tvRoomNo = (TextView) itemView.findViewById(R.id.tv_room_number);
            tvDoctorName = (TextView) itemView.findViewById(R.id.tv_doctor_name);
            tvOutpatientMemo = (TextView) itemView.findViewById(R.id.tv_outpatient_memo);
            tvCurrentProgressNumber = (TextView) itemView.findViewById(R.id.tv_current_progress_number);
            tvOutpatientStatusDescription = (TextView) itemView.findViewById(R.id.tv_outpatient_status_description);
            ivExpand = (ImageView) itemView.findViewById(R.id.iv_expand);
            llProgressNumber = (LinearLayout) itemView.findViewById(R.id.ll_progress_number);

            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_progress_number);
            // The nested grid has 9 columns and its nested scrolling is turned off, so scroll
            // gestures go to the outer list. Each holder owns its own ScheduleNumberListAdapter,
            // which is refilled on every bind.
            itemRecyclerView.setHasFixedSize(true);
            itemRecyclerView.setNestedScrollingEnabled(false);
            itemRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 9));
            scheduleNumberListAdapter = new ScheduleNumberListAdapter();
            itemRecyclerView.setAdapter(scheduleNumberListAdapter);
        }
    }

    /**
     * Receives the tapped view, the position captured at bind time and the Progress found at that
     * position when tapped.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position, RegProgressTask.Result.Progress progress);
    }
}
