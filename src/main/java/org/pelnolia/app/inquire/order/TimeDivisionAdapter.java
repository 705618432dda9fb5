/*
 * Shows one row per consulting section, with its name, its start text and a nested vertical list
 * of doctor progress entries, or a no-doctor label when the section has none. Clicks inside a
 * nested list go to the single listener set on this adapter, tagged with both the section position
 * and the entry position. The adapter displays the list passed to its constructor and refills that
 * same list in upDataAdapter.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.inquire.RegProgressTask;

public class TimeDivisionAdapter extends RecyclerView.Adapter<TimeDivisionAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so upDataAdapter changes the caller's list in place.
     */
    private List<ConsultingProgressModel> consultingProgressModels;
    private Context mContext;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    TimeDivisionAdapter(Context context , List<ConsultingProgressModel> data){
        mContext=context;
        consultingProgressModels=data;
    }


    @UiThread
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_hosp_progress_layout,parent,false);
        return new ViewHolder(view);
    }

    @UiThread
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.sectionName.setText(consultingProgressModels.get(position).getSectionName());
        holder.sectionStart.setText(consultingProgressModels.get(position).getSectionStart());

        List<RegProgressTask.Result.Progress> dataBeanArrayList = consultingProgressModels.get(position).getDataBeanArrayList();
        // Null and empty lists both show the no-doctor label and hide the nested list, so a reused
        // holder never keeps an earlier section's entries visible.
        if (dataBeanArrayList == null || dataBeanArrayList.isEmpty()){
            holder.noDoctor.setVisibility(View.VISIBLE);
            holder.itemRecyclerView.setVisibility(View.GONE);
        }else {
            holder.noDoctor.setVisibility(View.GONE);
            holder.itemRecyclerView.setVisibility(View.VISIBLE);

            //Rv 优化
            holder.itemRecyclerView.setHasFixedSize(true);
            holder.itemRecyclerView.setNestedScrollingEnabled(false);
            // A new layout manager and inner adapter are built on every bind, so the nested list
            // shows only this section's current entries.
            RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            holder.itemRecyclerView.setLayoutManager(layoutManager1);
            ItemDoctorProgressRecyclerViewAdapter itemDoctorProgressRecyclerViewAdapter = new ItemDoctorProgressRecyclerViewAdapter(mContext,dataBeanArrayList);
            itemDoctorProgressRecyclerViewAdapter.setOnItemClickListener(new ItemDoctorProgressRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int itempostion , RegProgressTask.Result.Progress progress) {
                    // The listener is read when the click happens, so a listener set after binding
                    // still receives clicks. position is the section index captured when this row
                    // was bound.
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(view,position,itempostion,progress);
                    }
                }
            });
            holder.itemRecyclerView.setAdapter(itemDoctorProgressRecyclerViewAdapter);
        }
    }

    @Override
    public int getItemCount() {
        return consultingProgressModels.size();
    }

    class ViewHolder extends  RecyclerView.ViewHolder{
        private TextView sectionName;
        private TextView sectionStart;
        private RecyclerView itemRecyclerView;
        private TextView  noDoctor;
        public ViewHolder(@NonNull View view) {
            super(view);
            sectionName =view.findViewById(R.id.tv_section_name);
            sectionStart=view.findViewById(R.id.tv_section_start);
            itemRecyclerView=view.findViewById(R.id.rv_opd_dr);
            noDoctor = view.findViewById(R.id.tv_no_doctor);
        }
    }

    /**
     * Clears and refills the adapter's own list, then redraws every row. Passing that same list as
     * data would clear it before the copy and leave it empty.
     */
    public void upDataAdapter(List<ConsultingProgressModel> data){
        consultingProgressModels.clear();
        consultingProgressModels.addAll(data);
        notifyDataSetChanged();
    }

    interface OnItemClickListener{
        void onItemClick(View view, int position , int itempostion , RegProgressTask.Result.Progress progress);
    }
}
