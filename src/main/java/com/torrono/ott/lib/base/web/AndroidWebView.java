/*
 * Implements WebViewInterface on top of the platform WebView and forwards each call to the wrapped
 * mWebView. The view comes from a constructor or from setView; the no-argument constructor leaves
 * it null. Only initSettings, both loadUrl methods, executeJavascript and getUrl check for a null
 * view, so with that constructor setView must come first. setWebViewClient passes platform
 * callbacks to MyWebViewClient, wrapping each callback's WebView in a new AndroidWebView so the
 * client never sees the platform type.
 */
package com.torrono.ott.lib.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * Description: Android WebView imp <br>
 * 
 * @see WebViewInterface
 * @see {@link WebView}
 */
public class AndroidWebView extends WebViewInterface {

    private WebView mWebView;

    public AndroidWebView() {
    }

    public AndroidWebView(Context context) {
        mWebView = new WebView(context);
    }

    public AndroidWebView(WebView webView) {
        this.mWebView = webView;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
    @Override
    public void initSettings(Context context) {
        // Without a view, all setup is skipped, including the base class part.
        if (mWebView != null) {

            WebSettings setting = mWebView.getSettings();

            // 支持java脚本
            setting.setJavaScriptEnabled(true);

            setting.setPluginState(WebSettings.PluginState.ON);

            // 支持缩放
            setting.setSupportZoom(true);
            //不支持缩放bar
            setting.setBuiltInZoomControls(false);
            // 缩放至屏幕的大小
            setting.setUseWideViewPort(true);
            // 设置是否使用概览模式加载页面
            setting.setLoadWithOverviewMode(true);

            setting.setDomStorageEnabled(true);
            setting.setDatabaseEnabled(true);
            String dir = context.getApplicationContext()
    				.getCacheDir().getAbsolutePath();
            setting.setAllowFileAccess(true);
            setting.setAppCacheEnabled(true);
            // 1024 * 1024 * 8 is 8,388,608 bytes, the size limit for the application cache kept in
            // the app's cache directory.
            setting.setAppCacheMaxSize(1024 * 1024 * 8);
            
            setting.setAppCachePath(dir);
            // Only API levels below 19 get an explicit database path, built from the package name.
            if (Build.VERSION.SDK_INT < 19) {
            	String databaseDir = "/data/data/" + context.getPackageName() + "/databases/";
                setting.setDatabasePath(databaseDir);
            }

            // 滚动条不可见
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);

            // 背景透明
            mWebView.setBackgroundColor(0x000000);

            // 软件渲染
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // 获取焦点
            mWebView.setFocusable(true);
            mWebView.requestFocus();

            // The base class setup runs last, after every WebView setting above.
            super.initSettings(context);
        }
    }

    @Override
    public void loadUrl(String url) {
        Log.i("info", "start load url is " + url);
        Log.i("info", "start load url time is " + System.currentTimeMillis());
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> mWebHeaders) {
        if (mWebView != null) {
            mWebView.loadUrl(url, mWebHeaders);
        }
    }

    @Override
    public void executeJavascript(String url) {
        if (mWebView != null && url != null) {
            // Plain script text becomes a javascript: URL, e.g. "play()" becomes
            // "javascript:play()". Text that already has the prefix is loaded unchanged, and a
            // null script is ignored.
            if (!url.startsWith("javascript:")) {
                url = "javascript:" + url;
            }
            Log.i("info", "webView js : " + url);
            mWebView.loadUrl(url);
        }
    }

    /**
     * This overload and setRemoteDebug both do nothing, so a callback passed here is never called.
     */
    @Override
	public void executeJavascript(String url, ValueCallback<String> callback) {
		// not implement in android api
	}
    
    @Override
    public void setWebViewClient(final MyWebViewClient client) {
    	// A new wrapper is made for each callback, so wrappers are never identical objects, but
    	// all of them act on the same underlying WebView and page.
    	mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(new AndroidWebView(view), url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(new AndroidWebView(view), errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(new AndroidWebView(view), url);
            }
            
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            	return client.shouldOverrideKeyEvent(new AndroidWebView(view), event);
            }
        });
        // Only progress changes are forwarded from the chrome client; other chrome events keep the
        // platform behaviour.
        mWebView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		client.onProgressChanged(new AndroidWebView(view), newProgress);
        	}
        });
    }

    @Override
    public void setView(View view) {
        mWebView = (WebView) view;
    }

    @Override
    public WebView getView() {
        return mWebView;
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    @Override
    public void startAnimation(Animation animation) {
        mWebView.startAnimation(animation);
    }

	@Override
	public void setCacheMode(int cachemode) {
		WebSettings setting = mWebView.getSettings();
		setting.setCacheMode(cachemode);
	}

	@Override
	public void setRemoteDebug(boolean enable) {
		// Not implement in android webView.
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		mWebView.addJavascriptInterface(object, name);
	}

	@Override
	public void stopLoading() {
		mWebView.stopLoading();
	}
	
	@Override
	public String getUrl(){
		// Unlike most methods here, this one returns null instead of throwing when no view is set.
		return mWebView == null ? null : mWebView.getUrl();
	}
}
