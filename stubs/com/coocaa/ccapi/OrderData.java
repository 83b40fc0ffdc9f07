/* Stand-in for the Coocaa (Skyworth) CcApi payment SDK (not served by any registry): the order
 * handed to CcApi.purchase. */
package com.coocaa.ccapi;

public class OrderData {

    private String mAppcode;
    private String mProductName;
    private String mProductType;
    private String mSpecialType;
    private String mTradeId;
    private double mAmount;

    public void setappcode(String appcode) {
        mAppcode = appcode;
    }

    public String getappcode() {
        return mAppcode;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public void setSpecialType(String specialType) {
        mSpecialType = specialType;
    }

    public void setTradeId(String tradeId) {
        mTradeId = tradeId;
    }

    public String getTradeId() {
        return mTradeId;
    }

    public void setamount(double amount) {
        mAmount = amount;
    }

    public double getamount() {
        return mAmount;
    }
}
