/*
 * Holds fixed values for one payment channel: its channel code, a product id, and an app code plus
 * callback URL per product. It also maps a short product id and an order type to that channel's
 * price point. The mapping depends on OrderConstants for the valid order types and the short
 * product ids.
 */
package com.torrono.ott.lib.pay.constant;

import android.text.TextUtils;
import android.util.Log;

public class JstelOrderConstants {
    public static final String CHANNEL_CODE = "jiangsuyueme";

    public static final String PRODUCT_ID = "YOUR_JSTEL_PRODUCT_ID";

    public static final String GGLY_APP_CODE = "YOUR_JSTEL_APP_CODE";
    public static final String GGLY_JSTEL_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme";
    public static final String HEALTH_APP_CODE = "YOUR_JSTEL_APP_CODE";
    public static final String HEALTH_JSTEL_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme";
    public static final String KALAOK_APP_CODE = "YOUR_JSTEL_APP_CODE";
    /**
     * Unlike the other callback URLs in this class, this one points at a different host. Check it
     * on its own when endpoints change.
     */
    public static final String KALAOK_JSTEL_CALLBACK_URL = "http://charge.pay-callback.example:5000/boss-api/callback/jiangsuyueme";
    public static final String YSJ_APP_CODE = "YOUR_JSTEL_APP_CODE";
    public static final String YSJ_JSTEL_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme";
    public static final String ERGE_APP_CODE = "YOUR_JSTEL_APP_CODE";
    public static final String ERGE_JSTEL_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme";
    public static final String LAMA_APP_CODE = "YOUR_JSTEL_APP_CODE";
    public static final String LAMA_JSTEL_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme";

    /**
     * Returns null and logs when either argument is empty or the order type is not one of the six
     * in OrderConstants.isOrderType. It returns "xxx" only for ("blkg", "hour") and an empty
     * string for any other valid pair. productId is compared with the short id, not the package
     * name. For example, ("blkg", "day") gives "", ("ggly", "month") gives "", and (null, "hour")
     * gives null, so callers must handle both null and empty results.
     */
    public static String getJsProductId(String productId, String orderType) {
        String jsProductId = null;
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(orderType) &&
                OrderConstants.isOrderType(orderType)) {
            // Only the hourly karaoke package has its own price point; all other valid inputs give an empty one
            if (productId.equals(OrderConstants.VALUE_PRODUCT_ID_KALAOK) &&
                    orderType.equals(OrderConstants.ORDER_TYPE_HOUR)) {
                jsProductId = "xxx";
            } else {
                jsProductId = "";
            }
        } else {
            Log.i("info", "获取价格点时，传入的参数不对 --> productId:" + productId +
                    ",  orderType:" + orderType + ".");
        }

        return jsProductId;
    }
}
