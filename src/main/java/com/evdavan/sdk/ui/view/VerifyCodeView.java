/*
 * An EditText limited to a numeric keyboard and at most CODE_LENGTH characters. It checks its
 * whole text after every change and reports to a single listener, and it reports only while a
 * listener is set.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input of a 6-digit verification code. The listener hears inputComplete() once all digits are in
 * and invalidContent() when the text holds anything but digits.
 */
public class VerifyCodeView extends EditText {

    public static final int CODE_LENGTH = 6;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private InputCompleteListener mListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter also applies to setText, so no text longer than six characters is ever
        // kept.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                // The whole text is checked on every change: "12a" calls invalidContent, "12345"
                // calls nothing and "123456" calls inputComplete. The empty text matches the
                // pattern, so clear() reports nothing.
                if (!s.toString().matches("[0-9]*")) {
                    mListener.invalidContent();
                } else if (s.length() == CODE_LENGTH) {
                    mListener.inputComplete();
                }
            }
        });
    }

    /**
     * Replaces any previous listener; null turns reporting off.
     */
    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public String getEditContent() {
        return getText().toString();
    }

    public void clear() {
        setText("");
    }
}
