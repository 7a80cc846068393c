/*
 * Shows a half-transparent prompt whose message comes from the arguments and whose two button
 * labels depend on the tips type. onInitData reads the type, the text and a before-login flag.
 * onInitView injects the views, sets the labels and wires the two buttons. The left button either
 * just closes (complete-info) or clears login state and exits the account (auth and exit-account).
 * The right button and Back both call goBack.
 */
package com.evdavan.sdk.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.AppManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

public class TipsFragment extends BaseFragment {

    /**
     * The three recognized types. Any other value keeps the layout's default labels, and both
     * buttons then do nothing on click.
     */
    public static short TYPE_AUTH = 2;
    public static short TYPE_COMPLETE_INFO = 3;
    public static short TYPE_EXIT_ACCOUNT = 4;

    /**
     * Argument keys for the type and the message. The before-login flag is read under the literal
     * key "EXTRA_IS_BEFORE_LOGIN".
     */
    public static String KEY_TIPS_TYPE = "type_of_tips";
    public static String KEY_TIPS_CONTENT = "content_of_tips";

    /**
     * Stays 0 when there are no arguments, and 0 matches none of the type codes.
     */
    short tipsType;
    private String tipsContent;
    /**
     * Defaults to false, so without arguments the exit path also logs out locally and closes all
     * activities.
     */
    boolean isBeforeLogin;

    /** 控件 **/
    @ViewId(name = "tipsWarnTextView", type = "id")
    private TextView tipsWarnTextView;
    @ViewId(name = "leftBtn", type = "id")
    private Button leftButton;
    @ViewId(name = "rightBtn", type = "id")
    private Button rightButton;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            this.tipsType = getArguments().getShort(KEY_TIPS_TYPE);
            this.tipsContent = getArguments().getString(KEY_TIPS_CONTENT);
            this.isBeforeLogin = getArguments().getBoolean("EXTRA_IS_BEFORE_LOGIN");
        }
    }

    @Override
    protected View onInitView(View container) {
        setBackgroundHalfTransparent();
        View contentView = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_tips_warn"), null);
        // Must run before the injected fields are used below, since they are null until injection
        // fills them.
        ViewInjector.inject(this, contentView);

        this.tipsWarnTextView.setText(tipsContent);

        if (this.tipsType == TYPE_AUTH) {
            this.leftButton.setText(getResString("lib_confirm_and_exit"));
            this.rightButton.setText(getResString("lib_continue_auth"));
        } else if (this.tipsType == TYPE_COMPLETE_INFO) {
            this.leftButton.setText(getResString("lib_next_complete"));
            this.rightButton.setText(getResString("lib_continue_complete_info"));
        } else if (this.tipsType == TYPE_EXIT_ACCOUNT){
            this.leftButton.setText(getResString("lib_exit_account"));
            this.rightButton.setText(getResString("lib_continue_complete"));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Complete-info only closes this screen and leaves login state untouched.
                if (tipsType == TYPE_COMPLETE_INFO) {
                    finishActivity();
                } else if (tipsType == TYPE_AUTH || tipsType == TYPE_EXIT_ACCOUNT) {
                    // Reads the flow from the host activity, which must implement
                    // LoginManager.LoginListener.
                    boolean fromLogin = ((LoginManager.LoginListener) getActivity()).isFromLogin();
                    LoginManager.getInstance().clearLoginState(mContext);
                    // When the prompt appears after login, it also logs out locally and closes all
                    // open activities before exitAccount runs.
                    if(!isBeforeLogin){
                        CorePlatform.getInstance().logoutLocal(mContext);
                        AppManager.getInstance().closeAll();
                    }
                    LoginManager.getInstance().exitAccount(mContext, fromLogin);
                    finishActivity();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every type goes back to the page that opened this prompt.
                if (tipsType == TYPE_COMPLETE_INFO || tipsType == TYPE_EXIT_ACCOUNT || tipsType == TYPE_AUTH) {
                    // For every recognized type the right button returns to the previous page.
                    goBack();
                }
            }
        });
        return contentView;
    }

    /**
     * Back behaves like the right button's goBack, for every type.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
