/*
 * Read-only bean of a forum profile, shown as received; the times stay as the server's strings and
 * are never parsed here.
 */
package com.evdavan.sdk.bean;

import java.util.ArrayList;

/** A user's forum profile; times are display strings, the online time is in hours. */
public class UserInfo {
    private String userName;
    private String userGroup;
    private String registerTime;
    /**
     * Whole hours; 0 when absent.
     */
    private int onlineTime;
    private String lastVisitTime;
    private String lastPublishTime;
    /**
     * Null when the JSON has no credit list.
     */
    private ArrayList<CreditItem> creditList;

    public String getUserName() {
        return userName;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public String getLastPublishTime() {
        return lastPublishTime;
    }

    public ArrayList<CreditItem> getCreditList() {
        return creditList;
    }
}
