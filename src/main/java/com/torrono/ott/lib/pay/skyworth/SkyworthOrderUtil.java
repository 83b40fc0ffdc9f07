/*
 * Places an order through the CcApi purchase SDK in two stages. First, an HTTP reply to the
 * order-number command 100002 supplies the product name, price and trade id. Then order builds an
 * OrderData and calls purchase, whose callback reports the outcome. mIsOrdering is set while a
 * purchase is under way and cleared on every failure path and when the purchase callback returns;
 * mIsOrdered is set only when the SDK reports status 0. A single instance lives in a static field,
 * and onHttpResponse routes each reply body to the matching process method, while most other
 * overrides forward to OrderUtil unchanged.
 */
package com.torrono.ott.lib.pay.skyworth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyworthOrderUtil extends OrderUtil implements IOnResponseListener {
    private static SkyworthOrderUtil mInstance;

    /**
     * These are filled from an accepted order-number reply and cleared whenever that reply is
     * rejected. order copies them into OrderData.
     */
    private String mProductOrderId;
    /**
     * App code and callback URL are set only by the constructor, so later getInstance calls keep
     * the values from the first one.
     */
    private String mAppCode;
    private String mProductName;
    private double mProductPrice;
    private String mCallbackUrl;

    private SkyworthOrderUtil(Context context, OrderCallback listener, String appCode, String productID, String channelID, String callbackUrl) {
        mOrderCallback = listener;
        mAppCode = appCode;
        mProductID = productID;
        mChannelID = channelID;
        mCallbackUrl = callbackUrl;

        init(context);
    }

    private void init(Context context) {
    }

    /**
     * A repeat call overwrites the static callback, product id and channel id for the existing
     * instance. It ignores the appCode, callbackUrl and context passed in.
     */
    public static SkyworthOrderUtil getInstance(Context context, OrderCallback listener, String appCode, String productID, String channelID, String callbackUrl) {
        if (mInstance == null) {
            mInstance = new SkyworthOrderUtil(context, listener, appCode, productID, channelID, callbackUrl);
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
    }

    @Override
    public void release() {
        super.release();
        // Dropping the static reference lets the next getInstance take new appCode and callbackUrl
        // values.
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
    public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {
        super.orderProduct(act, userId, orderParams, orderCount);
    }

    @Override
    protected void getOrderNum(String userId, String orderParams, int orderCount) {
        super.getOrderNum(userId, orderParams, orderCount);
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
    protected void processGetOrderStatus(String responseContent) {
        super.processGetOrderStatus(responseContent);
    }

    @Override
    protected void processCustomResponse(int command, String responseContent) {
        super.processCustomResponse(command, responseContent);
    }

    /**
     * Name, price and order id are read only when code is 0. A code other than 0, an empty order id
     * or a price not above 0 ends the order with these fields cleared.
     */
    @Override
    protected void processOrderNumber(String responseContent) {	// get Order NUmber
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                JSONObject jObject = new JSONObject(responseContent);
                int code = jObject.optInt("code");
                if (code == 0) {
                    mProductName = jObject.optString("productName");
                    // price arrives in cents
                    mProductPrice = jObject.optDouble("price")/100.0;
                    mProductOrderId = jObject.optString("orderId");
                }

                // When code is not 0 the fields above were not refreshed, so the code test must
                // come first. optString returns an empty string for a missing orderId, which also
                // ends up here.
                if (code != 0 || TextUtils.isEmpty(mProductOrderId)) {
                    callbackOrderResult(100002, 110008, " response order id is null");
                    mProductName = null;
                    mProductOrderId = null;
                    mProductPrice = 0;
                    mIsOrdering = false;
                } else if(mProductPrice <= 0) {
                    callbackOrderResult(100002, 110011, " order price error");
                    mProductName = null;
                    mProductOrderId = null;
                    mProductPrice = 0;
                    mIsOrdering = false;
                } else {
                    // Only a code of 0, a non-empty order id and a positive price reach the purchase.
                    order();
                }
            } catch (JSONException e) {
                // Malformed JSON is reported under the order command, and mIsOrdering is cleared
                // first.
                mIsOrdering = false;
                callBackException(100002, 110013, e);
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(100002, 110009, " response content is null ");
        }
    }

    /**
     * Depends on mUserId and mAct having been set earlier in the order flow, since this class
     * never assigns them. Without both it reports result 110005 under command 102, not 100002.
     */
    private void order() {
        if (!TextUtils.isEmpty(mUserId) && mAct != null) {
            mIsOrdering = true;
            // The callback URL is wrapped as {"notify_url": url} and passed to the SDK as the
            // special-type string.
            JSONObject urlJson = new JSONObject();
            try {
                urlJson.put("notify_url", mCallbackUrl);
                // The CcApi is built on the stored Activity. The amount is the price already
                // divided by 100, and the trade id is the server's order id.
                CcApi ccApi = new CcApi(mAct);
                OrderData orderData = new OrderData();
                orderData.setappcode(mAppCode);
                orderData.setProductName(mProductName);
                orderData.setProductType("虚拟");
                orderData.setSpecialType(urlJson.toString());
                orderData.setTradeId(mProductOrderId);
                orderData.setamount(mProductPrice);
                ccApi.purchase(orderData, mSkyworthPurchaseCallback);
            } catch (JSONException e) {
                // Undoes the flag set just above before the exception is reported.
                mIsOrdering = false;
                callBackException(102, 110013, e);
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(102, 110005, "user id is null");
        }
    }

    /**
     * The SDK callback is created with the instance, so order can pass the same object to every
     * purchase call.
     */
    private CcApi.PurchaseCallBack mSkyworthPurchaseCallback = new CcApi.PurchaseCallBack() {

        @Override
        public void pBack(int resultstatus, String tradeid, String uslever,
                          String resultmsg, double balance, String purchWay) {
            // The flag is cleared for every result, and only status 0 marks the product as
            // ordered. The SDK status and message are passed through unchanged under command 102.
            mIsOrdering = false;
            if (resultstatus == 0) {
                mIsOrdered = true;
            }

            callbackOrderResult(102, resultstatus, resultmsg);

        }

    };

    // HttpResponse

    @Override
    public void onHttpResponse(int command, HttpMessage message) {
        if (command == 100001) { // check permission
            // Cleared before reading, so a failed read still ends the permission check.
            mIsChecking = false;

            try {
                String responseContent = HttpMessageUtil.getString(message);
                processCheckPermisson(responseContent);
            } catch (IOException e) {
                callBackException(command, 110014, e);
            }

        } else if (command == 100002) { // order product number

            // This is the reply to the order-number request. On a read failure mIsOrdering is also
            // cleared, since no purchase will follow.
            try {
                String responseContent = HttpMessageUtil.getString(message);
                processOrderNumber(responseContent);
            } catch (IOException e) {
                mIsOrdering = false;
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
