/* Stand-in for the Aliyun (YunOS) pay client SDK (not served by any registry): the result of one
 * YunPay call, paid or not, with the payment service's feedback. */
package com.aliyun.pay.client;

public class YunOSPayResult {

    private boolean mPayResult;
    private String mPayFeedback;

    public YunOSPayResult(boolean payResult, String payFeedback) {
        mPayResult = payResult;
        mPayFeedback = payFeedback;
    }

    public boolean getPayResult() {
        return mPayResult;
    }

    public String getPayFeedback() {
        return mPayFeedback;
    }
}
