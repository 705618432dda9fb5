/*
 * Booking form for a hospital admission. It prefills division, reserve date, bed-rank priorities,
 * same-room choice, notice and contact phones from the AdmissionInfoTask.Result passed in
 * arguments; without that result, it takes the division from the scanned barcode. The user picks
 * distinct bed ranks through dialogs, and checkConfirm enables submit only when every required
 * field is valid. HospitalizationPresenter sends the request and calls back one of four onReserve
 * methods, and each of them ends the loading state. On success the form is replaced by
 * HospitalizationSuccessFragment in the same container; otherwise an error dialog is shown.
 */
package org.pelnolia.app.hospitalization;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.home.AdmissionInfoTask;
import org.pelnolia.app.network.api.home.AdmissionReserveTask;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class HospitalizationFragment extends StateFragment implements HospitalizationView {

    public static final String SCAN_RESULT = "scan_result";
    public static final String KEY_PATIENT_UID = "patient_uid";

    /**
     * Fallback bed ranks, used when the result has no bed_rank_info. The two arrays are parallel:
     * index i of the codes pairs with index i of the names, so code "2" maps to the third name.
     */
    private static final String[] DEFAULT_BED_RANK_NAMES = {"VIP 病房", "一人病房", "二人病房", "三人病房"};
    private static final String[] DEFAULT_BED_RANK_NOS   = {"0",        "1",        "2",        "3"};

    private Toolbar toolBar;
    private TextView tvReserveNotice;
    private TextView tvDivision;
    private TextView tvReserveDate;
    private TextView tvReserveDateLabel;
    private TextView tvBedRank1;
    private TextView tvBedRank2;
    private TextView tvBedRank3;
    private TextView tvBedRank4;
    private TextView tvBedRank1Label;
    private TextView tvBedRank2Label;
    private TextView tvBedRank3Label;
    private TextView tvBedRank4Label;
    private TextView tvResetBedRank;
    private TextView tvSameRoomLabel;
    private TextView tvContact1Label;
    private RadioGroup rgSameRoom;
    private EditText etContact1;
    private EditText etContact2;
    private Button btnSubmit;
    private ProgressBar progressBar;

    private HospitalizationPresenter presenter;

    /**
     * Filled in onCreate from the arguments. Any of these stays null when there are no arguments
     * or a key is absent.
     */
    private String barcode;
    private String patientUid;
    /**
     * Held as yyyy/MM/dd. It is set only from an 8-character reserve_in_date, because the date
     * view cannot be tapped; without one, it stays null and submit stays disabled.
     */
    private String reserveDate;
    /**
     * Selected bed-rank codes in priority order; null or empty means unselected. The dialog keeps
     * a value from repeating one already chosen in another rank.
     */
    private String bedRankNo1;
    private String bedRankNo2;
    private String bedRankNo3;
    private String bedRankNo4;
    /**
     * Admission data from the "admission_data" argument. It may be null, and then the default bed
     * ranks and the barcode are used instead.
     */
    private AdmissionInfoTask.Result resultData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            barcode = getArguments().getString(SCAN_RESULT);
            patientUid = getArguments().getString(KEY_PATIENT_UID);
            resultData = (AdmissionInfoTask.Result) getArguments().getSerializable("admission_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospitalization, container, false);

        toolBar          = view.findViewById(R.id.toolbar);
        tvReserveDateLabel = view.findViewById(R.id.tv_reserve_date_label);
        tvBedRank1Label    = view.findViewById(R.id.tv_bed_rank1_label);
        tvBedRank2Label    = view.findViewById(R.id.tv_bed_rank2_label);
        tvBedRank3Label    = view.findViewById(R.id.tv_bed_rank3_label);
        tvBedRank4Label    = view.findViewById(R.id.tv_bed_rank4_label);
        tvSameRoomLabel    = view.findViewById(R.id.tv_same_room_label);
        tvContact1Label    = view.findViewById(R.id.tv_contact1_label);
        tvDivision      = view.findViewById(R.id.tv_division);
        tvReserveDate   = view.findViewById(R.id.tv_reserve_date);
        tvBedRank1      = view.findViewById(R.id.tv_bed_rank1);
        tvBedRank2      = view.findViewById(R.id.tv_bed_rank2);
        tvBedRank3      = view.findViewById(R.id.tv_bed_rank3);
        tvBedRank4      = view.findViewById(R.id.tv_bed_rank4);
        tvReserveNotice = view.findViewById(R.id.tv_reserve_notice);
        tvResetBedRank  = view.findViewById(R.id.tv_reset_bed_rank);
        rgSameRoom      = view.findViewById(R.id.rg_same_room);
        etContact1      = view.findViewById(R.id.et_contact1);
        etContact2      = view.findViewById(R.id.et_contact2);
        btnSubmit       = view.findViewById(R.id.btn_submit);
        progressBar     = view.findViewById(R.id.progress_bar);

        // context is inherited from StateFragment. The presenter reports back through the
        // HospitalizationView methods below.
        presenter = new HospitalizationPresenter(this, context);

        // 必填標籤加上紅色星號
        setRequiredLabel(tvReserveDateLabel, "預定住院日期");
        setRequiredLabel(tvBedRank1Label,    "病房床級第一順位");
        setRequiredLabel(tvBedRank2Label,    "病房床級第二順位");
        setRequiredLabel(tvSameRoomLabel,    "男女同住意願");
        setRequiredLabel(tvContact1Label,    "病人本人電話");

        // 有 resultData 直接帶入，無則從 barcode 取科別
        if (resultData != null && resultData.getData() != null) {
            AdmissionInfoTask.Result.DataBean data = resultData.getData();

            // The server's division_no wins. Otherwise characters 8 and 9 of the barcode, prefixed
            // with "0", are used: "12" at that spot gives "012". A barcode shorter than 10
            // characters leaves the division text unset.
            if (!TextUtils.isEmpty(data.getDivision_no())) {
                tvDivision.setText(DivisionUtils.parserDivisionNo(data.getDivision_no()));
            } else if (barcode != null && barcode.length() >= 10) {
                String divisionNo = "0" + barcode.substring(8, 10);
                tvDivision.setText(DivisionUtils.parserDivisionNo(divisionNo));
            }

            // An 8-character yyyyMMdd value becomes yyyy/MM/dd by inserting slashes after
            // characters 4 and 6. Any other length leaves reserveDate null.
            if (!TextUtils.isEmpty(data.getReserve_in_date()) && data.getReserve_in_date().length() == 8) {
                String raw = data.getReserve_in_date();
                reserveDate = raw.substring(0, 4) + "/" + raw.substring(4, 6) + "/" + raw.substring(6, 8);
                tvReserveDate.setText(reserveDate);
            }

            // Codes are taken as sent. getBedRankName shows "" for a code found neither in
            // bed_rank_info nor in the defaults, though the code itself is still kept.
            bedRankNo1 = data.getBed_rank_no1();
            bedRankNo2 = data.getBed_rank_no2();
            bedRankNo3 = data.getBed_rank_no3();
            bedRankNo4 = data.getBed_rank_no4();
            tvBedRank1.setText(getBedRankName(bedRankNo1));
            tvBedRank2.setText(getBedRankName(bedRankNo2));
            tvBedRank3.setText(getBedRankName(bedRankNo3));
            tvBedRank4.setText(getBedRankName(bedRankNo4));

            // Matched without regard to case. Any other value leaves the group unchecked, so
            // submit stays disabled until the user picks an option.
            if ("Y".equalsIgnoreCase(data.getMf_same_room_will())) {
                rgSameRoom.check(R.id.rb_same_room_yes);
            } else if ("N".equalsIgnoreCase(data.getMf_same_room_will())) {
                rgSameRoom.check(R.id.rb_same_room_no);
            }

            String reserveNotice = data.getReserve_notice();
            if (!TextUtils.isEmpty(reserveNotice)) {
                tvReserveNotice.setText(reserveNotice);
                tvReserveNotice.setVisibility(View.VISIBLE);
            }

            // Only the first two contacts fill the two phone fields; later entries are ignored.
            if (data.getContacts() != null) {
                if (data.getContacts().size() > 0) {
                    etContact1.setText(((AdmissionInfoTask.Result.Contact) data.getContacts().get(0)).getContact_phone());
                }
                if (data.getContacts().size() > 1) {
                    etContact2.setText(((AdmissionInfoTask.Result.Contact) data.getContacts().get(1)).getContact_phone());
                }
            }
        } else if (barcode != null && barcode.length() >= 10) {
            String divisionNo = "0" + barcode.substring(8, 10);
            tvDivision.setText(DivisionUtils.parserDivisionNo(divisionNo));
        }

        // 依 bed_rank_info 筆數顯示或隱藏第三、四順位
        applyBedRankVisibility(getBedRankCount());

        // 停用預定住院日期點選（不可選擇）
        tvReserveDate.setClickable(false);

        // 重新選取：清除所有病床等級欄位並隱藏重新選取按鈕
        tvResetBedRank.setOnClickListener(v -> {
            // Clearing every rank drops ranks 1 and 2 as well, so the checkConfirm call below
            // disables submit again.
            bedRankNo1 = null;
            bedRankNo2 = null;
            bedRankNo3 = null;
            bedRankNo4 = null;
            tvBedRank1.setText("");
            tvBedRank2.setText("");
            tvBedRank3.setText("");
            tvBedRank4.setText("");
            tvResetBedRank.setVisibility(View.GONE);
            checkConfirm();
        });

        // Each view passes its own rank index, which decides both which field the pick is stored
        // in and which other picks are excluded.
        tvBedRank1.setOnClickListener(v -> showBedRankDialog(tvBedRank1, 1));
        tvBedRank2.setOnClickListener(v -> showBedRankDialog(tvBedRank2, 2));
        tvBedRank3.setOnClickListener(v -> showBedRankDialog(tvBedRank3, 3));
        tvBedRank4.setOnClickListener(v -> showBedRankDialog(tvBedRank4, 4));

        rgSameRoom.setOnCheckedChangeListener((group, checkedId) -> checkConfirm());

        // Only the first contact is watched, since it alone is required. Each text change re-runs
        // checkConfirm.
        etContact1.addTextChangedListener(new TextValidator(etContact1) {
            @Override
            public void validate(TextView textView, String text) {
                checkConfirm();
            }
        });

        btnSubmit.setOnClickListener(v -> {
            // Any state other than the yes button maps to "N". Submit is enabled only once some
            // button is checked, so in practice this reflects an explicit choice.
            String mfSameRoomWill = rgSameRoom.getCheckedRadioButtonId() == R.id.rb_same_room_yes ? "Y" : "N";
            // Turns yyyy/MM/dd back into yyyyMMdd for the request. checkConfirm keeps submit
            // disabled while reserveDate is empty.
            String reserveInDate = reserveDate.replace("/", "");
            String contact1 = etContact1.getText().toString().trim();
            String contact2 = etContact2.getText().toString().trim();

            // 送出等待開始：disable submit、show loading
            btnSubmit.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            // Ranks 3 and 4 may be null here when they are hidden or left unselected.
            presenter.submitReservation(barcode, reserveInDate, bedRankNo1, bedRankNo2, bedRankNo3, bedRankNo4,
                    mfSameRoomWill, contact1, contact2);
        });

        // First evaluation after prefill. It sets submit and the reset link from the prefilled
        // values before the user touches anything.
        checkConfirm();

        return view;
    }

    @Override
    public void onReserveSuccess(AdmissionReserveTask.Result.DataBean data) {
        // 送出等待結束：enable submit、hide loading
        btnSubmit.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // Forwards the response texts, plus the patientUid received in arguments, to the success
        // screen.
        HospitalizationSuccessFragment successFragment = new HospitalizationSuccessFragment();
        Bundle args = new Bundle();
        args.putString("success_msg", data.getSuccess_msg());
        args.putString("inpatient_instructions_title", data.getInpatient_instructions_title());
        args.putString("inpatient_instructions_url", data.getInpatient_instructions_url());
        args.putString("inpatient_consent_title", data.getInpatient_consent_title());
        args.putString("inpatient_consent_url", data.getInpatient_consent_url());
        args.putString("patient_uid", patientUid);
        successFragment.setArguments(args);

        // Replacing in the same container removes this form, so the booking cannot be submitted
        // twice from it.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.tab_hospitalization_container, successFragment)
                .commit();
    }

    @Override
    public void onReserveFail(String resultCode, String resultMsgZhTw, AdmissionInfoTask.Result.AdmissionCenterContact admissionCenter) {
        // 送出等待結束：enable submit、hide loading
        btnSubmit.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // 優先用預約失敗回傳的聯絡資訊，無則使用入院中心資訊
        AdmissionInfoTask.Result.AdmissionCenterContact contact = admissionCenter;
        // A failure contact without a phone counts as missing. The admission center from the
        // original info result is the fallback.
        if (contact == null || TextUtils.isEmpty(contact.getPhone())) {
            AdmissionInfoTask.Result.DataBean data = resultData != null ? resultData.getData() : null;
            contact = data != null ? data.getAdmission_center() : null;
        }
        // Shows the phone-bearing dialog only when some contact has a phone; otherwise it falls
        // back to the plain API error dialog.
        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            DialogTools.showAdmissionCenterErrorDialog(context, getParentFragmentManager(), resultCode, resultMsgZhTw,
                    contact.getPhone(), contact.getExt());
        } else {
            DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), resultCode, resultMsgZhTw);
        }
    }

    @Override
    public void onReserveConnectionFail() {
        // 送出等待結束：enable submit、hide loading
        btnSubmit.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // Network failures get fixed messages, since there is no server result code to show.
        DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "連線失敗", "請確認網路連線後再試");
    }

    @Override
    public void onReserveSystemError() {
        // 送出等待結束：enable submit、hide loading
        btnSubmit.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "系統異常", "請稍後再試");
    }

    /**
     * 取得病床等級筆數（從 resultData 的 bed_rank_info）
     */
    private int getBedRankCount() {
        // Counts the server's bed ranks; a missing or empty list falls back to the 4 defaults. For
        // example, 2 entries hide ranks 3 and 4.
        if (resultData != null && resultData.getData() != null
                && resultData.getData().getBed_rank_info() != null
                && !resultData.getData().getBed_rank_info().isEmpty()) {
            return resultData.getData().getBed_rank_info().size();
        }
        return DEFAULT_BED_RANK_NOS.length;
    }

    /**
     * 依病床等級筆數顯示或隱藏第三、四順位選單，並清除隱藏選單的已選值
     */
    private void applyBedRankVisibility(int count) {
        // A count of 3 shows rank 3 and hides rank 4; a count of 2 or less hides both.
        boolean show3 = count >= 3;
        boolean show4 = count >= 4;
        tvBedRank3Label.setVisibility(show3 ? View.VISIBLE : View.GONE);
        tvBedRank3.setVisibility(show3 ? View.VISIBLE : View.GONE);
        tvBedRank4Label.setVisibility(show4 ? View.VISIBLE : View.GONE);
        tvBedRank4.setVisibility(show4 ? View.VISIBLE : View.GONE);
        // Clearing hidden ranks keeps a value the user can no longer see or change out of the
        // submission and out of the dialog's exclusion list.
        if (!show3) { bedRankNo3 = null; tvBedRank3.setText(""); }
        if (!show4) { bedRankNo4 = null; tvBedRank4.setText(""); }
    }

    private String getBedRankName(String bedRankNo) {
        // An empty code displays as blank rather than being looked up.
        if (TextUtils.isEmpty(bedRankNo)) return "";
        // The server's list is searched first, then the defaults. With no bed_rank_info, code "1"
        // resolves to the second default name.
        if (resultData != null && resultData.getData() != null && resultData.getData().getBed_rank_info() != null) {
            for (AdmissionInfoTask.Result.BedRankInfo info : resultData.getData().getBed_rank_info()) {
                if (bedRankNo.equals(info.getBed_rank_no())) {
                    return info.getBed_rank_name();
                }
            }
        }
        for (int i = 0; i < DEFAULT_BED_RANK_NOS.length; i++) {
            if (DEFAULT_BED_RANK_NOS[i].equals(bedRankNo)) return DEFAULT_BED_RANK_NAMES[i];
        }
        return "";
    }

    private void checkConfirm() {
        // Required: a reserve date not before today, ranks 1 and 2, a same-room choice, and a
        // non-empty first contact. Today's date passes because isBeforeToday is strictly before.
        boolean pass = !TextUtils.isEmpty(reserveDate)
                && !isBeforeToday(reserveDate)
                && !TextUtils.isEmpty(bedRankNo1)
                && !TextUtils.isEmpty(bedRankNo2)
                && rgSameRoom.getCheckedRadioButtonId() != -1
                && etContact1.getText().length() > 0;
        btnSubmit.setEnabled(pass);

        // 若任一順位已有選擇，顯示「重新選取」按鈕
        boolean hasAnyBedRank = !TextUtils.isEmpty(bedRankNo1)
                || !TextUtils.isEmpty(bedRankNo2)
                || !TextUtils.isEmpty(bedRankNo3)
                || !TextUtils.isEmpty(bedRankNo4);
        tvResetBedRank.setVisibility(hasAnyBedRank ? View.VISIBLE : View.GONE);
    }

    private boolean isBeforeToday(String reserveDate) {
        try {
            // Expects yyyy/MM/dd. A null date, missing part or non-number throws and is caught,
            // returning false, so a malformed date is not rejected by this check.
            String[] parts = reserveDate.split("/");
            int year  = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day   = Integer.parseInt(parts[2]);
            Calendar today = Calendar.getInstance();
            // Zeroing the time fields makes the comparison purely by date, so a date equal to
            // today is not before it.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Calendar selected = Calendar.getInstance();
            // Calendar is lenient by default, so an out-of-range month or day rolls over into a
            // later date instead of throwing.
            selected.set(year, month - 1, day, 0, 0, 0);
            selected.set(Calendar.MILLISECOND, 0);
            return selected.before(today);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 將必填欄位標籤加上紅色星號
     */
    private void setRequiredLabel(TextView tv, String label) {
        // The span starts at label.length() + 1 to skip the space. A 6-character label gives a
        // full length of 8, so only the asterisk at index 7 is colored.
        String full = label + " *";
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(new ForegroundColorSpan(Color.RED),
                label.length() + 1, full.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        //do nothing
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-installs the toolbar as the action bar on every resume, with an empty title and an up
        // button that triggers the activity's back handling.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private void showBedRankDialog(TextView target, int rankIndex) {
        String[] displayNames;
        String[] displayNos;

        // Options come from the server's bed_rank_info when it is present and non-empty; otherwise
        // they come from the defaults. This is the same rule as getBedRankCount.
        if (resultData != null && resultData.getData() != null
                && resultData.getData().getBed_rank_info() != null
                && !resultData.getData().getBed_rank_info().isEmpty()) {
            List<AdmissionInfoTask.Result.BedRankInfo> infoList = resultData.getData().getBed_rank_info();
            displayNames = new String[infoList.size()];
            displayNos   = new String[infoList.size()];
            for (int i = 0; i < infoList.size(); i++) {
                displayNames[i] = infoList.get(i).getBed_rank_name();
                displayNos[i]   = infoList.get(i).getBed_rank_no();
            }
        } else {
            displayNames = DEFAULT_BED_RANK_NAMES;
            displayNos   = DEFAULT_BED_RANK_NOS;
        }

        // 排除已被其他順位選取的選項，避免重複選擇（當前欄位的值視為可用）
        List<String> usedOthers = new ArrayList<>();
        if (rankIndex != 1 && !TextUtils.isEmpty(bedRankNo1)) usedOthers.add(bedRankNo1);
        if (rankIndex != 2 && !TextUtils.isEmpty(bedRankNo2)) usedOthers.add(bedRankNo2);
        if (rankIndex != 3 && !TextUtils.isEmpty(bedRankNo3)) usedOthers.add(bedRankNo3);
        if (rankIndex != 4 && !TextUtils.isEmpty(bedRankNo4)) usedOthers.add(bedRankNo4);

        // Names and codes are filtered together so their indices stay aligned. If rank 1 holds
        // "0", rank 2's dialog lists the other three defaults.
        List<String> filteredNames = new ArrayList<>();
        List<String> filteredNos   = new ArrayList<>();
        for (int i = 0; i < displayNos.length; i++) {
            if (!usedOthers.contains(displayNos[i])) {
                filteredNames.add(displayNames[i]);
                filteredNos.add(displayNos[i]);
            }
        }
        // The click handler indexes these filtered arrays, not displayNos, because which refers to
        // the shortened list.
        String[] itemNames = filteredNames.toArray(new String[0]);
        String[] itemNos   = filteredNos.toArray(new String[0]);

        new AlertDialog.Builder(context)
                .setTitle("選擇病房等級")
                .setItems(itemNames, (dialog, which) -> {
                    // Stores the picked code in the field for this rank, then re-runs checkConfirm
                    // to update submit and the reset link.
                    target.setText(itemNames[which]);
                    String no = itemNos[which];
                    switch (rankIndex) {
                        case 1: bedRankNo1 = no; break;
                        case 2: bedRankNo2 = no; break;
                        case 3: bedRankNo3 = no; break;
                        case 4: bedRankNo4 = no; break;
                    }
                    checkConfirm();
                })
                .show();
    }
}
