/*
 * Shows quick-registration entries as cards, each with a circular doctor photo loaded by Glide, a
 * cost name, the doctor and the patient. Row taps reach the OnItemClickListener with the position
 * stored in the row's tag during binding. The delete icon is shown and wired to the
 * OnDeleteListener only while the fragment tagged "quick_reg_fragment" is visible. deleteReg and
 * refreshData change the shared list in place and notify the RecyclerView, so bound rows stay in
 * step with it.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.Utility;

public class QuickRegAdapter extends RecyclerView.Adapter<QuickRegAdapter.QuickRegViewHolder>  implements View.OnClickListener {

    /**
     * Backing list, changed in place by refreshData and deleteReg; getItemCount treats null as
     * empty.
     */
    private List<DoctorDataModel> dataList;
    /**
     * Must be a MainActivity, since onBindViewHolder casts it to reach the fragment manager.
     */
    private Context mContext;

    private OnItemClickListener onItemClickListener;
    private OnDeleteListener onDeleteListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public QuickRegAdapter(Context mContext, List<DoctorDataModel> dataList) {

        this.dataList = dataList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public QuickRegViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_quick_registration, parent, false);
        // One listener, the adapter itself, serves every row; rows are told apart by the tag set
        // when each is bound.
        view.setOnClickListener(this);
        return new QuickRegViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuickRegViewHolder holder, final int position) {

        // Set on every bind, and deleteReg rebinds shifted rows, so the tag follows the row's
        // current position.
        holder.itemView.setTag(position);

        // The error image starts as the generic user icon and a non-null sex code replaces it
        // below. For example "F" gives the female doctor icon, and any other code keeps the
        // generic one; with a null code no placeholder is set.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_profile_new_user);

        if (dataList.get(position).getEmpsex() != null) {
            String sex = dataList.get(position).getEmpsex();
            switch (sex) {

                case "M":
                    options.placeholder(R.drawable.ic_profile_new_user);
                    options.error(R.drawable.ic_profile_doctor_m);
                    break;
                case "F":
                    options.placeholder(R.drawable.ic_profile_new_user);
                    options.error(R.drawable.ic_profile_doctor_f);
                    break;
                default:
                    options.placeholder(R.drawable.ic_profile_new_user);
                    options.error(R.drawable.ic_profile_new_user);
                    break;
            }
        }

        // The photo source comes from Utility, and the circle crop is applied on top of the
        // placeholder and error options.
        Glide.with(mContext)

                .load(
                        Utility.getDoctorPhoto(mContext,dataList.get(position))
                )

                .apply(options)

                .apply(RequestOptions.bitmapTransform(new CircleCrop()))

                .into(holder.ivSex);

        holder.tvCostName.setText(dataList.get(position).getCostName());
        holder.tvDrName.setText(String.format("%s醫師", dataList.get(position).getEmpName()));
        holder.tvPatientName.setText(String.format("%s 掛號", dataList.get(position).getPatientName()));

        // Delete mode: the delete icon and the full-width info layout appear only while this
        // fragment is showing.
        EditQuickRegFragment fragment = (EditQuickRegFragment) ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("quick_reg_fragment");

        if (fragment != null && fragment.isVisible()) {

            holder.ivDelete.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.clDrInfo.setLayoutParams(params);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        // Reports the model together with the position captured when this row was
                        // bound.
                        onDeleteListener.onDeleteReg(dataList.get(position), position);
                    }
                }
            });
        }
    }

    public void refreshData(List<DoctorDataModel> list) {

        // Clears and refills the same list object rather than replacing it, then redraws every
        // row.
        dataList.clear();
        dataList.addAll(list);
        this.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return dataList == null ?0 :dataList.size();
    }

    @Override
    public void onClick(View v) {

        if (onItemClickListener != null) {

            // The tag was stored as an Integer in onBindViewHolder, so this cast matches it.
            onItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void deleteReg(int position) {

        dataList.remove(position);

        // Removal is animated first, then rows from the old index to the end are rebound so their
        // tags and delete handlers pick up the shifted positions. For example, with 5 items,
        // deleting index 1 leaves 4 and rebinds 3 rows starting at 1.
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position, dataList.size() - position);

    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnDeleteListener {
        void onDeleteReg(DoctorDataModel doctorDataModel, int position);
    }

    /**
     * Looks up the row's views once so that binding does not repeat the searches.
     */
    class QuickRegViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDrName;
        private TextView tvCostName;
        private TextView tvPatientName;
        private ImageView ivSex;
        private ImageView ivDelete;
        private ConstraintLayout clDrInfo;
        private CardView cvDrInfo;



        public QuickRegViewHolder(View itemView) {
            super(itemView);

            tvDrName = itemView.findViewById(R.id.tv_dr_name);
            tvCostName = itemView.findViewById(R.id.tv_cost_name);
            tvPatientName = itemView.findViewById(R.id.tv_patient_name);
            ivSex = itemView.findViewById(R.id.iv_sex);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            clDrInfo = itemView.findViewById(R.id.cl_dr_info);
            cvDrInfo = itemView.findViewById(R.id.cv_dr_info);
        }
    }
}
