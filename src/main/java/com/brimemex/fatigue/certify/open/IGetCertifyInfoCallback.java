/*
 * FatiguePlatform passes this callback unchanged to OneChannelUtil.getCertificationInfo.
 */
package com.brimemex.fatigue.certify.open;

/**
 * 实名状态：-1 渠道不支持查询，0 未实名，其他为渠道返回的实名状态
 */
public interface IGetCertifyInfoCallback {

    void getCertifyInfo(int status, String msg);
}
