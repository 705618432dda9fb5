/*
 * Shows a list of SelectableItem rows, each with a title and a radio button, and keeps at most one
 * of them chosen. A click on a row or on its radio button goes through selectItem. selectItem
 * clears the old item's selected flag, marks the new item, asks RecyclerView to rebind both rows,
 * and reports the new item to the listener. The chosen index is held in selectedPosition, which
 * setItems resets and getSelectedItem reads.
 */
package org.pelnolia.app.widget.singlechoose;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;

public class SingleSelectionAdapter extends RecyclerView.Adapter<SingleSelectionAdapter.ViewHolder> {
    private List<SelectableItem> items = new ArrayList<>();
    /**
     * onBindViewHolder checks the radio from this index, so the check mark follows it rather than
     * each item's own selected flag.
     */
    private int selectedPosition = -1; // -1 表示沒有選擇任何項目

    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem item);
    }

    public SingleSelectionAdapter(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_selection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectableItem item = items.get(position);
        holder.textView.setText(item.getTitle());
        // Set on every bind because a recycled holder still carries the check state of the row it
        // showed before.
        holder.radioButton.setChecked(position == selectedPosition);

        // 點整個 Item 或 RadioButton 都可以選取
        View.OnClickListener clickListener = v -> {
            selectItem(position);
        };

        // Both listeners are replaced on each bind, so a reused holder never keeps the click
        // target of its old row.
        holder.itemView.setOnClickListener(clickListener);
        holder.radioButton.setOnClickListener(clickListener);
    }

    /**
     * Moving the choice from row 0 to row 2 unmarks item 0 and marks item 2, then rebinds only
     * those two rows. Clicking the row that is already chosen repeats every step and calls the
     * listener again.
     */
    private void selectItem(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;

        // 更新先前選中的項目
        if (previousPosition != -1) {
            items.get(previousPosition).setSelected(false);
            notifyItemChanged(previousPosition);
        }

        // 更新新選中的項目
        items.get(selectedPosition).setSelected(true);
        notifyItemChanged(selectedPosition);

        // 觸發選取回調
        if (listener != null) {
            listener.onItemSelected(items.get(selectedPosition));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 設置資料集
    public void setItems(List<SelectableItem> items) {
        // The caller's list is kept as given, not copied; selectedPosition goes back to -1 so
        // nothing is checked after the full rebind.
        this.items = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    // 獲取當前選中的項目
    public SelectableItem getSelectedItem() {
        // Returns null while nothing is chosen, including right after setItems.
        return selectedPosition != -1 ? items.get(selectedPosition) : null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RadioButton radioButton;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
            radioButton = itemView.findViewById(R.id.radio_button);
        }
    }
}
