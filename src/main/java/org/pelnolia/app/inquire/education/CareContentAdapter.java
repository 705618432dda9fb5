/*
 * Renders a flat list of CareContentListItem objects in a RecyclerView with three row layouts:
 * headers, content cards with a thumbnail, and content cards without one. getItemViewType picks
 * the layout from each item's type and, for content, from whether its model has a thumbnail URL.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches on the holder
 * class to fill it. Content rows forward clicks to a single listener with the row's
 * CareContentModel, and updateData swaps the whole list and redraws every row.
 */
package org.pelnolia.app.inquire.education;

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

/**
 * Adapter for the unified care content RecyclerView.
 * Supports header items and content items (with or without images).
 */
public class CareContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes pass from getItemViewType to onCreateViewHolder; a new layout needs a code here
     * and a branch in both methods and in onBindViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT_WITH_IMAGE = 1;
    private static final int VIEW_TYPE_CONTENT_WITHOUT_IMAGE = 2;

    public interface OnItemClickListener {
        void onItemClick(CareContentModel content);
    }

    private Context context;
    /**
     * Every non-header entry must be a CareContentItem, since the adapter casts to it; null is
     * allowed and counts as zero rows.
     */
    private List<CareContentListItem> items;
    private OnItemClickListener listener;

    public CareContentAdapter(Context context, List<CareContentListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list reference and redraws all rows, so later edits to that list show only
     * after another notify call.
     */
    public void updateData(List<CareContentListItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        CareContentListItem item = items.get(position);
        // A header maps to VIEW_TYPE_HEADER; anything else is cast to CareContentItem and split by
        // thumbnail: null or "" gives the plain layout, and any other string gives the image
        // layout.
        if (item.getType() == CareContentListItem.TYPE_HEADER) {
            return VIEW_TYPE_HEADER;
        } else {
            CareContentItem contentItem = (CareContentItem) item;
            String thumbnailUrl = contentItem.getModel().getThumbnailUrl();
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                return VIEW_TYPE_CONTENT_WITH_IMAGE;
            } else {
                return VIEW_TYPE_CONTENT_WITHOUT_IMAGE;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Any code other than the two checked falls to the plain content layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_care_content_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_CONTENT_WITH_IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.card_inguire_video, parent, false);
            viewHolder = new ContentWithImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_care_content, parent, false);
            viewHolder = new ContentWithoutImageViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, chosen by onCreateViewHolder from this position's view type, tells
        // which item subclass to cast to; a header position must hold a CareContentHeaderItem.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            CareContentHeaderItem headerItem = (CareContentHeaderItem) items.get(position);
            headerHolder.tvHeaderTitle.setText(headerItem.getTitle());
        } else if (holder instanceof ContentWithImageViewHolder) {
            ContentWithImageViewHolder contentHolder = (ContentWithImageViewHolder) holder;
            CareContentItem contentItem = (CareContentItem) items.get(position);
            CareContentModel content = contentItem.getModel();

            // Primary title
            contentHolder.tvTitle.setText(content.getTitle());

            // Subtitle (English) — hide if empty
            String titleEn = content.getTitleEn();
            // Both branches set visibility because holders are recycled: a row that hid its
            // subtitle would otherwise stay hidden when rebound to an item that has one.
            if (titleEn != null && !titleEn.isEmpty()) {
                contentHolder.tvSubtitle.setVisibility(View.VISIBLE);
                contentHolder.tvSubtitle.setText(titleEn);
            } else {
                contentHolder.tvSubtitle.setVisibility(View.GONE);
            }

            // Tags are shown or hidden first; the thumbnail is then loaded by Glide with
            // DiskCacheStrategy.ALL, which caches both the source image and the resized result on
            // disk.
            bindLanguageTags(contentHolder.tvLanguageTags, contentItem.getLanguageTags());

            // Load thumbnail
            Glide.with(context)
                    .load(content.getThumbnailUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(contentHolder.ivThumbnail);

            // Click listener
            contentHolder.cvContent.setOnClickListener(v -> {
                // The listener is read when the card is clicked, not when it is bound, so a
                // listener set after binding still receives clicks; with none set, clicks do
                // nothing.
                if (listener != null) {
                    listener.onItemClick(content);
                }
            });
        } else if (holder instanceof ContentWithoutImageViewHolder) {
            ContentWithoutImageViewHolder contentHolder = (ContentWithoutImageViewHolder) holder;
            CareContentItem contentItem = (CareContentItem) items.get(position);
            CareContentModel content = contentItem.getModel();

            // Primary title
            contentHolder.tvTitle.setText(content.getTitle());

            // Subtitle (English) — hide if empty
            String titleEn = content.getTitleEn();
            if (titleEn != null && !titleEn.isEmpty()) {
                contentHolder.tvSubtitle.setVisibility(View.VISIBLE);
                contentHolder.tvSubtitle.setText(titleEn);
            } else {
                contentHolder.tvSubtitle.setVisibility(View.GONE);
            }

            bindLanguageTags(contentHolder.tvLanguageTags, contentItem.getLanguageTags());

            // Click listener
            contentHolder.cvContent.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(content);
                }
            });
        }
    }

    /**
     * Shared by both content layouts; null or "" hides the tag view so no empty gap shows, and any
     * other string makes it visible again on a recycled row.
     */
    private void bindLanguageTags(TextView textView, String languageTags) {
        if (languageTags == null || languageTags.isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(languageTags);
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderTitle;

        public HeaderViewHolder(View v) {
            super(v);
            tvHeaderTitle = (TextView) v.findViewById(R.id.tv_header_title);
        }
    }

    public static class ContentWithImageViewHolder extends RecyclerView.ViewHolder {
        CardView cvContent;
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvLanguageTags;

        public ContentWithImageViewHolder(View v) {
            super(v);
            // The image layout uses its own view IDs, so these fields are found under different
            // IDs than in ContentWithoutImageViewHolder.
            cvContent = (CardView) v.findViewById(R.id.cv_video_item);
            ivThumbnail = (ImageView) v.findViewById(R.id.iv_video_image);
            tvTitle = (TextView) v.findViewById(R.id.tv_medicine_title);
            tvSubtitle = (TextView) v.findViewById(R.id.tv_medicine_content);
            tvLanguageTags = (TextView) v.findViewById(R.id.tv_language_tags);
        }
    }

    public static class ContentWithoutImageViewHolder extends RecyclerView.ViewHolder {
        CardView cvContent;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvLanguageTags;

        public ContentWithoutImageViewHolder(View v) {
            super(v);
            cvContent = (CardView) v.findViewById(R.id.cv_content);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvSubtitle = (TextView) v.findViewById(R.id.tv_subtitle);
            tvLanguageTags = (TextView) v.findViewById(R.id.tv_language_tags);
        }
    }
}
