/*
 * Binds a list of education articles to cards that show each article's title and source name. A
 * card's favorite icon is filled when the article's id is in favoriteList, where the id is the
 * last URL path segment with ".pdf" removed. The card and the favorite icon both report clicks to
 * one listener and pass the clicked view, so the caller can tell which was tapped. refreshData and
 * deleteItem change the held lists in place and notify the RecyclerView.
 */
package org.pelnolia.app.inquire.education;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

public class EducationArticleAdapter extends RecyclerView.Adapter<EducationArticleAdapter.ViewHolder> {


    private List<EducationArticleModel> result;
    private List<String> favoriteList;
    private Context context;

    public interface OnItemClickListener {
        /**
         * 點擊文章項目或收藏圖示
         */
        void onItemClick(View view, EducationArticleModel educationArticleModel, int position);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * 建立文章列表的 Adapter
     */
    public EducationArticleAdapter(Context context, List<EducationArticleModel> result, List<String> favoriteList) {
        this.context = context;
        this.result = result;
        this.favoriteList = favoriteList;
    }

    /**
     * 建立文章卡片的 ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_inguire_article, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Function for viewbinding
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listeners below capture position, so it stays correct only while later removals
        // rebind the shifted rows, which deleteItem does.
        final EducationArticleModel singleResult = result.get(position);
        holder.tvHotArticleTitle.setText(singleResult.getTitle());
        holder.tvHotArticleFrom.setText(singleResult.getCostName());
        holder.cvArticleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, singleResult, position);
                }
            }
        });
        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, singleResult, position);
                }
                // After the listener has run, the icon grows from zero to full size around its own
                // center over 200 ms.
                ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                v.startAnimation(anim);
            }
        });

        //查看是否有在收藏list中
        int lastIndex = singleResult.getUrl().lastIndexOf("/");
        // Example: ".../edu/A123.pdf" puts lastIndex at the final slash, takes the substring
        // "A123.pdf" and gives the id "A123". A URL without a slash gives lastIndex -1, so the
        // whole URL is used.
        String pdfId = singleResult.getUrl().substring(lastIndex+1).replace(".pdf","");
        if (favoriteList.contains(pdfId)) {
            holder.ivFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_red_fill));
        } else {
            // Restores the icon captured from the layout when the holder was created, so a reused
            // holder does not keep a filled heart from an earlier bind.
            holder.ivFavorite.setImageDrawable(holder.defaultFavoriteDrawable);
        }
    }

    /**
     * 取得項目數量
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(result != null) {
            return result.size();
        }
        return 0;
    }

    /**
     * 設定 OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 更新 EducationArticle item(RecycledView)
     */
    public void refreshData(List<EducationArticleModel> results, List<String> favoriteList) {
        // Contents are copied into the existing lists rather than replacing the references, so the
        // lists passed to the constructor see the update too.
        this.result.clear();
        this.result.addAll(results);
        this.favoriteList.clear();
        this.favoriteList.addAll(favoriteList);
        notifyDataSetChanged();
    }

    /**
     * 刪除 EducationArticle item(RecycledView)
     */
    public void deleteItem(int position) {
        // Example: with five items, removing position 2 leaves four and rebinds the range (2, 2),
        // so the rows now at 2 and 3 get listeners with their new positions.
        result.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, result.size() - position);
    }

    /**
     * 以位置作為 View 類型
     */
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, and RecyclerView reuses a holder only for a row of
        // the same type, so a holder is reused only for the position it was created for.
        return position;
    }

    /**
     * EducationArticle ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cvArticleItem;
        TextView tvHotArticleTitle;
        TextView tvHotArticleFrom;
        ImageView ivFavorite;
        Drawable defaultFavoriteDrawable;

        public ViewHolder(View view) {
            super(view);
            cvArticleItem = (CardView)view.findViewById(R.id.cv_article_item);
            tvHotArticleTitle = (TextView)view.findViewById(R.id.tv_hot_article_title);
            tvHotArticleFrom = (TextView)view.findViewById(R.id.tv_hot_article_from);
            ivFavorite = (ImageView)view.findViewById(R.id.iv_favorite);
            // Saved before any binding changes the icon, so it is always the layout's unfilled
            // icon.
            defaultFavoriteDrawable = ivFavorite.getDrawable();
        }
    }
}
