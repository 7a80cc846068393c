/*
 * Gives SDK code a loading dialog by passing its arguments to the shared DialogUtil and returning
 * that dialog as it is.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brimemex.fatigue.util.DialogUtil;

/** The SDK's loading dialog is the one the play-time library shows. */
public class DialogUtil2 {
    public static Dialog createLoadingDialog(Context context, String msg, View.OnClickListener onClickListener) {
        return DialogUtil.createLoadingDialog(context, msg, onClickListener);
    }
}
