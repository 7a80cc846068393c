/*
 * Builds the tips request from an app id and a channel id, passing both unchanged to
 * RequestCommon's constructor.
 */
package com.brimemex.userterm.net.bean;

import com.brimemex.fatigue.bean.RequestCommon;

/**
 * The tips request: appId and channelId, then the timestamp and device that the downloader writes.
 */
public class TipRequestCommon extends RequestCommon {

    public TipRequestCommon(int appId, int channelId) {
        super(appId, channelId);
    }
}
