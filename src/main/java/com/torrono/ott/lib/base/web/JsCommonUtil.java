/*
 * Builds and runs JavaScript for the page. getEpgJs routes a call to menuWindow when that global
 * exists, and getFireKeyEventJs builds a script that simulates a keydown.
 * executeOriginalJavaScript runs a script on either a WebViewInterface or a plain WebView. Scripts
 * from the builders carry a javascript: prefix, which the WebView path keeps for loadUrl.
 */
package com.torrono.ott.lib.base.web;

import android.text.TextUtils;
import android.webkit.WebView;

public class JsCommonUtil {

	public static boolean executeOriginalJavaScript(WebViewInterface webViewProxy, String js) {
		if (webViewProxy != null && !TextUtils.isEmpty(js)) {
			// Empty or null script is rejected with false; otherwise the wrapper decides how to
			// treat a javascript: prefix.
			webViewProxy.executeJavascript(js);
			return true;
		}
		return false;
	}

	public static boolean executeOriginalJavaScript(WebView webView, String js) {
		if (webView != null && !TextUtils.isEmpty(js)) {
			if (js.startsWith("javascript:")) {
				webView.loadUrl(js);
			} else {
				webView.loadUrl("javascript:" + js);
			}
			return true;
		}
		return false;
	}

	public static String getEpgJs(String js) {
		if (!TextUtils.isEmpty(js) && !js.startsWith("javascript:")) {
			// Example: Epg.x(); becomes javascript:if(typeof menuWindow ===
			// 'undefined'){Epg.x();}else{menuWindow.Epg.x();}. Already-prefixed script is returned
			// as is, so wrapping twice changes nothing.
			js = "javascript:if(typeof menuWindow === 'undefined'){" + js + "}else{menuWindow." + js + "}";
		}
		return js;
	}

	private static String getFireKeyEventJs(String key, String dataType) {
		StringBuilder sb = new StringBuilder();
		if (!"int".equals(dataType)) {
			// String keys become quoted literals and int keys stay numeric: 13 gives keyCode: 13,
			// while EVENT_MEDIA_END gives keyCode: 'EVENT_MEDIA_END'.
			key = "'" + key + "'";
		}
        // Calls the document's onkeydown handler directly if one is set. Otherwise it dispatches a
        // synthetic UIEvent whose keyCode is redefined, since initUIEvent does not set it.
        sb.append("javascript:").
           append("(function(){").
           append("var _document = window.menuWindow ? menuWindow.document : document;").
           append(      "if(_document.onkeydown){").
           append(      "   _document.onkeydown({keyCode: ").append(key).append(", preventDefault: function(){}});").
           append(      "}else if(_document.createEvent){").
           append(      "   var event = _document.createEvent('UIEvents');").
           append(      "   event.initUIEvent('keydown', true, true, window, 1);").
           append(      "   delete event.keyCode;").
           append(      "   Object.defineProperty(event, 'keyCode', {value: ").append(key).append("});").
           append(      "   _document.dispatchEvent(event);").
           append(      "}").
           append("})();");
		return sb.toString();
	}

	public static String getFireKeyEventJs(String key) {
		return getFireKeyEventJs(key, "string");
	}

	public static String getFireKeyEventJs(int key) {
		return getFireKeyEventJs(String.valueOf(key), "int");
	}
	
}
