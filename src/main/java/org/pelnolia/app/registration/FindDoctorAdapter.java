/*
 * Renders a mixed list in which String entries become title rows and DoctorDataModel entries
 * become doctor rows with photo, name and division text. getItemViewType picks type 0 or 1 from
 * each entry's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only doctor rows. refreshData replaces the contents of the list held since construction. A click
 * on a doctor row is forwarded to the listener set through setOnItemClickListener.
 */
package org.pelnolia.app.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.util.Utility;

public class FindDoctorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Holds String headers and DoctorDataModel entries; refreshData clears and refills this same
     * list object, so the list given to the constructor is changed in place.
     */
    private List<Object> dataList;


    // Click Listener
    interface OnItemClickListener {
        void onItemClick(View itemView, DoctorDataModel item);
    }

    /**
     * May stay null, in which case row clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public FindDoctorAdapter(final Context mContext, final List<Object> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // An unknown view type falls back to the title layout, the same default that
        // getItemViewType uses.
        switch (viewType) {
            case 0:
                return new FindDoctorTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_doctor_title_layout, parent, false));
            case 1:
                return new FindDoctorContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_doctor_content_layout, parent, false));
            default:
                return new FindDoctorTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_doctor_title_layout, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only doctor rows are bound here; the cast holds because type 1 is returned only for
        // DoctorDataModel entries.
        switch (holder.getItemViewType()) {
            case 1:
                bindContent((FindDoctorContentViewHolder) holder, (DoctorDataModel) dataList.get(position));
                break;
        }
    }


    @SuppressLint("WrongConstant")
    private void bindContent(FindDoctorContentViewHolder holder, final DoctorDataModel model) {
        // The same profile drawable is used as the placeholder while loading and as the fallback
        // when the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_profile_new_user)
                .error(R.drawable.ic_profile_new_user);

        Glide.with(mContext)
                .load(Utility.getDoctorPhoto(mContext, model))
                .apply(requestOptions)
                .fitCenter()
                .into(holder.ivProfileDoctor);

        holder.tvDoctorName.setText(model.getDrName());
        // Shows the cost name followed by a fixed suffix.
        holder.tvDivisionName.setText(String.format("%s醫師", model.getCostName()));
        // The listener is set again on every bind, so a recycled row reports the model it
        // currently shows rather than the one from its earlier position.
        holder.rlItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, model);
                }
            }
        });
    }


    public void refreshData(List<Object> list) {
        this.dataList.clear();
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(final int position) {
        // Any entry that is neither a String nor a DoctorDataModel is treated as a title row.
        Object data = dataList.get(position);
        if (data instanceof String) {
            return 0;
        } else if (data instanceof DoctorDataModel) {
            return 1;
        }
        return 0;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return dataList == null ? 0 : dataList.size();
    }


    class FindDoctorContentViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlItemLayout;
        private ImageView ivProfileDoctor;
        private TextView tvDoctorName;
        private TextView tvDivisionName;

        public FindDoctorContentViewHolder(final View itemView) {
            super(itemView);
            rlItemLayout = itemView.findViewById(R.id.rl_item_layout);
            ivProfileDoctor = itemView.findViewById(R.id.iv_profile_doctor);
            tvDoctorName = itemView.findViewById(R.id.tv_doctor_name);
            tvDivisionName = itemView.findViewById(R.id.tv_division_name);
        }
    }


    class FindDoctorTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public FindDoctorTitleViewHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
