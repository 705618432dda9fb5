/*
 * Binds WindowProgressModel rows to counter cells. Each cell shows an optional title, the counter
 * code, and either the current number or a paused-service notice. The adapter draws from the list
 * given to its constructor, and refreshData refills that same list in place before redrawing every
 * row.
 */
package org.pelnolia.app.inquire.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;

public class WindowRecyclerViewAdapter extends RecyclerView.Adapter<WindowRecyclerViewAdapter.ItemViewHolder> {

    private ArrayList<WindowProgressModel> arrayList;


    /**
     * Because it clears first, passing the adapter's own list would empty it before the copy.
     */
    public void refreshData(ArrayList<WindowProgressModel> list){

        arrayList.clear();
        arrayList.addAll(list);
        notifyDataSetChanged();

    }

    /**
     * Keeps the reference, so later changes to the caller's list appear after the next notify
     * call.
     */
    public WindowRecyclerViewAdapter(ArrayList<WindowProgressModel> list) {

        arrayList = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_window_layout, viewGroup, false);
        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        WindowProgressModel model = arrayList.get(position);
        // Visibility is set in both branches because holders are reused; otherwise a cell bound
        // after a titled row would keep its title shown.
        if (model.isShowTitle()) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(model.getTitle());
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }
        holder.tvWindow.setText(model.getWindow());
        // Status false hides the number and shows the fixed paused text; this also covers the
        // presenter's blank padding row.
        if (model.isStatus()){
            holder.rlNumber.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvNumber.setText(model.getNumber());
        }else {
            holder.rlNumber.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("暫停受理");
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvWindow;
        private TextView tvNumber;
        private TextView tvStatus;
        private RelativeLayout rlNumber;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvWindow = itemView.findViewById(R.id.tv_window);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvStatus = itemView.findViewById(R.id.tv_status);
            rlNumber = itemView.findViewById(R.id.rl_number);
        }
    }
}
