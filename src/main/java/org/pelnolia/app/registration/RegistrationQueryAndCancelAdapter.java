/*
 * Shows a mixed list of section titles, registration records, patient entries and empty-state
 * flags in a RecyclerView, choosing each row's layout from the runtime class of its element in
 * datalist. getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts both holder and element to match. Because of those casts, element classes
 * and view types must stay in step. Record and patient rows report clicks through the adapter's
 * own onClick, which reads the row position from the view tag, while the add-to-home button
 * reports its record directly. updateAdapter replaces the contents of the shared list and redraws
 * every row.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.pelnolia.app.R;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.myAccount.RegistrationRecord;

public class RegistrationQueryAndCancelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View-type codes; getItemViewType, onCreateViewHolder and onBindViewHolder must all agree on
     * these values.
     */
    private final int ITEM_VIEW_TYPE_TITLE = 0;
    private final int ITEM_VIEW_TYPE_CONTENT = 1;
    private final int ITEM_VIEW_TYPE_PATIENT = 2;
    private final int ITEM_VIEW_TYPE_PATIENT_NON = 3;
    /**
     * Holds Strings, RegistrationRecords, PatientProfiles and Booleans. The reference passed to
     * the constructor is kept as is, not copied.
     */
    private ArrayList<Object> datalist;
    /**
     * Optional; every click path checks it for null before calling it.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    RegistrationQueryAndCancelAdapter(Context context, ArrayList<Object> datalist) {
        this.datalist = datalist;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View view;
        // Unknown types fall back to the title layout, which matches the fallback in
        // getItemViewType.
        switch (viewType) {
            case ITEM_VIEW_TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_doctor_title_layout, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_registration_query_and_cancel_content_layout, parent, false);
                viewHolder = new ContentViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_PATIENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_registration_query_and_cancel_patient_layout, parent, false);
                viewHolder = new PatientViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_PATIENT_NON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_registration_query_and_cancel_patient_non_layout, parent, false);
                viewHolder = new PatientNonViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_doctor_title_layout, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case ITEM_VIEW_TYPE_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                titleViewHolder.tvTitle.setText(String.valueOf(datalist.get(position)));
                break;
            case ITEM_VIEW_TYPE_CONTENT:
                // The tag stores the position that onClick later uses to look up the element. It
                // is set again on every bind because holders are recycled across positions.
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(this);
                bindContent((ContentViewHolder) viewHolder, (RegistrationRecord) datalist.get(position));
                break;
            case ITEM_VIEW_TYPE_PATIENT:
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(this);
                ((PatientViewHolder) viewHolder).tvPatientName.setText(((PatientProfile) datalist.get(position)).getPatientName());
                break;
            case ITEM_VIEW_TYPE_PATIENT_NON:
                // true selects the no-appointment icon and message, false selects the not-found
                // pair. getItemViewType assigns this type only to Boolean elements, so the cast
                // holds.
                if ((boolean) datalist.get(position)) {
                    ((PatientNonViewHolder) viewHolder).ivNon.setImageResource(R.drawable.ic_luck);
                    ((PatientNonViewHolder) viewHolder).ivMessage.setText("目前沒有預約掛號\n健康就是福囉！");
                } else {
                    ((PatientNonViewHolder) viewHolder).ivNon.setImageResource(R.drawable.ic_no_record);
                    ((PatientNonViewHolder) viewHolder).ivMessage.setText("找不到相關資料\n確認看看資料是否輸入正確吧！");
                }
                break;
            default:
                // Reached only if a type outside the four codes is ever returned; it binds like a
                // title row.
                titleViewHolder = (TitleViewHolder) viewHolder;
                titleViewHolder.tvTitle.setText(String.valueOf(datalist.get(position)));
                break;
        }
    }

    /**
     * The add button is shown only when the record's patient is in the local database. When shown,
     * it is enabled only if isAddInHomePage is true, and the same flag picks its label. Otherwise
     * it is INVISIBLE, which keeps its layout space so rows stay aligned.
     */
    private void bindContent(final ContentViewHolder holder, final RegistrationRecord model) {
        String titleText = model.getRegisteredDate() + " | " + model.getHospitalBranch();
        holder.tvTittle.setText(titleText);
        holder.tvContent.setText(model.getDivisionDoctor());

        if (model.isPatientInDB()) {
            holder.btnAddHome.setVisibility(View.VISIBLE);
            holder.btnAddHome.setEnabled(model.isAddInHomePage());
            holder.btnAddHome.setText(model.isAddInHomePage() ? "加入至首頁" : "已加入首頁");
            // A fresh listener is set on every bind, so a recycled holder reports the record it
            // currently shows rather than an earlier one.
            holder.btnAddHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, model);
                    }
                }
            });
        } else {
            holder.btnAddHome.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears and refills the list in place, so the caller that supplied the constructor's list
     * sees the change too. arrayList must not be that same list object, because clear() would
     * empty it before addAll runs.
     */
    public void updateAdapter(ArrayList<Object> arrayList) {
        datalist.clear();
        datalist.addAll(arrayList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element fails every instanceof check and is treated as a title row.
        Object object = datalist.get(position);

        if (object instanceof String) {
            return ITEM_VIEW_TYPE_TITLE;
        } else if (object instanceof RegistrationRecord) {
            return ITEM_VIEW_TYPE_CONTENT;
        } else if (object instanceof PatientProfile) {
            return ITEM_VIEW_TYPE_PATIENT;
        } else if (object instanceof Boolean) {
            return ITEM_VIEW_TYPE_PATIENT_NON;
        } else {
            return ITEM_VIEW_TYPE_TITLE;
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, datalist.get((int) v.getTag()));
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        /**
         * Each holder caches its views once at creation, so binding does not repeat findViewById.
         */
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivNext;
        private TextView tvTittle;
        private TextView tvContent;
        private Button btnAddHome;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNext = itemView.findViewById(R.id.iv_next);
            tvTittle = itemView.findViewById(R.id.tv_tittle);
            tvContent = itemView.findViewById(R.id.tv_content);
            btnAddHome = itemView.findViewById(R.id.btn_add);
        }
    }

    class PatientViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPatientName;

        public PatientViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPatientName = itemView.findViewById(R.id.tv_patient_name);
        }
    }

    class PatientNonViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivNon;
        private TextView ivMessage;

        public PatientNonViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNon = (ImageView) itemView.findViewById(R.id.iv_non);
            ivMessage = itemView.findViewById(R.id.iv_message);
        }
    }


    /**
     * Reformats a yyyyMMdd string as yyyy/MM/dd; text that fails to parse is returned unchanged.
     */
    private String parserDateFormat(String data) {
        DateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");
        DateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = originalFormat.parse(data);
            data = targetFormat.format(date);
        } catch (ParseException e) {
            return data;
        }
        return data;
    }

    /**
     * Returns a one-character weekday label for a yyyyMMdd date. If parsing fails, the Calendar
     * keeps the current time, so today's weekday is returned instead.
     */
    private String getWeek(String checkInput) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar checkCalendar = Calendar.getInstance();
        try {
            checkCalendar.setTime(sdf.parse(checkInput));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return "日";
        } else if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            return "一";
        } else if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            return "二";
        } else if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            return "三";
        } else if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            return "四";
        } else if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            return "五";
        } else if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return "六";
        }
        return "";
    }

    /**
     * Maps hospital letters C, D and E to branch display names; every other value, A included,
     * gets the default name.
     */
    private String parserIDtoName(String cd) {
        switch (cd) {
            case "C":
                return "新竹國泰";
            case "D":
                return "汐止國泰";
            case "E":
                return "內湖國泰診所";
            default:
                return "台北總院";
        }
    }

    /**
     * item is the RegistrationRecord or PatientProfile of the clicked row. For the add-to-home
     * button it is always the row's RegistrationRecord.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, Object item);
    }
}
