/*
 * A Robolectric shadow that records each URL passed to WebView.loadUrl in a static list before
 * ShadowWebView handles it; matching filters that list. The list is shared by every WebView in the
 * JVM, and nothing here clears it.
 */
package com.torrono.ott.erge;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The WebView shadow, keeping every URL and javascript: the app loads (the shadow itself keeps only the last). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public static final List<String> LOADED = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected void loadUrl(String url) {
        LOADED.add(url);
        super.loadUrl(url);
    }

    /** The loaded URLs containing every part, in order. */
    public static List<String> matching(String... parts) {
        List<String> found = new ArrayList<String>();
        // Iterating a synchronized list requires holding the list's own lock, so a load on another
        // thread cannot change it mid-loop. With no parts given, every URL matches.
        synchronized (LOADED) {
            for (String url : LOADED) {
                boolean all = true;
                for (String part : parts) {
                    all &= url.contains(part);
                }
                if (all) {
                    found.add(url);
                }
            }
        }
        return found;
    }
}
