/*
 * Static bridge that turns native events into JavaScript calls on the page's Epg object: network
 * changes, order responses, speech recognition, downloads, media playback and wristband devices.
 * Most methods build a call string, wrap it with JsCommonUtil.getEpgJs so it targets menuWindow
 * when that global exists, and run it through JsCommonUtil.executeOriginalJavaScript. Media events
 * instead load a key-event URL built by JsCommonUtil.getFireKeyEventJs. Text arguments pass
 * through toJsString so quotes and line breaks are escaped rather than ending the literal. Every
 * callback returns silently on a null proxy, and the only shared mutable state is mIsDomyChecking.
 */
package com.torrono.ott.lib.base.web;

import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.base.config.BaseConfig;
import com.torrono.ott.lib.pay.util.OrderCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackExecutor {

	/**
	 * Set from outside this class; while true, the next order response of type 106 is rewritten as
	 * a type 102 response and the flag is cleared.
	 */
	public static boolean mIsDomyChecking = false;

	// 将字符串转为单引号包裹的JavaScript字符串字面量
	private static String toJsString(String value) {
		// String.valueOf turns a null argument into the text null, so a null value becomes the JS
		// string 'null' rather than throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == ' '
					|| (c >= 0x80 && c != 0x2028 && c != 0x2029)) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	
	// 设置是否全部按键交由Epg处理
	public static void onSetIsHandleAllKeyByEPG(WebViewInterface webViewProxy, boolean handleAllKeyByEPG){
		// Writes a global BaseConfig flag; the proxy argument is not used.
		BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG = handleAllKeyByEPG; 
	}
	
	// 设置是否在按下Home键时关闭
	public static void onSetIsFinishOnHomeKeyPressed(WebViewInterface webViewProxy, boolean finishOnHomeKeyPressed){
		BaseConfig.IS_CLOSE_ON_HOMEKEY_PRESSED = finishOnHomeKeyPressed; 
	}
	
	public static void onReloadHomePage(WebViewInterface webViewProxy, String epgHomeUrl){
		if (webViewProxy != null && !TextUtils.isEmpty(epgHomeUrl)) {
			webViewProxy.loadUrl(epgHomeUrl);
		}
	}
	
	public static void onNetStatusChanged(WebViewInterface webViewProxy, int netStatus) {
		if (webViewProxy == null) {
			return;
		}
		String js = null;
		// Only 0 and 1 produce script. Any other status leaves js null, getEpgJs returns it
		// unchanged and executeOriginalJavaScript rejects it, so nothing runs.
		if (netStatus == 1) {
			js = "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'keydown', 'EVENT_NET_ON');";
		} else if(netStatus == 0) {
			js = "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'keydown', 'EVENT_NET_OFF');";
		}
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onHttpOrderResponse(
			WebViewInterface webViewProxy, int orderType, int state, String content) {
		if (webViewProxy == null) {
			return;
		}
		
		// 订单查询结果转换为价格查询的回调
		if (orderType == 106 && mIsDomyChecking) {
			orderType = 102;
			// The flag is cleared before parsing, so a body that is not JSON or fails to parse
			// still consumes it and is reported with state -255.
			mIsDomyChecking = false;
			// -255 remains unless status is paid, new or failed. Example: content {"status":"new"}
			// yields Epg.onHttpOrderResponse(102, 110017, '...') with the escaped body.
			state = -255;
			if (OrderCommonUtil.isJson(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);

					String status = jsonObject.optString("status");
					if ("paid".equals(status)) {
						state = 0;
					} else if ("new".equals(status)) {
						state = 110017;
					} else if ("failed".equals(status)) {
						state = 110018;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Numbers are inlined as JS numbers; only content is escaped into a string literal.
		String js = "Epg.onHttpOrderResponse(" + orderType + ", " + state + ", " + toJsString(content) + ");";
		Log.i("info", "js : " + js);
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}

	public static void onFlytekSpeechResult(WebViewInterface webViewProxy, String result, String content) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.flytek.onFlytekSpeechResult(" + toJsString(result) + ", " + toJsString(content) + ");";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}

	public static void onFlytekSpeechError(WebViewInterface webViewProxy, int errorCode, String errorDescription) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.flytek.onFlytekSpeechError(" + errorCode + "," + toJsString(errorDescription) + ");";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}

	public static void onFlytekListenError(WebViewInterface webViewProxy, int errorCode, String errorDescription) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.flytek.onFlytekListenError(" + errorCode + ", " + toJsString(errorDescription) + ");";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}

	public static void onFlytekInitError(WebViewInterface webViewProxy, int errorCode, String errorDescription) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.flytek.onFlytekInitError(" + errorCode + ", " + toJsString(errorDescription) + ");";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}

	public static void onFlytekEndOfSpeech(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.flytek.onFlytekEndOfSpeech();";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}

	public static void onFlytekBeginOfSpeech(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.flytek.onFlytekBeginOfSpeech();";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}

	public static void onDownloadStatusChangedListener(WebViewInterface webViewProxy, String key, int status) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.onDownloadStatusChanged(" + toJsString(key) + ", " + status + ");";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}
	
	public static void onDownloadProgressChanged(WebViewInterface webViewProxy, long position, long total) {
		if (webViewProxy == null) {
			return;
		}
		String jsExecute = "Epg.onDownloadProgressChanged(" + position + ", " + total + ");";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(jsExecute));
	}
	
	public static void onMediaError(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		// Media events call loadUrl with a javascript: URL that simulates a keydown, instead of
		// going through getEpgJs; the generated script itself picks menuWindow.document when
		// present.
		webViewProxy.loadUrl(JsCommonUtil.getFireKeyEventJs("EVENT_MEDIA_ERROR"));
	}
	
	public static void onMediaCompletion(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		webViewProxy.loadUrl(JsCommonUtil.getFireKeyEventJs("EVENT_MEDIA_END"));
	}
	
	public static void OnMediaFastRewindAutoPlay(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		webViewProxy.loadUrl(JsCommonUtil.getFireKeyEventJs("EVENT_MEDIA_REWIND_AUTO_PLAY"));
	}
	
	/* 回调通知 */
	public static void onScanningDevice(WebViewInterface webViewProxy, boolean isScanning) {
		if (webViewProxy == null) {
			return;
		}
		// The boolean is quoted, so the page receives the string 'true' or 'false', not a JS
		// boolean; a plain truthiness test is true for both.
		String js = "Epg.Wristband.onScanningDevice('" + isScanning + "')";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onOptionBtEnable(WebViewInterface webViewProxy, boolean enable) {
		if (webViewProxy == null) {
			return;
		}
		String js = "Epg.Wristband.onOptionBtEnable('" + enable + "')";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onNotify(WebViewInterface webViewProxy, String json) {
		if (webViewProxy == null) {
			return;
		}
		// The JSON arrives as an escaped string literal, not an object, so the page must parse it.
		String js = "Epg.Wristband.onNotify(" + toJsString(json) + ")";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onError(WebViewInterface webViewProxy, String notify) {
		if (webViewProxy == null) {
			return;
		}
		String js = "Epg.Wristband.onError(" + toJsString(notify) + ")";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onDeviceFound(WebViewInterface webViewProxy, String json) {
		if (webViewProxy == null) {
			return;
		}
		String js = "Epg.Wristband.onDeviceFound(" + toJsString(json) + ")";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onDeviceDisconnected(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		String js = "Epg.Wristband.onDeviceDisconnected()";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onDeviceConnecting(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		String js = "Epg.Wristband.onDeviceConnecting()";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}
	
	public static void onDeviceConnected(WebViewInterface webViewProxy) {
		if (webViewProxy == null) {
			return;
		}
		String js = "Epg.Wristband.onDeviceConnected()";
		JsCommonUtil.executeOriginalJavaScript(webViewProxy, JsCommonUtil.getEpgJs(js));
	}

}
