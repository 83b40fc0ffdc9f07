/*
 * Routes a pay order for this channel to PayActivity rather than requesting it here, and parses
 * server replies for permission checks, order status and custom commands. One instance is kept in
 * a static field. getInstance creates it on first use and afterwards only replaces the callback,
 * product id and channel id. orderProduct checks its inputs and passes user, channel, product,
 * order parameters and count to PayActivity as Bundle extras under the KEY_ constants.
 * onHttpResponse reads each reply body and hands it to the matching process method, whose results
 * reach the caller through callbackOrderResult or callBackException.
 */
package com.torrono.ott.lib.pay.ltpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.PayActivity;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LtPayOrderUtil extends OrderUtil implements IOnResponseListener {
    /**
     * The shared single instance. It is null until the first getInstance call and again after
     * release.
     */
    private static LtPayOrderUtil mInstance;

    /**
     * Order parameters and count from the last accepted orderProduct call, which are forwarded to
     * PayActivity.
     */
    private String mOrderParams;
    private int mOrderCount;

    /**
     * Extra keys under which orderProduct stores the order in the Bundle. Anything reading the
     * Intent has to use these same strings.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_CHANNEL_ID = "key_channel_id";
    public static final String KEY_PRODUCT_ID = "key_product_id";
    public static final String KEY_ORDER_PRARMS = "key_order_params";
    public static final String KEY_ORDER_COUNT = "key_order_count";

    private LtPayOrderUtil(Context context, OrderCallback listener, String productID, String channelID) {
        mOrderCallback = listener;
        mProductID = productID;
        mChannelID = channelID;

        init(context);
    }

    private void init(Context context) {
    }

    /**
     * This static method assigns mOrderCallback, mProductID and mChannelID directly, so those are
     * static fields. A repeat call overwrites them for the existing instance, and the Context is
     * used only on the first call, where it goes to init.
     */
    public static LtPayOrderUtil getInstance(Context context, OrderCallback listener, String productID, String channelID) {
        if (mInstance == null) {
            mInstance = new LtPayOrderUtil(context, listener, productID, channelID);
        } else {
            mOrderCallback = listener;
            mProductID = productID;
            mChannelID = channelID;
        }
        return mInstance;
    }

    @Override
    public void reset() {
        super.reset();
        // Also clears the last order status stored by processGetOrderStatus.
        mPayStatus = null;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference makes the next getInstance build a fresh instance instead
        // of reusing this one.
        mInstance = null;
    }

    @Override
    public void setCallback(OrderCallback listener) {
        super.setCallback(listener);
    }

    @Override
    public void checkPermisson(String code) {
        super.checkPermisson(code);
    }

    @Override
    public void queryOrderStatus(String orderID) {
        super.queryOrderStatus(orderID);
    }

    @Override
    public void cancelOrder(Activity act, String userId) {
        super.cancelOrder(act, userId);
    }

    @Override
    public void getOrderUnexpiredList(Activity act, String userId) {
        super.getOrderUnexpiredList(act, userId);
    }

    @Override
    public void getOrderHistoryList(Activity act, String userId, int currentPage, int pageSize) {
        super.getOrderHistoryList(act, userId, currentPage, pageSize);
    }

    @Override
    public boolean isOrdered(String requestCode) {
        return super.isOrdered(requestCode);
    }

    @Override
    protected void callBackException(int command, int responseResult, Exception e) {
        super.callBackException(command, responseResult, e);
    }

    @Override
    protected void callbackOrderResult(int command, int responseResult, String responseContent) {
        super.callbackOrderResult(command, responseResult, responseContent);
    }

    @Override
    protected void processCheckPermisson(String responseContent) {
        super.processCheckPermisson(responseContent);
    }

    @Override
    protected void processCustomResponse(int command, String responseContent) {
        super.processCustomResponse(command, responseContent);
    }

    @Override
    protected void getOrderNum(String userId, String orderParams, int orderCount) {

    }

    @Override
    public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {
        // Each failed check reports through command 100002 with its own result code. It returns
        // before any field changes, so the earlier order state is kept.
        if (act == null) {
            callbackOrderResult(100002, 110003, "context is null !");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100002, 110005, "user id is null !");
            return;
        }

        if (TextUtils.isEmpty(orderParams)) {
            callbackOrderResult(100002, 110004, "order params is null !");
            return;
        }

        // A count of zero or less is treated as a single item, e.g. 0 or -3 becomes 1.
        if (orderCount <= 0) {
            orderCount = 1;
        }

        mAct = act;
        mUserId = userId;
        mOrderParams = orderParams;
        mOrderCount = orderCount;

        Intent newIntent = new Intent(mAct, PayActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, mUserId);
        bundle.putString(KEY_CHANNEL_ID, mChannelID);
        bundle.putString(KEY_PRODUCT_ID, mProductID);
        bundle.putString(KEY_ORDER_PRARMS, mOrderParams);
        bundle.putInt(KEY_ORDER_COUNT, mOrderCount);

        newIntent.putExtras(bundle);

        // The order is handed to PayActivity, started from the caller's Activity. Nothing is sent
        // over HTTP here, and no result is reported from this method on success.
        mAct.startActivity(newIntent);
    }

    @Override
    protected void processOrderNumber(String responseContent) {
    }

    @Override
    protected void processGetOrderStatus(String responseContent) {
        // An empty or null body reports result 110009 without touching mPayStatus.
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                JSONObject jObject = new JSONObject(responseContent);

                // optInt yields 0 when "code" is absent, so a body without it takes the same path
                // as a success. Status is stored whatever the code, and both branches pass the raw
                // body to the callback under command 100003.
                int code = jObject.optInt("code");
                mPayStatus = jObject.optString("status");
                if (code == 0) {

                    mPayStatus = jObject.optString("status");

                    callbackOrderResult(100003, code, responseContent);
                } else {
                    callbackOrderResult(100003, code, responseContent);
                }
            } catch (JSONException e) {
                // Unparseable JSON clears the stored status so no stale value survives, then the
                // exception is reported.
                mPayStatus = null;
                callBackException(100003, 110013, e);
            }
        } else {
            callbackOrderResult(100003, 110009, "response content is null ");
        }
    }

    // HttpResponse

    @Override
    public void onHttpResponse(int command, HttpMessage message) {
        // mIsChecking is cleared before the body is read, so a read failure still ends the
        // permission check.
        if (command == 100001) { // check permission
            mIsChecking = false;

            try {
                String responseContent = HttpMessageUtil.getString(message);
                processCheckPermisson(responseContent);
            } catch (IOException e) {
                // Every read failure is reported with result 110014 under the command that was
                // being answered.
                callBackException(command, 110014, e);
            }

        } else if (command == 100003) { // get order status
            try {
                String responseContent = HttpMessageUtil.getString(message);
                processGetOrderStatus(responseContent);
            } catch (IOException e) {
                e.printStackTrace();
                callBackException(command, 110014, e);
            }
        } else if (command == 100005) {
            try {
                String responseContent = HttpMessageUtil.getString(message);
                processCustomResponse(command, responseContent);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        } else if (command == 100006) {
            try {
                String responseContent = HttpMessageUtil.getString(message);
                processCustomResponse(command, responseContent);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        } else if (command == 100004) {
            try {
                String responseContent = HttpMessageUtil.getString(message);
                processCustomResponse(command, responseContent);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        }
    }
}
