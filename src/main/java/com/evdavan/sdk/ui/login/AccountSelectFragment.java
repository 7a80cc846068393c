/*
 * Shows the saved accounts for one-tap login. onInitData loads the last used account and creates
 * the popup, and onInitView then configures that popup and wires the click listeners, so
 * onInitData must run first. onResume refills the shared accounts list from the database and
 * appends a create-new placeholder. Picking the placeholder, or pressing login while it is
 * selected, switches to PhoneLoginFragment. Pressing login on a real account runs LoginTask, which
 * finishes login, starts phone binding, or routes to a per-platform login screen.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BindingInfo;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class AccountSelectFragment extends BaseLoginFragment {

    private static final String TAG = "com.evdavan.sdk.ui.login.m";

    @ViewId(name = "show_sdk_version_area", type = "id")
    private View sdkVersionArea;
    @ViewId(name = "lib_selected_account_layout", type = "id")
    private View selectedAccountLayout;
    @ViewId(name = "lib_platform_tip", type = "id")
    private ImageView platformTipImage;

    @ViewId(name = "lib_name", type = "id")
    TextView nameText;
    @ViewId(name = "lib_last_login_time", type = "id")
    private TextView lastLoginTimeText;
    @ViewId(name = "lib_login_nickname", type = "id")
    TextView nicknameText;
    @ViewId(name = "lib_popup_window_anchor", type = "id")
    private View popupAnchor;

    @ViewId(name = "lib_other_login_method_guide_layout", type = "id")
    private View otherLoginGuideLayout;
    @ViewId(name = "lib_other_login_method_guide", type = "id")
    private TextView otherLoginGuideText;
    @ViewId(name = "lib_login_layout", type = "id")
    private View loginLayout;
    @ViewId(name = "lib_login", type = "id")
    protected TextView loginText;

    /**
     * Shared with the popup adapter and refilled in place by onResume, so the adapter keeps the
     * same instance. After onResume finds a list, its last element is the create-new placeholder.
     * It stays null until then.
     */
    List<Account> accounts;
    /**
     * Account shown in the selected row and used by LoginTask. It is null when AccountManager has
     * no last account, and then the login button does nothing.
     */
    Account currentAccount;
    /**
     * Set when a row click opens the list and cleared by either a second row click or the popup's
     * dismiss listener.
     */
    boolean popupVisible;
    protected HiddenPopUp accountPopUp;
    AccountAdapter accountAdapter;

    @Override
    protected View onInitView(View parent) {
        setBackgroundNotTransparent();
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_select_account", "layout"),
                null);
        ViewInjector.injectWithParent(this, rootView);
        StatisticsAgent.getInstance();
        StatisticsAgent.onEvent(mContext, "openFastLoginView", ResourceUtil.getCommonParams());
        // Filling the row here means a null currentAccount shows the select-account prompt with
        // the time and nickname hidden.
        updateCurrentAccountView();
        accountPopUp.setListView(getResId("lib_listview_select_account", "layout"));
        accountPopUp.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        accountPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup shows the same list instance, so position indexes directly into it. If
                // accounts is still null, nothing is selected.
                if (accounts != null) {
                    currentAccount = accounts.get(position);
                    // If the chosen entry is the placeholder, this call switches to
                    // PhoneLoginFragment instead of filling the row.
                    updateCurrentAccountView();
                    accountPopUp.hidePopupWindow();
                }
            }
        });
        accountPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupVisible = false;
            }
        });
        setVersionTapListener(sdkVersionArea);
        selectedAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // showAccountPopup runs in both branches. The flag only decides whether the
                // list-open event is sent.
                if (popupVisible) {
                    popupVisible = false;
                } else {
                    StatisticsAgent.getInstance();
                    StatisticsAgent.onEvent(mContext, "openFastLoginListView", ResourceUtil.getCommonParams());
                    popupVisible = true;
                }
                showAccountPopup();
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatisticsAgent.getInstance();
                StatisticsAgent.onEvent(mContext, "clickFastLoginButton", ResourceUtil.getCommonParams());
                // The click event is logged before the fast-click check, so rapid repeats are
                // still counted but cannot start a second LoginTask.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // A null currentAccount falls through both branches, so the click has no further
                // effect.
                if (currentAccount != null && currentAccount.isCreateNew()) {
                    StatisticsAgent.getInstance();
                    StatisticsAgent.onEvent(mContext, "clickNewLoginButton", ResourceUtil.getCommonParams());
                    switchFragment(PhoneLoginFragment.class, null);
                } else if (currentAccount != null) {
                    new LoginTask().execute();
                }
            }
        });
        otherLoginGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatisticsAgent.getInstance();
                StatisticsAgent.onEvent(mContext, "clickFastOtherLoginButton", ResourceUtil.getCommonParams());
                switchFragment(PhoneLoginFragment.class, null);
            }
        });
        return rootView;
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(SMALL_FRAGMENT_DIALOG);
        // Created here because onInitView sets its list layout, background and listeners.
        accountPopUp = new HiddenPopUp(mContext);
        AccountManager.getInstance();
        // May be null when no account has been saved.
        currentAccount = AccountManager.getLastAccount(mContext);
        popupVisible = false;
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(false);
        hideSolideLine();
        hideTitleLeftArrow();
    }

    @Override
    protected void onInitViewData() {
        otherLoginGuideText.setText(getResString("lib_select_other_login_method"));
        loginText.setText(getResString("lib_login"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this returns null, accounts, the placeholder and the adapter are all left
        // untouched.
        List<Account> accountList = AccountDao.getInstance(mContext).getAllAccounts();
        if (accountList != null) {
            // The first resume keeps the returned list. Later resumes clear and refill the
            // existing list so the adapter's reference stays valid.
            if (accounts == null) {
                accounts = accountList;
            } else {
                accounts.clear();
                accounts.addAll(accountList);
            }
            // 列表末尾的“新建帐号”项
            Account account = new Account();
            // Because the list is cleared before the refill, exactly one placeholder sits at the
            // end after each resume.
            account.setIsCreateNew(true);
            accounts.add(account);
            // The adapter and its delete listener are created once and registered with the popup.
            // Later resumes just pass in the refilled list.
            if (accountAdapter == null) {
                accountAdapter = new AccountAdapter(mContext, accounts);
                accountAdapter.setAccountActionListener(new AccountAdapter.AccountActionListener() {
                    @Override
                    public void onDeleteClick(final Account account) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        showConfirmDialog(getResString("lib_AccountAdapter_dialog_alert1")
                                + ResourceUtil.getDisplayName(account) + getResString("lib_AccountAdapter_dialog_alert2"),
                                new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        StatisticsAgent.getInstance();
                                        StatisticsAgent.onEvent(mContext, "deleteAccount", ResourceUtil.getCommonParams());
                                        Account loggedInAccount = mCorePlatform.getAccount(mContext);
                                        // Accounts are matched by userId. If the deleted account
                                        // is the one currently signed in, it is logged out before
                                        // its record is removed.
                                        if (loggedInAccount != null && loggedInAccount.getUserId() == account.getUserId()) {
                                            EvdavanPlatform.getInstance().logoutAccount(mContext);
                                        }
                                        // The database row is removed first, then the same object
                                        // is removed from the shared list. The adapter is notified
                                        // before refreshAfterRemoval reads the new size.
                                        AccountDao.getInstance(mContext).deleteAccount(account.getUserId());
                                        accounts.remove(account);
                                        accountAdapter.notifyDataSetChanged();
                                        refreshAfterRemoval(account);
                                    }
                                });
                    }
                });
                accountPopUp.setAdapter(accountAdapter);
            } else {
                accountAdapter.setAccounts(accounts);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's width and height come from the current layout and orientation, so it is
        // hidden rather than left at its old size.
        if (accountPopUp != null && accountPopUp.isShowing()) {
            accountPopUp.hidePopupWindow();
        }
    }

    /**
     * Moves the selection to the first entry when the deleted account was selected. For example,
     * with two saved accounts plus the placeholder (size 3), deleting the selected one leaves size
     * 2 and the other saved account is shown.
     */
    private void refreshAfterRemoval(Account account) {
        // getPlatform is read before the row is redrawn. setPlatformIcon reads currentAccount's
        // phone for platform 0, so currentAccount is assigned first.
        if (currentAccount != null && currentAccount.getUserId() == account.getUserId() && accounts.size() > 0) {
            currentAccount = accounts.get(0);
            setPlatformIcon(accounts.get(0).getPlatform());
            ResourceUtil.showAccountName(nameText, nicknameText, accounts.get(0));
            ResourceUtil.showLastLoginTime(lastLoginTimeText, accounts.get(0));
        }
        showAccountPopup();
        // The second call runs only when the first one left the popup hidden.
        if (!accountPopUp.isShowing()) {
            showAccountPopup();
        }
        // A size of 1 means only the placeholder remains. For example, deleting the last saved
        // account leaves size 1, so the popup is closed and phone login opens.
        if (accounts == null || accounts.size() == 1) {
            accountPopUp.hidePopupWindow();
            switchFragment(PhoneLoginFragment.class, null);
        }
    }

    /**
     * The row has three states: the placeholder switches to phone login, a real account fills the
     * icon, name and time, and null shows the select-account prompt.
     */
    final void updateCurrentAccountView() {
        if (currentAccount != null && currentAccount.isCreateNew()) {
            StatisticsAgent.getInstance();
            StatisticsAgent.onEvent(mContext, "clickNewLoginButton", ResourceUtil.getCommonParams());
            switchFragment(PhoneLoginFragment.class, null);
        } else if (currentAccount != null) {
            setPlatformIcon(currentAccount.getPlatform());
            nicknameText.setVisibility(View.VISIBLE);
            ResourceUtil.showAccountName(nameText, nicknameText, currentAccount);
            ResourceUtil.showLastLoginTime(lastLoginTimeText, currentAccount);
        } else {
            nameText.setText(getResString("lib_select_account"));
            lastLoginTimeText.setVisibility(View.GONE);
            nicknameText.setVisibility(View.GONE);
        }
    }

    /**
     * Each known platform code selects its own tip drawable, and unknown codes only log an error.
     * Platform 0 reads currentAccount's phone, not the argument, to choose between the phone and
     * email variants, so currentAccount must be non-null.
     */
    final void setPlatformIcon(short platform) {
        switch (platform) {
            case 0:
                if (StringUtil.isEmpty(currentAccount.getPhone())) {
                    platformTipImage
                            .setImageResource(getResId("lib_platform_tip_evdavan_email", "drawable"));
                } else {
                    platformTipImage
                            .setImageResource(getResId("lib_platform_tip_evdavan", "drawable"));
                }
                break;
            case 1:
                platformTipImage.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
                break;
            case 3:
                platformTipImage.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
                break;
            case 2:
                platformTipImage.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
                break;
            case 13:
                platformTipImage.setImageResource(getResId("lib_platform_tip_weixin", "drawable"));
                break;
            default:
                Log.e(TAG, "setPlatformBackground: error " + " type = " + platform);
                break;
        }
    }

    /**
     * Does nothing when accounts is null or empty.
     */
    final void showAccountPopup() {
        if (accounts != null && accounts.size() > 0) {
            // 设置宽高
            accountPopUp
                    .setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dip2px(mContext, 0));
            // The height is capped at 5 rows of 47dp in portrait when there are at least 5
            // entries, and at 3 rows of 50dp in landscape when there are at least 3. For example,
            // at a density of 2, the portrait cap is 94px times 5, which is 470px. Below those
            // counts, the height is not set here.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (accounts != null && accounts.size() >= 5) {
                    accountPopUp.setPopupWindowHeight(DensityUtil.dip2px(mContext, 47) * 5);
                }
            } else {
                if (accounts != null && accounts.size() >= 3) {
                    accountPopUp.setPopupWindowHeight(DensityUtil.dip2px(mContext, 50) * 3);
                }
            }
            accountPopUp.showAndHideInMiddle(popupAnchor);
        }
    }

    /**
     * Checks the saved token off the main thread, shows a loading dialog that can cancel the task,
     * and routes the UI by the result code.
     */
    final class LoginTask extends AsyncTask {

        private Dialog loadingDialog;

        protected final void onPreExecute() {
            super.onPreExecute();
            // The dialog is built once per task. Its click listener dismisses the dialog and
            // cancels the task with interruption allowed.
            if (loadingDialog == null) {
                loadingDialog =
                        DialogUtil2.createLoadingDialog(mContext, ResourceUtil.getDisplayName(currentAccount)
                                + getResString("lib_logining"), new View.OnClickListener() {
                            public final void onClick(View v) {
                                loadingDialog.dismiss();
                                cancel(true);
                            }
                        });
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        protected final Object doInBackground(Object[] params) {
            LoginManager.getInstance();
            Context context = mContext;
            // The selected account is read once at the start, so a later change of selection does
            // not affect this request.
            Account account = currentAccount;
            LoginResult loginResult = new LoginResult<>();
            // Code 0 is the failure result that onPostExecute routes by platform. It stays 0 when
            // there is no token, when the refresh fails, when status is 10004, or for any unlisted
            // status.
            loginResult.setCode(0);
            AccountApi accountApi = new AccountApi(context);
            if (!TextUtils.isEmpty(account.getToken())) {
                ApiResult<BindingInfo> statusResult = accountApi.checkAccountStatus(account);
                if (statusResult.getCode() == 0) {
                    ApiResult<Account> refreshResult = accountApi.refreshLogin(account);
                    if (refreshResult.getCode() == 0 && refreshResult.getData() != null) {
                        // The bind type is updated only when the refreshed data reports a new
                        // login.
                        if (refreshResult.getData().isNewLogin()) {
                            mCorePlatform.setBindType(refreshResult.getData().getPlatform());
                        }
                        AccountManager.getInstance();
                        // The refreshed account replaces the stored one before code 1 tells
                        // onPostExecute to finish login.
                        AccountManager.saveAccount(context, refreshResult.getData());
                        loginResult.setCode(1);
                    }
                } else if (statusResult.getCode() == 10004) {
                    AccountManager.getInstance();
                    // The stored account is invalidated, and the code stays 0 so onPostExecute
                    // falls into the failure routing.
                    AccountManager.invalidateAccount(context, account);
                } else if (statusResult.getCode() == 12004) {
                    // The token and binding info are stored here, and code 4 makes onPostExecute
                    // start phone binding.
                    LoginManager.saveLoginToken(context, account.getUserId(), account.getToken());
                    LoginManager.saveBindingInfo(context, statusResult.getData());
                    loginResult.setCode(4);
                }
            }
            return loginResult;
        }

        protected final void onPostExecute(Object result) {
            LoginResult loginResult = (LoginResult) result;
            super.onPostExecute(loginResult);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The host activity must implement LoginManager.LoginListener. The failure branch also
            // casts it to ActivityStartAccount.
            boolean isEmail =
                    ((LoginManager.LoginListener) getActivity()).isEmailLogin();
            switch (loginResult.getCode()) {
                case 4:
                    LoginManager.getInstance();
                    LoginManager.startBindPhone(mContext, true, isEmail, ResourceUtil.BIND_PHONE_TYPE, false,
                            ResourceUtil.LOGIN_TYPE_FAST, ResourceUtil.getLoginType(currentAccount));
                    break;
                case 1:
                    finishLoginFlow(ResourceUtil.LOGIN_TYPE_FAST);
                    break;
                default:
                    LoginManager.getInstance();
                    LoginManager.onLoginFailed(mContext, ResourceUtil.getLoginType(currentAccount),
                            ResourceUtil.LOGIN_TYPE_FAST, loginResult);
                    // For platform 0, an account with a phone opens LocalLoginFragment prefilled
                    // with that phone. Otherwise EmailLoginFragment opens with the user name.
                    if (currentAccount.getPlatform() == 0) {
                        if (!StringUtil.isEmpty(currentAccount.getPhone())) {
                            ActivityLogin.startWithAccount(mContext, LocalLoginFragment.class,
                                    currentAccount.getPlatform(),
                                    currentAccount.getPhone(),
                                    ((ActivityStartAccount) getActivity()).isFromLogin());
                        } else {
                            ActivityLogin.startWithAccount(mContext, EmailLoginFragment.class,
                                    currentAccount.getPlatform(),
                                    currentAccount.getUserName(),
                                    ((ActivityStartAccount) getActivity()).isFromLogin());
                        }
                    } else if (currentAccount.getPlatform() == -1) {
                        // For platform -1, only a failure toast is shown and no screen is opened.
                        ToastUtil.show(mContext, getResString("lib_login_failed"));
                    } else if (currentAccount.getPlatform() == 1) {
                        loginWithType((short) 1);
                    } else if (currentAccount.getPlatform() == 2) {
                        loginWithType((short) 2);
                    } else if (currentAccount.getPlatform() == 13) {
                        loginWithType((short) 13);
                    } else {
                        // Any platform code not handled above opens PlatformLoginFragment with
                        // that code.
                        ActivityLogin.startFragment(mContext, PlatformLoginFragment.class,
                                currentAccount.getPlatform(),
                                ((ActivityStartAccount) getActivity()).isFromLogin());
                    }
                    break;
            }
        }
    }

}
