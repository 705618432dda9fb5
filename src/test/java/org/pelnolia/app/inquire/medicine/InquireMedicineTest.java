package org.pelnolia.app.inquire.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelnolia.app.inquire.InquireScreens.dialogTexts;
import static org.pelnolia.app.inquire.InquireScreens.found;
import static org.pelnolia.app.inquire.InquireScreens.shown;
import static org.pelnolia.app.inquire.InquireScreens.started;
import static org.pelnolia.app.inquire.InquireScreens.tap;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.zxing.BarcodeFormat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Scanner;
import org.pelnolia.app.Screens;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.inquire.InquireMedicineTabFragment;
import org.pelnolia.app.inquire.InquireScreens;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.edittext.KeyboardEditText;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The inquire tab's medicine page: drug lookup with its history, and the medicine videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class InquireMedicineTest {

    @Test
    public void drugLookup() {
        FragmentActivity main = openSearch();
        search(main, "amlodipine", "查詢結果");
        tap(main, FindMedicineFragment.class, "脈優錠");
        assertEquals("https://app.medical.example/drug/M002.html", started(main, DummyWebViewActivity.class).getStringExtra("url"));

        // cleared, the field shows the drugs opened before (local_medicine_info)
        field(main).setText("");
        shown(main, FindMedicineFragment.class, "曾經找過");
        shown(main, FindMedicineFragment.class, "脈優錠");
    }

    @Test
    public void drugSearchWithNothingToFind() {
        FragmentActivity main = openSearch();
        // an empty search and a name the backend does not know both end in "nothing found"
        for (String keyword : new String[]{"xyz", ""}) {
            search(main, keyword, "找不到相關資料\n確認看看資料是否輸入正確吧！");
            Screens.show("inquire-drug-none", main);
        }
    }

    @Test
    public void medicineVideos() {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_MEDICINE);
        tap(main, InquireMedicineTabFragment.class, "定量噴霧劑");
        shown(main, VideoListFragment.class, "吸入輔助器的使用");
        tap(main, VideoListFragment.class, "定量噴霧吸入器的使用");
        assertEquals("https://hospital-app.example/education/medicine/M0002.mp4", started(main, DummyWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void medicineBagReminders() {
        ActivityController<Activity> controller = AppFlow.startToMain();
        AppFlow.login(controller, "A123456789", "19800101");
        FragmentActivity main = InquireScreens.open((FragmentActivity) controller.get(), InquireFragment.TAB_MEDICINE);

        // the bag's barcode from the scanner, then the patient and the birthday
        scanBag(main, "MB202400001");
        choosePatientAndBirthday(main, "王小明", 1980, 1, 1);
        tap(main, InquireMedicineBagFragment.class, "查詢");
        shown(main, InquireMedicineBagResultFragment.class, "陳志強醫師");
        assertTrue(Screens.show("inquire-bag-result", main).contains("立普妥錠"));

        // 脈優錠's reminder moved from 08 to 07 o'clock
        View remind = shown(main, InquireMedicineBagResultFragment.class, "脈優錠");
        while (remind.findViewById(R.id.rl_remind) == null) remind = (View) remind.getParent();
        remind.findViewById(R.id.rl_remind).performClick();
        tap(main, MedicineRemindDialogFragment.class, "08 時");
        tap(main, MedicineRemindDialogFragment.class, "07 時");
        tap(main, MedicineRemindDialogFragment.class, "確定");

        // the task: the bag and its medicines stored, the reminders' periodic work enqueued
        tap(main, InquireMedicineBagResultFragment.class, "加入用藥任務");
        AppFlow.dialog(main, DialogTools.TAG_ADD_MEDICINE_MISSION_SUCESS_DIALOG_FRAGMENT).getDialog().findViewById(R.id.positiveButton).performClick();
        Screens.waitFor(() -> true);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("local.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT alertTime FROM medicine_history_detail WHERE medicineNumber = ? AND medicineName = ?", new String[]{"MB202400001", "脈優錠"})) {
            assertTrue(c.moveToFirst());
            assertEquals("000000010000000000000000", c.getString(0));
        }
        assertTrue(Screens.waitFor(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(main).getWorkInfosByTag("periodicWorkRequest").get();
                return work.size() == 1 && work.get(0).getState() == WorkInfo.State.ENQUEUED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void medicineBagChecks() {
        // not logged in: the patient is typed in
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_MEDICINE);
        scanBag(main, "MB202400002");
        found(main, InquireMedicineBagFragment.class).getView().findViewById(R.id.tv_medicine_who_choose).performClick();
        shown(main, InquireMedicineWhoFragment.class, "輸入身分證字號、居留證號或病歷號碼");
        KeyboardEditText id = found(main, InquireMedicineWhoFragment.class).getView().findViewById(R.id.et_enter_id);
        id.requestFocus();
        id.setText("B223456789");
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap(main, InquireMedicineWhoFragment.class, "確定");

        // a birthday that is not the patient's: the backend's refusal is shown
        birthday(main, 1990, 2, 14);
        tap(main, InquireMedicineBagFragment.class, "查詢");
        assertTrue(Screens.waitFor(() -> dialogTexts(main).contains("藥袋資料與您輸入的身分證字號或出生日期不符。")));
        Screens.show("inquire-bag-refused", main);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();

        // the right one gives the bag; its reminders need a login
        birthday(main, 1990, 2, 15);
        tap(main, InquireMedicineBagFragment.class, "查詢");
        shown(main, InquireMedicineBagResultFragment.class, "王大明醫師");
        tap(main, InquireMedicineBagResultFragment.class, "加入親友方可使用提醒功能");
        assertTrue(Screens.waitFor(() -> dialogTexts(main).contains("要登入才可以使用用藥提醒功能")));
    }

    /** 掃描藥袋條碼: the camera decodes the bag's barcode in the scanner, which hands it back; the bag screen opens with it. */
    public static void scanBag(FragmentActivity main, String barcode) {
        tap(main, InquireMedicineTabFragment.class, "掃描藥袋條碼");
        Scanner.scan(main, BarcodeScanningActivity.class, barcode, BarcodeFormat.CODE_128);
        shown(main, InquireMedicineBagFragment.class, barcode);
    }

    /** 用藥對象 picked from the patients list, then 出生日期 from the date picker. */
    public static void choosePatientAndBirthday(FragmentActivity main, String patient, int year, int month, int day) {
        found(main, InquireMedicineBagFragment.class).getView().findViewById(R.id.tv_medicine_who_choose).performClick();
        tap(main, InquireMedicineWhoFragment.class, patient);
        tap(main, InquireMedicineWhoFragment.class, "確定");
        shown(main, InquireMedicineBagFragment.class, patient);
        birthday(main, year, month, day);
    }

    /** 出生日期 from the date picker. */
    private static void birthday(FragmentActivity main, int year, int month, int day) {
        found(main, InquireMedicineBagFragment.class).getView().findViewById(R.id.tv_medicine_birthdate).performClick();
        DialogFragment picker = AppFlow.dialog(main, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(year);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(month);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(day);
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> true);
    }

    /** Types the keyword into the drug search and presses the keyboard's search key; waits until the screen shows what is expected. */
    private static void search(FragmentActivity main, String keyword, String expected) {
        EditText field = field(main);
        field.setText(keyword);
        // an emptied field first shows the search history, here none yet
        if (keyword.isEmpty()) shown(main, FindMedicineFragment.class, "輸入關鍵字 \n找尋相關藥品資訊吧！");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shown(main, FindMedicineFragment.class, expected);
    }

    /** From the launcher to the drug search, its history (none yet) shown. */
    private static FragmentActivity openSearch() {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_MEDICINE);
        tap(main, InquireMedicineTabFragment.class, "輸入藥品名稱");
        shown(main, FindMedicineFragment.class, "輸入關鍵字 \n找尋相關藥品資訊吧！");
        return main;
    }

    private static EditText field(FragmentActivity main) {
        return found(main, FindMedicineFragment.class).getView().findViewById(R.id.et_found_medcine);
    }
}
