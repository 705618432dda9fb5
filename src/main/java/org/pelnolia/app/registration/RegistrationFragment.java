/*
 * Builds the registration tab's home screen: fixed entry rows open sub-screens, web pages or a
 * barcode scanner, and a horizontal quick-registration list shows the user's registration history.
 * onCreateView wires every row and starts the history query through RegistrationPresenter; the
 * fragment then acts as the RegistrationView that the presenter calls back through
 * upDateQuickRegDoctorRecyclerView, startProcess, closeProcess and goToCheckRegistration. onResume
 * runs on every return to the screen and decides, from stored preferences and the favorite
 * hospital's division number, which optional service rows are visible and what they are labelled.
 * Tapping a history item goes through the presenter's schedule call and ends in
 * goToCheckRegistration, which opens CheckRegistrationFragment.
 */
package org.pelnolia.app.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.breastus.BreastUsAppointmentActivity;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.xray.XRayAppointmentActivity;

/**
 *  Registration
 */

public class RegistrationFragment extends StateFragment implements RegistrationView,
        QuickRegAdapter.OnItemClickListener{

    /**
     * Entry rows of the screen; several optional ones are shown or hidden in onResume, and
     * rlQuickRegistration is the placeholder shown when the history list is empty.
     */
    private RelativeLayout rlFindDivision, rlFindDoctor, rlDoNotKnow, rlRegistrationQueryAndCancel, rlCovid19, rlCovidVideoODP, rlFourCancer, rlQuickRegistration, rlAnesthesia, rlPreEvaluation, rlVideoODPBooking, rlXRayAppointment, rlBreastUsAppointment, rlPreventiveExam;
    /**
     * Labels for rows whose text can be replaced in onResume by a name read from preferences;
     * tvMyAccount shows the stored user name and tvEdit opens the history editor.
     */
    private TextView tvMyAccount, tvEdit, tvAnesthesia, tvCovidVideoODP, tvPreEvaluation, tvVideoOdpBooking, tvXRayAppointment, tvBreastUsAppointment, tvPreventiveExam;
    private Toolbar toolBar;
    private RecyclerView rvQuickRegistration;
    private QuickRegAdapter quickRegAdapter;
    /**
     * Backs the quick-registration list and is replaced wholesale by
     * upDateQuickRegDoctorRecyclerView; item positions from the adapter index into this list, so
     * it must stay the same list the adapter was last refreshed with.
     */
    private List<DoctorDataModel> drDataModelList;
    /**
     * Created in onCreateView, so a new presenter is built each time the view is recreated.
     */
    private RegistrationPresenter registrationPresenter;

    /**
     * Doctor looked up from the local database in goToCheckRegistration and handed to
     * CheckRegistrationFragment.
     */
    private DoctorDataModel doctorDataModel;

    /**
     * Holds the most recently added loading overlay; preExecute overwrites it on each call, so
     * only the latest overlay can be removed by closeLoadingFragment.
     */
    private LoadingFragment loadingFragment;
    private GetFindDivisionTask.Result.Data emergencyItem;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the STARTED state; receives the result of the X-ray scan launched from
     * rlXRayAppointment.
     */
    private final ActivityResultLauncher<Intent> scannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled or failed scan returns a code other than RESULT_OK and is ignored
                // without any message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Lets the scanning library turn the returned intent back into a scan result;
                    // a result with no contents means nothing was read.
                    IntentResult scanData = IntentIntegrator.parseActivityResult(result.getResultCode(), result.getData());
                    if ((scanData != null) && (scanData.getContents() != null)) {
                        String scanResult = scanData.getContents();
                        Log.d("Sam", "QR Code Scan Result: " + scanResult);
                        // The raw scanned text is handed to the appointment screen under the
                        // "scan_result" extra; getActivity() is assumed non-null, which holds
                        // while the fragment is attached.
                        Intent scannedIntent = new Intent(getActivity(), XRayAppointmentActivity.class);
                        scannedIntent.putExtra("scan_result", scanData.getContents());
                        getActivity().startActivity(scannedIntent);
                    }
                }
            });

    /**
     * Same flow as scannerLauncher, but the scanned text opens the breast ultrasound appointment
     * screen instead of the X-ray one.
     */
    private final ActivityResultLauncher<Intent> breastUsScannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    IntentResult scanData = IntentIntegrator.parseActivityResult(result.getResultCode(), result.getData());
                    if ((scanData != null) && (scanData.getContents() != null)) {
                        Intent scannedIntent = new Intent(getActivity(), BreastUsAppointmentActivity.class);
                        scannedIntent.putExtra("scan_result", scanData.getContents());
                        getActivity().startActivity(scannedIntent);
                    }
                }
            });

    /**
     * Inflates the layout, attaches click behavior to each entry row, sets up the horizontal
     * history list and asks the presenter for the registration history; every field used later by
     * onResume and the callbacks is assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (View) inflater.inflate(R.layout.fragment_registration, container, false);
        // Passes this fragment as the view, so presenter results arrive through the
        // RegistrationView methods below.
        registrationPresenter = new RegistrationPresenter(this, context);

        // The root view must be focusable and hold focus to receive key events at all; without
        // these two calls the back-key listener below would never fire.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP keeps one press from triggering the exit dialog
                // twice, once for key-down and once for key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    // Returning true consumes the back key, so the host does not also process it.
                    return true;
                }
                return false;
            }
        });

        // Placeholder row that upDateQuickRegDoctorRecyclerView toggles against the history list.
        rlQuickRegistration = (RelativeLayout)view.findViewById(R.id.rl_quick_registration);

        toolBar = (Toolbar)view.findViewById(R.id.toolbar);
        tvMyAccount = (TextView)view.findViewById(R.id.tv_my_account);
        tvMyAccount.setVisibility(View.VISIBLE);
        tvMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MyAccountActivity.class);
                // Started from the activity rather than the fragment, so the result with request
                // code 11 is delivered to the hosting activity's onActivityResult.
                getActivity().startActivityForResult(myIntent, 11);
            }
        });

        rlFindDivision = (RelativeLayout)view.findViewById(R.id.rl_find_division);
        rlFindDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tab marker before navigating, in the same way as the other navigation
                // rows.
                SharedPreferencesUtils.setfromWhichTabIn(context, "3");
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_REGISTRATION_01, "找科別");
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The parent of this fragment's root view is the container it lives in; replacing
                // into its id puts the new screen in the same place this one occupies.
                ViewGroup container =(ViewGroup)((ViewGroup) getView().getParent());
                FindDivisionFragment findDivisionFragment =new FindDivisionFragment();
                fragmentTransaction.replace(container.getId(), findDivisionFragment, "find_division_fragment");
                // Adding to the back stack lets the back key return to this screen instead of
                // reaching the exit dialog.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        rlFindDoctor = (RelativeLayout)view.findViewById(R.id.rl_find_doctor);
        rlFindDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setfromWhichTabIn(context, "3");
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_REGISTRATION_02, "找醫師");
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ViewGroup container =(ViewGroup)((ViewGroup) getView().getParent());
                FindDoctorFragment findDoctorFragment =new FindDoctorFragment();
                fragmentTransaction.replace(container.getId(), findDoctorFragment, "find_doctor_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        rlDoNotKnow = (RelativeLayout)view.findViewById(R.id.rl_do_not_know);
        rlDoNotKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setfromWhichTabIn(context, "3");
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_REGISTRATION_03, "不知看哪一科");
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ViewGroup container =(ViewGroup)((ViewGroup) getView().getParent());
                DoNotKnowFragment doNotKnowFragment =new DoNotKnowFragment();
                fragmentTransaction.replace(container.getId(), doNotKnowFragment, "do_not_know_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        rlRegistrationQueryAndCancel = (RelativeLayout)view.findViewById(R.id.rl_registration_query_and_cancel);
        rlRegistrationQueryAndCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query screen is only opened with a connection; without one, a dialog is
                // shown instead.
                if(NetworkUtils.isNetworkConnected(context)) {
                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_REGISTRATION_04, "掛號查詢");
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    ViewGroup container =(ViewGroup)((ViewGroup) getView().getParent());
                    RegistrationQueryAndCancelFragment registrationQueryAndCancelFragment =new RegistrationQueryAndCancelFragment();
                    fragmentTransaction.replace(container.getId(), registrationQueryAndCancelFragment, "registration_query_and_cancel_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }else{
                    // The dialog's button triggers a retry, which runs this same click handler and
                    // so repeats the connectivity check.
                    DialogTools.showNoNetworkDialog(getFragmentManager(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rlRegistrationQueryAndCancel.performClick();
                        }
                    });
                }
            }
        });

        rlCovid19 = (RelativeLayout)view.findViewById(R.id.rl_covid_19);
        rlCovid19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setfromWhichTabIn(context, "3");
                // Each web-based service row follows this pattern: build a bundle with the page
                // address, an empty title and three boolean flags, then start DummyWebViewActivity
                // with it.
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                // The address is read at click time, so a value updated in preferences after
                // onCreateView is still picked up.
                bundle.putString("url", SharedPreferencesUtils.getSpecialOutpatientUrl(context));
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rlVideoODPBooking = (RelativeLayout)view.findViewById(R.id.rl_video_odp_booking);
        tvVideoOdpBooking = (TextView)view.findViewById(R.id.tv_video_odp_booking);
        rlVideoODPBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video booking page; the row itself is shown or hidden in onResume depending on
                // the stored setting.
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", SharedPreferencesUtils.getVideoOdpBookingUrl(context));
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rlFourCancer = (RelativeLayout)view.findViewById(R.id.rl_four_cancer);
        rlFourCancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other web rows, this one uses a fixed address rather than one read
                // from preferences.
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", "https://hospital.example/ec99/rwd102/cancer_reservation.asp");
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rlAnesthesia = (RelativeLayout)view.findViewById(R.id.rl_anesthesia);
        tvAnesthesia = (TextView)view.findViewById(R.id.tv_anesthesia);
        rlAnesthesia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                // Anesthesia page address read from preferences at click time.
                bundle.putString("url", SharedPreferencesUtils.getAnesthesiaUrl(context));
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rlCovidVideoODP = (RelativeLayout)view.findViewById(R.id.rl_covid_video_ODP);
        tvCovidVideoODP = (TextView)view.findViewById(R.id.tv_covid_video_ODP);
        rlCovidVideoODP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                // Address for the video outpatient service read from preferences at click time.
                bundle.putString("url", SharedPreferencesUtils.getCovidVideoODPUrl(context));
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rlPreEvaluation = (RelativeLayout)view.findViewById(R.id.rl_pre_evaluation);
        tvPreEvaluation = (TextView)view.findViewById(R.id.tv_pre_evaluation);
        rlPreEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                // Pre-evaluation page address read from preferences at click time.
                bundle.putString("url", SharedPreferencesUtils.getPreEvaluationPUrl(context));
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rlXRayAppointment = (RelativeLayout)view.findViewById(R.id.rl_x_ray_appointment);
        tvXRayAppointment = (TextView)view.findViewById(R.id.tv_x_ray_appointment);
        rlXRayAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 檢查網路連線
                if(!NetworkUtils.isNetworkConnected(context)) {
                    // Without a connection the scanner is never opened and only a short toast
                    // appears.
                    Toast.makeText(context, "請連線網路", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Builds the scan intent through the support-fragment integrator, limited to
                // one-dimensional barcode formats and shown by CghScanActivity.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(RegistrationFragment.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setCaptureActivity(CghScanActivity.class);
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                // The intent is launched through scannerLauncher, so its result is handled by that
                // launcher's callback.
                integrator.setRequestCode(333);
                // Passed as an extra to the capture activity to mark which appointment flow
                // started the scan.
                integrator.addExtra("intent_from", "x_ray_appointment");
                Intent intent = integrator.createScanIntent();
                scannerLauncher.launch(intent);
            }
        });

        rlBreastUsAppointment = (RelativeLayout)view.findViewById(R.id.rl_breast_us_appointment);
        tvBreastUsAppointment = (TextView)view.findViewById(R.id.tv_breast_us_appointment);
        rlBreastUsAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 檢查網路連線
                if (!NetworkUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, "請連線網路", Toast.LENGTH_SHORT).show();
                    return;
                }

                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(RegistrationFragment.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setCaptureActivity(CghScanActivity.class);
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                // Same setup as the X-ray scan, with its own request code and source marker, and
                // launched through breastUsScannerLauncher so the result opens the breast
                // ultrasound screen.
                integrator.setRequestCode(555);
                integrator.addExtra("intent_from", "breast_us_appointment");
                Intent intent = integrator.createScanIntent();
                breastUsScannerLauncher.launch(intent);
            }
        });

        rlPreventiveExam = (RelativeLayout)view.findViewById(R.id.rl_preventive_exam);
        tvPreventiveExam = (TextView)view.findViewById(R.id.tv_preventive_exam);
        rlPreventiveExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                // Preventive exam page address read from preferences at click time.
                bundle.putString("url", SharedPreferencesUtils.getPreventiveExamUrl(context));
                bundle.putString("title", "");
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_zoom", true);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tvEdit = (TextView)view.findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history editor with the current list passed as a serialized argument.
                EditQuickRegFragment quickRegFragment = new EditQuickRegFragment();
                Bundle bundle = new Bundle();
                // The cast requires the list object to be Serializable; the ArrayList built in
                // onCreateView is, and any list passed to upDateQuickRegDoctorRecyclerView must be
                // as well.
                bundle.putSerializable("quick_reg_data_list", (Serializable) drDataModelList);
                quickRegFragment.setArguments(bundle);

                FragmentManager fragmentManager= getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // This transaction uses the activity's fragment manager and the fixed tab
                // container id, while the other rows use getFragmentManager and the parent view's
                // id.
                fragmentTransaction.replace(R.id.tab_registration_container, quickRegFragment, "quick_reg_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        rvQuickRegistration = (RecyclerView) view.findViewById(R.id.rv_quick_registration);
        // Item changes do not resize the RecyclerView itself, which lets it skip re-layout when
        // the adapter refreshes.
        rvQuickRegistration.setHasFixedSize(true);
        // Setup layout manager for items with orientation(direction)
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Sets the scrolling direction to Horizontal
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Attach layout manager to the RecyclerView
        rvQuickRegistration.setLayoutManager(layoutManager);

        // Starts with an empty list so the adapter is valid before any history has been loaded.
        drDataModelList = new ArrayList<>();
        quickRegAdapter = new QuickRegAdapter(context, drDataModelList);
        quickRegAdapter.setOnItemClickListener(this);
        // Item clicks arrive in onItemClick, which forwards the chosen doctor and its position to
        // the presenter.
        rvQuickRegistration.setAdapter(quickRegAdapter);

        // Load the quick registration history
        registrationPresenter.queryRegHistory();

        return view;
    }

    @Override
    public void onResume() {
        // Runs each time the screen comes back into view, so toolbar setup, user name and every
        // optional row are recomputed from current preferences rather than from values fixed in
        // onCreateView.
        super.onResume();
        // 控制Toolbar
        if(context instanceof AppCompatActivity){
            ((AppCompatActivity) context).setSupportActionBar(toolBar);
            // The visible title is a TextView inside the toolbar; the action bar's own title is
            // cleared next so only this one shows.
            TextView title = (TextView) toolBar.findViewById(R.id.title);
            title.setText("掛號");
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(false);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 按側邊Home键調用
                    onBackPressed();
                }
            });

            // Assumes the host is MainActivity; the bottom bar is shown only when the registration
            // tab is the selected one.
            if(((MainActivity)context).getSelectedTab() == R.id.tab_registration){
                ((MainActivity)context).showBottomNavigation();
            }
        }

        // Get Resume User Name
        String userName = SharedPreferencesUtils.getUserName(context);
        // A missing user name falls back to the default account label.
        if (userName == null) {
            tvMyAccount.setText("我的帳號");
        } else {
            tvMyAccount.setText(userName);
        }

        // Display COVID 19
        rlCovid19.setVisibility(SharedPreferencesUtils.isSpecialOutpatient(context) ? View.VISIBLE : View.GONE);
        // The video booking row shows only when enabled, and then carries the stored display name.
        if (SharedPreferencesUtils.isVideoODP(context)) {
            tvVideoOdpBooking.setText(SharedPreferencesUtils.getVideoOdpName(context));
            rlVideoODPBooking.setVisibility(View.VISIBLE);
        } else {
            rlVideoODPBooking.setVisibility(View.GONE);
        }

        // Division number of the favorite hospital, matched against each service's division list
        TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {};
        // The favorite hospital value is converted into a division number, which every optional
        // row below checks against its own stored division list.
        String APIResultDivisionNo = SharedPreferencesUtils.getFavoriteHospital(context);
        // Without a favorite hospital the number stays empty, and each list check below is done
        // with that value.
        String divisionNo = "";
        if (APIResultDivisionNo != null) {
            divisionNo = DivisionUtils.TransformIdToNo(APIResultDivisionNo);
        }

        // 四癌
        if (SharedPreferencesUtils.isCancerReservation(context)) {
            boolean isContain = false; // forth cancer 四癌
            Gson cancerGson = new Gson();
            String JsonCancerDivisionListString = SharedPreferencesUtils.getCancerReservationDivision(context);
            // The division list is stored as a JSON string array; Gson returns null for a null
            // input, which the check below treats as not contained, while malformed JSON would
            // throw here since nothing catches it.
            List<String> returnFourCancerDivisionList = cancerGson.fromJson(JsonCancerDivisionListString, typeToken.getType());
            // For example, a stored list ["01","05"] with divisionNo "05" makes the row visible;
            // with divisionNo "07" it stays gone.
            if (returnFourCancerDivisionList != null) {
                if (returnFourCancerDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            rlFourCancer.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlFourCancer.setVisibility(View.GONE);
        }

        // Each remaining optional row repeats the same two-step gate: the service's enabled flag,
        // then membership of divisionNo in that service's stored division list.
        if (SharedPreferencesUtils.isAnesthesia(context)) {
            boolean isContain = false; // 麻醉評估
            Gson anesthesiaGson = new Gson();
            String JsonDivisionListString = SharedPreferencesUtils.getAnesthesiaDivision(context);
            List<String> returnAnesthesiaDivisionList = anesthesiaGson.fromJson(JsonDivisionListString, typeToken.getType());
            if (returnAnesthesiaDivisionList != null) {
                if (returnAnesthesiaDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            if (isContain && SharedPreferencesUtils.getAnesthesiaName(context) != null) {
                tvAnesthesia.setText(SharedPreferencesUtils.getAnesthesiaName(context));
            }
            // Both a disabled service and a division outside its list end with the row set to
            // GONE.
            rlAnesthesia.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlAnesthesia.setVisibility(View.GONE);
        }

        // Video outpatient row uses the same flag-and-division gate, with its own stored name as
        // the label.
        if (SharedPreferencesUtils.isCovidVideoODP(context)) {
            boolean isContain = false; // COVID 視訊門診
            Gson anesthesiaGson = new Gson();
            String JsonDivisionListString = SharedPreferencesUtils.getCovidVideoODPDivision(context);
            List<String> returnCovidVideoODPDivisionList = anesthesiaGson.fromJson(JsonDivisionListString, typeToken.getType());
            if (returnCovidVideoODPDivisionList != null) {
                if (returnCovidVideoODPDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            if (isContain && SharedPreferencesUtils.getCovidVideoODPName(context) != null) {
                tvCovidVideoODP.setText(SharedPreferencesUtils.getCovidVideoODPName(context));
            }
            rlCovidVideoODP.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlCovidVideoODP.setVisibility(View.GONE);
        }

        // Pre-evaluation row uses the same flag-and-division gate.
        if (SharedPreferencesUtils.isPreEvaluation(context)) {
            boolean isContain = false; // 預先評估
            Gson anesthesiaGson = new Gson();
            String JsonDivisionListString = SharedPreferencesUtils.getPreEvaluationDivision(context);
            List<String> returnPreEvaluationDivisionList = anesthesiaGson.fromJson(JsonDivisionListString, typeToken.getType());
            if (returnPreEvaluationDivisionList != null) {
                if (returnPreEvaluationDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            if (isContain && SharedPreferencesUtils.getPreEvaluationName(context) != null) {
                tvPreEvaluation.setText(SharedPreferencesUtils.getPreEvaluationName(context));
            }
            rlPreEvaluation.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlPreEvaluation.setVisibility(View.GONE);
        }

        // Preventive exam row uses the same flag-and-division gate.
        if (SharedPreferencesUtils.isPreventiveExam(context)) {
            boolean isContain = false; // 預防保健
            Gson anesthesiaGson = new Gson();
            String JsonDivisionListString = SharedPreferencesUtils.getPreventiveExamDivision(context);
            List<String> returnPreventiveExamDivisionList = anesthesiaGson.fromJson(JsonDivisionListString, typeToken.getType());
            if (returnPreventiveExamDivisionList != null) {
                if (returnPreventiveExamDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            if (isContain && SharedPreferencesUtils.getPreventiveExamName(context) != null) {
                tvPreventiveExam.setText(SharedPreferencesUtils.getPreventiveExamName(context));
            }
            rlPreventiveExam.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlPreventiveExam.setVisibility(View.GONE);
        }

        // The X-ray row reuses the same gate with the CT/MRI reservation settings, so its
        // visibility depends on those stored values.
        if (SharedPreferencesUtils.isCtMriReservation(context)) {
            boolean isContain = false;
            Gson CtMriGson = new Gson();
            String ctMriDivisionListString = SharedPreferencesUtils.getCtMriReservationDivision(context);
            TypeToken<List<String>> ctMriTypeToken = new TypeToken<List<String>>() {};
            List<String> returnCtMriDivisionList = CtMriGson.fromJson(ctMriDivisionListString, ctMriTypeToken.getType());
            if (returnCtMriDivisionList != null) {
                if (returnCtMriDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            if (isContain) {
                tvXRayAppointment.setText(SharedPreferencesUtils.getCtMriReservationName(context));
            }
            rlXRayAppointment.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlXRayAppointment.setVisibility(View.GONE);
        }

        // The breast ultrasound row follows the same gate and labelling as the X-ray row above.
        if (SharedPreferencesUtils.isBreastUsReservation(context)) {
            boolean isContain = false;
            Gson breastUsGson = new Gson();
            String breastUsDivisionListString = SharedPreferencesUtils.getBreastUsReservationDivision(context);
            TypeToken<List<String>> breastUsTypeToken = new TypeToken<List<String>>() {};
            List<String> returnBreastUsDivisionList = breastUsGson.fromJson(breastUsDivisionListString, breastUsTypeToken.getType());
            if (returnBreastUsDivisionList != null) {
                if (returnBreastUsDivisionList.contains(divisionNo)) {
                    isContain = true;
                } else {
                    isContain = false;
                }
            } else {
                isContain = false;
            }
            // 判斷 APIResultDivisionNo 是否符合 divisionNoList
            if (isContain) {
                tvBreastUsAppointment.setText(SharedPreferencesUtils.getBreastUsReservationName(context));
            }
            rlBreastUsAppointment.setVisibility(isContain ? View.VISIBLE : View.GONE);
        } else {
            rlBreastUsAppointment.setVisibility(View.GONE);
        }
    }

    /**
     * 返回鍵
     */
    public void onBackPressed() {
        // Asks for confirmation instead of navigating back; confirming finishes the hosting
        // activity, and cancelling leaves everything as it is.
        DebugLog.d("Alex", "RegistrationFragment onBackPressed!!!!!!!!!!!!");
        // The first listener handles confirm and the second handles cancel, which does nothing.
        DialogTools.showYouWillExitMMLDialog(getFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 點擊AlertDialog的確定按鈕後的動作
                // 離開APP
                ((AppCompatActivity)context).finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 點擊AlertDialog的取消按鈕後的動作
            }
        });
    }

    /**
     * Shows a sub-screen in the registration tab container and keeps this screen on the back
     * stack, so back returns here.
     */
    public void goSubRegistrationFragment(StateFragment f, String fragmentTag, Bundle bundle) {
        // Arguments must be set before the transaction commits, because the fragment reads them
        // once it is created.
        f.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.tab_registration_container, f, fragmentTag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    protected void onRestoreState(Bundle state) {

    }

    /**
     * Called with the loaded history: replaces the backing list, refreshes the adapter and
     * switches between the history list and the empty placeholder.
     */
    @Override
    public void upDateQuickRegDoctorRecyclerView(List<DoctorDataModel> models) {
        // The field is reassigned so that later item clicks and the edit button use the new list;
        // a null argument would fail at the isEmpty check below.
        drDataModelList = models;
        quickRegAdapter.refreshData(models);
        // A non-empty history shows the list and the edit button and hides the placeholder; an
        // empty one does the opposite.
        if (drDataModelList.isEmpty() == false) {
            rlQuickRegistration.setVisibility(View.GONE);
            rvQuickRegistration.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            rlQuickRegistration.setVisibility(View.VISIBLE);
            rvQuickRegistration.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the first schedule entry and the matching doctor to CheckRegistrationFragment
     */
    @Override
    public void goToCheckRegistration(ArrayList<RegDoctorSchedule.Result.DataBean> modelArrayList, int position) {

        // An empty or null schedule list means there is nothing to book, so the loading overlay is
        // closed and a "fully booked" dialog is shown instead of navigating.
        if (modelArrayList == null || modelArrayList.isEmpty()) {
            DebugLog.e("RegistrationFragment", "goToCheckRegistration received empty or null modelArrayList");
            closeProcess();
            DialogTools.showNoOutpatientIKnowDialog(((MainActivity)context).getSupportFragmentManager(),
                    "額滿，請改掛其他醫生", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            return;
        }

        // Stores the tab marker and logs the quick-registration event before the lookup and
        // navigation.
        SharedPreferencesUtils.setfromWhichTabIn(context, "3");
        FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_REGISTRATION_05, "快捷掛號");
        CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(getContext());
        DebugLog.v("Sam", "11");
        DebugLog.v("Sam", modelArrayList.get(0).getDrno());
        // The doctor record is fetched from the local database using the division and doctor
        // numbers of the first schedule entry.
        doctorDataModel = cathayHospitalDBHelper.selectDoctorsByDrNo(getContext(),
                modelArrayList.get(0).getDivisionno(), modelArrayList.get(0).getDrno());
        // Ready to jump to CheckRegistrationFragment
        Bundle bundle = new Bundle();
        // Only the first schedule entry is passed on, and position must be a valid index into
        // drDataModelList.
        bundle.putParcelable("seleted_patient", modelArrayList.get(0));
        bundle.putParcelable("registration_doctor", drDataModelList.get(position));

        bundle.putBoolean("is_history", true);
        // The doctor looked up from the database is placed under "registration_doctor", which
        // replaces any earlier value stored under the same key.
        bundle.putParcelable("registration_doctor", doctorDataModel);
        // Jump to CheckRegistration
        ViewGroup container =(ViewGroup)(getView().getParent());
        // A detached view has no parent container; in that case the method returns without
        // navigating, and this path does not close the loading overlay.
        if (container == null) {
            return;
        }
        // CheckRegistrationFragment replaces this screen in the same container, and back returns
        // to this screen.
        CheckRegistrationFragment checkRegFragment = new CheckRegistrationFragment();
        checkRegFragment.setArguments(bundle);
        FragmentManager fragmentManaager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManaager.beginTransaction();
        fragmentTransaction.replace(container.getId(), checkRegFragment,
                "check_registration_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Starts process
     */
    @Override
    public void startProcess() {
        // preExecute：progressBar動畫開始
        preExecute();
    }

    /**
     * Closes process
     */
    @Override
    public void closeProcess() {
        // Close "progressBar"
        closeLoadingFragment();
    }

    /**
     * Forwards the tapped doctor and its position to the presenter; the same position later
     * reaches goToCheckRegistration.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        registrationPresenter.callRegDoctorScheduleAPI(drDataModelList.get(position), position);
    }

    /**
     * ProgressBar
     */
    private void preExecute() {
        // A new overlay is created on every call and added on top of the tab container, so two
        // calls in a row leave two overlays with only the second one tracked.
        loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.tab_registration_container, loadingFragment, "loading_fragment");
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 關閉loading動畫
     */
    private void closeLoadingFragment () {
        // 關閉動畫LoadingFragment
        if (loadingFragment != null && loadingFragment.isVisible()) {
            // Commits are asynchronous, so isVisible stays false until the add transaction has
            // executed; a close that arrives earlier removes nothing.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(loadingFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
