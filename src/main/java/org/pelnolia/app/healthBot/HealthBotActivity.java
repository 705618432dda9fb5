/*
 * Shows a toolbar with the fixed title 衛教諮詢, whose back arrow closes the activity, and adds
 * HealthBotFragment to its container once.
 */
package org.pelnolia.app.healthBot;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * Hosts HealthBotFragment under a title bar. The fragment also adds its loading overlay to
 * R.id.health_bot_container.
 */
public class HealthBotActivity extends BaseActivity {
    public static final String TAG_HEALTH_BOT_FRAGMENT = "health_bot_fragment";

    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_bot);

        // FLAG_SECURE blocks screenshots and screen capture unless the user's setting allows them.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        toolBar = findViewById(R.id.toolbar);
        // Installed as the support action bar before getSupportActionBar() is used below, since
        // that call returns null without it.
        setSupportActionBar(toolBar);
        TextView title = toolBar.findViewById(R.id.title);
        title.setText("衛教諮詢");
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen directly, with no page history to walk first.
                finish();
            }
        });

        // 只在首次建立時加入 Fragment
        if (savedInstanceState == null) {
            // On recreation the FragmentManager restores the earlier HealthBotFragment under the
            // same tag, so adding it again would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.health_bot_container, new HealthBotFragment(), TAG_HEALTH_BOT_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }
}
