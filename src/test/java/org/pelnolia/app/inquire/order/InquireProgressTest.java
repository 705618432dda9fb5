/*
 * Drives the inquire tab's progress screens under Robolectric. Each queue is checked against the
 * backend's JSON data file, so the expected values depend on the weekday and clock time of the
 * run. consultingRoomProgress finds today's session in the file's doctors list, then branches on
 * the status text the doctor's row shows. The counter tests compare each listed window with
 * countersOpen, which applies the file's open and close times to LocalTime.now(). The last test
 * changes the favourite branch through the account screens, then checks that two progress rows
 * answer with a notice dialog instead of pushing a queue screen.
 */
package org.pelnolia.app.inquire.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelnolia.app.inquire.InquireScreens.dialogTexts;
import static org.pelnolia.app.inquire.InquireScreens.found;
import static org.pelnolia.app.inquire.InquireScreens.shown;
import static org.pelnolia.app.inquire.InquireScreens.started;
import static org.pelnolia.app.inquire.InquireScreens.tap;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.home.ScheduleNumberData;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.inquire.InquireOrderTabFragment;
import org.pelnolia.app.inquire.InquireScreens;
import org.pelnolia.app.myAccount.AccountMenuFragment;
import org.pelnolia.app.myAccount.SelectBranchFragment;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The inquire tab's progress page: consulting room, medicine pick-up, blood draw and exam room queues.
 * The backend's queues move with the time of day (sessions, opening hours), so what the screens show is
 * checked against the rule for the moment of the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class InquireProgressTest {

    @Test
    public void consultingRoomProgress() throws IOException {
        // a doctor who sees patients at 台北總院 today, from the backend's schedule
        JsonObject data = backendData();
        // Holds department name, doctor name and room for the chosen session. It stays null when
        // no branch-"A" doctor has a session today, and the first tap then throws a
        // NullPointerException.
        String[] today = null;
        for (JsonElement d : data.getAsJsonArray("doctors")) {
            JsonObject doc = d.getAsJsonObject();
            // This is a text search on the serialized array, so ["A","B"] matches but ["AB"] does
            // not.
            if (!doc.getAsJsonArray("branches").toString().contains("\"A\"")) continue;
            for (JsonElement s : doc.getAsJsonArray("sessions")) {
                // Element 0 of a session is compared with the ISO weekday (Monday 1 to Sunday 7).
                // The null check keeps only the first matching session found.
                if (today == null && s.getAsJsonArray().get(0).getAsInt() == LocalDate.now().getDayOfWeek().getValue()) {
                    // costno is turned into a department name through deptName. Element 2 of the
                    // session is the room, later expected as "診室" followed by that value.
                    today = new String[]{deptName(data, doc.get("costno").getAsString()), doc.get("drname").getAsString(), s.getAsJsonArray().get(2).getAsString()};
                }
            }
        }
        FragmentActivity main = openProgress("看診進度");
        // Tapping the department name opens its status screen. Screens.show returns the screen's
        // text, which must contain the name plus "門診".
        tap(main, ConsultingProgressFragment.class, today[0]);
        assertTrue(Screens.show("inquire-consulting-status", main).contains(today[0] + "門診"));

        shown(main, ConsultingProgressStatusFragment.class, today[1]);
        View item = doctorRow(main, today[1]);
        assertEquals("診室" + today[2], text(item, R.id.tv_room_number));
        String status = text(item, R.id.tv_outpatient_status_description);
        String now = text(item, R.id.tv_current_progress_number);
        // Only "目前診號" means a session is under way; any other status takes the closed-session
        // rule.
        if (status.equals("目前診號")) {
            // a session under way: the row opens on the session's numbers, the one being seen marked
            tap(main, ConsultingProgressStatusFragment.class, today[1]);
            // This copy exists because today is reassigned in the loop, so it is not effectively
            // final and the lambda cannot capture it.
            String doctor = today[1];
            // The number list appears asynchronously, so each poll lays the screen out again and
            // looks the row up afresh before checking that the list is visible and has children.
            assertTrue(Screens.waitFor(() -> {
                InquireScreens.lay(main);
                View numbers = doctorRow(main, doctor).findViewById(R.id.ll_progress_number);
                return numbers.getVisibility() == View.VISIBLE
                        && ((RecyclerView) numbers.findViewById(R.id.rv_progress_number)).getChildCount() > 0;
            }));
            RecyclerView numbers = doctorRow(main, doctor).findViewById(R.id.rv_progress_number);
            int marked = -1;
            // The last laid-out child whose number equals the row's current-progress number
            // becomes the marked position.
            for (int i = 0; i < numbers.getChildCount(); i++) if (text(numbers.getChildAt(i), R.id.tv_number).equals(now)) marked = i;
            // That position's view type must be the ordinal of ScheduleNumberType.NOW.
            assertEquals(ScheduleNumberData.ScheduleNumberType.NOW.ordinal(), numbers.getAdapter().getItemViewType(marked));
            Screens.show("inquire-consulting-numbers", main);
        } else {
            // before or after the session the row shows no number and does not open
            assertTrue(status, Arrays.asList("尚未開診", "已結束看診").contains(status));
            // "尚未開診" shows "00"; "已結束看診" shows "--".
            assertEquals(status.equals("尚未開診") ? "00" : "--", now);
        }
    }

    @Test
    public void pickUpMedicineProgress() throws IOException {
        FragmentActivity main = openProgress("領藥進度");
        shown(main, PickUpMedicineProgressFragment.class, "H");
        String texts = Screens.show("inquire-pickup", main);
        assertTrue(texts, texts.contains("[領藥進度]") && texts.contains("[受理中]") && texts.contains("[眼科]") && texts.contains("[皮膚科]"));
        // windows checks every row's number or paused state against the same open flag, and
        // returns the window names in list order.
        assertEquals(Arrays.asList("1", "2", "H", "V"), windows(main, PickUpMedicineProgressFragment.class, countersOpen()));
    }

    @Test
    public void bloodDrawProgress() throws IOException {
        FragmentActivity main = openProgress("抽血進度");
        shown(main, BloodDrawProgressFragment.class, "4");
        assertEquals(Arrays.asList("1", "2", "3", "4"), windows(main, BloodDrawProgressFragment.class, countersOpen()));
        String wait = ((TextView) found(main, BloodDrawProgressFragment.class).getView().findViewById(R.id.tv_normal_wait)).getText().toString();
        // When open, the count must be positive without a leading zero: "約等12人" matches, while
        // "約等0人" and "約等05人" fail. When closed, it must be exactly "約等0人".
        assertTrue(wait, wait.matches(countersOpen() ? "約等[1-9]\\d*人" : "約等0人"));

        // the questions page: each row opens its page from inspect_description
        tap(main, BloodDrawProgressFragment.class, "抽血相關說明");
        tap(main, InspectionBloodFragment.class, "暈針怎麼辦");
        // The tapped question starts DummyWebViewActivity, with its page url and title carried as
        // extras.
        Intent page = started(main, DummyWebViewActivity.class);
        assertEquals("https://hospital-app.example/inspect/blood/5.html", page.getStringExtra("url"));
        assertEquals("暈針怎麼辦", page.getStringExtra("title"));
    }

    @Test
    public void examRoomProgress() throws IOException {
        FragmentActivity main = openProgress("X光進度");
        shown(main, XrayExaminationProgressFragment.class, "心電圖");
        assertEquals(Arrays.asList("X光1", "X光2", "超音波", "心電圖"), windows(main, XrayExaminationProgressFragment.class, countersOpen()));

        // back on the progress page, 檢驗檢查進度 is the hospital's web page
        found(main, XrayExaminationProgressFragment.class).onBackPressed();
        // The exam-room screen was closed by its own back handling, so this row is tapped on the
        // progress page again.
        tap(main, InquireOrderTabFragment.class, "檢驗檢查進度");
        assertEquals("https://reg.hospital.example/tw/checkUp", started(main, DummyWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void queuesOfferedOnlyWhereTheBranchHasThem() {
        // the favourite branch changed to 新竹國泰 in my account
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_ORDER);
        found(main, InquireFragment.class).getView().findViewById(R.id.tv_my_account).performClick();
        // My account opens as a separate activity, started from the intent that main recorded.
        FragmentActivity account = (FragmentActivity) Screens.start(Screens.nextStarted(main)).get();
        tap(account, AccountMenuFragment.class, "常用院區");
        tap(account, SelectBranchFragment.class, "新竹國泰");
        tap(account, SelectBranchFragment.class, "儲存");
        // After saving, the branch code "C" is read back through main, since both activities share
        // the app's preferences.
        assertEquals("C", SharedPreferencesUtils.getFavoriteHospital(main));

        // blood draws only at 台北總院 and 汐止, the exam rooms only at 台北總院: a notice instead of the queue
        int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        tap(main, InquireOrderTabFragment.class, "抽血進度");
        assertTrue(Screens.waitFor(() -> dialogTexts(main).contains("目前僅台北總院與汐止國泰提供進度查詢")));
        assertEquals(null, found(main, BloodDrawProgressFragment.class));
        assertEquals(entries, main.getSupportFragmentManager().getBackStackEntryCount());
        // Closes the first notice before the exam-room row is tapped.
        dismissDialogs(main);
        tap(main, InquireOrderTabFragment.class, "X光進度");
        assertTrue(Screens.waitFor(() -> dialogTexts(main).contains("目前僅台北總院提供進度查詢")));
        assertEquals(null, found(main, XrayExaminationProgressFragment.class));
    }

    /** From the launcher to the inquire tab's progress page, then taps the given row. */
    private static FragmentActivity openProgress(String row) {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_ORDER);
        tap(main, InquireOrderTabFragment.class, row);
        return main;
    }

    private static void dismissDialogs(FragmentActivity main) {
        // Only DialogFragments in the activity's own fragment manager are dismissed; child
        // managers are not searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();
        Screens.waitFor(() -> true);
    }

    /** The counters a queue screen lists, each showing its number when the counters are open, or 暫停受理. */
    private static List<String> windows(FragmentActivity main, Class<? extends Fragment> screen, boolean open) {
        // Only children currently laid out in the RecyclerView are read, so the names are the rows
        // on screen.
        RecyclerView list = found(main, screen).getView().findViewById(R.id.sectioned_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View w = list.getChildAt(i);
            names.add(text(w, R.id.tv_window));
            // Open counters show the number panel with a digits-only number. Closed ones hide the
            // panel and show "暫停受理".
            assertEquals(open, w.findViewById(R.id.rl_number).getVisibility() == View.VISIBLE);
            assertTrue(open ? text(w, R.id.tv_number).matches("\\d+") : text(w, R.id.tv_status).equals("暫停受理"));
        }
        return names;
    }

    /** The row of the consulting-room list that shows the doctor. */
    private static View doctorRow(FragmentActivity main, String doctor) {
        // Climbs from the view holding the doctor's name up to ll_item_layout, then returns that
        // view's parent as the whole row.
        View v = InquireScreens.withText(found(main, ConsultingProgressStatusFragment.class).getView(), doctor);
        while (v.getId() != R.id.ll_item_layout) v = (View) v.getParent();
        return (View) v.getParent();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The backend's rule for its counters: open from "open" to "close" (HHmm) each day. */
    private static boolean countersOpen() throws IOException {
        JsonObject c = backendData().getAsJsonObject("counters");
        LocalTime now = LocalTime.now();
        // The interval is half-open and does not wrap past midnight. With open "0830" and close
        // "1730", 08:30 and 17:29 count as open, while 17:30 does not.
        return !now.isBefore(hhmm(c.get("open").getAsString())) && now.isBefore(hhmm(c.get("close").getAsString()));
    }

    private static LocalTime hhmm(String s) {
        // The first two characters are hours and the rest minutes, so "0830" gives 08:30. A
        // three-digit "830" would give hour 83 and throw DateTimeException.
        return LocalTime.of(Integer.parseInt(s.substring(0, 2)), Integer.parseInt(s.substring(2)));
    }

    private static String deptName(JsonObject data, String costno) {
        for (JsonElement d : data.getAsJsonArray("departments")) {
            if (d.getAsJsonObject().get("deptID").getAsString().equals(costno)) return d.getAsJsonObject().get("deptName").getAsString();
        }
        // An unknown costno fails the test with the code as the message.
        throw new AssertionError(costno);
    }

    private static JsonObject backendData() throws IOException {
        // The path is relative to the test's working directory. UTF-8 decoding keeps the Chinese
        // names comparable with the screen text.
        try (Reader r = new java.io.InputStreamReader(new java.io.FileInputStream("stubs/backend/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
