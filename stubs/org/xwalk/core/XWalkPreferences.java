/* Stand-in for the Crosswalk web engine's preferences (org.xwalk.core, not served by any
 * registry): remote debugging switches the platform WebView's contents debugging; the platform
 * WebView is an ordinary View, so it is always animatable. */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {

    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";

    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        } else if (!ANIMATABLE_XWALK_VIEW.equals(key)) {
            throw new IllegalArgumentException("unknown preference " + key);
        }
    }
}
