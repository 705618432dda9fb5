/*
 * Declares one key callback whose boolean result says whether the key was consumed.
 */
package org.pelnolia.app.widget;

import android.view.KeyEvent;

public interface LoadingFragmentOnKeyListener {

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

}
