/*
 * Displays a list of schedule numbers in a RecyclerView and picks one of five item layouts from
 * each entry's state. getItemViewType returns the state's enum ordinal, and onCreateViewHolder
 * turns that ordinal back into the enum to choose a layout, so the two depend on the same
 * ScheduleNumberType order. The adapter holds its own list, which refreshData replaces as a whole
 * and then redraws.
 */
package org.pelnolia.app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;

public class ScheduleNumberListAdapter extends RecyclerView.Adapter<ScheduleNumberListAdapter.ViewHolder> {

    /**
     * The adapter's own list; refreshData copies entries into it, so later structural changes to
     * the caller's list do not reach the adapter.
     */
    private ArrayList<ScheduleNumberData> mList = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;

        public ViewHolder(View view){
            super(view);
            tvNumber = view.findViewById(R.id.tv_number);
        }
    }

    public ScheduleNumberListAdapter() {
    }

    /**
     * Replaces every entry and redraws all rows; passing an empty list empties the view.
     */
    public void refreshData(ArrayList<ScheduleNumberData> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal serves as the view type, so rows in different states get separate holders
        // and are never recycled into another state's layout.
        return mList.get(position).getState().ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View chartView;
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // values()[viewType] reverses the ordinal from getItemViewType; any constant without its
        // own case falls back to the ON layout.
        switch (ScheduleNumberData.ScheduleNumberType.values()[viewType]) {
            case ON:
                chartView = inflater.inflate(R.layout.item_schedule_number_on_layout, viewGroup, false);
                return new ViewHolder(chartView);
            case OFF:
                chartView = inflater.inflate(R.layout.item_schedule_number_off_layout, viewGroup, false);
                return new ViewHolder(chartView);
            case NOW:
                chartView = inflater.inflate(R.layout.item_schedule_number_now_layout, viewGroup, false);
                return new ViewHolder(chartView);
            case ME:
                chartView = inflater.inflate(R.layout.item_schedule_number_me_layout, viewGroup, false);
                return new ViewHolder(chartView);
            case LATE:
                chartView = inflater.inflate(R.layout.item_schedule_number_late_layout, viewGroup, false);
                return new ViewHolder(chartView);
            default:
                chartView = inflater.inflate(R.layout.item_schedule_number_on_layout, viewGroup, false);
                return new ViewHolder(chartView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Binding only sets the number text, because the look of each state comes from the layout
        // chosen when the holder was created.
        viewHolder.tvNumber.setText(mList.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
