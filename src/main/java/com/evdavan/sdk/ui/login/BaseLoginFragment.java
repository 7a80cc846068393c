/*
 * Provides the shared base for login screens: it wires the login buttons, starts QQ, Weibo or
 * WeChat authorization, and turns a QQ or Weibo token into a server login on a background task.
 * Subclasses assign the button fields and call loadLoginTypes and bindLoginButtons. A click either
 * opens another login fragment through ActivityLogin or calls loginWithType, which hands control
 * to the matching SDK. QQ and Weibo results return through onActivityResult to qqListener or the
 * Weibo SsoHandler. QqLoginTask or WeiboLoginTask then logs in, checks binding, saves the account,
 * and either completes login or account switch, or opens cellphone binding. Nearly every path
 * casts the host activity to LoginManager.LoginListener to read isFromLogin.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BindingInfo;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The SDK handles live across clicks: qqTencent is created once and then reused, while
 * weiboSsoHandler and wxApi are rebuilt on every Weibo or WeChat click.
 */
public abstract class BaseLoginFragment extends BaseFragment {

    /**
     * Tag for the debug logs written here and in the inner listeners and tasks.
     */
    static final String TAG = "com.evdavan.sdk.ui.login.b";

    protected TextView evdavanLoginButton;
    /**
     * The subclass must assign the weibo, qq, email, tortatix and wechat buttons before
     * bindLoginButtons runs. Any of them still null at that point gets no click listener.
     */
    protected TextView weiboLoginButton;
    protected TextView qqLoginButton;
    protected TextView emailLoginButton;
    protected TextView tortatixLoginButton;
    protected TextView wechatLoginButton;

    /**
     * Counts taps on the version view and returns to 0 each time the build toast is shown.
     */
    private int versionTapCount = 0;
    /**
     * Login types for the current country code. It stays null until loadLoginTypes runs, and
     * subclasses read it from here.
     */
    protected int[] loginTypes = null;

    /**
     * 第三方登录
     */
    private Tencent qqTencent;//qq互联
    /**
     * Static, so it is shared by all instances. It is read again from CountryCodeManager on every
     * QQ click, but qqTencent keeps the id it was first created with.
     */
    private static String qqAppId = "";
    /**
     * Replaced on every Weibo login. Once set, onActivityResult forwards every activity result to
     * it.
     */
    private SsoHandler weiboSsoHandler;//微博互联
    /**
     * Static. It is overwritten with the country's Weibo key on every Weibo login, before AuthInfo
     * is built.
     */
    private static String weiboAppKey = "WEIBO_APP_KEY";
    /**
     * Holds the last type passed to loginWithType.
     */
    private int loginType;
    /**
     * Created and registered again on every WeChat click.
     */
    private IWXAPI wxApi;
    /**
     * Static. It is refreshed from CountryCodeManager on every WeChat click.
     */
    private static String weixinAppId ="";//微信登录id

    /**
     * Needs mContext to be set already. The result replaces loginTypes as a whole.
     */
    protected final void loadLoginTypes(){
        loginTypes = CountryCodeManager.getInstance().getLoginTypes(mContext);
    }

    /**
     * The email and tortatix buttons open a fragment directly with types 0 and 3. The weibo, qq
     * and wechat buttons go through loginWithType with 2, 1 and 13, which are the codes that
     * method branches on. Every listener also logs a statistics event.
     */
    protected final void bindLoginButtons() {
        if (null != emailLoginButton) {
            emailLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 here opens EmailLoginFragment directly, whereas loginWithType(0)
                    // would open LocalLoginFragment instead.
                    ActivityLogin.startFragment(mContext, EmailLoginFragment.class, (short) 0, ((LoginManager.LoginListener) getActivity()).isFromLogin());
                    StatisticsAgent.getInstance().onEvent(mContext,"clickEvdaVanEmailLoginButton",ResourceUtil.getStatisticsParams());
                }
            });
        }

        if (null != tortatixLoginButton) {
            tortatixLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loginWithType has no branch of its own for 3, so its final else would open
                    // this same PlatformLoginFragment.
                    ActivityLogin.startFragment(mContext, PlatformLoginFragment.class, (short) 3, ((LoginManager.LoginListener) getActivity()).isFromLogin());
                    StatisticsAgent.getInstance().onEvent(mContext,"clickTortaTixLoginButton",ResourceUtil.getStatisticsParams());
                }
            });
        }

        if (null != weiboLoginButton) {
            weiboLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithType((short) 2);
                    StatisticsAgent.getInstance().onEvent(mContext,"clickWeiBoLoginButton",ResourceUtil.getStatisticsParams());
                }
            });
        }
        if (null != qqLoginButton) {
            qqLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithType((short) 1);
                    StatisticsAgent.getInstance().onEvent(mContext,"clickQQLoginButton",ResourceUtil.getStatisticsParams());
                }
            });
        }

        if (null != wechatLoginButton) {
            wechatLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before loginWithType runs, so it is recorded even when
                    // WeChat is missing and loginWithType returns early.
                    StatisticsAgent.getInstance().onEvent(mContext,"clickWeChatLoginButton",ResourceUtil.getStatisticsParams());
                    loginWithType((short) 13);
                }
            });
        }
    }

    /**
     * Throws IllegalArgumentException for a null view. Taps 1 to 20 only raise the counter to 20.
     * The 21st tap finds the counter at 20, shows the build toast and resets it to 0, so the toast
     * appears on every 21st tap.
     */
    protected final void setVersionTapListener(View versionTapTarget){
        if (versionTapTarget == null) {
            throw new IllegalArgumentException();
        }
        versionTapTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(versionTapCount < 20){
                    versionTapCount++;
                }else{
                    ToastUtil.show(mContext, "示例sdk版本号：4.2.0   GitVersion:961e1f0c54333e3810d5ec132360a42f90bf4520   BuildTime:2019-04-02 13:50");
                    versionTapCount = 0;
                }
            }
        });
    }

    /**
     * Stores type in loginType, then branches. 0 opens LocalLoginFragment, 1 starts QQ login, 2
     * starts Weibo SSO and 13 sends a WeChat auth request. Any other value, such as 3, opens
     * PlatformLoginFragment with that type. For 1 and 2 the outcome arrives later through
     * onActivityResult.
     */
    protected final void loginWithType(short type) {
        loginType = type;
        if (type == 0) {
            ActivityLogin.startFragment(mContext, LocalLoginFragment.class,type, ((LoginManager.LoginListener) getActivity()).isFromLogin());
            StatisticsAgent.getInstance().onEvent(mContext,"evdavanLogin",ResourceUtil.getStatisticsParams());
        } else if (type == 1) {
            // The id is re-read on every click, but createInstance runs only while qqTencent is
            // null.
            qqAppId = CountryCodeManager.getInstance().getQqAppId(mContext);
            if (qqTencent == null) {
                qqTencent = Tencent.createInstance(qqAppId, mContext);
            }
            if (qqTencent != null)
                qqTencent.login(mActivity, "all", qqListener);

        } else if (type == 2) {
            weiboAppKey = CountryCodeManager.getInstance().getWeiboAppKey(mContext);

            AuthInfo authInfo = new AuthInfo(mContext, weiboAppKey, "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // The SDK is installed with the freshly built AuthInfo before the SsoHandler is
            // created, so the key just read is the one used.
            WbSdk.install(mContext,authInfo);

            WbAuthListener weiboListener = new WeiboAuthListener();

            // A new handler is made for every click, and onActivityResult feeds results to
            // whichever handler is current.
            this.weiboSsoHandler = new SsoHandler(getActivity());
            weiboSsoHandler.authorize(weiboListener);
        } else if(type == 13){
            weixinAppId = CountryCodeManager.getInstance().getWeixinAppId(mContext);
            Log.d(TAG, "loginOtherPlatform: mWeixinAppid = "+weixinAppId);
            // Signature checking is turned on, and the app is registered before any request is
            // sent.
            wxApi = WXAPIFactory.createWXAPI(mContext, weixinAppId, true);
            wxApi.registerApp(weixinAppId);
            if (wxApi != null) {
                //微信是否已安装
                boolean isInstall = wxApi.isWXAppInstalled();
                // If WeChat is missing, a toast is shown and no request is sent.
                if (!isInstall) {
                    Toast.makeText(mContext, ResourceUtil.getString(mContext, "lib_not_install_webchat"),Toast.LENGTH_LONG).show();
                    return;
                }

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state string marks the request as part of the login flow ("normal") or an
                // account switch ("unormal"). WeChat echoes it back in its auth response.
                if(((LoginManager.LoginListener)getActivity()).isFromLogin()) {
                    req.state = "normal";
                } else {
                    req.state = "unormal";
                }
                wxApi.sendReq(req);
            }
        } else {
            ActivityLogin.startFragment(mContext, PlatformLoginFragment.class, type, ((LoginManager.LoginListener) getActivity()).isFromLogin());
        }
    }

    /**
     * Records the login success with msg, then finishes either the login flow or the account
     * switch, depending on isFromLogin. The tasks' onSuccess methods follow the same two steps
     * when no cellphone binding is needed.
     */
    protected final void finishLoginFlow(String msg) {
        LoginManager.getInstance().onLoginSuccess(mContext, msg);

        if (((LoginManager.LoginListener) getActivity()).isFromLogin()) {
            LoginManager.getInstance().completeLogin(mContext);
        } else {
            LoginManager.getInstance().completeAccountSwitch(mContext);
        }
    }


    /**
     * Casts mActivity to ActivityStartAccount, so the host must be that class. LOGIN_CANCEL is
     * reported to CorePlatform only in the login flow, and a back press during an account switch
     * reports nothing.
     */
    @Override
    public  void onBackPressed() {
        ((ActivityStartAccount)mActivity).finishSelf();
        if(((LoginManager.LoginListener)getActivity()).isFromLogin()){
            CorePlatform.getInstance().onLoginProgressFinish(mContext, ResourceUtil.LOGIN_CANCEL);
        }
    }

    /**
     * qq互联回调
     */
    IUiListener qqListener = new QqUiListener() {

        @Override
        protected void onTokenReceived(JSONObject value) {
            onQqTokenReceived(value);
        }

    };

    /**
     * Holds the QQ callback handling shared by qqListener. Cancel and error show a toast. A
     * complete response is filtered and logged, then passed to the onTokenReceived hook.
     */
    private class QqUiListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtil.show(mContext, getResString("lib_user_cancel"));
        }


        @Override
        public void onComplete(Object response) {

            if (response == null) {
                LogUtil2.debug(TAG, "onComplete: 返回为空 登录失败");
                return;
            }

            JSONObject jsonObject = (JSONObject) response;
            // An empty JSON object is treated like a null response: it is logged and dropped, with
            // no toast.
            if (null != jsonObject && jsonObject.length() == 0) {
                LogUtil2.debug(TAG, "onComplete: 返回为空 登录失败");
                return;
            }

            LogUtil2.debug(TAG, "onComplete: " + response.toString() + " 登录成功");

            onTokenReceived(jsonObject);

        }

        @Override
        public void onError(UiError error) {
            // The SDK's error detail is appended to the localized error message.
            ToastUtil.show(mContext, getResString("lib_login_error") + error.errorDetail);
        }

        /**
         * Does nothing by default. qqListener overrides it to start the server login.
         */
        protected void onTokenReceived(JSONObject value) {

        }

    }

    /**
     * QQ 授权返回 token 后回调，用 token 向服务器登录
     *
     * @param value token返回包
     */
    public final void onQqTokenReceived(JSONObject value) {
        try {
            // getString throws JSONException when a key is missing. The catch below then prints
            // it, and no login starts.
            String token = value.getString("access_token");
            String expiresIn = value.getString("expires_in");
            String openId = value.getString("openid");

            // Only when token, expiry and openid are all non-empty is the token stored on
            // qqTencent and the task started.
            if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(expiresIn)
                    && !StringUtil.isEmpty(openId)) {
                // Relies on qqTencent having been created by loginWithType(1) before the QQ login
                // began.
                qqTencent.setAccessToken(token, expiresIn);
                qqTencent.setOpenId(openId);

                // Without a network connection the task is skipped and nothing is shown.
                if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    new QqLoginTask(mContext, token, expiresIn).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the QQ-token server login off the main thread. It holds the token and expiry that
     * doInBackground sends with loginByQq.
     */
    private final class QqLoginTask extends BaseHttpAsyncTask {

        private String token;
        private String expiresIn;

        public QqLoginTask(Context context, String token, String expiresIn) {
            super(context, ResourceUtil.getString(context, "lib_login_tips"), true, true);
            this.token = token;
            this.expiresIn = expiresIn;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            // A result with no account does nothing here. This includes the 12001 result built in
            // doInBackground, if it arrives here.
            Account account = (Account) result.getData();
            if (account != null) {
                LoginManager.getInstance().onLoginSuccess(BaseLoginFragment.this.mContext, ResourceUtil.LOGIN_TYPE_THIRD_PARTY);
                // When the cellphone flag is unset, login or account switch is completed right
                // away. When it is set, cellphone binding opens instead.
                if (!account.isSetThirdCellphone()) {
                    if (((LoginManager.LoginListener) getActivity()).isFromLogin()) {
                        LoginManager.getInstance().completeLogin(BaseLoginFragment.this.mContext);
                    } else {
                        LoginManager.getInstance().completeAccountSwitch(BaseLoginFragment.this.mContext);
                    }
                } else {
                    boolean fromLogin = ((LoginManager.LoginListener) getActivity()).isFromLogin();
                    LoginManager.getInstance().startBindCellphone(BaseLoginFragment.this.mContext, fromLogin);

                    // Closes this screen after handing off to binding, so this path never calls
                    // completeLogin.
                    finishActivity();
                }
            }
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            // Passes the result to LoginManager together with the QQ and third-party login type
            // codes.
            LoginManager.getInstance().handleLoginFailure(BaseLoginFragment.this.mContext, ResourceUtil.LOGIN_TYPE_QQ, ResourceUtil.LOGIN_TYPE_THIRD_PARTY, result);
        }

        @Override
        protected final void onRetry() {
            super.onRetry();
            // After the base retry handling, reports LOGIN_CANCEL for the current flow.
            boolean fromLogin = ((LoginManager.LoginListener) getActivity()).isFromLogin();
            LoginManager.getInstance().notifyLoginResult(BaseLoginFragment.this.mContext, fromLogin, ResourceUtil.LOGIN_CANCEL);
        }

        /**
         * Calls loginByQq, and any non-zero code is returned unchanged. On code 0, checkBinding
         * decides the outcome. A binding code of 0 saves the account and returns code 0. 12004
         * saves the temporary user and binding info. 12001 returns the server message with no
         * account. Any other code returns loginResult with its code changed to 10004, with its
         * account kept. For example, login code 0 with binding code 7 gives 10004 plus the
         * account.
         */
        @Override
        protected final Object doInBackground(Object... params) {
            LoginManager.getInstance();
            Context context = BaseLoginFragment.this.mContext;
            AccountApi accountApi = new AccountApi(context);
            ApiResult<Account> loginResult = accountApi.loginByQq(token, expiresIn);
            if (loginResult.getCode() == 0) {
                if (loginResult.getData() != null && loginResult.getData().isNewLogin()) {
                    // The bind type is set only when the server marks this as a new login.
                    CorePlatform.getInstance().setBindType(loginResult.getData().getPlatform());
                }
                Account account = loginResult.getData();
                ApiResult result = new ApiResult<>();
                ApiResult<BindingInfo> bindingResult = accountApi.checkBinding(account);
                if (bindingResult.getCode() == 0) {
                    // The numeric user id is sent as a string by concatenating it with an empty
                    // string.
                    ApiResult<Account> accountResult = accountApi.getAccountInfo("" + account.getUserId(), account.getToken());
                    // Temp user and platform are saved only when the server reports the cellphone
                    // flag. The flag is copied onto the account so onSuccess sends it to binding.
                    if (accountResult.getCode() == 0 && accountResult.getData() != null && accountResult.getData().isSetThirdCellphone()) {
                        LoginManager.saveTempUser(context, account.getUserId(), account.getToken());
                        LoginManager.saveTempPlatform(context, account.getPlatform());
                        account.setSetThirdCellphone(accountResult.getData().isSetThirdCellphone());
                    }
                    // The account is saved whether or not the cellphone flag was set.
                    AccountManager.getInstance().saveAccount(context, account);
                    result.setCode(bindingResult.getCode());
                    result.setData(account);
                    return result;
                }
                // On this path the temporary user and binding info are stored, but the account
                // itself is not saved through AccountManager.
                if (bindingResult.getCode() == 12004) {
                    LoginManager.saveTempUser(context, account.getUserId(), account.getToken());
                    if (bindingResult.getCode() == 12004) {
                        LoginManager.saveBindingInfo(context, bindingResult.getData());
                    } else {
                        BindingInfo bindingInfo = bindingResult.getData();
                        if (bindingInfo != null) {
                            LoginManager.saveTempPlatform(context, bindingInfo.getPlatform());
                        }
                    }
                    result.setCode(bindingResult.getCode());
                    result.setData(account);
                    return result;
                }
                // The 12001 result carries only the code and the server message, with no account.
                if (bindingResult.getCode() == 12001) {
                    result.setCode(bindingResult.getCode());
                    result.setMessage(bindingResult.getMessage());
                    return result;
                }
                // Marks any other binding outcome as 10004, while keeping the logged-in account
                // data on loginResult.
                loginResult.setCode(10004);
            }
            return loginResult;
        }
    }

    /**
     * The success toast appears even when the token is null. A server login starts only with a
     * non-null token and an available network. Cancel and failure show a toast only.
     */
    private final class WeiboAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            Toast.makeText(mContext, getResString("lib_Sina_auth_success"), Toast.LENGTH_SHORT).show();
            if (token != null) {
                LogUtil2.debug(TAG, "onSuccess: " + token.toString());
                if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    // The expiry time is passed to the task as its decimal string form.
                    new WeiboLoginTask(mContext, token.getToken(), String.valueOf(token.getExpiresTime())).execute();
                }
            }
        }

        @Override
        public void cancel() {
            Toast.makeText(mContext, getResString("lib_Sina_auth_cancel"), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(mContext, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors QqLoginTask step for step, except that it calls loginByWeibo and reports failures
     * with LOGIN_TYPE_WEIBO. Any change to the binding handling has to be made in both tasks.
     */
    private final class WeiboLoginTask extends BaseHttpAsyncTask {

        private String token;
        private String expiresIn;

        public WeiboLoginTask(Context context, String token, String expiresIn) {
            super(context, ResourceUtil.getString(context, "lib_login_tips"), true, true);
            this.token = token;
            this.expiresIn = expiresIn;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            Account account = (Account) result.getData();
            if (account != null) {
                LoginManager.getInstance().onLoginSuccess(BaseLoginFragment.this.mContext, ResourceUtil.LOGIN_TYPE_THIRD_PARTY);
                if (!account.isSetThirdCellphone()) {
                    if (((LoginManager.LoginListener) getActivity()).isFromLogin()) {
                        LoginManager.getInstance().completeLogin(BaseLoginFragment.this.mContext);
                    } else {
                        LoginManager.getInstance().completeAccountSwitch(BaseLoginFragment.this.mContext);
                    }
                } else {
                    boolean fromLogin = ((LoginManager.LoginListener) getActivity()).isFromLogin();
                    LoginManager.getInstance().startBindCellphone(BaseLoginFragment.this.mContext, fromLogin);
                    // Closes this screen after handing off to cellphone binding, without
                    // completing the login here.
                    finishActivity();
                }
            }
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            LoginManager.getInstance().handleLoginFailure(BaseLoginFragment.this.mContext, ResourceUtil.LOGIN_TYPE_WEIBO, ResourceUtil.LOGIN_TYPE_THIRD_PARTY, result);
        }

        @Override
        protected final void onRetry() {
            super.onRetry();
            boolean fromLogin = ((LoginManager.LoginListener) getActivity()).isFromLogin();
            LoginManager.getInstance().notifyLoginResult(BaseLoginFragment.this.mContext, fromLogin, ResourceUtil.LOGIN_CANCEL);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            LoginManager.getInstance();
            Context context = BaseLoginFragment.this.mContext;
            AccountApi accountApi = new AccountApi(context);
            ApiResult<Account> loginResult = accountApi.loginByWeibo(token, expiresIn);
            if (loginResult.getCode() == 0) {
                if (loginResult.getData() != null && loginResult.getData().isNewLogin()) {
                    CorePlatform.getInstance().setBindType(loginResult.getData().getPlatform());
                }
                Account account = loginResult.getData();
                ApiResult result = new ApiResult<>();
                ApiResult<BindingInfo> bindingResult = accountApi.checkBinding(account);
                if (bindingResult.getCode() == 0) {
                    ApiResult<Account> accountResult = accountApi.getAccountInfo("" + account.getUserId(), account.getToken());
                    if (accountResult.getCode() == 0 && accountResult.getData() != null && accountResult.getData().isSetThirdCellphone()) {
                        LoginManager.saveTempUser(context, account.getUserId(), account.getToken());
                        LoginManager.saveTempPlatform(context, account.getPlatform());
                        account.setSetThirdCellphone(accountResult.getData().isSetThirdCellphone());
                    }
                    AccountManager.getInstance().saveAccount(context, account);
                    result.setCode(bindingResult.getCode());
                    result.setData(account);
                    return result;
                }
                if (bindingResult.getCode() == 12004) {
                    LoginManager.saveTempUser(context, account.getUserId(), account.getToken());
                    if (bindingResult.getCode() == 12004) {
                        LoginManager.saveBindingInfo(context, bindingResult.getData());
                    } else {
                        BindingInfo bindingInfo = bindingResult.getData();
                        if (bindingInfo != null) {
                            LoginManager.saveTempPlatform(context, bindingInfo.getPlatform());
                        }
                    }
                    result.setCode(bindingResult.getCode());
                    result.setData(account);
                    return result;
                }
                if (bindingResult.getCode() == 12001) {
                    result.setCode(bindingResult.getCode());
                    result.setMessage(bindingResult.getMessage());
                    return result;
                }
                // Any other binding code is reported as 10004, with the account data kept.
                loginResult.setCode(10004);
            }
            return loginResult;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 11101 and 10102 go to the QQ SDK. Any result, whatever its code, also goes to the
        // Weibo handler once a Weibo login has created it, and then to super.
        LogUtil2.debug(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // QQ 登录及接口调用的回调
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        if (this.weiboSsoHandler != null) {
            this.weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
