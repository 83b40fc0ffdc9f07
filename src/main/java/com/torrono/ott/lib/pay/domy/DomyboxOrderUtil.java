/*
 * Places a paid order through an external cashier activity and routes the order-related HTTP
 * replies of OrderUtil back into its processing methods. getInstance keeps one shared instance and
 * stores the callback, product and channel values each time it is called. When the order-add reply
 * arrives, onHttpResponse passes it to processOrderNumber. That method parses the product name,
 * price, duration, order id and token into fields and calls order() only if every check passes.
 * order() then launches the cashier with startActivityForResult; every failure path clears
 * mIsOrdering and reports through callbackOrderResult or callBackException, and release() drops
 * the singleton.
 */
package com.torrono.ott.lib.pay.domy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.HttpProtocol;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DomyboxOrderUtil extends OrderUtil implements IOnResponseListener {
    /**
     * Single shared instance, created by the first getInstance call and cleared by release().
     */
    private static DomyboxOrderUtil mInstance;

    /**
     * Sent to the cashier as partnerId; it is held per instance, unlike the product and channel
     * IDs written through OrderUtil.
     */
    private String mAppCode;
    /**
     * The five product fields are filled together by processOrderNumber from a reply whose code is
     * 0, and order() then reads them to build the cashier intent.
     */
    private String mProductToken;
    private String mProductName;
    private int mProductDuration;
    private String mProductOrderId;
    /**
     * Price after dividing the reply's integer price by 100, e.g. 1990 becomes 19.9f; this is the
     * value sent as cashAmt.
     */
    private float mProductPrice;

    private DomyboxOrderUtil(Context con, OrderCallback callback, String appCode, String productID, String channelID) {
        mOrderCallback = callback;
        mAppCode = appCode;
        mProductID = productID;
        mChannelID = channelID;
        init(con);
    }


    private void init(Context con) {

    }


    /**
     * Returns the shared instance and creates it on first use. On later calls the existing
     * instance keeps its product fields but takes the new callback, app code, product ID and
     * channel ID, so the last caller's values win. The Context is only passed on when the instance
     * is first built.
     */
    public static DomyboxOrderUtil getInstance(Context con, OrderCallback callback, String appCode, String productID, String channelID) {

        if (mInstance == null) {
            mInstance = new DomyboxOrderUtil(con, callback, appCode, productID, channelID);
        } else {
            // This is a static method, so mOrderCallback, mProductID and mChannelID, written here
            // without an instance, are static fields inherited from OrderUtil; only mAppCode needs
            // the mInstance qualifier.
            mOrderCallback = callback;
            mInstance.mAppCode = appCode;
            mProductID = productID;
            mChannelID = channelID;
        }

        return mInstance;
    }

    @Override
    public void setCallback(OrderCallback callback) {
        super.setCallback(callback);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void release() {
        super.release();
        // Clearing the singleton makes the next getInstance construct a fresh instance whose
        // product fields start empty.
        mInstance = null;
    }


    @Override
    public boolean isOrdered(String userId) {
        return super.isOrdered(userId);
    }

    @Override
    public void checkPermisson(String userId) {
        super.checkPermisson(userId);
    }

    @Override
    public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {
        super.orderProduct(act, userId, orderParams, orderCount);
    }

    @Override
    protected void getOrderNum(String userId, String orderParams, int orderCount) {
        super.getOrderNum(userId, orderParams, orderCount);
    }

    @Override
    public void queryOrderStatus(String orderId) {
        super.queryOrderStatus(orderId);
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
    public void getOrderHistoryList(Activity act, String userId, int current, int pageSize) {
        super.getOrderHistoryList(act, userId, current, pageSize);
    }

    @Override
    protected void callBackException(int command, int errorCode, Exception e) {
        super.callBackException(command, errorCode, e);
    }

    @Override
    protected void callbackOrderResult(int orderState, int resultCode, String sourceContent) {
        super.callbackOrderResult(orderState, resultCode, sourceContent);
    }

    @Override
    protected void processCheckPermisson(String responseContent) {
        super.processCheckPermisson(responseContent);
    }

    @Override
    protected void processGetOrderStatus(String responseContent) {
        super.processGetOrderStatus(responseContent);
    }

    @Override
    protected void processCustomResponse(int command, String responseContent) {
        super.processCustomResponse(command, responseContent);
    }

    /**
     * Handles the order-add reply; an empty body reports 110009, otherwise the JSON is parsed and
     * the fields are set only when code is 0. The checks run in this order: a non-zero code or
     * empty order id clears the name, id and price and reports 110008; a price of 0 or less
     * reports 110011; a duration of 0 or less reports 110012. Only a reply that passes all three
     * reaches order(), and a body that is not valid JSON reports 110013 through callBackException.
     */
    @Override
    protected void processOrderNumber(String responseContent) {

        if (!TextUtils.isEmpty(responseContent)) {

            try {
                JSONObject json = new JSONObject(responseContent);
                // optInt yields 0 when code is missing or not numeric, so a reply without a code
                // field is treated as success.
                int code = json.optInt("code");

                if (code == 0) {
                    mProductName = json.optString("productName");
                    // A missing price becomes 0 and fails the price check below; a price of 1990
                    // gives 19.9f.
                    mProductPrice = json.optInt("price") / 100f;
                    mProductDuration = json.optInt("duration");
                    mProductOrderId = json.optString("orderId");
                    mProductToken = json.optString("token");
                }


                // When code is non-zero the fields still hold the previous order's values, so
                // testing the code first keeps a stale order id from passing the id check.
                if (code != 0 || TextUtils.isEmpty(mProductOrderId)) {
                    mIsOrdering = false;
                    mProductName = null;
                    mProductOrderId = null;
                    mProductPrice = 0;
                    callbackOrderResult(100002, 110008, "response order id is null -->" + responseContent);
                } else if (mProductPrice <= 0) {
                    mIsOrdering = false;
                    callbackOrderResult(100002, 110011, "order price <= 0");
                } else if (mProductDuration <= 0) {
                    mIsOrdering = false;
                    callbackOrderResult(100002, 110012, "order duration <= 0");
                } else
                    order();
            } catch (JSONException e) {
                mIsOrdering = false;
                callBackException(100002, 110013, e);
            }

        } else {
            mIsOrdering = false;
            callbackOrderResult(100002, 110009, " response content is null ");
        }
    }

    /**
     * Launches the cashier activity for the order prepared by processOrderNumber. It needs mUserId
     * and mAct from OrderUtil to be set; otherwise it reports 110005 under command 102 and
     * launches nothing. The payment result is delivered to mAct's onActivityResult under request
     * code 12015.
     */
    private void order() {

        if (!TextUtils.isEmpty(mUserId) && mAct != null) {
            // Stays true while the cashier activity is open; after this point the JSON failure
            // below is the only path in this method that clears it.
            mIsOrdering = true;

            try {
                JSONObject jsonAttr = new JSONObject();
                // Serialises the order id into a one-key JSON object, e.g. {"orderId":"A1"}, which
                // is sent as appendAttr.
                jsonAttr.putOpt("orderId", mProductOrderId);
                String appendAttr = jsonAttr.toString();

                Intent intent = new Intent();
                intent.setAction("com.hiveview.pay.cashpay");
                intent.addCategory("android.intent.category.DEFAULT");
                // The float is concatenated into a String, so 19.9f is sent as "19.9".
                intent.putExtra("cashAmt", "" + mProductPrice);//产品价格，单位为元
                intent.putExtra("productName", mProductName);//订购产品名称
                intent.putExtra("chargingName", "订购");//支付目的
                intent.putExtra("chargingDuration", mProductDuration);//订购时长
                intent.putExtra("partnerId", mAppCode);//商户 appCode
                intent.putExtra("token", mProductToken);//下单接口返回的 token
                intent.putExtra("packageName", mAct.getPackageName());//用户的packageName
                intent.putExtra("appendAttr", appendAttr);//透传的自定义参数

                mAct.startActivityForResult(intent, 12015);
            } catch (JSONException e) {
                mIsOrdering = false;
                callBackException(102, 110013, e);
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(102, 110005, "user id is null");
        }

    }


    /**
     * Receives replies dispatched by command. Every branch reads the body with
     * HttpMessageUtil.getString and reports an IOException as 110014 under the same command. The
     * checking flag is cleared before the permission reply is processed and the ordering flag
     * before the status reply. The order-add reply leaves mIsOrdering to processOrderNumber and
     * order(), which may keep it true; commands not listed here, such as COMMAND_GET_CONFIG, are
     * ignored.
     */
    @Override
    public void onHttpResponse(int command, HttpMessage message) {


        if (command == HttpProtocol.COMMAND_UNITED_ORDER_AUTH) {
            mIsChecking = false;
            try {
                String content = HttpMessageUtil.getString(message);
                processCheckPermisson(content);

            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_ADD) {
            try {

                String content = HttpMessageUtil.getString(message);
                processOrderNumber(content);

            } catch (IOException e) {
                // Only the order-add branch clears mIsOrdering on a read failure; the other
                // branches have either cleared their flag already or use none.
                mIsOrdering = false;
                callBackException(command, 110014, e);
            }
        } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS) {
            mIsOrdering = false;
            try {

                String content = HttpMessageUtil.getString(message);
                processGetOrderStatus(content);

            } catch (IOException e) {
                e.printStackTrace();
                callBackException(command, 110014, e);
            }
        } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST) {
            // The history, unexpired-list and cancel-renew replies all go to processCustomResponse
            // together with their command.
            try {
                String content = HttpMessageUtil.getString(message);
                processCustomResponse(command, content);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST) {
            try {
                String content = HttpMessageUtil.getString(message);
                processCustomResponse(command, content);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        } else if (command == HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW) {
            try {
                String content = HttpMessageUtil.getString(message);
                processCustomResponse(command, content);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }
        }
    }

    /**
     * Returns the order id from the last parsed order-add reply; it is null on a fresh instance
     * and after the id check in processOrderNumber fails.
     */
    public String getCurOrderId() {
        return mProductOrderId;
    }
}
