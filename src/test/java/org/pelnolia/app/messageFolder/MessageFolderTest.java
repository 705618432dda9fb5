/*
 * Walks the message folder as a logged-in user, checking how each row's read state and the home
 * tab's unread badge follow each action. It also checks that, when logged out, the bell asks for
 * login instead of opening the folder. Rows are found by title through row, which lays the
 * RecyclerView out at a fixed size on every call. Most checks after an action poll with
 * Screens.waitFor, because the screens update asynchronously. The steps run in order: read one
 * message, mark one unread and delete it, mark the last one read. The badge must then be gone when
 * the home tab resumes.
 */
package org.pelnolia.app.messageFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Message folder: the home tab's bell → the user's messages → one read → read/unread and delete from the slide menu; the badge follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class MessageFolderTest {

    @Test
    public void messageFolder() throws Exception {
        ActivityController<Activity> main = AppFlow.startToMain();
        AppFlow.login(main, "A123456789", "19800101");
        // Pausing and resuming main makes the home tab refresh. The badge is then polled, since it
        // shows only after the backend answers.
        backHome(main);
        assertTrue("no unread badge", Screens.waitFor(() -> main.get().findViewById(R.id.tv_badge).getVisibility() == View.VISIBLE));

        // the bell opens the folder, which lists the user's messages
        main.get().findViewById(R.id.iv_message_bell).performClick();
        Intent intent = Screens.nextStarted(main.get());
        assertNotNull(intent);
        assertEquals(MessageFolderActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents without running them, so the folder activity is
        // started by hand from the recorded intent.
        ActivityController<Activity> folderController = Screens.start(intent);
        FragmentActivity folder = (FragmentActivity) folderController.get();
        assertTrue("no messages", Screens.waitFor(() -> row(folder, "健康講座") != null));
        String texts = Screens.show("message-folder", folder);
        assertTrue(texts, texts.contains("門診提醒") && texts.contains("活動"));
        // Unread rows carry their own badge.
        assertEquals(View.VISIBLE, row(folder, "健康講座").findViewById(R.id.tv_badge).getVisibility());

        // a message opened: its body; back in the folder it is read
        row(folder, "健康講座").findViewById(R.id.cl_first_layout).performClick();
        // The message body is open once its btn_i_know button exists.
        assertTrue(Screens.waitFor(() -> folder.findViewById(R.id.btn_i_know) != null));
        String message = Screens.show("message", folder);
        assertTrue(message, message.contains("三高防治講座"));
        Thread.sleep(300); // the user reads; MessageReadedTask is answered meanwhile
        folder.findViewById(R.id.btn_i_know).performClick();
        assertTrue(Screens.waitFor(() -> row(folder, "健康講座") != null
                && row(folder, "健康講座").findViewById(R.id.iv_check).getVisibility() == View.VISIBLE));
        // The slide menu's label offers the opposite state: a read message shows "未讀", an unread
        // one "已讀".
        assertEquals("未讀", text(row(folder, "健康講座"), R.id.tv_read));

        // the slide menu: 未讀 marks a read message unread, then 刪除 (confirmed) removes it
        row(folder, "檢查報告完成").findViewById(R.id.tv_read).performClick();
        // Marking the read message unread brings its badge back and flips its label to "已讀".
        assertTrue(Screens.waitFor(() -> row(folder, "檢查報告完成").findViewById(R.id.tv_badge).getVisibility() == View.VISIBLE));
        assertEquals("已讀", text(row(folder, "檢查報告完成"), R.id.tv_read));
        row(folder, "檢查報告完成").findViewById(R.id.tv_delete).performClick();
        DialogFragment confirm = AppFlow.dialog(folder, "confirm_delete");
        confirm.getDialog().findViewById(R.id.positiveButton).performClick();
        // The row counts as deleted once no laid-out row has that title.
        assertTrue(Screens.waitFor(() -> row(folder, "檢查報告完成") == null));

        // 已讀 on the last unread one; back home the badge is gone
        row(folder, "門診提醒").findViewById(R.id.tv_read).performClick();
        assertTrue(Screens.waitFor(() -> row(folder, "門診提醒").findViewById(R.id.iv_check).getVisibility() == View.VISIBLE));
        Screens.show("message-folder-after", folder);
        // The folder is destroyed before home resumes, as leaving it would do.
        folderController.pause().stop().destroy();
        backHome(main);
        assertTrue("badge still shown", Screens.waitFor(() -> main.get().findViewById(R.id.tv_badge).getVisibility() == View.GONE));
    }

    @Test
    public void bellAsksToLogInFirst() {
        ActivityController<Activity> main = AppFlow.startToMain();
        main.get().findViewById(R.id.iv_message_bell).performClick();
        DialogFragment ask = AppFlow.dialog((FragmentActivity) main.get(), "want_login_dialog_fragment");
        String texts = Screens.show("message-want-login", ask.getDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("要登入才可以使用訊息功能"));
        // Drains every recorded start; none may open the folder.
        for (Intent started; (started = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(MessageFolderActivity.class.getName()));
        }
        // Logged out, the home tab shows no unread badge.
        assertFalse(main.get().findViewById(R.id.tv_badge).getVisibility() == View.VISIBLE);
    }

    /** The user comes back to MainActivity (the home tab resumes). */
    private static void backHome(ActivityController<Activity> main) {
        main.pause().resume();
        Screens.waitFor(() -> true);
    }

    /** The folder's row whose title is given, laid out as on screen; null if none. */
    private static View row(Activity folder, String title) {
        RecyclerView list = folder.findViewById(R.id.recycler_view);
        // Returns null before the folder's list exists, so polling callers get false instead of a
        // NullPointerException.
        if (list == null) return null;
        // Width is exactly 1080; a height spec of 0 means UNSPECIFIED. Laying out into 3000 pixels
        // gives room for rows below the visible screen to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.tv_message_title))) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
