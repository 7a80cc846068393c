/*
 * Collects a user's name and ID number as a real-name submission, plus a contact when no phone or
 * email is already on record. onInitData reads the launch arguments and the stored real-name info
 * to set forceRealName, hasContact, contactIsPhone and isOversea, and onInitView and
 * onInitViewData then use these to wire listeners and show or hide fields. The confirm button
 * validates the input, copies it into savedName, savedId and savedContact, and opens a dialog
 * whose ConfirmOnClick sends commitRealName through NetworkExecutor. CardInfoCommitCallback stores
 * the returned identification on the account, then either closes the activity or, for a forced
 * check before login, logs in with the token. The saved* fields also carry typed text across a
 * landscape/portrait switch.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.game.GameCommonImpl;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.NetworkExecutor;
import com.evdavan.sdk.net.NetworkRequest;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public class RealNameAuthFragment extends BaseFragment {

    /**
     * Views bound by ViewInjector.inject in onInitView; they are null until that runs.
     */
    @ViewId(name = "lib_real_name_tips", type = "id")
    private TextView tipsText;
    @ViewId(name = "lib_real_name_name", type = "id")
    private TextView nameLabel;
    @ViewId(name = "lib_real_name_card_id", type = "id")
    private TextView cardIdLabel;
    @ViewId(name = "lib_real_name_phone", type = "id")
    private TextView phoneLabel;

    @ViewId(name = "lib_real_name_input_edit_text", type = "id") EditText nameInput;
    @ViewId(name = "lib_ID_number_input_edit_text", type = "id") EditText idInput;
    @ViewId(name = "lib_contact_input_edit_text", type = "id") EditText contactInput;
    @ViewId(name = "contactShowTextView", type = "id") private TextView contactShowText;
    @ViewId(name = "contactShowTextViewLayout", type = "id") private View contactShowLayout;

    @ViewId(name = "lib_real_name_phone_layout", type = "id") private View phoneLayout;
    @ViewId(name = "lib_real_name_area_layout", type = "id") private View areaLayout;
    @ViewId(name = "lib_real_name_area", type = "id") private TextView areaText;

    @ViewId(name = "lib_card_select_country_layout", type = "id") private LinearLayout countryLayout;
    @ViewId(name = "lib_card_select_country_text", type = "id") private TextView countryText;
    @ViewId(name = "lib_popup_window_anchor_area", type = "id") View anchorView;
    @ViewId(name = "lib_real_name_authenticate_confirm_button", type = "id") private Button confirmButton;

    //bundle
    private String source;
    /**
     * When true, userId and token come from LoginManager's temporary login info instead of the
     * current Account, and a successful submission can trigger loginWithToken.
     */
    boolean forceRealName;

    /**
     * countryId is the value commitRealName sends. It is changed by popup selection, and
     * refreshCountryDisplay fills in mainland defaults while countryName is null.
     */
    String countryId;
    String countryCode;
    String countryName;
    /**
     * Meaningful only when hasContact is true; a stored phone wins over a stored email when both
     * exist.
     */
    boolean contactIsPhone;
    /**
     * Starts from the launch argument, but onInitData overwrites it from the real-name info or the
     * current account.
     */
    private boolean isOversea;
    boolean hasContact;
    private boolean beforeLogin;
    private String loginMethod;
    private String loginType;

    // landscape portrait switch
    String savedName;
    String savedId;
    String savedContact;
    private boolean nameFocused;
    private boolean idFocused;
    private boolean contactFocused;

    //country selection
    protected HiddenPopUp countryPopUp;
    ArrayList<CountryCode> countryList;
    /**
     * Created once and reused; later view inits only replace its list.
     */
    private CountryCodeAdapter countryAdapter;

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        hideTitleLeftArrow();
        mTitleLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The close button goes through onBackPressed instead of closing directly, because
                // the left arrow is hidden.
                onBackPressed();
            }
        });
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        //save input text and focus
        if (!TextUtils.isEmpty(nameInput.getText())) {
            savedName = nameInput.getText().toString();
        } else {
            savedName = "";
        }
        nameFocused = nameInput.isFocused();
        if (!TextUtils.isEmpty(idInput.getText())) {
            savedId = idInput.getText().toString();
        } else {
            savedId = "";
        }
        idFocused = idInput.isFocused();
        if (!TextUtils.isEmpty(contactInput.getText())) {
            savedContact = contactInput.getText().toString();
        } else {
            savedContact = "";
        }
        contactFocused = contactInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        //restore text, focus and so on
        if (!TextUtils.isEmpty(savedName)) {
            nameInput.setText(savedName);
        }
        if (nameFocused) {
            nameInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedId)) {
            idInput.setText(savedId);
        }
        if (idFocused) {
            idInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedContact)) {
            contactInput.setText(savedContact);
        }
        if (contactFocused) {
            contactInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(true);

        // Without arguments every flag keeps its default (false or null), so the fragment acts as
        // a non-forced check with no source.
        if (getArguments() != null) {
            source = getArguments().getString("source");
            loginMethod = getArguments().getString(ResourceUtil.EXTRA_CONTACT_KEY);
            loginType = getArguments().getString(ResourceUtil.EXTRA_EMAIL_KEY);
            beforeLogin = getArguments().getBoolean("EXTRA_IS_BEFORE_LOGIN");
            forceRealName = getArguments().getBoolean("extra_wether_force_realname");
            countryId = getArguments().getString("countryId");
            isOversea = getArguments().getBoolean("realName_country_type");
        }

        countryPopUp = new HiddenPopUp(mContext);
        countryList = CountryCodeManager.getInstance().getCountryList(mContext);

        // The contact comes from the stored real-name info, not from the arguments.
        hasContact = !StringUtil.isEmpty(getPhone()) || !StringUtil.isEmpty(getEmail());
        if (hasContact){
            contactIsPhone = !StringUtil.isEmpty(getPhone());
        }

        // A forced check takes the region flag from the real-name info. Otherwise it comes from
        // the logged-in account, and the argument value stays only when there is no account.
        if (forceRealName) {
            isOversea = LoginManager.getInstance().getRealNameInfo(mContext).isOversea();
        } else {
            Account account = CorePlatform.getInstance().getAccount(mContext);
            if (account != null) {
                isOversea = account.isOversea();
            }
        }
    }

    @Override
    protected View onInitView(View v) {
        // Inflated with no parent; inject fills the @ViewId fields from root, so every view access
        // below depends on this step.
        View root = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,
                "lib_fragment_realname_authenticate"), null);
        ViewInjector.inject(this, root);

        // Runs before the popup is wired so the country fields already have values; on first entry
        // countryName is null and the mainland defaults are applied.
        refreshCountryDisplay();
        countryPopUp.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryPopUp.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        countryPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (countryList != null) {
                    // Picking the already-selected country leaves the fields unchanged, but still
                    // refreshes the display, closes the popup and records the event.
                    if (!countryList.get(position).getId().equals(
                            countryId)) {
                        countryCode = countryList.get(position).getCode();
                        countryId = countryList.get(position).getId();
                        countryName = countryList.get(position).getName();
                    }
                    refreshCountryDisplay();
                    countryPopUp.hidePopupWindow();

                    // dfga 统计信息
                    HashMap<String, String> params = ResourceUtil.createEventParams(mContext);
                    // The event records countryId under "areaCode", not the dialling code.
                    params.put("areaCode", countryId);
                    StatisticsAgent.getInstance().onEvent(mContext, "clickPhoneCodeButton", params);
                }
            }
        });
        countryPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                // Resetting the height on dismiss lets showCountryPopup decide the height again on
                // each opening.
                countryPopUp.setPopupWindowHeight(0);
            }
        });
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // dfga 统计信息
                StatisticsAgent.getInstance().onEvent(mContext, "clickPhoneNumListButton", ResourceUtil.getEventParams());
                hiddenInputKeyboard();
                showCountryPopup();
            }
        });

        // The picker is clickable only when there is more than one country; a null or single-entry
        // list disables it.
        if (countryList != null && countryList.size() > 1) {
            countryLayout.setEnabled(true);
        } else {
            countryLayout.setEnabled(false);
        }
        if (countryAdapter == null) {
            countryAdapter = new CountryCodeAdapter(mContext, countryList);
            countryPopUp.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountryList(countryList);
        }

        if (hasContact){
            // The stored contact is shown through StringUtil's phone or email formatting, and
            // there is no input field for it.
            String text = null;
            if (contactIsPhone){
                text = String.format(getResString("lib_contact_phone_is"),
                        StringUtil.formatPhone(getPhone()));
            } else {
                text = String.format(getResString("lib_contact_email_is"),
                        StringUtil.formatEmail(getEmail()));
            }
            contactShowText.setText(text);
        }
        if (ResourceUtil.SOURCE_LOGIN.equals(source)){
            // dfga 统计信息
            StatisticsAgent.getInstance().onEvent(mContext, "loginRealNameBegin", ResourceUtil.getEventParams());
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // dfga 统计信息
                StatisticsAgent.getInstance().onEvent(mContext, "clickRealNameButton", ResourceUtil.getEventParams());

                // The contact input is validated only when nothing is on record; otherwise the
                // stored phone or email is used.
                if (validateInput(!hasContact)) {
                    if (hasContact){
                        // With a stored contact, this formatted value stays local, because the
                        // request sends "" in that case.
                        savedContact = contactIsPhone ? StringUtil.formatPhone(getPhone()) :
                                StringUtil.formatEmail(getEmail());
                    } else {
                        savedContact = contactInput.getText().toString().trim();
                    }
                    savedName = nameInput.getText().toString().trim();
                    savedId = idInput.getText().toString().trim();

                    String userId;
                    String token;
                    // In the non-forced path the account is used without a null check, so a
                    // logged-in account must exist by the time of confirm.
                    if (forceRealName) {
                        LoginManager.LoginTempInfo tempInfo = LoginManager.getInstance().getLoginTempInfo(mContext);
                        userId = tempInfo.getUserId();
                        token = tempInfo.getToken();
                    } else {
                        Account account = CorePlatform.getInstance().getAccount(mContext);
                        userId = String.valueOf(account.getUserId());
                        token = account.getToken();
                    }
                    // Nothing is sent until the user accepts this dialog, and userId and token are
                    // captured now.
                    showConfirmDialog(getResString("lib_real_name_confirm_info"),
                            new ConfirmOnClick(userId, token));
                }
            }
        });

        return root;
    }

    @Override
    protected void onInitViewData() {
        // refreshCountryDisplay also sets the ID hint, from countryCode, so whichever of the two
        // runs last decides the hint.
        if (isOversea) {
            areaLayout.setVisibility(View.VISIBLE);
            idInput.setHint(getResString("lib_ID_number_input_oversea"));
        } else {
            areaLayout.setVisibility(View.GONE);
            idInput.setHint(getResString("lib_ID_number_input"));
        }

        if (hasContact){
            contactShowLayout.setVisibility(View.VISIBLE);
        } else {
            contactShowLayout.setVisibility(View.GONE);
            // phoneLayout is only made visible here; when a contact exists it keeps the visibility
            // set in the layout file.
            phoneLayout.setVisibility(View.VISIBLE);
        }

        tipsText.setText(getResString("lib_real_name_authenticate_direction_textview"));
        nameLabel.setText(getResString("lib_real_name_authenticate_real_name"));
        cardIdLabel.setText(getResString("lib_real_name_authenticate_card_id"));
        phoneLabel.setText(getResString("lib_real_name_authenticate_phone_number"));
        confirmButton.setText(getResString("lib_confirm"));
        areaText.setText(getResString("lib_real_name_authenticate_area"));
        nameInput.setHint(getResString("lib_real_name_input"));
        contactInput.setHint(getResString("lib_input_phone"));
    }

    @Override
    protected void goBack() {
        // Back always leads to TipsFragment. forceRealName picks both the tip type and its text,
        // and beforeLogin is passed through unchanged.
        Bundle bundle = new Bundle();
        bundle.putShort(TipsFragment.KEY_TIPS_TYPE, forceRealName ? TipsFragment.TYPE_AUTH :
                TipsFragment.TYPE_COMPLETE_INFO);
        bundle.putString(TipsFragment.KEY_TIPS_CONTENT, forceRealName ? getResString(
                "lib_enforce_realname_tips_before_login") : LoginManager.getInstance().getRealNameTips(mContext));
        bundle.putBoolean("EXTRA_IS_BEFORE_LOGIN", beforeLogin);
        switchFragment(TipsFragment.class, bundle);
    }

    /**
     * Each call reads the real-name info from LoginManager again; nothing is cached in this
     * fragment.
     */
    final String getPhone(){
        return LoginManager.getInstance().getRealNameInfo(mContext).getPhone();
    }

    final String getEmail(){
        return LoginManager.getInstance().getRealNameInfo(mContext).getEmail();
    }

    final void refreshCountryDisplay() {
        if (countryName != null) {
            countryText.setText(countryName);
            // Dialling code "86" gets the domestic ID hint and any other code gets the oversea
            // hint. In the default branch below the hint is left as it is.
            if ("86".equals(countryCode)) {
                idInput.setHint(getResString("lib_ID_number_input"));
            } else {
                idInput.setHint(getResString("lib_ID_number_input_oversea"));
            }
        } else { // give default value
            // These defaults apply only while countryName is null; once set, later selections keep
            // their own values.
            countryCode = "86";
            countryId = StringUtil.MAINLAND_COUNTRY_ID;
            countryName = "中国大陆";
            countryText.setText(countryName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's width and height were taken from anchorView and the orientation in
        // showCountryPopup, so it is closed when the configuration changes rather than left at its
        // old size.
        if (countryPopUp != null && countryPopUp.isShowing()){
            countryPopUp.hidePopupWindow();
        }
    }

    private boolean validateInput(boolean checkContact) {
        // Only lengths are checked, after trimming: a name of 2 to 15 characters ("Li" passes, "L"
        // fails), an ID of 1 to 20 characters and, when required, a contact of 5 to 20 characters.
        // The first rule that fails shows its toast and returns false.
        String name = nameInput.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_not_null"));
            return false;
        } else if (name.length() < 2 || name.length() > 15) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_error"));
            return false;
        }

        String id = idInput.getText().toString().trim();
        if (StringUtil.isEmpty(id)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_not_null"));
            return false;
        } else if (id.length() > 20) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_error"));
            return false;
        }

        if (checkContact){
            String contact = contactInput.getText().toString().trim();
            if (StringUtil.isEmpty(contact)) {
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_not_null"));
                return false;
            } else if (contact.length() < 5 || contact.length() > 20){
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_error"));
                return false;
            }
        }

        return true;
    }

    /**
     * Holds the userId and token captured at confirm time, while the form values are read from the
     * outer fields only when the task executes.
     */
    final class ConfirmOnClick implements View.OnClickListener {
        private String userId;
        private String token;

        ConfirmOnClick(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        @Override
        public void onClick(View v) {
            commitCardInfo(mContext, userId, token);
        }

        private void commitCardInfo(final Context context, final String userId, final String token) {
            // The loading message is shown while the task runs, and the callback receives the same
            // userId and token for the later login.
            NetworkRequest request = new NetworkRequest.Builder()
                    .setLoadingMessage(getResString("lib_real_name_committing_card_info"))
                    .setCallback(
                            new CardInfoCommitCallback(userId, token,
                                    context))
                    .setTask(new NetworkExecutor.RequestTask() {
                        @Override
                        public final ApiResult onExecuteEvdavanNetworkInterface() {
                            AccountApi api = new AccountApi(context);
                            // When a contact is already on record, an empty string is sent in
                            // place of savedContact.
                            return api.commitRealName(userId, token, countryId, savedId, savedName,
                                    hasContact ? "" : savedContact);
                        }
                    }).build();
            NetworkExecutor.getInstance().execute(context, request, true);
        }
    }

    /**
     * Reports the submission outcome. On success it updates the stored account and decides how the
     * flow ends; the failure paths only add a statistics event on top of the base handling.
     */
    private final class CardInfoCommitCallback extends NetworkExecutor.RequestCallback {

        private String userId;
        private String token;
        private Context context;

        /**
         * loginWithToken later gets userId and token in that same order.
         */
        CardInfoCommitCallback(String userId, String token, Context context) {
            this.userId = userId;
            this.token = token;
            this.context = context;
        }

        @Override
        public final void onSuccess(ApiResult result) {
            super.onSuccess(result);
            if (ResourceUtil.SOURCE_LOGIN.equals(source)){
                // dfga 统计信息
                StatisticsAgent.getInstance().onEvent(context, "loginRealNameSuccess", ResourceUtil.getEventParams());
            }

            ToastUtil.show(context, getResString("lib_real_name_commit_card_info_success"));

            // The success payload is cast directly to UserIdentification, so the server response
            // for commitRealName must carry that type.
            UserIdentification identification = (UserIdentification) result.getData();
            Account account = mCorePlatform.getAccount(context);
            // The account is saved, updated in AccountManager, and listeners are notified, in that
            // order, only when an account exists.
            if (account != null) {
                account.setIdentification(identification);
                AccountManager.getInstance();
                AccountManager.saveAccount(context, account);
                AccountManager.getInstance().updateAccount(account);
                LoginManager.getInstance().notifyAccountChanged();
            }
            GameCommonImpl.notifyIdentificationFinished();
            if (forceRealName) {
                // In the forced path the host activity must implement LoginManager.LoginListener;
                // the remember-password choice is read before onRealNameSuccess runs.
                boolean isRememberPassword = ((LoginManager.LoginListener) getActivity()).isRememberPassword();
                LoginManager.getInstance().onRealNameSuccess(context);
                // Before login, the activity closes only after loginWithToken completes with the
                // same userId and token; in every other case it closes at once.
                if (beforeLogin){
                    LoginManager.getInstance().loginWithToken(context, userId, token, new LoginManager.LoginCallback() {
                        @Override
                        public final void onComplete() {
                            finishActivity();
                        }
                    }, isRememberPassword, loginMethod, loginType, true);

                } else {
                    finishActivity();
                }
            } else {
                finishActivity();
            }
        }

        @Override
        public final void onTokenInvalid(ApiResult result) {
            // The form stays open after a failure, so the user can correct the input and confirm
            // again.
            super.onTokenInvalid(result);
            if (ResourceUtil.SOURCE_LOGIN.equals(source)){
                // dfga 统计信息
                StatisticsAgent.getInstance().onEvent(context, "loginRealNameFail", ResourceUtil.getEventParams());
            }
        }

        @Override
        public final void onFail(ApiResult result) {
            super.onFail(result);
            if (ResourceUtil.SOURCE_LOGIN.equals(source)){
                // dfga 统计信息
                StatisticsAgent.getInstance().onEvent(context, "loginRealNameFail", ResourceUtil.getEventParams());
            }
        }

        @Override
        public final void onNetworkError() {
            super.onNetworkError();
            if (ResourceUtil.SOURCE_LOGIN.equals(source)){
                // dfga 统计信息
                StatisticsAgent.getInstance().onEvent(context, "loginRealNameFail", ResourceUtil.getEventParams());
            }
        }
    }

    private void showCountryPopup() {
        // Nothing opens for a null or empty list. The width follows the anchor. The height is
        // fixed only when the list reaches 5 entries in portrait (190dp) or 4 in landscape
        // (170dp); for example, 3 countries in portrait keep whatever height the popup already
        // has, which onDismiss resets to 0.
        if (countryList != null && countryList.size() > 0) {
            countryPopUp.setPopupWindowWidth(anchorView.getWidth() + DensityUtil.dp2px(mContext, 0));

            int wantedSize = mOrientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 4;
            int popUpHeight = mOrientation == Configuration.ORIENTATION_PORTRAIT ? 190 : 170;
            if (countryList != null && countryList.size() >= wantedSize) {
                countryPopUp.setPopupWindowHeight(DensityUtil.dp2px(mContext, popUpHeight));
            }

            countryPopUp.showAndHideInMiddle(anchorView, -1);
        }
    }
}
