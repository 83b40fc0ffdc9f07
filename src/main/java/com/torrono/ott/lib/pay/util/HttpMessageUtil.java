/*
 * Turns an HttpMessage's raw response bytes into text or a JSON object. getJson builds on
 * getString, so a message whose mType is not 1 fails with an IOException in both.
 */
package com.torrono.ott.lib.pay.util;

import android.text.TextUtils;

import com.torrono.ott.lib.pay.http.HttpMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取 HttpMessage 中服务器返回的内容
 */
public class HttpMessageUtil {

    /**
     * 返回内容按 UTF-8 转为文本. 请求失败(或不是完成的结果)时抛出 IOException.
     */
    public static String getString(HttpMessage message) throws IOException {
        if (message.mType != 1) {
            throw new IOException("http request failed, command " + message.mCommand);
        }
        // A missing body counts as empty text, which getJson then turns into null.
        if (message.mResponseData == null) {
            return "";
        }
        // Decoding by charset name can throw UnsupportedEncodingException, a subclass of
        // IOException, which the throws clause covers.
        return new String(message.mResponseData, "UTF-8");
    }

    /**
     * 返回内容解析为 JSON 对象, 内容为空时返回 null.
     */
    public static JSONObject getJson(HttpMessage message) throws IOException, JSONException {
        String content = getString(message);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Text that is not a JSON object, such as an array, throws JSONException to the caller.
        return new JSONObject(content);
    }
}
