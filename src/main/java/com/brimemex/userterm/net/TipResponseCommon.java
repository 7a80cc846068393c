package com.brimemex.userterm.net;

import com.brimemex.fatigue.bean.BaseResponseCommon;

/**
 * The common part of every tips answer: code 0 is success, any other code comes with the
 * server's message.
 */
public class TipResponseCommon extends BaseResponseCommon {
}
