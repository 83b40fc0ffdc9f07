/* Stand-in for the Crosswalk web engine's resource client (org.xwalk.core, not served by any
 * registry): XWalkView.setResourceClient feeds it the platform WebView's page events. The
 * defaults let the view load every url itself and ignore the events. */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
