/*
 * Stand-in for the payment SDK's entry (outside code, billing). It takes the order and answers
 * RESULT_UNPAID on the main thread. The orders handed over are kept in memory (orders()) and logged.
 */
package com.evdavan.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdavan.pay.bean.EvdavanOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayHelper {
    public static final int RESULT_UNPAID = 1;

    private static final String TAG = "PayHelper";
    private static final List<EvdavanOrder> ORDERS = Collections.synchronizedList(new ArrayList<EvdavanOrder>());

    /** Hears how a payment ended. */
    public interface PayListener {
        void onPayFinished(int result);
    }

    public static PayConfig createConfig(Context context) {
        return new PayConfig();
    }

    public static void pay(PayConfig config, EvdavanOrder order, final PayListener listener) {
        Log.d(TAG, "pay order " + (order == null ? null : order.getOrderId()));
        ORDERS.add(order);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPayFinished(RESULT_UNPAID);
                }
            }
        });
    }

    /** The orders handed over so far, oldest first. */
    public static List<EvdavanOrder> orders() {
        synchronized (ORDERS) {
            return new ArrayList<>(ORDERS);
        }
    }
}
