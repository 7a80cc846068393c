/*
 * Stand-in for the channel SDK's callback types (outside code).
 */
package com.tortatix.sdk.core.open;

public interface SDKInterface {
    interface CompleteCallBack {
        void onComplete();
    }

    interface InitCallBack {
        void initSucceed(String msg);

        void initFailed(String msg);
    }

    interface LogoutCallBack {
        void succeed();

        void failed(String msg);
    }

    interface LoginCallBack {
        void succeed(String userId, String token, String userBirth, String userName);

        void failed(String reason);

        void cancelled();
    }

    interface QueryIsAdultCallBack {
        void onSucceed(int status, String briefMessage);

        void onFailed(int errorCode, String briefMessage);
    }

    interface ExitCallBack {
        void onGameHasExitView();

        void onChannelHasExitView();
    }

    interface PayCallBack {
        void succeed(String orderId, String msg);

        void failed(String orderId, String msg);

        void cancelled(String orderId, String msg);

        void ordered(String orderId, String msg);
    }
}
