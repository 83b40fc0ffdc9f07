/*
 * Shared setup for the payment tests, which launches the app, takes its "android" bridge and reads
 * back what order results the page was sent. Before each test it starts and resets the stub HTTP
 * server and sets mSeen to the current end of RecordingWebView.LOADED. After each test it ends the
 * activity and removes every context the test added to the server. Tests open the pay screen with
 * openPay, then step the app with expect, runFor, waitQr or waitAnswers. Results are read through
 * next, which walks LOADED from the mSeen cursor, so each recorded load is consumed once.
 */
package com.torrono.ott.lib.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.RecordingWebView;
import com.torrono.ott.erge.activity.WelcomeActivity;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.widget.QrCodeDialog;
import com.velvabex.ott.lib.interaction.webview.WebInteractor;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app launched as on a box, its "android" bridge, and what of the order results reached the page (every
 * javascript: the WebView loaded, in order). Shared by the lib.pay test classes.
 */
public abstract class PayTestBase {

    /**
     * The QR code for an order holds this prefix followed by the id the stub server last issued;
     * waitQr compares the decoded image with exactly that concatenation.
     */
    static final String PAY_URL = "http://127.0.0.1:18080/boss-api/united/order/pay/";


    ActivityController<WelcomeActivity> mController;
    WelcomeActivity mAct;
    WebInteractor mAndroid;
    StubServer mServer;
    /**
     * Index in RecordingWebView.LOADED of the next load next() will examine; loads before it are
     * never looked at again.
     */
    int mSeen;
    /**
     * Filled by serve; end removes each context from its server so a handler added in one test
     * stops answering once that test is over.
     */
    final List<HttpContext> mContexts = new ArrayList<HttpContext>();
    final List<HttpMessage> mAnswers = new ArrayList<HttpMessage>();
    /**
     * A listener tests can hand to HTTP calls; every response message is appended to mAnswers,
     * which waitAnswers polls by count.
     */
    final IOnResponseListener mCollect = new IOnResponseListener() {
        public void onHttpResponse(int command, HttpMessage message) {
            mAnswers.add(message);
        }
    };

    @Before
    public void launch() {
        mController = AppRun.launch();
        mAct = mController.get();
        mAndroid = (WebInteractor) AppRun.bridge(mAct, "android");
        mServer = StubServer.start();
        mServer.reset();
        // Runs after launch and server setup, so loads made while the app starts are skipped by
        // expect and next.
        clear();
    }

    @After
    public void end() {
        // The activity goes through pause, stop and destroy in lifecycle order before the extra
        // server contexts are dropped.
        mController.pause().stop().destroy();
        for (HttpContext context : mContexts) {
            context.getServer().removeContext(context);
        }
    }

    /** Forgets the results the page got so far. */
    void clear() {
        mSeen = RecordingWebView.LOADED.size();
    }

    /** Runs the app (its clock too, for the status polls) until the page gets this order result; returns it. */
    String expect(String head) {
        // The caller's head is part of the match, so expect("0") only accepts a load containing
        // "Epg.onHttpOrderResponse(0".
        final String want = "Epg.onHttpOrderResponse(" + head;
        final String[] found = new String[1];
        AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                // Each poll moves the main looper's clock 300 ms, so delayed tasks such as the
                // status polls get to run before the new loads are scanned.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
                // Order results that do not contain want are consumed here too, so a later expect
                // or next will not see them.
                for (String js = found[0]; found[0] == null && (js = next()) != null; ) {
                    found[0] = js.contains(want) ? js : null;
                }
                return found[0] != null;
            }
        });
        // When idleUntil gives up, the message shows how many loads were recorded in all.
        assertTrue("no " + want + " after " + RecordingWebView.LOADED.size(), found[0] != null);
        return found[0];
    }

    /** The next order result the page got, its \\uXXXX escapes undone; null when there is none. */
    String next() {
        // mSeen advances past every load it inspects, order result or not, so a second call
        // resumes where this one stopped.
        while (mSeen < RecordingWebView.LOADED.size()) {
            String js = RecordingWebView.LOADED.get(mSeen++);
            if (js.contains("Epg.onHttpOrderResponse(")) {
                Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(js);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    // quoteReplacement is needed because the decoded character may be $ or a
                    // backslash, which appendReplacement would otherwise read as a group reference
                    // or an escape.
                    m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
                }
                // appendTail adds the text after the last escape, so a load without escapes is
                // returned unchanged.
                return m.appendTail(sb).toString();
            }
        }
        return null;
    }

    /** Runs the app for n steps of 300 ms of its clock. */
    static void runFor(final int n) {
        // The step is counted after the clock moves, so n of 0 or 1 still runs one step; runFor(3)
        // moves the clock 900 ms.
        AppRun.idleUntil(new AppRun.Condition() {
            int mSteps;

            public boolean met() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
                return ++mSteps >= n;
            }
        });
    }

    ActivityController<PayActivity> openPay(String userId, String params) {
        // The bridge call must start PayActivity; its intent is taken from the welcome activity's
        // shadow and used to build the real activity, which setup drives to resumed.
        mAndroid.startLutongOrder(userId, params, 1);
        Intent intent = shadowOf(mAct).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    /** Waits for the dialog to show the QR code of a new order (not oldOrder); returns its id. */
    String waitQr(final QrCodeDialog dialog, final String oldOrder) {
        AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                String id = mServer.lastOrderId();
                // The id must differ from oldOrder and the image must already read PAY_URL plus
                // that id, so the previous order's QR code, still on screen, does not count.
                return id != null && !id.equals(oldOrder) && (PAY_URL + id).equals(qrText(dialog));
            }
        });
        // Checked again after waiting, because idleUntil may return without the condition having
        // been met.
        assertEquals(PAY_URL + mServer.lastOrderId(), qrText(dialog));
        return mServer.lastOrderId();
    }

    /** What the dialog's QR image says, read back with zxing; null when it shows none. */
    static String qrText(QrCodeDialog dialog) {
        // The first ImageView in a depth-first walk of the dialog's window is taken to be the QR
        // image.
        ImageView image = findImage(dialog.getWindow().getDecorView());
        Bitmap b = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
        if (b == null) {
            return null;
        }
        // Pixels are copied row by row, with the bitmap width as stride, into the ARGB ints that
        // RGBLuminanceSource takes.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any decoding failure, such as an image with no readable code, gives null, so waitQr
            // keeps polling.
            return null;
        }
    }

    static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        // The loop condition is checked on every pass, so a view that is not a ViewGroup runs no
        // iterations; children are searched in order and the first hit wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Makes the stub server answer this path with this status and body for the rest of the test. */
    void fake(String path, final int status, final String body) {
        serve(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                reply(exchange, status, body);
            }
        });
    }

    /** Hands this path of the running stub server to the handler for the rest of the test. */
    void serve(String path, HttpHandler handler) {
        // The running server's root context is kept in the system properties under the class name,
        // a colon and the port; new paths are created on that same HttpServer.
        HttpContext root = (HttpContext) System.getProperties().get(StubServer.class.getName() + ":" + StubServer.PORT);
        mContexts.add(root.getServer().createContext(path, handler));
    }

    void waitAnswers(final int n) {
        AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                // Unlike expect, this condition does not move the clock itself.
                return mAnswers.size() >= n;
            }
        });
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        // The length sent is the byte count of the UTF-8 body, not its character count, so
        // non-ASCII bodies arrive whole; close ends the exchange.
        byte[] data = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
