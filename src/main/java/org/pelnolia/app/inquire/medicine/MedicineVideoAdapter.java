/*
 * Shows a vertical list that mixes section header rows and medicine video cards, all held in one
 * list of VideoListItem. Each item's stored type picks the row layout, and onBindViewHolder casts
 * the item to the class that matches the holder it got. A video card shows the model's title, its
 * English title and a Glide-loaded image. A card click goes to the registered OnItemClickListener.
 * Both refresh methods rewrite the backing list in place and redraw every row.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.pelnolia.app.R;

public class MedicineVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes that getItemViewType returns from each item; VideoItem sets its type to 1,
     * which matches VIEW_TYPE_VIDEO.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_VIDEO = 1;

    private Context context;
    /**
     * The caller's list is kept as passed in, and both refresh methods clear and refill it, so it
     * must be a mutable list.
     */
    private List<VideoListItem> result;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, MedicineVideoModel medicineVideoModel);
    }

    public MedicineVideoAdapter(Context context, List<VideoListItem> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public int getItemViewType(int position) {
        return result.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 gets the header layout; any other type value, not just 1, gets the video
        // card layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medicine_video_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_inguire_video, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoListItem item = result.get(position);
        // The item is cast to match the holder class, so an item whose type is 0 must be a
        // VideoHeaderItem and any other must be a VideoItem, or the cast throws a
        // ClassCastException.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            VideoHeaderItem headerItem = (VideoHeaderItem) item;
            headerHolder.tvHeaderTitle.setText(headerItem.getTitle());
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            VideoItem videoItem = (VideoItem) item;
            final MedicineVideoModel singleResult = videoItem.getVideoModel();
            videoHolder.tvMedicineTitle.setText(singleResult.getTitle());
            videoHolder.tvMedicineContent.setText(singleResult.getTitleEng());
            // DiskCacheStrategy.ALL makes Glide keep both the fetched image and its resized form
            // on disk, so scrolling back to a card can reuse the cached copy.
            Glide.with(context).load(singleResult.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(videoHolder.ivVideoImage);
            // The listener is set again on every bind, so a recycled card reports the model it was
            // bound to last; onItemClickListener is read at click time, so a listener set after
            // binding still works.
            videoHolder.cvVideoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, singleResult);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null backing list counts as zero rows.
        return result == null ? 0 : result.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        CardView cvVideoItem;
        ImageView ivVideoImage;
        TextView tvMedicineTitle;
        TextView tvMedicineContent;

        public VideoViewHolder(View view) {
            super(view);
            cvVideoItem = (CardView) view.findViewById(R.id.cv_video_item);
            ivVideoImage = (ImageView) view.findViewById(R.id.iv_video_image);
            tvMedicineTitle = (TextView) view.findViewById(R.id.tv_medicine_title);
            tvMedicineContent = (TextView) view.findViewById(R.id.tv_medicine_content);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderTitle;

        public HeaderViewHolder(View view) {
            super(view);
            tvHeaderTitle = (TextView) view.findViewById(R.id.tv_header_title);
        }
    }

    /**
     * Refresh the list data with VideoListItem list
     * @param list the VideoListItem list
     */
    public void refreshData(List<VideoListItem> list) {
        // No finer change events are sent: the list is replaced wholesale and notifyDataSetChanged
        // rebinds every visible row.
        result.clear();
        result.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Convert MedicineVideoModel list to VideoListItem list and refresh the data
     * @param list the MedicineVideoModel list
     */
    public void refreshDataWithModels(List<MedicineVideoModel> list) {
        // Each model is wrapped as a VideoItem, so this path yields a flat list with no header
        // rows.
        result.clear();
        for (MedicineVideoModel model : list) {
            result.add(new VideoItem(model));
        }
        notifyDataSetChanged();
    }

}
