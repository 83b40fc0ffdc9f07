/* Stand-in for the Wangsu (wstv) pay SDK (not served by any registry): init takes the app code
 * and secret, startService binds the pay service (here in-process: it binds when init had a
 * context, an app code and a secret), payAndBack hands an order to the Wangsu cashier. This
 * machine has no cashier, so every payment answers -2 (pay error) and nothing is paid. Answers
 * arrive later on the main looper, as from the bound service. */
package com.wstv.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

public class WsPay {

    private static WsPay mInstance;

    private Context mContext;
    private String mAppCode;
    private String mAppSecret;
    private boolean mIsConnection;

    public static synchronized WsPay getInstance() {
        if (mInstance == null) {
            mInstance = new WsPay();
        }
        return mInstance;
    }

    public void init(Context context, String appCode, String appSecret) {
        mContext = context;
        mAppCode = appCode;
        mAppSecret = appSecret;
    }

    public void startService(final WsPayBindServiceCallBack callBack) {
        final boolean bound = mContext != null && !TextUtils.isEmpty(mAppCode) && !TextUtils.isEmpty(mAppSecret);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mIsConnection = bound;
                if (callBack != null) {
                    if (bound) {
                        callBack.onBindServiceSucceed();
                    } else {
                        callBack.onBindServiceFailure();
                    }
                }
            }
        });
    }

    public void endService() {
        mIsConnection = false;
    }

    public boolean isConnection() {
        return mIsConnection;
    }

    public void payAndBack(final WsPayOrder order, final WsPayOrderCallBack callBack)
            throws RemoteException, WsPayBinderException, WsPayParamsException {
        if (!mIsConnection) {
            throw new WsPayBinderException("pay service is not bound");
        }
        if (order == null || TextUtils.isEmpty(order.getProName()) || TextUtils.isEmpty(order.getSellerOrderCode())
                || order.getPrice() <= 0 || order.getProNum() <= 0) {
            throw new WsPayParamsException("order params error");
        }
        if (callBack == null) {
            throw new WsPayParamsException("callback is null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.callBack(-2, "no Wangsu cashier on this device, order " + order.getSellerOrderCode() + " not paid");
            }
        });
    }
}
