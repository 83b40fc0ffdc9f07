/*
 * Engine-neutral web view contract used by the callback and script helpers, with CrosswalkWebView
 * as one implementation. Subclasses implement every operation; only initSettings has a body.
 */
package com.torrono.ott.lib.base.web;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.ValueCallback;

import java.util.Map;

public abstract class WebViewInterface {

	// Initiate Properties
	public void initSettings(Context context) {
		// Runs the subclass's setRemoteDebug, so an override of initSettings should still call
		// super to keep debugging off.
		setRemoteDebug(false);// default disable
	}

    public abstract void loadUrl(String url);
    
    public abstract void loadUrl(String url, Map<String, String> mWebHeaders);
    
    public abstract void executeJavascript(String js);
    
	public abstract void executeJavascript(String js, ValueCallback<String> resultCallback);

    public abstract void addJavascriptInterface(Object object, String name);

    public abstract void setView(View view);
    
	public abstract View getView();
	
	public abstract void reload();
	
	public abstract void goBack();
	
	public abstract void goForward();
	
	public abstract boolean canGoBack();
	
	public abstract boolean canGoForward();
	
	public abstract void startAnimation(Animation animation);
	
	public abstract void setCacheMode(int cacheMode);

	public abstract void setRemoteDebug(boolean enable);

	public abstract void setWebViewClient(final MyWebViewClient client);

	public abstract void stopLoading();
	
	public abstract String getUrl();
	
}
