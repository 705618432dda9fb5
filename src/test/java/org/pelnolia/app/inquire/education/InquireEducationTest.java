/*
 * Drives the inquire tab's health education page in Robolectric, each test opening MainActivity
 * afresh through InquireScreens.open and then tapping rows by their exact visible text. Each step
 * is checked by what the app does next: the intent it starts, with a "url" extra or a data URI, a
 * dialog's text, or a row shown in another fragment. Only articleCollection logs in;
 * collectingAnArticleNeedsLogin checks the same heart icon without a login. The shared helpers
 * wait and lay the screen out, so each step sees the result of the one before.
 */
package org.pelnolia.app.inquire.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelnolia.app.inquire.InquireScreens.found;
import static org.pelnolia.app.inquire.InquireScreens.shown;
import static org.pelnolia.app.inquire.InquireScreens.started;
import static org.pelnolia.app.inquire.InquireScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.inquire.ArticleListFragment;
import org.pelnolia.app.inquire.FindArticleFragment;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.inquire.InquirePatientEducationTabFragment;
import org.pelnolia.app.inquire.InquireScreens;
import org.pelnolia.app.myAccount.AccountMenuFragment;
import org.pelnolia.app.myAccount.ArticleCollectionFragment;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The inquire tab's health education page: hot articles, article search and categories, care sections, the QR scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class InquireEducationTest {

    @Test
    public void healthEducation() throws InterruptedException {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_EDUCATION);
        // a hot article (education_remind) opens its page
        tap(main, InquirePatientEducationTabFragment.class, "冬季心血管保健");
        // started fails unless the next intent the activity started names DummyWebViewActivity, so
        // the tapped row must open a page of its own rather than a screen inside the app.
        assertEquals("https://hospital-app.example/education/remind/R0001.html", started(main, DummyWebViewActivity.class).getStringExtra("url"));

        // a category lists its articles (education_article by class)
        tap(main, InquirePatientEducationTabFragment.class, "飲食相關");
        shown(main, ArticleListFragment.class, "均衡飲食原則");
        // Popping goes back to the education page, and tap only finds resumed fragments, so the
        // next tap on InquirePatientEducationTabFragment needs this.
        main.getSupportFragmentManager().popBackStack();

        // the search finds an article by its title; once opened it is in the search history
        tap(main, InquirePatientEducationTabFragment.class, "搜尋衛教文章");
        // withText compares the whole text, so the hint has to match with its line break.
        shown(main, FindArticleFragment.class, "輸入關鍵字\n找尋相關衛教文章吧！");
        // the user reads the screen while its search history loads (on a thread of its own), then types
        Thread.sleep(500);
        // The condition is already true, so this returns at once and only lets through whatever
        // main-thread work waitFor runs.
        Screens.waitFor(() -> true);
        field(main).setText("高血壓");
        // tap keeps waiting until the results list this row, so typing alone must start the
        // search; no search key is pressed here.
        tap(main, FindArticleFragment.class, "認識高血壓");
        assertEquals("https://hospital-app.example/education/article/A0001.pdf", started(main, DummyWebViewActivity.class).getStringExtra("url"));
        // An empty field makes the screen show the search history in place of results, which the
        // next two checks read.
        field(main).setText("");
        shown(main, FindArticleFragment.class, "曾經找過");
        shown(main, FindArticleFragment.class, "認識高血壓");
    }

    @Test
    public void careSectionContent() {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_EDUCATION);
        tap(main, InquirePatientEducationTabFragment.class, "氣喘");
        // a section with a page of its own opens it; one with content lists it by group
        tap(main, CareSectionFragment.class, "氣喘衛教網站");
        assertEquals("https://hospital-app.example/care/asthma/index.html", started(main, DummyWebViewActivity.class).getStringExtra("url"));
        tap(main, CareSectionFragment.class, "吸入器使用");
        shown(main, CareContentListFragment.class, "吸入器清潔與保存");
        Screens.show("inquire-care-content", main);

        // a video offers its languages (care_content_video with care_language); the pick opens that version
        tap(main, CareContentListFragment.class, "定量噴霧吸入器使用教學");
        // getLatestDialog gives the dialog shown most recently; the cast fails if the language
        // choice is not an appcompat AlertDialog.
        androidx.appcompat.app.AlertDialog languages = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(languages != null && languages.isShowing());
        ListView list = languages.getListView();
        // Three languages are offered, and the third, at index 2, is the one picked below.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("越南文", list.getAdapter().getItem(2));
        // The row view comes from the adapter, not from the list, so the click works whether or
        // not the list has laid out its rows; position and id are both 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The video leaves the app as an ACTION_VIEW intent on the file's URI, not through
        // DummyWebViewActivity.
        Intent video = Screens.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://hospital-app.example/care/asthma/video/C0001-vi.mp4", video.getDataString());
    }

    @Test
    public void educationQrScan() {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_EDUCATION);
        tap(main, InquirePatientEducationTabFragment.class, "掃描衛教單 QR Code");
        Intent scanner = started(main, CghScanActivity.class);
        assertEquals("patient_education", scanner.getStringExtra("intent_from"));
        // the scanner hands back the decoded QR code as the camera would
        Intent decoded = new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, "https://hospital-app.example/education/article/A0003.pdf")
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // This hands the decoded text to the activity's result callback, matched to the scanner
        // intent it started, just as the closed scanner would.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, decoded);
        assertEquals("https://hospital-app.example/education/article/A0003.pdf", started(main, DummyWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void collectingAnArticleNeedsLogin() {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_EDUCATION);
        tap(main, InquirePatientEducationTabFragment.class, "疾病與治療");
        shown(main, ArticleListFragment.class, "胃食道逆流的照護");
        // findViewById returns the first heart icon in the list; any row will do, because the
        // login check comes before the article counts.
        found(main, ArticleListFragment.class).getView().findViewById(R.id.iv_favorite).performClick();
        assertTrue(Screens.waitFor(() -> InquireScreens.dialogTexts(main).contains("要登入才能收藏文章喔！")));
    }

    @Test
    public void articleCollection() {
        ActivityController<Activity> controller = AppFlow.startToMain();
        AppFlow.login(controller, "A123456789", "19800101");
        FragmentActivity main = InquireScreens.open((FragmentActivity) controller.get(), InquireFragment.TAB_EDUCATION);
        tap(main, InquirePatientEducationTabFragment.class, "疾病與治療");
        View row = shown(main, ArticleListFragment.class, "認識高血壓");
        while (row.findViewById(R.id.iv_favorite) == null) row = (View) row.getParent();
        // Heart icons repeat in every row, so the icon is looked up in the row that holds the
        // title, found by climbing from the title's view.
        row.findViewById(R.id.iv_favorite).performClick();
        Screens.waitFor(() -> true);

        // my account's collection lists it
        main.getSupportFragmentManager().popBackStack();
        // found only returns resumed fragments, so the wait lasts until the pop has brought
        // InquireFragment back.
        assertTrue(Screens.waitFor(() -> found(main, InquireFragment.class) != null));
        found(main, InquireFragment.class).getView().findViewById(R.id.tv_my_account).performClick();
        // Robolectric records a started activity without running it, so the intent from the click
        // is built into a live MyAccountActivity here.
        FragmentActivity account = (FragmentActivity) Screens.start(Screens.nextStarted(main)).get();
        assertEquals(MyAccountActivity.class, account.getClass());
        tap(account, AccountMenuFragment.class, "文章收藏");
        shown(account, ArticleCollectionFragment.class, "認識高血壓");
        Screens.show("inquire-collection", account);
    }

    /**
     * Looked up on each call from the resumed FindArticleFragment; if that fragment is not
     * resumed, found returns null and this throws.
     */
    private static EditText field(FragmentActivity main) {
        return found(main, FindArticleFragment.class).getView().findViewById(R.id.et_found_article);
    }
}
