/*
 * Stand-in for the social SDK's (Yixin) game API (outside code): the game id is the application's
 * meta-data YIXIN_GAME_ID.
 */
package im.yixin.gamesdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class YXGameApiFactory {
    public static class GameApi {
        private final Context mContext;

        GameApi(Context context) {
            mContext = context;
        }

        public String getGameId() {
            try {
                Bundle metaData = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                return metaData == null ? null : metaData.getString("YIXIN_GAME_ID");
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    public static GameApi getApiInstance(Context context) {
        return new GameApi(context);
    }
}
