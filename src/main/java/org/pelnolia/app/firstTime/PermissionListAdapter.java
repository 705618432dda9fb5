/*
 * Lists permission rows. Each row has a title that switches between on and off wording, a
 * description, and two checkboxes that mirror one checked state. The states live in
 * itemCheckedList, which matches mList by index and starts all true. Binding reads those states; a
 * tap on the row or the icon flips the entry, updates the holder directly, then notifies the
 * optional OnItemClickListener. getSelectedPermissions and getAllChecked read the same list to
 * report the result.
 */
package org.pelnolia.app.firstTime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;

public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.ViewHolder> {

    private List<PermissionData> mList;
    /**
     * Holds one flag per mList index, filled at construction, so every item starts checked. The
     * indexes line up with mList only for the items present at that time.
     */
    private ArrayList<Boolean> itemCheckedList;
    private Context context;

    private int mposition = -1;
    private OnItemClickListener onItemClickListener;

    public PermissionListAdapter(Context context, List<PermissionData> mList) {
        this.context = context;
        this.mList = mList;
        itemCheckedList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            itemCheckedList.add(true);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_permission_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PermissionData data = mList.get(position);
        // Everything shown comes from the stored flag, not from the recycled holder, so a reused
        // view shows its new item's state.
        boolean isChecked = itemCheckedList.get(position);
        holder.tvPermissionTitle.setText(isChecked ?
                data.getPermissionTitleOn() :
                data.getPermissionTitleOff());
        holder.cbPermissionIcon.setChecked(isChecked);
        holder.cbPermissionEnable.setChecked(isChecked);
        holder.tvPermissionDescription.setText(data.getPermissionDescription());
        holder.cbPermissionIcon.setBackgroundResource(data.getPermissionIconSelector());

        // A fresh listener is made on each bind and captures this holder and item, so a recycled
        // holder never acts on its previous item.
        ItemClickListener listener = new ItemClickListener(holder, data);
        holder.rlPermissionRoot.setOnClickListener(listener);
        holder.cbPermissionIcon.setOnClickListener(listener);
        holder.cbPermissionEnable.setOnClickListener(listener);
        // Must come after setOnClickListener, which turns clickable back on. With clickable false
        // this checkbox does not toggle on touch and only changes when the listener sets it.
        holder.cbPermissionEnable.setClickable(false);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<String> getSelectedPermissions() {
        List<String> selectedPermissions = new ArrayList<>();
        for (int i = 0; i < itemCheckedList.size(); i++) {
            if (itemCheckedList.get(i)) {
                // Keys are collected in list order; for example, flags [true, false, true] give
                // the keys of items 0 and 2.
                selectedPermissions.add(mList.get(i).getPermissionKey());
            }
        }
        return selectedPermissions;
    }

    public Boolean getAllChecked() {
        // True when no flag is false, which includes an empty list.
        if (itemCheckedList.contains(false)) {
            return false;
        }
        return true;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlPermissionRoot;
        TextView tvPermissionTitle;
        TextView tvPermissionDescription;
        CheckBox cbPermissionIcon;
        CheckBox cbPermissionEnable;

        public ViewHolder(View itemView) {
            super(itemView);
            rlPermissionRoot = (RelativeLayout) itemView
                    .findViewById(R.id.rl_permission_root);
            tvPermissionTitle = (TextView) itemView.findViewById(R.id.tv_permission_title);
            tvPermissionDescription = (TextView) itemView.findViewById(R.id.tv_permission_description);
            cbPermissionIcon = (CheckBox) itemView.findViewById(R.id.cb_permission_icon);
            cbPermissionEnable = (CheckBox) itemView.findViewById(R.id.cb_permission_enable);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        ViewHolder holder;
        PermissionData permissionData;

        public ItemClickListener(ViewHolder holder, PermissionData permissionData) {
            this.holder = holder;
            this.permissionData = permissionData;
        }
        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows the item if the list has shifted
            // since binding.
            final int permissionPosition = holder.getAdapterPosition();
            // The current state comes from cbPermissionEnable. A tap on the icon CheckBox has
            // already toggled the icon before this runs, while cbPermissionEnable changes only
            // here.
            boolean isEnable = holder.cbPermissionEnable.isChecked();
            itemCheckedList.set(permissionPosition, !isEnable);
            String title = !isEnable ?
                    permissionData.getPermissionTitleOn() :
                    permissionData.getPermissionTitleOff();
            holder.tvPermissionTitle.setText(title);

            // Both boxes are set to the new value, which also overrides the icon's own toggle.
            holder.cbPermissionIcon.setChecked(!isEnable);
            holder.cbPermissionEnable.setChecked(!isEnable);
            if (onItemClickListener != null) {
                // The listener gets the new state, which is already stored in itemCheckedList.
                onItemClickListener.onItemClick(permissionData, permissionPosition, !isEnable);
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(PermissionData data, int position,
                         boolean isChecked);
    }
}
