/*
 * Builds a custom alert dialog from fields set through the setters: an optional icon, title and
 * message (plain or styled), and up to three buttons. onCreateDialog reads those fields once when
 * the dialog is created, so setters must be called before it is shown; later changes do not alter
 * a dialog already built. Each part whose value is unset is hidden. Each button runs its optional
 * listener and then dismisses the dialog. show adds the fragment with a commit that tolerates
 * saved state, and it silently drops IllegalStateException and NullPointerException, so a failed
 * show leaves no trace.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.R;

public class CGHAlertDialogFragment extends DialogFragment {

    private String dialogTitle;
    private String dialogMessage;
    private Spanned dialogHtmlMessage;
    /**
     * This is the starting gravity. It is replaced by CENTER whenever a plain message shorter than
     * 10 characters is set.
     */
    private int messageTextGravity = Gravity.LEFT;
    /**
     * Passed to TextView.setTextSize(float), which reads the value in scaled pixels (sp).
     */
    private float messageTextSize = 18.0f;
    private String negativeButtonText;
    private String positiveButtonText;
    private String neutralButtonText;
    private View.OnClickListener negativeButtonOnClickListener;
    private View.OnClickListener positiveButtonOnClickListener;
    private View.OnClickListener neutralButtonOnClickListener;

    /**
     * Drawable resource id. The default of 0 hides the icon view.
     */
    private int dialogIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout's own background is
        // visible. This runs after onCreateDialog, so the dialog exists when the fragment is shown
        // as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the view is handed to the builder rather than attached
        // to a container.
        View view = inflater.inflate(R.layout.fragment_cgh_alert_dialog, null);

        // 아이콘 설정
        ImageView iconView = (ImageView) view.findViewById(R.id.show_icon);
        if (dialogIcon == 0) { // 아이콘을 설정값이 없으면 GONE 상태로 변경
            iconView.setVisibility(View.GONE);
        } else { // 아이콘을 설정값이 있으면 아이콘을 넣어주고 VISIBLE 상태로 변경
            iconView.setImageResource(dialogIcon);
            iconView.setVisibility(View.VISIBLE);
        }

        // 타이틀 설정
        TextView titleView = (TextView) view.findViewById(R.id.title);
        if (dialogTitle != null) { // 타이틀 설정값이 있으면 VISIBLE 상태로 변경
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(dialogTitle);
        } else { // 타이틀 설정값이 없으면 GONE 상태로 변경
            titleView.setVisibility(View.GONE);
        }

        // 메시지 설정
        TextView messageView = (TextView) view.findViewById(R.id.message);
        // The configured gravity is applied first. The check below may override it for a short
        // plain message.
        messageView.setGravity(messageTextGravity);
        if (dialogMessage != null) {
            // Example: "Saved" (5 characters) is centered even if left gravity was set, while a
            // 10-character message keeps the configured gravity. A styled HTML message never gets
            // this override.
            if (dialogMessage.length() < 10) { // 글자수가 10 미만이면 가운데 정렬
                messageView.setGravity(Gravity.CENTER);
            }
        }
        messageView.setTextSize(messageTextSize);
        // When both messages are set, the plain one is shown and the styled one is ignored.
        if (dialogMessage == null && dialogHtmlMessage == null) { // HTML도 plain도 없을때
            messageView.setVisibility(View.GONE);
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
        Button neutralButton = (Button) view.findViewById(R.id.neutralButton);

        // A null text hides the button, but the hidden button still receives the text and listener
        // set below.
        if (negativeButtonText == null) {
            negativeButton.setVisibility(View.GONE);
        }
        if (positiveButtonText == null) {
            positiveButton.setVisibility(View.GONE);
        }
        if (neutralButtonText == null) {
            neutralButton.setVisibility(View.GONE);
        }

        negativeButton.setText(negativeButtonText);
        // The caller's listener runs before dismissal, so it still sees the dialog attached. A
        // null listener still dismisses.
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

        neutralButton.setText(neutralButtonText);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (neutralButtonOnClickListener != null) {
                    neutralButtonOnClickListener.onClick(view);
                }
                dismissAllowingStateLoss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment in its own transaction with commitAllowingStateLoss, so showing after
        // the host has saved state does not throw. The catch also drops the two exceptions listed,
        // for example from a null manager.
        try {
            // 트랜젝션을 이용해 프래그먼트를 추가한다.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException | NullPointerException e) {
        }
    }

    /**
     * Pass 0 to hide the icon.
     */
    public void setDialogIcon(int icon) {
        dialogIcon = icon;
    }

    /**
     * A null title hides the title view.
     */
    public void setDialogTitle(String title) {
        dialogTitle = title;
    }

    /**
     * Takes precedence over setDialogHtmlMessage. A message under 10 characters is forced to the
     * center.
     */
    public void setDialogMessage(String message) {
        dialogMessage = message;
    }

    /**
     * A null text hides this button. The same rule holds for the positive and neutral texts below.
     */
    public void setNegativeButtonText(String text) {
        negativeButtonText = text;
    }

    public void setPositiveButtonText(String text) {
        positiveButtonText = text;
    }

    public void setNeutralButtonText(String text) {
        neutralButtonText = text;
    }

    /**
     * May be null. The button still dismisses the dialog when clicked.
     */
    public void setNegativeButtonOnClickListener(View.OnClickListener listener){
        negativeButtonOnClickListener = listener;
    }

    public void setPositiveButtonOnClickListener(View.OnClickListener listener){
        positiveButtonOnClickListener = listener;
    }

    public void setNeutralButtonOnClickListener(View.OnClickListener listener){
        neutralButtonOnClickListener = listener;
    }

    /**
     * Ignored for plain messages under 10 characters, which are always centered.
     */
    public void setDialogMessageTextGravity(int gravity) {
        messageTextGravity = gravity;
    }

    /**
     * Read as sp by setTextSize.
     */
    public void setDialogMessageTextSize(float size) {
        messageTextSize = size;
    }

    /**
     * Shown only when no plain message is set. It keeps the configured gravity whatever its
     * length.
     */
    public void setDialogHtmlMessage(Spanned dialogHtmlMessage) {
        this.dialogHtmlMessage = dialogHtmlMessage;
    }

    /**
     * Each button handler calls this. It delegates to the framework dismissal only when a parent
     * FragmentManager is returned.
     */
    @Override
    public void dismissAllowingStateLoss() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
