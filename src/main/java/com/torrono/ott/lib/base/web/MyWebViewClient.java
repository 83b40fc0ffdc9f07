/*
 * Default no-op client that CrosswalkWebView forwards page events to. Subclasses override only the
 * callbacks they need, and the false returns leave loading and key handling to proceed normally.
 */
package com.torrono.ott.lib.base.web;

import android.view.KeyEvent;

public class MyWebViewClient {

	protected boolean isFirstLoadPage = true;

	public boolean shouldOverrideUrlLoading(WebViewInterface view, String url) {
	    return false;
	}

	public void onReceivedError(WebViewInterface view, int errorCode, String description, String failingUrl) {
		
	}

	public void onProgressChanged(WebViewInterface view, int progressInPercent) {
    	
    }
	
	public void onPageFinished(WebViewInterface view, String url) {
		
	}

	public boolean shouldOverrideKeyEvent(WebViewInterface view, KeyEvent event) {
		return false;
	}
	
}
