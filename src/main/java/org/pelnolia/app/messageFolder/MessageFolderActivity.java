/*
 * Hosts the message folder screen: it sets a container layout, adds the folder fragment on first
 * creation with the launching intent's extras as its arguments, and marks the window secure unless
 * screenshots are enabled in preferences. A second view inflated from another layout is added to
 * the container on every pause and removed on resume, so it covers the content only while the
 * activity is paused. Resources are handed out with the font scale forced to 1.
 */
package org.pelnolia.app.messageFolder;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class MessageFolderActivity extends BaseActivity {
    public static final String TAG_MESSAGE_FOLDER_FRAGMENT = "message_folder_fragment";
    public static final String TAG_MESSAGE_FRAGMENT = "message_fragment";

    private RelativeLayout rlMessageFolderContainer;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once without a parent, so the same instance can be attached in onPause and
        // detached in onResume.
        view = LayoutInflater.from(this).inflate(R.layout.activity_check_version, null);

        setContentView(R.layout.activity_message_folder);
        rlMessageFolderContainer = (RelativeLayout)findViewById(R.id.message_folder_container);
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment messageFolderFragment = new MessageFolderFragment();
        if (getIntent().getExtras() != null) {
            messageFolderFragment.setArguments(getIntent().getExtras());
        }
        fragmentTransaction.add(R.id.message_folder_container, messageFolderFragment, TAG_MESSAGE_FOLDER_FRAGMENT);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        rlMessageFolderContainer.removeView(view);
    }
    @Override
    protected void onPause() {
        super.onPause();
        rlMessageFolderContainer.addView(view);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Any other font scale, such as 1.3, is overwritten with 1 so text keeps its layout
            // size; updateConfiguration runs only when the value differs.
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }
}
