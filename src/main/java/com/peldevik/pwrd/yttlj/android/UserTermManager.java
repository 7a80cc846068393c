/*
 * Opens the user-terms dialog. On every call it first initialises UserTermApi with the OneSdk app
 * id, the app key and the channel id from OneSDKManagerAPI, and only then requests the dialog.
 * IUserTermListener adds nothing to IUserTermCallback, so game code can pass its own type.
 */
package com.peldevik.pwrd.yttlj.android;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.userterm.UserTermApi;
import com.brimemex.userterm.net.callback.IUserTermCallback;

/**
 * The game's consent step: the user-terms dialog for the game's app and channel; the answer comes
 * later on the main thread.
 */
public class UserTermManager {
    /**
     * Created with the class, so getInstance always returns the same object.
     */
    private static final UserTermManager INSTANCE = new UserTermManager();

    public interface IUserTermListener extends IUserTermCallback {
    }

    public static UserTermManager getInstance() {
        return INSTANCE;
    }

    public void openUserTerm(Activity activity, IUserTermListener listener) {
        UserTermApi.INSTANCE.init(OneSdk.ONESDK_APPID, OneSdk.ONESDK_APPKEY,
                OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId());
        UserTermApi.INSTANCE.openUserTerm(activity, listener);
    }
}
