/*
 * Binds the outer schedule list, one row per HospSchedModel section showing its name and start
 * text. Inside each row it nests a vertical RecyclerView of doctor rows driven by
 * ItemOpdDrRecyclerViewAdapter. A register click in any nested row refreshes the whole outer list
 * and is then forwarded to the listener set with setOnItemClickListener, so callers listen on this
 * one adapter instead of each inner adapter.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;

public class HospSchedRecyclerViewAdapter extends RecyclerView.Adapter<HospSchedRecyclerViewAdapter.HospOpdSchedViewHolder> {

    private ArrayList<HospSchedModel> scheduleModelArrayList = new ArrayList<>();
    private Context context;
    private ItemOpdDrRecyclerViewAdapter.OnItemClickListener onItemClickListener;

    public HospSchedRecyclerViewAdapter(Context context, ArrayList<HospSchedModel> scheduleModelArrayList) {
        this.context = context;
        // The caller's list is kept by reference. getScheduleModelArrayList returns that same
        // list, and later edits to it appear after a notify call.
        this.scheduleModelArrayList = scheduleModelArrayList;
    }

    public void setOnItemClickListener(ItemOpdDrRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HospOpdSchedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hosp_sched_layout, viewGroup, false);
        return new HospOpdSchedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HospOpdSchedViewHolder opdSchedViewHolder, int i) {
        final HospSchedModel scheduleModel = scheduleModelArrayList.get(i);
        opdSchedViewHolder.sectionName.setText(scheduleModel.getSectionName());
        opdSchedViewHolder.sectionStart.setText(scheduleModel.getSectionStart());
        final ArrayList<HospSchedModel.ItemOpdDrModel> itemArrayList = scheduleModel.getItemArrayList();
        // A null or empty doctor list shows the no-doctor text instead. Both branches set the
        // visibility of both views because holders are reused across sections.
        if (itemArrayList != null && !itemArrayList.isEmpty()) {
            opdSchedViewHolder.noDoctor.setVisibility(View.GONE);
            opdSchedViewHolder.itemRecyclerView.setVisibility(View.VISIBLE);
            opdSchedViewHolder.itemRecyclerView.setHasFixedSize(true);
            opdSchedViewHolder.itemRecyclerView.setNestedScrollingEnabled(false);
            // A new layout manager and a new inner adapter are created on every bind, so rebinding
            // after notifyDataSetChanged rebuilds each nested list from its model.
            opdSchedViewHolder.itemRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            ItemOpdDrRecyclerViewAdapter adapter = new ItemOpdDrRecyclerViewAdapter(context, itemArrayList);
            opdSchedViewHolder.itemRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new ItemOpdDrRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, HospSchedModel.ItemOpdDrModel itemOpdDrModel) {
                    // Refreshing the outer adapter rebinds every section, so each nested list
                    // redraws from the current models before the outer listener receives the
                    // click.
                    notifyDataSetChanged();
                    // The field is read at click time, so a listener set after binding is still
                    // reached. With no listener set, the click only triggers the refresh.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position, itemOpdDrModel);
                    }
                }
            });

        } else {
            opdSchedViewHolder.noDoctor.setVisibility(View.VISIBLE);
            opdSchedViewHolder.itemRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return scheduleModelArrayList.size();
    }

    public ArrayList<HospSchedModel> getScheduleModelArrayList() {
        return scheduleModelArrayList;
    }

    class HospOpdSchedViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionName;
        private TextView sectionStart;
        private RecyclerView itemRecyclerView;
        private TextView noDoctor;

        public HospOpdSchedViewHolder(View itemView) {
            super(itemView);

            sectionName = itemView.findViewById(R.id.tv_section_name);
            sectionStart = itemView.findViewById(R.id.tv_section_start);
            itemRecyclerView = itemView.findViewById(R.id.rv_opd_dr);
            noDoctor = itemView.findViewById(R.id.tv_no_doctor);
        }
    }
}
