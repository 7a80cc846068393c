/*
 * Stand-in for the payment SDK's configuration (outside code): the application a payment runs in.
 */
package com.evdavan.pay;

import android.content.Context;

public class PayConfig {
    private final Context mContext;

    PayConfig(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
