/*
 * Stand-in for the payment SDK's configuration (outside code): what a payment is made with; the
 * stand-in payment reads none of it.
 */
package com.evdavan.pay;

public class PayConfig {
    PayConfig() {
    }
}
