package org.pelnolia.app.inquire;

import static org.junit.Assert.assertTrue;
import static org.pelnolia.app.inquire.InquireScreens.found;
import static org.pelnolia.app.inquire.InquireScreens.shown;
import static org.pelnolia.app.inquire.InquireScreens.tap;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.registration.DoctorIntroFragment;
import org.pelnolia.app.registration.FindDoctorFragment;
import org.pelnolia.app.registration.donotknow.DivisionIntroductionFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The inquire tab's doctor page: a department's introduction and team, and a doctor found by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class InquireDoctorTest {

    @Test
    public void doctorAndDepartmentLookup() {
        FragmentActivity main = InquireScreens.open(InquireFragment.TAB_DOCTOR);

        // a department from the grid: its introduction (cost_introduction) and its doctors
        tap(main, InquireDoctorTabFragment.class, "心臟內科");
        shown(main, DivisionIntroductionFragment.class, "陳志強");
        String texts = Screens.show("inquire-division", main);
        assertTrue(texts, texts.contains("[心臟內科門診]") && texts.contains("[診治高血壓、心律不整、冠狀動脈疾病與心臟衰竭等心血管疾病。]"));
        found(main, DivisionIntroductionFragment.class).getParentFragmentManager().popBackStack();

        // a doctor by name: typing part of it lists the doctor, whose page opens on a tap
        tap(main, InquireDoctorTabFragment.class, "搜尋醫師姓名");
        ((EditText) found(main, FindDoctorFragment.class).getView().findViewById(R.id.et_search_keyword)).setText("淑芬");
        tap(main, FindDoctorFragment.class, "劉淑芬");
        shown(main, DoctorIntroFragment.class, "劉淑芬");
        Screens.show("inquire-doctor", main);
    }
}
