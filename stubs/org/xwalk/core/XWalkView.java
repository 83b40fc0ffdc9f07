/* Stand-in for the Crosswalk web engine's view (org.xwalk.core, not served by any registry):
 * the real XWalkView embeds its own Chromium. Here it is the platform android.webkit.WebView,
 * which loads the pages; only the members the project calls are added on top. */
package org.xwalk.core;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xwalk.core.internal.XWalkViewBridge;

public class XWalkView extends WebView {

    public static final int RELOAD_NORMAL = 0;

    private XWalkViewBridge mBridge;

    public XWalkView(Context context) {
        super(context);
        mBridge = new XWalkViewBridge(this);
    }

    // Loads url, or content (HTML) with url as its base when content is given.
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * The mode is ignored and the WebView's plain reload runs; in Crosswalk, RELOAD_IGNORE_CACHE
     * reloads without the cache.
     */
    public void reload(int mode) {
        reload();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    // Hands the platform WebView's page events to the Crosswalk resource client.
    public void setResourceClient(final XWalkResourceClient client) {
        // This also sets a WebChromeClient, which drops any set on the view before; Crosswalk's
        // setResourceClient leaves that to its separate XWalkUIClient.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                client.onProgressChanged(XWalkView.this, newProgress);
            }
        });
    }

    // Private as in Crosswalk: callers reach it by reflection.
    private XWalkViewBridge getBridge() {
        return mBridge;
    }
}
