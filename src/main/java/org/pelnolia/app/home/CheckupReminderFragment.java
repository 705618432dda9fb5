/*
 * Shows one booked examination task from the arguments: header, date, item, division and location,
 * plus its reminder setting. On view creation the task's local reminder row is read, or created
 * with a one-day default and scheduled. A related-instructions request is also started, and its
 * result is kept for the questions screen. Clicks open the instructions fragment, a local
 * how-to-get-there page, a delete menu or the reminder picker dialog. The picker's answer arrives
 * in onActivityResult, which updates the stored reminder and reschedules it under the stored
 * request code.
 */
package org.pelnolia.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.more.MoreWebViewFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.home.ExaminationRelated;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.registration.ReminderModel;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.dialog.ReminderScheduleDialogFragment;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

public class CheckupReminderFragment extends StateFragment implements View.OnClickListener {
    private final String TAG = CheckupReminderFragment.class.getName();
    private Toolbar toolBar;
    private TextView tvTitleCheckupTime, tvCheckupTip,
            tvExaminationTime, tvExaminationItem,
            tvPosition, tvLocation, tvNotification, tvGo;
    private RelativeLayout rlQuestions;
    public static final String INTENT_KEY_Data = "home_tasks_bean";
    /**
     * Task shown by this screen, read from the arguments in onCreate; the view, reminder and click
     * code dereference it without a null check, so the arguments must carry it.
     */
    private HomeGetTasks.Result.DataBean.TasksBean result;
    private ImageView ivMore, ivEditTime;
    /**
     * Ties the reminder dialog's answer back to this fragment through setTargetFragment;
     * onActivityResult ignores any other request code.
     */
    private final int REQUEST_CODE_OK = 111;
    /**
     * Position preselected in the reminder dialog, and the fallback when the dialog's result has
     * no remindIndex extra; only onActivityResult changes it, so each new instance starts at 6
     * again.
     */
    private int remindIndex = 6;
    /**
     * Set only when the related-instructions request succeeds; until then it is null, and the
     * questions screen receives null under its key.
     */
    private ExaminationRelated.Result.Data inspectionData;
    private String examtypeName = "", instructions = "";

    public CheckupReminderFragment() {
    }
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the serialized task stored under INTENT_KEY_Data by whoever opened this fragment.
        if(getArguments().getSerializable(INTENT_KEY_Data) !="") {
            result = (HomeGetTasks.Result.DataBean.TasksBean) getArguments().getSerializable(INTENT_KEY_Data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkup_reminder, container, false);

        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitleCheckupTime = (TextView) view.findViewById(R.id.tv_title_checkup_time);
        tvCheckupTip = (TextView) view.findViewById(R.id.tv_checkup_tip);
        tvExaminationTime = (TextView) view.findViewById(R.id.tv_examination_time);
        tvExaminationItem = (TextView) view.findViewById(R.id.tv_examination_item);
        tvPosition = (TextView) view.findViewById(R.id.tv_position);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        rlQuestions = (RelativeLayout) view.findViewById(R.id.rl_questions);
        tvGo = (TextView) view.findViewById(R.id.tv_go);
        ivMore = (ImageView) view.findViewById(R.id.iv_more);
        ivEditTime = (ImageView) view.findViewById(R.id.iv_edit_time);
        tvNotification = (TextView) view.findViewById(R.id.tv_notification);

        // All four clickable views share this fragment's onClick, which switches on the view id.
        rlQuestions.setOnClickListener(this);
        tvGo.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivEditTime.setOnClickListener(this);
        // Order matters: the views must be bound before initView and the reminder check write to
        // them, and the reminder check needs the task's uuid.
        initView();
        checkIsExistInRemindTbl(AlarmReceiver.class, result, result.getMeta_task_uuid());
        // The division number goes through parserDivisionCode here, the same conversion used to
        // name the local how-to-get-there page.
        callExaminationRelatedAPI(DivisionUtils.parserDivisionCode(result.getExamination_info().getDivisionno()), result.getExamination_info().getExamination_type_no());
        return view;
    }

    /**
     * Fills the static text from the task's examination info; the header and the time line format
     * the same date, once with parserDateFormat and once with the slash variant, each followed by
     * the weekday text and start time.
     */
    private void initView() {
        tvTitleCheckupTime.setText(String.format("您 已預約%s(%s)%s\n%s"
                , DateUtils.parserDateFormat(result.getExamination_info().getExamination_date()),
                DateUtils.parserDayOfWeekText(result.getExamination_info().getExamination_date()),
                DateUtils.parserStartSeeTimeFormat(result.getExamination_info().getExamination_time()),
                result.getExamination_info().getExamination_type_name()));

        tvCheckupTip.setText(result.getDescription());
        tvExaminationTime.setText(String.format("%s(%s)%s", DateUtils.parserDateFormatSlash(result.getExamination_info().getExamination_date()),
                DateUtils.parserDayOfWeekText(result.getExamination_info().getExamination_date()),
                DateUtils.parserStartSeeTimeFormat(result.getExamination_info().getExamination_time())));
        tvExaminationItem.setText(result.getExamination_info().getExamination_type_name());
        tvPosition.setText(DivisionUtils.parserDivisionNo(result.getExamination_info().getDivisionno()));
        tvLocation.setText(result.getExamination_info().getResourcelocation());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is reapplied when this fragment returns after the
        // instructions or web view fragment is popped; the host must also be a MainActivity, since
        // that cast is unchecked.
        if(context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolBar);
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            ((TextView) toolBar.findViewById(R.id.title)).setText("檢查行程");
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).hideBottomNavigation();
        }
    }
    /**
     * Pops the top entry of this fragment's back stack, returning to the previous entry.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_questions:
                // Passes inspectionData as it stands, or null if the request has not succeeded
                // yet; this uses the fragment's own manager and the home tab container, unlike the
                // how-to-get-there case.
                RelatedInstructionsFragment fragment = new RelatedInstructionsFragment();
                Bundle args = new Bundle();
                args.putParcelable("inspection_result", inspectionData);
                fragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.tab_home_container, fragment, "inspection_blood_fragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.tv_go:
                if(result.getExamination_info().getDivisionno() !=null)
                {
                    // Points at a page under the app's files directory named F2_ plus the division
                    // code; for code X the URL ends in local_html/F2_X.html.
                    String rdir = "file:///" + getActivity().getFilesDir() + "/local_html/";

                    MoreWebViewFragment moreWebViewFragment = new MoreWebViewFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("title", "如何前往");
                    args2.putString("url", rdir + "F2_"+DivisionUtils.parserDivisionCode(result.getExamination_info().getDivisionno())+".html");
                    moreWebViewFragment.setArguments(args2);
                    FragmentTransaction fgtMoreTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The web view replaces whatever container holds this fragment's view, found
                    // through its parent's id, using the activity's fragment manager.
                    fgtMoreTransaction.replace(((ViewGroup) getView().getParent()).getId(), moreWebViewFragment, "moreWebViewFragment");
                    fgtMoreTransaction.addToBackStack(null);
                    fgtMoreTransaction.commit();
                    break;
                }
                // Without a division number, nothing is opened
                break;
            case R.id.iv_more:
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_delete, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                DialogTools.showDeleteTaskDialog(getFragmentManager(), "刪除後，首頁將不再出現此牌卡", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming records the task uuid through
                                        // insertHomeIsShowSettings and shows a toast; this screen
                                        // is not closed here.
                                        new LocalDBHelper(context).insertHomeIsShowSettings(result.getMeta_task_uuid());
                                        ToastUtils.showToast(context, "刪除通知", Toast.LENGTH_SHORT);
                                    }
                                }, null);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
                break;
            case R.id.iv_edit_time:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ReminderScheduleDialogFragment editNameDialogFragment = new ReminderScheduleDialogFragment();
                Bundle bundle = new Bundle();
                // The dialog gets every RemindType label plus the current index, so the
                // remindIndex it returns is a position in that list.
                bundle.putStringArrayList("items",getItems());
                bundle.putInt("selected", remindIndex);
                editNameDialogFragment.setTargetFragment(this, REQUEST_CODE_OK);//设置请求码
                editNameDialogFragment.setArguments(bundle);
                editNameDialogFragment.show(fm, "Dialog");
                break;
        }
    }
    /**
     * Lists each RemindType's label in enum order; onActivityResult turns the chosen position back
     * into a type with RemindType.getType.
     */
    private ArrayList<String> getItems(){
        ArrayList<String> items = new ArrayList<>();
        for (RemindType item: RemindType.values()) {
            items.add(String.valueOf(item.getRegWord()));
        }

        return items;
    }

    /**
     * Writes the new remind type and the two flag strings to the task's row, then reads the row
     * back to reschedule with its existing request code; with no row for the uuid, nothing is
     * scheduled.
     */
    private void updateRegRemind(Class<?> cls, HomeGetTasks.Result.DataBean.TasksBean item, RemindType remindType, String noticketon, String status){
        LocalDBHelper localDB = new LocalDBHelper(context);
        localDB.updateLocalNotifySettings(item.getMeta_task_uuid(), noticketon, status, remindType);
        ReminderModel reminderModel = localDB.getRemindRequestCodeByUuid(item.getMeta_task_uuid());
        if (reminderModel != null){
            setRegRedmind(cls, item, remindType, reminderModel.getRequestCode());
        }
    }

    private void cancelReminder(Class<?> cls, String meta_task_uuid){
        LocalDBHelper localDB = new LocalDBHelper(context);
        ReminderModel reminderModel = localDB.getRemindRequestCodeByUuid(meta_task_uuid);
        NotificationScheduler.cancelReminder(context, cls, reminderModel.getRequestCode());
    }

    /**
     * Title is the booking date, the raw examination time and the type name; the message is the
     * task description; scheduling for the examination date and time is left to
     * AlarmPermissionHelper.
     */
    private void setRegRedmind(Class<?> cls, HomeGetTasks.Result.DataBean.TasksBean item, RemindType remindType, String requestCode){

        String title = "您 已預約"+DateUtils.parserDateFormat(item.getExamination_info().getExamination_date())
                +" "+item.getExamination_info().getExamination_time()+item.getExamination_info().getExamination_type_name();
        String message = item.getDescription();

        AlarmPermissionHelper.setRegReminderWithPermissionCheck(context, cls, item.getExamination_info().getExamination_date(),
                item.getExamination_info().getExamination_time(), remindType, title, message, requestCode);
    }

    /**
     * Creates a row keyed by the task uuid, with a request code from the current time formatted by
     * DATE_FORMAT_DAY_TO_SEC, then schedules under that same code so later updates can reuse it.
     */
    private void insertRegRemind(Class<?> cls, HomeGetTasks.Result.DataBean.TasksBean item, RemindType remindType){
        String requestCode = DateUtils.DATE_FORMAT_DAY_TO_SEC.format(new Date());
        new LocalDBHelper(context).insertLocalNotifySettings(item.getMeta_task_uuid(), requestCode, remindType, item.getSeedate());
        setRegRedmind(cls, item, remindType, requestCode);
    }
    /**
     * With no stored row, a OneDay reminder is inserted and scheduled and tvNotification keeps its
     * layout text; otherwise the stored notification type, kept as a numeric string, is parsed and
     * its label shown.
     */
    private void checkIsExistInRemindTbl(Class<?> cls, HomeGetTasks.Result.DataBean.TasksBean item, String uuid){
        LocalDBHelper localDB = new LocalDBHelper(context);
        ReminderModel reminderModel = localDB.getRemindRequestCodeByUuid(uuid);
        if (reminderModel == null) {
            RemindType remindType = RemindType.OneDay;
            insertRegRemind(cls, item, remindType);
        }else{
            tvNotification.setText(String.valueOf(RemindType.getType(Integer.parseInt(reminderModel.getNotificationType())).getRegWord()));
        }
    }

    /**
     * Sends divno and examtypeNo as a GET only when the network is connected; otherwise, or on any
     * failure callback or exception, inspectionData stays as it was.
     */
    private void callExaminationRelatedAPI(String divisionno, String examtypeNo){
        if (NetworkUtils.isNetworkConnected(context)) {
            ArrayMap<String, String> requestJson = new ArrayMap<>();
            requestJson.put("divno", divisionno);
            requestJson.put("examtypeNo", examtypeNo);
            try {
                new ExaminationRelated(context, IRequest.Method.GET, requestJson, new AbstractRequest.ResultReceivedListener(){

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void resultSuccess(Object inputStream) {
                        // The listener receives a generic object, so it is written back to JSON
                        // and parsed again to get a typed ExaminationRelated.Result.
                        Gson gson = new Gson();
                        String str = gson.toJson(inputStream);
                        ExaminationRelated.Result bloodResults = gson.fromJson(str, ExaminationRelated.Result.class);
                        inspectionData = bloodResults.getData();

                    }

                    @Override
                    public void resultFail(Object inputStream) {


                    }

                    @Override
                    public void initConnectionFail() {

                    }

                    @Override
                    public void jsonParsingFail(int statusCode, String errorResponse) {

                    }

                    @Override
                    public void sessionTimeout(Object inputstream) {

                    }

                    @Override
                    public void errorStatusCode(int errorStatusCode) {

                    }
                }, null).execute();
            }catch (Exception e){

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers from the reminder dialog are handled; a cancelled dialog changes nothing.
        switch (requestCode){
            case REQUEST_CODE_OK:

                if(resultCode == Activity.RESULT_OK){
                    // This local shadows the task field, hence this.result below; it holds the
                    // chosen label, shown as is.
                    String result = data.getStringExtra("Result");
                    remindIndex = data.getIntExtra("remindIndex", 6);
                    tvNotification.setText(result);
                    // The returned index becomes the RemindType, and both flag arguments are
                    // passed as 1.
                    updateRegRemind(AlarmReceiver.class, this.result, RemindType.getType(remindIndex), "1", "1");
                }
                break;

            default:
                break;
        }
    }
}
