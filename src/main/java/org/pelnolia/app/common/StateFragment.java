/*
 * Base fragment that keeps a subclass's state inside its own arguments Bundle, so the state
 * survives the view being destroyed as well as instance saving. onSaveInstanceState and
 * onDestroyView gather state through the abstract onSaveState into a fresh Bundle and store it in
 * the arguments under the class's simple name. onActivityCreated reads that entry back and passes
 * it to onRestoreState. The class also keeps the attached Context for subclasses, pads scrollable
 * views, and offers goSubFragment for replacing a fragment with a back-stack entry.
 */
package org.pelnolia.app.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import org.pelnolia.app.util.WindowInsetsHelper;

public abstract class StateFragment extends Fragment {
    /**
     * Set in onAttach and null before attach; subclasses use it for views, toasts and casts to
     * their activity.
     */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private Bundle savedState;

    /**
     * Guarantees an arguments Bundle for saveStateToArguments to write into; goSubFragment's
     * setArguments can later replace it with the caller's bundle.
     */
    public StateFragment() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * Default flag passed to WindowInsetsHelper.applyBottomInsets; subclasses override it to
     * change that flag.
     */
    protected boolean shouldApplyTabBarHeight(){
        return true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreStateFromArguments();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyInsetsToScrollableViews(view);
    }

    /**
     * Recursively check for views that need insets (RecyclerView, NestedScrollView, etc.)
     */
    private void applyInsetsToScrollableViews(@NonNull View view) {
        // Recursion stops at the first scrollable view on each branch, so scrollable views nested
        // inside it get no insets.
        if (view instanceof RecyclerView ||
                view instanceof NestedScrollView ||
                view instanceof ScrollView) {
            
            // Apply bottom insets to prevent overlap with tab bar
            WindowInsetsHelper.applyBottomInsets(view, shouldApplyTabBarHeight());
        } else if (view instanceof ViewGroup) {
            // Recursively check child views
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyInsetsToScrollableViews(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    private void saveStateToArguments() {
        // With no view, the bundle collected earlier is written again, so state from the last live
        // view is kept for a later save.
        if (getView() != null) {
            savedState = saveState();
        }

        if (savedState != null) {
            Bundle b = getArguments();
            // The key is the subclass's simple name, which restoreStateFromArguments uses to look
            // the state up.
            b.putBundle(getClass().getSimpleName(), savedState);
        }
    }

    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        if (b != null) {
            savedState = b.getBundle(getClass().getSimpleName());
            if (savedState != null) {
                restoreState();
                return true;
            }
        }
        return false;
    }

    private void restoreState() {
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    private Bundle saveState() {
        Bundle bundle = new Bundle();
        onSaveState(bundle);
        return bundle;
    }

    /**
     * Non-null args replace the target's arguments. The target is swapped into containerId through
     * the parent manager and added to the back stack, so Back returns to the current fragment.
     */
    public void goSubFragment(@NonNull StateFragment fragment, int containerId, String tag, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected abstract void onRestoreState(Bundle savedInstanceState);

    protected abstract void onSaveState(Bundle outState);
}
