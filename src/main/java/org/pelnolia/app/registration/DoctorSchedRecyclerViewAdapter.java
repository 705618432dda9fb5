/*
 * Shows doctor schedules grouped by section: each outer row holds a section label and a nested
 * vertical list of that section's schedule entries, built by a fresh
 * ItemOpdSchedRecyclerViewAdapter on every bind. A click inside a nested list first rebinds every
 * outer row and then forwards the view, position and entry to the listener registered through
 * setOnItemClickListener, if one is set. The adapter keeps the caller's list by reference, so
 * updateDoctorSchedAdapter rewrites that same list in place.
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
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;

public class DoctorSchedRecyclerViewAdapter extends RecyclerView.Adapter<DoctorSchedRecyclerViewAdapter.DoctorSchedViewHolder> {

    private Context context;
    private ArrayList<SectionModel> scheduleModelArrayList;
    /**
     * Read when a click happens, not at bind time, so a listener set after rows are bound still
     * receives clicks; while null, clicks only rebind the rows.
     */
    private ItemOpdSchedRecyclerViewAdapter.OnItemClickListener onItemClickListener;


    /**
     * Stores the list reference without copying it; later updates clear and refill this same
     * object, and the caller sees those changes.
     */
    public DoctorSchedRecyclerViewAdapter(Context context, ArrayList<SectionModel> scheduleModelArrayList) {
        this.context = context;
        this.scheduleModelArrayList = scheduleModelArrayList;
    }

    public void setOnItemClickListener(ItemOpdSchedRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public DoctorSchedViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_sched_layout, parent, false);
        return new DoctorSchedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DoctorSchedViewHolder sectionViewHolder, int i) {



        // Position i indexes the outer section list directly, so positions reported by an inner
        // list restart at 0 within each section.
        SectionModel sectionModel = scheduleModelArrayList.get(i);
        sectionViewHolder.hospitalName.setText(sectionModel.getSectionLabel());
        List<RegDoctorSchedule.Result.DataBean> list = sectionModel.getDataBeanList();

        sectionViewHolder.itemRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, scroll gestures are handled by the outer list rather than by
        // each inner list.
        sectionViewHolder.itemRecyclerView.setNestedScrollingEnabled(false);
        sectionViewHolder.itemRecyclerView.setLayoutManager(new LinearLayoutManager(context
                , RecyclerView.VERTICAL
                , false));

        // A new inner adapter is created on each bind, so no inner state survives a rebind,
        // including the rebind triggered by notifyDataSetChanged below.
        ItemOpdSchedRecyclerViewAdapter recyclerViewAdapter = new ItemOpdSchedRecyclerViewAdapter(context,list);
        sectionViewHolder.itemRecyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.setOnItemClickListener(new ItemOpdSchedRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RegDoctorSchedule.Result.DataBean model) {
                // Rebinding every outer row here replaces each inner adapter before the outer
                // listener runs.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position, model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return scheduleModelArrayList.size();
    }

    /**
     * Clears first and then copies, so passing the adapter's own list as newData would leave it
     * empty.
     */
    public void updateDoctorSchedAdapter(ArrayList<SectionModel> newData) {
        scheduleModelArrayList.clear();
        scheduleModelArrayList.addAll(newData);
        notifyDataSetChanged();
    }

    class DoctorSchedViewHolder extends RecyclerView.ViewHolder{
        private TextView hospitalName;
        private RecyclerView itemRecyclerView;

        public DoctorSchedViewHolder(View itemView) {
            super(itemView);
            hospitalName = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_opd);

        }
    }
}
