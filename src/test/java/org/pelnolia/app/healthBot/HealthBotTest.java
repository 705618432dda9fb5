/*
 * Tests the health bot screen. openHealthBot goes from launch to the main screen, taps 衛教諮詢 and
 * starts the HealthBotActivity it asks for. ask types the question and fires IME_ACTION_SEARCH
 * through onEditorAction, as the keyboard's search key would. Answers arrive asynchronously, so
 * the tests wait for tv_answer to fill; text reads any TextView by id.
 */
package org.pelnolia.app.healthBot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Health bot: the home tab's 衛教諮詢 → a typed question → the answer and its sources → a source's article. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HealthBotTest {

    @Test
    public void healthBot() {
        Activity bot = openHealthBot();
        ask(bot, "小孩發燒怎麼辦");
        assertTrue(Screens.waitFor(() -> text(bot, R.id.tv_answer).length() > 0));
        String texts = Screens.show("health-bot-answer", bot);
        // The answer screen repeats the question inside "你要問…嗎？".
        assertTrue(texts, texts.contains("你要問小孩發燒怎麼辦嗎？"));
        assertTrue(texts, text(bot, R.id.tv_answer).contains("體溫超過 38 度即為發燒"));
        // The first source link shows the article's file name.
        assertEquals("101.md", text(bot, R.id.tv_article_1));
        assertEquals(View.VISIBLE, bot.findViewById(R.id.btn_next).getVisibility());

        // the source opens its article in the web page screen
        bot.findViewById(R.id.tv_article_1).performClick();
        // Tapping a source starts DummyWebViewActivity with the article's address.
        Intent article = Screens.nextStarted(bot);
        assertNotNull(article);
        assertEquals(DummyWebViewActivity.class.getName(), article.getComponent().getClassName());
        ActivityController<Activity> web = Screens.start(article);
        WebView webView = web.get().findViewById(R.id.web_view);
        // The web view loads the article endpoint for number 101, the source shown as "101.md".
        assertEquals("https://hospital-app.example/api/v1/hedu-bot/article/101", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void emptyQuestionIsRefusedAndAnUnknownOneHasNoSources() {
        Activity bot = openHealthBot();
        // an empty question: a toast, and the greeting stays
        ask(bot, "");
        // An empty question sends no request; only a toast appears.
        assertEquals("請輸入問題", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bot.findViewById(R.id.ll_greeting).getVisibility());
        // The answer block stays hidden, so the empty question changed nothing on screen.
        assertEquals(View.GONE, bot.findViewById(R.id.ll_answer).getVisibility());

        // a question the bot can't answer (rtn_code 0): its answer, and no source links
        ask(bot, "今天天氣如何");
        assertTrue(Screens.waitFor(() -> text(bot, R.id.tv_answer).length() > 0));
        assertTrue(text(bot, R.id.tv_answer).contains("無法回答"));
        // With no sources the first link is left empty.
        assertEquals("", text(bot, R.id.tv_article_1));

        // "再問一題" brings the input back
        bot.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, bot.findViewById(R.id.ll_input).getVisibility());
        assertEquals(View.VISIBLE, bot.findViewById(R.id.ll_greeting).getVisibility());
        // The previous answer is cleared, not just hidden.
        assertEquals("", text(bot, R.id.tv_answer));
    }

    private static Activity openHealthBot() {
        ActivityController<Activity> main = AppFlow.startToMain();
        AppFlow.tapHomeButton(main.get(), "衛教諮詢");
        Intent intent = Screens.nextStarted(main.get());
        assertNotNull(intent);
        assertEquals(HealthBotActivity.class.getName(), intent.getComponent().getClassName());
        Activity bot = Screens.start(intent).get();
        Screens.show("health-bot", bot);
        return bot;
    }

    /** Types the question and presses the keyboard's search key. */
    private static void ask(Activity bot, String question) {
        EditText et = bot.findViewById(R.id.et_health_question);
        et.setText(question);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The condition already holds, so this waits only as long as Screens.waitFor takes before
        // its first check; its result is ignored.
        Screens.waitFor(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
