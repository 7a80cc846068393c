/*
 * Models the tips/check answer as nested beans read from JSON. WhetherAgreeTips adds result to the
 * common code and message, result holds the status and tipsConfig, and tipsConfig holds the two
 * HTML parts. None of the beans has setters, so values arrive only by deserialization.
 */
package com.brimemex.userterm.net.bean;

import com.brimemex.userterm.net.TipResponseCommon;

/**
 * Answer of tips/check: status 0 means the user must still be asked, with the dialog text in
 * tipsConfig.
 */
public class WhetherAgreeTips extends TipResponseCommon {
    /**
     * Stays null when the JSON has no result object.
     */
    private WhetherAgreeTipsBean result;

    public WhetherAgreeTipsBean getResult() {
        return result;
    }

    public static class WhetherAgreeTipsBean {
        private int status;
        private TipsConfigBean tipsConfig;

        public int getStatus() {
            return status;
        }

        public TipsConfigBean getTipsConfig() {
            return tipsConfig;
        }

        /**
         * Both parts are entity-escaped HTML: part 1 for the first page, part 2 after one
         * disagree.
         */
        public static class TipsConfigBean {
            private String contentPart1;
            private String contentPart2;

            public String getContentPart1() {
                return contentPart1;
            }

            public String getContentPart2() {
                return contentPart2;
            }
        }
    }
}
