/* Stand-in for the Wangsu (wstv) pay SDK (not served by any registry): the answer of
 * WsPay.startService. */
package com.wstv.pay;

public interface WsPayBindServiceCallBack {

    void onBindServiceSucceed();

    void onBindServiceFailure();
}
