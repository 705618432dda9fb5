package org.pelnolia.app.inquire.medicine;

import static org.junit.Assert.assertEquals;
import static org.pelnolia.app.inquire.InquireScreens.found;
import static org.pelnolia.app.inquire.InquireScreens.shown;
import static org.pelnolia.app.inquire.InquireScreens.started;
import static org.pelnolia.app.inquire.InquireScreens.tap;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.inquire.InquireMedicineTabFragment;
import org.pelnolia.app.inquire.InquireScreens;
import org.robolectric.RobolectricTestRunner;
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
