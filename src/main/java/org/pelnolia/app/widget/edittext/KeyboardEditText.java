package org.pelnolia.app.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.io.Serializable;

/**
 * 使用キーボードが隠れるように、EditTextの View の状態変更を検知するためのUI 部品です。
 */
public class KeyboardEditText extends AppCompatEditText implements Serializable {

    /**
     * 状態変更リスナー。
     */
    KeyboardListener listener;

    /**
     * コントラクタです。
     *
     * @param context コンテキスト
     */
    public KeyboardEditText(Context context) {
        super(context);
    }

    /**
     * コントラクタです。
     *
     * @param context  コンテキスト
     * @param attrs    属性
     */
    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コントラクタです。
     *
     * @param context  コンテキスト
     * @param attrs    属性
     * @param defStyle デフォルトスタイル
     */
    public KeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * フォーカス状態変更を検知した際に呼ばれるイベントです。
     *
     * @param focused             フォーカスが変化した状態
     * @param direction           変化した具体的な変更の詳細を保存している値
     * @param previouslyFocusedRect 前回フォーカスがあった矩形領域
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Has gained focus, keyboard is being shown.
        if (focused) {
            if (listener != null) {
                listener.onStateChanged(this, true);
            }
        } else { // Has lost focus, keyboard is being hidden.
            if (listener != null) {
                listener.onStateChanged(this, false);
            }
        }
    }

    /**
     * IME より先にキーイベントを受け取った際に呼ばれるイベントです。
     *
     * @param keyCode キーコード
     * @param event   イベント
     * @return true:イベント消費済み, false:未消費状態
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The Back key closes the keyboard before the view receives it. Checking only ACTION_UP
        // reports once per press. The event is still passed on and is not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onStateChanged(this, false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * エディタアクション実行時に呼ばれるイベントです。
     *
     * @param actionCode キーアクション値
     */
    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        // Covers every standard action from IME_ACTION_UNSPECIFIED to IME_ACTION_PREVIOUS, so any
        // editor action reports the keyboard as hidden. The listener can receive false more than
        // once in a row.
        if (actionCode >= EditorInfo.IME_ACTION_UNSPECIFIED
                && actionCode <= EditorInfo.IME_ACTION_PREVIOUS) {
            if (listener != null) {
                listener.onStateChanged(this, false);
            }
        }
    }

    /**
     * フォーカス状態監視リスナーをセットします。
     *
     * @param listener リスナー
     */
    public void setOnKeyboardListener(KeyboardListener listener) {
        // Replaces any earlier listener. Passing null stops the callbacks.
        this.listener = listener;
    }

    /**
     * フォーカス状態監視リスナー
     */
    public interface KeyboardListener {
        void onStateChanged(KeyboardEditText keyboardsearchedittext, boolean shown);
    }
}
