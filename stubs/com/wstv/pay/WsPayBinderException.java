/* Stand-in for the Wangsu (wstv) pay SDK (not served by any registry): thrown by
 * WsPay.payAndBack when the pay service is not bound. */
package com.wstv.pay;

public class WsPayBinderException extends Exception {

    public WsPayBinderException(String message) {
        super(message);
    }
}
