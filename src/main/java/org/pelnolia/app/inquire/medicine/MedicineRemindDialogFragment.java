/*
 * Shows a dialog where the user picks medicine reminder hours from a grid of 27 cells laid out in
 * 3 columns. The starting values come from a parcelable record or from separate string arguments.
 * initListData turns the alert-time string into alertTimeList, the selected cell ids, and
 * checkList, 27 flags; both lists go to the adapter. onItemClick then keeps alertTimeList in step
 * with the card colours as cells are tapped, and cell 25 acts as the no-reminder option. On
 * confirm, the count of selected hours is checked against periodTimes, the selection is encoded
 * and returned to the target fragment through onActivityResult.
 */
package org.pelnolia.app.inquire.medicine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;

public class MedicineRemindDialogFragment extends DialogFragment implements MedicineRemindAdapter.OnItemClickListener {
    private TextView tvMedicineName;
    private TextView tvMedicineFrequency;
    private RecyclerView rvMedicineRemind;
    private MedicineRemindAdapter adapter;
    private Button btnPositive,btnNegative;
    private String medicineName;
    private String medicineFrequnecy;
    /**
     * Holds either a 24-character 0/1 string with one character per hour, or a single hour value
     * that is taken as it stands.
     */
    private String alertTime; //checkbox状态
    private String remindTime;
    private String periodTimes; //次数
    private PatientMedModel dataBean;
    private int medicinePos;
    /**
     * Parsed from periodTimes; the number of hours the user must pick before confirming.
     */
    private int maxSelected;
    private String[] tvArray;
    /**
     * Selected cell ids as decimal strings such as "8", in the order they were added.
     */
    private ArrayList<String> alertTimeList;
    /**
     * One flag per grid cell (27 entries), indexed by cell position, passed to the adapter when it
     * is built.
     */
    private List<Boolean> checkList;
    /**
     * Keys shared by the arguments Bundle and the result Intent; the selected position, the
     * pre-remind time and the record go back unchanged.
     */
    public static final String KEY_MEDICINE_SELECT_POS = "key_medicine_select_pos";
    public static final String KEY_MEDICINE_NAME = "key_medicine_name";
    public static final String KEY_MEDICINE_FREQUENCY = "key_medicine_frequency";
    public static final String KEY_ALERT_TIME = "key_alert_time";
    public static final String KEY_MEDICINE_REMIND_TIME = "key_medicine_remind_time";
    public static final String KEY_MEDICINE_PRE_REMIND_TIME = "key_medicine_pre_remind_time";
    public static final String KEY_MEDICINE_PERIOD_TIMES = "key_medicine_period_times";
    public static final String KEY_MEDICINE_DATA = "key_medicine_data";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicine_remind_dialog, container);

        tvMedicineName = view.findViewById(R.id.tv_med_name);
        tvMedicineFrequency = view.findViewById(R.id.tv_med_frequency);
        btnPositive = view.findViewById(R.id.btn_positive);
        btnNegative = view.findViewById(R.id.btn_negative);

        // A parcelable record takes precedence over the separate string keys; either way alertTime
        // and periodTimes must end up non-null, because initListData reads both.
        if (getArguments() != null){
            medicinePos = getArguments().getInt(KEY_MEDICINE_SELECT_POS);
            if (getArguments().getParcelable(KEY_MEDICINE_DATA)!=null){
                dataBean = getArguments().getParcelable(KEY_MEDICINE_DATA);
                medicineName = dataBean.getMedName();
                medicineFrequnecy = dataBean.getFrequency();
                alertTime = dataBean.getAlertTime();
                periodTimes = dataBean.getPeriodTimes();
            }else{
                medicineName = getArguments().getString(KEY_MEDICINE_NAME);
                medicineFrequnecy = getArguments().getString(KEY_MEDICINE_FREQUENCY);
                alertTime = getArguments().getString(KEY_ALERT_TIME);
                periodTimes = getArguments().getString(KEY_MEDICINE_PERIOD_TIMES);
            }
            // remindTime is only set when the caller supplies it, and it is returned as is in the
            // result.
            if (getArguments().getString(KEY_MEDICINE_PRE_REMIND_TIME) != null){
                remindTime = getArguments().getString(KEY_MEDICINE_PRE_REMIND_TIME);
            }
        }

        // Must run before the header text and the adapter, because maxSelected, checkList and
        // alertTimeList are built here.
        initListData();

        tvMedicineName.setText(medicineName);
        tvMedicineFrequency.setText(String.format("請選擇%s個用藥提醒時間", maxSelected));

        rvMedicineRemind = view.findViewById(R.id.rv_medicine_remind);
        // 27 cells in 3 columns gives 9 rows.
        rvMedicineRemind.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new MedicineRemindAdapter(getActivity(), checkList, alertTimeList);
        adapter.setOnItemClickListener(this);
        rvMedicineRemind.setAdapter(adapter);


        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is allowed with exactly maxSelected hours or with none, which means no
                // reminder; with maxSelected 2 and one hour chosen, the toast shows and the dialog
                // stays open.
                String status = String.valueOf(alertTimeList.size());
                //选择时间个数不正确
                if (!status.equals(String.valueOf(maxSelected)) && !status.equals("0")){
                    Toast.makeText(getContext(), String.format("您尚未選擇%s個用藥提醒時間", maxSelected), Toast.LENGTH_LONG).show();
                    return;
                }
                // For 24-character input the result is the full mask; otherwise it is the index of
                // the first '1', so ["8"] returns "8" and an empty selection returns "-1".
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent()
                        .putExtra(KEY_MEDICINE_SELECT_POS, medicinePos)
                        .putExtra(KEY_ALERT_TIME, alertTime.length() == 24 ? parseListToAlertTime(alertTimeList) : String.valueOf(StringUtils.indexOf(parseListToAlertTime(alertTimeList), "1")) )
                        .putExtra(KEY_MEDICINE_PRE_REMIND_TIME, remindTime)
                        .putExtra(KEY_MEDICINE_DATA,dataBean));
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    /**
     * With a 24-character alertTime that has '1' at index 8, alertTimeList becomes ["8"] and
     * checkList[8] is true; when no hour is selected, only cell 25 is flagged.
     */
    private void initListData(){

        //所有时间点
        tvArray = new String[27];

        for (int i=0; i < tvArray.length; i++){
            tvArray[i] = String.valueOf(i);
        }
        alertTimeList = new ArrayList<>();
        if (alertTime.length() == 24){
            //遍历 checkbox 状态 的字符串
            for(int i=0; i < alertTime.length(); i++){
                String str = String.valueOf(alertTime.charAt(i));
                if (str.equals("1")){
                    alertTimeList.add(String.valueOf(i));
                }
            }
        }else{
            alertTimeList.add(alertTime);
        }

        // Throws NumberFormatException if periodTimes is not a decimal integer.
        maxSelected = Integer.parseInt(periodTimes);

        checkList = new ArrayList<>();
        for (int i=0; i < 27; i++){
            if (alertTimeList.contains(String.valueOf(i))){
                checkList.add(true);
            }else if ((alertTimeList.size() == 0) && (i == 25)){
                checkList.add(true);
            } else{
                checkList.add(false);
            }
        }
    }

    /**
     * Sizes the window to 90% of the display in both directions each time the dialog starts, so a
     * 1080x2340 display gives 972x2106, anchored to the top.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            int width = (int) (metrics.widthPixels * 0.9);
            int height = (int) (metrics.heightPixels * 0.9);
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * A cell counts as selected when its card colour is warm_yellow and unselected when it is
     * light_yellow, so the colour is read back as state.
     */
    @Override
    public void onItemClick(CardView cardView, int position) {
        //当前tv的点击
        String currentId = String.valueOf(position);
        //点击不提醒按钮
        if (position == 25){
            // Tapping a selected no-reminder cell only changes its colour; alertTimeList is left
            // as it is.
            if (cardView.getCardBackgroundColor().getDefaultColor() == getContext().getResources().getColor(R.color.warm_yellow)){
                cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.light_yellow));
            }else{
                //如果仅选择了不提醒按钮,需变回不提醒
                //如果选择了其他时间点,需清空其他时间点
                if ( alertTimeList.size() == 0){
                    cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.warm_yellow));
                }else{
                    // The list and the adapter are both cleared, so the grid and the selection
                    // stay in agreement before no-reminder is shown as selected.
                    alertTimeList.clear();
                    adapter.clearAll();
                    cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.warm_yellow));
                }
            }
            return;
        }
        //选择时间点
        //一天一次
        if (maxSelected == 1){

            // Single choice: the previous hour is dropped from both the list and the adapter
            // before the tapped one is added.
            alertTimeList.clear();
            adapter.clearAll();

            alertTimeList.add(currentId);
            adapter.cancelNoRemind(alertTimeList);

            int newColor = cardView.getCardBackgroundColor().getDefaultColor() == getContext().getResources().getColor(R.color.warm_yellow) ? getContext().getResources().getColor(R.color.light_yellow) : getContext().getResources().getColor(R.color.warm_yellow);

            cardView.setCardBackgroundColor(newColor);


        }else{
            //可选多个时间点
            if (cardView.getCardBackgroundColor().getDefaultColor() == getContext().getResources().getColor(R.color.warm_yellow)){
                //点击已选中的时间点,取消选中
                //如果已选中时间点集合包含当前取消的id,需从集合中移除id
                if (alertTimeList.contains(currentId)) {
                    // remove(Object) matches by string equality, so "8" removes the entry for cell
                    // 8.
                    alertTimeList.remove(currentId);
                }
                checkList.set(position, false);

                cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.light_yellow));
            }else{
                //点击未选中时间点
                if (alertTimeList.size() == maxSelected){
                    //已选时间点超出选择最大个数
                    Toast.makeText(getContext(), String.format("已選擇%s個用藥提醒時間", maxSelected), Toast.LENGTH_LONG).show();
                    return;
                }

                alertTimeList.add(currentId);
                adapter.cancelNoRemind(alertTimeList);
                cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.warm_yellow));
            }
        }
    }

    /**
     * Checkbox状态集合转字符串
     */
    private String parseListToAlertTime(ArrayList<String> boolList){
        // Only ids 0 to 23 map to mask characters, so cells 24 to 26 never appear in the result;
        // ["2","14"] gives '1' at indexes 2 and 14 and '0' elsewhere.
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i < 24; i++){
            //有时间点
            if (boolList.contains(String.valueOf(i))){
                stringBuilder.append(1);
            }else{
                //无时间点
                stringBuilder.append(0);
            }
        }

        return stringBuilder.toString();
    }
}
