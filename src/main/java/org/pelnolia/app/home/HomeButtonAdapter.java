/*
 * Shows home buttons in a RecyclerView, one card per visible item. setButtonList copies only the
 * items whose isVisible is true into a fresh list, in input order, and redraws everything. For 5
 * items with 2 hidden, getItemCount returns 3 and positions 0 to 2 are the visible ones. Changing
 * an item's visibility later takes effect only after setButtonList is called again.
 */
package org.pelnolia.app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;

public class HomeButtonAdapter extends RecyclerView.Adapter<HomeButtonAdapter.ButtonViewHolder> {

    private List<HomeButtonItem> buttonList = new ArrayList<>();

    public void setButtonList(List<HomeButtonItem> list) {
        // A new list is built on each call, so the caller's list is left unchanged and hidden
        // items never reach the positions used for binding.
        buttonList = new ArrayList<>();
        for (HomeButtonItem item: list) {
            if(item.isVisible()) {
                buttonList.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_button, parent, false);
        return new ButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        holder.bind(buttonList.get(position));
    }

    @Override
    public int getItemCount() {
        return buttonList.size();
    }

    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView tvTitle;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_button);
            tvTitle = itemView.findViewById(R.id.tv_button_title);
        }

        public void bind(HomeButtonItem item) {
            tvTitle.setText(item.getTitle());
            // Icon id 0 means no icon; clearing the drawables stops a recycled view from keeping
            // the previous item's icon.
            if(item.getIconResId()!=0) {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // When the item has no listener, the card's listener is cleared so a recycled card
            // does not keep the previous one.
            if(item.getClickListener()!=null) {
                cardView.setOnClickListener(item.getClickListener());
            } else {
                cardView.setOnClickListener(null);
            }
        }
    }
}
