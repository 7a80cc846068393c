/*
 * Starts the SDK for a game. init checks its arguments, stores the channel, clears the cached web
 * address and asks the server in the background whether terms must be agreed to. A failed request
 * ends init with INIT_FAILED, and nothing to agree to ends it with INIT_SUCCESS at once. Otherwise
 * the terms info and a completion callback go to CorePlatform and the terms page opens; success is
 * reported only when that callback runs. initAppInfo sets the app id and partner on AccountApi,
 * and it shows the float view when an account is already stored.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.TermsInfo;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.AppManager;
import com.evdavan.sdk.ui.login.ServiceTermsFragment;

/**
 * SDK start-up: the channel id (asset evdavan_game_sdk_opt.properties, else the manifest
 * meta-data evdavan_channelId) is kept, then the server's terms info decides whether the terms
 * page must be agreed to before init finishes.
 */
public class GameAppImpl implements GameApp {

    public GameAppImpl() {
    }

    @Override
    public void init(final Context context, final EvdavanPlatform.OnInitListener onInitListener) {
        // Both checks run before any state is touched, so a rejected call leaves the channel and
        // cache unchanged; the context must be an Activity because the terms page is later started
        // from it.
        if (context == null || onInitListener == null) {
            throw new IllegalArgumentException("Context and OnInitListener can't be null!");
        } else if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context should be instance of Activity!");
        }
        final CorePlatform core = CorePlatform.getInstance();
        core.saveChannelInfo(context, CorePlatform.resolveChannelId(context), core.getChannelName(context),
                core.getChannelType(context));
        core.clearCachedAddress(context);
        // The API gets the application context, but the task below still holds the Activity until
        // onPostExecute, because it starts the terms page from it.
        final AccountApi api = new AccountApi(context.getApplicationContext());
        new AsyncTask<Void, Void, ApiResult<TermsInfo>>() {
            @Override
            protected ApiResult<TermsInfo> doInBackground(Void... params) {
                return api.getTermsInfo();
            }

            @Override
            protected void onPostExecute(ApiResult<TermsInfo> result) {
                // A null result or any code other than 0 counts as failure, and the terms page is
                // not opened.
                if (result == null || result.getCode() != 0) {
                    onInitListener.initFinished(EvdavanPlatform.INIT_FAILED);
                    return;
                }
                TermsInfo info = result.getData();
                // Missing data is treated like "no agreement needed", so init succeeds without
                // showing the terms.
                if (info == null || !info.isNeedAgree()) {
                    onInitListener.initFinished(EvdavanPlatform.INIT_SUCCESS);
                    return;
                }
                // ServiceTermsFragment runs the callback when the terms are agreed to.
                core.setProfile(info);
                // The listener hears nothing until this callback runs, so init stays unfinished
                // while the user has not agreed.
                core.setCompletionCallback(new CorePlatform.CompletionCallback() {
                    @Override
                    public void onComplete() {
                        // Closes the SDK's pages, the terms page among them, before the game is
                        // told init succeeded.
                        AppManager.getInstance().closeAll();
                        onInitListener.initFinished(EvdavanPlatform.INIT_SUCCESS);
                    }
                });
                Intent intent = ActivityContainer.createIntent(context, ServiceTermsFragment.class);
                // The privacy address is sent under the disagree key; both keys keep the spelling
                // the terms page expects.
                intent.putExtra("sevice_terms_url", info.getTermsUrl());
                intent.putExtra("sevice_terms_disagree_url", info.getPrivacyUrl());
                context.startActivity(intent);
            }
        }.execute();
    }

    @Override
    public void initAppInfo(Activity activity, int appId, String partnerId) {
        AccountApi.setAppInfo(appId, partnerId);
        // The float view starts only when a stored account exists; with none, the app info is only
        // recorded.
        if (CorePlatform.getInstance().getAccount(activity) != null) {
            FloatViewController.startFloatView(activity);
        }
    }

    @Override
    public int getChannelId(Context context) {
        return CorePlatform.getInstance().getChannelId(context);
    }
}
