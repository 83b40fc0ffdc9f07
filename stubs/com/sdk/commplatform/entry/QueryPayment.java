/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): the
 * trade whose state Commplatform.queryPayment asks for. */
package com.sdk.commplatform.entry;

public class QueryPayment {

    private String mTradeNo;
    private String mThirdAppId;

    public void setTradeNo(String tradeNo) {
        mTradeNo = tradeNo;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public void setThirdAppId(String thirdAppId) {
        mThirdAppId = thirdAppId;
    }
}
