/*
 * Single-method callback that the tips check calls with its parsed WhetherAgreeTips answer.
 */
package com.brimemex.userterm.net.callback;

import com.brimemex.userterm.net.bean.WhetherAgreeTips;

public interface TipCheckCallback {
    /**
     * @param whetherAgreeTips the answer, or null on any failure
     */
    void getWhetherAgreeTips(WhetherAgreeTips whetherAgreeTips);
}
