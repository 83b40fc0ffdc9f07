/*
 * Holds fixed identifiers for one payment channel: its channel code, an int request code and one
 * app code per product. Every app code field holds the same string.
 */
package com.torrono.ott.lib.pay.constant;

public class DomyboxOrderConstants {
    public static final String CHANNEL_CODE = "domybox";

    public static final int ACTIVITY_REQUEST_CODE = 12015;

    public static final String ERGE_APP_CODE = "YOUR_DOMYBOX_APP_CODE";
    public static final String GGLY_APP_CODE = "YOUR_DOMYBOX_APP_CODE";
    public static final String KALAOK_APP_CODE = "YOUR_DOMYBOX_APP_CODE";
    public static final String LAMA_APP_CODE = "YOUR_DOMYBOX_APP_CODE";
    public static final String YSJ_APP_CODE = "YOUR_DOMYBOX_APP_CODE";

    public static final String HEALTH_APP_CODE = "YOUR_DOMYBOX_APP_CODE";
}
