/*
 * Exposes one JavaScript-callable method that hands a billing page's result code and URL to the
 * callback given at construction, ignoring calls when it is null.
 */
package com.velvabex.ott.lib.interaction.webview;

import android.webkit.JavascriptInterface;

public class CsOrderInteractor {
    private IWebInteractorCallback mWebCallback;

    public CsOrderInteractor(IWebInteractorCallback webCallback) {
        this.mWebCallback = webCallback;
    }

    @JavascriptInterface
    public void orderResult(String resultCode, String resultUrl) {
        if (mWebCallback != null) {
            mWebCallback.onCsOrderResult(resultCode, resultUrl);
        }
    }
}
