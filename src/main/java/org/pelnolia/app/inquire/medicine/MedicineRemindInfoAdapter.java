/*
 * Binds medication records into expandable rows that show the name, date range, a combined name
 * line, the self-pay flag, frequency, dose, memo and a reminder line. Tapping a row header
 * animates the item height between collapsed and expanded, using the detail area's height measured
 * after layout. The reminder line can only be clicked when the period day or period times is "1",
 * and clicks reach the caller through OnItemClickListener. The reminder area is hidden when
 * alertTime is empty or when the host is MyAccountActivity. refreshData and refreshSectionData
 * replace the contents of the stored list and notify the RecyclerView.
 */
package org.pelnolia.app.inquire.medicine;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.util.DebugLog;

public class MedicineRemindInfoAdapter extends RecyclerView.Adapter<MedicineRemindInfoAdapter.ViewHolder> {

    /**
     * Holds the list reference given to the constructor; the refresh methods clear and refill that
     * same list.
     */
    private List<MedicineRemind.Result.DataBean> dataBean;
    private Context context;
    /**
     * Collapsed height of the item most recently animated; one value is shared by all rows.
     */
    private int mOriginHeight;
    private OnItemClickListener onItemClickListener;

    public MedicineRemindInfoAdapter(Context context, List<MedicineRemind.Result.DataBean> dataBean){
        this.context = context;
        this.dataBean = dataBean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medicine, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // position is captured at bind time and is the value the reminder click reports.
        final MedicineRemind.Result.DataBean singleResult = dataBean.get(position);

        holder.tvMedicineName.setText(singleResult.getMedicineName());
        // Both dates are stored as yyyyMMdd and shown as yyyy/MM/dd joined by '-'.
        holder.tvMedicationDate.setText(String.format("%s-%s", parserDateFormat(singleResult.getStartDate()), parserDateFormat(singleResult.getEndDate())));
        // Medicine, product and scientific names joined with '|'.
        holder.tvMedicineNameDetail.setText(String.format("%s|%s|%s", singleResult.getMedicineName(), singleResult.getProductName(), singleResult.getScientificName()));
        holder.tvIsSelfPay.setText(parseIsSelfBuy(singleResult.getIsSelfBuy()));
        holder.tvFrequency.setText(singleResult.getFrequency());
        holder.tvDose.setText(singleResult.getDose());
        holder.tvRemark.setText(singleResult.getMemo());

        // Start every bound row collapsed and measure the detail area for this record.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.ivArrowDown.setImageResource(R.drawable.ic_down);
        holder.rlMedicineDetail.clearAnimation();
        holder.rlMedicineDetail.setEnabled(true);
        holder.rlMedicineDetail.setVisibility(View.VISIBLE);
        // The detail area is made VISIBLE first so that getHeight after layout measures its real
        // content; it is hidden only after the measurement.
        holder.rlMedicineDetail.post(new Runnable() {
            @Override
            public void run() {
                holder.customViewHeight = holder.rlMedicineDetail.getHeight() + 20;
                holder.rlMedicineDetail.setVisibility(View.GONE);
            }
        });

        //如果用药频率次数或一天次数为1,则可设置提醒
        if (!singleResult.getPeriodDay().equals("1") && !singleResult.getPeriodTimes().equals("1")){
            holder.tvRemind.setText("用藥請遵照醫師指示");
            holder.ivEdit.setVisibility(View.GONE);
            // The listener is cleared because a recycled holder could otherwise keep the click
            // handler of a previous row.
            holder.rlRemind.setOnClickListener(null);
        }else{
            holder.ivEdit.setVisibility(View.VISIBLE);
            holder.tvRemind.setText(setRemindTime(singleResult.getAlertTime()));
            
            holder.rlRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, singleResult, position);
                    }
                }
            });
        }

        holder.rlMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded is passed as isClose, so a visible detail area starts the collapse
                // animation and a hidden one starts the expand.
                final boolean isExpanded = holder.rlMedicineDetail.getVisibility() == View.VISIBLE;
                holder.rlMedicineDetail.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                holder.ivArrowDown.setImageResource(isExpanded ? R.drawable.ic_down : R.drawable.ic_up);
                // The float height plus 20 px is truncated to int for the animator.
                startAnimator(holder.itemView, isExpanded,holder.rlMedicineDetail, (int) holder.customViewHeight);
            }
        });

        // getAlertTime must not be null here, since isEmpty is called on it.
        holder.rlRemind.setVisibility(singleResult.getAlertTime().isEmpty() ? View.GONE : View.VISIBLE);
        // 個人帳戶—用藥紀錄 不顯示用藥提醒部分
        if (context instanceof MyAccountActivity) {
            holder.rlRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataBean.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rlMedicationRecord;
        RelativeLayout rlMedicine, rlMedicineDetail, rlMedicineName, rlRemind;
        TextView tvMedicineName, tvMedicationDate, tvMedicineNameDetail, tvIsSelfPay, tvFrequency, tvDose, tvRemark, tvRemind;
        ImageView ivArrowDown, ivEdit;
        /**
         * Detail area height plus 20 px, set by the post callbacks below.
         */
        float customViewHeight;

        public ViewHolder(View itemView) {
            super(itemView);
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
            //設置是否需要用提醒
            rlRemind = itemView.findViewById(R.id.rl_remind);
            tvRemind = itemView.findViewById(R.id.tv_remind);
            ivEdit = itemView.findViewById(R.id.iv_edit);

            //獲取自定义布局的高度
            rlMedicineDetail.post(new Runnable() {
                @Override
                public void run() {
                    // Measured after the holder's first layout, plus 20 px, then hidden so
                    // the item starts collapsed. Each bind measures again for its own record.
                    customViewHeight = rlMedicineDetail.getHeight() + 20;
                    rlMedicineDetail.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Animates the item height between mOriginHeight and mOriginHeight + rawHeight over 200 ms.
     * Example: origin 300 and raw 220 expands 300→520. mOriginHeight is taken from the item
     * being animated.
     */
    private void startAnimator(final View itemView, boolean isClose, final View yourCustomView, int rawHeight) {

        //缓存初始item的高度
        mOriginHeight = isClose ? itemView.getHeight() - rawHeight : itemView.getHeight();
        ValueAnimator valueAnimator;
        if (!isClose) {
            // Made visible before the height grows so the content is revealed as the item expands.
            yourCustomView.setVisibility(View.VISIBLE);
            valueAnimator = ValueAnimator.ofInt(mOriginHeight, mOriginHeight + rawHeight);
        } else {

            valueAnimator = ValueAnimator.ofInt(mOriginHeight + rawHeight, mOriginHeight);

            //当前是展开的状态
            //也需要添加一个颜色渐变的动画,使颜色渐变为透明
            final Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //动画完毕是设置为隐藏
                    yourCustomView.setVisibility(View.INVISIBLE);
                    yourCustomView.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            yourCustomView.startAnimation(animation);
        }
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the layout params and requests a
                // layout so the RecyclerView redraws the row at that height.
                Integer value = (Integer) animation.getAnimatedValue();
                itemView.getLayoutParams().height = value.intValue();
                itemView.requestLayout();
            }
        });
        valueAnimator.start();

    }

    public void refreshData(List<MedicineRemind.Result.DataBean> beanList) {
        dataBean.clear();
        dataBean.addAll(beanList);
        // Redraws every row, so any expanded row is rebound and reset to collapsed.
        notifyDataSetChanged();
    }

    /**
     * Replaces all data but redraws only one row, with the bean passed as the payload; beanList
     * must contain an index equal to position.
     */
    public void refreshSectionData(List<MedicineRemind.Result.DataBean> beanList, int position) {
        dataBean.clear();
        dataBean.addAll(beanList);
        notifyItemChanged(position, beanList.get(position));
    }

    /**
     * A '1' at index i adds "i點，", and the trailing separator is cut off: '1' at indexes 8 and 12
     * gives "8點，12點", and a string with no '1' gives "不提醒".
     */
    private String setRemindTime(String alertTime){

        StringBuffer stringBuffer = new StringBuffer();

        for (int i=0; i < alertTime.length(); i++){
            String str = String.valueOf(alertTime.charAt(i));
            if (str.equals("1")){
                stringBuffer.append(i+"點，");
            }
        }
        DebugLog.v("sam", String.valueOf(stringBuffer));
        String alertTimeArr = String.valueOf(stringBuffer);
        return alertTimeArr.isEmpty() ? "不提醒" : alertTimeArr.substring( 0, alertTimeArr.length() - 1);
    }

    /**
     * Only "0" maps to 否; every other value, including an empty string, maps to 是.
     */
    public String parseIsSelfBuy(String flag){
        if (flag.equals("0")){
            return "否";
        }else{
            return "是";
        }
    }

    /**
     * Converts yyyyMMdd text to yyyy/MM/dd, with new formatters built on each call.
     */
    private String parserDateFormat(String dateStr){

        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

        Date date = null;
        try {
            date = format1.parse(dateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format.format(date);
    }

    /**
     * The caller receives the clicked view, the record and its bind-time position.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, MedicineRemind.Result.DataBean dataBean, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

}
