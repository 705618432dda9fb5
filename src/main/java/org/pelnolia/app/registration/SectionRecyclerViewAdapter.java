/*
 * Outer list adapter in which each row is a section: a label plus a nested RecyclerView of that
 * section's items. Every nested list uses the layout manager picked by recyclerViewType. A click
 * inside any nested list first rebinds the whole outer list and then goes on to the listener set
 * through setOnItemClickListener.
 */
package org.pelnolia.app.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.SectionViewHolder> {
    private Context context;
    private ArrayList<SectionModel> sectionModelArrayList;
    /**
     * Fixed for the adapter's lifetime; it sets the layout manager of every nested list.
     */
    private RecyclerViewType recyclerViewType;
    private ItemRecyclerViewAdapter.OnItemClickListener onItemClickListener;

    /**
     * Keeps the caller's list reference instead of a copy, so upDataAdapter changes the caller's
     * list too.
     */
    public SectionRecyclerViewAdapter(Context context, RecyclerViewType recyclerViewType, ArrayList<SectionModel> sectionModelArrayList) {
        this.context = context;
        this.recyclerViewType=recyclerViewType;
        this.sectionModelArrayList = sectionModelArrayList;
    }

    /**
     * Optional; when null, inner clicks still refresh the outer list but are not passed on.
     */
    public void setOnItemClickListener(ItemRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_custom_row_layout,parent,false);
        return new SectionViewHolder(itemView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        SectionModel section = sectionModelArrayList.get(position);
        holder.tvSectionLabel.setText(sectionModelArrayList.get(position).getSectionLabel());

        // The inner list takes no part in nested scrolling, so the outer list does the scrolling.
        holder.rvItem.setHasFixedSize(true);
        holder.rvItem.setNestedScrollingEnabled(false);
        switch (recyclerViewType) {
            case LINEAR_VERTICAL:
                LinearLayoutManager linearLayoutManagerForVertical= new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.rvItem.setLayoutManager(linearLayoutManagerForVertical);
                break;
            case LINEAR_HORIZONTAL:
                LinearLayoutManager linearLayoutManagerForHorizontal= new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.rvItem.setLayoutManager(linearLayoutManagerForHorizontal);
                break;
            case GRID:
                // Grid with three columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                holder.rvItem.setLayoutManager(gridLayoutManager);
                break;
        }
        // Only the division data list goes to the inner adapter; a section's itemArrayList and
        // dataBeanList are not shown here. A new inner adapter is created on every bind.
        ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, section.getDataList());
        holder.rvItem.setAdapter(itemRecyclerViewAdapter);
        itemRecyclerViewAdapter.setOnItemClickListener(new ItemRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Rebinds every section, which replaces each nested adapter, before forwarding.
                // The position passed on is within the inner section, not the outer row.
                notifyDataSetChanged();
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(view,position,item);
                }
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    public void upDataAdapter(ArrayList<SectionModel> sectionModelArrayList){
        this.sectionModelArrayList.clear();
        this.sectionModelArrayList.addAll(sectionModelArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per section, not per item.
        return sectionModelArrayList.size();
    }

    /**
     * Holds the label and the nested list of one inflated section row.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder{
        private TextView tvSectionLabel;
        private RecyclerView rvItem;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSectionLabel = itemView.findViewById(R.id.tv_section_label);
            rvItem = itemView.findViewById(R.id.rv_item);
        }
    }
}
