/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): an
 * automatically renewed (monthly) payment for Commplatform.subsPay. */
package com.sdk.commplatform.entry;

public class CyclePayment {

    private String mTradeNo;
    private String mProductId;
    private String mNote;
    private String mThirdAppId;
    private String mThirdAppName;
    private String mThirdAppPkgname;
    private String mNotifyURL;

    public void setTradeNo(String tradeNo) {
        mTradeNo = tradeNo;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public void setThirdAppId(String thirdAppId) {
        mThirdAppId = thirdAppId;
    }

    public void setThirdAppName(String thirdAppName) {
        mThirdAppName = thirdAppName;
    }

    public void setThirdAppPkgname(String thirdAppPkgname) {
        mThirdAppPkgname = thirdAppPkgname;
    }

    public void setNotifyURL(String notifyURL) {
        mNotifyURL = notifyURL;
    }
}
