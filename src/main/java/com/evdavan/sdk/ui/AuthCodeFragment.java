/*
 * Shows a verification code screen for a phone or email account and drives sending, resending and
 * checking the code. Arguments read in onInitData set the account, country id and type values.
 * onInitView then inflates the layout, binds the @ViewId fields, logs an open event and wires the
 * resend button, the voice and problem links, and the code input. A single reusable 60 second
 * CountDownTimer locks resend and the voice link, while isCounting and wasResendEnabled decide
 * whether a rebuilt view restarts that count or shows resend as ready. Subclasses supply the
 * network calls and the success step through abstract hooks that the inner tasks invoke.
 */
package com.evdavan.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.annotation.ViewInjectable;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.ui.view.VerifyCodeView;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

@ViewInjectable
public abstract class AuthCodeFragment extends BaseFragment
{
    static String TAG = "com.evdavan.sdk.ui.b";
    @ViewId(name="lib_auth_code_view", type="id")
    VerifyCodeView verifyCodeView;
    @ViewId(name="lib_again_send", type="id")
    Button resendButton;
    @ViewId(name="lib_receive_voice_auth_code", type="id")
    protected TextView voiceAuthCodeView;
    @ViewId(name="lib_receive_auth_code_problem", type="id")
    protected TextView problemView;
    @ViewId(name="lib_auth_code_solid_line", type="id")
    protected ImageView solidLineView;
    @ViewId(name="lib_send_voice_auth_code_tips", type="id")
    TextView voiceTipsView;
    @ViewId(name="lib_receive_auth_code_problem_layout", type="id")
    private LinearLayout problemLayout;
    @ViewId(name="lib_auth_code_tips", type="id")
    private TextView authCodeTipsView;
    @ViewId(name="lib_send_phone_tips", type="id")
    private TextView sendPhoneTipsView;
    /**
     * True from the first countdown tick until the count ends or is forced to end. While it is
     * set, onInitView leaves the resend button as it is.
     */
    private boolean isCounting = false;
    /**
     * Created once by startCountDown and reused after that; onDestroy cancels it and clears the
     * field.
     */
    private CountDownTimer countDownTimer;
    protected String authCodeType;
    protected String emailAuthCodeType;
    /**
     * Defaults to 0 when the argument is absent. The problem link stays visible only for 0
     * combined with a non-email account.
     */
    protected int authCodeTypeIndex;
    protected boolean showRealNameTips;
    Handler handler = new Handler();
    /**
     * Holds the resend button's enabled state, copied before a configuration change. It starts
     * false, so the first view built starts the countdown.
     */
    private boolean wasResendEnabled = false;

    @Override
    protected void onInitData() {
        // Without arguments these fields keep their prior values and only the fragment size is
        // set.
        Bundle arguments = getArguments();
        if (arguments != null) {
            authCodeType = getArguments().getString("dfgaAuthCodeType");
            emailAuthCodeType = getArguments().getString("dfgaEmailAuthCodeType");
            authCodeTypeIndex = getArguments().getInt("auth_code_type",0);
            mCountryId = getArguments().getString("countryId");
            mAccount = getArguments().getString("account");
            showRealNameTips = getArguments().getBoolean("isShowRealNameTips",false);
        }
        setFragmentSize(BIG_FRAGMENT_DIALOG);
    }

    @Override
    protected View onInitView(View view) {
        ViewTreeObserver observer = this.mFragmentRootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        // The view passed in is replaced by a fresh inflation of the layout found by name, and
        // that new view is what this method returns.
        view = this.mActivity.getLayoutInflater().inflate(this.getResId("lib_fragment_verification", "layout"), null);
        // Binds every @ViewId field to its child in the new view. Every field use below depends on
        // this running first.
        ViewInjector.inject(this, view);
        HashMap<String, String> paramMap = ResourceUtil.getBaseParams(this.mContext);
        // Email accounts log the email code type. Other accounts log the phone, area code and
        // getAuthType under a different event name.
        if (StringUtil.isEmail(this.mAccount)) {
            paramMap.put("email", this.mAccount);
            paramMap.put("type", emailAuthCodeType);
            StatisticsAgent.getInstance();
            StatisticsAgent.trackEvent(this.mContext, "openEvdaVanEmailCodeView", paramMap);
        } else {
            paramMap.put("cellphone", this.mAccount);
            paramMap.put("areaCode", this.mCountryId);
            paramMap.put("type", getAuthType());
            StatisticsAgent.getInstance();
            StatisticsAgent.trackEvent(this.mContext, "openSmsAuthenticateView", paramMap);
        }
        // View.GONE hides the problem link unless authCodeTypeIndex is 0 and the account is
        // not an email.
        if (authCodeTypeIndex != 0 || StringUtil.isEmail(mAccount)) {
            problemLayout.setVisibility(View.GONE);
        }
        // The tips resource text is followed by the formatted account inside a grey font tag, and
        // Html.fromHtml turns that tag into coloured text.
        sendPhoneTipsView.setText(Html.fromHtml(String.format(getResString("lib_send_authcode_tips") + "<font color = '#bababa'>%s</font>", StringUtil.formatAccount(this.mAccount))));
        this.resendButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Empties the input so a code typed before the resend is not kept.
                AuthCodeFragment.this.verifyCodeView.clear();
                HashMap<String, String> paramMap = ResourceUtil.getBaseParams(AuthCodeFragment.this.mContext);
                paramMap.put("cellphone", AuthCodeFragment.this.mAccount);
                if (StringUtil.isEmail(AuthCodeFragment.this.mAccount)) {
                    paramMap.put("type", AuthCodeFragment.this.emailAuthCodeType);
                    StatisticsAgent.getInstance();
                    StatisticsAgent.trackEvent(AuthCodeFragment.this.mContext, "clickResendEmailButton", paramMap);
                } else {
                    paramMap.put("areaCode", AuthCodeFragment.this.mCountryId);
                    paramMap.put("type", AuthCodeFragment.this.getAuthType());
                    StatisticsAgent.getInstance();
                    StatisticsAgent.trackEvent(AuthCodeFragment.this.mContext, "clickResendSMSButton", paramMap);
                }
                // When offline, only the tracking above happens: no request is sent and the button
                // state does not change.
                if (NetworkUtil2.getInstance(AuthCodeFragment.this.mContext).isConnected()) {
                    // ResendCodeTask fetches its result through requestSmsCode.
                    new ResendCodeTask().execute();
                    // Disabled at once so repeated taps cannot queue more sends. ResendCodeTask's
                    // failure callback stops the countdown and re-enables it.
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(Color.parseColor("#bababa"));
                    // The countdown starts at the tap, not when the request succeeds.
                    startCountDown();
                }
            }
        });
        this.voiceAuthCodeView.setOnClickListener(new VoiceClickListener(this));
        this.problemView.setOnClickListener(new ProblemClickListener(this));
        // A running count already shows the right state, so nothing is touched. Otherwise, a false
        // wasResendEnabled (first display, or resend was locked at the configuration change) locks
        // resend and starts a full 60 second count. A true value restores the same ready state
        // that onFinish sets.
        if (!this.isCounting) {
            if (!this.wasResendEnabled) {
                resendButton.setEnabled(false);
                startCountDown();
            } else {
                resendButton.setEnabled(true);
                resendButton.setTextColor(Color.parseColor("#ffffff"));
                resendButton.setText(getResString("lib_send_auth_code_resend"));
                this.voiceAuthCodeView.setEnabled(true);
                setCountDownActive(true);
            }
        }
        this.verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public final void inputComplete() {

                // Blank or whitespace-only input shows a toast. Non-blank input while offline is
                // ignored without any message.
                if (!StringUtil.isEmpty(AuthCodeFragment.this.verifyCodeView.getEditContent().trim())) {
                    if (NetworkUtil2.getInstance(AuthCodeFragment.this.mContext).isConnected())
                        new VerifyCodeTask(AuthCodeFragment.this.verifyCodeView.getEditContent().trim()).execute();
                } else {
                    ToastUtil.show(AuthCodeFragment.this.mContext, AuthCodeFragment.this.getResString("lib_auth_code_null"));
                }
            }

            @Override
            public final void invalidContent() {

            }
        });

        return view;
    }

    /**
     * Hook called with false on every countdown tick and with true when the count ends or resend
     * is restored. It does nothing here, so subclasses may override it.
     */
    protected void setCountDownActive(boolean active) {
    }

    @Override
    protected void onInitViewData() {
        this.authCodeTipsView.setText(getResString("lib_send_auth_code_tips"));
        this.voiceAuthCodeView.setText(getResString("lib_receive_voice_auth_code"));
        this.problemView.setText(getResString("lib_send_auth_code_problem"));
        this.voiceTipsView.setText(getResString("lib_send_voice_auth_code_tips"));
    }

    @Override
    protected void goBack(Bundle result) {
        super.goBack(result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would write to views after destruction. Clearing the field
        // makes a later startCountDown build a new timer.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * When run, hides the voice tips and re-enables code input.
     */
    Runnable hideVoiceTipsRunnable = new Runnable() {
        @Override
        public final void run() {
            AuthCodeFragment.this.voiceTipsView.setVisibility(View.GONE);
            verifyCodeView.setEnabled(true);
        }
    };

    /**
     * Called by ResendCodeTask for the resend button; the result it returns is what the task's
     * callbacks receive.
     */
    protected abstract ApiResult<?> requestSmsCode(String countryId, String account);

    /**
     * Called only by SendCodeTask, and returns null unless a subclass overrides it.
     */
    protected ApiResult<?> requestResendCode(String countryId, String account) {
        return null;
    }

    /**
     * Run by VerifyCodeTask with the trimmed code the user typed.
     */
    protected abstract ApiResult<?> verifyCode(String countryId, String account, String code);

    /**
     * Called only after a successful verification, once its tracking event has been logged.
     */
    protected abstract void onVerified(String account);

    /**
     * Supplies the type value logged for phone accounts in every tracking event here.
     */
    protected abstract String getAuthType();

    /**
     * Requests a code through requestResendCode. On success it locks resend and starts the
     * countdown; on failure it re-enables the button with the resend label.
     */
    private final class SendCodeTask extends BaseHttpAsyncTask
    {
        public SendCodeTask() {
            super(AuthCodeFragment.this.mContext, "", false);
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            super.onSuccess(result);
            resendButton.setEnabled(false);
            resendButton.setTextColor(Color.parseColor("#bababa"));
            startCountDown();
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            super.onFailure(result);
            AuthCodeFragment.this.resendButton.setEnabled(true);
            AuthCodeFragment.this.resendButton.setText(AuthCodeFragment.this.getResString("lib_send_auth_code_resend"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return AuthCodeFragment.this.requestResendCode(AuthCodeFragment.this.mCountryId, AuthCodeFragment.this.mAccount);
        }
    }

    /** Starts (or restarts) the 60 second countdown before the code can be resent. */
    public final void startCountDown() {
        if (this.countDownTimer == null) {
            // 60000 ms with 1000 ms ticks gives about sixty ticks. The label shows whole seconds
            // left by integer division, so 45300 ms remaining shows 45s.
            this.countDownTimer = new CountDownTimer(60000L, 1000L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    AuthCodeFragment.this.resendButton.setText(millisUntilFinished / 1000L + "s");
                    // Set on each tick rather than at start, so the flag only becomes true once
                    // the first tick has fired.
                    isCounting = true;
                    voiceAuthCodeView.setEnabled(false);
                    setCountDownActive(false);
                }

                @Override
                public final void onFinish() {
                    isCounting = false;
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(Color.parseColor("#ffffff"));
                    resendButton.setText(getResString("lib_send_auth_code_resend"));
                    voiceAuthCodeView.setEnabled(true);
                    setCountDownActive(true);
                }
            };
        }
        // Calling start on the reused timer counts the full 60 seconds again, measured from now.
        this.countDownTimer.start();
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // onInitView reads this value when the view is rebuilt.
        this.wasResendEnabled = this.resendButton.isEnabled();
    }

    /**
     * Started by the resend button, whose countdown is already running from the tap.
     */
    private final class ResendCodeTask extends BaseHttpAsyncTask
    {
        public ResendCodeTask() {
            super(AuthCodeFragment.this.mContext, "", false);
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            super.onSuccess(result);
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            super.onFailure(result);
            // Ends the countdown the tap started, so resend and voice are ready as when it runs out.
            if (AuthCodeFragment.this.countDownTimer != null) {
                AuthCodeFragment.this.countDownTimer.cancel();
                // Calling onFinish directly applies the same reset as a natural end: isCounting
                // false, white resend label, voice link enabled and the hook called with true.
                AuthCodeFragment.this.countDownTimer.onFinish();
            }
            // Set again here so the button is enabled even when no timer exists.
            AuthCodeFragment.this.resendButton.setEnabled(true);
            AuthCodeFragment.this.resendButton.setText(AuthCodeFragment.this.getResString("lib_send_auth_code_resend"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return requestSmsCode(AuthCodeFragment.this.mCountryId, AuthCodeFragment.this.mAccount);
        }
    }

    private final class VerifyCodeTask extends BaseHttpAsyncTask
    {
        private String code;

        public VerifyCodeTask(String code) {
            // The second argument is the verifying text, looked up by resource name.
            super(AuthCodeFragment.this.mContext, ResourceUtil.getString(AuthCodeFragment.this.mContext, "lib_send_auth_code_verifying"));
            this.code = code;
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            HashMap<String, String> paramMap = ResourceUtil.getBaseParams(AuthCodeFragment.this.mContext);
            paramMap.put("cellphone", AuthCodeFragment.this.mAccount);
            // A result of 0 marks success; onErrorMessage logs 1 under the same event names.
            paramMap.put("result", "0");
            if (StringUtil.isEmail(AuthCodeFragment.this.mAccount)) {
                paramMap.put("type", AuthCodeFragment.this.emailAuthCodeType);
                StatisticsAgent.getInstance();
                StatisticsAgent.trackEvent(AuthCodeFragment.this.mContext, "emailCodeResult", paramMap);
            } else {
                paramMap.put("areaCode", AuthCodeFragment.this.mCountryId);
                paramMap.put("type", getAuthType());
                StatisticsAgent.getInstance();
                StatisticsAgent.trackEvent(AuthCodeFragment.this.mContext, "smsCodeResult", paramMap);
            }
            // The subclass continues the flow only after the success event is logged.
            onVerified(AuthCodeFragment.this.mAccount);
        }

        @Override
        protected final void onErrorMessage(ApiResult<?> result) {
            HashMap<String, String> paramMap = ResourceUtil.getBaseParams(AuthCodeFragment.this.mContext);
            paramMap.put("cellphone", AuthCodeFragment.this.mAccount);
            paramMap.put("result", "1");
            if (StringUtil.isEmail(AuthCodeFragment.this.mAccount)) {
                paramMap.put("type", AuthCodeFragment.this.emailAuthCodeType);
                StatisticsAgent.getInstance();
                StatisticsAgent.trackEvent(AuthCodeFragment.this.mContext, "emailCodeResult", paramMap);
            } else {
                paramMap.put("areaCode", AuthCodeFragment.this.mCountryId);
                paramMap.put("type", getAuthType());
                StatisticsAgent.getInstance();
                StatisticsAgent.trackEvent(AuthCodeFragment.this.mContext, "smsCodeResult", paramMap);
            }
            // A null or empty server message falls back to the generic failure text.
            if (TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.show(AuthCodeFragment.this.mContext, AuthCodeFragment.this.getResString("lib_send_auth_code_verify_failed"));
            } else {
                ToastUtil.show(AuthCodeFragment.this.mContext, result.getMessage() + "");
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return AuthCodeFragment.this.verifyCode(AuthCodeFragment.this.mCountryId, AuthCodeFragment.this.mAccount, code);
        }
    }
}
