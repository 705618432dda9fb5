/*
 * Shows each string of a list as a fixed-size light yellow card in a RecyclerView, labelled as an
 * hour or, for 99, a fixed text. Taps and long presses are forwarded with the position and raw
 * string to optional listeners. refreshData replaces the list contents in place and redraws every
 * item.
 */
package org.pelnolia.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

public class ReminderSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor's list object is kept and changed in place by refreshData, so the caller's
     * list sees the same contents.
     */
    public List<String> reminderSectionList;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ReminderSectionAdapter(Context context, List<String> reminderSectionList) {
        this.context = context;
        this.reminderSectionList = reminderSectionList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item uses the same layout; viewType is ignored.
            return new HourViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder_section_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each bind sets a fixed 300 by 150 pixel size with a 4 pixel start margin, overriding the
        // layout's own size.
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(300, 150);
        newParams.setMarginStart(4);
        HourViewHolder hourViewHolder = (HourViewHolder) holder;

        hourViewHolder.cardView.setLayoutParams(newParams);
        hourViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_yellow));

        // Value 99 shows a fixed label; any other value gets ":00" appended, so "8" shows "8:00".
        if (reminderSectionList.get(position).equals("99")) {
            hourViewHolder.tvTime.setText("遵醫指示");
        } else {
            hourViewHolder.tvTime.setText(String.format("%s:00", reminderSectionList.get(position)));
        }


        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; the position is the one captured at bind.
        hourViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, position, reminderSectionList.get(position));
            }
        });

        hourViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null)
                    onItemLongClickListener.onLongItemClick(v, position, reminderSectionList.get(position));
                // The long press is consumed even when no listener is set, so no ordinary click
                // follows it.
                return true;
            }
        });

    }

    public void refreshData(List<String> reminderSectionList) {
        this.reminderSectionList.clear();
        this.reminderSectionList.addAll(reminderSectionList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return reminderSectionList.size();
    }

    class HourViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        CardView cardView;

        public HourViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            cardView = itemView.findViewById(R.id.cd_symptom);

        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String time);
    }

    public interface OnItemLongClickListener {
        void onLongItemClick(View view, int position, String time);
    }
}
