/*
 * Drives the page's bridge, mAndroid, through one pay channel after another under Robolectric.
 * initLutongOrderUtils picks the channel and product, and later permission, order and cancel calls
 * act on that choice until the next init. Each expect names the callback the page must get next,
 * in order. The shared server mServer lets a test tie a callback's text to the order it made
 * through lastOrderId. ShadowImplicitBind lets the one test that needs it bind the billing plugin
 * service with an intent that names only an action.
 */
package com.torrono.ott.lib.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.ott.plugin.service.BillingPluginService;
import com.sdk.commplatform.Commplatform;
import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.RecordingWebView;
import com.torrono.ott.lib.pay.bjlt.BjltOrderUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each channel's own order flow, chosen by the page through initLutongOrderUtils(channel, product). The
 * vendors' cashiers are stand-ins that never take a payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PayChannelTest extends PayTestBase {

    /** A box that, like Android up to targetSdkVersion 20, binds a service by its action alone. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowImplicitBind extends ShadowContextImpl {
        /**
         * Overriding the check with an empty body means an intent with no package or component is
         * never refused, so bindService can reach a service registered for that action alone.
         */
        @Implementation
        protected void validateServiceIntent(Intent service) {
        }
    }

    /**
     * Two channels report the unpaid result of their cashier app with their own codes. Two more
     * first check permission and then order. One channel keeps its permission code in a static
     * field. The last channel sends nothing at all while unpaid.
     */
    @Test
    public void cashierAppChannelsReportTheUnpaidPayment() throws Exception {
        mAndroid.initLutongOrderUtils("alibaba", "dreg");
        mAndroid.startLutongOrder("a1", "month", 1);
        // After the first init, the order goes straight to the channel's cashier. Nothing pays, so
        // the failure comes back with its message text.
        assertTrue(expect("102, -255, ").contains("付款失败"));
        // after a made order, a plan the server refuses (9) is reported, not the old order paid again
        mAndroid.startLutongOrder("a1", "9", 1);
        expect("102, 110010, ");

        mAndroid.initLutongOrderUtils("skyworth", "dreg");
        mAndroid.startLutongOrder("a1", "month", 1);
        // The same two calls on the next channel give another code, 1, and a "not paid" message.
        // Channel codes are passed to the page as they are, not mapped to one common set.
        assertTrue(expect("102, 1, ").contains("not paid"));
        mAndroid.startLutongOrder("a1", "9", 1);
        expect("102, 110008, ");

        mAndroid.initLutongOrderUtils("guizhou_sarft", "xfjst");
        mAndroid.startLutongCheckPermisson("a1");
        expect("101, 6, ");
        mAndroid.startLutongOrder("a1", "month", 1);
        // The message names the order the server made, so an order really was added before the
        // cashier ran.
        assertTrue(expect("102, 110018, ").contains(mServer.lastOrderId() + " not paid"));
        mAndroid.startLutongOrder("a1", "9", 1);
        expect("102, 110008, ");
        mAndroid.releaseLutongOrder();
        mAndroid.initLutongOrderUtils("guizhou_sarft", "dreg"); // no Wangsu app code for this product
        mAndroid.startLutongOrder("a1", "month", 1);
        // The channel fails before any order and says which setting it lacks. The product given to
        // init decides whether the channel is set up.
        assertTrue(expect("102, 110005, ").contains("appSecret"));
        mAndroid.releaseLutongOrder();

        mAndroid.initLutongOrderUtils("beijing_united", "dreg");
        mAndroid.startLutongCheckPermisson("a1");
        expect("101, 6, ");
        // The permission code also stays in a static field of BjltOrderUtil, so it can be read
        // from outside the callback.
        assertEquals(6, BjltOrderUtil.getmPermissonCode());
        mAndroid.startLutongOrder("a1", "year", 1);
        // A success code here only says the order request went through: the callback carries the
        // plan type, yet the user is still not ordered.
        assertTrue(expect("102, 0, ").contains("\"orderType\":\"year\""));
        assertFalse(mAndroid.isLutongOrdered("a1"));

        mAndroid.initLutongOrderUtils("HuanPay", "dreg");
        mAndroid.startLutongCheckPermisson("a1");
        mAndroid.startLutongOrder("a1", "month", 1);
        // The app runs for a while, and next() must still find no callback: this channel answers
        // neither the check nor the unpaid order.
        runFor(5);
        assertNull(next());
        assertFalse(mAndroid.isLutongOrdered("a1"));
    }

    @Test
    public void xiaomiPaysThroughItsSdkOrFallsBackToTheQrCode() throws Exception {
        mAndroid.initLutongOrderUtils("xiaomi", "dreg");
        mAndroid.startLutongOrder("x1", "month", 1);
        // On an ordinary box model the channel reports -2 with the new order id and starts no
        // activity. That is the QR-code fallback named in the test.
        assertTrue(expect("102, -2, ").contains(mServer.lastOrderId()));
        mAndroid.startLutongOrder("x1", "9", 1);
        expect("102, 110008, ");
        assertNull(shadowOf(mAct).getNextStartedActivity());

        // Once the model is set, the same order call starts PayActivity with the channel id as an
        // extra, instead of calling back.
        ShadowBuild.setModel("MiBOX_iCNTV");
        mAndroid.startLutongOrder("x1", "month", 1);
        Intent intent = shadowOf(mAct).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("xiaomi", intent.getStringExtra("key_channel_id"));
        mAndroid.releaseLutongOrder();
    }

    /**
     * The loop runs the cashier round trip twice, first unpaid and then paid. Returning RESULT_OK
     * from the cashier is never taken as payment: the channel asks the server about the order.
     */
    @Test
    public void domyboxQueriesTheOrderWhenTheCashierReturns() throws Exception {
        mAndroid.initLutongOrderUtils("domybox", "dreg");
        for (String outcome : new String[] {"new", "paid"}) {
            mAndroid.startLutongOrder("d1", "month", 1);
            // The cashier is started for a result only after the order is added, which happens
            // asynchronously, so the test idles until a started intent shows up.
            AppRun.idleUntil(new AppRun.Condition() {
                public boolean met() {
                    return shadowOf(mAct).peekNextStartedActivityForResult() != null;
                }
            });
            ShadowActivity.IntentForResult cashier = shadowOf(mAct).getNextStartedActivityForResult();
            assertEquals("com.hiveview.pay.cashpay", cashier.intent.getAction());
            assertEquals(12015, cashier.requestCode);
            // Amount, duration and request code are fixed by the channel for the month plan, and
            // appendAttr is JSON that carries the server's order id.
            assertEquals("15.0", cashier.intent.getStringExtra("cashAmt"));
            assertEquals(720, cashier.intent.getIntExtra("chargingDuration", 0));
            String order = mServer.lastOrderId();
            assertEquals(order, new JSONObject(cashier.intent.getStringExtra("appendAttr")).getString("orderId"));
            if (outcome.equals("paid")) {
                mServer.payOrder(order);
            }
            // The same RESULT_OK gives 0 when the server has the order as paid and 110017 when it
            // does not.
            shadowOf(mAct).receiveResult(cashier.intent, Activity.RESULT_OK, null);
            assertTrue(expect(outcome.equals("paid") ? "102, 0, " : "102, 110017, ").contains(order));
        }
        mAndroid.startLutongOrder("d1", "9", 1);
        expect("102, 110008, ");
        // A plan the server refuses ends in a callback and never opens the cashier.
        assertNull(shadowOf(mAct).getNextStartedActivityForResult());
        mAndroid.releaseLutongOrder();
    }

    @Test
    @Config(shadows = ShadowImplicitBind.class)
    public void jiangsuyuemeAsksTheBillingServiceOverAidl() throws Exception {
        // a box with the billing plugin installed: its service answers the bind by the action
        Intent action = new Intent("com.ott.plugin.service.IMyService");
        // The real service's binder, from setupService, is registered for the action intent. The
        // channel's bind then connects to it, and the channel talks to it over AIDL.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(action,
                new ComponentName("com.ott.plugin", BillingPluginService.class.getName()),
                Robolectric.setupService(BillingPluginService.class).onBind(action));
        mAndroid.initLutongOrderUtils("jiangsuyueme", "dreg");
        // Gives the bind time to connect before the first call needs the service.
        runFor(2);
        mAndroid.startLutongCheckPermisson("j1");
        expect("101, -1, ");
        expect("103, 110019, "); // the expired order's renewal is cancelled
        mAndroid.startLutongOrder("j1", "month", 1);
        // The plugin's message names the order, the product and the fee, so the order id the
        // server made reaches the billing service.
        assertTrue(expect("102, 1, ").contains("order " + mServer.lastOrderId() + " for product 99000254, fee 1500: not paid"));
        assertFalse(mAndroid.isLutongOrdered("j1"));
    }

    @Test
    public void unicomTianjinRenewsManuallyOrAutomaticallyAndCancels() throws Exception {
        mAndroid.initLutongOrderUtils("unicom_tianjin", "dreg");
        // On this channel, init alone sends a 107 callback.
        expect("107, 0, ");
        // The plan is passed as JSON with a config id and a renewal type, not as a plain plan
        // name.
        mAndroid.startLutongOrder("t1", "{\"orderConfigId\":\"3\",\"continueType\":\"stop\"}", 1);
        assertTrue(expect("102, 110018, ").contains("not paid"));
        mAndroid.startLutongOrder("t1", "9", 1);
        expect("102, 110008, ");
        // Cancelling with no paid order gives its own code, 110021.
        mAndroid.cancelOrder("t1");
        expect("103, 110021, ");

        // setPaidForTest is static, so it is reset in finally; otherwise later tests would see
        // paid results.
        Commplatform.setPaidForTest(true);
        try {
            mAndroid.startLutongOrder("t1", "{\"orderConfigId\":\"3\",\"continueType\":\"auto\"}", 1);
            expect("102, 0, ");
            assertTrue(mAndroid.isLutongOrdered("t1"));
            mAndroid.startLutongOrder("t1", "month", 1);
            // A second order while the user is ordered is refused with 110022.
            expect("102, 110022, ");
            mAndroid.cancelOrder("t1");
            // A cancel that goes through gives two callbacks: first 100, then 0 with the order id.
            expect("103, 100, ");
            assertTrue(expect("103, 0, ").contains(mServer.lastOrderId()));
        } finally {
            Commplatform.setPaidForTest(false);
        }
        mAndroid.releaseLutongOrder();
    }
}
