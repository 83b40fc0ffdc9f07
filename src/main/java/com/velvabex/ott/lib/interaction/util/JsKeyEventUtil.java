/*
 * Keeps the page's key bindings as a map from key code to JS. The map is rebuilt on each accepted
 * processJsMethod call and read by getJsCodeFromKeyEvent when a key arrives. Parsing builds a
 * fresh map and publishes it with one volatile write, so a reader sees either all of the old
 * bindings or all of the new ones. LT_EPG_URL and ORDER_RESULT_CONTENT are plain static fields,
 * cleared together by reset.
 */
package com.velvabex.ott.lib.interaction.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.torrono.ott.lib.base.web.JsCommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遥控器按键与页面JS的对应关系。
 * <p>
 * 页面通过 android.setKeyListener(json) 传入按键绑定，json 为一个 JSON 对象：
 * <pre>
 * {"4":"Epg.goBack();", "82":"showMenu();", "ltEpgUrl":"http://.../detail.jsp?id=1"}
 * </pre>
 * 数字键名是 Android 的 KeyEvent 键值，值是按下该键时执行的 JS；"ltEpgUrl"（可选）是页面跳转到
 * 第三方计费页面之前留下的 EPG 地址，计费页面通过 orderHandle.orderResult 回调后回到这个地址。
 * 每次被接受的调用整体替换之前的按键绑定（"{}" 清空绑定）；没有 "ltEpgUrl" 时 LT_EPG_URL 保持不变。
 * 其它非数字键名忽略。不是 JSON 对象时拒绝，原有绑定不变。
 */
public class JsKeyEventUtil {

	/** 让页面后退的JS */
	public static final String JS_METHOD_BACK = "javascript:history.back();";

	/** 第三方计费页面返回后要重新加载的EPG地址 */
	public static String LT_EPG_URL;

	/** 第三方计费页面传回的结果，由 getOrderResult 交给EPG */
	public static String ORDER_RESULT_CONTENT;

	private static final String KEY_LT_EPG_URL = "ltEpgUrl";

	// 键值 -> JS，页面线程写入，主线程读取，整体替换
	private static volatile Map<Integer, String> mKeyJsMap = new HashMap<Integer, String>();

	/**
	 * 取按键对应的JS
	 * @param keyCode 键值
	 * @param event 按键事件
	 * @param handleAllByEpg 是否全部按键交给EPG处理
	 * @return 绑定的JS；全部交给EPG时未绑定的键返回页面的按键事件JS；否则返回""
	 */
	public static String getJsCodeFromKeyEvent(int keyCode, KeyEvent event, boolean handleAllByEpg) {
		// A binding whose JS is empty counts as unbound.
		String js = mKeyJsMap.get(keyCode);
		if (!TextUtils.isEmpty(js)) {
			return js;
		}
		// Example: with only key 4 bound, key 82 gets the page's fire-key-event JS when
		// handleAllByEpg is true, and "" when it is false.
		if (handleAllByEpg) {
			return JsCommonUtil.getFireKeyEventJs(keyCode);
		}
		return "";
	}

	/**
	 * 未绑定的按键照常交给WebView，同时通知页面一个 "virtualkeydown" 事件（页面的 Epg.fireKeyEvent，
	 * 页面没有 Epg 时不做任何事），页面可以据此知道按过哪个键而不会收到两次 keydown。
	 */
	public static String getFireVirtualKeyEventJs(int keyCode) {
		// Example: keyCode 19 yields a javascript: URL that calls Epg.fireKeyEvent with
		// 'virtualkeydown' and 19 on document, or on menuWindow.document when the page defines
		// menuWindow.
		return "javascript:(function(){if(typeof Epg!=='undefined'&&Epg.fireKeyEvent){"
				+ "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'virtualkeydown', "
				+ keyCode + ");}})();";
	}

	/**
	 * 处理页面传入的按键绑定（格式见类注释）
	 * @return 0 已接受；-1 不是JSON对象
	 */
	public static int processJsMethod(String json) {
		// Null or empty input is rejected like invalid JSON, leaving the bindings and LT_EPG_URL
		// unchanged.
		if (TextUtils.isEmpty(json)) {
			return -1;
		}
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			Log.i("info", "processJsMethod not json: " + e.getMessage());
			return -1;
		}

		// A new map is built and swapped in only after all keys are read, so readers never see a
		// half-filled map.
		Map<Integer, String> keyJsMap = new HashMap<Integer, String>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (KEY_LT_EPG_URL.equals(key)) {
				// LT_EPG_URL is written as soon as its key is met, before the new map is
				// published.
				LT_EPG_URL = obj.optString(key);
				continue;
			}
			try {
				// Key names are trimmed before parsing, so " 4" binds key 4. Names such as "menu",
				// "4.0" or a number beyond the int range throw NumberFormatException and are
				// skipped. Example: {"4":"a()","menu":"b()"} leaves only 4 mapped to a().
				keyJsMap.put(Integer.parseInt(key.trim()), obj.optString(key));
			} catch (NumberFormatException e) {
				Log.i("info", "processJsMethod ignore key " + key);
			}
		}
		// Replaces all earlier bindings, so keys missing from this JSON are no longer bound.
		mKeyJsMap = keyJsMap;
		Log.i("info", "processJsMethod keys " + keyJsMap.keySet() + ", LT_EPG_URL " + LT_EPG_URL);
		return 0;
	}

	/**
	 * 清除第三方计费页面的返回地址和结果
	 */
	public static void reset() {
		// Key bindings are left as they are.
		LT_EPG_URL = null;
		ORDER_RESULT_CONTENT = null;
	}
}
