/*
 * The parsed answer on whether an activation code is needed. The flag sits in a nested result
 * object, which stays null when the JSON lacks one.
 */
package com.brimemex.fatigue.cdkey.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;

/**
 * 查询是否需要激活码：openActCode 为 1 时需要
 */
public class QueryCdkey extends BaseResponseCommon {
    private QueryCdkeyResult result;

    public QueryCdkeyResult getResult() {
        return result;
    }

    public static class QueryCdkeyResult {
        private int openActCode;

        public int getOpenActCode() {
            return openActCode;
        }
    }
}
