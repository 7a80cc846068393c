/*
 * Holds the ndid value that setNdid stores for the device part of a tips request.
 */
package com.brimemex.userterm.net.bean;

import com.google.gson.annotations.Expose;

/**
 * The device part of a tips request. Written by JsonHelper.toJson, which keeps only @Expose fields.
 */
public class Device {
    @Expose
    private String ndid;

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }
}
