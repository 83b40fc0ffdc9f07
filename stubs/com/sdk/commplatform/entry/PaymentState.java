/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): the
 * state of one trade as Commplatform.queryPayment reports it. */
package com.sdk.commplatform.entry;

public class PaymentState {

    private String mTradeStatus;

    public PaymentState(String tradeStatus) {
        mTradeStatus = tradeStatus;
    }

    public String getTradeStatus() {
        return mTradeStatus;
    }
}
