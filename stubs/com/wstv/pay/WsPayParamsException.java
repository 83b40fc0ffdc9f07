/* Stand-in for the Wangsu (wstv) pay SDK (not served by any registry): thrown by
 * WsPay.payAndBack for a bad order. */
package com.wstv.pay;

public class WsPayParamsException extends Exception {

    public WsPayParamsException(String message) {
        super(message);
    }
}
