/*
 * A confirmation dialog with one message and up to two buttons, built from fields set before
 * onCreateDialog runs. It follows the same pattern as the alert dialog, with some differences. It
 * has no icon or title. The message keeps whatever gravity was configured, with no automatic
 * centering by length. An absent message is made INVISIBLE, so it still takes up layout space.
 * Each button runs its optional listener and then uses the framework's dismissAllowingStateLoss
 * directly. show tolerates saved state and silently drops IllegalStateException and
 * NullPointerException.
 */
package org.pelnolia.app.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.R;

public class CGHConfirmDialogFragment extends DialogFragment {

    private String dialogMessage;
    private Spanned dialogHtmlMessage;
    /**
     * The default centers the text vertically and aligns it left. A new value passed to
     * setDialogMessageTextGravity replaces both parts.
     */
    private int messageTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * Read as sp by setTextSize.
     */
    private float messageTextSize = 14;
    private String negativeButtonText;
    private String positiveButtonText;
    private View.OnClickListener negativeButtonOnClickListener;
    private View.OnClickListener positiveButtonOnClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Transparent window background so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the builder owns the view.
        View view = inflater.inflate(R.layout.fragment_cgh_confirm_dialog, null);

        // 메시지 설정
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setGravity(messageTextGravity);
        messageView.setTextSize(messageTextSize);
        // If both messages are set, the plain message wins.
        if (dialogMessage == null && dialogHtmlMessage == null) { // HTML도 plain도 없을때
            // INVISIBLE rather than GONE, so the empty message area still takes space and the
            // dialog keeps its size.
            messageView.setVisibility(View.INVISIBLE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            if (dialogMessage != null) {
                messageView.setText(dialogMessage);
            } else {
                messageView.setText(dialogHtmlMessage);
            }
        }


        // Button 설정
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        // A null text hides the button, though it still gets the text and listener below.
        if (negativeButtonText == null) {
            negativeButton.setVisibility(View.GONE);
        }
        if (positiveButtonText == null) {
            positiveButton.setVisibility(View.GONE);
        }

        negativeButton.setText(negativeButtonText);
        // Runs the optional listener first and then dismisses, so the listener still sees the
        // dialog attached.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeButtonOnClickListener != null) {
                    negativeButtonOnClickListener.onClick(view);
                }
                dismissAllowingStateLoss();
            }
        });

        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveButtonOnClickListener != null) {
                    positiveButtonOnClickListener.onClick(view);
                }
                dismissAllowingStateLoss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // 트랜젝션을 이용해 프래그먼트를 추가한다.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException | NullPointerException ignored) {
        }
    }

    /**
     * Takes precedence over the styled message when both are set.
     */
    public void setDialogMessage(String message) {
        dialogMessage = message;
    }

    /**
     * A null text hides the negative button.
     */
    public void setNegativeButtonText(String text) {
        negativeButtonText = text;
    }

    /**
     * A null text hides the positive button.
     */
    public void setPositiveButtonText(String text) {
        positiveButtonText = text;
    }

    /**
     * May be null. The click still dismisses the dialog.
     */
    public void setNegativeButtonOnClickListener(View.OnClickListener listener) {
        negativeButtonOnClickListener = listener;
    }

    public void setPositiveButtonOnClickListener(View.OnClickListener listener) {
        positiveButtonOnClickListener = listener;
    }

    /**
     * Replaces the whole default gravity, including its vertical part.
     */
    public void setDialogMessageTextGravity(int gravity) {
        messageTextGravity = gravity;
    }

    public void setDialogMessageTextSize(float size) {
        messageTextSize = size;
    }

    /**
     * Shown only when no plain message is set.
     */
    public void setDialogHtmlMessage(Spanned dialogHtmlMessage) {
        this.dialogHtmlMessage = dialogHtmlMessage;
    }
}
