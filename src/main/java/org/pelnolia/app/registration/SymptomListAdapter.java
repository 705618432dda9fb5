/*
 * Shows a list of symptom names as cards and tracks a single selected row. A row click stores that
 * row's position and redraws every row, so only the selected card gets the warm yellow background;
 * it then forwards the click to the optional listener. getSelectedSymptom later returns the item
 * at the stored position.
 */
package org.pelnolia.app.registration;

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

public class SymptomListAdapter extends RecyclerView.Adapter<SymptomListAdapter.ViewHolder> {

    private Context context;
    private List<SymptomData> mList;

    private SymptomListAdapter.OnItemClickListener onItemClickListener;

    /**
     * Position of the selected row, or -1 while no row has been clicked.
     */
    private int mposition = -1;

    public SymptomListAdapter(Context context, List<SymptomData> mList) {
        this.context = context;
        this.mList = mList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cdSymptom;
        TextView tvSymptomName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cdSymptom = (CardView) itemView.findViewById(R.id.cd_symptom);
            tvSymptomName = (TextView) itemView.findViewById(R.id.tv_symptom_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(SymptomListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_symptom_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SymptomData data = mList.get(position);
        holder.tvSymptomName.setText(data.getSymptomName());
        // Each bound row sets its colour explicitly, because a recycled holder would otherwise
        // keep the colour of the row it last showed.
        if (position == mposition) {
            holder.cdSymptom.setCardBackgroundColor(context.getResources().getColor(R.color.warm_yellow));
        } else {
            holder.cdSymptom.setCardBackgroundColor(context.getResources().getColor(R.color.light_yellow));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the holder's position at click time, and
                // notifyDataSetChanged rebinds all rows so the earlier highlight is cleared.
                mposition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Empties and refills the list given to the constructor in place, so the caller's list object
     * changes too; mposition is left as it was.
     */
    public void refreshData(List<SymptomData> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Call only after a row has been clicked: while mposition is -1, the lookup falls outside the
     * list.
     */
    public SymptomData getSelectedSymptom() {
        return mList.get(mposition);
    }
}
