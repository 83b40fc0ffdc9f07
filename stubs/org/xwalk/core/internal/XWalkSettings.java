/* Stand-in for the Crosswalk web engine's internal settings (org.xwalk.core.internal, not served
 * by any registry): the cache mode goes to the platform WebView's WebSettings. */
package org.xwalk.core.internal;

import android.webkit.WebSettings;

public class XWalkSettings {

    private final WebSettings mWebSettings;

    XWalkSettings(WebSettings webSettings) {
        mWebSettings = webSettings;
    }

    public void setCacheMode(int cacheMode) {
        mWebSettings.setCacheMode(cacheMode);
    }
}
