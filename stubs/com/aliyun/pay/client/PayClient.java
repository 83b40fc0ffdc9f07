/* Stand-in for the Aliyun (YunOS) pay client SDK (not served by any registry): YunPay hands an
 * order and its sign to the box's YunOS payment service. This machine has no such service, so
 * every payment comes back unpaid, with the reason in the feedback. */
package com.aliyun.pay.client;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

public class PayClient {

    public YunOSPayResult YunPay(Activity activity, String order, String sign, Bundle extend) throws Exception {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (TextUtils.isEmpty(order) || TextUtils.isEmpty(sign)) {
            return new YunOSPayResult(false, "order or sign is empty");
        }
        String provider = extend == null ? null : extend.getString("provider");
        return new YunOSPayResult(false, "no YunOS payment service for provider " + provider + ", order not paid");
    }
}
