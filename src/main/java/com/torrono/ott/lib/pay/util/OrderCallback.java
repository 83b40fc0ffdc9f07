package com.torrono.ott.lib.pay.util;

/**
 * 支付回调
 */
public interface OrderCallback {

    /**
     * 订购相关请求的结果
     *
     * @param command        请求命令
     * @param responseCode   响应码
     * @param responseContent 响应内容
     */
    void onHttpResponse(int command, int responseCode, String responseContent);

}
