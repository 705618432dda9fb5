/*
 * Builds the grouped menu for the more screen and turns taps on its rows into web pages to open.
 * initView reads the branch list from the local database, builds five titled sections of rows
 * (some added only when stored preferences allow), and hands both to the MoreView. Each parse
 * method maps a row index within one section to a Bundle. The Bundle holds a title and url under
 * the same keys MoreWebViewFragment reads, and goes to the view's openWebViewFragment. Some remote
 * pages first check connectivity and show the no-internet dialog instead.
 */
package org.pelnolia.app.more;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.login.BranchModel;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * Keeps only the view and context given at construction, so every call rereads preferences and the
 * database afresh.
 */
public class MorePresenter {
	private Context mContext;
	private MoreView moreView;

	public MorePresenter(MoreView moreView, Context context) {
		mContext = context;
		this.moreView = moreView;
	}

	void initView() {
		CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(mContext);
		List<BranchModel> branchModels = dbHelper.getBranchList();

		List<MoreItemInfoModel> medicalRecordItemList = new ArrayList<>();

		medicalRecordItemList.add(new MoreItemInfoModel("病歷申請", false));
		medicalRecordItemList.add(new MoreItemInfoModel("進度查詢", false));
		medicalRecordItemList.add(new MoreItemInfoModel("病歷申請經驗調查", false));

		List<MoreItemInfoModel> hospitalInfoItemList = new ArrayList<>();

		hospitalInfoItemList.add(new MoreItemInfoModel("本院公告", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("醫院簡介", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("就診須知", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("住院須知", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("如何前往", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("院長的話", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("宗旨願景", false));
		hospitalInfoItemList.add(new MoreItemInfoModel("意見信箱", false));

		// One list-of-strings token serves both preference parses below. Each preference holds a
		// JSON array of division numbers, and a row is shown only when that array contains the
		// favorite hospital id after DivisionUtils.TransformIdToNo.
		TypeToken<List<String>> type = new TypeToken<List<String>>() {
		};
		List<String> experiencesList = new Gson().
				fromJson(SharedPreferencesUtils.getMedicalExperienceDivision(mContext), type.getType());

		String hospitalId = SharedPreferencesUtils.getFavoriteHospital(mContext);
		// When this passes, the survey row is appended after the eight fixed rows, at index 8, the
		// last case parseHospitalInfoUrl handles.
		if (hospitalId != null && experiencesList.contains(DivisionUtils.TransformIdToNo(hospitalId))) {
			hospitalInfoItemList.add(new MoreItemInfoModel("病人就醫經驗調查", false));
		}

		List<MoreItemInfoModel> cgh_appItemList = new ArrayList<>();
		cgh_appItemList.add(new MoreItemInfoModel("APP回饋", false));
		cgh_appItemList.add(new MoreItemInfoModel("隱私權政策", false));

		List<MoreItemInfoModel> employeeAreaItemList = new ArrayList<>();

		// Each employee row depends on its own preference flag, so this section can hold zero, one
		// or two rows and is still added below when empty.
		if (SharedPreferencesUtils.isEmpTempAndTocc(mContext))
			employeeAreaItemList.add(new MoreItemInfoModel("體溫與TOCC調查", false));

		if (SharedPreferencesUtils.isShuttleReservation(mContext)) {

			List<String> reserveList = new Gson().
					fromJson(SharedPreferencesUtils.getShuttleReservationDivision(mContext), type.getType());

			if (reserveList.contains(DivisionUtils.TransformIdToNo(SharedPreferencesUtils.getFavoriteHospital(mContext)))) {

				// The row label comes from preferences rather than a fixed string; a null label
				// becomes an empty string.
				String comeOnName = SharedPreferencesUtils.getShuttleReservationName(mContext);
				if (comeOnName == null || comeOnName.isEmpty()) comeOnName = "";
				employeeAreaItemList.add(new MoreItemInfoModel(comeOnName, false));
			}

		}

		List<MoreItemInfoModel> settingItemList = new ArrayList<>();
		// These three settings rows are the only ones built with true as the second argument.
		settingItemList.add(new MoreItemInfoModel("通知", true));
		settingItemList.add(new MoreItemInfoModel("螢幕截圖設定", true));
		settingItemList.add(new MoreItemInfoModel("鬧鐘權限提醒", true));

		// Sections go in a fixed order, with the five row lists built above, and the view receives
		// them in that order.
		List<MoreInfoModel> medicalModelList = new ArrayList<>();

		medicalModelList.add(new MoreInfoModel("病歷複印申請", medicalRecordItemList));
		medicalModelList.add(new MoreInfoModel("關於康和醫療中心", hospitalInfoItemList));
		medicalModelList.add(new MoreInfoModel("康和醫療中心APP", cgh_appItemList));

		medicalModelList.add(new MoreInfoModel("員工專區", employeeAreaItemList));

		medicalModelList.add(new MoreInfoModel("相關設定", settingItemList));

		moreView.initView(branchModels, medicalModelList);
	}

	void parseHospitalInfoUrl(int item, String fromTitle, String hid) {
		String baseUrl = "file:///" + mContext.getFilesDir() + "/local_html/";
		Bundle bundle = new Bundle();
		bundle.putString("title", fromTitle);
		switch (item) {
			case 0:
				bundle.putString("url", baseUrl + "F3_" + hid + ".html");
				break;
			case 1:
				bundle.putString("url", baseUrl + "F4_" + hid + ".html");
				break;
			case 2:
				if (!NetworkUtils.isNetworkConnected(mContext)) {
					moreView.showNoInterNetDialog();
					return;
				}

				CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(mContext);
				// The guide url is looked up by the division number for hid; when the database has
				// none, the method returns without opening anything.
				String medicalGuideUrl = dbHelper.getMedicalGuideUrl(DivisionUtils.TransformIdToNo(hid));
				if (medicalGuideUrl == null) return;
				bundle.putString("url", medicalGuideUrl);
				break;
			case 3:
				if (!NetworkUtils.isNetworkConnected(mContext)) {
					moreView.showNoInterNetDialog();
					return;
				}

				// This remote path ends with the raw hid, not its transformed number.
				bundle.putString("url", "https://app.medcenter.example/inpatient-instructions/division/" + hid);
				break;
			case 4:
				bundle.putString("url", baseUrl + "F2_" + hid + ".html");
				break;
			case 5:
				bundle.putString("url", baseUrl + "F5_" + hid + ".html");
				break;
			case 6:
				bundle.putString("url", baseUrl + "F6_" + hid + ".html");
				break;

			case 7:
				if (!NetworkUtils.isNetworkConnected(mContext)) {
					moreView.showNoInterNetDialog();
					return;
				}

				bundle.putString("url", "https://www.medcenter.example/ec99/rwd1320/suggestion_app.asp");

				break;

			case 8:
				if (!NetworkUtils.isNetworkConnected(mContext)) {
					moreView.showNoInterNetDialog();
					return;
				}

				// The survey url is used as stored in preferences.
				bundle.putString("url", SharedPreferencesUtils.getMedicalExperienceUrl(mContext));

				break;
		}
		// An item outside the cases still reaches here, with a title but no url.
		moreView.openWebViewFragment(bundle);
	}

	/**
	 * Only case 0 adds the uuid key, which the fragment reads into its uuid field. No case here
	 * checks connectivity, and the repeated title puts rewrite the same value.
	 */
	void parseCathayAPPUrl(int item, String fromTitle) {
		String baseUrl = "file:///" + mContext.getFilesDir() + "/local_html/";
		Bundle bundle = new Bundle();
		bundle.putString("title", fromTitle);
		switch (item) {
			case 0:
				bundle.putString("url", baseUrl + "Satisfaction.html");
				bundle.putString("uuid", "morefragment");
				break;
			case 1:
				bundle.putString("title", fromTitle);
				bundle.putString("url", baseUrl + "F7.html");
				break;
			case 2:
				bundle.putString("title", fromTitle);
				bundle.putString("url", SharedPreferencesUtils.getEmpTempAndToccUrl(mContext));
				break;

		}

		moreView.openWebViewFragment(bundle);
	}

	/**
	 * The first two pages are fixed remote urls and the third comes from preferences; none is
	 * gated on connectivity.
	 */
	public void parseMedicalRecordUrl(int item, String fromTitle, String hid) {
		Bundle bundle = new Bundle();
		bundle.putString("title", fromTitle);
		switch (item) {
			case 0:
				bundle.putString("title", fromTitle);
				bundle.putString("url", "https://app.medcenter.example/chartApply/Division");
				break;
			case 1:
				bundle.putString("title", fromTitle);
				bundle.putString("url", "https://app.medcenter.example/chartApplyList/Division");
				break;
			case 2:
				bundle.putString("title", fromTitle);
				bundle.putString("url", SharedPreferencesUtils.getChartRecordSurveyUrl(mContext));
				break;

		}
		moreView.openWebViewFragment(bundle);
	}

	/**
	 * Index 0 reads the EmpTempAndTocc url and index 1 the shuttle reservation url, both from
	 * preferences.
	 */
	public void parseEmployeeZoneUrl(int item, String fromTitle) {
		Bundle bundle = new Bundle();
		bundle.putString("title", fromTitle);

		switch (item) {
			case 0:
				bundle.putString("title", fromTitle);
				bundle.putString("url", SharedPreferencesUtils.getEmpTempAndToccUrl(mContext));
				break;
			case 1:
				bundle.putString("title", fromTitle);
				bundle.putString("url", SharedPreferencesUtils.getShuttleReservationUrl(mContext));
				break;
		}

		moreView.openWebViewFragment(bundle);
	}
}
