/*
 * Handles the email login button. It logs a click event and reads the trimmed email and password
 * from the fragment's fields. It then starts the fragment's EmailLoginTask, or shows a toast when
 * either field is blank.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

final class EmailLoginClickListener implements View.OnClickListener
{
    final EmailLoginFragment fragment;

    EmailLoginClickListener(EmailLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        StatisticsAgent.getInstance().onEvent(fragment.mContext, "clickEvdaVanEmailViewLoginButton", ResourceUtil.getDefaultStatParams());
        // Trimming means input made only of spaces counts as empty, so an email of three spaces
        // leads to the toast below rather than a login attempt.
        String account = fragment.emailField.getText().toString().trim();
        String password = fragment.passwordField.getText().toString().trim();
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
        {
            // When checkNetwork returns false no task is created and the click ends after the
            // statistics event.
            if(NetworkUtil2.getInstance(fragment.mContext).checkNetwork()) {
                // The qualified new is needed because EmailLoginTask is an inner class bound to
                // this fragment instance.
                fragment.new EmailLoginTask(fragment.mContext, account, password).execute();
            }
            return;
        } else
        {
            ToastUtil.show(fragment.mContext, fragment.getResString("lib_account_or_password_not_null"));
            return;
        }
    }
}
