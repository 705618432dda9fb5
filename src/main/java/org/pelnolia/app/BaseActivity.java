/*
 * Lays each screen out edge to edge under a dark-green status bar and re-checks critical
 * permissions on every resume. onCreate calls setupWindowInsets, and setContentView then puts an
 * insets listener on the content frame so the system bars cover no content; a subclass returning
 * false from shouldApplyWindowInsets skips both steps. onResume opens
 * CGHCheckCriticalPermissionActivity whenever CriticalPermission reports a missing grant, then
 * resets the status-bar icon appearance, replacing the light-icon setting made in
 * setupWindowInsets.
 */
package org.pelnolia.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.pelnolia.app.permission.CGHCheckCriticalPermissionActivity;
import org.pelnolia.app.permission.CriticalPermission;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowInsets();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 確認一下是否有權限沒開啟
        if (!CriticalPermission.getInstance().checkAllPermissionsGranted(this)) {
            Intent intent = new Intent();
            intent.setClass(this, CGHCheckCriticalPermissionActivity.class);
            intent.putExtra("back_when_all_critical_permission_granted", true);
            startActivity(intent);
        }

        // Set dark status bar icons again
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        // A value of true asks for dark icons. This runs after setupWindowInsets on every resume,
        // whatever shouldApplyWindowInsets returns, so it decides what the user finally sees.
        insetsController.setAppearanceLightStatusBars(true);

    }

    private void setupWindowInsets() {
        if (!shouldApplyWindowInsets()) return;

        Window window = getWindow();

        // Enable edge-to-edge layout
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Clear translucent flags
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Keep drawing system bars and allow setting their background color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Set status bar color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_green));

        // Use light icons on the dark status bar
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }

        // Fallback for Android M+ icon contrast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The mask clears only the light-status-bar bit and keeps the other visibility flags.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this layout-ID overload applies insets; the content frame exists once
        // super.setContentView has run.
        if (shouldApplyWindowInsets()) {
            applyInsetsToRootView();
        }
    }

    private void applyInsetsToRootView() {
        View root = findViewById(android.R.id.content);

        if (root == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // 底部套用安全的 => navBars.bottom
            // 頂部套用安全區 => statusBars.top
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            if (mlp != null) {
                // Padding is set, not added, so repeated inset dispatches do not pile up. For
                // example, a 72px status bar and a 48px navigation bar give top 72 and bottom 48,
                // with left and right unchanged.
                v.setPadding(
                        v.getPaddingLeft(),
                        systemBars.top,        // 套用頂部安全區
                        v.getPaddingRight(),
                        navBars.bottom        // 套用底部安全區 (Home indicator)
                );
            }

            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // 請求更新
        ViewCompat.requestApplyInsets(root);

    }
    /**
     * Hook for subclasses; returning false skips both the edge-to-edge window setup and the
     * content padding.
     */
    protected boolean shouldApplyWindowInsets() {
        return true;
    }
}
