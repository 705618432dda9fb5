/*
 * Collects an ID or chart number, a birth date and a hospital branch, then runs a paybill list
 * request and, on success, swaps in a list screen holding the returned records. The branch dialog
 * and the date picker write into selectedHospitalId and the pre* fields, which doQuery reads
 * together with the text views. While a request runs, the query button is disabled and a progress
 * bar shown. Each listener callback moves to the UI thread and undoes both before doing anything
 * else.
 */
package org.pelnolia.app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.payment.PaybillListTask;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class PaybillQueryFragment extends StateFragment {
	public static final String TAG = "paybill_query_fragment";
	/**
	 * Request code that ties the date picker's result back to onActivityResult.
	 */
	private static final int REQUEST_CODE_DATEPICKER = 200;
	/**
	 * Parallel to HOSPITAL_IDS: index i in one array names the same branch as index i in the
	 * other, so both must keep the same length and order.
	 */
	private static final String[] HOSPITAL_NAMES = new String[]{"台北總院", "汐止國泰", "新竹國泰", "內湖國泰診所"};
	private static final String[] HOSPITAL_IDS = new String[]{"A", "D", "C", "E"};
	private Toolbar toolBar;
	private EditText etUid;
	private Button btnQuery;
	private ProgressBar progressBar;
	private TextView tvCampus;
	private TextView tvBirthday;
	/**
	 * Branch code sent with the query; it starts as the stored favorite and changes only when the
	 * user picks from the dialog.
	 */
	private String selectedHospitalId;
	/**
	 * Last chosen birth date, handed back to the picker so it reopens there; it defaults to
	 * 1960-01-01.
	 */
	private int preYear = 1960, preMonth = 1, preDate = 1;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paybill_query, container, false);
		toolBar = view.findViewById(R.id.toolbar);
		etUid = view.findViewById(R.id.et_uid);
		tvBirthday = view.findViewById(R.id.tv_birthday);
		tvCampus = view.findViewById(R.id.tv_campus);
		btnQuery = view.findViewById(R.id.btn_query);
		progressBar = view.findViewById(R.id.progress_bar);
		// If the stored favorite is null or not in HOSPITAL_IDS, the label falls back to the first
		// name, while selectedHospitalId keeps the stored value until the user picks.
		selectedHospitalId = SharedPreferencesUtils.getFavoriteHospital(context);
		tvCampus.setText(getHospitalName(selectedHospitalId));
		tvCampus.setOnClickListener(v -> new AlertDialog.Builder(context)
				.setTitle("選擇院區")
				.setSingleChoiceItems(HOSPITAL_NAMES, getHospitalIndex(selectedHospitalId), (dialog, which) -> {
					selectedHospitalId = HOSPITAL_IDS[which];
					tvCampus.setText(HOSPITAL_NAMES[which]);
					dialog.dismiss();
				}).show());
		tvBirthday.setOnClickListener(v -> {
			DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("key_year", preYear);
			bundle.putInt("key_month", preMonth);
			bundle.putInt("key_date", preDate);
			// Setting this fragment as the target routes the picker's result to onActivityResult
			// with REQUEST_CODE_DATEPICKER.
			datePickerDialogFragment.setTargetFragment(PaybillQueryFragment.this, REQUEST_CODE_DATEPICKER);
			datePickerDialogFragment.setArguments(bundle);
			datePickerDialogFragment.show(getFragmentManager(), "datePicker");
		});
		btnQuery.setOnClickListener(v -> doQuery());
		return view;
	}

	@Override
	protected void onSaveState(Bundle outState) {

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Toolbar setup runs only when the host is an AppCompatActivity; the MainActivity cast
		// then hides the bottom bar for this pushed screen.
		if (context instanceof AppCompatActivity) {
			AppCompatActivity appCompatActivity = (AppCompatActivity) context;
			appCompatActivity.setSupportActionBar(toolBar);
			TextView tvTitle = toolBar.findViewById(R.id.title);
			tvTitle.setText("門診已繳費紀錄查詢");
			appCompatActivity.getSupportActionBar().setTitle("");
			appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
			// The up arrow pops this screen off the back stack and returns to the one that pushed
			// it.
			toolBar.setNavigationOnClickListener(v -> onBackPressed());
			((MainActivity) context).hideBottomNavigation();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other requests, cancelled picks and missing data are ignored; the int extras fall back
		// to the same defaults as the fields.
		if (requestCode == REQUEST_CODE_DATEPICKER && resultCode == Activity.RESULT_OK && data != null) {
			String date = data.getStringExtra("key_selected_date");
			preYear = data.getIntExtra("key_year", 1960);
			preMonth = data.getIntExtra("key_month", 1);
			preDate = data.getIntExtra("key_date", 1);
			tvBirthday.setText(date);
		}
	}

	/**
	 * Validates the input, then starts the request; an early return leaves the button enabled,
	 * because it is disabled only after both checks pass.
	 */
	private void doQuery() {
		String uid = etUid.getText().toString().trim();
		String birthday = tvBirthday.getText().toString().trim();
		if (uid.isEmpty()) {
			DialogTools.showAPIErrorDialog(context, getFragmentManager(), "查詢參數有誤", "請輸入身分證字號或病歷號");
			return;
		}
		if (birthday.isEmpty()) {
			DialogTools.showAPIErrorDialog(context, getFragmentManager(), "查詢參數有誤", "請選擇出生日期");
			return;
		}
		// Slashes are removed before sending, so a label reading 1960/01/01 is sent as 19600101.
		birthday = birthday.replace("/", "");
		btnQuery.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		try {
			PaybillListTask task = new PaybillListTask(context, uid, birthday, selectedHospitalId, new AbstractRequest.ResultReceivedListener() {

				@Override
				public void resultSuccess(Object object) {
					((AppCompatActivity)context).runOnUiThread(() -> {
						// Callbacks may arrive after the fragment is detached; this check skips
						// all UI and fragment manager work in that case.
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						PaybillListTask.Result result = (PaybillListTask.Result) object;
						FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_PAYMENT_02, "繳費紀錄查詢");
						// Falls back to an empty list when the response has no data or no list, so
						// the list screen always receives a list.
						ArrayList list = new ArrayList<>();
						if (result.getData() != null && result.getData().getList() != null) {
							list.addAll(result.getData().getList());
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("paybill_list", list);
						Fragment fragment = new PaybillListFragment();
						fragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.tab_payment_container, fragment, "paybill_list_fragment");
						fragmentTransaction.addToBackStack(null);
						// commitAllowingStateLoss lets the transaction go through even if the
						// activity state was already saved when the response arrived.
						fragmentTransaction.commitAllowingStateLoss();
					});
				}

				@Override
				public void resultFail(Object object) {
					((AppCompatActivity)context).runOnUiThread(() -> {
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						AbstractRequest.FailResult result = (AbstractRequest.FailResult) object;
						DialogTools.showAPIErrorDialog(context, getFragmentManager(), result.getTitle(), result.getMessage());
					});
				}

				@Override
				public void initConnectionFail() {
					((AppCompatActivity)context).runOnUiThread(() -> {
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						DialogTools.showAPIErrorDialog(context, getFragmentManager(), "連線失敗", "請確認網路連線後再試");
					});
				}

				@Override
				public void certificateVerifyFail() {
					((AppCompatActivity)context).runOnUiThread(() -> {
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
					});
				}

				@Override
				public void errorStatusCode(int response_code) {
					((AppCompatActivity)context).runOnUiThread(() -> {
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						DialogTools.showAPIErrorDialog(context, getFragmentManager(), "系統異常", "請稍後再試");
					});
				}

				@Override
				public void jsonParsingFail(int statusCode, String result) {
					((AppCompatActivity)context).runOnUiThread(() -> {
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
						DialogTools.showAPIErrorDialog(context, getFragmentManager(), "系統異常", "請稍後再試");
					});
				}

				@Override
				public void sessionTimeout(Object object) {
					((AppCompatActivity)context).runOnUiThread(() -> {
						if (!isAdded()) return;
						btnQuery.setEnabled(true);
						progressBar.setVisibility(View.GONE);
					});
				}
			}, null);
			task.execute();
		} catch (UnsupportedEncodingException e) {
			btnQuery.setEnabled(true);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search over HOSPITAL_IDS; an unknown or null id returns 0. For example, "D" gives 1
	 * and "X" gives 0.
	 */
	private int getHospitalIndex(String hospitalId) {
		for (int i = 0; i < HOSPITAL_IDS.length; i++) {
			if (HOSPITAL_IDS[i].equals(hospitalId)) {
				return i;
			}
		}
		return 0;
	}
	private String getHospitalName(String hospitalId) {
		return HOSPITAL_NAMES[getHospitalIndex(hospitalId)];
	}

	/**
	 * Pops the top back stack entry, which is this screen when PaymentFragment pushed it.
	 */
	public void onBackPressed() {
		getFragmentManager().popBackStack();
	}
}
