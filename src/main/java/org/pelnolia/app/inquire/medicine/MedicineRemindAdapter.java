/*
 * Drives a reminder-time picker made of exactly 27 cells: positions 0 to 23 are hours, 25 is the
 * "不提醒" (no reminder) cell, and 24 and 26 are blank fillers. getItemViewType maps a position to
 * its cell kind, and checkRecord holds one selected flag per position. clearAll and cancelNoRemind
 * rebuild that list, then redraw everything. Taps go to the registered OnItemClickListener with
 * the cell's CardView and position.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

public class MedicineRemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_VIEW_TYPE_HOUR = 0;
    public static final int ITEM_VIEW_TYPE_NO_REMIND = 1;
    public static final int ITEM_VIEW_TYPE_EMPTY = 2;

    private Context context;
    /**
     * Indexed by adapter position; getItemCount returns its size, so it must hold 27 entries to
     * match getItemViewType.
     */
    private List<Boolean> checkRecord;
    List<String> alertTimeList;

    private MedicineRemindAdapter.OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell kind inflates the same layout; the bind methods differ only in how they fill
        // it.
        switch (viewType) {
            case ITEM_VIEW_TYPE_HOUR:
                return new HourViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_symptom_layout, parent, false));
            case ITEM_VIEW_TYPE_NO_REMIND:
                return new NoRemindViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_symptom_layout, parent, false));
            case ITEM_VIEW_TYPE_EMPTY:
                return new EmptyViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_symptom_layout, parent, false));
            default:
                return new HourViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_symptom_layout, parent, false));
        }
    }

    public MedicineRemindAdapter(Context context, List<Boolean> checkRecord,List<String> alertTimeList) {
        this.context = context;
        this.checkRecord = checkRecord;
        this.alertTimeList = alertTimeList;
    }

    /**
     * Because holders are not reused, the bind methods only paint the selected colour and never
     * reset it to a default.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 不重複利用
        holder.setIsRecyclable(false);

        switch (holder.getItemViewType()) {
            case ITEM_VIEW_TYPE_HOUR:
                bindHourViewHolder((HourViewHolder) holder, position);
                break;
            case ITEM_VIEW_TYPE_NO_REMIND:
                bindNoRemindViewHolder((NoRemindViewHolder) holder, position);
                break;
            case ITEM_VIEW_TYPE_EMPTY:
                bindEmptyViewHolder((EmptyViewHolder) holder, position);
                break;
            default:
                bindHourViewHolder((HourViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {

        return checkRecord.size();
    }

    public void setOnItemClickListener(MedicineRemindAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Resets the selection so that only position 25, the no-reminder cell, is checked.
     */
    public void clearAll() {
        checkRecord.clear();
        for(int i = 0; i < 27; i++) {
            if(i == 25){
                checkRecord.add(true);
            }else{
                checkRecord.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * checkedList holds positions as strings. For example, ["3", "8"] checks hours 03 and 08 and
     * leaves position 25 unchecked unless "25" is also in the list.
     */
    public void cancelNoRemind(List<String> checkedList) {
        checkRecord.clear();
        for(int i = 0; i < 27 ; i++) {
            if(checkedList.contains(String.valueOf(i))){
                checkRecord.add(true);
            }else{
                checkRecord.add(false);
            }
        }
        notifyDataSetChanged();
    }

    class HourViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        CardView cardView;

        public HourViewHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.tv_symptom_name);
            cardView = itemView.findViewById(R.id.cd_symptom);
        }
    }

    class NoRemindViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        CardView cardView;

        public NoRemindViewHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.tv_symptom_name);
            cardView = itemView.findViewById(R.id.cd_symptom);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        CardView cardView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.tv_symptom_name);
            cardView = itemView.findViewById(R.id.cd_symptom);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.tv_symptom_name);
            cardView = itemView.findViewById(R.id.cd_symptom);
        }
    }

    /**
     * The position doubles as the hour, zero-padded; for example, position 7 shows "07 時".
     */
    private void bindHourViewHolder(HourViewHolder holder, int position) {
        holder.nameTxt.setText(String.format("%s 時", String.format("%02d", position)));

        if(checkRecord.get(position)){
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.warm_yellow));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.cardView, position);
                }
            }
        });
    }

    /**
     * The no-reminder cell shows the selected colour only when alertTimeList is empty and position
     * 25 is checked; otherwise it shows light_yellow.
     */
    private void bindNoRemindViewHolder(NoRemindViewHolder holder, final int position) {
        if(alertTimeList.size()== 0 && checkRecord.get(position)){
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.warm_yellow));
        }else{
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_yellow));
        }
        holder.nameTxt.setText("不提醒");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.cardView, position);
                }
            }
        });
    }
    private void bindEmptyViewHolder(EmptyViewHolder holder, final int position) {
        // INVISIBLE keeps the cell's space in the grid. The itemView does not take clicks.
        holder.cardView.setVisibility(View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.cardView, position);
                }
            }
        });
        holder.itemView.setClickable(false);
    }

    /**
     * Fixed layout: 24 and 26 flank the no-reminder cell at 25 with blanks, and every other
     * position is an hour cell.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 25:
                return ITEM_VIEW_TYPE_NO_REMIND;
            case 24:
            case 26:
                return ITEM_VIEW_TYPE_EMPTY;
            default:
                return ITEM_VIEW_TYPE_HOUR;

        }

    }

    public interface OnItemClickListener {
        void onItemClick(CardView cardView, int position);
    }
}
