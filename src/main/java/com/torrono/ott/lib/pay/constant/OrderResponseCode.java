/*
 * Defines numeric result codes in one contiguous range, 110001 through 110022, each value
 * distinct. Callers can therefore tell every case apart by its int alone. Nothing here maps a code
 * to a message, so any text shown for a code must be kept elsewhere.
 */
package com.torrono.ott.lib.pay.constant;

public class OrderResponseCode {
    /**
     * Values rise by exactly one per field down to the last. A new code should take 110023 so no
     * two constants collide.
     */
    public static final int CODE_REPEAT_CHECK = 110001;
    public static final int CODE_REPEAT_ORDER = 110002;
    public static final int CODE_NULL_CONTEXT = 110003;
    public static final int CODE_NULL_ORDER_PARAMS = 110004;
    public static final int CODE_NULL_USER_ID = 110005;
    public static final int CODE_NULL_PRODUCT_ID = 110006;
    public static final int CODE_NULL_CHANNEL_ID = 110007;
    public static final int CODE_NULL_ORDER_ID = 110008;
    public static final int CODE_NULL_RESPONSE_CONTENT = 110009;
    public static final int CODE_NULL_RESPONSE_PARAMS = 110010;
    public static final int CODE_ORDER_PRICE_ERROR = 110011;
    public static final int CODE_ORDER_DURATION_ERROR = 110012;
    public static final int CODE_NOT_JSON_TYPE = 110013;
    public static final int CODE_IO_EXCEPTION = 110014;
    public static final int CODE_JSON_PACKAGE_EXCEPTION = 110015;
    // 挑选好套餐后，弹窗是否显示成功错误码
    public static final int CODE_QR_DIALOG_NOT_SHOW = 110016;
    // 挑选好套餐后，取消购买错误码
    public static final int CODE_CANCEL_ORDER_OPERATION = 110017;
    // 第三方得自身错误
    public static final int CODE_THIRD_PARTY_EXCEPTION = 110018;
    /**
     * These three continue the sequence directly after 110018. Inserting a code in the middle
     * would shift meanings and break callers that compare raw values.
     */
    public static final int CODE_ALREADY_CANCELED_RENEW = 110019;
    public static final int CODE_REPEAT_CANCELED_RENEW = 110020;
    public static final int CODE_NULL_CANCEL_RENEW_PARAM = 110021;
    /**
     * 续订情况下无法下单错误码
     */
    public static final int CODE_CAN_NOT_REPEAT_ORDER_UNDER_RENEWED = 110022;
}
