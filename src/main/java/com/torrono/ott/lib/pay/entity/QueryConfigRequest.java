/*
 * Holds a parameter map and renders it either as an encoded query string for GET or as a JSON
 * object string for POST.
 */
package com.torrono.ott.lib.pay.entity;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询配置(GetConfig)请求的参数
 */
public class QueryConfigRequest {

    /**
     * Kept by reference, not copied, so later changes the caller makes to the map show in the
     * content built here.
     */
    private Map<String, String> mParams;

    public QueryConfigRequest(Map<String, String> params) {
        mParams = params;
    }

    /**
     * GET 请求参数: k1=v1&k2=v2 (值经过 URL 编码)
     */
    public String getGetRequestContent() {
        StringBuilder content = new StringBuilder();
        if (mParams != null) {
            // Pairs come out in the map's own iteration order.
            Iterator<Map.Entry<String, String>> iterator = mParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (content.length() > 0) {
                    content.append('&');
                }
                // For example, a holding "x y" and b holding null give a=x%20y&b=, with the key
                // kept and the value left empty.
                content.append(Uri.encode(entry.getKey())).append('=');
                if (entry.getValue() != null) {
                    content.append(Uri.encode(entry.getValue()));
                }
            }
        }
        return content.toString();
    }

    /**
     * POST 请求内容: 参数组成的 JSON 对象
     */
    public String getPostRequestContent() {
        // A null map gives an empty object, {}.
        JSONObject jsonObject = mParams == null ? new JSONObject() : new JSONObject(mParams);
        return jsonObject.toString();
    }
}
