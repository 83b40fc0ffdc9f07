/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): the
 * outcome of a payment or a renewal cancel, printed by the caller through toString. */
package com.sdk.commplatform.entry;

public class PayResult {

    private String mTradeNo;
    private String mMessage;

    public PayResult(String tradeNo, String message) {
        mTradeNo = tradeNo;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "PayResult{tradeNo=" + mTradeNo + ", message=" + mMessage + "}";
    }
}
