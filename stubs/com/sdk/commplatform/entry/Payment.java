/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): a
 * one-off (manually renewed) payment for Commplatform.uniPayExt, amount in yuan. */
package com.sdk.commplatform.entry;

public class Payment {

    private String mTradeNo;
    private String mProductId;
    private String mSubject;
    private String mDesc;
    private double mAmount;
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

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public double getAmount() {
        return mAmount;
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
