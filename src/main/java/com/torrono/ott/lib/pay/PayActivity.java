/*
 * Runs a QR-code payment flow inside an activity. It reads the user, channel, product and order
 * parameters from the launch intent, posts an order request, turns the returned QR string into a
 * bitmap shown in a dialog, and then polls the order status on a handler with growing delays until
 * the status is paid or failed. Server replies arrive in onHttpResponse, which passes them to
 * processOrderNumber or processGetOrderStatus. The mIsOrdering flag ties the parts together,
 * because polling, cancel reporting and dialog teardown all check it. Each result goes through
 * callbackOrderResult, which notifies the static callback in LtPayOrderUtil when one is set and
 * then finishes the activity.
 */
package com.torrono.ott.lib.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.torrono.ott.lib.pay.constant.OrderConstants;
import com.torrono.ott.lib.pay.constant.OrderResponseCode;
import com.torrono.ott.lib.pay.http.HttpController;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.HttpProtocol;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.ltpay.LtPayOrderUtil;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCommonUtil;
import com.torrono.ott.lib.pay.util.QrcodeUtil;
import com.torrono.ott.lib.pay.widget.QrCodeDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements IOnResponseListener {

    private String mOrderId;
    /**
     * Raw QR content from the last successful order reply; order() renders it into a 200 by 200
     * bitmap.
     */
    private String mQrCode;
    private String mPayStatus;
    /**
     * Maps a pay option id from the dialog to the order id created for it, so switching back to an
     * option can poll that order instead of creating a new one.
     */
    private HashMap<Integer, String> mOrderIdCache = new HashMap<Integer, String>();
    /**
     * True while an order is being created or polled; the handler polls only while it is set, and
     * the cancel, dismiss and hide paths report a cancellation only while it is set.
     */
    private boolean mIsOrdering;
    /**
     * Counts the status polls sent since the last order() call and selects the delay tier in
     * sendQrCodeRefreshRequest.
     */
    private int mOrdingRefreshCount;

    private String mProductID;
    private String mChannelID;
    private String mUserId;
    /**
     * The request inputs are kept in fields so that the focus listener can create a new order for
     * another pay option with the same parameters.
     */
    private String mOrderParams;
    private int mOrderCount;

    private QrCodeDialog mQrDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per activity, so a return to the activity keeps the running order.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (mQrDialog != null) {
            mQrDialog.dismiss();
        }
    }

    private void initData() {
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle == null) {
            // With no extras the activity closes without calling callbackOrderResult, so no
            // callback is sent.
            this.finish();

        } else {
            this.mUserId = extraBundle.getString("key_user_id");
            this.mChannelID = extraBundle.getString("key_channel_id");
            this.mProductID = extraBundle.getString("key_product_id");
            this.mOrderParams = extraBundle.getString("key_order_params");
            // getInt returns 0 when the key is absent; orderProduct then raises the count to 1.
            this.mOrderCount = extraBundle.getInt("key_order_count");
            this.orderProduct(mUserId, mOrderParams, mOrderCount);

        }
    }

    /**
     * 业务订购入口。
     * userId 用户id, orderParams 订购参数。
     */
    public void orderProduct(String userId, String orderParams, int orderCount) {
        if (TextUtils.isEmpty(userId)) {
            this.callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_USER_ID, "user id is null !");
        } else if (TextUtils.isEmpty(orderParams)) {
            this.callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_ORDER_PARAMS, "order params is null !");
        } else {
            if (orderCount <= 0) {
                orderCount = 1;
            }
            // The handler field is set when the activity is built, so this branch stops any status
            // polling and closes the pending order request before a new order begins.
            if (mQrCodeHandler != null) {
                mQrCodeHandler.removeMessages(102);
                HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_ADD);
            }
            this.mUserId = userId;
            this.mOrderParams = orderParams;
            this.mOrderCount = orderCount;
            // The dialog is shown before the request is sent because getOrderNum reads its current
            // pay option to choose payChannelType.
            this.showQrDialog();
            this.getOrderNum(userId, orderParams, orderCount);

        }
    }

    /**
     * Builds the order request body and posts it; the reply comes back to onHttpResponse with this
     * activity as the listener. Product and channel ids are checked only here, because they come
     * from the intent extras and not from the arguments.
     */
    protected void getOrderNum(String userId, String orderParams, int orderCount) {
        if (TextUtils.isEmpty(userId)) {
            this.callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_USER_ID, "user id is null !");

        } else if (TextUtils.isEmpty(mProductID)) {
            this.callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_PRODUCT_ID, "product id is null !");

        } else if (TextUtils.isEmpty(mChannelID)) {
            this.callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_CHANNEL_ID, "channel id is null !");

        } else {
            mIsOrdering = true;
            if (orderCount <= 0) {
                orderCount = 1;
            }
            Log.i("info", "order params is " + orderParams);
            try {
                JSONObject orderNumberObject;
                // Order params can be a full JSON object, an order type, or otherwise an order
                // config id. In the JSON case the caller's object is sent with the fields below
                // added, so a caller-supplied userId or channelId is overwritten.
                if (OrderCommonUtil.isJson(orderParams)) {
                    orderNumberObject = new JSONObject(orderParams);
                } else {
                    if (OrderConstants.isOrderType(orderParams)) {
                        orderNumberObject = new JSONObject();
                        orderNumberObject.put("orderType", orderParams);
                    } else {
                        orderNumberObject = new JSONObject();
                        orderNumberObject.put("orderConfigId", orderParams);
                    }
                }

                orderNumberObject.put("userId", userId);
                orderNumberObject.put("channelId", mChannelID);
                orderNumberObject.put("productId", mProductID);
                orderNumberObject.put("orderCount", orderCount);
                orderNumberObject.put("contentId", "");
                // 10002 为支付宝支付选项，其余按微信支付
                if (mQrDialog != null && mQrDialog.getCurPayOptions() == QrCodeDialog.ID_PAY_OPTION_ALIPAY) {
                    orderNumberObject.put("payChannelType", "zhifubao");
                } else {
                    orderNumberObject.put("payChannelType", "weixin");
                }

                Log.i("info", "get order num json is " + orderNumberObject.toString());
                HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_ADD, orderNumberObject.toString(), null, this);
            } catch (Exception e) {
                mIsOrdering = false;
                this.callBackException(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);
            }
        }
    }

    /**
     * The order id is cached per pay option; the polling handler reads the mOrderId field, which
     * the focus listener sets back to the cached id of a reused option.
     */
    private void order(String orderId) {
        if (!TextUtils.isEmpty(mUserId)) {
            mIsOrdering = true;

            // The bitmap is built from mQrCode and not from the orderId argument, so
            // processOrderNumber must set mQrCode before calling this method.
            Bitmap bitmap = QrcodeUtil.createQRImage(this.mQrCode, 200, 200);
            if (mQrDialog != null) {
                this.setQrBitmap(bitmap);
                mQrDialog.cacheQrCodeBitmap(mQrDialog.getCurPayOptions(), bitmap);
                mOrderIdCache.put(mQrDialog.getCurPayOptions(), orderId);
                // Resetting the count here puts each new order back into the fastest polling tier.
                mOrdingRefreshCount = 0;
                this.sendQrCodeRefreshRequest();

            } else {
                mIsOrdering = false;
                this.callbackOrderResult(OrderConstants.COMMAND_UNITED_ORDER_ORDER, OrderResponseCode.CODE_QR_DIALOG_NOT_SHOW, "qr dialog has not showing");
            }
        } else {
            mIsOrdering = false;
            this.callbackOrderResult(OrderConstants.COMMAND_UNITED_ORDER_ORDER, OrderResponseCode.CODE_NULL_USER_ID, "user id is null");
        }
    }

    protected void processOrderNumber(final String responseContent) {
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                JSONObject jsonContentObject = new JSONObject(responseContent);

                // optInt returns 0 when the key is missing, so a reply without a code field counts
                // as success if it carries a QR code and an order id.
                int responseStatus = jsonContentObject.optInt("code");
                if (responseStatus == 0) {
                    mQrCode = jsonContentObject.optString("qrCode");
                    mOrderId = jsonContentObject.optString("orderId");

                }
                // A zero code and a non-empty QR code and order id are needed to continue. Otherwise
                // the cached order state is cleared and an error is reported.
                if (responseStatus != 0 || TextUtils.isEmpty(mQrCode) || TextUtils.isEmpty(mOrderId)) {

                    mIsOrdering = false;
                    mQrCode = null;
                    mOrderId = null;
                    mPayStatus = null;
                    this.callbackOrderResult(100002, 110013, " response params is null");

                } else {
                    this.order(mOrderId);
                }

            } catch (JSONException e) {

                mIsOrdering = false;
                this.callBackException(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NOT_JSON_TYPE, e);
            }
        } else {

            mIsOrdering = false;
            this.callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_RESPONSE_CONTENT, " response content is null ");
        }
    }

    protected void processGetOrderStatus(String responseContent) {
        // Status replies that arrive after the dialog has closed are dropped, and polling is not
        // rescheduled.
        if (!isQrDialogShowing()) {
            return;
        }
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                JSONObject jsonContentObject = new JSONObject(responseContent);
                int responseStatus = jsonContentObject.optInt("code");

                // optString returns an empty string for a missing key, so a reply without a status
                // keeps polling.
                mPayStatus = jsonContentObject.optString("status");
                // Polling goes on unless the code is 0 and the status is exactly paid or failed.
                // For example, code 0 with status paying schedules another poll.
                if (responseStatus != 0 || mPayStatus == null || !(mPayStatus.equals("paid") || mPayStatus.equals("failed"))) {
                    this.sendQrCodeRefreshRequest();

                } else {
                    mIsOrdering = false;
                    int callbackResult = 255;
                    if (mPayStatus.equals("paid")) {
                        callbackResult = 0;
                        // Sets the shared flag in OrderUtil so other code can see that a purchase
                        // succeeded.
                        OrderUtil.mIsOrdered = true;

                    } else if (mPayStatus.equals("failed")) {
                        callbackResult = -1;

                    }
                    // The full reply text is passed to the callback so that the caller can read
                    // any other fields.
                    this.callbackOrderResult(102, callbackResult, responseContent);
                    // mIsOrdering is already false here, so hiding the dialog does not report a
                    // cancel as well.
                    this.hideQrDialog();
                }
            } catch (JSONException e) {
                mIsOrdering = false;
                mPayStatus = null;
                this.callBackException(102, 110013, e);
                this.hideQrDialog();
            }
        } else {
            mIsOrdering = false;
            this.callbackOrderResult(102, 110009, "response content is null ");
            this.hideQrDialog();
        }
    }

    /**
     * Handles back-key cancellation. It stops polling and closes only the order-creation request,
     * then reports a user cancel, which finishes the activity.
     */
    private DialogInterface.OnCancelListener mQrCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mQrCodeHandler != null) {
                if (mIsOrdering) {
                    mQrCodeHandler.removeMessages(102);
                    HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_ADD);
                    PayActivity.this.callbackOrderResult(OrderConstants.COMMAND_UNITED_ORDER_ORDER, OrderResponseCode.CODE_CANCEL_ORDER_OPERATION,
                            "user cancel order operation");
                }
            }
            mIsOrdering = false;
        }
    };

    private int showQrDialog() {
        // On the UI thread runOnUiThread runs at once, so the old dialog is torn down before the
        // new one is assigned; a posted teardown would null out the new dialog.
        hideQrDialog();
        mQrDialog = new QrCodeDialog(this, true, mQrFocusChangeListener);
        mQrDialog.setOnCancelListener(mQrCancelListener);
        mQrDialog.setOnDismissListener(mQrDismissListener);
        mQrDialog.setCancelable(true);
        mQrDialog.show();
        return 0;
    }

    /**
     * Performs the same steps as the cancel listener for any dismissal. Because hideQrDialog
     * clears mIsOrdering before this listener runs, a dismissal started by the code reports
     * nothing here.
     */
    private DialogInterface.OnDismissListener mQrDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mQrCodeHandler != null) {
                if (mIsOrdering) {
                    mQrCodeHandler.removeMessages(102);
                    HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_ADD);
                    PayActivity.this.callbackOrderResult(OrderConstants.COMMAND_UNITED_ORDER_ORDER, OrderResponseCode.CODE_CANCEL_ORDER_OPERATION,
                            "user cancel order operation");
                }
            }
            mIsOrdering = false;
        }
    };

    private View.OnFocusChangeListener mQrFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only a view that gains focus with a new id acts. Both requests are closed and
            // polling is stopped before the switch, so a late reply cannot overwrite state for the
            // new option.
            if (v != null && mQrDialog != null) {
                if (hasFocus) {
                    int id = v.getId();
                    // 切换支付方式时，优先复用已缓存的二维码和订单号
                    if (id != mQrDialog.getCurPayOptions()) {
                        HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_ADD);
                        HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS);
                        mQrCodeHandler.removeMessages(102);
                        PayActivity.this.cleanQrBitmap();
                        // changePayOptions runs before getOrderNum, which reads getCurPayOptions
                        // to choose payChannelType for the new order.
                        mQrDialog.changePayOptions(id);
                        // Reuse needs both the dialog's cached bitmap and an order id for this
                        // option. A recreated dialog loses its bitmaps while mOrderIdCache keeps
                        // its entries, so that case requests a new order.
                        if (mQrDialog.getQrCodeBitmap(id) != null && mOrderIdCache != null && mOrderIdCache.get(id) != null) {
                            mQrDialog.setQrCodeBitmap(mQrDialog.getQrCodeBitmap(id));
                            mOrderId = mOrderIdCache.get(id);
                            // This reuse path does not reset mOrdingRefreshCount, so polling
                            // continues in the tier reached so far.
                            PayActivity.this.queryOrderStatus(mOrderId);

                        } else {
                            PayActivity.this.getOrderNum(mUserId, mOrderParams, mOrderCount);
                        }
                    }
                }
            }
        }
    };

    private void setQrBitmap(final Bitmap bitmap) {
        // runOnUiThread runs the update at once on the UI thread and posts it otherwise, so
        // callers may use it from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (bitmap != null && mQrDialog != null) {
                    mQrDialog.setQrCodeBitmap(bitmap);
                }
            }
        });
    }

    private void cleanQrBitmap() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mQrDialog != null) {
                    mQrDialog.setQrCodeBitmap(null);
                }
            }
        });
    }

    private boolean isQrDialogShowing() {
        return mQrDialog != null && mQrDialog.isShowing();
    }

    private void hideQrDialog() {
        // Tears down the dialog and, if an order is still running, reports it as cancelled.
        // Clearing mIsOrdering inside this runnable also silences the dismiss listener when it
        // fires later.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mQrDialog != null) {
                    mQrDialog.clearUp();
                    mQrDialog.realse();
                    // Dialog.dismiss() fires the dismiss listener only later, from a posted message.
                    // The mIsOrdering check below is what reports an order that ends this way.
                    mQrDialog.dismiss();
                    mQrDialog = null;
                }
                if (mIsOrdering) {
                    PayActivity.this.callbackOrderResult(OrderConstants.COMMAND_UNITED_ORDER_ORDER, OrderResponseCode.CODE_CANCEL_ORDER_OPERATION,
                            "user cancel order operation");
                    mIsOrdering = false;

                }
                if (mQrCodeHandler != null) {
                    mQrCodeHandler.removeMessages(102);
                    HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_ADD);
                }
            }
        });
    }

    /**
     * 按已刷新次数逐步拉长订单状态轮询间隔，超过上限后停止轮询。
     */
    private void sendQrCodeRefreshRequest() {
        // Each call replaces any pending poll. Counts 1 to 49 wait 1.5 s, 50 to 149 wait 5 s, and
        // 150 to 499 wait 20 s, which is about 73.5 s, then 500 s, then 7000 s. From count 500 on
        // nothing is scheduled, and polling stops with mIsOrdering still set.
        if (mQrCodeHandler != null) {
            mOrdingRefreshCount++;
            mQrCodeHandler.removeMessages(102);
            if (mOrdingRefreshCount < 50) {
                mQrCodeHandler.sendEmptyMessageDelayed(102, 1500L);

            } else if (mOrdingRefreshCount < 150) {
                mQrCodeHandler.sendEmptyMessageDelayed(102, 5000L);

            } else if (mOrdingRefreshCount < 500) {
                mQrCodeHandler.sendEmptyMessageDelayed(102, 20 * 1000L);

            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread's looper. Message 102 is the only poll message; every path that stops polling removes
     * it.
     */
    private Handler mQrCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A poll that fires after cancellation or completion does nothing, because mIsOrdering
            // is false by then.
            if (mIsOrdering) {
                PayActivity.this.queryOrderStatus(mOrderId);

            }
        }
    };

    /**
     * 查询订单支付状态
     *
     * @param orderId
     */
    public void queryOrderStatus(String orderId) {
        // An empty order id is reported through callbackOrderResult, which finishes the activity.
        if (TextUtils.isEmpty(orderId)) {
            this.callbackOrderResult(100005, 110008, "order id is null");

        } else {
            JSONObject orderNumberObject = new JSONObject();
            try {
                orderNumberObject.put("orderId", orderId);
                HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, orderNumberObject.toString(), null, this);
            } catch (Exception e) {
                mIsOrdering = false;
                this.callBackException(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);

            }
        }
    }

    @Override
    public void onHttpResponse(int command, HttpMessage message) {
        // Order-creation replies go to processOrderNumber and status replies to
        // processGetOrderStatus; any other command is ignored.
        if (command == 100002) {
            try {
                String responseContent = HttpMessageUtil.getString(message);
                this.processOrderNumber(responseContent);
            } catch (IOException e) {
                mIsOrdering = false;
                this.callBackException(command, 110014, e);
            }
        } else if (command == 100003) {
            try {
                String responseContent = HttpMessageUtil.getString(message);
                this.processGetOrderStatus(responseContent);
            } catch (IOException e) {
                // A status reply that cannot be read is retried by the next poll while the dialog
                // shows; otherwise it is reported as an exception.
                e.printStackTrace();
                if (isQrDialogShowing()) {
                    this.sendQrCodeRefreshRequest();
                } else {
                    this.callBackException(command, 110014, e);
                }
            }
        }
    }

    /**
     * 服务器请求异常时的异常回调。
     */
    protected void callBackException(int command, int responseCode, Exception e) {
        // The exception text is added to a fixed prefix; with a null exception only the prefix is
        // sent.
        String errorMsg = "one exception is happened : ";
        if (e != null) {
            e.printStackTrace();
            errorMsg += e.getMessage();
        }
        this.callbackOrderResult(command, responseCode, errorMsg);
        // callbackOrderResult has already called finish, so the activity is finished in either
        // case.
        this.finish();
    }

    /**
     * 订购结果回调。
     */
    protected void callbackOrderResult(int command, int responseCode, String content) {
        // The activity finishes even when no callback is registered, so every reported result
        // closes the pay screen.
        if (LtPayOrderUtil.mOrderCallback != null) {
            // 内部请求命令号转换为回调命令号
            if (command == HttpProtocol.COMMAND_UNITED_ORDER_AUTH) {
                command = OrderConstants.COMMAND_UNITED_ORDER_AUTH;

            } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_ADD) {
                command = OrderConstants.COMMAND_UNITED_ORDER_ORDER;

            } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW) {
                command = OrderConstants.COMMAND_UNITED_ORDER_CANCEL_RENEW;

            } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS) {
                command = OrderConstants.COMMAND_UNITED_ORDER_GET_STATUS;

            } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST) {
                command = OrderConstants.COMMAND_UNITED_ORDER_HISTORY_LIST;

            } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST) {
                command = OrderConstants.COMMAND_UNITED_ORDER_UNEXPIRED_LIST;

            }
            LtPayOrderUtil.mOrderCallback.onHttpResponse(command, responseCode, content);
        }
        this.finish();
    }
}
