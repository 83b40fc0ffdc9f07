/*
 * Holds fixed values for one payment channel: its channel code, then a pair of fields for each of
 * six products, an app code and a callback URL. Every app code holds the same string, and every
 * callback URL holds the same address.
 */
package com.torrono.ott.lib.pay.constant;

public class SkyworthOrderConstants {
    public static final String CHANNEL_CODE = "skyworth";

    public static final String ERGE_APP_CODE = "YOUR_SKYWORTH_APP_CODE";
    /**
     * Each product's callback URL is its own literal. A changed endpoint must be updated in all
     * six URL fields, or the products will report to different places.
     */
    public static final String ERGE_SKYWORTH_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/coocaa";


    public static final String GGLY_APP_CODE = "YOUR_SKYWORTH_APP_CODE";
    public static final String GGLY_SKYWORTH_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/coocaa";

    public static final String KALAOK_APP_CODE = "YOUR_SKYWORTH_APP_CODE";
    public static final String KALAOK_SKYWORTH_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/coocaa";

    public static final String LAMA_APP_CODE = "YOUR_SKYWORTH_APP_CODE";
    public static final String LAMA_SKYWORTH_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/coocaa";

    public static final String YSJ_APP_CODE = "YOUR_SKYWORTH_APP_CODE";
    public static final String YSJ_SKYWORTH_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/coocaa";

    public static final String HEALTH_APP_CODE = "YOUR_SKYWORTH_APP_CODE";
    public static final String HEALTH_SKYWORTH_CALLBACK_URL = "http://203.0.113.10:5000/boss-api/callback/coocaa";
}
