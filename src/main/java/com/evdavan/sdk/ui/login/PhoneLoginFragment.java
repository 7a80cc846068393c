/*
 * Builds the phone-number login screen: a country-code picker, a digits-only number field, a Next
 * button and a row of up to five alternative login buttons chosen by loginTypes. onInitData sets
 * loginTypes, countryPopup and countries, which onInitView reads without creating them while it
 * inflates and wires the layout. Pressing Next checks the network and the number format, then
 * VerifyAccountTask asks the server for the account status. An account without a password goes
 * through SendCodeTask to the code-entry screen, and any other result goes to LocalLoginFragment.
 * countryCode and countryId are shared by the picker, the validator, statistics and both tasks.
 */
package com.evdavan.sdk.ui.login;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountStatus;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneLoginFragment extends BaseLoginFragment {

    private static final String TAG = "com.evdavan.sdk.ui.login.q";

    @ViewId(name = "lib_account", type = "id")
    EditText accountInput;
    @ViewId(name = "select_country_layout", type = "id")
    LinearLayout selectCountryContainer;
    @ViewId(name = "lib_popup_window_anchor", type = "id")
    View popupAnchor;
    /**
     * Dialing code shown on the picker label; null until resetAreaCode applies the default or a
     * popup row is picked.
     */
    String countryCode;
    /**
     * Identifier of the selected country, passed to StringUtil.isValidPhone, statistics and both
     * tasks; it changes together with countryCode.
     */
    String countryId;
    /**
     * List from CountryCodeManager; the popup's item click uses the row position as an index into
     * it, so it must be the same list the adapter shows.
     */
    ArrayList<CountryCode> countries;

    @ViewId(name = "lib_select_country_layout", type = "id")
    private LinearLayout selectCountryLayout;
    @ViewId(name = "lib_select_country_text", type = "id")
    private TextView selectCountryText;
    @ViewId(name = "lib_next", type = "id")
    private Button nextButton;
    @ViewId(name = "lib_evdavan_phone_account_tips", type = "id")
    private TextView phoneAccountTips;

    @ViewId(name = "lib_other_login_method_guide", type = "id")
    private TextView otherLoginMethodGuide;
    @ViewId(name = "top_layout", type = "id")
    private LinearLayout topLayout;
    @ViewId(name = "show_sdk_version_area", type = "id")
    private View sdkVersionArea;
    private RelativeLayout otherLoginMethodGuideLayout;

    /**
     * Number text and focus captured by saveDataBeforeConfigurationChanged and applied back by
     * restoreDataFromLastConfiguration.
     */
    private String savedAccount;
    private boolean accountFocused;

    protected HiddenPopUp countryPopup;
    /**
     * Created on the first onInitView; later view creations only hand it the current countries, so
     * the popup keeps a single adapter.
     */
    private CountryCodeDetailAdapter countryAdapter;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // A blank field is stored as an empty string, which restore then skips instead of calling
        // setText.
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        accountFocused = accountInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // The base class restores first; the number is set only when non-empty, and focus is
        // requested only if the field had it when saved.
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        if (accountFocused) {
            accountInput.requestFocus();
        }
    }


    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(SMALL_FRAGMENT_DIALOG);
        loadLoginTypes();
        countryPopup = new HiddenPopUp(mContext);
        countries = CountryCodeManager.getInstance().getCountryList(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Ignores the caller's flag and always asks the base class for a visible title, then hides
        // the divider line with hideSolideLine.
        super.onInitTitle(true);
        hideSolideLine();
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundNotTransparent();

        View contentView = mActivity.getLayoutInflater()
                .inflate(
                        getResId("lib_fragment_start_account",
                                "layout"), null);
        otherLoginMethodGuideLayout = (RelativeLayout) contentView
                .findViewById(ResourceUtil.getViewId(mContext,
                        "lib_other_login_method_guide_layout"));

        LinearLayout belowLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(mContext, "below_layout"));
        // The alternative-login row is a separate layout appended to belowLayout; its five slots
        // lib_linear1 to lib_linear5 receive buttons left to right.
        LinearLayout otherLoginLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(getResId("lib_other_login_method_except_evdavan", "layout"), null);

        LinearLayout linearLayout1 = otherLoginLayout.findViewById(ResourceUtil.getViewId(mContext, "lib_linear1"));
        LinearLayout linearLayout2 = otherLoginLayout.findViewById(ResourceUtil.getViewId(mContext, "lib_linear2"));
        LinearLayout linearLayout3 = otherLoginLayout.findViewById(ResourceUtil.getViewId(mContext, "lib_linear3"));
        LinearLayout linearLayout4 = otherLoginLayout.findViewById(ResourceUtil.getViewId(mContext, "lib_linear4"));
        LinearLayout linearLayout5 = otherLoginLayout.findViewById(ResourceUtil.getViewId(mContext, "lib_linear5"));

        // For lengths 1 to 5 each case writes the entries in array order into the first slots:
        // with length 3, indexes length-3, length-2 and length-1 are 0, 1 and 2 and go to slots 1,
        // 2 and 3. Longer arrays log an error and show only entries 0 to 4; unused slots are left
        // as inflated.
        if(loginTypes != null && loginTypes.length > 0) {
            switch (loginTypes.length) {
                case 1:
                    addLoginButton(linearLayout1, loginTypes[loginTypes.length - 1]);
                    break;
                case 2:
                    addLoginButton(linearLayout1, loginTypes[loginTypes.length - 2]);
                    addLoginButton(linearLayout2, loginTypes[loginTypes.length - 1]);
                    break;
                case 3:
                    addLoginButton(linearLayout1, loginTypes[loginTypes.length - 3]);
                    addLoginButton(linearLayout2, loginTypes[loginTypes.length - 2]);
                    addLoginButton(linearLayout3, loginTypes[loginTypes.length - 1]);
                    break;
                case 4:
                    addLoginButton(linearLayout1, loginTypes[loginTypes.length - 4]);
                    addLoginButton(linearLayout2, loginTypes[loginTypes.length - 3]);
                    addLoginButton(linearLayout3, loginTypes[loginTypes.length - 2]);
                    addLoginButton(linearLayout4, loginTypes[loginTypes.length - 1]);
                    break;
                case 5:
                    addLoginButton(linearLayout1, loginTypes[loginTypes.length - 5]);
                    addLoginButton(linearLayout2, loginTypes[loginTypes.length - 4]);
                    addLoginButton(linearLayout3, loginTypes[loginTypes.length - 3]);
                    addLoginButton(linearLayout4, loginTypes[loginTypes.length - 2]);
                    addLoginButton(linearLayout5, loginTypes[loginTypes.length - 1]);
                    break;
                default:
                    Log.e(TAG, "initBottomView: order size is not right order.length = " + loginTypes.length);
                    addLoginButton(linearLayout1, loginTypes[0]);
                    addLoginButton(linearLayout2, loginTypes[1]);
                    addLoginButton(linearLayout3, loginTypes[2]);
                    addLoginButton(linearLayout4, loginTypes[3]);
                    addLoginButton(linearLayout5, loginTypes[4]);
                    break;
            }
        } else {
            // With no alternative types the guide text is hidden with INVISIBLE, so it still takes
            // its space, and topLayout is made visible after injection.
            otherLoginMethodGuideLayout.setVisibility(View.INVISIBLE);
        }
        belowLayout.addView(otherLoginLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Fills the @ViewId fields from contentView; every use of accountInput, topLayout,
        // sdkVersionArea and the other annotated fields below depends on this call.
        ViewInjector.injectWithParent(this, contentView);
        // Digits-only keyboard; the country code comes from the picker, not from this field.
        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (loginTypes == null || loginTypes.length == 0) {
            topLayout.setVisibility(View.VISIBLE);
        }

        setVersionTapListener(sdkVersionArea);

        // Needs selectCountryText injected; sets the label and, if none is chosen yet, the default
        // country before any picker or Next tap can read countryId.
        resetAreaCode();
        countryPopup.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryPopup.setBackground(getResId("lib_white_with_corner_background", "drawable"));

        countryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Picking a different country clears the typed number, since it was entered for
                // the old code; picking the current one keeps it. In both cases the label is
                // refreshed, the popup closes and the chosen countryId is logged.
                if (PhoneLoginFragment.this.countries != null) {
                    if(!countries.get(position).getId().equals(countryId)){
                        countryCode = countries.get(position).getCode();
                        countryId = countries.get(position).getId();
                        accountInput.setText("");
                    }
                    resetAreaCode();
                    countryPopup.hidePopupWindow();
                    HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                    params.put("areaCode",countryId);
                    StatisticsAgent.getInstance().onEvent(mContext,"clickPhoneCodeButton",params);
                }
            }
        });

        countryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //收起地区选择列表时，透明度恢复。
                setBackgroundAlpha(1.0f);
            }
        });
        selectCountryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsAgent.getInstance().onEvent(mContext,"clickPhoneNumListButton",ResourceUtil.getStatisticsParams());
                // Logged on every tap, even when the list is empty and no popup opens.
                hiddenInputKeyboard();
                if (countries != null && countries.size() > 0) {
                    // Width follows the country container. A fixed height is set only when the
                    // list has at least count entries: portrait with alternative login types uses
                    // 190dp from 5 countries, portrait without them uses 160dp from 4, and
                    // landscape uses 130dp from 4; with fewer entries no height is set here.
                    countryPopup.setPopupWindowWidth(selectCountryContainer.getWidth() + DensityUtil.dip2px(mContext, 0));
                    int height = 0;
                    int count = 0;
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        height = 130;
                        count = 4;
                        if (loginTypes != null && loginTypes.length != 0) {
                            height = 190;
                            count = 5;
                        } else {
                            height = 160;
                        }
                    } else {
                        height = 130;
                        count = 4;
                    }
                    if (countries.size() >= count) {
                        countryPopup.setPopupWindowHeight(DensityUtil.dip2px(mContext, height));
                    }
                    countryPopup.showAndHideInMiddle(popupAnchor, -1);
                }
            }

        });

        if (countries == null || countries.size() <= 1) {
            // 如果国家码列表size 小于或者等于1 ，就不能点击国家码选择
            selectCountryLayout.setEnabled(false);
        } else {
            selectCountryLayout.setEnabled(true);
        }

        if (countryAdapter == null) {
            countryAdapter = new CountryCodeDetailAdapter(mContext, countries);
            countryPopup.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountryList(countries);
        }


        // Runs after the switch has assigned the login button fields; a type absent from
        // loginTypes leaves its field untouched.
        bindLoginButtons();

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click event is logged with the trimmed number on every tap, before the
                // checks. Without network no task starts; a number that StringUtil.isValidPhone
                // rejects for the selected countryId shows a toast instead of calling the server.
                String account = accountInput.getText().toString().trim();
                HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                params.put("areaCode",PhoneLoginFragment.this.countryId);
                params.put("cellphone",account);
                StatisticsAgent.getInstance().onEvent(mContext,"clickPhoneLoginButton",params);
                if (NetworkUtil2.getInstance(PhoneLoginFragment.this.mContext).checkNetwork()) {
                    if (StringUtil.isValidPhone(countryId, account)) {
                        // The argument 0 is ignored by doInBackground.
                        new VerifyAccountTask(countryId, account).execute(0);
                    } else {
                        ToastUtil.show(mContext, getResString("BindPhoneFragment_2"));
                    }
                }
            }
        });
        // Logged once each time the view is created.
        StatisticsAgent.getInstance().onEvent(mContext,"openLoginView",ResourceUtil.getStatisticsParams());
        return contentView;
    }

    @Override
    protected void onInitViewData() {
        // Texts come from string resources looked up by name.
        accountInput.setHint(getResString("lib_input_phone"));
        nextButton.setText(getResString("lib_next"));
        selectCountryText.setText(getResString("lib_default_area_code"));
        otherLoginMethodGuide.setText(getResString("lib_other_login_method"));
        phoneAccountTips.setText(getResString("lib_evdavan_phone_account"));
    }

    /**
     * Login type codes are 0 email, 1 QQ, 2 Weibo, 3 tortatix, 13 WeChat and -1 visitor. Any other
     * code leaves the slot untouched.
     */
    private void addLoginButton(LinearLayout bottomLayout, int type) {
        switch (type) {
            case 0:
                emailLoginButton = addLoginOption(bottomLayout, getResString("lib_evdavan_email"), getResDrawableId("lib_evdavan_email_selector"));
                break;
            case 1:
                qqLoginButton = addLoginOption(bottomLayout, getResString("lib_tencent") + " ", getResDrawableId("lib_qq_selector"));
                break;
            case 2:
                weiboLoginButton = addLoginOption(bottomLayout, getResString("lib_sina"), getResDrawableId("lib_sina_selector"));
                break;
            case 3:
                tortatixLoginButton = addLoginOption(bottomLayout, getResString("lib_pwrd"), getResDrawableId("lib_pwrd_selector"));
                break;
            case 13:
                wechatLoginButton = addLoginOption(bottomLayout, getResString("lib_weixin"), getResDrawableId("lib_weixin_selector"));
                break;
            case -1:
                evdavanLoginButton = addLoginOption(bottomLayout, getResString("lib_visitor"), getResDrawableId("lib_visitor_selector"));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the slot so it holds one button, makes it visible and centered, then adds an 11sp
     * label with a 24dp icon at its left, 5dp from the text. setCompoundDrawables uses the
     * drawable's bounds as set, which is why setBounds comes first; addLoginButton stores the
     * returned view in the matching button field.
     */
    private TextView addLoginOption(LinearLayout bottomLayout, String name, int id) {
        bottomLayout.removeAllViews();
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ResourceUtil.getColor(mContext, "lib_text_black"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 5));
        Drawable image = mContext.getResources().getDrawable(id);
        image.setBounds(0, 0, DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 24));
        textView.setCompoundDrawables(image, null, null, null);
        textView.setText(name);

        bottomLayout.addView(textView);
        return textView;
    }

    @Override
    public void onBackPressed() {
        // With any saved account on the device, Back opens AccountSelectFragment; only with none,
        // or a null list, does the base behavior run.
        List<Account> accounts = AccountDao.getInstance(mContext).getAllAccounts();
        if (accounts != null && accounts.size() > 0) {
            switchFragment(AccountSelectFragment.class, null);
        } else {
            super.onBackPressed();
        }
    }

    final void resetAreaCode() {
        // A null countryCode means nothing has been picked, so countryCode becomes "86" and
        // countryId the mainland id as a pair; otherwise only the label is refreshed.
        if (countryCode != null) {
            selectCountryText.setText(countryCode);
        } else {
            countryCode = "86";
            countryId = StringUtil.MAINLAND_COUNTRY_ID;
            selectCountryText.setText(countryCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open popup, whose width came from the old container width and whose height
        // came from the old orientation.
        if(countryPopup != null && countryPopup.isShowing()){
            countryPopup.hidePopupWindow();
        }
    }

    /**
     * Requests an SMS code with type 16 for the number, then opens DynamicCodeVerifyFragment with
     * the same countryId and account, isShowRealNameTips set, and 16 again under dfgaAuthCodeType.
     * The activity must implement LoginManager.LoginListener, or the cast in onSuccess throws
     * ClassCastException.
     */
    private final class SendCodeTask extends BaseHttpAsyncTask {

        private String countryId;
        private String account;

        public SendCodeTask(String countryId, String account) {
            super(mContext, getResString("lib_sending"));
            this.countryId = countryId;
            this.account = account;
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            AccountApi accountApi = new AccountApi(mContext);
            return accountApi.sendSmsCode(countryId, account, 16);

        }

        @Override
        protected final void onSuccess(ApiResult result) {
            Bundle bundle = new Bundle();
            bundle.putString("countryId", countryId);
            bundle.putString("account", account);
            bundle.putBoolean("isShowRealNameTips", true);
            bundle.putInt("dfgaAuthCodeType", 16);
            ActivityAuthCode.start(mContext, DynamicCodeVerifyFragment.class, bundle, ((LoginManager.LoginListener) getActivity()).isLoginThenFinish());

        }

    }

    /**
     * Queries the account status by number only; countryId is not sent to the server and is only
     * carried on to the next screen.
     */
    final class VerifyAccountTask extends BaseHttpAsyncTask {

        private String countryId;
        private String account;

        public VerifyAccountTask(String countryId, String account) {
            super(mContext, getResString("lib_verifying"));
            this.countryId = countryId;
            this.account = account;
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            AccountApi accountApi = new AccountApi(mContext);
            return accountApi.getAccountStatus(account);

        }

        @Override
        protected final void onSuccess(ApiResult result) {
            // A null status takes the password-login branch, the same as an account with a
            // password; only a non-null status reporting no password starts SendCodeTask.
            AccountStatus accountStatus = (AccountStatus) result.getData();
            if (accountStatus != null && !accountStatus.hasPassword()) {
                // 发送短信验证码
                new SendCodeTask(countryId, account).execute(0);
            } else {
                // 跳转到账号密码登陆页
                Bundle bundle = new Bundle();
                bundle.putString("countryId", countryId);
                bundle.putString("account", account);

                switchFragment(LocalLoginFragment.class, bundle);
            }
        }

    }
}
