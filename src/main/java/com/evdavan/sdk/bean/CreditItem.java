/*
 * Read-only credit entry: a name with an integer value, 0 when absent.
 */
package com.evdavan.sdk.bean;

/** One row of a forum user's credits. */
public class CreditItem {
    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
