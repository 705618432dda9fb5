/*
 * Runs a prescription-refill booking form as a local HTML page inside a WebView and connects it to
 * native pickers, dialogs and a presenter. onCreateView loads the page and asks the presenter for
 * the hospital's accepting dates, which come back through setData. When the page finishes loading,
 * addDataToWeb fills in the form defaults. The page then calls the JSInterface methods to open the
 * patient, date and birthday pickers, and their results return through onActivityResult, which
 * writes each value back into the page with a JavaScript call. reserve sends the collected fields
 * to the presenter, which answers through applySuccess or one of the dialog methods.
 */
package org.pelnolia.app.refillprescriptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.inquire.ApplyRefillPrescriptionTask;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.dialog.ReminderScheduleDialogFragment;
import org.json.JSONException;
import org.json.JSONObject;

public class RefillPrescriptionsFragment extends StateFragment implements RefillPrescriptionsView {
    /**
     * Argument key for the scanned code. Its value becomes term_treat_code in the page.
     */
    public static final String SCAN_RESULT = "scan_result";
    private String url;
    private String favoriteHospital;

    private Toolbar toolBar;
    private TextView tvCancel;
    /**
     * These request codes tell apart the results that the pickers deliver to onActivityResult as
     * this fragment's target.
     */
    private final int REQUEST_CODE_DATEPICKER = 111;
    private final int REQUEST_CODE_LIST = 222;
    private final int REQUEST_CODE_OK = 333;
    private ArrayList<String> divisionList;//not used yet
    private int divisionIndex = -1;//not used yet
    public final static int REQ_CODE_CHOOSE_PATIENT = 11;

    private Button btnComfirm;

    private String medicineNumber;

    private final int SET_DEFAULT = 11;
    private final int SET_ID = 22;
    private final int SET_BIRTHDAY = 33;

    /**
     * Last birthday picked, so chooseBirthday reopens the picker there. Before any pick it opens
     * at year 1960, month 1, day 1.
     */
    private int preYear = 1960, preMonth = 1, preDate = 1;
    /**
     * Keys used to read the chosen patient out of the result Intent for REQ_CODE_CHOOSE_PATIENT.
     */
    public static final String INTENT_KEY_SELECTED_PATIENT_NAME = "seleted_patient_name";
    public static final String INTENT_KEY_SELECTED_PATIENT_ID = "seleted_patient_id";
    public static final String INTENT_KEY_SELECTED_PATIENT_IDX = "seleted_patient_idx";
    private int choosePatientIdx = 0;
    /**
     * These start empty rather than null, so reserve can call replace on them and the page
     * receives empty strings until the user picks values.
     */
    private String choosePatientName = "", choosePatientID = "", patientBirthDate = "";
    private String bookingDate = "";
    /**
     * Dates the presenter returned. They are shown as the choices in the receive-date dialog.
     */
    private List<String> dateList;

    private RefillPrescriptionsPresenter refillPrescriptionsPresenter;

    /**
     * Row preselected in the receive-date dialog. It starts at 6 and is then replaced by the index
     * the dialog returns.
     */
    private int remindIndex = 6;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null scan code is allowed here, because every later use sends null as an empty string.
        if (getArguments().getSerializable(SCAN_RESULT) != "")
            medicineNumber = getArguments().getString(SCAN_RESULT);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refill_prescriptions, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        // JavaScript must be enabled for both evaluateJavascript and the JSInterface bridge. A
        // text zoom of 100 keeps the page at its designed size whatever the system font scale is.
        webView = (WebView) view.findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);//是否显示缩放按钮
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // Clearing the cache and history makes the local page load fresh each time the view is
        // created, so values from an earlier visit are not kept.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Sizes the WebView to its content and only then pushes data into the page, so the
            // page's JavaScript functions exist when they are called.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                float f;
                // getContentHeight is measured in CSS pixels, so it is multiplied by density to
                // get device pixels. For example, 800 at density 2.5 sets a height of 2000 px.
                f = view.getContentHeight() * dm.density;
                params.height = (int) (f);
                webView.setLayoutParams(params);
                addDataToWeb();
            }
        });
        webView.addJavascriptInterface(new JsInterFace(), "JSInterface");
        webView.setWebChromeClient(new WebChromeClient());
        // The page is read from the app's files directory, so reserve_medicine.html must already
        // be stored under local_html there.
        String bookingUrl = "file:///" + getActivity().getFilesDir() + "/local_html/reserve_medicine.html";
        webView.loadUrl(bookingUrl);

        refillPrescriptionsPresenter = new RefillPrescriptionsPresenter(this, context);

        // The accepting dates are requested for the saved favourite hospital. The reply arrives
        // later through setData, not as a return value.
        refillPrescriptionsPresenter.getAcceptingDate(SharedPreferencesUtils.getFavoriteHospital(context));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar and buttons are wired only when the host is an AppCompatActivity. Otherwise
        // Cancel stays in its layout state and has no listener.
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.AppCompatActivity act = (androidx.appcompat.app.AppCompatActivity) context;
            act.setSupportActionBar(toolBar);
            act.getSupportActionBar().setTitle("");
            act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            act.getSupportActionBar().setHomeButtonEnabled(true);

            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel closes the scan screen, through its static reference if it is still
                    // alive, and then the host activity, so the user does not return to the
                    // scanner.
                    if (RefillPrescriptionsScanActivity.refillPrescriptionsScanActivity != null) {
                        RefillPrescriptionsScanActivity.refillPrescriptionsScanActivity.finish();
                    }
                    requireActivity().finish();
                }
            });

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    @Override
    public void applySuccess(ApplyRefillPrescriptionTask.Result data) {
        // Posting to the WebView runs the script on its UI thread whichever thread delivered the
        // result.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The backslashes in the JSON are doubled so that the single-quoted JavaScript
                // literal decodes back to exactly the text Gson produced. Without this, escapes
                // such as \" would be consumed by the literal before the page sees the JSON.
                webView.evaluateJavascript("javascript:setReserveData('" + new Gson().toJson(data).replace("\\", "\\\\") + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    @Override
    public void showNoticeDialog(String title, String content, String buttonText) {
        DialogTools.showCustomDialog(context, getFragmentManager(), title, content, buttonText, false);
    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult result) {
        // Acknowledging a failed request closes both the scan activity and this one, so the flow
        // ends rather than returning to the form.
        DialogTools.showCustomAlertDialog(getFragmentManager(), result.getTitle(), result.getTitle(), result.getMessage(),
                "我知道了", null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RefillPrescriptionsScanActivity.refillPrescriptionsScanActivity != null) {
                            RefillPrescriptionsScanActivity.refillPrescriptionsScanActivity.finish();
                        }
                        Objects.requireNonNull(getActivity()).finish();

                    }
                }, null, null);
    }

    @Override
    public void showApplyErrorDialog(ApplyRefillPrescriptionTask.Result data) {
        // This is shown when the apply call answers with an error message. Acknowledging it closes
        // the flow the same way as a failed request.
        DialogTools.showErrorIKnowDialog(getFragmentManager(), data.getRtn_msg_title(), data.getRtn_msg(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RefillPrescriptionsScanActivity.refillPrescriptionsScanActivity != null) {
                    RefillPrescriptionsScanActivity.refillPrescriptionsScanActivity.finish();
                }
                Objects.requireNonNull(getActivity()).finish();
            }
        });
    }

    @Override
    public void setData(List<String> dataList) {
        // setData does not touch the WebView. It keeps the dates for chooseReceiveDate and builds
        // the notice URL that receiveNotice opens.
        dateList = dataList;

        String bookingUrl = "file:///" + getActivity().getFilesDir() + "/local_html/";
        // There is one notice page per hospital. For a hospital id H1 the URL ends in
        // receive_medicine_notice_H1.html.
        url = bookingUrl + "receive_medicine_notice_" + SharedPreferencesUtils.getFavoriteHospital(context) + ".html";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The date and its year, month and day parts come back together. The parts are kept so the
        // next chooseBirthday opens at this date, and the string goes to the page and later to
        // reserve.
        if (requestCode == REQUEST_CODE_DATEPICKER && resultCode == Activity.RESULT_OK) {
            String strDate = data.getStringExtra("key_selected_date");
            preYear = data.getIntExtra("key_year", 1960);
            preMonth = data.getIntExtra("key_month", 1);
            preDate = data.getIntExtra("key_date", 1);

            patientBirthDate = strDate;

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("birthday", patientBirthDate);
            webView.evaluateJavascript("javascript:setBirthday('" + new Gson().toJson(map) + "')"
                    , new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                        }
                    });
        }
        if (requestCode == REQUEST_CODE_LIST && resultCode == Activity.RESULT_OK) {
            data.getStringExtra("Result");
            divisionIndex = data.getIntExtra("remindIndex", 0);

        }
        // The patient ID is stored for reserve, and the name is what the page is given for
        // display.
        if (requestCode == REQ_CODE_CHOOSE_PATIENT && resultCode == Activity.RESULT_OK) {
            choosePatientIdx = data.getIntExtra(INTENT_KEY_SELECTED_PATIENT_IDX, 0);
            choosePatientName = data.getStringExtra(INTENT_KEY_SELECTED_PATIENT_NAME);
            choosePatientID = data.getStringExtra(INTENT_KEY_SELECTED_PATIENT_ID);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("u_id", choosePatientName);
            webView.evaluateJavascript("javascript:setMedicinePerson('" + new Gson().toJson(map) + "')"
                    , new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                        }
                    });
        }

        // The chosen date is stored for reserve. The index is stored so the dialog reopens on the
        // same row, and it falls back to 0 if the dialog leaves it out.
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            bookingDate = data.getStringExtra("Result");
            remindIndex = data.getIntExtra("remindIndex", 0);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bookingdate", bookingDate);
            webView.evaluateJavascript("javascript:setReceiveDate('" + new Gson().toJson(map) + "')"
                    , new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                        }
                    });


        }
    }

    WebView webView;
    private Bundle webViewBundle;

    @Override
    public void onPause() {
        super.onPause();
        // A new Bundle is made on every pause, so it only holds the WebView state from the latest
        // pause.
        webViewBundle = new Bundle();
        webView.saveState(webViewBundle);
    }

    /**
     * These calls run in order on each page load. They fill the hospital and scanned code, then
     * the patient and birthday from the current fields, then ask the page to check whether the
     * form is complete. On a first load the patient and birthday are empty strings.
     */
    private void addDataToWeb() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(context));
        // A null scan code becomes an empty string, so the JSON always has the term_treat_code
        // key.
        map.put("term_treat_code", medicineNumber == null ? "" : medicineNumber);
        webView.evaluateJavascript("javascript:setDefault('" + new Gson().toJson(map) + "')"
                , new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                    }
                });

        ArrayMap<String, String> map1 = new ArrayMap<>();
        map1.put("u_id", choosePatientID);
        webView.evaluateJavascript("javascript:setMedicinePerson('" + new Gson().toJson(map1) + "')"
                , new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                    }
                });

        ArrayMap<String, String> map2 = new ArrayMap<>();
        map2.put("birthday", patientBirthDate);
        webView.evaluateJavascript("javascript:setBirthday('" + new Gson().toJson(map2) + "')"
                , new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                    }
                });

        // This call comes last so the page checks the form only after all the values above have
        // been set.
        webView.evaluateJavascript("javascript:checkAllDataFinished()"
                , new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                    }
                });
    }

    // Pushes default values, the patient and the birthday into the page one after another
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_DEFAULT:
                    ArrayMap<String, String> datapeople = new ArrayMap<>();
                    datapeople.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(context));
                    datapeople.put("term_treat_code", medicineNumber == null ? "" : medicineNumber);
                    webView.evaluateJavascript("javascript:setDefault('" + new Gson().toJson(datapeople) + "')"
                            , new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String result) {
                                }
                            });
                    mHandler.sendEmptyMessage(SET_ID);
                    break;
                case SET_ID:
                    ArrayMap<String, String> datapeople2 = new ArrayMap<>();
                    datapeople2.put("u_id", choosePatientName);
                    webView.evaluateJavascript("javascript:setMedicinePerson('" + new Gson().toJson(datapeople2) + "')"
                            , new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String result) {
                                }
                            });
                    mHandler.sendEmptyMessage(SET_BIRTHDAY);
                    break;
                case SET_BIRTHDAY:
                    ArrayMap<String, String> datapeople3 = new ArrayMap<>();
                    datapeople3.put("birthday", patientBirthDate);
                    webView.evaluateJavascript("javascript:setBirthday('" + new Gson().toJson(datapeople3) + "')"
                            , new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String result) {
                                }
                            });
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The page calls these methods through the name JSInterface registered in onCreateView. Each
     * picker reports back to onActivityResult as this fragment's target, and the matching request
     * code decides which page setter gets the result.
     */
    private class JsInterFace {
        /**
         * A FragmentTransaction can be committed only once, which is why chooseMedicinePerson
         * starts a new one each time instead of reusing this initial value.
         */
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        @JavascriptInterface
        public void receiveNotice(String msg) {
            // url is set only in setData, so until the accepting dates have arrived this call does
            // nothing.
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle arg = new Bundle();
                arg.putString("url", url);
                arg.putString("title", "");
                arg.putBoolean("show_exit", true);
                arg.putBoolean("close_connection", true);
                intent.putExtras(arg);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void chooseMedicinePerson(String data) {
            transaction = getFragmentManager().beginTransaction();
            RefillPrescriptionPatientFragment patientFragment = new RefillPrescriptionPatientFragment();
            patientFragment.setTargetFragment(RefillPrescriptionsFragment.this, REQ_CODE_CHOOSE_PATIENT);
            // The patient list is added on top of this fragment and placed on the back stack, so
            // pressing back returns to the form without recreating it.
            transaction.add(R.id.refill_prescriptions_container, patientFragment, "refill_prescriptions_patient_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }

        @JavascriptInterface
        public void chooseReceiveDate(String data) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ReminderScheduleDialogFragment dialog = new ReminderScheduleDialogFragment();
            Bundle arguments = new Bundle();
            // The dialog lists the dates from setData and opens on remindIndex. Its choice comes
            // back under REQUEST_CODE_OK.
            arguments.putStringArrayList("items", (ArrayList<String>) dateList);
            arguments.putInt("selected", remindIndex);
            dialog.setTargetFragment(RefillPrescriptionsFragment.this, REQUEST_CODE_OK);
            dialog.setArguments(arguments);
            dialog.show(fm, "Dialog");
        }

        @JavascriptInterface
        public void chooseBirthday(String data) {
            DatePickerDialogFragment fragment = new DatePickerDialogFragment();

            Bundle arguments = new Bundle();
            arguments.putInt("key_year", preYear);
            arguments.putInt("key_month", preMonth);
            arguments.putInt("key_date", preDate);

            // The picker opens at the last chosen year, month and day and reports under
            // REQUEST_CODE_DATEPICKER.
            fragment.setTargetFragment(RefillPrescriptionsFragment.this, REQUEST_CODE_DATEPICKER);
            fragment.setArguments(arguments);
            fragment.show(getFragmentManager(), "datePicker");
        }

        @JavascriptInterface
        public void reserve(String msg) {
            // If msg is not valid JSON or has no term_treat_code, the code stays empty and the
            // request is still sent.
            String term_treat_code = "";

            try {
                JSONObject jsonObject = new JSONObject(msg);
                term_treat_code = jsonObject.getString("term_treat_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every value except the code comes from native fields, not from the page. Slashes are
            // removed from the birth date and hyphens from the booking date before sending, so
            // separators never reach the request.
            refillPrescriptionsPresenter.callApplyRefillPrescriptionTask(
                    SharedPreferencesUtils.getFavoriteHospital(context),
                    choosePatientID,
                    patientBirthDate.replace("/", ""),
                    term_treat_code,
                    bookingDate.replace("-", "")
            );
        }

        @JavascriptInterface
        public void reserveTimeAlert(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String alertText = jsonObject.getString("alertText");

                // An empty alertText shows nothing. A message that cannot be parsed, or has no
                // alertText key, is caught below and also shows nothing.
                if (alertText.length() > 0) {
                    DialogTools.showErrorIKnowDialog(getFragmentManager(), "慢連箋預約領藥", alertText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the dialog ends the host activity, so this alert leaves the
                            // booking flow.
                            getActivity().finish();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
