/* Stand-in for the Wangsu (wstv) pay SDK (not served by any registry): the order handed to
 * WsPay.payAndBack, price in yuan. */
package com.wstv.pay;

public class WsPayOrder {

    private String mProName;
    private float mPrice;
    private String mSellerOrderCode;
    private int mProNum;

    public void setProName(String proName) {
        mProName = proName;
    }

    public String getProName() {
        return mProName;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setSellerOrderCode(String sellerOrderCode) {
        mSellerOrderCode = sellerOrderCode;
    }

    public String getSellerOrderCode() {
        return mSellerOrderCode;
    }

    public void setProNum(int proNum) {
        mProNum = proNum;
    }

    public int getProNum() {
        return mProNum;
    }
}
