/*
 * Drives the app through two launches to its main screen, opens the registration tab and checks
 * the tab's text for all seven web item labels. Then, for each row, `open` taps it, takes the
 * intent it started, starts that web screen and checks the loaded URL and the close button. Each
 * page is finished before the next row is tapped, so every row is clicked from the same main
 * activity.
 */
package org.pelnolia.app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The registration tab's web items: shown as Settings turned them on, each opening its page in the web screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class RegistrationWebItemsTest {

    @Test
    public void registrationWebItemsOpenTheirPages() {
        AppFlow.startToMain();
        // the feature flags are stored by the launcher's Settings request, made on a later launch
        Activity main = AppFlow.relaunchToMain().get();
        // The tab switch is a click on the bottom tab view, so the tab's own click handling runs.
        main.findViewById(R.id.tab_registration).performClick();
        // The condition is true at once, so this returns as soon as `waitFor` first checks it.
        Screens.waitFor(() -> true);
        View tab = main.findViewById(R.id.tab_registration_container);
        // The returned text is passed as the assertion message, so a failure prints everything the
        // tab showed.
        String texts = Screens.show("registration-web-items", tab);
        assertTrue(texts, texts.contains("[特別門診]") && texts.contains("[視訊門診預約]") && texts.contains("[四癌篩檢預約]")
                && texts.contains("[麻醉評估]") && texts.contains("[COVID 視訊門診]") && texts.contains("[術前評估]") && texts.contains("[預防篩檢專區]"));

        // The rows and URLs pair up as listed; a row id's name does not describe its page, as
        // `rl_covid_19` opens the special-register address.
        open(main, R.id.rl_covid_19, "https://reg.hospital.example/special/register");
        open(main, R.id.rl_video_odp_booking, "https://reg.hospital.example/video/booking");
        open(main, R.id.rl_four_cancer, "https://hospital.example/ec99/rwd102/cancer_reservation.asp");
        open(main, R.id.rl_anesthesia, "https://reg.hospital.example/anesthesia");
        open(main, R.id.rl_covid_video_ODP, "https://reg.hospital.example/covid/video");
        open(main, R.id.rl_pre_evaluation, "https://reg.hospital.example/pre-evaluation");
        open(main, R.id.rl_preventive_exam, "https://hospital-app.example/preventive/index.html");
    }

    /** Taps the row; the web screen it starts loads the URL, with the exit button shown. */
    private static void open(Activity main, int row, String url) {
        // The row is looked up inside the registration container, so the id resolves within that
        // tab.
        main.findViewById(R.id.tab_registration_container).findViewById(row).performClick();
        // A null result means the tap started nothing.
        Intent web = Screens.nextStarted(main);
        assertNotNull(web);
        assertEquals(DummyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        // The web screen is started from the captured intent, because the tap itself only records
        // it.
        Activity page = Screens.start(web).get();
        // The WebView is checked separately from the extra: the extra only shows what was sent,
        // while this shows the screen actually loaded it.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_close).getVisibility());
        page.finish();
    }
}
