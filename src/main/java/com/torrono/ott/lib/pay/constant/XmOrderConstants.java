/*
 * Holds fixed values for one payment channel: its channel code, then per product a long client id,
 * an app id and a redirect URL. Two products also have an app key. Every client id is 0L, and
 * every redirect URL holds the same address.
 */
package com.torrono.ott.lib.pay.constant;

public class XmOrderConstants {
    public static final String CHANNEL_CODE = "xiaomi";

    /**
     * Every client id in this class is 0L, so code that tells products apart by client id alone
     * cannot distinguish them.
     */
    public static final long ERGE_CLIENT_ID = 0L;
    public static final String ERGE_APP_ID = "YOUR_XIAOMI_ERGE_APP_ID";
    /**
     * Only the ERGE and YSJ products define an app key. Code reading a key for any other product
     * has no field here to use.
     */
    public static final String ERGE_APP_KEY = "YOUR_XIAOMI_ERGE_APP_KEY";
    public static final String ERGE_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/xiaomi/auth";


    public static final long GGLY_CLIENT_ID = 0L;
    public static final String GGLY_APP_ID = "YOUR_XIAOMI_GGLY_APP_ID";
    public static final String GGLY_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/xiaomi/auth";

    public static final long KALAOK_CLIENT_ID = 0L;
    /**
     * KALAOK, LAMA and YSJ share one app id string, while the other three products each have their
     * own.
     */
    public static final String KALAOK_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String KALAOK_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/xiaomi/auth";

    public static final long LAMA_CLIENT_ID = 0L;
    public static final String LAMA_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String LAMA_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/xiaomi/auth";

    public static final long YSJ_CLIENT_ID = 0L;
    public static final String YSJ_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String YSJ_APP_KEY = "YOUR_XIAOMI_YSJ_APP_KEY";
    public static final String YSJ_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/xiaomi/auth";

    public static final long HEALTH_CLIENT_ID = 0L;
    public static final String HEALTH_APP_ID = "YOUR_XIAOMI_HEALTH_APP_ID";
    public static final String HEALTH_REDIRECT_URL = "http://203.0.113.10:5000/boss-api/callback/xiaomi/auth";

}
