/*
 * Stand-in for the web-activity SDK's configuration (outside code): the app's id and the listener
 * for the pages' JS actions.
 */
package com.tortatix.activity;

public class ActivityConfig {
    final String mAppId;
    final ActivitySDK.OnJsActionListener mListener;

    ActivityConfig(Builder builder) {
        mAppId = builder.mAppId;
        mListener = builder.mListener;
    }

    public static class Builder {
        private String mAppId;
        private ActivitySDK.OnJsActionListener mListener;

        public Builder addSignInfo(String appId, String appKey) {
            mAppId = appId;
            return this;
        }

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener listener) {
            mListener = listener;
            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(this);
        }
    }
}
