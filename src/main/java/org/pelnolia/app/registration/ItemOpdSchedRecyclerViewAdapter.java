/*
 * Turns each doctor-schedule DataBean into one card. onBindViewHolder formats the date and time
 * slot, shows the room and the optional department and cover doctor, then asks getRegStatus for a
 * RegistrationStatus. That status decides both the button text and whether the button can be
 * clicked. A click on an enabled button redraws all rows and reports the row position and its
 * DataBean to the adapter's single listener. Each holder remembers the button's inflated
 * background, so disabled rows can go back to it after a recycled holder showed a coloured state.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.network.api.data_model.RegistrationStatus;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.registration.swipeableweekview.WeekViewSwipeable;

/**
 * 醫師門診表的一列: 看診日期、時段、診間、科別及代診醫師，掛號按鈕依 roomstate / isfull 決定狀態
 * (ItemOpdDrRecyclerViewAdapter 的醫師版)。
 */
public class ItemOpdSchedRecyclerViewAdapter extends RecyclerView.Adapter<ItemOpdSchedRecyclerViewAdapter.ItemOpdSchedViewHolder> {

    /**
     * Held by reference, so rows show whatever the caller puts in this list once the adapter is
     * notified.
     */
    private List<RegDoctorSchedule.Result.DataBean> dataBeanList;
    private Context context;
    /**
     * While this is null, a click still redraws the rows but reports nothing.
     */
    private OnItemClickListener onItemClickListener;

    public ItemOpdSchedRecyclerViewAdapter(Context context, List<RegDoctorSchedule.Result.DataBean> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ItemOpdSchedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_opd_sched_layout, viewGroup, false);
        return new ItemOpdSchedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemOpdSchedViewHolder holder, int i) {
        // Captured for the click listeners below, so a listener reports the position the row had
        // when it was last bound.
        final int position = i;
        final RegDoctorSchedule.Result.DataBean dataBean = dataBeanList.get(i);

        // A seedate that fails to parse is shown unchanged. An unknown slot code leaves a trailing
        // space, because the second %s becomes an empty string.
        holder.seeDate.setText(String.format("%s %s", getSeeDateText(dataBean.getSeedate()), getTimeDivisionName(dataBean.getTimedivisionno())));
        holder.roomNo.setText(dataBean.getRoomno());

        // 科別名稱有值才顯示
        final String costCName = dataBean.getCostname();
        // A blank department name (null, empty or spaces) hides the view with GONE so it takes no
        // space. VISIBLE must be set again because the holder may be reused from a row that hid
        // it.
        if (StringUtils.isNotBlank(costCName)) {
            holder.costName.setText(costCName);
            holder.costName.setVisibility(View.VISIBLE);
        } else {
            holder.costName.setVisibility(View.GONE);
        }

        // roomstate 為 "3" 且有代診醫師名稱時顯示代診
        final String coverDoctor = dataBean.getCoverdrname();
        // With a single argument, isNoneBlank is true only for a non-null name that is not just
        // spaces, so a blank cover name hides the line even when roomstate is 3.
        if ("3".equals(dataBean.getRoomstate()) && StringUtils.isNoneBlank(coverDoctor)) {
            holder.tvCoverDoctor.setText(String.format("%s 醫師 代診", coverDoctor));
            holder.tvCoverDoctor.setVisibility(View.VISIBLE);
        } else {
            holder.tvCoverDoctor.setVisibility(View.GONE);
        }

        RegistrationStatus regStatus = getRegStatus(dataBean);
        if (regStatus == RegistrationStatus.STOPPED) {
            holder.register.setText("已停診");
        } else if (regStatus == RegistrationStatus.CLOSED) {
            holder.register.setText("已截止");
        } else {
            String buttonText = dataBean.getButtonText();
            // An empty buttonText is still used, because only null falls back to the status label
            // from get().
            holder.register.setText(buttonText == null ? regStatus.get() : buttonText);
        }

        // 與 ItemOpdDrRecyclerViewAdapter 相同: 只有掛號、複診、初診、限初診可點
        switch (regStatus) {
            // Registered and follow-up rows get the primary style, and the first-visit kinds below
            // get bg_first_reg_btn_normal. Both enable the button and install a fresh listener.
            case REGISTERED:
            case FOLLOWUP:
                holder.register.setBackground(context.getResources().getDrawable(R.drawable.bg_primary_btn_normal));
                holder.register.setEnabled(true);
                holder.register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDataSetChanged();
                        // The null check runs at click time, so a listener set after binding still
                        // receives clicks.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, position, dataBean);
                        }
                    }
                });
                break;
            case FIRSTVISIT:
            case LIMITFIRST:
                holder.register.setBackground(context.getResources().getDrawable(R.drawable.bg_first_reg_btn_normal));
                holder.register.setEnabled(true);
                holder.register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDataSetChanged();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, position, dataBean);
                        }
                    }
                });
                break;
            // Every other status, FULL and STOPPED included, restores the inflated background,
            // removes the listener and disables the button. This undoes anything an earlier row
            // left on this recycled holder.
            default:
                holder.register.setBackground(holder.registerDefaultBackground);
                holder.register.setOnClickListener(null);
                holder.register.setEnabled(false);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty schedule instead of an exception.
        return dataBeanList == null ? 0 : dataBeanList.size();
    }

    /**
     * 與 DivisionDetailFragment 相同的判斷: roomstate 為 "0" 或 "3" 時依 isfull (今天優先用
     * isfullCurrent) 決定，其他 roomstate 為停診。
     */
    private RegistrationStatus getRegStatus(RegDoctorSchedule.Result.DataBean dataBean) {
        // Any roomstate other than "0" or "3", null included, returns STOPPED here before isfull
        // is read.
        if (!"0".equals(dataBean.getRoomstate()) && !"3".equals(dataBean.getRoomstate())) {
            return RegistrationStatus.STOPPED;
        }
        // Today's date in the device time zone, in yyyyMMdd form, compared with seedate as a plain
        // string.
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        // Example: for a row dated today with isfullCurrent "2", the result is FOLLOWUP even if
        // isfull is "0". On any other day isfullCurrent is ignored.
        String isfull = today.equals(dataBean.getSeedate()) ? dataBean.getIsfullCurrent() : dataBean.getIsfull();
        // Falls back to isfull when today's isfullCurrent is missing. For other days this assigns
        // the same value again.
        if (isfull == null) {
            isfull = dataBean.getIsfull();
        }
        if ("0".equals(isfull)) {
            return RegistrationStatus.REGISTERED;
        } else if ("2".equals(isfull)) {
            return RegistrationStatus.FOLLOWUP;
        } else if ("3".equals(isfull)) {
            return RegistrationStatus.FIRSTVISIT;
        }
        // Null, "1" and any other code not listed above count as FULL.
        return RegistrationStatus.FULL;
    }

    /**
     * yyyyMMdd 轉成 "MM/dd (一)"；無法解析時原樣顯示。
     */
    private String getSeeDateText(String seeDate) {
        try {
            Date date = new SimpleDateFormat("yyyyMMdd").parse(seeDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Fills the date_week string with the date formatted by DF_WEEK_DISPLAY_2 and the
            // label WeekViewSwipeable gives for the Calendar weekday number, which runs from 1 for
            // Sunday to 7 for Saturday.
            return context.getString(R.string.date_week,
                    WeekViewSwipeable.DF_WEEK_DISPLAY_2.format(date),
                    WeekViewSwipeable.getDayOfWeekText(calendar.get(Calendar.DAY_OF_WEEK)));
        } catch (ParseException e) {
            // The raw seedate is returned so the row still shows a date.
            return seeDate;
        }
    }

    /**
     * 時段代碼: 1、5 上午，2、7 下午，3、9 夜診，4 早安，6 午安 (同 RegistrationSuccessFragment)。
     */
    private String getTimeDivisionName(String timeDivisionNo) {
        // Null returns early because a switch on a null String throws NullPointerException.
        if (timeDivisionNo == null) {
            return "";
        }
        switch (timeDivisionNo) {
            case "1":
            case "5":
                return "上午診";
            case "2":
            case "7":
                return "下午診";
            case "3":
            case "9":
                return "夜診";
            case "4":
                return "早安診";
            case "6":
                return "午安診";
            // An unknown code gives an empty label, so the date line ends with the space from its
            // format.
            default:
                return "";
        }
    }

    class ItemOpdSchedViewHolder extends RecyclerView.ViewHolder {

        private CardView itemLayout;
        private TextView seeDate;
        private TextView roomNo;
        private TextView costName;
        private TextView tvCoverDoctor;
        private Button register;
        private Drawable registerDefaultBackground;

        public ItemOpdSchedViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);
            seeDate = itemView.findViewById(R.id.tv_see_date);
            roomNo = itemView.findViewById(R.id.tv_room_number);
            costName = itemView.findViewById(R.id.tv_hint);
            tvCoverDoctor = itemView.findViewById(R.id.tv_cover_doctor);
            register = itemView.findViewById(R.id.btn_register);
            // Saved before any bind changes the button, so the default branch can restore the look
            // the layout gave it.
            registerDefaultBackground = register.getBackground();
        }
    }

    /**
     * 回傳被點擊的按鈕、在該院區列表中的位置及該筆門診資料。
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, RegDoctorSchedule.Result.DataBean dataBean);
    }
}
