/*
 * Stand-in for the payment SDK's initializer (outside code). The stand-in payment needs no setup.
 */
package com.evdavan.pay;

public class PayInitializer {
    public PayInitializer() {
    }
}
