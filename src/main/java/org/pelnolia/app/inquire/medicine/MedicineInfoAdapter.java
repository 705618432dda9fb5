/*
 * Shows medicine query results as cards, each with the medicine name, product name and scientific
 * name from one QueryMedicine.Result.DataBean. A card tap passes that DataBean to the registered
 * OnItemClickListener. refreshData swaps in a new result list and redraws every row.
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
import org.pelnolia.app.network.api.inquire.QueryMedicine;

public class MedicineInfoAdapter extends RecyclerView.Adapter<MedicineInfoAdapter.ViewHolder> {
    private Context context;
    private List<QueryMedicine.Result.DataBean> result;
    private MedicineInfoAdapter.OnItemClickListener onItemClickListener;

    @Override
    public MedicineInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_inguire_medicine, parent, false);
        return new MedicineInfoAdapter.ViewHolder(view);
    }

    public MedicineInfoAdapter(Context context, List<QueryMedicine.Result.DataBean> result) {
        this.context = context;
        this.result = result;
    }

    /**
     * The click handler captures this position's DataBean, so a tap reports the bean that was
     * bound, not one looked up again later. Taps are ignored when no listener is set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final QueryMedicine.Result.DataBean  singleResult = result.get(position);

        holder.tvMedicineTitle.setText(singleResult.getMedicineName());

        holder.tvMedicineContent.setText(singleResult.getProductName());

        holder.tvScientificName.setText(singleResult.getScientificName());


        holder.cvMedicineInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, singleResult);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any results exist.
        return result == null ? 0 : result.size();
    }

    public void setOnItemClickListener(MedicineInfoAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The old list object is emptied in place before the reference is replaced, so any other
     * holder of that list also sees it empty.
     */
    public void refreshData(List<QueryMedicine.Result.DataBean> result) {
        this.result.clear();
        this.result = result;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, QueryMedicine.Result.DataBean singleResult);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cvMedicineInfo;
        TextView tvMedicineTitle;
        TextView tvMedicineContent;
        TextView tvScientificName ;

        public ViewHolder(View itemView) {
            super(itemView);
            cvMedicineInfo = (CardView) itemView.findViewById(R.id.cv_medicine_info);
            tvMedicineTitle = (TextView) itemView.findViewById(R.id.tv_medicine_name);
            tvMedicineContent = itemView.findViewById(R.id.tv_product_name);
            tvScientificName = itemView.findViewById(R.id.tv_scientific_name);

        }
    }
}
