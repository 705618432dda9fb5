/*
 * Checks the More tab: the URL each row's page loads, the directions page's JavaScript bridge, and
 * the settings switches for screenshots, exact alarms and notifications. Every test starts through
 * moreTab, which runs first-time start, relaunches, and selects the tab. Rows are found by their
 * tv_more text after moreView lays rv_more out at its full measured height. Pages live in
 * MoreContainerFragment's child fragment manager under the tag "moreWebViewFragment": openPage
 * waits for that tag to appear, and back waits for it to go. Each page is therefore closed before
 * the next row is tapped, otherwise openPage would find the previous page.
 */
package org.pelnolia.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.MoreContainerFragment;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The More tab (hospital information, medical record copy, staff pages, settings). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class MoreTest {

    @Test
    public void hospitalInformation() {
        FragmentActivity main = moreTab();
        View more = moreView(main);
        // The branch spinner's selected view shows the default branch, with its address beside it.
        assertEquals("台北總院", ((TextView) ((android.widget.Spinner) more.findViewById(R.id.spn_hospital)).getSelectedView()).getText().toString());
        assertEquals("範例市範例區範例路 1 號", ((TextView) more.findViewById(R.id.tv_hospital_address)).getText().toString());

        String local = "file:///" + main.getFilesDir() + "/local_html/";
        Map<String, String> pages = new LinkedHashMap<>();
        pages.put("本院公告", local + "F3_A.html");
        pages.put("醫院簡介", local + "F4_A.html");
        pages.put("就診須知", "https://hospital-app.example/medical-guide/001");
        pages.put("住院須知", "https://app.medcenter.example/inpatient-instructions/division/A");
        pages.put("院長的話", local + "F5_A.html");
        pages.put("宗旨願景", local + "F6_A.html");
        pages.put("意見信箱", "https://www.medcenter.example/ec99/rwd1320/suggestion_app.asp");
        // This URL comes from shared preferences, so the row must load whatever value is stored
        // there.
        pages.put("病人就醫經驗調查", SharedPreferencesUtils.getMedicalExperienceUrl(main));
        pages.put("隱私權政策", local + "F7.html");
        for (Map.Entry<String, String> page : pages.entrySet()) {
            // The row title is the failure message, so a mismatch names the row.
            assertEquals(page.getKey(), page.getValue(), shadowOf(openPage(main, page.getKey())).getLastLoadedUrl());
            if (page.getValue().startsWith("file:")) assertTrue(new File(page.getValue().substring(7)).isFile());
            back(main);
        }

        // 如何前往: the page copies the address and opens map navigation through the app
        WebView howToGo = openPage(main, "如何前往");
        assertEquals(local + "F2_A.html", shadowOf(howToGo).getLastLoadedUrl());
        MoreWebViewFragment.JavaScriptInterface bridge = (MoreWebViewFragment.JavaScriptInterface) shadowOf(howToGo).getJavascriptInterface("JSInterface");
        // a page of another site, reached by a link, gets no bridge
        shadowOf(howToGo).getWebViewClient().onPageStarted(howToGo, "https://other.example/page.html", null);
        bridge.copyText("other");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        // Starting the local page again lets copyText put the text on the clipboard and show the
        // toast.
        shadowOf(howToGo).getWebViewClient().onPageStarted(howToGo, local + "F2_A.html", null);
        bridge.copyText("範例市範例區範例路 1 號");
        assertEquals("範例市範例區範例路 1 號", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已成功複製地址", ShadowToast.getTextOfLatestToast());
        // The JSON uses "Latitude" with a capital L and "longitude" in lower case. The bridge
        // builds "google.navigation:q=25.0001,121.0001" and targets the maps package.
        bridge.mapNavigation("{\"Latitude\":\"25.0001\",\"longitude\":\"121.0001\"}");
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals("google.navigation:q=25.0001,121.0001", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        back(main);

        // APP回饋: the satisfaction page, whose answers go to the hospital
        WebView feedback = openPage(main, "APP回饋");
        assertEquals(local + "Satisfaction.html", shadowOf(feedback).getLastLoadedUrl());
    }

    @Test
    public void medicalRecordCopy() {
        FragmentActivity main = moreTab();
        assertEquals("https://app.medcenter.example/chartApply/Division", shadowOf(openPage(main, "病歷申請")).getLastLoadedUrl());
        back(main);
        assertEquals("https://app.medcenter.example/chartApplyList/Division", shadowOf(openPage(main, "進度查詢")).getLastLoadedUrl());
        back(main);
        assertEquals("https://app.medical.example/survey/chart.html", shadowOf(openPage(main, "病歷申請經驗調查")).getLastLoadedUrl());
    }

    @Test
    public void staffPages() {
        FragmentActivity main = moreTab();
        WebView tocc = openPage(main, "體溫與TOCC調查");
        assertEquals("https://app.medical.example/staff/tocc.html", shadowOf(tocc).getLastLoadedUrl());
        // The page fragment's toolbar title must match the tapped row.
        assertEquals("體溫與TOCC調查", ((TextView) more(main).findFragmentByTag("moreWebViewFragment")
                .getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void settingsInMore() {
        FragmentActivity main = moreTab();
        assertEquals("Version 1.11.5", ((TextView) moreView(main).findViewById(R.id.tv_version)).getText().toString());

        // the screenshot switch: off at first (every screen secure); on clears FLAG_SECURE here and on the screens opened later
        assertTrue(secure(main));
        Switch screenshot = settingSwitch(main, "螢幕截圖設定");
        assertFalse(screenshot.isChecked());
        // Turning the switch on shows a confirm dialog; the preference and flag change only after
        // its positive button.
        screenshot.performClick();
        confirm(main).getDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(SharedPreferencesUtils.isEnableScreenShot(main));
        assertFalse(secure(main));
        main.findViewById(R.id.tab_more).performClick();
        moreView(main).findViewById(R.id.tv_my_account).performClick();
        Activity account = Screens.start(Screens.nextStarted(main)).get();
        // A screen opened after the change also starts without FLAG_SECURE.
        assertFalse(secure(account));
        account.finish();
        // Turning the switch off takes effect on the click, with no confirm: the preference is
        // cleared and FLAG_SECURE is back.
        settingSwitch(main, "螢幕截圖設定").performClick();
        assertFalse(SharedPreferencesUtils.isEnableScreenShot(main));
        assertTrue(secure(main));

        // the exact-alarm switch shows the permission and leads to its system setting
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Switch alarm = settingSwitch(main, "鬧鐘權限提醒");
        assertFalse(alarm.isChecked());
        alarm.performClick();
        assertFalse(alarm.isChecked());
        confirm(main).getDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).getNextStartedActivity().getAction());

        // the notification switch leads to the app's notification settings
        Switch notification = settingSwitch(main, "通知");
        // The switch starts on. Tapping and confirming opens the app's notification settings, with
        // this package as EXTRA_APP_PACKAGE.
        assertTrue(notification.isChecked());
        notification.performClick();
        confirm(main).getDialog().findViewById(R.id.positiveButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** After first-time use and a second start (which stores the features Settings turns on), the More tab. */
    private static FragmentActivity moreTab() {
        AppFlow.startToMain();
        // Only the relaunched main activity is used; the first start just completes first-time
        // use.
        FragmentActivity main = (FragmentActivity) AppFlow.relaunchToMain().get();
        main.findViewById(R.id.tab_more).performClick();
        Screens.waitFor(() -> true);
        return main;
    }

    private static View moreView(FragmentActivity main) {
        View more = more(main).findFragmentByTag(MoreContainerFragment.TAG_MORE_FRAGMENT).getView();
        View list = more.findViewById(R.id.rv_more);
        // Width is exactly 1080 and height is unspecified, so the measured height covers every
        // row. Laying out at that height makes every row a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return more;
    }

    /** The row of the More list with this title. */
    private static View row(FragmentActivity main, String title) {
        View found = find(moreView(main).findViewById(R.id.rv_more), title);
        assertNotNull("no row " + title, found);
        while (found.getId() != R.id.cv_more) found = (View) found.getParent();
        return found;
    }

    private static View find(View v, String title) {
        // Depth-first search, returning the first match in child order. contentEquals compares any
        // CharSequence, including styled text.
        if (v instanceof TextView && v.getId() == R.id.tv_more && title.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static Switch settingSwitch(FragmentActivity main, String title) {
        // All three setting switches share the id switch_notification, so the row decides which
        // switch is returned.
        return row(main, title).findViewById(R.id.switch_notification);
    }

    /** Taps the row; returns the WebView of the page it opens. */
    private static WebView openPage(FragmentActivity main, String title) {
        row(main, title).performClick();
        assertTrue(title, Screens.waitFor(() -> more(main).findFragmentByTag("moreWebViewFragment") != null));
        Fragment page = more(main).findFragmentByTag("moreWebViewFragment");
        assertEquals(title, ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
        return page.getView().findViewById(R.id.web);
    }

    /** The toolbar's back. */
    private static void back(FragmentActivity main) {
        ((MoreWebViewFragment) more(main).findFragmentByTag("moreWebViewFragment")).onBackPressed();
        assertTrue(Screens.waitFor(() -> more(main).findFragmentByTag("moreWebViewFragment") == null));
    }

    /** The fragments of the More tab (its container's own). */
    private static FragmentManager more(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The first MoreContainerFragment in the activity's manager. Its child manager holds
            // the More list, the pages and the confirm dialogs.
            if (f instanceof MoreContainerFragment) return f.getChildFragmentManager();
        }
        throw new AssertionError("no More tab");
    }

    /** The confirm dialog the More tab shows. */
    private static DialogFragment confirm(FragmentActivity main) {
        // A one-element array lets the polling lambda hand back the dialog it found.
        DialogFragment[] d = new DialogFragment[1];
        // Every confirm in these tests uses the tag "confirm_insert_remind_tbl". The wait lasts
        // until the dialog itself exists, not just the fragment.
        assertTrue(Screens.waitFor(() -> (d[0] = (DialogFragment) more(main).findFragmentByTag("confirm_insert_remind_tbl")) != null
                && d[0].getDialog() != null));
        return d[0];
    }

    private static boolean secure(Activity activity) {
        // Tests the FLAG_SECURE bit of the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }
}
