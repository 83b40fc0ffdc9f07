package com.torrono.ott.lib.flytek.flytek;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果解析
 */
public class FlytekParser {

	/**
	 * 取一条听写结果中识别出的文字
	 * @param json 听写结果，如 {"sn":1,"ls":false,"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"天气"}]}]}
	 * @return 每个 ws 的第一个候选词 w 依次拼接；不是听写结果时返回""
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		if (json == null) {
			return "";
		}
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.optJSONArray("ws");
			if (words == null) {
				return "";
			}
			for (int i = 0; i < words.length(); i++) {
				JSONObject word = words.optJSONObject(i);
				JSONArray items = word == null ? null : word.optJSONArray("cw");
				if (items == null || items.length() == 0) {
					continue;
				}
				// 只取第一个候选词
				JSONObject obj = items.optJSONObject(0);
				if (obj != null) {
					ret.append(obj.optString("w"));
				}
			}
		} catch (JSONException e) {
			Log.i("info", "parseIatResult not json: " + e.getMessage());
		}
		return ret.toString();
	}
}
