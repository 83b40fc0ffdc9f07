/*
 * Builds a GET address by appending a query string to it.
 */
package com.torrono.ott.lib.pay.util;

import android.text.TextUtils;

/**
 * HTTP 地址工具
 */
public class HttpUtil {

    /**
     * 将请求参数(k1=v1&k2=v2)拼接到地址后面, 参数为空时原样返回地址
     */
    public static String getHttpGetlUrl(String url, String content) {
        if (url == null || TextUtils.isEmpty(content)) {
            return url;
        }

        // Example: "/p" with "a=1" gives "/p?a=1", and "/p?b=2" gives "/p?b=2&a=1". The content is
        // appended exactly as given and is not encoded.
        return url + (url.indexOf('?') < 0 ? "?" : "&") + content;
    }
}
