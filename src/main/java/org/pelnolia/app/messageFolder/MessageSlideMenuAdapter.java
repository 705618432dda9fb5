/*
 * Binds message rows to a RecyclerView. Each row is a MessageSlideMenu whose front shows the
 * title, type, date and body and whose hidden panel offers delete and a read toggle. Clicks on the
 * row, the panel buttons and the selection check box go to one OnClickListener, together with the
 * row's message bean and position. The scroll listener uses lastRightPosition so that dragging
 * another row rebinds the row last left at rest, and every bind posts a reset that slides the row
 * shut. Edit mode, set at construction or through setIsEdit, locks sliding and shows the check
 * boxes, whose state is kept in MessageData.
 */
package org.pelnolia.app.messageFolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.message.MessageQueryTask;
import org.pelnolia.app.util.ButtonUtils;
import org.pelnolia.app.util.DateUtils;

public class MessageSlideMenuAdapter extends RecyclerView.Adapter<MessageSlideMenuAdapter.ViewHolder> {

    private Context context;
    /**
     * Position of the row whose slide last came to rest. It starts at 0, so the first drag of any
     * other row rebinds row 0.
     */
    private int lastRightPosition = 0;
    private OnClickListener onClickListener;
    /**
     * This is the list object the caller passed in. refreshData and both delete methods change it
     * in place.
     */
    List<MessageData> dataList;
    private boolean isEdit;


    public MessageSlideMenuAdapter(Context context, List<MessageData> dataList, boolean isEdit) {
        this.context = context;
        this.dataList = dataList;
        this.isEdit = isEdit;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_slide_menu, parent, false));
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.tvMessageTitle.setText(dataList.get(position).getDataBean().getTitle());
        holder.tvMessageContent.setText(dataList.get(position).getDataBean().getBody());

        // Unread rows show the badge and hide the check icon, and the panel's read button label is
        // swapped to match the state.
        if (dataList.get(position).getDataBean().getIsReaded().equals("N")) {
            holder.ivCheck.setVisibility(View.INVISIBLE);
            holder.tvBadge.setVisibility(View.VISIBLE);
            holder.tvRead.setText("已讀");
        } else {
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.tvBadge.setVisibility(View.INVISIBLE);
            holder.tvRead.setText("未讀");
        }
        switch (dataList.get(position).getDataBean().getType()) {
            case "official":
                holder.tvMessageType.setText("官方推播");
                break;
            case "personal":
                holder.tvMessageType.setText("個人推播");
                break;
            default:
                holder.tvMessageType.setText(dataList.get(position).getDataBean().getType());
                break;
        }
        holder.tvDate.setText(DateUtils.parserSlashDateFormat(dataList.get(position).getDataBean().getSendDate()));

        // Both branches set the slide lock and the select column, because recycled holders may
        // carry the other mode's state.
        if (isEdit) {
            holder.messageSlideMenu.setIsCanSlide(false);
            holder.clSelect.setVisibility(View.VISIBLE);
        } else {
            holder.messageSlideMenu.setIsCanSlide(true);
            holder.clSelect.setVisibility(View.GONE);
        }

        // The click handlers below capture the position at bind time. The delete methods therefore
        // call notifyItemRangeChanged so that shifted rows rebind with their new positions.
        holder.clFirstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.OnClick(dataList.get(position).getDataBean());
                }
            }
        });


        holder.messageSlideMenu.setScrollViewListener(new MessageSlideMenu.ScrollViewListener() {
            @Override
            public void onScrollChanged(MessageSlideMenu.ScrollType scrollType) {
                switch (scrollType) {
                    case TOUCH_SCROLL:
                    case FLING:
                        // A drag or fling on a different row rebinds the row that came to rest
                        // last, and that bind's posted reset slides it shut.
                        if (lastRightPosition != position) {
                            notifyItemChanged(lastRightPosition);
                        }
                        break;
                    case IDLE:
                        // When ButtonUtils reports a fast double click, this row is rebound, and
                        // so closes, instead of being recorded as the last position.
                        if (!ButtonUtils.isFastDoubleClick()) {
                            lastRightPosition = position;
                        } else {
                            notifyItemChanged(position);
                        }
                        break;
                }
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The row is slid shut before the callback, so it does not stay open if the
                    // item remains.
                    holder.messageSlideMenu.reset();
                    onClickListener.onDeleteMessage(dataList.get(position).getDataBean(), position);
                }
            }
        });

        holder.tvRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    holder.messageSlideMenu.reset();
                    onClickListener.OnReadClick(dataList.get(position).getDataBean(), position);
                }
            }
        });

        // Restores the stored tick, since a recycled check box would otherwise show the previous
        // row's state.
        holder.cbSelect.setChecked(dataList.get(position).getCheck());
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    CheckBox checkBox = (CheckBox) v;
                    boolean isChecked = checkBox.isChecked();
                    holder.cbSelect.setChecked(isChecked);
                    // Writes the tick into the data so that later binds and resetData see it.
                    dataList.get(position).setCheck(isChecked);
                    onClickListener.OnCheckedClick(isChecked, dataList.get(position).getDataBean(), position);
                }
            }
        });

        // Posted to the main-thread queue rather than run at once, so every bind ends with the row
        // scrolled back to 0.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.messageSlideMenu.reset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /* ------------------------Adapter Manager-------------------------------*/

    //更新資料
    public void refreshData(List<MessageData> list) {
        // Copies the new items into the existing list, which keeps the reference shared with the
        // caller.
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }


    //重置 item
    public void resetData() {
        // Clears every tick and rebinds all rows; no items are removed.
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setCheck(false);
        }
        notifyDataSetChanged();
    }

    //設置項目子監聽器...
    void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    //item interface
    interface OnClickListener {
        void OnCheckedClick(boolean ischeck, MessageQueryTask.Result.DataBean dataBean, int position);

        void OnClick(MessageQueryTask.Result.DataBean dataBean);

        void OnReadClick(MessageQueryTask.Result.DataBean dataBean, int position);

        void onDeleteMessage(MessageQueryTask.Result.DataBean dataBean, int position);
    }

    public void deleteMessage(int pos) {
        // Example: removing position 2 of 6 leaves 5 items and rebinds positions 2 to 4, which
        // refreshes the positions their click handlers captured.
        dataList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, dataList.size() - pos);
    }

    public void deleteMessage(List<Integer> deleteArray) {
        if (deleteArray != null) {
            // Indices must be ascending. Removing [1,3] from 5 items takes out 3 first (4 left,
            // rebinding 3), then 1 (3 left, rebinding 1 and 2), so index 1 still points at its
            // original row.
            for (int i = deleteArray.size() - 1; i >= 0; i--) {//注意列表里的刪除時會發生index偏位,反向刪除不會出现偏位现象
                // The int cast selects remove(int index); with a plain Integer the call would
                // resolve to remove(Object) and search for an equal element.
                dataList.remove((int) deleteArray.get(i));
                notifyItemRemoved(deleteArray.get(i));
                notifyItemRangeChanged(deleteArray.get(i), dataList.size() - deleteArray.get(i));
            }
        }
    }

    /**
     * Rebinds every row so each applies the new slide lock and select-column visibility.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /*------------------------Adapter ViewHolder----------------------*/
    @SuppressLint("SimpleDateFormat")
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clDelete, clFirstLayout, clSelect;
        private MessageSlideMenu messageSlideMenu;
        private TextView tvMessageTitle, tvMessageType, tvDate, tvMessageContent, tvDelete, tvRead, tvBadge;
        private CheckBox cbSelect;
        private ImageView ivCheck;

        /**
         * All views are looked up once per holder, so each bind only sets values and listeners.
         */
        public ViewHolder(final View itemView) {

            //Item
            super(itemView);
            //Item 上半部
            clFirstLayout = itemView.findViewById(R.id.cl_first_layout);
            tvMessageTitle = itemView.findViewById(R.id.tv_message_title);

            messageSlideMenu = itemView.findViewById(R.id.scroll_item);

            //Item 下半部
            tvMessageType = itemView.findViewById(R.id.tv_message_type);
            clDelete = itemView.findViewById(R.id.cl_delete);
            clSelect = itemView.findViewById(R.id.cl_select);
            tvDate = itemView.findViewById(R.id.tv_date);

            cbSelect = itemView.findViewById(R.id.cb_select);

            // Item 內容 text
            tvMessageContent = itemView.findViewById(R.id.tv_message_content);

            //Item 背後
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvRead = itemView.findViewById(R.id.tv_read);
            tvBadge = itemView.findViewById(R.id.tv_badge);

            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
