/*
 * Implements the OrderUtil and HTTP-listener contracts with empty method bodies, so each call
 * returns without effect or callbacks, and isOrdered reports no order for any user.
 */
package com.torrono.ott.lib.pay.huanpay;

import android.app.Activity;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.OrderCallback;

public class HuanPayOrderUtil extends OrderUtil implements IOnResponseListener {

    @Override
    public void setCallback(OrderCallback callback) {

    }

    @Override
    protected void processOrderNumber(String responseContent) {

    }

    @Override
    public boolean isOrdered(String userId) {
        // Returns false for every userId, including null, without consulting any stored state.
        return false;
    }

    @Override
    public void checkPermisson(String userId) {

    }

    @Override
    public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {

    }

    @Override
    public void queryOrderStatus(String orderId) {

    }

    @Override
    public void cancelOrder(Activity act, String userId) {

    }

    @Override
    public void getOrderUnexpiredList(Activity act, String userId) {

    }

    @Override
    public void getOrderHistoryList(Activity act, String userId, int current, int pageSize) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onHttpResponse(int command, HttpMessage message) {

    }
}
