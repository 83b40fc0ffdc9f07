/* Stand-in for the Xiaomi TV osspay SDK (not served by any registry): the answer of
 * ThirdPayProxy.createOrderAndPay. */
package com.xiaomi.mitv.osspay.sdk.proxy;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

public interface PayCallback {

    void onSuccess(PayOrder order);

    void onError(int errorCode, String message);
}
