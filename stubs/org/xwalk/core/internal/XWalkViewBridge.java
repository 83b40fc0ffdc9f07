/* Stand-in for the Crosswalk web engine's internal view bridge (org.xwalk.core.internal, not
 * served by any registry): XWalkView keeps one and hands it out through its private getBridge();
 * its settings are the platform WebView's settings. */
package org.xwalk.core.internal;

import android.webkit.WebView;

public class XWalkViewBridge {

    private final XWalkSettings mSettings;

    public XWalkViewBridge(WebView view) {
        mSettings = new XWalkSettings(view.getSettings());
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }
}
