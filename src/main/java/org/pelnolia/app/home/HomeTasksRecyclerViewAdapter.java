/*
 * Turns one mixed list into the rows of a home-screen RecyclerView: Integer entries become year
 * dividers, String entries become date headers, and task beans become cards chosen by their meta
 * task type string. getItemViewType maps each entry to an int kind. onCreateViewHolder inflates
 * the layout for that kind, and onBindViewHolder casts the entry and hands it to one bind method
 * per kind. Callers fill the list returned by getTaskList and then refresh through refreshData or
 * a notify call. Card clicks are forwarded with their task bean to one OnItemClickListener.
 * Several binders read the logged-in user id from SharedPreferencesUtils, and some look up patient
 * names through LocalDBHelper, so the user's own tasks show the second-person "您" instead of a
 * name.
 */
package org.pelnolia.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;

/**
 * Apart from the two listeners, the adapter keeps no per-row state outside taskList, so every
 * visual property that a binder changes for one case must be reset for the other cases, because
 * RecyclerView recycles holders.
 */
public class HomeTasksRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A String entry equal to this marker is bound as a pink header with the fixed label "提醒"
     * instead of its own text. Any other String entry is shown as it is, in light black.
     */
    public static final String SECTION_HEADER_REMINDER = "__reminder__";

    /**
     * These ints are the view-type keys RecyclerView uses to pool holders. getItemViewType returns
     * them, and onCreateViewHolder and onBindViewHolder both switch on them, so a new kind needs a
     * case in all three. Kind 12 reuses the take-medicine holder and layout, and kind 11 reuses
     * the empty-card layout.
     */
    public static final int ITEM_VIEW_TYPE_YEAR_DIVIDER = 0;
    public static final int ITEM_VIEW_TYPE_TASK_DATE = 1;
    public static final int ITEM_VIEW_TYPE_EMPTY = 2;
    public static final int ITEM_VIEW_TYPE_WARNING = 3;
    public static final int ITEM_VIEW_TYPE_OUTPATIENT_FIRST_VISIT = 4;
    public static final int ITEM_VIEW_TYPE_OUTPATIENT_TITLE = 5;
    public static final int ITEM_VIEW_TYPE_OUTPATIENT_DETAIL = 6;
    public static final int ITEM_VIEW_TYPE_OUTPATIENT_PAYMENT = 7;
    public static final int ITEM_VIEW_TYPE_EXAMINATION = 8;
    public static final int ITEM_VIEW_TYPE_REPORT_COMPLETED = 9;
    public static final int ITEM_VIEW_TYPE_TAKE_MEDICINE = 10;

    public static final int ITEM_VIEW_TYPE_SUGGEST_LOGIN = 11;
    public static final int ITEM_VIEW_TYPE_TAKE_PRESCRIPTION = 12;
    public static final int ITEM_VIEW_TYPE_ADMISSION_CONFIRM = 13;
    public static final int ITEM_VIEW_TYPE_PRE_ORDER = 14;

    /**
     * Compared with getMeta_task_type() by String switch, which uses exact, case-sensitive equals.
     * The admission and pre-order values use underscores while the rest use hyphens, so the server
     * string must match each constant exactly or the task falls to the empty card.
     */
    public static final String META_TASK_TYPE_EXAMINATION = "examination";
    public static final String META_TASK_TYPE_REPORT_COMPLETED = "report-completed";
    public static final String META_TASK_TYPE_TAKE_MEDICINE = "take-medicine";
    public static final String META_TASK_TYPE_EMPTY = "empty";
    public static final String META_TASK_TYPE_WARNING = "warning";
    public static final String META_TASK_TYPE_OUTPATIENT = "outpatient";
    public static final String META_TASK_TYPE_OUTPATIENT_FIRST_VISIT = "outpatient-first-visit";

    public static final String META_TASK_TYPE_SUGGEST_LOGIN = "suggest-login";
    public static final String META_TASK_TYPE_TAKE_PRESCRIPTION = "take-prescription";
    public static final String META_TASK_TYPE_ADMISSION_REPLY = "admission_reply";
    public static final String META_TASK_TYPE_PRE_ORDER = "pre_order";

    /**
     * Built once from the constructor's context and reused for every inflation in
     * onCreateViewHolder.
     */
    private final LayoutInflater mLayoutInflater;
    /**
     * Must hold only Integer, String or TasksBean entries. Any other object is typed as a date
     * header by getItemViewType, and the String cast in onBindViewHolder then throws
     * ClassCastException.
     */
    private ArrayList<Object> taskList;
    /**
     * Used for inflation, colour lookups, toasts, LocalDBHelper construction and the
     * SharedPreferencesUtils user-id reads done during binding.
     */
    private Context context;
    /**
     * Can stay null. Handlers wrapped in a null check then drop the click.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Invoked only from refreshData, after the full rebind has been requested.
     */
    private OnNeihuCheckInListener onNeihuCheckInListener;
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own "yyyyMMdd" instance
     * through getDateFormat instead of sharing one field.
     */
    private ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    /**
     * The list starts empty, so getItemCount is 0 until a caller adds entries through getTaskList
     * and notifies the adapter.
     */
    public HomeTasksRecyclerViewAdapter(Context context) {
        taskList = new ArrayList<>();
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(this.context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnNeihuCheckInListener(OnNeihuCheckInListener onNeihuCheckInListener) {
        this.onNeihuCheckInListener = onNeihuCheckInListener;
    }

    /**
     * Returns the adapter's own list, not a copy. Edits made through it reach the screen only
     * after a notify call such as refreshData.
     */
    public ArrayList<Object> getTaskList() {
        return taskList;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks the Java type first: String becomes a date header and Integer a year divider. A
        // task's kind then depends on its meta type, and for outpatient tasks also on payment and
        // the current date. A null meta type makes the String switch throw NullPointerException,
        // so entries must carry a non-null type; isKnownTaskType returns false for null.
        Object itemData = taskList.get(position);
        if (itemData instanceof String) {
            return ITEM_VIEW_TYPE_TASK_DATE;
        }
        if (itemData instanceof Integer) {
            return ITEM_VIEW_TYPE_YEAR_DIVIDER;
        }

        if (itemData instanceof HomeGetTasks.Result.DataBean.TasksBean) {
            HomeGetTasks.Result.DataBean.TasksBean task = (HomeGetTasks.Result.DataBean.TasksBean) itemData;
            switch (task.getMeta_task_type()) {
                case META_TASK_TYPE_EMPTY:
                    return ITEM_VIEW_TYPE_EMPTY;
                case META_TASK_TYPE_OUTPATIENT_FIRST_VISIT:
                    return ITEM_VIEW_TYPE_OUTPATIENT_FIRST_VISIT;
                // seedate is compared by exact string equality with today's date formatted by
                // DateUtils.DATE_FORMAT_ORIGINAL, so seedate must use that pattern. Example:
                // payment null and seedate equal to today's string gives 6 (detail). The same task
                // on another day gives 5 (title). Any non-null payment gives 7. Because the clock
                // is read at each call, a row's kind can change on a later rebind.
                case META_TASK_TYPE_OUTPATIENT:
                    // Payment card when payment info exists, detail card for today's visit, otherwise title card
                    if (task.getPayment() == null)
                        if (DateUtils.DATE_FORMAT_ORIGINAL.format(Calendar.getInstance().getTime()).equals(((HomeGetTasks.Result.DataBean.TasksBean) itemData).getSeedate()))
                            return ITEM_VIEW_TYPE_OUTPATIENT_DETAIL;
                        else {
                            return ITEM_VIEW_TYPE_OUTPATIENT_TITLE;
                        }
                    else
                        return ITEM_VIEW_TYPE_OUTPATIENT_PAYMENT;
                case META_TASK_TYPE_WARNING:
                    return ITEM_VIEW_TYPE_WARNING;
                case META_TASK_TYPE_EXAMINATION:
                    return ITEM_VIEW_TYPE_EXAMINATION;
                case META_TASK_TYPE_REPORT_COMPLETED:
                    return ITEM_VIEW_TYPE_REPORT_COMPLETED;
                case META_TASK_TYPE_TAKE_MEDICINE:
                    return ITEM_VIEW_TYPE_TAKE_MEDICINE;
                case META_TASK_TYPE_TAKE_PRESCRIPTION:
                    return ITEM_VIEW_TYPE_TAKE_PRESCRIPTION;
                case META_TASK_TYPE_SUGGEST_LOGIN:
                    return ITEM_VIEW_TYPE_SUGGEST_LOGIN;
                case META_TASK_TYPE_ADMISSION_REPLY:
                    return ITEM_VIEW_TYPE_ADMISSION_CONFIRM;
                case META_TASK_TYPE_PRE_ORDER:
                    return ITEM_VIEW_TYPE_PRE_ORDER;
                // Meta types outside the constants fall back to the plain empty card, which shows
                // only the description text.
                default:
                    return ITEM_VIEW_TYPE_EMPTY;
            }
        }
        // Reached only for entries that are neither String, Integer nor TasksBean.
        return ITEM_VIEW_TYPE_TASK_DATE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every layout is inflated with attachToRoot false, because RecyclerView attaches the row
        // view itself. The returned holder class must match the cast that onBindViewHolder applies
        // for the same kind.
        switch (viewType) {
            case ITEM_VIEW_TYPE_YEAR_DIVIDER: {
                return new HomeYearDividerItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_year_divider_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_TASK_DATE: {
                return new HomeTaskDateItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_task_date_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_EMPTY: {
                return new HomeEmptyItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_empty_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_WARNING: {
                return new HomeWarningItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_warning_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_FIRST_VISIT: {
                return new HomeOpFirstItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_first_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_TITLE: {
                return new HomeOpTitleItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_title_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_DETAIL: {
                return new HomeOpDetailItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_detail_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_PAYMENT: {
                return new HomeOpPaymentItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_payment_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_EXAMINATION: {
                return new HomeOpExaminationItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_examination_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_REPORT_COMPLETED: {
                return new HomeOpReportCompletedItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_report_completed_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_TAKE_MEDICINE: {
                return new HomeOpTakeMedicineItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_take_medicine_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_SUGGEST_LOGIN: {
                // The suggest-login holder reuses the empty-card layout, so that layout must
                // contain a cv_layout view for bindSuggestLogin's click handler to have a target.
                return new SuggestLoginViewHolder(mLayoutInflater.inflate(R.layout.item_home_empty_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_TAKE_PRESCRIPTION: {
                // Prescription rows share the take-medicine holder and layout.
                // bindTakePrescription overrides the icon and hides the reminder view that
                // bindTakeMedicine may have shown on a recycled holder.
                return new HomeOpTakeMedicineItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_take_medicine_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_ADMISSION_CONFIRM: {
                return new HomeOpAdmissionConfirmItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_admission_confirm_layout, parent, false));
            }
            case ITEM_VIEW_TYPE_PRE_ORDER: {
                return new HomePreOrderItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_op_pre_order_layout, parent, false));
            }
            default: {
                return new HomeEmptyItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_empty_layout, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's stored kind instead of calling getItemViewType again. Each case
        // casts the holder to the class created for that kind and the entry to its expected type.
        // All fifteen kinds have a case.
        switch (holder.getItemViewType()) {
            case ITEM_VIEW_TYPE_YEAR_DIVIDER: {
                ((HomeYearDividerItemViewHolder) holder).tvYearDivider.setText(String.valueOf(taskList.get(position)));
                break;
            }
            case ITEM_VIEW_TYPE_TASK_DATE: {
                // The colour is set in both branches because a recycled header may carry the pink
                // reminder colour from an earlier bind.
                String today = (String) taskList.get(position);
                if (SECTION_HEADER_REMINDER.equals(today)) {
                    ((HomeTaskDateItemViewHolder) holder).tvTaskDate.setText("提醒");
                    ((HomeTaskDateItemViewHolder) holder).tvTaskDate.setTextColor(ContextCompat.getColor(context, R.color.pink));
                } else {
                    ((HomeTaskDateItemViewHolder) holder).tvTaskDate.setText(today);
                    ((HomeTaskDateItemViewHolder) holder).tvTaskDate.setTextColor(ContextCompat.getColor(context, R.color.light_black));
                }
                break;
            }
            case ITEM_VIEW_TYPE_EMPTY: {
                bindEmpty((HomeEmptyItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_WARNING: {
                bindWarning((HomeWarningItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_FIRST_VISIT: {
                bindOutpatientFirstVisit((HomeOpFirstItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_TITLE: {
                bindOutpatientTitle((HomeOpTitleItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_DETAIL: {
                bindOutpatientDetail((HomeOpDetailItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_OUTPATIENT_PAYMENT: {
                bindOutpatientPayment((HomeOpPaymentItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_EXAMINATION: {
                bindExamination((HomeOpExaminationItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_REPORT_COMPLETED: {
                bindReportCompleted((HomeOpReportCompletedItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_TAKE_MEDICINE: {
                bindTakeMedicine((HomeOpTakeMedicineItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_SUGGEST_LOGIN: {
                bindSuggestLogin((SuggestLoginViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_TAKE_PRESCRIPTION: {
                bindTakePrescription((HomeOpTakeMedicineItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_ADMISSION_CONFIRM: {
                bindAdmissionReply((HomeOpAdmissionConfirmItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
            case ITEM_VIEW_TYPE_PRE_ORDER: {
                bindPreOrder((HomePreOrderItemViewHolder) holder, (HomeGetTasks.Result.DataBean.TasksBean) taskList.get(position));
                break;
            }
        }
    }

    /**
     * Builds the title as the card type title alone, or as "name cardType" when a name is found.
     * The name is "您" when the owner's stored profile id equals the logged-in user id, and the
     * profile's patient name otherwise. A missing owner, profile or profile name leaves the name
     * empty. StringUtils.defaultString turns null fields into "", so a null pre-order info shows
     * an empty title and subtitle.
     */
    private void bindPreOrder(HomePreOrderItemViewHolder holder, HomeGetTasks.Result.DataBean.TasksBean task) {
        HomeGetTasks.Result.DataBean.TasksBean.PreOrderInfoBean info = task.getPre_order_info();
        String patientId = task.getOwner() != null ? task.getOwner().getMeta_owner_id() : null;
        String name = "";
        if (patientId != null) {
            LocalDBHelper dbHelper = new LocalDBHelper(context);
            PatientProfile patientProfile = dbHelper.selectCheckPatientById(patientId);
            if (patientProfile != null && patientProfile.getPatientName() != null) {
                // Example: a profile found with the user's own id and card type title "A" gives "您
                // A". A profile for a family member named "B" gives "B A".
                name = patientProfile.getPatientId().equals(SharedPreferencesUtils.getUserId(context))
                        ? "您" : patientProfile.getPatientName();
            }
        }
        String cardType = info != null ? StringUtils.defaultString(info.getCard_type_title()) : "";
        holder.tvTitle.setText(name.isEmpty() ? cardType : name + " " + cardType);
        holder.tvSubtitle.setText(info != null ? StringUtils.defaultString(info.getExe_place()) : "");
        // The whole row is the click target, and the task bean is passed so the listener can read
        // the pre-order details.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, task);
                }
            }
        });
    }

    /**
     * Empty cards show only the server description and have no click handler.
     */
    private void bindEmpty(HomeEmptyItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvDescription.setText(taskResult.getDescription());
    }

    /**
     * The click target is the card view, not the row view, so taps outside cv_layout are ignored.
     */
    private void bindSuggestLogin(SuggestLoginViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvDescription.setText(taskResult.getDescription());
        holder.cvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, taskResult);
            }
        });
    }

    private void bindWarning(HomeWarningItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvDescription.setText(taskResult.getDescription());
    }

    /**
     * Title and description are shown exactly as the server sends them, with no formatting.
     */
    private void bindOutpatientFirstVisit(HomeOpFirstItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvReservationRemindToday.setText(taskResult.getTitle());
        holder.tvReservationContent.setText(taskResult.getDescription());
    }

    /**
     * Fills the same-day outpatient card. It builds a headline from the owner pronoun or chart
     * name plus arrival time, shows the fee name and doctor, and shows a substitute-doctor line
     * only when coverdrname is non-empty (it must not be null). The queue display follows
     * outpatient_status_code. The location line needs division number, room location and room
     * number all non-null.
     */
    private void bindOutpatientDetail(HomeOpDetailItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvReservationRemindToday.setText(String.format("%s %s 要看診", taskResult.getOwner().getMeta_owner_id().equals(SharedPreferencesUtils.getUserId(context)) ? "您" : taskResult.getChartname(), taskResult.getArrivetime()));
        HomeGetTasks.Result.DataBean.TasksBean.OutpatientInfoBean outpatient_info = taskResult.getOutpatient_info();
        holder.tvReservationContent.setText(String.format("%s %s醫師", outpatient_info.getCostname(), outpatient_info.getDrname()));
        if (!outpatient_info.getCoverdrname().isEmpty()) {
            holder.tvSubstitutionMessage.setVisibility(View.VISIBLE);
            holder.tvSubstitutionMessage.setText(String.format("%s醫師代診", outpatient_info.getCoverdrname()));
        } else {
            holder.tvSubstitutionMessage.setVisibility(View.GONE);
        }

        // The pass label and the number colour are reset first because recycled holders may still
        // carry the visible label or grey colour of an earlier task.
        holder.tvReservationPass.setVisibility(View.GONE);
        holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        switch (outpatient_info.getOutpatient_status_code()) {
            case 0:
                holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                break;
            case 1:
                // Both numbers must be numeric strings or parseInt throws NumberFormatException.
                // Example: nowregno "15" and regno "12" give 3 ≥ 0, so the pass label shows. "10"
                // and "12" give -2, so it stays hidden. Equal numbers also show it.
                if (Integer.parseInt(outpatient_info.getNowregno()) - Integer.parseInt(outpatient_info.getRegno()) >= 0) {
                    holder.tvReservationPass.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                break;
            case 3:
                holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                break;
        }

        holder.tvCurrentProgressNumber.setText(outpatient_info.getNowregno());
        // Codes 1 and 0 zero-pad the appointment number to two digits, so "7" becomes "07". Codes
        // 2 and 3 show regno unchanged. Any other code, such as -1, gets the last status text and
        // the raw number.
        if (outpatient_info.getOutpatient_status_code() == 1) {
            holder.tvOutpatientStatusDescription.setText("目前診號");
            holder.tvAppointmentNumber.setText(String.format("%02d", Integer.parseInt(outpatient_info.getRegno())));
        } else if (outpatient_info.getOutpatient_status_code() == 0) {
            holder.tvOutpatientStatusDescription.setText("尚未開診");
            holder.tvAppointmentNumber.setText(String.format("%02d", Integer.parseInt(outpatient_info.getRegno())));
        } else if (outpatient_info.getOutpatient_status_code() == 2) {
            holder.tvOutpatientStatusDescription.setText("已結束看診");
            holder.tvAppointmentNumber.setText(outpatient_info.getRegno());
        } else if (outpatient_info.getOutpatient_status_code() == 3) {
            holder.tvOutpatientStatusDescription.setText("停診");
            holder.tvAppointmentNumber.setText(outpatient_info.getRegno());
        } else {
            holder.tvOutpatientStatusDescription.setText("已停診，請重新掛號");
            holder.tvAppointmentNumber.setText(outpatient_info.getRegno());
        }

        // Example: divisionno "001", roomlocation "B1", roomno "12" give "第一院區 B1 12診室". An
        // unmapped division code yields "", which leaves a leading space before the room location.
        if (taskResult.getOutpatient_info().getDivisionno() != null && taskResult.getOutpatient_info().getRoomno() != null && taskResult.getOutpatient_info().getRoomlocation() != null) {
            holder.tvReservationLocation.setText(String.format("%s %s %s診室", parserDivisionNo(taskResult.getOutpatient_info().getDivisionno()), taskResult.getOutpatient_info().getRoomlocation(), taskResult.getOutpatient_info().getRoomno()));
        } else {
            holder.tvReservationLocation.setText("");
        }

        // Both click targets pass the same task, so the listener tells the location tap from the
        // card tap by the View argument.
        holder.rlLocationGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, taskResult);
            }
        });

        holder.rlReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged runs before the click is forwarded, so every row is rebound
                // and getItemViewType re-reads today's date for each outpatient task.
                notifyDataSetChanged();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, taskResult);
            }
        });
    }

    private void bindOutpatientTitle(HomeOpTitleItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvReservationRemind.setText(taskResult.getTitle());

        // When arrivetime is empty (it must not be null), the clinic start time is taken from the
        // time-division code instead. Example: own task, arrivetime "", timedivisionno "5",
        // divisionno "003", costname "C" give "您 已預約 9:00 第二院區看C".
        holder.tvReservationRemind.setText(String.format("%s 已預約 %s %s看%s", taskResult.getOwner().getMeta_owner_id().equals(SharedPreferencesUtils.getUserId(context)) ? "您" : taskResult.getChartname(), taskResult.getArrivetime().length() == 0 ? parserTimeDivisionNo(taskResult.getOutpatient_info().getTimedivisionno()) : taskResult.getArrivetime(), parserDivisionNo(taskResult.getOutpatient_info().getDivisionno()), taskResult.getOutpatient_info().getCostname()));
        HomeGetTasks.Result.DataBean.TasksBean.OutpatientInfoBean outpatient_info = taskResult.getOutpatient_info();
        if (!outpatient_info.getCoverdrname().isEmpty()) {
            holder.tvSubstitutionMessage.setVisibility(View.VISIBLE);
            holder.tvSubstitutionMessage.setText(String.format("%s醫師代診", outpatient_info.getCoverdrname()));
        } else {
            holder.tvSubstitutionMessage.setVisibility(View.GONE);
        }
        // Only status -1 shows the stop banner with the server's description. Every other code
        // hides it again, so a recycled holder does not keep the banner.
        if (outpatient_info.getOutpatient_status_code() == -1) {
            holder.rlStopReservation.setVisibility(View.VISIBLE);
            holder.tvStopReservation.setText(outpatient_info.getOutpatient_status_description());
        } else {
            holder.rlStopReservation.setVisibility(View.GONE);
        }

        holder.rlReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, taskResult);
            }
        });
    }

    /**
     * Reached only for outpatient tasks whose payment is non-null, as chosen in getItemViewType.
     * Payment status 1 shows the first payment panel, and tapping it shows a toast. Any other
     * status shows the second panel instead.
     */
    private void bindOutpatientPayment(HomeOpPaymentItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        holder.tvReservationRemindToday.setText(taskResult.getTitle());
        HomeGetTasks.Result.DataBean.TasksBean.OutpatientInfoBean outpatient_info = taskResult.getOutpatient_info();
        holder.tvReservationContent.setText(outpatient_info.getDrname());
        holder.tvAppointmentNumber.setText(taskResult.getOutpatient_info().getAppointment_number());
        // The two panels are always set as a pair, one VISIBLE and one GONE, so a recycled holder
        // never shows both.
        if (taskResult.getPayment().getStatus_code() == 1) {
            holder.llPayment1.setVisibility(View.VISIBLE);
            holder.llPayment2.setVisibility(View.GONE);
            holder.rlPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(context, "前往繳費", Toast.LENGTH_SHORT);
                }
            });
        } else {
            holder.llPayment1.setVisibility(View.GONE);
            holder.llPayment2.setVisibility(View.VISIBLE);
        }
        holder.rlReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, taskResult);
            }
        });
    }

    /**
     * Chooses between a same-day sentence ("您 HH:mm 要type") and a booked-ahead sentence that adds
     * the date formatted by DateUtils.parserDateFormat. A ParseException thrown inside the try,
     * for example when isToday cannot read examination_date as yyyyMMdd, falls back to the
     * same-day wording. Example: time "0930" and type "X" for today give "您 09:30 要X".
     */
    private void bindExamination(HomeOpExaminationItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        try {
            if (isToday(taskResult.getExamination_info().getExamination_date())) {
                holder.tvTittle.setText(String.format("您 %s 要%s", parserStartSeeTimeFormat(taskResult.getExamination_info().getExamination_time()), taskResult.getExamination_info().getExamination_type_name()));
            } else {
                holder.tvTittle.setText(String.format("您 已預約 %s %s %s", DateUtils.parserDateFormat(taskResult.getExamination_info().getExamination_date()), parserStartSeeTimeFormat(taskResult.getExamination_info().getExamination_time()), taskResult.getExamination_info().getExamination_type_name()));
            }
        } catch (ParseException e) {
            holder.tvTittle.setText(String.format("您 %s 要%s", parserStartSeeTimeFormat(taskResult.getExamination_info().getExamination_time()), taskResult.getExamination_info().getExamination_type_name()));
        }

        holder.clItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, taskResult);
                }
            }
        });
    }

    private void bindReportCompleted(HomeOpReportCompletedItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        // A report date such as "20240115" is reformatted to "01/15". An unparsable date leaves an
        // empty gap in the sentence, because the helper returns "".
        holder.tvTittle.setText(String.format("您 %s 的檢驗報告已完成", parserReportCompletedDateFormat(taskResult.getInspection_report_info().getReport_completed_date())));
        holder.clItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, taskResult);
                }
            }
        });
    }

    private void bindTakeMedicine(HomeOpTakeMedicineItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        // taskCount is formatted with %s, so it appears as its string form. The reminder view
        // shows only when isNotification equals "N". That field is read directly and must not be
        // null, and any other value hides the view.
        holder.tvTittle.setText(String.format("%s 有%s科用藥任務喔", taskResult.getMedicineTask_info().getPatientID().equals(SharedPreferencesUtils.getUserId(context)) ? "您" : taskResult.getMedicineTask_info().getPatientName(), taskResult.getMedicineTask_info().getTaskCount()));
        holder.tvRemind.setVisibility(taskResult.getMedicineTask_info().isNotification.equals("N") ? View.VISIBLE : View.GONE);
        holder.clItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, taskResult);
                }
            }
        });
    }

    /**
     * Dates are compared as integers parsed from DateUtils.formatOriginal and the reminder's start
     * and end strings, so all three must be digit-only and written most significant part first for
     * the ordering to hold. A start later than today shows the start-to-end wording. Today within
     * start to end, inclusive, shows the "before end" wording. Any other case hides the card
     * content.
     */
    private void bindTakePrescription(HomeOpTakeMedicineItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {
        int startDate = Integer.parseInt(taskResult.getPrescriptionsreminder_info().getStartDate());
        int today = Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance()));

        String patientName;
        // Visibility is set to VISIBLE first because this holder may have been hidden by an
        // expired reminder bound earlier to the same recycled view.
        holder.clItemLayout.setVisibility(View.VISIBLE);
        if (startDate > today) {
            patientName = taskResult.getPrescriptionsreminder_info().getU_id().equals(SharedPreferencesUtils.getUserId(context))
                    ? "您" : taskResult.getPrescriptionsreminder_info().getChartName();
            holder.tvTittle.setText(String.format("%s %s-%s可領取%s用藥",
                    patientName,
                    DateUtils.parserDateFormat(taskResult.getPrescriptionsreminder_info().getStartDate()),
                    DateUtils.parserDateFormat(taskResult.getPrescriptionsreminder_info().getEndDate()),
                    taskResult.getPrescriptionsreminder_info().getCostName()));
        } else if (Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance())) >= Integer.parseInt(taskResult.getPrescriptionsreminder_info().getStartDate()) &&
                Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance())) <= Integer.parseInt(taskResult.getPrescriptionsreminder_info().getEndDate())) {
            patientName = taskResult.getPrescriptionsreminder_info().getU_id().equals(SharedPreferencesUtils.getUserId(context))
                    ? "您" : taskResult.getPrescriptionsreminder_info().getChartName();
            holder.tvTittle.setText(String.format("%s %s前可領取%s用藥", patientName, DateUtils.parserDateFormat(taskResult.getPrescriptionsreminder_info().getEndDate()), taskResult.getPrescriptionsreminder_info().getCostName()));
        } else {
            holder.clItemLayout.setVisibility(View.GONE);
        }

        // The icon and reminder view are overwritten because this holder type is shared with
        // take-medicine rows, which use a different icon and may show the reminder.
        holder.ivTaskInspectProgress.setImageResource(R.drawable.ic_prescription_blue);
        holder.tvRemind.setVisibility(View.GONE);
        holder.clItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, taskResult);
                }
            }
        });
    }

    /**
     * Shows the arranged bed date and a reply badge for an admission task. The name defaults to
     * "您" and is replaced by the stored patient name only when a profile with a name is found and
     * its id differs from the logged-in user id. This differs from bindPreOrder, whose default
     * name is empty.
     */
    private void bindAdmissionReply(HomeOpAdmissionConfirmItemViewHolder holder, final HomeGetTasks.Result.DataBean.TasksBean taskResult) {

        HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info = taskResult.getAdmission_info();
        String arrangeDate = info != null ? info.getArrange_date() : null;
        String displayDate = "--/--";
        // Only an exactly eight-character arrange_date is split. Characters 4–5 become the month
        // and 6–7 the day, so "12345678" displays as "56/78". Null or any other length keeps
        // "--/--".
        if (arrangeDate != null && arrangeDate.length() == 8) {
            String mm = arrangeDate.substring(4, 6);
            String dd = arrangeDate.substring(6, 8);
            displayDate = mm + "/" + dd;
        }
        String patientId = taskResult.getOwner() != null ? taskResult.getOwner().getMeta_owner_id() : null;
        String displayName = "您";
        if (patientId != null) {
            LocalDBHelper dbHelper = new LocalDBHelper(context);
            PatientProfile patientProfile = dbHelper.selectCheckPatientById(patientId);
            if (patientProfile != null && patientProfile.getPatientName() != null) {
                if (!patientProfile.getPatientId().equals(SharedPreferencesUtils.getUserId(context)))
                    displayName = patientProfile.getPatientName();
            }
        }
        holder.tvMainText.setText(String.format("已為%s安排 %s 床位，請點選確認", displayName, displayDate));
        String replyStatus = info != null ? info.getReply_status() : null;
        // "Y" gives a green "已確認" badge and "N" a pink "已不同意" badge. Null or any other value gives
        // a pink "未確認" badge. Each branch sets both text and background so a recycled badge is
        // fully overwritten.
        if ("Y".equals(replyStatus)) {
            holder.tvBadge.setText("已確認");
            holder.tvBadge.setBackgroundResource(R.drawable.bg_badge_green);
        } else if ("N".equals(replyStatus)) {
            holder.tvBadge.setText("已不同意");
            holder.tvBadge.setBackgroundResource(R.drawable.bg_badge_pink);
        } else {
            holder.tvBadge.setText("未確認");
            holder.tvBadge.setBackgroundResource(R.drawable.bg_badge_pink);
        }
        holder.clItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, taskResult);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    /**
     * Parses a four-digit HHmm time and reprints it as HH:mm, so "0930" becomes "09:30" and "1405"
     * becomes "14:05". The default-locale formats are lenient, so "2500" rolls over to "01:00". A
     * ParseException is printed and yields "".
     */
    private String parserStartSeeTimeFormat(String date) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("HHmm");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("HH:mm");
        Date d = null;
        try {
            d = inputDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return outputDateFormat.format(d);
    }

    /**
     * Returns the HH:mm time only when the date is today. Any other date, or a date that fails to
     * parse, gives "".
     */
    private String parserExaminationDateFormat(String date, String time) {
        try {
            if (isToday(date)) {
                return parserStartSeeTimeFormat(time);
            }
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * Parses the input with the per-thread yyyyMMdd format and compares calendar year and day of
     * year with the current time. Both must match, so the same day in another year returns false.
     * Unparsable input throws ParseException to the caller.
     */
    private boolean isToday(String input) throws ParseException {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar dateToCheck = Calendar.getInstance();
        dateToCheck.setTime(getDateFormat().parse(input));
        return (dateToCheck.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
                (dateToCheck.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0);
    }

    /**
     * Creates the format lazily on the first call in each thread, then returns that same instance
     * for later calls on the thread.
     */
    private SimpleDateFormat getDateFormat() {
        if (DateLocal.get() == null) {
            DateLocal.set(new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN));
        }
        return DateLocal.get();
    }

    /**
     * Reformats a yyyyMMdd date to MM/dd, so "20240115" becomes "01/15". Parsing uses the default
     * locale and leniency, and a failure prints the stack trace and returns "".
     */
    private String parserReportCompletedDateFormat(String date) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM/dd");
        Date d = null;
        try {
            d = inputDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return outputDateFormat.format(d);
    }

    /**
     * Maps the four known division codes to campus names. Null and any other code, such as "002",
     * give "", so callers get an empty segment instead of an error.
     */
    private String parserDivisionNo(String divisionno) {
        if (divisionno == null) return "";
        switch (divisionno) {
            case "001":
                return "第一院區";
            case "003":
                return "第二院區";
            case "004":
                return "第三院區";
            case "005":
                return "第四診所";
            default:
                return "";
        }
    }

    /**
     * Maps a time-division code to a start time. For example "4" gives "7:00" and "9" gives
     * "18:00", while "8" and other unlisted codes give "". A null code makes the String switch
     * throw NullPointerException. The only call is from bindOutpatientTitle, when arrivetime is
     * empty.
     */
    private String parserTimeDivisionNo(String divisionno) {
        switch (divisionno) {
            case "1":
            case "5":
                return "9:00";
            case "4":
                return "7:00";
            case "2":
            case "7":
                return "14:00";
            case "6":
                return "12:00";
            case "3":
            case "9":
                return "18:00";
            default:
                return "";
        }
    }

    /**
     * Accepts exactly the eleven meta types that getItemViewType maps explicitly and returns false
     * for null, so callers can filter tasks before adding them. Types it rejects would otherwise
     * appear as empty cards, or throw for null.
     */
    public static boolean isKnownTaskType(String metaTaskType) {
        if (metaTaskType == null) return false;
        switch (metaTaskType) {
            case META_TASK_TYPE_OUTPATIENT:
            case META_TASK_TYPE_EMPTY:
            case META_TASK_TYPE_WARNING:
            case META_TASK_TYPE_OUTPATIENT_FIRST_VISIT:
            case META_TASK_TYPE_EXAMINATION:
            case META_TASK_TYPE_REPORT_COMPLETED:
            case META_TASK_TYPE_TAKE_MEDICINE:
            case META_TASK_TYPE_SUGGEST_LOGIN:
            case META_TASK_TYPE_TAKE_PRESCRIPTION:
            case META_TASK_TYPE_ADMISSION_REPLY:
            case META_TASK_TYPE_PRE_ORDER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Requests a full rebind first and only then notifies the check-in listener. A listener set to
     * null is skipped.
     */
    public void refreshData() {
        notifyDataSetChanged();
        if (onNeihuCheckInListener != null)
            this.onNeihuCheckInListener.OnNeihuCheckIn();
    }

    /**
     * The clicked View is passed alongside the task, so one listener can tell apart several
     * targets on the same card, such as the location and reservation areas of the outpatient
     * detail card.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, HomeGetTasks.Result.DataBean.TasksBean task);
    }

    /**
     * Package-private, so only classes in org.pelnolia.app.home can implement it and register through
     * setOnNeihuCheckInListener.
     */
    interface OnNeihuCheckInListener {
        /**
         * Takes no arguments and returns nothing. refreshData is its only caller in the adapter.
         */
        void OnNeihuCheckIn();
    }

    /**
     * Holders are inner classes, so each keeps a reference to the adapter. Their private views are
     * still reachable from the adapter's bind code because Java lets an enclosing class read
     * nested members.
     */
    public class HomeYearDividerItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvYearDivider;

        public HomeYearDividerItemViewHolder(View view) {
            super(view);
            this.tvYearDivider = view.findViewById(R.id.tv_year_divider);
        }
    }

    public class HomeTaskDateItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskDate;

        public HomeTaskDateItemViewHolder(View view) {
            super(view);
            this.tvTaskDate = view.findViewById(R.id.tv_task_date);
        }
    }

    public class HomeEmptyItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDescription;

        public HomeEmptyItemViewHolder(View view) {
            super(view);
            this.tvDescription = view.findViewById(R.id.tv_description);
        }
    }

    public class HomeWarningItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDescription;

        public HomeWarningItemViewHolder(View view) {
            super(view);
            this.tvDescription = view.findViewById(R.id.tv_description);
        }
    }

    public class HomeOpFirstItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvReservationRemindToday;
        private TextView tvReservationContent;

        public HomeOpFirstItemViewHolder(View view) {
            super(view);
            this.tvReservationRemindToday = view.findViewById(R.id.tv_reservation_remind_today);
            this.tvReservationContent = view.findViewById(R.id.tv_reservation_content);
        }
    }

    /**
     * Looks up ten views once at creation. bindOutpatientDetail writes text and visibility on
     * eight of them and attaches click handlers to the two RelativeLayout targets.
     */
    public class HomeOpDetailItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvReservationRemindToday;
        private TextView tvReservationContent;
        private TextView tvSubstitutionMessage;
        private TextView tvAppointmentNumber;
        private TextView tvReservationPass;
        private TextView tvCurrentProgressNumber;
        private TextView tvOutpatientStatusDescription;
        private TextView tvReservationLocation;
        private RelativeLayout rlReservation;
        private RelativeLayout rlLocationGoto;

        public HomeOpDetailItemViewHolder(View view) {
            super(view);
            this.tvReservationRemindToday = view.findViewById(R.id.tv_reservation_remind_today);
            this.tvReservationContent = view.findViewById(R.id.tv_reservation_content);
            this.tvSubstitutionMessage = view.findViewById(R.id.tv_substitution_message);
            this.tvAppointmentNumber = view.findViewById(R.id.tv_appointment_number);
            this.tvReservationPass = view.findViewById(R.id.tv_reservation_pass);
            this.tvCurrentProgressNumber = view.findViewById(R.id.tv_current_progress_number);
            this.tvOutpatientStatusDescription = view.findViewById(R.id.tv_outpatient_status_description);
            this.tvReservationLocation = view.findViewById(R.id.tv_reservation_location);
            this.rlReservation = view.findViewById(R.id.rl_reservation);
            this.rlLocationGoto = view.findViewById(R.id.rl_location_goto);
        }
    }

    /**
     * rlStopReservation holds tvStopReservation. bindOutpatientTitle toggles the container's
     * visibility and writes the description into the inner text view.
     */
    public class HomeOpTitleItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvReservationRemind;
        private TextView tvSubstitutionMessage;
        private TextView tvStopReservation;
        private RelativeLayout rlStopReservation;
        private RelativeLayout rlReservation;


        public HomeOpTitleItemViewHolder(View view) {
            super(view);
            this.tvReservationRemind = view.findViewById(R.id.tv_reservation_remind);
            this.tvSubstitutionMessage = view.findViewById(R.id.tv_substitution_message);
            this.tvStopReservation = view.findViewById(R.id.tv_stop_reservation);
            this.rlStopReservation = view.findViewById(R.id.rl_stop_reservation);
            this.rlReservation = view.findViewById(R.id.rl_reservation);
        }
    }

    /**
     * llPayment1 and llPayment2 are alternative panels switched by payment status, and rlPayment
     * is the tap target inside the first panel.
     */
    public class HomeOpPaymentItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvReservationRemindToday;
        private TextView tvReservationContent;
        private TextView tvSubstitutionMessage;
        private TextView tvAppointmentNumber;
        private TextView tvPaymentDescription1;
        private TextView tvPaymentDescription2;
        private LinearLayout llPayment1;
        private LinearLayout llPayment2;
        private RelativeLayout rlPayment;
        private RelativeLayout rlReservation;

        public HomeOpPaymentItemViewHolder(View view) {
            super(view);
            this.tvReservationRemindToday = view.findViewById(R.id.tv_reservation_remind_today);
            this.tvReservationContent = view.findViewById(R.id.tv_reservation_content);
            this.tvSubstitutionMessage = view.findViewById(R.id.tv_substitution_message);
            this.tvAppointmentNumber = view.findViewById(R.id.tv_appointment_number);
            this.tvPaymentDescription1 = view.findViewById(R.id.tv_payment_description_1);
            this.tvPaymentDescription2 = view.findViewById(R.id.tv_payment_description_2);
            this.llPayment1 = view.findViewById(R.id.ll_payment_1);
            this.llPayment2 = view.findViewById(R.id.ll_payment_2);
            this.rlPayment = view.findViewById(R.id.rl_payment);
            this.rlReservation = view.findViewById(R.id.rl_reservation);
        }
    }

    public class HomeOpExaminationItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTittle;
        private ConstraintLayout clItemLayout;

        public HomeOpExaminationItemViewHolder(View view) {
            super(view);
            this.tvTittle = view.findViewById(R.id.tv_title);
            this.clItemLayout = view.findViewById(R.id.cl_item_layout);
        }
    }

    public class HomeOpReportCompletedItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTittle;
        private ConstraintLayout clItemLayout;

        public HomeOpReportCompletedItemViewHolder(View view) {
            super(view);
            this.tvTittle = view.findViewById(R.id.tv_title);
            this.clItemLayout = view.findViewById(R.id.cl_item_layout);
        }
    }

    /**
     * Shared by take-medicine and take-prescription rows, so every view that one binder changes is
     * also set by the other, either for its icon or for the remind view.
     */
    public class HomeOpTakeMedicineItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivTaskInspectProgress;
        private ConstraintLayout clItemLayout;
        private TextView tvTittle;
        private TextView tvRemind;

        public HomeOpTakeMedicineItemViewHolder(View view) {
            super(view);
            this.ivTaskInspectProgress = view.findViewById(R.id.iv_task_inspect_progress);
            this.clItemLayout = view.findViewById(R.id.cl_item_layout);
            this.tvTittle = view.findViewById(R.id.tv_title);
            this.tvRemind = view.findViewById(R.id.tv_remind);
        }
    }

    /**
     * Inflated from the empty-card layout, so cv_layout and tv_description must both exist there.
     */
    public class SuggestLoginViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDescription;
        private CardView cvLayout;

        public SuggestLoginViewHolder(View view) {
            super(view);
            this.tvDescription = view.findViewById(R.id.tv_description);
            this.cvLayout = view.findViewById(R.id.cv_layout);
        }
    }

    public class HomeOpAdmissionConfirmItemViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clItemLayout;
        private TextView tvMainText;
        private TextView tvBadge;

        public HomeOpAdmissionConfirmItemViewHolder(View itemView) {
            super(itemView);
            clItemLayout = itemView.findViewById(R.id.cl_item_layout);
            tvMainText = itemView.findViewById(R.id.tv_main_text);
            tvBadge = itemView.findViewById(R.id.tv_badge);
        }
    }

    /**
     * bindPreOrder fills the title and subtitle and sets the click on the whole row view.
     */
    public class HomePreOrderItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvSubtitle;

        public HomePreOrderItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
