/*
 * A downloader for the newapi endpoints that swaps in the new signing and the JSON device field
 * and keeps the base post flow.
 */
package com.brimemex.fatigue.net;

import android.content.Context;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.JsonUtil;
import com.brimemex.fatigue.util.NewSignUtil;
import com.brimemex.fatigue.util.SystemUtil;

import java.util.Collections;

/**
 * newapi 接口：设备信息为 {"ndid":...}，使用新的签名算法
 */
public class NewNetDownloader extends NetDownloader {

    public NewNetDownloader(Context context) {
        super(context);
    }

    @Override
    protected String signParams(RequestCommon request, String signKey) {
        return NewSignUtil.getSign(signKey, request.getMap());
    }

    @Override
    protected void addParams(RequestCommon request) {
        // This replaces the base fields entirely, so deviceName, udid and ndid are not set and
        // only device is sent.
        request.setDevice(JsonUtil.getJsonString(Collections.singletonMap("ndid", SystemUtil.getDeviceUUID(mContext))));
    }
}
