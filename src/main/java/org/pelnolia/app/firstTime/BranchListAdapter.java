/*
 * Binds branch names to cards in a RecyclerView and tracks one selected row by adapter position. A
 * click records its position, rebinds all rows so only that card is highlighted, and then notifies
 * the optional listener. getSelectedBranch reads the recorded position back.
 */
package org.pelnolia.app.firstTime;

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

/**
 * 選擇院區Adapter
 */
public class BranchListAdapter extends RecyclerView.Adapter<BranchListAdapter.ViewHolder> {
    private List<BranchData> mList;
    private Context context;
    /**
     * -1 means nothing has been selected yet; getSelectedBranch would then call get(-1) and throw,
     * so call it only after a click.
     */
    private int mposition = -1;
    private OnItemClickListener onItemClickListener;

    public BranchListAdapter(Context context, List<BranchData> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_branch_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        BranchData data = mList.get(position);
        holder.tvBranchName.setText(data.getBranchName());
        if (position == mposition) {
            holder.cdBranch.setCardBackgroundColor(context.getResources().getColor(R.color.warm_yellow));
        } else {
            holder.cdBranch.setCardBackgroundColor(context.getResources().getColor(R.color.light_yellow));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, not from the bound position. notifyDataSetChanged then
                // rebinds every row so the previous card returns to light_yellow.
                mposition = holder.getAdapterPosition();
                notifyDataSetChanged();

                if (onItemClickListener != null) {
                    // Passes the position captured when this row was bound, which can differ from
                    // the adapter position if the list changed without a rebind.
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBranchName;
        CardView cdBranch;

        public ViewHolder(View view) {
            super(view);
            cdBranch = (CardView) view.findViewById(R.id.cd_branch);
            tvBranchName = view.findViewById(R.id.tv_branch_name);
        }
    }

    public BranchData getSelectedBranch() {
        return mList.get(mposition);
    }
}
