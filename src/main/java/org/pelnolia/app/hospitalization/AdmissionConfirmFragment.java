/*
 * Shows one admission notice, taken from a task passed in the fragment arguments, and lets the
 * patient agree or disagree with the arranged bed. onCreate reads the task, and onCreateView pulls
 * its admission info and hands it to the bind methods, each of which accepts a null info. A reply
 * status of "Y" or "N" marks the notice as already answered: the header shows when it was answered
 * and only an OK button appears. Any other status shows Agree and Disagree, which send the answer
 * through callReplyApi and return to the previous screen on success.
 */
package org.pelnolia.app.hospitalization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.home.AdmissionReplyTask;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class AdmissionConfirmFragment extends StateFragment {

    /**
     * Argument key under which the caller stores the serializable task bean that onCreate reads
     * back.
     */
    public static final String INTENT_KEY_DATA = "taskData";

    private Toolbar toolbar;
    /**
     * Set once in onCreate and stays null when there are no arguments or no entry under the key.
     * callReplyApi reads it again at click time instead of reusing the info resolved in
     * onCreateView.
     */
    private HomeGetTasks.Result.DataBean.TasksBean taskBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key yields null here, which the bind methods show as a pending notice with
            // an empty table.
            taskBean = (HomeGetTasks.Result.DataBean.TasksBean) getArguments().getSerializable(INTENT_KEY_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_admission_confirm, container, false);

        toolbar = v.findViewById(R.id.toolbar);
        TextView tvHeader = v.findViewById(R.id.tv_header);
        TextView tvDivision = v.findViewById(R.id.tv_division);
        TextView tvBedRank = v.findViewById(R.id.tv_bed_rank);
        TextView tvArrangeDate = v.findViewById(R.id.tv_arrange_date);
        TextView tvArrangeTime = v.findViewById(R.id.tv_arrange_time);
        TextView tvDescription = v.findViewById(R.id.tv_description);
        LinearLayout llContact = v.findViewById(R.id.ll_contact);
        TextView tvContact = v.findViewById(R.id.tv_contact);
        Button btnDisagree = v.findViewById(R.id.btn_disagree);
        Button btnAgree = v.findViewById(R.id.btn_agree);
        Button btnOk = v.findViewById(R.id.btn_ok);

        // Resolved once so every bind call below works on the same info object; it is null when
        // the task or its admission info is absent.
        HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info = taskBean != null ? taskBean.getAdmission_info() : null;

        bindHeader(tvHeader, info);
        bindTable(tvDivision, tvBedRank, tvArrangeDate, tvArrangeTime, info);
        bindDescription(tvDescription, info);
        bindContact(llContact, tvContact, info);
        bindButtons(btnDisagree, btnAgree, btnOk, info);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar setup needs the host's support action bar, so it is skipped when the context is
        // not an AppCompatActivity. The MainActivity cast at the end of this block relies on that
        // host as well.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;

            activity.setSupportActionBar(toolbar);
            // The title goes into a custom TextView inside the toolbar, and the built-in action
            // bar title is blanked on the next lines so the two titles do not both show.
            TextView titleText = toolbar.findViewById(R.id.title);
            if (titleText != null) {
                titleText.setText("住院通知");
            }
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);

            toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

            ((MainActivity) this.context).hideBottomNavigation();
        }
    }

    /**
     * Either "Y" or "N" counts as answered. update_date is expected as eight characters in year,
     * month, day order, and characters 4-5 and 6-7 give "MM/DD". A null value or any other length
     * falls back to "--/--".
     */
    private void bindHeader(TextView tvHeader, HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info) {
        String replyStatus = info != null ? info.getReply_status() : null;
        if ("Y".equals(replyStatus) || "N".equals(replyStatus)) {
            String updateDate = info.getUpdate_date();
            String date = "--/--";
            if (updateDate != null && updateDate.length() == 8) {
                date = updateDate.substring(4, 6) + "/" + updateDate.substring(6, 8);
            }
            String agreeText = "Y".equals(replyStatus) ? "已同意" : "已不同意";
            tvHeader.setText(String.format("已於%s確認（%s）", date, agreeText));
        } else {
            tvHeader.setText("已為您安排好床位，請點選確認");
        }
    }

    /**
     * Fills the summary table only when info exists; otherwise the views keep their layout text.
     * An eight-character date becomes "yyyy/MM/dd" and a four-character time becomes "HH:mm", so
     * "1430" shows as "14:30". A value of any other length leaves its cell unchanged instead of
     * showing the raw text.
     */
    private void bindTable(TextView tvDivision, TextView tvBedRank, TextView tvArrangeDate, TextView tvArrangeTime,
                           HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info) {
        if (info != null) {
            tvDivision.setText(DivisionUtils.parserDivisionNo(info.getDivision_no()));
            // defaultString turns a null rank into an empty string, so the cell is cleared rather
            // than failing.
            tvBedRank.setText(StringUtils.defaultString(info.getBed_rank()));

            String arrangeDate = info.getArrange_date();
            if (arrangeDate != null && arrangeDate.length() == 8) {
                tvArrangeDate.setText(arrangeDate.substring(0, 4) + "/"
                        + arrangeDate.substring(4, 6) + "/"
                        + arrangeDate.substring(6, 8));
            }

            String arrangeTime = info.getArrange_time();
            if (arrangeTime != null && arrangeTime.length() == 4) {
                tvArrangeTime.setText(arrangeTime.substring(0, 2) + ":" + arrangeTime.substring(2, 4));
            }
        }
    }

    /**
     * A non-empty reply_notice from the server takes precedence over both built-in texts.
     * Otherwise "N" gets the rebooking text, and every other status, including null, gets the
     * check-in instructions. Both built-in texts end with a label for the phone number that
     * bindContact shows below.
     */
    private void bindDescription(TextView tvDescription, HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info) {
        String notice = info != null ? info.getReply_notice() : null;
        if (!StringUtils.isEmpty(notice)) {
            tvDescription.setText(notice);
        } else {
            String replyStatus = info != null ? info.getReply_status() : null;
            if ("N".equals(replyStatus)) {
                tvDescription.setText("您不同意目前本院為您安排床級或入院報到時間，為確保您的住院流程順利，請您致電住院中心以為您重新安排入院事宜，本院住院中心聯絡電話：");
            } else {
                tvDescription.setText("為確保您的住院流程順利，請攜帶健保卡、身分證以及盥洗用品至住院中心辦理報到手續(報到時間17:00以後請至急診櫃台報到；週六12:30以後及週日請至本館一樓12、13號櫃台報到)。如有疑慮，請致電住院中心詢問。\n本院住院中心聯絡電話：");
            }
        }
    }

    private void bindContact(LinearLayout llContact, TextView tvContact,
                             HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info) {
        HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean.ContactBean contact =
                info != null ? info.getContact() : null;

        // The contact row is shown only when the phone is non-empty; a contact that has extensions
        // but no phone hides the row.
        if (contact != null && !StringUtils.isEmpty(contact.getPhone())) {
            tvContact.setText(formatPhone(contact.getPhone(), contact.getExt()));
            llContact.setVisibility(View.VISIBLE);
        } else {
            llContact.setVisibility(View.GONE);
        }
    }

    /**
     * Only the buttons for the current state are made visible here; the others keep the visibility
     * the layout gives them. Once the notice is answered, OK just goes back without sending any
     * request.
     */
    private void bindButtons(Button btnDisagree, Button btnAgree, Button btnOk,
                             HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info) {
        String replyStatus = info != null ? info.getReply_status() : null;

        if ("Y".equals(replyStatus) || "N".equals(replyStatus)) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(v -> getActivity().onBackPressed());
        } else {
            btnDisagree.setVisibility(View.VISIBLE);
            btnAgree.setVisibility(View.VISIBLE);

            // Both buttons are passed along so callReplyApi can lock and unlock them as a pair.
            btnDisagree.setOnClickListener(v -> callReplyApi("N", btnDisagree, btnAgree));
            btnAgree.setOnClickListener(v -> callReplyApi("Y", btnDisagree, btnAgree));
        }
    }

    /**
     * Sends the chosen reply, "Y" or "N", for this notice. The message number, the owner's meta id
     * and the stored user id must all be present. If any of them is null, the method returns
     * before touching the buttons, so nothing visible happens on the tap.
     */
    private void callReplyApi(String reply, Button btnDisagree, Button btnAgree) {
        HomeGetTasks.Result.DataBean.TasksBean.AdmissionInfoBean info =
                taskBean != null ? taskBean.getAdmission_info() : null;

        if (info == null) return;

        String msgNo = info.getMsg_no();
        String metaOwnerId = taskBean.getOwner() != null ? taskBean.getOwner().getMeta_owner_id() : null;
        String userId = SharedPreferencesUtils.getUserId(context);

        if (msgNo == null || metaOwnerId == null || userId == null) return;

        // Both buttons are disabled before the request to block a second reply. Every failure path
        // below re-enables them, unless the screen has already been left.
        btnDisagree.setEnabled(false);
        btnAgree.setEnabled(false);

        try {
            new AdmissionReplyTask(context, msgNo, reply, metaOwnerId, userId,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object responseRawData) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                // Callbacks can arrive after the fragment is detached, when
                                // getActivity would return null, so each handler checks isAdded
                                // first. On success the buttons stay disabled because the screen
                                // is popped.
                                if (!isAdded()) return;
                                getActivity().onBackPressed();
                            });
                        }

                        @Override
                        public void resultFail(Object failResult) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnDisagree.setEnabled(true);
                                btnAgree.setEnabled(true);
                                // The cast assumes resultFail always receives an
                                // AbstractRequest.FailResult, whose title and message fill the
                                // error dialog.
                                AbstractRequest.FailResult f = (AbstractRequest.FailResult) failResult;
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), f.getTitle(), f.getMessage());
                            });
                        }

                        @Override
                        public void initConnectionFail() {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnDisagree.setEnabled(true);
                                btnAgree.setEnabled(true);
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "連線失敗", "請確認網路連線後再試");
                            });
                        }

                        @Override
                        public void certificateVerifyFail() {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                // Certificate and session-timeout failures only unlock the buttons
                                // and show no dialog here.
                                if (!isAdded()) return;
                                btnDisagree.setEnabled(true);
                                btnAgree.setEnabled(true);
                            });
                        }

                        @Override
                        public void errorStatusCode(int statusCode) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnDisagree.setEnabled(true);
                                btnAgree.setEnabled(true);
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "系統異常", "請稍後再試");
                            });
                        }

                        @Override
                        public void jsonParsingFail(int errorCode, String responseStr) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnDisagree.setEnabled(true);
                                btnAgree.setEnabled(true);
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "系統異常", "請稍後再試");
                            });
                        }

                        @Override
                        public void sessionTimeout(Object failResult) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnDisagree.setEnabled(true);
                                btnAgree.setEnabled(true);
                            });
                        }
                    }, null).execute();
        } catch (Exception e) {
            // Reached when building or starting the task throws synchronously. The buttons are
            // unlocked directly because this code already runs on the click thread.
            btnDisagree.setEnabled(true);
            btnAgree.setEnabled(true);
        }
    }

    /**
     * Reformats a ten-digit number that starts with 0 as a two-digit area code followed by two
     * groups of four digits, so "0223456789" becomes "(02)2345-6789". Any other phone passes
     * through unchanged. A non-empty extension list is appended, so ["12","34"] adds " 分機 12、34".
     */
    private String formatPhone(String phone, List<String> ext) {
        String formattedPhone = phone;
        if (phone != null && phone.length() == 10 && phone.startsWith("0")) {
            formattedPhone = "(" + phone.substring(0, 2) + ")" + phone.substring(2, 6) + "-" + phone.substring(6, 10);
        }

        if (ext != null && !ext.isEmpty()) {
            formattedPhone += " 分機 " + StringUtils.join(ext, "、");
        }

        return formattedPhone;
    }

    /**
     * Nothing is saved or restored here; when the fragment is recreated, onCreate reads the task
     * again from the arguments.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }
}
