/*
 * Stand-in for the payment SDK's entry (outside code, billing). It takes the order and answers
 * RESULT_UNPAID on the main thread; only a test's own call to setResult changes the answer. The
 * orders handed over are kept in memory (orders()) and logged.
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
    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 1;

    private static final String TAG = "PayHelper";
    private static final List<EvdavanOrder> ORDERS = Collections.synchronizedList(new ArrayList<EvdavanOrder>());
    private static volatile int sResult = RESULT_UNPAID;

    /** Hears how a payment ended. */
    public interface PayListener {
        void onPayFinished(int result);
    }

    public static PayConfig createConfig(Context context) {
        return new PayConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void pay(PayConfig config, EvdavanOrder order, final PayListener listener) {
        Log.d(TAG, "pay order " + (order == null ? null : order.getOrderId()));
        ORDERS.add(order);
        final int result = sResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPayFinished(result);
                }
            }
        });
    }

    /** For tests only: the answer of the next payments. */
    public static void setResult(int result) {
        sResult = result;
    }

    /** The orders handed over so far, oldest first. */
    public static List<EvdavanOrder> orders() {
        synchronized (ORDERS) {
            return new ArrayList<>(ORDERS);
        }
    }
}
