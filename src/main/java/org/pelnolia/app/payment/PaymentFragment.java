/*
 * Runs the payment tab's home screen, with an account link, a QR scan button, a button that opens
 * or offers an external payment app, and a button that pushes the paybill query screen. onResume
 * refreshes the title and user name. When a favorite hospital is stored, it also decides which of
 * the two optional buttons show, by checking that hospital's number against JSON lists kept in
 * shared preferences. A scanned code comes back through onActivityResult and goes to a web view
 * screen as its payment URL. The static helpers convert between dp and pixels, and check for,
 * launch or offer the external app.
 */
package org.pelnolia.app.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.CGHApplication;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class PaymentFragment extends StateFragment{
	/**
	 * Package of the external app that launchapp opens or points to in the store.
	 */
	public static final String APP_PACKAGE_NAME = "com.dghc.ehpayplus";
	private Toolbar toolBar;
	private RelativeLayout toolbarRoot;
	private TextView tvMyAccount;
	private Button btnStartScan;
	private Button btnEhealthyPay;
	private Button btnPaybillList;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment, container, false);
		// The view needs focus to receive key events; the listener then turns a back key release
		// into the exit dialog instead of the default back handling.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is acted on, so one press raises one dialog rather than one for
				// the down event and one for the up event.
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
					onBackPressed();
					return true;
				}
				return false;
			}
		} );
		toolBar = view.findViewById(R.id.toolbar);
		toolbarRoot = view.findViewById(R.id.toolbar_root);
		tvMyAccount = view.findViewById(R.id.tv_my_account);
		tvMyAccount.setVisibility(View.VISIBLE);
		tvMyAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyAccountActivity.class);
				// This is started from the activity, so the activity's onActivityResult gets the
				// result for request code 11, not this fragment.
				getActivity().startActivityForResult(intent, 11);
			}
		});
		btnStartScan = view.findViewById(R.id.btn_start_scan);
		btnEhealthyPay = view.findViewById(R.id.btn_ehealthypay);
		btnPaybillList = view.findViewById(R.id.btn_paybill_list);
		btnStartScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_PAYMENT_01, "開始掃描");
				// forSupportFragment makes the scan result come back to this fragment's
				// onActivityResult.
				IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(PaymentFragment.this);
				intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
				intentIntegrator.setCaptureActivity(CodeScanningActivity.class);
				intentIntegrator.setPrompt("Scan");
				intentIntegrator.setCameraId(0);
				intentIntegrator.setBeepEnabled(true);
				intentIntegrator.setBarcodeImageEnabled(true);
				intentIntegrator.initiateScan();
			}
		});
		// On first login the button keeps its layout visibility; onResume may still change it when
		// a favorite hospital is stored.
		if (!SharedPreferencesUtils.isFirstTimeLogin(context)) {
			btnEhealthyPay.setVisibility(SharedPreferencesUtils.isPayfunc(context) ? View.VISIBLE : View.GONE);
		}
		btnEhealthyPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchapp(context);
			}
		});
		btnPaybillList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = new PaybillQueryFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// Pushed onto the back stack so that the query screen's back navigation returns
				// here.
				fragmentTransaction.replace(R.id.tab_payment_container, fragment, PaybillQueryFragment.TAG);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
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
		if (context instanceof AppCompatActivity) {
			AppCompatActivity appCompatActivity = (AppCompatActivity) context;
			appCompatActivity.setSupportActionBar(toolBar);
			TextView tvTitle = toolBar.findViewById(R.id.title);
			tvTitle.setText("行動繳費");
			appCompatActivity.getSupportActionBar().setTitle("");
			// This is the tab's root screen, so it shows no up arrow; showBottomNavigation undoes
			// the hide done by pushed screens.
			appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			appCompatActivity.getSupportActionBar().setHomeButtonEnabled(false);
			toolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			((MainActivity) context).showBottomNavigation();
		}
		String name = SharedPreferencesUtils.getUserName(context);
		// A null stored name shows the default account label.
		if (name == null) {
			tvMyAccount.setText("我的帳號");
		}else {
			tvMyAccount.setText(name);
		}
		// Both division settings are stored as JSON string arrays; the favorite hospital id is
		// turned into its number with DivisionUtils before each contains check.
		Type hospitalListType = new TypeToken<List<String>>(){}.getType();
		String userHospital = SharedPreferencesUtils.getFavoriteHospital(context);
		// With no favorite hospital, both buttons keep whatever visibility onCreateView left.
		if (userHospital != null) {
			// show the e-healthy pay button only if the favorite hospital supports it
			if (SharedPreferencesUtils.isPayfunc(context)) {
				String payfuncDivisionJson = SharedPreferencesUtils.getPayfuncDivision(context);
				List<String> payfuncHospitalList = new Gson().fromJson(payfuncDivisionJson, hospitalListType);
				if (payfuncHospitalList.contains(DivisionUtils.TransformIdToNo(userHospital)))
					btnEhealthyPay.setVisibility(View.VISIBLE);
				else
					btnEhealthyPay.setVisibility(View.GONE);
			}else
				btnEhealthyPay.setVisibility(View.GONE);
			// The paybill list button follows the same pattern: if the feature flag is off or the
			// hospital is not in the list, the button is hidden.
			if (SharedPreferencesUtils.isOutpatientPaymentRecords(context)) {
				String outpatientPaymentRecordsDivisionJson = SharedPreferencesUtils.getOutpatientPaymentRecordsDivision(context);
				List<String> outPatientPaymentRecordsHospitalList = new Gson().fromJson(outpatientPaymentRecordsDivisionJson, hospitalListType);
				if (outPatientPaymentRecordsHospitalList.contains(DivisionUtils.TransformIdToNo(userHospital)))
					btnPaybillList.setVisibility(View.VISIBLE);
				else
					btnPaybillList.setVisibility(View.GONE);
			}else
				btnPaybillList.setVisibility(View.GONE);
		}
	}

	public void onBackPressed() {
		DialogTools.showYouWillExitMMLDialog(getFragmentManager(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CGHApplication.firstSwitchLoginPage = true;
				((AppCompatActivity)context).finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult intentResult;
		// Only results with this request code are handled; any other result only reaches the super
		// call.
		if(requestCode == 49374){
			String codeContent = "";
			// A normal scan result: parseActivityResult extracts the text, which is passed as
			// payment_url to the web view screen.
			if (resultCode == Activity.RESULT_OK && (intentResult = IntentIntegrator.parseActivityResult(requestCode,resultCode,data)) != null && intentResult.getContents() != null){
				codeContent = intentResult.getContents();
				Bundle bundle = new Bundle();
				bundle.putString("payment_url", codeContent);
				Fragment fragment = new PaymentWebViewFragment();
				fragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.tab_payment_container, fragment, "payment_webview_fragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else if (resultCode == 22 && data != null) {
				String re = data.getStringExtra("key_qr_scan");
				if (re != null) {
					String temp = re;
					codeContent = temp;
					Bundle bundle = new Bundle();
					bundle.putString("payment_url", codeContent);
					Fragment fragment = new PaymentWebViewFragment();
					fragment.setArguments(bundle);
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.tab_payment_container, fragment, "payment_webview_fragment");
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
			// codeContent stays empty unless a branch found text, so the toast shows only after a
			// non-empty code was opened.
			if(!StringUtils.isEmpty(codeContent)) {
				ToastUtils.showToast(getActivity(), "掃描成功", Toast.LENGTH_SHORT);
			}
		}
	}

	//dp to px
	public static float convertDpToPixel(float dp, Context context){
		// For example, 10 dp at density 1.5 gives 15 pixels.
		return dp * getDensity(context);
	}

	//px to dp
	public static float convertPixelToDp(final float pixel, Context context){
		// Inverse of convertDpToPixel: 15 pixels at density 1.5 gives 10 dp.
		return pixel / getDensity(context);
	}

	//取得螢幕密度
	//120dpi = 0.75
	//160dpi = 1 (default)
	//240dpi = 1.5
	public static float getDensity(Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.density;
	}

	/**
	 * Launches the app if it is installed and enabled. Otherwise it shows a dialog whose second
	 * button opens the store listing and whose first does nothing. The context must be a
	 * MainActivity for the cast in the else branch.
	 */
	public static void launchapp(Context context) {
		if (isPackageInstalled(APP_PACKAGE_NAME, context.getPackageManager())) {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE_NAME));
		} else {
			Context contextss = context;
			DialogTools.showEHealthpayDialog(((MainActivity)contextss).getSupportFragmentManager(), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goToMarket(contextss, APP_PACKAGE_NAME);
				}
			});
		}
	}

	/**
	 * Returns the enabled flag, so an installed but disabled app counts as not installed; an
	 * unknown package returns false.
	 */
	public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packagename, 0);
			return info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void goToMarket(Context context, String package_name) {
		Uri uri = Uri.parse("market://details?id=" + package_name);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}

	/**
	 * Unlike isPackageInstalled, this returns true for any installed package, whether it is
	 * enabled or not.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		android.content.pm.PackageManager appInstalled;
		try {
			appInstalled = context.getPackageManager();
			appInstalled.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
