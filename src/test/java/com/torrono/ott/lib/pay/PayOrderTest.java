/*
 * Runs the default channel's order calls from the page bridge through PayActivity and its QR
 * dialog, and runs HttpController directly, all against the local server of PayTestBase. The
 * server's state is changed with payOrder, failOrder, fake and serve. openPay starts the activity,
 * and waitQr gives the order behind the dialog's QR code. The HttpController tests post with
 * mCollect, whose answers gather in mAnswers. Latches hold a server handler open so that close can
 * act while a request is still in flight.
 */
package com.torrono.ott.lib.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.RecordingWebView;
import com.torrono.ott.lib.pay.entity.QueryConfigRequest;
import com.torrono.ott.lib.pay.http.HttpController;
import com.torrono.ott.lib.pay.http.HttpProtocol;
import com.torrono.ott.lib.pay.http.IOnProgressChangeListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.widget.QrCodeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The order calls of the page's "android" bridge on the default channel (config.txt: letv, product dreg),
 * through PayActivity and its QR dialog, and the failures the order code checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PayOrderTest extends PayTestBase {

    @Test
    public void defaultChannelOrdersThroughTheQrDialogUntilPaid() throws Exception {
        mAndroid.initLutongOrderUtils();
        mAndroid.startLutongCheckPermisson("u1");
        assertTrue(expect("101, 6, ").contains("not ordered"));
        assertFalse(mAndroid.isLutongOrdered("u1"));

        ActivityController<PayActivity> pay = openPay("u1", "month");
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        // The dialog opens on the first pay option, and that option's order is made first.
        String weixinOrder = waitQr(dialog, null);
        assertEquals(QrCodeDialog.ID_PAY_OPTION_WEIXIN, dialog.getCurPayOptions());

        // alipay makes its own order; back on weixin its order and QR code are reused
        dialog.findViewById(QrCodeDialog.ID_PAY_OPTION_ALIPAY).requestFocus();
        // Moving focus to the other option makes a second, separate order.
        String alipayOrder = waitQr(dialog, weixinOrder);
        assertNotEquals(weixinOrder, alipayOrder);
        dialog.findViewById(QrCodeDialog.ID_PAY_OPTION_WEIXIN).requestFocus();
        // Going back shows the first option's QR code again with the same order, and no third
        // order is made, since the last order is still the second one.
        assertEquals(PAY_URL + weixinOrder, qrText(dialog));
        assertEquals(alipayOrder, mServer.lastOrderId());
        // Polling runs for a while with nothing paid, so no callback may arrive.
        runFor(20);

        // the user pays the weixin order: the polling sees it
        assertTrue(mServer.payOrder(weixinOrder));
        String paid = expect("102, 0, ");
        // The callback JSON names the paid order and its status. The dialog closes and PayActivity
        // finishes.
        assertTrue(paid, paid.contains("\"orderId\":\"" + weixinOrder + "\"") && paid.contains("\"status\":\"paid\""));
        assertFalse(dialog.isShowing());
        assertTrue(pay.get().isFinishing());
        assertTrue(mAndroid.isLutongOrdered("u1"));
        // Ordered state is kept per user: a different user id stays not ordered.
        assertFalse(mAndroid.isLutongOrdered("u2"));

        mAndroid.startLutongCheckPermisson("u1");
        assertTrue(expect("101, 0, ").contains(weixinOrder));
        mAndroid.queryOrderStatus(alipayOrder);
        // Querying the second, unpaid order reports the pay channel it was made for.
        assertTrue(expect("106, 0, ").contains("\"payChannelType\":\"zhifubao\""));
        mAndroid.getOrderUnexpiredList("u1");
        // The unexpired list counts only the paid order, while the history counts both.
        assertTrue(expect("104, 0, ").contains("\"total\":1"));
        mAndroid.getOrderHistoryList("u1", 1, 10);
        assertTrue(expect("105, 0, ").contains("\"total\":2"));
        mAndroid.getOrderList("u1", 2, 1);
        String page2 = expect("105, 0, ");
        // Page 2 with a page size of 1 holds the first order, so the list puts the later order
        // first.
        assertTrue(page2, page2.contains("\"current\":2") && page2.contains(weixinOrder) && !page2.contains(alipayOrder));
        mAndroid.cancelOrder("u1");
        // The cancel callback names the second order, not the paid one.
        assertTrue(expect("103, 0, ").contains(alipayOrder));
        mAndroid.releaseLutongOrder();
        pay.pause().stop().destroy();
    }

    @Test
    public void defaultChannelReportsAFailedPaymentAndACancelledDialog() throws Exception {
        mAndroid.initLutongOrderUtils();
        ActivityController<PayActivity> pay = openPay("u2", "day");
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        String order = waitQr(dialog, null);
        // When the server marks the order failed, the page gets -1 with that status, and the user
        // stays not ordered.
        assertTrue(mServer.failOrder(order));
        assertTrue(expect("102, -1, ").contains("\"status\":\"failed\""));
        assertFalse(mAndroid.isLutongOrdered("u2"));
        pay.pause().stop().destroy();

        pay = openPay("u2", "day");
        dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        waitQr(dialog, order);
        // Cancelling the dialog reports 110017 and finishes PayActivity.
        dialog.cancel();
        expect("102, 110017, ");
        assertTrue(pay.get().isFinishing());
        pay.pause().stop().destroy();
    }

    @Test
    public void orderCallsReportWhatIsMissingOrBroken() throws Exception {
        mAndroid.initLutongOrderUtils();
        // Empty input is checked before any request: an empty user gives 110005, an empty plan
        // gives 110004, and an empty order id gives 110008.
        mAndroid.startLutongCheckPermisson("");
        expect("101, 110005, ");
        mAndroid.startLutongOrder("u3", "", 1);
        expect("102, 110004, ");
        mAndroid.queryOrderStatus("");
        expect("106, 110008, ");

        // The body says code 0, yet HTTP 500 still gives 110014, so the status code is checked
        // before the body.
        fake("/boss-api/united/order/auth", 500, "{\"code\":0}");
        mAndroid.startLutongCheckPermisson("u3");
        expect("101, 110014, ");
        assertFalse(mAndroid.isLutongOrdered("u3"));

        // A reply that is not JSON gives 110013 for both the query and the order add. When the
        // order add fails, PayActivity finishes.
        fake("/boss-api/united/order/get", 200, "<html>busy</html>");
        mAndroid.queryOrderStatus("1");
        expect("106, 110013, ");

        fake("/boss-api/united/order/add", 200, "<html>busy</html>");
        ActivityController<PayActivity> pay = openPay("u3", "month");
        expect("102, 110013, ");
        assertTrue(pay.get().isFinishing());
        pay.pause().stop().destroy();
    }

    /** Leaving the app and coming back keeps the running order: its polling sees the payment. */
    @Test
    public void theRunningOrderGoesOnWhenTheUserComesBack() throws Exception {
        mAndroid.initLutongOrderUtils();
        ActivityController<PayActivity> pay = openPay("u4", "month");
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        String order = waitQr(dialog, null);
        // While the activity is stopped and restarted, no callback comes, the dialog stays open
        // and no new order is made. The same order's polling then sees the payment.
        pay.pause().stop();
        runFor(5);
        pay.restart().resume();
        runFor(5);
        assertNull(next());
        assertTrue(dialog.isShowing());
        assertEquals(order, mServer.lastOrderId());
        assertTrue(mServer.payOrder(order));
        assertTrue(expect("102, 0, ").contains(order));
        pay.pause().stop().destroy();
    }

    /** The server refuses the order for the other pay option: that is reported, not the old order shown again. */
    @Test
    public void aRefusedOrderForTheOtherPayOptionIsReported() throws Exception {
        mAndroid.initLutongOrderUtils();
        ActivityController<PayActivity> pay = openPay("u5", "month");
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        waitQr(dialog, null);
        // A server refusal, code 110004 in the body, reaches the page as 110013, and PayActivity
        // finishes.
        fake("/boss-api/united/order/add", 200, "{\"code\":110004,\"msg\":\"busy\"}");
        dialog.findViewById(QrCodeDialog.ID_PAY_OPTION_ALIPAY).requestFocus();
        expect("102, 110013, ");
        assertTrue(pay.get().isFinishing());
        pay.pause().stop().destroy();
        // No more callbacks after that, so the first order's polling stopped with the activity.
        runFor(2);
        assertNull(next());
    }

    /** close() stops a running request: its reply never comes, even with no request after it. */
    @Test
    public void aClosedRequestIsStopped() throws Exception {
        // asked shows the request reached the server. held keeps the handler from replying until
        // after close has run.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch held = new CountDownLatch(1);
        serve("/boss-api/united/order/get", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                asked.countDown();
                try {
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                reply(exchange, 200, "{\"code\":0}");
            }
        });
        HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, "{\"orderId\":\"1\"}", null, mCollect);
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        // close is keyed by command, so it drops the request of that command that is in flight.
        // Its later reply is never passed to mCollect.
        HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS);
        held.countDown();
        runFor(10);
        assertEquals(0, mAnswers.size());
    }

    /** PayActivity drops a request when the pay option changes: a closed request never answers. */
    @Test
    public void aClosedRequestNeverAnswersAndTheNextOneOfItsCommandDoes() throws Exception {
        final CountDownLatch slow = new CountDownLatch(1);
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        serve("/boss-api/united/order/get", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                requests.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
                try {
                    // Only the first request waits, up to 10 seconds, so the second gets its reply
                    // first.
                    slow.await(body.contains("first") ? 10 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                reply(exchange, 200, "{\"echo\":" + body + "}");
            }
        });
        HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, "{\"orderId\":\"first\"}", null, mCollect);
        // Waits until the first request has reached the server, so close hits a request that is
        // really in flight.
        AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return requests.size() == 1;
            }
        });
        HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS);
        HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, "{\"orderId\":\"second\"}", null, mCollect);
        waitAnswers(1);
        // The held first request is let go after the second has answered. The single answer,
        // echoing the second order id, shows the late reply was dropped.
        slow.countDown();
        runFor(5);
        assertEquals(1, mAnswers.size());
        assertEquals("{\"echo\":{\"orderId\":\"second\"}}", HttpMessageUtil.getString(mAnswers.get(0)));
        // The body goes out as application/json.
        assertEquals("application/json {\"orderId\":\"first\"}", requests.get(0));
    }

    @Test
    public void anUploadGoesOnFromItsPointWithProgressAndAGetCarriesItsParameters() throws Exception {
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            // Each byte is set from its index, so the first byte of the uploaded body shows where
            // the upload started.
            data[i] = (byte) (i * 7);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        HttpHandler echo = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                        + exchange.getRequestHeaders().getFirst("Content-Range") + " " + body.length + " " + (body.length > 0 ? body[0] : 0));
                reply(exchange, 200, "{\"code\":0}");
            }
        };
        serve("/boss-api/http/upload", echo);
        serve("/boss-api/GetConfig", echo);
        final List<Long> progress = new ArrayList<Long>();
        // Starting at offset 40000 of the 100000-byte file, the upload sends the remaining 60000
        // bytes. It uses a Content-Range of 40000-99999/100000, and the body begins with
        // data[40000].
        HttpController.getInstance().httpUploadPointCustom(HttpProtocol.COMMAND_UPLOAD_FILE, 40000, "name=up.bin",
                file.getPath(), null, mCollect, new IOnProgressChangeListener() {
                    public void onProgressChange(long position, long total) {
                        // A report whose total is not the file length is stored as -1, which then
                        // fails the checks on the first value, the last value and the order of
                        // values.
                        progress.add(total == 100000 ? position : -1);
                    }
                });
        // QueryConfig sends a GET with the map as its query string. It has no Content-Range and an
        // empty body, so the handler logs null, 0 and 0.
        HttpController.getInstance().QueryConfig(true, new QueryConfigRequest(Collections.singletonMap("app", "儿歌 1")), null, mCollect);
        waitAnswers(2);
        assertTrue(seen.toString(), seen.contains("POST name=up.bin bytes 40000-99999/100000 60000 " + data[40000]));
        assertTrue(seen.toString(), seen.contains("GET app=儿歌 1 null 0 0"));
        assertEquals("{\"code\":0}", HttpMessageUtil.getString(mAnswers.get(0)));
        // Progress starts at the offset, ends at the full length and rises strictly at every step.
        assertEquals(40000L, (long) progress.get(0));
        assertEquals(100000L, (long) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
    }
}
