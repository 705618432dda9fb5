/*
 * Adapts TextWatcher so that a subclass only implements validate, which receives the watched view
 * and its full text after each edit.
 */
package org.pelnolia.app.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 文本变化后，将TextView的当前内容交给validate处理
 */
public abstract class TextValidator implements TextWatcher {
    private final TextView textView;

    public TextValidator(TextView textView) {
        this.textView = textView;
    }

    public abstract void validate(TextView textView, String text);

    @Override
    final public void afterTextChanged(Editable s) {
        validate(textView, textView.getText().toString());
    }

    @Override
    final public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    final public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
