/* Stand-in for the Wangsu (wstv) pay SDK (not served by any registry): the payment's answer,
 * 0 paid, -1 cancelled, -2 pay error. */
package com.wstv.pay;

public interface WsPayOrderCallBack {

    void callBack(int resultCode, String msg);
}
