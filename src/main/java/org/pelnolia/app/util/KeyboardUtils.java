/*
 * Hides the soft keyboard by passing the window token of the EditText's root view to the input
 * method manager. The flags value 0 requests no special hide mode.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideKeyboard(EditText editText, Context context) {
        final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow((editText.getRootView()).getWindowToken(), 0);

    }
}
