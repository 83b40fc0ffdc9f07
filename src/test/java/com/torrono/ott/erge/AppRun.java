/*
 * Drives a Robolectric copy of the app. launch starts the stub server, builds WelcomeActivity
 * through its lifecycle, then polls with idleUntil until a WebView appears in the window. Polling
 * alternates running queued main-looper tasks with short sleeps so that background threads can
 * post their results. The other helpers find that WebView with a depth-first walk of the decor
 * view and read state from its shadow or by reflection. exits guards System.exit with a temporary
 * SecurityManager.
 */
package com.torrono.ott.erge;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torrono.ott.erge.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it starts on a box: the stub server, then the launcher activity, whose main looper
 * is run until the EPG page is open. Helpers for tests and the start.
 */
public class AppRun {

    public interface Condition {
        boolean met();
    }

    /** Launches WelcomeActivity and runs its handlers until its WebView exists (at most 10 s). */
    public static ActivityController<WelcomeActivity> launch() {
        // Started before the activity is built, so the server is already up when setup runs the
        // activity's lifecycle.
        StubServer.start();
        // setup() runs create, start, postCreate, resume and visible. The result of the wait below
        // is not checked, so the controller is returned even if no WebView appeared within 10 s.
        final ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idleUntil(new Condition() {
            public boolean met() {
                return webView(controller.get()) != null;
            }
        });
        return controller;
    }

    /** Runs the main looper, and lets other threads work, until the condition holds or 10 s pass. */
    public static boolean idleUntil(Condition condition) {
        // 200 rounds with up to 50 ms of sleep give about 10 s, plus the time the looper tasks
        // take. The condition is checked after each idle, so an already-met condition costs no
        // sleep.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.met()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false.
                return false;
            }
        }
        return false;
    }

    public static WebView webView(android.app.Activity activity) {
        // Returns null when the window holds no WebView.
        return findWebView(activity.getWindow().getDecorView());
    }

    /** The last URL (a page, or the javascript: the app ran) that the app loaded into its WebView. */
    public static String lastLoaded(android.app.Activity activity) {
        // Reads the Robolectric shadow, so only the most recent load is visible; RecordingWebView
        // keeps the full list.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    public static Object bridge(android.app.Activity activity, String name) {
        // Returns the object the app registered under this JavaScript interface name, or null if
        // there is none.
        return shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    /** The key listener the app set on its WebView (the WebView shadow hands no keys to it). */
    public static View.OnKeyListener keyListener(View view) {
        // View keeps its listeners in a hidden object reached through getListenerInfo; both are
        // read by reflection, giving null when no key listener was set.
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(view, "getListenerInfo"), "mOnKeyListener");
    }

    /** Runs the action with System.exit refused; true when the app tried to end the JVM with status 0. */
    public static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so only checkExit refuses; otherwise
        // restoring the previous manager in finally could itself be refused.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
            }

            public void checkExit(int status) {
                // The status travels in the message, which the catch below compares with "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            // A nonzero exit status, or a SecurityException thrown for another reason, gives
            // false; other exceptions from the action pass through.
            return "exit 0".equals(e.getMessage());
        } finally {
            // The previous manager is restored on every path, so a failing action does not leave
            // exits refused for later tests.
            System.setSecurityManager(previous);
        }
    }

    /**
     * Searches depth-first in child order, and the first WebView found wins.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
