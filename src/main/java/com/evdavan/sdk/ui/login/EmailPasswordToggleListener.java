/*
 * Toggles whether the email login fragment's password is shown in plain text. It flips the
 * fragment's shared passwordVisible flag and swaps the eye icon to match.
 */
package com.evdavan.sdk.ui.login;

import android.text.InputType;
import android.view.View;

final class EmailPasswordToggleListener implements View.OnClickListener
{
    final EmailLoginFragment fragment;

    EmailPasswordToggleListener(EmailLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Each tap updates the input type, the flag and the icon together so all three stay in
        // step. Because the flag starts false, the first tap reveals the text.
        if(!fragment.passwordVisible)
        {
            // 显示密码明文
            fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            fragment.passwordVisible = true;
            fragment.passwordEyeView.setImageDrawable(fragment.getResources().getDrawable(fragment.getResDrawableId("lib_password_open")));
            // Moves the cursor back to the end of the text after the input type change. For a
            // 6-character password the selection goes to index 6.
            fragment.passwordField.setSelection(fragment.passwordField.getText().length());
        } else
        {
            // 隐藏密码
            fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fragment.passwordVisible = false;
            fragment.passwordEyeView.setImageDrawable(fragment.getResources().getDrawable(fragment.getResDrawableId("lib_password_hide")));
            // Same cursor placement as when revealing, so hiding the text also leaves the caret
            // after the last character.
            fragment.passwordField.setSelection(fragment.passwordField.getText().length());
        }
    }
}
