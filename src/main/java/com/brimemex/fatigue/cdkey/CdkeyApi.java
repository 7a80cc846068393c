/*
 * Single-instance entry point that forwards requests to show the CDKey certify dialog, unchanged,
 * to one CdkeyImpl.
 */
package com.brimemex.fatigue.cdkey;

import android.content.Context;

import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;

public enum CdkeyApi {

    INSTANCE;

    /**
     * Created once when the enum initializes, and reused for every call.
     */
    private CdkeyImpl mCdkeyImpl = new CdkeyImpl();

    /**
     * 显示CDKey验证对话框
     *
     * @param context
     */
    public void showCertifyDialog(Context context ,int appId,int serverId,String appKey,String userId ,String token,IOpenCdkeyCetifyCallback callback){
        if (mCdkeyImpl != null){
            mCdkeyImpl.showCertifyDialog(context, appId,serverId,appKey,userId,token,callback);
        }
    }
}
