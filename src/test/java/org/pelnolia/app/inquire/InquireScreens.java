package org.pelnolia.app.inquire;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;

/** The inquire tab's screens as the tests walk them: the tab, its pages, rows found by their text. */
public final class InquireScreens {
    private InquireScreens() {
    }

    /** From the launcher to MainActivity's inquire tab, on the given page (InquireFragment.TAB_*). */
    public static FragmentActivity open(int page) {
        return open((FragmentActivity) AppFlow.startToMain().get(), page);
    }

    /** From MainActivity to its inquire tab, on the given page. */
    public static FragmentActivity open(FragmentActivity main, int page) {
        main.findViewById(R.id.tab_inquire).performClick();
        assertTrue(Screens.waitFor(() -> found(main, InquireFragment.class) != null));
        ((TabLayout) found(main, InquireFragment.class).getView().findViewById(R.id.tab_layout)).getTabAt(page).select();
        Screens.waitFor(() -> true);
        lay(main);
        return main;
    }

    /** Lays the screen out as the device would, so lists bind their rows. */
    public static void lay(Activity a) {
        lay(a.getWindow().getDecorView());
    }

    /** The same for a window's root view, e.g. a dialog's. */
    public static void lay(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2193, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 2193);
    }

    /** Waits (laying the screen out) until the resumed fragment of the class shows the text; returns its view. */
    public static View shown(FragmentActivity a, Class<? extends Fragment> c, String text) {
        View[] v = new View[1];
        assertTrue(c.getSimpleName() + " does not show " + text, Screens.waitFor(() -> {
            Fragment f = found(a, c);
            if (f != null) lay(f.getView().getRootView());
            return f != null && (v[0] = withText(f.getView(), text)) != null;
        }));
        return v[0];
    }

    /** Taps what the user sees as the text on the resumed fragment of the class: the nearest clickable view around it. */
    public static void tap(FragmentActivity a, Class<? extends Fragment> c, String text) {
        View v = shown(a, c, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.waitFor(() -> true);
    }

    /** The activity the given one started next, which must be the named class. */
    public static Intent started(Activity from, Class<? extends Activity> c) {
        Intent next = Screens.nextStarted(from);
        assertNotNull(c.getSimpleName() + " was not started", next);
        org.junit.Assert.assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The texts of the dialogs shown over the activity. */
    public static String dialogTexts(FragmentActivity main) {
        StringBuilder texts = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                texts.append(Screens.show("inquire-dialog", ((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return texts.toString();
    }

    /** The resumed fragment of the given class anywhere in the activity, or null. */
    public static <T extends Fragment> T found(FragmentActivity a, Class<T> c) {
        return find(a.getSupportFragmentManager(), c);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isResumed() && f.getView() != null) return c.cast(f);
            T inner = find(f.getChildFragmentManager(), c);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The visible TextView under root whose text is exactly the given one, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
