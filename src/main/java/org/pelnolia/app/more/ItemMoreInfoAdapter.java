/*
 * Backs one section of a settings-style list in which each row either opens something on tap or
 * shows a switch. The constructor runs once per instance and decides, from stored preference flags
 * and JSON lists of division numbers, whether four gated services apply to the given division.
 * Binding uses those flags to collapse rows that don't apply, then wires either a card click or a
 * switch whose state is read from the system. Events reach callers only through the two listeners,
 * which must be set after construction and before the user interacts.
 */
package org.pelnolia.app.more;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class ItemMoreInfoAdapter extends RecyclerView.Adapter<ItemMoreInfoAdapter.ViewHolder> {
    private Context mContext;
    private List<MoreItemInfoModel> dataList;
    private OnItemClickListener onItemClickListener;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * These four flags are computed only in the constructor and stay false when divNo is null, so
     * changing the division needs a new adapter instance.
     */
    private Boolean isInHospital = false;
    private boolean isDirectorsWords = false;
    private boolean isChartRecordSurvey = false;
    private boolean isShuttleBus = false;
    private String divNo;

    public ItemMoreInfoAdapter(Context context, List<MoreItemInfoModel> list, String divNo) {
        this.mContext = context;
        this.dataList = list;
        this.divNo = divNo;
        // A single Gson type token for List<String> is reused to parse all four stored JSON
        // arrays.
        Type type = new TypeToken<List<String>>() {
        }.getType();

        // With a null divNo all four checks are skipped, so every gated row is collapsed at bind
        // time.
        if(divNo!=null){
            if (SharedPreferencesUtils.isInHospitalInfo(mContext)) {
                // The stored preference is a JSON array of strings, and the match is made against
                // divNo after DivisionUtils.TransformIdToNo converts it. For example, if the
                // stored value is ["A","B"] and the conversion returns "B", the flag becomes true.
                List<String> inHospitalInfoDivision = new Gson().fromJson(SharedPreferencesUtils.getInHospitalInfoDivision(mContext), type);

                isInHospital = inHospitalInfoDivision.contains(DivisionUtils.TransformIdToNo(divNo));
            } else
                isInHospital = false;

            // The director's-words, chart-survey and shuttle checks below repeat the same pattern,
            // each with its own enabling flag and stored list.
            if (SharedPreferencesUtils.isDirectorWords(mContext)) {
                List<String> directorWordsDivision = new Gson().fromJson(SharedPreferencesUtils.getDirectorWordsDivision(mContext), type);

                isDirectorsWords = directorWordsDivision.contains(DivisionUtils.TransformIdToNo(divNo));
            } else
                isDirectorsWords = false;

            if (SharedPreferencesUtils.isChartRecordSurvey(mContext)) {
                List<String> chartRecordSurveyDivision = new Gson().fromJson(SharedPreferencesUtils.getChartRecordSurveyDivision(mContext), type);

                isChartRecordSurvey = chartRecordSurveyDivision.contains(DivisionUtils.TransformIdToNo(divNo));
            } else
                isChartRecordSurvey = false;

            if (SharedPreferencesUtils.isShuttleReservation(mContext)) {
                List<String> shuttleReservationDivision = new Gson().fromJson(SharedPreferencesUtils.getShuttleReservationDivision(mContext), type);

                isShuttleBus = shuttleReservationDivision.contains(DivisionUtils.TransformIdToNo(divNo));
            } else
                isShuttleBus = false;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent without attaching gives the row layout params from the parent, and
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_info, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Items not enabled for the current division are hidden by collapsing their height
        if (dataList.get(position).getServiceName().equals("住院須知") && !isInHospital) {
            // The row stays in the data and keeps its index, so positions reported to the
            // listeners still match dataList.
            holder.itemView.getLayoutParams().height = 0;
        }

        if (dataList.get(position).getServiceName().equals("院長的話") && !isDirectorsWords){
            holder.itemView.getLayoutParams().height = 0;
        }

        if (dataList.get(position).getServiceName().equals("病歷申請經驗調查") && !isChartRecordSurvey){
            holder.itemView.getLayoutParams().height = 0;
        }

        if (dataList.get(position).getServiceName().equals("醫護接駁車預約") && !isShuttleBus){
            holder.itemView.getLayoutParams().height = 0;
        }

        holder.tvMore.setText(dataList.get(position).getServiceName());

        // Non-switch rows get the arrow and a card click listener, while switch rows get neither.
        if (!dataList.get(position).isSwitch()) {
            holder.ivNext.setVisibility(View.VISIBLE);
            // The listener captures the position from bind time and reports it together with the
            // service name.
            holder.cvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(view, position, dataList.get(position).getServiceName());;
                }
            });
        } else {
            // The initial switch state reflects live status: notifications enabled, fine-location
            // permission granted, the stored screenshot setting, or exact-alarm permission. Any
            // other name leaves the switch as it was.
            switch (dataList.get(position).getServiceName()) {
                case "通知":
                    holder.switchNotification.setChecked(NotificationManagerCompat.from(mContext).areNotificationsEnabled());
                    break;
                case "位置":
                    holder.switchNotification.setChecked(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                    break;
                case "螢幕截圖設定":
                    holder.switchNotification.setChecked(SharedPreferencesUtils.isEnableScreenShot(mContext));
                    break;
                case "鬧鐘權限提醒":
                    holder.switchNotification.setChecked(AlarmPermissionHelper.hasExactAlarmPermission(mContext));
                    break;
            }
            holder.switchNotification.setVisibility(View.VISIBLE);
            // The listener is attached after the setChecked calls above, so the initial state
            // isn't reported as a user change for this bind.
            holder.switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // For three of the names the switch is forced back to the real system state,
                    // so it follows the permission rather than the tap. The screenshot row isn't
                    // listed here and keeps the tapped value. If setChecked changes the state,
                    // this listener runs again with the reverted value before the outer call
                    // continues.
                    switch (dataList.get(position).getServiceName()) {
                        case "通知":
                            holder.switchNotification.setChecked(NotificationManagerCompat.from(mContext).areNotificationsEnabled());
                            break;
                        case "位置":
                            holder.switchNotification.setChecked(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                            break;
                        case "鬧鐘權限提醒":
                            holder.switchNotification.setChecked(AlarmPermissionHelper.hasExactAlarmPermission(mContext));
                            break;
                    }

                    // The value the user tapped, not the reverted state, is what gets forwarded.
                    onCheckedChangeListener.onCheckedChange(position, dataList.get(position).getServiceName(), isChecked);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count includes collapsed rows, because hiding is done by height rather than by
        // removing data.
        return dataList.size();
    }

    /**
     * Looks up the four row views once per holder so binding only reads fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMore;
        CardView cvMore;
        Switch switchNotification;
        ImageView ivNext;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            cvMore = (CardView) itemView.findViewById(R.id.cv_more);
            switchNotification = (Switch) itemView.findViewById(R.id.switch_notification);
            ivNext = (ImageView) itemView.findViewById(R.id.iv_next);
        }
    }

    /**
     * Optional: a click is dropped while no listener is set.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String moreItemNames);
    }

    /**
     * Switch events call this listener without a null check.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
        this.onCheckedChangeListener = onCheckedChangeListener;

    }

    public interface OnCheckedChangeListener{
        void onCheckedChange(int positon, String moreItemNames, boolean checked);
    }
}
