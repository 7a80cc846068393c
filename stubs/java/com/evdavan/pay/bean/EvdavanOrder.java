/*
 * Stand-in for the payment SDK's order bean (outside code): the order the game hands to
 * EvdavanPlatform.payment.
 */
package com.evdavan.pay.bean;

public class EvdavanOrder {
    private String mOrderId;

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }
}
