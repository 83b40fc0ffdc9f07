/*
 * Holds fixed values for one payment channel: its channel code, then a pair of fields for each
 * product, an app code and a redirect URL. Callers pick the pair by product prefix. Every app code
 * holds the same string, and every URL does too.
 */
package com.torrono.ott.lib.pay.constant;

public class HuanpayOrderConstants {
    public static final String CHANNEL_CODE = "HuanPay";

    public static final String HEALTH_APP_CODE = "YOUR_HUANPAY_APP_CODE";
    /**
     * Each product's URL is its own literal, so a changed callback endpoint must be edited in all
     * five URL fields.
     */
    public static final String HEALTH_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/huan/pay";

    public static final String GGLY_APP_CODE = "YOUR_HUANPAY_APP_CODE";
    public static final String GGLY_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/huan/pay";

    public static final String KALAOK_APP_CODE = "YOUR_HUANPAY_APP_CODE";
    public static final String KALAOK_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/huan/pay";

    public static final String LAMA_APP_CODE = "YOUR_HUANPAY_APP_CODE";
    public static final String LAMA_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/huan/pay";

    public static final String YSJ_APP_CODE = "YOUR_HUANPAY_APP_CODE";
    public static final String YSJ_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/huan/pay";
}
