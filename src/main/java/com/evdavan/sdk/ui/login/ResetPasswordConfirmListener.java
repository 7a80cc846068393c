/*
 * Handles the confirm button of the reset password screen. It logs one of two click events and
 * validates the trimmed new password through ResetPasswordFragment.checkPassword. If the password
 * passes, it stores it on the fragment and starts ResetPasswordTask.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.NetworkUtil2;

final class ResetPasswordConfirmListener implements View.OnClickListener
{
    final ResetPasswordFragment fragment;
    ResetPasswordConfirmListener(ResetPasswordFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // A dfgaType of "findpwd" logs the email new-password event. Any other value, including
        // null, logs the password confirm event.
        if("findpwd".equals(fragment.dfgaType))
        {
            StatisticsAgent.getInstance().onEvent(fragment.mContext, "clickEvdaVanEmailNewPwdButton", ResourceUtil.getDefaultStatParams());
        } else
        {
            StatisticsAgent.getInstance().onEvent(fragment.mContext, "clickPwdOkButton", ResourceUtil.getStatParams(fragment.mContext));
        }
        String password = fragment.passwordField.getText().toString().trim();
        // checkPassword shows its own toast on failure, so nothing more is needed here when it
        // returns false.
        if(ResetPasswordFragment.checkPassword(fragment, password))
        {
            // ResetPasswordTask reads the new password from this field, so it must be assigned
            // before the task runs.
            fragment.newPassword = password;
            if(NetworkUtil2.getInstance(fragment.mContext).checkNetwork()) {
                fragment.new ResetPasswordTask().execute();
            }
        }
    }
}
