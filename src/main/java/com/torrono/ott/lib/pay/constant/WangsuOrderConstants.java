/*
 * Looks up the secret paired with one of four fixed app codes by plain string comparison,
 * returning null when no code matches.
 */
package com.torrono.ott.lib.pay.constant;

/**
 * App code and app secret per product for this channel. The app codes are the ones
 * OrderUtilFactory passes for guizhou_sarft; a product without an app code has no secret.
 */
public class WangsuOrderConstants {
    private static final String HEALTH_APP_CODE = "YOUR_WANGSU_APP_ID_XFJST";
    private static final String HEALTH_APP_SECRET = "YOUR_WANGSU_APP_SECRET_XFJST";

    private static final String GGLY_APP_CODE = "YOUR_WANGSU_APP_ID_GGLY";
    private static final String GGLY_APP_SECRET = "YOUR_WANGSU_APP_SECRET_GGLY";

    private static final String KALAOK_APP_CODE = "YOUR_WANGSU_APP_ID_BLKG";
    private static final String KALAOK_APP_SECRET = "YOUR_WANGSU_APP_SECRET_BLKG";

    private static final String LAMA_APP_CODE = "YOUR_WANGSU_APP_ID_LMWC";
    private static final String LAMA_APP_SECRET = "YOUR_WANGSU_APP_SECRET_LMWC";

    /**
     * Returns the secret that goes with the app code, or null for an empty or unknown app code.
     */
    public static String getAppSecret(String appCode) {
        // equals is called on the constant, so a null appCode falls through to null without
        // throwing.
        if (HEALTH_APP_CODE.equals(appCode)) {
            return HEALTH_APP_SECRET;
        } else if (GGLY_APP_CODE.equals(appCode)) {
            return GGLY_APP_SECRET;
        } else if (KALAOK_APP_CODE.equals(appCode)) {
            return KALAOK_APP_SECRET;
        } else if (LAMA_APP_CODE.equals(appCode)) {
            return LAMA_APP_SECRET;
        }
        return null;
    }
}
