/*
 * Shows long or short toasts through ToastCompat, always passing the application context of the
 * given context, which therefore must be non-null.
 */
package com.brimemex.fatigue.certify.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void makeToast(Context context, String message) {

        ToastCompat.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();

    }

    public static void makeShortToast(Context context, String message) {

        ToastCompat.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }


}
