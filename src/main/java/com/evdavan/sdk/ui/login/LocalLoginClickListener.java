/*
 * Handles the password login button on the local login screen. It logs a click event, takes the
 * account held by the fragment and the trimmed password from its field, and starts
 * PasswordLoginTask when both are non-empty. Otherwise it shows a toast.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

final class LocalLoginClickListener implements View.OnClickListener
{

    final LocalLoginFragment fragment;

    LocalLoginClickListener(LocalLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        StatisticsAgent.getInstance().onEvent(fragment.mContext, "clickPwdLoginButton", ResourceUtil.getDefaultStatParams());
        // The account comes from the fragment's arguments, not from an input field, so it is null
        // or empty only when none was passed in.
        String account = fragment.account;
        String password = fragment.passwordField.getText().toString().trim();

        // 特殊账号用于显示 SDK 版本信息
        if("00000000000".equals(account)) {
            ToastUtil.show(fragment.mContext, "示例sdk版本号：4.2.0   GitVersion:961e1f0c54333e3810d5ec132360a42f90bf4520   BuildTime:2019-04-02 13:50");
            // Returning here before the emptiness check means this account never reaches the login
            // task, even when a password has been typed.
            return;
        }

        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
        {
            // When checkNetwork returns false, the click ends after the statistics event and no
            // task is started.
            if(NetworkUtil2.getInstance(fragment.mContext).checkNetwork()) {
                // The qualified new binds PasswordLoginTask to this fragment, which the task needs
                // for getActivity and resource strings.
                fragment.new PasswordLoginTask(fragment.mContext, account, password).execute();
            }
            return;
        } else
        {
            ToastUtil.show(fragment.mContext, fragment.getResString("lib_account_or_password_not_null"));
            return;
        }
    }
}
