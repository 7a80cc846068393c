/*
 * Plain static fields shared without synchronization; each reads as null, false or 0 until its
 * owner sets it, so readers must run after the setup steps.
 */
package shell.gamelib;

import android.app.Activity;
import android.os.Handler;

import shell.thirdpart.ThirdPartSdk;

/**
 * What the game shell shares: the engine fills CONTEXT, HANDLER and the loading view in
 * GameManager.onCreate, MainActivity sets SDK, and the SDK bridge fills the rest.
 */
public class GameContext {
    public static ThirdPartSdk SDK;
    /** The game activity. */
    public static Activity CONTEXT;
    /** Posts to the main thread. */
    public static Handler HANDLER;
    public static GameManager.LoadingView WELCOM_AND_LOADING_VIEW;

    /**
     * Two separate flags let readers tell an unfinished init (both false) from success or failure.
     */
    public static boolean SDK_INIT_SUCCESS;
    public static boolean SDK_INIT_FAIL;
    public static int CHANNEL_ID;
    public static String CHANNEL_BI_KEY;
    public static boolean GAME_LOGIN;
    public static boolean USER_LOGIN;
}
