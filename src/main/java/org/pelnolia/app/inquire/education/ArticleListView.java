package org.pelnolia.app.inquire.education;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

/**
 * Screen contract for ArticleListPresenter. It receives the loaded articles together with the
 * saved collection ids.
 */
public interface ArticleListView {

    /**
     * The ids in collectionList are URL file names without ".pdf", so they match the ids that
     * isCollection derives.
     */
    void loadArticleList(List<EducationArticleModel> educationArticleModel, List<String> collectionList);

    /**
     * Adapter for the RecyclerView of care section items.
     */
    public static class CareSectionAdapter extends RecyclerView.Adapter<CareSectionAdapter.ViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(CareSectionItem item, int position);
        }

        private OnItemClickListener listener;
        private Context context;

        private List<CareSectionItem> items;

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            CardView cvAsthma;
            TextView tvAsthmaItem;

            public ViewHolder(View v) {
                super(v);
                cvAsthma = (CardView) v.findViewById(R.id.cv_asthma);
                tvAsthmaItem = (TextView) v.findViewById(R.id.tv_asthma_item);
            }
        }

        public CareSectionAdapter(Context context, List<CareSectionItem> items) {
            this.context = context;
            this.items = items;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // create a new view
            View v = LayoutInflater.from(context).inflate(R.layout.item_asthma, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final CareSectionItem item = items.get(position);
            holder.tvAsthmaItem.setText(item.getTitle());

            // Notify the listener when an item is clicked
            holder.cvAsthma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    if (listener != null) {
                        // The item is the one captured at bind time. The position is looked up at
                        // click time and follows later inserts and removals. It can be
                        // RecyclerView.NO_POSITION (-1) if the row is being removed.
                        listener.onItemClick(item, holder.getAdapterPosition());
                    }
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list shows as empty instead of throwing.
            return (items != null ? items.size() : 0);
        }
    }

    /**
     * Care section item data class.
     */
    public static class CareSectionItem {
        /**
         * Only the title is shown by CareSectionAdapter. The id and code are carried for the click
         * listener.
         */
        private int id;
        private String code;
        private String title;

        public CareSectionItem(int id, String code, String title) {
            this.id = id;
            this.code = code;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
