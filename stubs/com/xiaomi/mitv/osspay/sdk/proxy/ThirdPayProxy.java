/* Stand-in for the Xiaomi TV osspay SDK (not served by any registry): the box's pay feature is
 * this stand-in itself (present whenever it has a context); createOrderAndPay hands the order
 * to the Mi cashier, which this machine does not have, so every payment answers onError and
 * nothing is paid. Answers arrive later on the main looper, as from the SDK. */
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ThirdPayProxy {

    private static final int ERROR_PARAMS = -1;
    private static final int ERROR_NOT_PAID = -2;

    private static ThirdPayProxy mInstance;

    private Context mContext;

    private ThirdPayProxy(Context context) {
        mContext = context;
    }

    public static synchronized ThirdPayProxy instance(Context context) {
        if (mInstance == null) {
            mInstance = new ThirdPayProxy(context == null ? null : context.getApplicationContext());
        }
        return mInstance;
    }

    public boolean isSupportFeature() {
        return mContext != null;
    }

    public void setUsePreview(boolean usePreview) {
    }

    public void createOrderAndPay(long clientId, final String orderId, String productName, long price,
                                  String desc, String extra, final PayCallback callback) {
        if (callback == null) {
            return;
        }
        final int errorCode;
        final String message;
        if (clientId <= 0 || TextUtils.isEmpty(orderId) || price <= 0) {
            errorCode = ERROR_PARAMS;
            message = "order params error";
        } else {
            errorCode = ERROR_NOT_PAID;
            message = "no Mi cashier on this device, order " + orderId + " not paid";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode, message);
            }
        });
    }
}
