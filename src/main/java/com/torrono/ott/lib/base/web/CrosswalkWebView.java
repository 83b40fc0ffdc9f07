/*
 * Adapts a Crosswalk XWalkView to the WebViewInterface API so callers can drive it like any other
 * web view. Most methods forward directly to mWebView. Loading and script methods tolerate a
 * missing view, while navigation, reload, animation, stop and client methods assume it is set.
 * setWebViewClient translates Crosswalk resource-client callbacks into MyWebViewClient calls, and
 * setCacheMode reaches the internal settings by reflection.
 */
package com.torrono.ott.lib.base.web;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.ValueCallback;

import java.lang.reflect.Method;
import java.util.Map;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewBridge;

public class CrosswalkWebView extends WebViewInterface {

	/**
	 * Null after the no-arg constructor until setView assigns it.
	 */
	private XWalkView mWebView;
	
	public CrosswalkWebView(){
		
	}
	
	public CrosswalkWebView(Context context) {
		// Set before the XWalkView is constructed so that this view is created animatable.
		XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW, true);
		mWebView = new XWalkView(context);
	}
	
	public CrosswalkWebView(XWalkView wv) {
		mWebView = wv;
	}
	
	public void initSettings(Context context) {
		mWebView.setHorizontalScrollBarEnabled(false);          // 不显示滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setBackgroundColor(0);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.setFocusable(true);
		mWebView.requestFocus(); 
		// Called last, so the base class disables remote debugging after the view properties are
		// set.
		super.initSettings(context);
	}
        
    public void loadUrl(String url) {
    	if (mWebView != null) {
    		mWebView.load(url, null);
    	}
    }
    
    public void loadUrl(String url, Map<String, String> mWebHeaders) {
    	if (mWebView != null) {
    		// The header map is not passed on; this overload behaves like loadUrl(url).
    		mWebView.load(url, null);
    	}
    }
    
    public void executeJavascript(String js) {
    	if (mWebView != null && js != null) {
    		// Script from JsCommonUtil.getEpgJs starts with javascript:, and the URL-scheme prefix
    		// is removed so only the body is evaluated. Example: javascript:foo() runs as foo().
    		if (js.startsWith("javascript:")) {
    			js = js.replaceAll("^javascript:", "");
    		}
    		mWebView.evaluateJavascript(js, null);
    	}
    }
    
	public void executeJavascript(String js, ValueCallback<String> resultCallback) {
		if (mWebView != null) {
    		// Unlike the one-argument form, this passes js through unchanged, without stripping a
    		// javascript: prefix.
    		mWebView.evaluateJavascript(js, resultCallback);
    	}
	}
    
    public void addJavascriptInterface(Object object, String name) {
    	if (mWebView != null) {
    		mWebView.addJavascriptInterface(object, name);
    	}
    }
    
    @Override
    public void setView(View view) {
    	mWebView = (XWalkView) view;
    }
    
    @Override
    public XWalkView getView() {
    	return mWebView;
    }
    
    @Override
    public void reload() {
    	mWebView.reload(XWalkView.RELOAD_NORMAL);
    }
    
    @Override
    public void goBack() {
    	mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
    }
    
    @Override
    public void goForward() {
    	mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
    }
    
    @Override
    public boolean canGoBack() {
    	return mWebView.getNavigationHistory().canGoBack();
    }
    
    @Override
    public boolean canGoForward() {
    	return mWebView.getNavigationHistory().canGoForward();
    }
    
    @Override
    public void startAnimation(Animation animation) {
    	mWebView.startAnimation(animation);
    }
    
    // 通过反射取得内部的XWalkSettings来设置缓存模式
    @Override
    public void setCacheMode(int cacheMode) {
    	try {
	    	// getBridge is not public on XWalkView, so it is looked up and made accessible by
	    	// reflection; any failure is printed and the cache mode is left unchanged.
	    	Method _getBridge = XWalkView.class.getDeclaredMethod("getBridge");
	    	_getBridge.setAccessible(true);
	    	XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) _getBridge.invoke(mWebView);
	    	XWalkSettings xwalkSettings = xWalkViewBridge.getSettings();
	    	xwalkSettings.setCacheMode(cacheMode);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void setRemoteDebug(boolean enable) {
    	// XWalkPreferences is process-wide, so this affects every XWalkView, not only this one.
    	XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, enable);
    }

	@Override
	public void setWebViewClient(final MyWebViewClient client) {
		// Each callback wraps the event's view in a new CrosswalkWebView, so the client gets a
		// fresh wrapper per event and never this instance; compare views through getView rather
		// than by identity.
		mWebView.setResourceClient(new XWalkResourceClient(null) {
			@Override
			public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
				return client.shouldOverrideUrlLoading(new CrosswalkWebView(view), url);
			}
			
			@Override
			public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(new CrosswalkWebView(view), errorCode, description, failingUrl);
			}
			
			@Override
			public void onLoadFinished(XWalkView view, String url) {
				client.onPageFinished(new CrosswalkWebView(view), url);
			}
			
			@Override
			public void onProgressChanged(XWalkView view, int progressInPercent) {
				client.onProgressChanged(new CrosswalkWebView(view), progressInPercent);
			}
			
		});
		
	}
	
	public void stopLoading() {
		mWebView.stopLoading();
	}

	@Override
	public String getUrl() {
		return mWebView == null ? null : mWebView.getUrl();
	}
	
}
