package org.pelnolia.app.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper class for handling window insets
 * Provides methods to properly handle system navigation bars and window insets
 */
public class WindowInsetsHelper {
    private static final String TAG = "WindowInsetsHelper";
    
    /**
     * Apply bottom insets to a scrollable view
     * This ensures content scrolls within the view instead of being cut off at the edge
     * 
     * @param view The view to apply padding to (typically ScrollView or RecyclerView)
     * @param includeExtraPadding Whether to add an extra 56dp of padding
     */
    public static void applyBottomInsets(View view, boolean includeExtraPadding) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            
            // Calculate bottom padding
            int bottomPadding = navigationBars.bottom;
            if (includeExtraPadding) {
                bottomPadding += dpToPx(view.getContext(), 56);
            }
            
            // Preserve existing left, top, right padding
            int leftPadding = v.getPaddingLeft();
            int topPadding = v.getPaddingTop();
            int rightPadding = v.getPaddingRight();
            
            // Let scrollable content draw into the padding area
            if (v instanceof RecyclerView) {
                ((RecyclerView) v).setClipToPadding(false);
            } else if (v instanceof NestedScrollView) {
                ((NestedScrollView) v).setClipToPadding(false);
            } else if (v instanceof ScrollView) {
                ((ScrollView) v).setClipToPadding(false);
            }
            
            v.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            
            if (bottomPadding > 0) {
                Log.d(TAG, "Applied bottom padding to " + v.getClass().getSimpleName() + 
                    ": " + pxToDp(v.getContext(), bottomPadding) + "dp" +
                    " (Navigation mode: " + getNavigationMode(v) + ")");
            }
            
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
        
        // Request insets immediately
        ViewCompat.requestApplyInsets(view);
    }
    
    /**
     * Apply bottom insets to a view by adjusting its margin
     * 
     * @param view The view to apply margin to
     * @param includeExtraPadding Whether to add an extra 56dp of margin
     */
    public static void applyBottomMargin(View view, boolean includeExtraPadding) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            
            // Calculate bottom margin
            int bottomMargin = navigationBars.bottom;
            if (includeExtraPadding) {
                bottomMargin += dpToPx(view.getContext(), 56);
            }
            
            // The view's layout params must be MarginLayoutParams, or the cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.bottomMargin = bottomMargin;
            v.setLayoutParams(params);
            
            if (bottomMargin > 0) {
                Log.d(TAG, "Applied bottom margin to " + v.getClass().getSimpleName() + 
                    ": " + pxToDp(v.getContext(), bottomMargin) + "dp");
            }
            
            return windowInsets;
        });
        
        // Request insets immediately
        ViewCompat.requestApplyInsets(view);
    }
    
    /**
     * Get the navigation bar height from the window insets
     * 
     * @param view Any view in the window
     * @return Navigation bar height in pixels, 0 if not available
     */
    public static int getNavigationBarHeight(View view) {
        // Returns null while the view is not attached, which gives 0 here.
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
        if (windowInsets == null) return 0;
        
        Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        return navigationBars.bottom;
    }
    
    /**
     * Check if gesture navigation is enabled
     * 
     * @param view Any view in the window
     * @return true if gesture navigation is likely active
     */
    public static boolean isGestureNavigation(View view) {
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
        if (windowInsets == null) return false;
        
        Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // Gesture navigation typically has smaller bottom inset
        // Three button navigation is usually 48dp or more
        return navigationBars.bottom < dpToPx(view.getContext(), 30);
    }
    
    // Helper method to convert dp to pixels
    public static int dpToPx(Context context, int dp) {
        // For example, 56dp at density 2.75 gives Math.round(154.0) = 154px.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    
    // Helper method to convert pixels to dp
    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded, so a round trip through dpToPx may differ by one.
        return Math.round(px / density);
    }
    
    /**
     * Get navigation mode description
     * 
     * @param view Any view in the window
     * @return String describing the navigation mode
     */
    public static String getNavigationMode(View view) {
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
        if (windowInsets == null) return "UNKNOWN";
        
        Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        int bottomInset = navigationBars.bottom;
        
        // 0 means no bottom navigation bar inset, for example when the bar is hidden.
        if (bottomInset == 0) {
            return "HIDDEN";
        } else if (bottomInset < dpToPx(view.getContext(), 30)) {
            return "GESTURE (" + pxToDp(view.getContext(), bottomInset) + "dp)";
        } else {
            return "3-BUTTON (" + pxToDp(view.getContext(), bottomInset) + "dp)";
        }
    }
}
