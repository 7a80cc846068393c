/*
 * Handles the SMS login button on the local login screen. After logging a click event, it starts
 * SendSmsCodeTask for the fragment's account, but only when the network check passes.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.NetworkUtil2;

final class LocalSmsLoginListener implements View.OnClickListener
{
    final LocalLoginFragment fragment;

    LocalSmsLoginListener(LocalLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        StatisticsAgent.getInstance().onEvent(fragment.mContext, "clickSmsCodeButton", ResourceUtil.getDefaultStatParams());
        if(NetworkUtil2.getInstance(fragment.mContext).checkNetwork()) {
            // The task's account is the one from the fragment's arguments; no user input is read
            // here.
            fragment.new SendSmsCodeTask(fragment.account).execute(0);
        }
    }
}
