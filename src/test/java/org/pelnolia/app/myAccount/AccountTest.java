/*
 * Drives the account screen with UI clicks under Robolectric and covers three features: managing
 * family patients, choosing a favourite hospital branch, and listing collected articles. Each test
 * checks what the screens show and also what LocalDBHelper and SharedPreferencesUtils hold
 * afterwards. Every test starts the app through AppFlow.startToMain, and each then reaches the
 * account activity through openAccount. Fragments are located by tag with fragmentView, which
 * polls through Screens.waitFor because fragment transactions and list loads settle
 * asynchronously. RecyclerViews go through layout before their children are read, since an
 * unmeasured list has no child views.
 */
package org.pelnolia.app.myAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.MoreContainerFragment;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Family patients and the favourite hospital, from the account menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AccountTest {

    @Test
    public void familyPatients() {
        ActivityController<Activity> main = AppFlow.startToMain();
        // Logging in comes first because the family list is queried per user id, which the check
        // below reads from SharedPreferencesUtils.
        AppFlow.login(main, "A123456789", "19800101");
        FragmentActivity account = openAccount(main.get());
        account.findViewById(R.id.rl_manage_patient).performClick();
        View manage = fragmentView(account, MyAccountActivity.TAG_MANAGE_PATIENT_FRAGMENT);
        // the list loads on a background thread
        assertTrue(Screens.waitFor(() -> manage.findViewById(R.id.ll_no_patient).getVisibility() == View.VISIBLE));

        // add 陳小華 by ID and birthday; the hospital knows her, so she is stored and listed
        View insert = openInsert(account, manage);
        // enter also asserts that the insert button became enabled, so reaching this click means
        // the form accepted both the ID and the birthday.
        enter(account, insert, "B223456789", "19900215");
        insert.findViewById(R.id.btn_insert).performClick();
        DialogFragment done = AppFlow.dialog(account, "celebrate_i_know_dialog_fragment");
        // Screens.show receives the dialog's whole decor view, and its returned text must contain
        // the patient's name followed by the ID.
        assertTrue(Screens.show("family-added", done.getDialog().getWindow().getDecorView()).contains("陳小華 B223456789"));
        // The success dialog is dismissed before the list is checked. The list is then polled
        // until it is visible with exactly one row.
        done.getDialog().findViewById(R.id.positiveButton).performClick();
        RecyclerView list = manage.findViewById(R.id.rv_patient);
        assertTrue(Screens.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1));
        assertTrue(Screens.show("family-list", layout(list)).contains("陳小華"));
        // the patient is offered where a patient is chosen (the pickers read this list)
        List<PatientProfile> offered = new LocalDBHelper(account).selectPatientData(SharedPreferencesUtils.getUserId(account));
        // The list is read back for the id that SharedPreferencesUtils holds after login. Index 0
        // is the single entry implied by the one-row check above.
        assertEquals("B223456789", offered.get(0).getPatientId());

        // removing her asks first, then she is gone
        list.getChildAt(0).findViewById(R.id.iv_close).performClick();
        // The row is deleted only through the positive button of the confirm_delete dialog; the
        // close icon just opens that dialog.
        AppFlow.dialog(account, "confirm_delete").getDialog().findViewById(R.id.positiveButton).performClick();
        // The failure message is built before the wait starts, so the database and adapter counts
        // it reports are those right after the confirmation click.
        assertTrue("left: " + new LocalDBHelper(account).selectPatientData("A123456789").size() + " listed: " + list.getAdapter().getItemCount(),
                Screens.waitFor(() -> manage.findViewById(R.id.ll_no_patient).getVisibility() == View.VISIBLE));
        // Querying storage with the login ID confirms that the row left the database, not only the
        // adapter.
        assertTrue(new LocalDBHelper(account).selectPatientData("A123456789").isEmpty());
    }

    @Test
    public void addingAPatientChecksIdAndBirthday() {
        // There is no login here, so the form's validation and the refusal are checked without a
        // signed-in user.
        FragmentActivity account = openAccount(AppFlow.startToMain().get());
        account.findViewById(R.id.rl_manage_patient).performClick();
        View insert = openInsert(account, fragmentView(account, MyAccountActivity.TAG_MANAGE_PATIENT_FRAGMENT));

        // an ID of no known form shows its error
        ((EditText) insert.findViewById(R.id.et_account)).setText("12345678AB");
        // The error view is read right after setText with no wait, so the ID check must run
        // synchronously when the text changes.
        assertEquals(View.VISIBLE, insert.findViewById(R.id.tv_account_error).getVisibility());

        // a birthday that doesn't match: the stand-in's answer is shown, nothing stored
        enter(account, insert, "B223456789", "19900216");
        insert.findViewById(R.id.btn_insert).performClick();
        // A mismatched birthday leads to the no_record dialog instead of the celebrate dialog used
        // on success.
        DialogFragment refused = AppFlow.dialog(account, "no_record_i_know_dialog_fragment");
        assertTrue(Screens.show("family-refused", refused.getDialog().getWindow().getDecorView()).contains("資料不符"));
        assertTrue(new LocalDBHelper(account).selectPatientData("").isEmpty());
    }

    @Test
    public void favouriteHospital() {
        ActivityController<Activity> main = AppFlow.startToMain();
        FragmentActivity account = openAccount(main.get());
        // The main activity is paused while the account activity is on top, and it is resumed only
        // after that activity closes. This keeps main's lifecycle in step with the screen order.
        main.pause();
        // Before any choice is made, the division field shows the default branch.
        assertEquals("台北總院", ((TextView) account.findViewById(R.id.tv_division)).getText().toString());
        account.findViewById(R.id.rl_division).performClick();
        View select = fragmentView(account, MyAccountActivity.TAG_SELECT_BRANCH_FRAGMENT);
        // The branch list is laid out first; without that, findViewHolderForAdapterPosition has no
        // holder for position 2.
        RecyclerView branches = layout(select.findViewById(R.id.rv_branch));
        // Position 2 is the third branch in adapter order, and its radio button marks it as chosen
        // before saving.
        branches.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rb_patient).performClick();
        select.findViewById(R.id.btn_save).performClick();
        // Saving removes the selection fragment. The division text and the stored preference are
        // checked only once that fragment is gone.
        assertTrue(Screens.waitFor(() -> account.getSupportFragmentManager().findFragmentByTag(MyAccountActivity.TAG_SELECT_BRANCH_FRAGMENT) == null));
        assertEquals("新竹國泰", ((TextView) account.findViewById(R.id.tv_division)).getText().toString());
        // The preference stores a short code for the branch, not its display name.
        assertEquals("C", SharedPreferencesUtils.getFavoriteHospital(account));

        // back on MainActivity, the More tab shows that hospital
        account.findViewById(R.id.tv_close).performClick();
        main.resume();
        // Opening the More tab shows the fragment that is expected to reflect the branch saved
        // above.
        main.get().findViewById(R.id.tab_more).performClick();
        Screens.waitFor(() -> true);
        Fragment more = null;
        // The More fragment is a child of MoreContainerFragment, so it is looked up in that
        // container's child fragment manager. If several containers are listed, the last one wins.
        for (Fragment f : ((FragmentActivity) main.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreContainerFragment) more = f.getChildFragmentManager().findFragmentByTag(MoreContainerFragment.TAG_MORE_FRAGMENT);
        }
        // The address shown belongs to the saved branch, which ties the preference set on the
        // account screen to the More tab.
        assertEquals("範例市範例區範例路 3 號", ((TextView) more.getView().findViewById(R.id.tv_hospital_address)).getText().toString());
    }

    @Test
    public void articleCollection() {
        ActivityController<Activity> main = AppFlow.startToMain();
        AppFlow.login(main, "A123456789", "19800101");
        FragmentActivity m = (FragmentActivity) main.get();

        // 查詢 → 衛教 → 疾病與治療: the first article is collected
        m.findViewById(R.id.tab_inquire).performClick();
        m.findViewById(R.id.tv_article_disease).performClick();
        // FindAllFragment is found by its tag string, and its list is then polled until an adapter
        // is attached and has items.
        assertTrue(Screens.waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("FindAllFragment") != null));
        RecyclerView articles = m.getSupportFragmentManager().findFragmentByTag("FindAllFragment").getView().findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() > 0));
        // The list is laid out so that child 0 exists. The title is read before the favourite
        // click so it can be matched in the collection later.
        View first = layout(articles).getChildAt(0);
        String title = ((TextView) first.findViewById(R.id.tv_hot_article_title)).getText().toString();
        first.findViewById(R.id.iv_favorite).performClick();

        // the account menu's collection lists it
        FragmentActivity account = openAccount(m);
        account.findViewById(R.id.rl_collection).performClick();
        View collection = fragmentView(account, MyAccountActivity.TAG_ARTICLE_COLLECTION_FRAGMENT);
        RecyclerView list = collection.findViewById(R.id.rv_collection);
        // Exactly one collected article is expected, because this test collects only the first
        // one.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertTrue(Screens.show("article-collection", layout(list)).contains(title));
    }

    /**
     * The tv_account click starts a new activity. Screens.nextStarted takes that start from main,
     * and Screens.start brings it up. The result is cast to FragmentActivity, the type the
     * fragment lookups need.
     */
    private static FragmentActivity openAccount(Activity main) {
        main.findViewById(R.id.tv_account).performClick();
        return (FragmentActivity) Screens.start(Screens.nextStarted(main)).get();
    }

    private static View fragmentView(FragmentActivity activity, String tag) {
        // Both the fragment and its view must exist, since a fragment added by a transaction has
        // no view until it is created. The tag serves as the assertion message.
        assertTrue(tag, Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View openInsert(FragmentActivity account, View manage) {
        // The manage screen's insert button opens the insert fragment, which is returned once its
        // view exists.
        manage.findViewById(R.id.btn_insert).performClick();
        return fragmentView(account, MyAccountActivity.TAG_INSERT_PATIENT_FRAGMENT);
    }

    private static void enter(FragmentActivity account, View insert, String id, String birthday) {
        ((EditText) insert.findViewById(R.id.et_account)).setText(id);
        // The birthday is set only through the datePicker dialog, never typed. Year, month and day
        // are parsed from a yyyyMMdd string, so a month written as 07 becomes 7.
        insert.findViewById(R.id.tv_birthday).performClick();
        DialogFragment picker = AppFlow.dialog(account, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(Integer.parseInt(birthday.substring(0, 4)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(Integer.parseInt(birthday.substring(4, 6)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(Integer.parseInt(birthday.substring(6)));
        // Confirming closes the picker. Waiting until the datePicker tag is gone ensures the
        // birthday has reached the form before the button state is read.
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> account.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
        // The insert button must be enabled once both fields are filled, so the caller's next
        // click actually submits.
        assertTrue(insert.findViewById(R.id.btn_insert).isEnabled());
    }

    private static <T extends View> T layout(T view) {
        // The view is measured exactly 1080 pixels wide and at most 2000 high, then laid out at
        // its measured height. A RecyclerView creates its rows only during layout, and the same
        // view is returned so calls can chain.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }
}
