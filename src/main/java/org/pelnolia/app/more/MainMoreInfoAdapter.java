/*
 * Builds the outer list of headed sections, where each row hosts a nested RecyclerView driven by a
 * fresh ItemMoreInfoAdapter created on every bind with the current divNo. Inner click and switch
 * events are rewrapped with the section's position and passed to this adapter's own listeners.
 * refreshData and changeDivision trigger full rebinds, which rebuild every inner adapter so its
 * division flags are recomputed.
 */
package org.pelnolia.app.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.widget.CghLinearLayoutManager;

public class MainMoreInfoAdapter extends RecyclerView.Adapter<MainMoreInfoAdapter.ViewHolder> {
    private Context mContext;
    private List<MoreInfoModel> dataList;
    private MainMoreInfoAdapter.OnItemClickListener onItemClickListener;
    private MainMoreInfoAdapter.OnCheckedChangeListener onCheckedChangeListener;
    private String divNo;

    public MainMoreInfoAdapter(Context context, List<MoreInfoModel> list, String divNo) {
        this.mContext = context;
        this.dataList = list;
        this.divNo = divNo;
    }

    @NonNull
    @Override
    public MainMoreInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_more_info, parent, false);
        return new MainMoreInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainMoreInfoAdapter.ViewHolder holder, int groupPosition) {
        holder.tvTitle.setText(dataList.get(groupPosition).getHeadLine());

        // A new inner adapter is created on every bind, so its constructor parses the stored
        // preference lists again each time.
        ItemMoreInfoAdapter adapter = new ItemMoreInfoAdapter(mContext, dataList.get(groupPosition).getItemList(), divNo);
        // The inner list doesn't scroll on its own; it scrolls along with the outer list.
        holder.rvItem.setHasFixedSize(true);
        holder.rvItem.setNestedScrollingEnabled(false);
        holder.rvItem.setLayoutManager(new CghLinearLayoutManager(mContext));
        holder.rvItem.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemMoreInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String moreItemNames) {
                // Clicking a row rebinds all sections, which replaces every inner adapter.
                notifyDataSetChanged();

                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(view, groupPosition, position, moreItemNames);
            }
        });

        adapter.setOnCheckedChangeListener(new ItemMoreInfoAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(int position, String moreItemNames, boolean checked) {
                // The group position comes from the enclosing bind, so the outer listener learns
                // both the section and the item index.
                if (onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChange(groupPosition, position, moreItemNames, checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void refreshData(List<MoreInfoModel> list) {
        // The stored list is filled in place; if list is the same instance as dataList, clear
        // empties it first and nothing is added back.
        dataList.clear();
        dataList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void changeDivision(String div){
        // Only the stored division changes here; the rebind then rebuilds inner adapters with it.
        this.divNo = div;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RecyclerView rvItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_head_line);
            rvItem = (RecyclerView) itemView.findViewById(R.id.rv_item);
        }
    }

    public void setOnItemClickListener(MainMoreInfoAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnCheckedChangeListener(MainMoreInfoAdapter.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int groupPosition, int position, String moreItemNames);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(int groupPosition, int positon, String moreItemNames, boolean checked);
    }
}
