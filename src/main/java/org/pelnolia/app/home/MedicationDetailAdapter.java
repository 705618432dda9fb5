/*
 * Feeds a RecyclerView with a mixed list: ReminderModel entries become gray reminder-time headers,
 * String entries become enlarged text headers, and every other entry is bound as a PatientMedModel
 * medication card. Both header kinds share one title layout and holder, while cards use a detail
 * layout whose lower section can expand and collapse. Each card holder measures that section once
 * after its first layout, and a tap animates the row height between the collapsed height and the
 * collapsed height plus that measurement. Taps on a card's name area or its editable reminder area
 * go to an optional OnItemClickListener with the item and its bind-time position.
 */
package org.pelnolia.app.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.util.DateUtils;

public class MedicationDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, so refreshData and refreshSectionData change the caller's list in place.
     */
    private List<Object> dataBean;

    static final int ITEM_VIEW_TYPE_REMIND_TIME = 0;
    static final int ITEM_VIEW_TYPE_COST_NAME = 1;
    static final int ITEM_VIEW_TYPE_MED_INFO = 2;

    public MedicationDetailAdapter(Context context, List<Object> dataBean) {
        this.context = context;
        this.dataBean = dataBean;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so anything that is neither a ReminderModel nor a String counts
        // as a card and must be a PatientMedModel, or the cast in onBindViewHolder throws.
        Object object = dataBean.get(position);
        if (object instanceof ReminderModel) {
            return ITEM_VIEW_TYPE_REMIND_TIME;
        } else if (object instanceof String) {
            return ITEM_VIEW_TYPE_COST_NAME;
        } else {
            return ITEM_VIEW_TYPE_MED_INFO;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemViewType) {
        RecyclerView.ViewHolder vh;
        switch (itemViewType) {
            // Both header types inflate the same title layout, so a single holder class serves
            // them.
            case ITEM_VIEW_TYPE_REMIND_TIME:
            case ITEM_VIEW_TYPE_COST_NAME:
                vh = new RemindTimeViewHolder(LayoutInflater
                        .from(viewGroup.getContext()).inflate(R.layout.item_medication_title, viewGroup, false));
                break;
            case ITEM_VIEW_TYPE_MED_INFO:
            default:
                vh = new MedInfoViewHolder(LayoutInflater
                        .from(viewGroup.getContext()).inflate(R.layout.item_medication_detail, viewGroup, false));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case ITEM_VIEW_TYPE_MED_INFO:
                bindMedInfo((MedInfoViewHolder) viewHolder, (PatientMedModel) dataBean.get(position), position);
                break;
            case ITEM_VIEW_TYPE_COST_NAME:
                RemindTimeViewHolder costNameViewHolder = (RemindTimeViewHolder) viewHolder;
                // setTextSize(float) takes scaled pixels. Reminder headers never reset the size,
                // which works because recycled holders are pooled per view type, so a holder
                // enlarged here only ever shows cost names.
                costNameViewHolder.tvRemind.setTextSize(20);
                costNameViewHolder.tvRemind.setText(String.valueOf(dataBean.get(position)));
                break;
            case ITEM_VIEW_TYPE_REMIND_TIME:
                bindTitle((RemindTimeViewHolder) viewHolder, (ReminderModel) dataBean.get(position));
                break;
        }
    }

    private void bindTitle(RemindTimeViewHolder viewHolder, ReminderModel reminderModel) {
        // The value "99" stands for a time-less entry and gets a fixed label. Otherwise the hour
        // and count are formatted, e.g. remindTime "8" and drugCount 3 give "8:00有3種藥".
        if (reminderModel.getRemindTime().equals("99")) {
            viewHolder.tvRemind.setText("遵醫指示");
        } else {
            viewHolder.tvRemind.setText(String.format("%s:00有%s種藥"
                    , reminderModel.getRemindTime(), reminderModel.getDrugCount()));
        }
        viewHolder.itemView.setBackground(context.getDrawable(R.color.title_gray));
    }

    private void bindMedInfo(MedInfoViewHolder viewHolder, PatientMedModel patientMedItemBean, int position) {
        viewHolder.tvMedicineName.setText(patientMedItemBean.getTitle());
        viewHolder.tvMedicationDate.setText(String.format("%s-%s"
                , DateUtils.parserDateFormat(patientMedItemBean.getStartDate())
                , DateUtils.parserDateFormat(patientMedItemBean.getEndDate())));
        // The three names are joined with vertical bars, e.g. "A|B|C".
        viewHolder.tvMedicineNameDetail.setText(String.format("%s|%s|%s"
                , patientMedItemBean.getMedName()
                , patientMedItemBean.getProductName()
                , patientMedItemBean.getScientificName()));
        viewHolder.tvIsSelfPay.setText(parseIsSelfBuy(patientMedItemBean.getIsselfbuy()));
        viewHolder.tvFrequency.setText(patientMedItemBean.getFrequency());
        viewHolder.tvRemark.setText(patientMedItemBean.getMemo());
        viewHolder.tvRemind.setText(setRemindTime(patientMedItemBean.getAlertTime()));
        // A non-zero height means this holder already ran its measuring post. Because the holder
        // may be recycled from an expanded row, the detail is hidden and the row is put back to
        // its inflated height. On a first bind the height is still 0 and the post itself hides the
        // detail.
        if (viewHolder.customViewHeight != 0) {
            viewHolder.rlMedicineDetail.setVisibility(View.GONE);
            viewHolder.ivArrowDown.setImageResource(R.drawable.ic_down);
            viewHolder.itemView.getLayoutParams().height = viewHolder.rowLayoutHeight;
            viewHolder.itemView.requestLayout();
        }

        // The visibility is read at click time: VISIBLE means collapse, and GONE or INVISIBLE
        // means expand. When collapsing, the detail stays visible so its fade can play, and
        // startAnimator makes it visible again when expanding.
        viewHolder.rlMedicine.setOnClickListener(v -> {
            boolean isExpand = viewHolder.rlMedicineDetail.getVisibility() == View.VISIBLE;
            viewHolder.rlMedicineDetail.setVisibility(isExpand ? View.VISIBLE : View.GONE);
            viewHolder.ivArrowDown.setImageResource(isExpand ? R.drawable.ic_down : R.drawable.ic_up);
            startAnimator(viewHolder.itemView, isExpand, viewHolder.rlMedicineDetail, (int) viewHolder.customViewHeight);
        });
        // Expects a non-null alert string; an empty one hides the reminder area entirely.
        if (patientMedItemBean.getAlertTime().isEmpty()) {
            viewHolder.rlRemind.setVisibility(View.GONE);
        } else {
            viewHolder.rlRemind.setVisibility(View.VISIBLE);
        }
        // This must run after tvRemind is set above. In the else branch the fixed text replaces the hour list.
        if (patientMedItemBean.getPeriodDay().equals("1") || patientMedItemBean.getPeriodTimes().equals("1")) {
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
            // Only rows with a period day or period count of "1" can be edited through the
            // reminder area.
            viewHolder.rlRemind.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, patientMedItemBean, position);
                }
            });
        } else {
            viewHolder.tvRemind.setText("用藥請遵照醫師指示");
            viewHolder.ivEdit.setVisibility(View.GONE);
            // The listener is cleared because a recycled holder would otherwise keep the click
            // handler of the item it showed before.
            viewHolder.rlRemind.setOnClickListener(null);
        }
        // The name area and the editable reminder area report the same item and position, so a
        // listener can only tell them apart by the view it receives.
        viewHolder.rlMedicineName.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, patientMedItemBean, position);
            }
        });
    }

    private int mOriginHeight;

    /**
     * mOriginHeight is one field for the whole adapter. On each call it is taken again as the
     * collapsed height of the row being animated.
     */
    private void startAnimator(View itemView, boolean isExpand, View customView, int customHeight) {
        mOriginHeight = isExpand ? itemView.getHeight() - customHeight : itemView.getHeight();//UI未渲染，无高度
        ValueAnimator valueAnimator;
        // Expanding grows the row from its current height by the measured detail height, e.g. 200
        // to 500 when the detail is 300.
        if (!isExpand) {//自定义布局打开
            customView.setVisibility(View.VISIBLE);//设置可见，真正意义上的展开
            valueAnimator = ValueAnimator.ofInt(mOriginHeight, mOriginHeight + customHeight);
        } else {//关闭，收起
            // Collapsing runs the reverse, e.g. a 500-tall row with a 300 detail gives
            // mOriginHeight 200 and animates 500 to 200. Both animations last 200 ms, so the fade
            // finishes together with the shrink.
            valueAnimator = ValueAnimator.ofInt(mOriginHeight + customHeight, mOriginHeight);
            //渐变动画效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE is not VISIBLE, so the next click on this row takes the expand
                    // path.
                    customView.setVisibility(View.INVISIBLE);//设置不可见
                    customView.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            customView.startAnimation(alphaAnimation);
        }
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each frame writes the animated value into the row's layout params and requests layout,
        // so the RecyclerView re-measures the row as it grows or shrinks.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer h = (Integer) animation.getAnimatedValue();
                itemView.getLayoutParams().height = h;
                itemView.requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * Each index whose character is '1' is taken as an hour and listed; any other character is
     * skipped. For example "0100000010" gives "1點，8點，", and the trailing one-character separator
     * is then cut to leave "1點，8點". When no index matches, a fixed no-reminder label is returned.
     */
    private String setRemindTime(String alertTime) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < alertTime.length(); i++) {
            if (String.valueOf(alertTime.charAt(i)).equals("1")) {
                buffer.append(i + "點，");
            }
        }
        String text = String.valueOf(buffer);
        String result;
        if (text.isEmpty()) {
            result = "不提醒";
        } else {
            result = text.substring(0, text.length() - 1);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return dataBean.size();
    }

    /**
     * Replaces the list contents and redraws every row.
     */
    public void refreshData(List<Object> medListBeans) {
        dataBean.clear();
        dataBean.addAll(medListBeans);
        notifyDataSetChanged();
    }

    /**
     * Only the row at position is notified, so the caller must ensure no other row changed. The
     * position must fall inside the new list, or get throws. The payload is ignored by the
     * two-argument onBindViewHolder, which rebinds the whole row.
     */
    public void refreshSectionData(List<Object> medListBeans, int position) {
        dataBean.clear();
        dataBean.addAll(medListBeans);
        notifyItemChanged(position, medListBeans.get(position));
    }

    class MedInfoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlMedicationRecord;
        RelativeLayout rlMedicine;
        RelativeLayout rlMedicineDetail;
        ImageView ivArrowDown;
        RelativeLayout rlMedicineName;
        TextView tvMedicineName;
        TextView tvMedicationDate;
        TextView tvMedicineNameDetail;
        TextView tvIsSelfPay;
        TextView tvFrequency;
        TextView tvDose;
        TextView tvRemark;

        float customViewHeight;
        int rowLayoutHeight;


        RelativeLayout rlRemind;
        TextView tvRemind;
        ImageView ivEdit;

        TextView tvCostName;

        public MedInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            // The height in the inflated layout params becomes the collapsed row height that
            // bindMedInfo restores on rebind.
            rowLayoutHeight = itemView.getLayoutParams().height;
            rlMedicationRecord = itemView.findViewById(R.id.rl_medication_record);
            rlMedicine = itemView.findViewById(R.id.rl_medicine);
            rlMedicineDetail = itemView.findViewById(R.id.rl_medicine_detail);
            ivArrowDown = itemView.findViewById(R.id.iv_arrow_down);
            rlMedicineName = itemView.findViewById(R.id.rl_medicine_name);
            tvMedicineName = itemView.findViewById(R.id.tv_medicine_name);
            tvMedicationDate = itemView.findViewById(R.id.tv_medication_date);
            tvMedicineNameDetail = itemView.findViewById(R.id.tv_medicine_name_detail);
            tvIsSelfPay = itemView.findViewById(R.id.tv_is_self_pay);
            tvFrequency = itemView.findViewById(R.id.tv_frequency);
            tvDose = itemView.findViewById(R.id.tv_dose);
            tvRemark = itemView.findViewById(R.id.tv_remark);
            rlRemind = itemView.findViewById(R.id.rl_remind);
            tvRemind = itemView.findViewById(R.id.tv_remind);
            ivEdit = itemView.findViewById(R.id.iv_edit);

            tvCostName = itemView.findViewById(R.id.tv_cost_name);

            // Runs after the first layout pass. The detail must be laid out visible in the XML,
            // because a GONE view reports height 0 and the expand animation would then add
            // nothing.
            rlMedicineDetail.post(new Runnable() {
                @Override
                public void run() {
                    //获得布局实际高度
                    customViewHeight = rlMedicineDetail.getHeight();
                    rlMedicineDetail.setVisibility(View.GONE);
                }
            });
        }
    }

    class RemindTimeViewHolder extends RecyclerView.ViewHolder {
        /**
         * This one TextView shows both the reminder-time headers and the cost-name headers.
         */
        private TextView tvRemind;

        public RemindTimeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRemind = itemView.findViewById(R.id.tv_remind);
        }
    }

    /**
     * Only the exact string "0" maps to the "no" label; any other non-null value, empty included,
     * maps to "yes".
     */
    public String parseIsSelfBuy(String s) {
        String result;
        if (s.equals("0")) {
            result = "否";
        } else {
            result = "是";
        }
        return result;
    }

    /**
     * Optional; every click path checks it for null before calling it.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, PatientMedModel item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
