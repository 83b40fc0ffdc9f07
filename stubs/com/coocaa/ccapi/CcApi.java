/* Stand-in for the Coocaa (Skyworth) CcApi payment SDK (not served by any registry): purchase
 * hands an order to the box's Coocaa cashier and answers later through PurchaseCallBack. This
 * machine has no cashier, so every purchase answers failed (status 1) and nothing is paid. */
package com.coocaa.ccapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class CcApi {

    public interface PurchaseCallBack {
        void pBack(int resultstatus, String tradeid, String uslever, String resultmsg, double balance, String purchWay);
    }

    private Context mContext;

    public CcApi(Context context) {
        mContext = context;
    }

    public void purchase(final OrderData orderData, final PurchaseCallBack callBack) {
        if (callBack == null) {
            return;
        }
        final String tradeId = orderData == null ? null : orderData.getTradeId();
        final String msg;
        if (mContext == null) {
            msg = "context is null";
        } else if (orderData == null || TextUtils.isEmpty(orderData.getappcode()) || TextUtils.isEmpty(tradeId)
                || orderData.getamount() <= 0) {
            msg = "order data error";
        } else {
            msg = "no Coocaa cashier on this device, " + orderData.getProductName() + " not paid";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.pBack(1, tradeId, null, msg, 0, null);
            }
        });
    }
}
