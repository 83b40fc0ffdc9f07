/*
 * Defines the product package names and their short ids, the numeric command codes and the six
 * order-type strings. It also has two lookups built on them. getProductID turns a package name
 * into its short id through a static map that is filled lazily on first use. isOrderType checks
 * whether a string is one of the six order types. JstelOrderConstants uses both the short ids and
 * isOrderType when choosing price points.
 */
package com.torrono.ott.lib.pay.constant;

import java.util.HashMap;

public class OrderConstants {
    /**
     * Each KEY_ is a package name and the matching VALUE_ is its short id. loadData pairs them, so
     * a new product needs both constants and a put in loadData.
     */
    public static final String KEY_PRODUCT_ID_KALAOK = "com.torrono.kalaok2";
    public static final String VALUE_PRODUCT_ID_KALAOK = "blkg";
    public static final String KEY_PRODUCT_ID_GGLY = "com.torrono.ott.ggly";
    public static final String VALUE_PRODUCT_ID_GGLY = "ggly";
    public static final String KEY_PRODUCT_ID_YSJ = "com.torrono.ott.ysj";
    public static final String VALUE_PRODUCT_ID_YSJ = "ysj";
    public static final String KEY_PRODUCT_ID_ERGE = "com.torrono.ott.erge";
    public static final String VALUE_PRODUCT_ID_ERGE = "dreg";
    public static final String KEY_PRODUCT_ID_LAMA = "com.torrono.ott.lama";
    public static final String VALUE_PRODUCT_ID_LAMA = "lmwc";
    public static final String KEY_PRODUCT_ID_HEALTH = "com.torrono.ott.health";
    public static final String VALUE_PRODUCT_ID_HEALTH = "xfjst";


    /**
     * Command codes run from 101 to 107 with no gaps. A new command should take 108 to stay
     * distinct.
     */
    public static final int COMMAND_UNITED_ORDER_AUTH = 101;
    public static final int COMMAND_UNITED_ORDER_ORDER = 102;
    public static final int COMMAND_UNITED_ORDER_CANCEL_RENEW = 103;
    public static final int COMMAND_UNITED_ORDER_UNEXPIRED_LIST = 104;
    public static final int COMMAND_UNITED_ORDER_HISTORY_LIST = 105;
    public static final int COMMAND_UNITED_ORDER_GET_STATUS = 106;
    public static final int COMMAND_OTHER_INFO = 107;

    /**
     * These six strings are the whole set accepted by isOrderType. Comparison is case-sensitive,
     * so "Hour" is rejected.
     */
    public static final String ORDER_TYPE_HOUR = "hour";
    public static final String ORDER_TYPE_DAY = "day";
    public static final String ORDER_TYPE_MONTH = "month";
    public static final String ORDER_TYPE_QUARTER = "quarter";
    public static final String ORDER_TYPE_HALFYEAR = "halfyear";
    public static final String ORDER_TYPE_YEAR = "year";

    // <package name, product id>
    public static HashMap<String, String> mProductIdMap;

    /**
     * Maps a package name to its short product id, for example "com.torrono.ott.ggly" gives
     * "ggly". Returns null for null input and for unknown packages.
     */
    public static String getProductID(String productId) {
        // The map is built only when the field is null. If other code has already assigned a
        // non-null map to this public field, that map is used as is and loadData never runs.
        if (mProductIdMap == null) {
            loadData();
        }

        String productIDName = null;
        if (productId != null) {
            // An unknown package such as "com.example" is simply absent from the map, so the
            // result is null, the same as for null input.
            productIDName = mProductIdMap.get(productId);
        }
        return productIDName;
    }

    private static void loadData() {
        // The null check lets loadData also refill an existing map. Repeated calls overwrite the
        // same six keys, so the entries stay as defined here.
        if (mProductIdMap == null) {
            mProductIdMap = new HashMap<>();
        }

        mProductIdMap.put(KEY_PRODUCT_ID_GGLY, VALUE_PRODUCT_ID_GGLY);
        mProductIdMap.put(KEY_PRODUCT_ID_HEALTH, VALUE_PRODUCT_ID_HEALTH);
        mProductIdMap.put(KEY_PRODUCT_ID_KALAOK, VALUE_PRODUCT_ID_KALAOK);
        mProductIdMap.put(KEY_PRODUCT_ID_LAMA, VALUE_PRODUCT_ID_LAMA);
        mProductIdMap.put(KEY_PRODUCT_ID_YSJ, VALUE_PRODUCT_ID_YSJ);
        mProductIdMap.put(KEY_PRODUCT_ID_ERGE, VALUE_PRODUCT_ID_ERGE);
    }

    /**
     * Each comparison calls equals on the constant, so null input returns false instead of
     * throwing.
     */
    public static boolean isOrderType(String orderType) {
        return ORDER_TYPE_HOUR.equals(orderType) || ORDER_TYPE_DAY.equals(orderType)
                || ORDER_TYPE_MONTH.equals(orderType) || ORDER_TYPE_QUARTER.equals(orderType)
                || ORDER_TYPE_HALFYEAR.equals(orderType) || ORDER_TYPE_YEAR.equals(orderType);
    }
}
