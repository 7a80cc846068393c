/*
 * The Builder collects the message, type, button texts and listeners; create() inflates the
 * layout, sets the message and wires both buttons through bind. A button without text is hidden.
 * So the positive button appears only after setPositiveButton, and the negative one only for
 * CONFIRM with a text set. create() does not show the dialog; the caller must call show().
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceUtil;

/**
 * SDK message dialog (layout lib_alert_dialog): a message with a positive and, unless the type is
 * ALERT, a negative button. A button runs its listener, then closes the dialog.
 */
public class AlertDialog extends Dialog {

    /** ALERT shows only the positive button; CONFIRM shows both. */
    public enum TypeValue {
        ALERT, CONFIRM
    }

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private String mMessage;
        /**
         * With the CONFIRM default, a negative button shows whenever setNegativeButton gave it
         * text.
         */
        private TypeValue mTypeValue = TypeValue.CONFIRM;
        private String mPositiveText;
        private String mNegativeText;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Builder setAlertMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTypeValue(TypeValue typeValue) {
            mTypeValue = typeValue;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            dialog.setContentView(ResourceUtil.getLayoutId(mContext, "lib_alert_dialog"));
            ((TextView) dialog.findViewById(ResourceUtil.getViewId(mContext, "lib_alert_message"))).setText(mMessage);
            bind(dialog, (Button) dialog.findViewById(ResourceUtil.getViewId(mContext, "lib_alert_positive")),
                    mPositiveText, mPositiveListener);
            bind(dialog, (Button) dialog.findViewById(ResourceUtil.getViewId(mContext, "lib_alert_negative")),
                    mTypeValue == TypeValue.ALERT ? null : mNegativeText, mNegativeListener);
            return dialog;
        }

        private static void bind(final AlertDialog dialog, Button button, String text,
                final View.OnClickListener listener) {
            // Any non-null text shows the button; only null hides it.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, and the button then only closes the dialog.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // Dismissal comes after the listener, so the listener runs while the dialog is
                    // still on screen.
                    dialog.dismiss();
                }
            });
        }
    }
}
