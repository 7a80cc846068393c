/*
 * Click handler for the email login screen's forgotten-password link: it opens the registration
 * activity and then records a statistics event.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.LoginManager;

final class EmailForgetPasswordListener implements View.OnClickListener
{
    final EmailLoginFragment fragment;

    EmailForgetPasswordListener(EmailLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // The hosting activity must implement LoginManager.LoginListener, or the cast throws
        // ClassCastException. Its isLoginThenFinish flag is passed on to the activity being
        // started.
        ActivityRegister.start(fragment.mContext, ((LoginManager.LoginListener) fragment.getActivity()).isLoginThenFinish());
        StatisticsAgent.getInstance().onEvent(fragment.mContext, "clickEvdaVanFindPwdButton", ResourceUtil.getDefaultStatParams());
    }
}
