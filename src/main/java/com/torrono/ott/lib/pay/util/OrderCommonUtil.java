/*
 * Checks whether text parses as a JSON object by trying the org.json parser.
 */
package com.torrono.ott.lib.pay.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订购公用工具
 */
public class OrderCommonUtil {

    /**
     * 是否为一个 JSON 对象字符串
     */
    public static boolean isJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            // Only an object passes: an array such as [1] or a bare number fails in the JSONObject
            // constructor and gives false.
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
