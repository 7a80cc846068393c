/*
 * Bean of one sync record; only type and mark have getters, while content and time are held but
 * not exposed.
 */
package com.evdavan.sdk.bean;

/** One record of a user's background sync (types 1, 2, 3); mark orders the records of a type. */
public class SyncRecord {
    private int type;
    private long mark;
    private String content;
    private long time;

    public int getType() {
        return type;
    }

    public long getMark() {
        return mark;
    }
}
