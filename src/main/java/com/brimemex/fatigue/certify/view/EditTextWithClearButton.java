/*
 * Text field that shows a clear icon as its right compound drawable while it is focused and
 * non-empty, and clears its text when that icon is tapped. By default it also deletes freshly
 * entered text that contains emoji. Every constructor stores the context and runs init, which
 * loads the icon, installs the touch, focus and text listeners and sets the starting icon state.
 * manageClearButton alone decides icon visibility and runs on each text or focus change.
 */
package com.brimemex.fatigue.certify.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimemex.fatigue.certify.util.EmojiFilter;
import com.brimemex.fatigue.certify.util.ToastManager;

//禁止emoji特殊符号
@SuppressLint("AppCompatCustomView")
public class EditTextWithClearButton extends EditText  {

    private boolean isFilterEmoji=true;//是否屏蔽emoji表情
    private Drawable mDrawable;
    private Context mContext;

    protected int getResId(String name, String defType) {
        // Looks up a resource by name in the context's package and returns 0 when it is absent, in
        // which case getDrawable in init throws.
        return this.getResources().getIdentifier(name, defType, this.mContext.getPackageName());
    }

    public EditTextWithClearButton(Context context) {
        super(context);
        this.mContext=context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        init();
    }



    private void init() {

        mDrawable = getResources().getDrawable(getResId("lib_fatigue_certify_edit_clear_delete", "drawable"));
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws using the drawable's own bounds.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        // Show or hide the button for the current state
        manageClearButton();
        // Need to use touch listener to trap the clear event
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditTextWithClearButton et = EditTextWithClearButton.this;

                // Index 2 is the right drawable; while it is hidden, taps are never treated as
                // clear taps.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit zone is the icon's width to the left of the right padding. For example,
                // width 300, padding 20 and icon 40 mean any x above 240 clears the text.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - mDrawable.getIntrinsicWidth()) {
                    et.setText("");
                    EditTextWithClearButton.this.removeClearButton();
                }
                // Returning false lets EditText still handle the touch, so cursor placement and
                // focus work as usual.
                return false;
            }
        });

        addTextWatcher();
        // Update the button when focus changes
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditTextWithClearButton.this.manageClearButton();
            }
        });
    }

    private void addTextWatcher() {

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                EditTextWithClearButton.this.manageClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Added during construction; setFilterEmoji turns its check on or off later.
        if (isFilterEmoji) {
            this.addTextChangedListener(new TextWatcher() {
                // Cursor position before the edit. When typing or pasting at the cursor, the span
                // from preCursor to currentCursor is exactly the inserted text.
                int preCursor = 0;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    preCursor = getSelectionStart();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int currentCursor = getSelectionStart();
                    // Deletions move the cursor back, so nothing is checked for them. For example,
                    // cursor 3 plus a pasted "ab" gives 5, so chars 3 and 4 are checked.
                    if (isFilterEmoji && currentCursor > preCursor) {
                        String str = editable.subSequence(preCursor,currentCursor).toString();
                        if (EmojiFilter.containsEmoji(str)) {
                            // Removes the whole inserted span, not only the emoji, so a paste that
                            // mixes text and emoji is dropped entirely.
                            editable.delete(preCursor, currentCursor);
                            ToastManager.makeToast(mContext, "不能输入特殊表情");
                        }
                    }

                }
            });
        }
    }

    public void setFilterEmoji(boolean filterEmoji) {
        isFilterEmoji = filterEmoji;
    }

    private void manageClearButton() {
        // A freshly built view is not focused, so the icon starts hidden.
        if (this.getText().toString().equals("") || !isFocused())
            removeClearButton();
        else
            addClearButton();
    }

    protected void addClearButton() {
        this.setCompoundDrawables(
                this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                mDrawable,
                this.getCompoundDrawables()[3]);
    }

    protected void removeClearButton() {
        this.setCompoundDrawables(
                this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                null,
                this.getCompoundDrawables()[3]);
    }

    /**
     * Shows the new icon at once regardless of focus or text, until the next text or focus change
     * applies the usual rule again.
     */
    public void updateClearDrawable(int resId){
        mDrawable = mContext.getResources().getDrawable(resId);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        addClearButton();
    }

}
