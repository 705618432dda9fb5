/*
 * Shows a list of division Data entries as cards carrying their deptName. A tap on a card goes to
 * the adapter's OnItemClickListener together with the card view, the holder's current position and
 * the Data item. The list is kept by reference and may be null, in which case nothing is shown and
 * binding is never asked for.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;

/**
 * 一個章節內的科別格子 (SectionRecyclerViewAdapter 的內層列表)。每格顯示科別名稱，點擊時回傳該科別
 * (GetFindDivisionTask.Result.Data)。
 */
public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

    private Context context;
    /**
     * SectionModel 只在資料型別相符時才設定 dataList，否則為 null，此時列表為空。
     */
    private List<GetFindDivisionTask.Result.Data> dataList;
    /**
     * Optional. While it is null, taps on cards do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public ItemRecyclerViewAdapter(Context context, List<GetFindDivisionTask.Result.Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_division_grid_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The final local is captured by the click listener, so a tap reports the item bound to
        // this holder most recently.
        final GetFindDivisionTask.Result.Data data = dataList.get(position);
        holder.tvDivisionName.setText(data.getDeptName());
        // Each bind replaces the listener a recycled holder carried, so a tap never reports data
        // from an earlier row.
        holder.cvDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs on each tap, so the listener can be set or cleared after
                // binding.
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it reflects moves since binding. It can
                    // be RecyclerView.NO_POSITION (-1) while the adapter is updating.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private CardView cvDivision;
        private TextView tvDivisionName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cvDivision = itemView.findViewById(R.id.cv_division_item);
            tvDivisionName = itemView.findViewById(R.id.tv_division_name);
        }
    }

    /**
     * item 為被點擊的科別 (GetFindDivisionTask.Result.Data)，position 為其在該章節內的位置。
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object item);
    }
}
