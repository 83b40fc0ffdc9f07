/* Stand-in for the Crosswalk web engine's navigation history (org.xwalk.core, not served by any
 * registry): reads and moves the platform WebView's back/forward list. */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final WebView mView;

    XWalkNavigationHistory(WebView view) {
        mView = view;
    }

    public boolean canGoBack() {
        return mView.canGoBack();
    }

    public boolean canGoForward() {
        return mView.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        mView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}
