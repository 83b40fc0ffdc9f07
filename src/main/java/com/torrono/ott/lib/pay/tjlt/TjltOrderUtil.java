/*
 * Bills monthly subscriptions through the Commplatform payment SDK, either as a one-off
 * manual-renewal payment or as an auto-renewing cycle payment, and can cancel an auto-renewal. A
 * single shared instance starts SDK initialization in its constructor, then overrides the
 * inherited getOrderNum and processOrderNumber hooks: the order parameters pick the renewal type,
 * and the backend response supplies the order id, product and price before order() hands off to
 * uniPayExt or subsPay. The permission check records the renewal order id and state, then asks the
 * SDK whether the user cancelled elsewhere, and if so posts a state update to the backend. The
 * flags mIsOrdering, mIsCancelingOrder and mIsInitingSdk block overlapping calls and are cleared
 * in the SDK callbacks. Results and errors go to the OrderCallback under operation codes such as
 * 102 for paying and 103 for cancelling.
 */
package com.torrono.ott.lib.pay.tjlt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpController;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.OrderCallback;
import com.torrono.ott.lib.pay.util.OrderCommonUtil;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.listener.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function : “天际联通”计费类（包月：自动续订、手动续订）
 */
public class TjltOrderUtil extends OrderUtil implements IOnResponseListener{

    /**
     * The one shared instance, built on the first getInstance call.
     */
    private static TjltOrderUtil mInstance;
    /**
     * Filled from the permission response's orderId, or from mOrderId after a successful
     * auto-renewal payment. It is cleared after a successful cancel, and cancelOrder refuses to
     * run while it is empty.
     */
    private String mOrderIdForCancel;        //取消天际续订所用的orderID
    private String mOrderId;                 //新天际续订的orderID
    private String mTjltProductId;           //新天际续订的productID
    private String mAppID;
    private String mAppName;                 //应用名称
    private String mAppPkgName;              //应用包名
    private String mProductName;
    private String mProductDesc;             //天际续订的商品描述
    /**
     * Held in yuan, converted by processOrderNumber from the backend's price in fen; reset to 0
     * after a failed order-number response.
     */
    private double mProductPrice;            //天际续订的商品金额
    private String note = "";
    private final String mAppKey;
    private String mCallbackUrl;

    // 特殊字段
    private boolean mIsInitingSdk;
    /**
     * Set only by the SDK init callback; order() and cancelOrder() refuse to run until it is true.
     */
    private boolean mIsSdkInited;
    /**
     * Set by checkOrderType. It makes order() call subsPay when true and uniPayExt when false, and
     * decides whether a successful payment enters the renewal state.
     */
    private boolean mIsContinueType;         //续订包月商品的续订类型。true=自动续订，false=手动续订
    /**
     * Set true by a successful auto-renewal payment or by the permission response. Set false after
     * a cancel, or when the SDK reports the trade as canceled. While it is true, orderProduct
     * rejects new payments.
     */
    private boolean mIsOrderRenewed;         //是否是自动续订状态（即开发者正常订阅了续订包月商品）
    /**
     * Blocks a second cancelOrder until the SDK cancel callback has run.
     */
    private boolean mIsCancelingOrder;

    /**
     * 必须提供的几个订单参数
     */
    private TjltOrderUtil(Context con, OrderCallback callback, String appID, String appKey, String productID, String channelID, String callbackUrl){

        mOrderCallback = callback;
        mAppID = appID;
        mAppKey = appKey;
        mProductID = productID;
        mChannelID = channelID;
        mCallbackUrl = callbackUrl;

        // Runs last so that mAppID and mAppKey are already set when initSdk reads them.
        init(con);
    }


    public static TjltOrderUtil getInstance(Context con, OrderCallback callback, String appID, String appKey, String productID, String channelID, String callbackUrl){

        // Only the first call builds the instance and initializes the SDK. Later calls replace
        // just the callback, product id and channel id, so the app id, app key and callback URL
        // from the first call stay in effect.
        if(mInstance == null){

            mInstance = new TjltOrderUtil(con, callback, appID, appKey, productID, channelID, callbackUrl);
        }else{

            mOrderCallback = callback;
            mProductID = productID;
            mChannelID = channelID;
        }
        return mInstance;
    }

    /**
     * - init sdk
     */
    private void init(Context con) {

        initSdk(con);
    }

    /**
     * - 初始化 SDK
     *
     * @param con
     */
    private void initSdk(Context con) {

        // Only an Activity context is kept as mAct; order() fails with 110005 while mAct is null.
        if(con instanceof Activity){

            mAct = (Activity)con;
        }

        // 控制sdk初始化重复调用，否则业务代码需要增加防止重复调用的逻辑
        if (mIsInitingSdk) {
            // A second call while Init is still pending returns without starting another Init.
            return;
        } else {
            mIsInitingSdk = true;
        }

        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(mAppID);
        appInfo.setAppKey(mAppKey);
        appInfo.setCtx(con);
        appInfo.setVersionCheckStatus(0);
        Commplatform.getInstance().Init(0, appInfo, new CallbackListener<Integer>() {

            @Override
            public void callback(int evenId, Integer paramT) {
                // Cleared before the result is checked, so both success and failure end the
                // in-progress state.
                mIsInitingSdk = false;
                if (evenId == 0) {

                    mIsSdkInited = true;
                    callbackOrderResult(107, 0, "SDK初始化成功");
                } else {

                    mIsSdkInited = false;
                    callBackException(107, 110018, new Exception("SDK初始化失败，sdk返回码为：" + evenId + "  --- appId: " + mAppID + "  appKey: " + mAppKey));
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * 获取是否是自动续订状态
     * @return  true,是自动续订状态；false，非自动续订状态
     */
    public boolean isOrderRenewed(){

        return mIsOrderRenewed;
    }

    @Override
    public void checkPermisson(String userId) {

        super.checkPermisson(userId);
    }

    @Override
    protected void processCheckPermisson(String responseContent) {

        if (!TextUtils.isEmpty(responseContent)) {

            try {

                JSONObject resJson = new JSONObject(responseContent);

                // optString yields an empty string when orderId is missing, and an empty id makes
                // queryOrderState and cancelOrder skip their work.
                mOrderIdForCancel = resJson.optString("orderId");
                // The renewal state is touched only when cancelRenew is exactly "false" and an
                // order id is present; otherwise mIsOrderRenewed keeps its earlier value.
                if("false".equals(resJson.optString("cancelRenew")) && !TextUtils.isEmpty(mOrderIdForCancel)){

                    mIsOrderRenewed = !Boolean.getBoolean(resJson.optString("cancelRenew"));
                }

                int code = resJson.optInt("code");
                if(code == 0){
                    mIsOrdered = true;
                }else{
                    mIsOrdered = false;
                }
                // The raw response is passed on unchanged, with the backend code, under operation
                // 100001.
                callbackOrderResult(100001, code, responseContent);

                Log.i("info", "order state is ---> mIsOrderRenewed = " + mIsOrderRenewed + "  and  mOrderIdForCancel = " + mOrderIdForCancel);
            } catch (JSONException e) {
                callBackException(100001, 110013, e);
            }
        } else {
            callbackOrderResult(100001, 110009, "response content is null");
        }

        // Runs after every branch, including an empty or malformed response, using whatever
        // mOrderIdForCancel currently holds.
        queryOrderState(mOrderIdForCancel);
    }

    /**
     * 向支付SDK查询续订订单的状态，若用户已取消续订，则向后台发起更新用户订购状态的请求
     * @param orderID
     */
    private void queryOrderState(String orderID){

        // The SDK is queried only in the renewal state, with a non-empty id and a stored activity.
        if(mIsOrderRenewed && !TextUtils.isEmpty(orderID) && mAct != null){

            QueryPayment paymentInfo = new QueryPayment();
            paymentInfo.setTradeNo(orderID);
            paymentInfo.setThirdAppId(mAppID);
            Commplatform.getInstance().queryPayment(paymentInfo, mAct, new CallbackListener<PaymentState>() {

                @Override
                public void callback(int evenId, PaymentState paramT) {

                    if(evenId == 0 && paramT != null
                            && "canceled".equals(paramT.getTradeStatus())){

                        // Uses the stored mUserId; if it is empty, updateOrderState reports 110005
                        // and posts nothing.
                        updateOrderState(mAct, mUserId);

                        mIsOrderRenewed = false;
                        Log.i("info", "用户已经取消了续订，但从后台鉴权到没有取消，此时会向后台发起更新用户订购状态请求 ");
                    }
                }
            });
        }
    }

    //<editor-fold desc="计费与取消订购相关方法">

    @Override
    public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {

        // Stops a second subscription from starting while an auto-renewal is active.
        if(mIsOrderRenewed){

            callbackOrderResult(102, 110022, "已是自动续订状态，不能重复发起可续订支付请求");
            return;
        }
        super.orderProduct(act, userId, orderParams, orderCount);
    }

    @Override
    protected void getOrderNum(String userId, String orderParams, int orderCount) {

        // Only JSON parameters choose the renewal type; otherwise mIsContinueType keeps the value
        // from the previous order.
        if(OrderCommonUtil.isJson(orderParams)){
            checkOrderType(orderParams);
        }

        super.getOrderNum(userId, orderParams, orderCount);
    }

    /** stop表示手动续订，auto表示自动续订 */
    private void checkOrderType(String orderParams){

        try {

            JSONObject params = TextUtils.isEmpty(orderParams) ? null : new JSONObject(orderParams);
            if(!TextUtils.isEmpty(orderParams) && params != null){

                // The comparison is case-sensitive, so {"continueType":"AUTO"} falls through to
                // manual renewal, the same as a missing key.
                if("stop".equals(params.optString("continueType"))){ //手动续订

                    mIsContinueType = false;
                    Log.i("info", "continue stop type is false 1");
                }else if ("auto".equals(params.optString("continueType"))){  //自动续订

                    mIsContinueType = true;
                    Log.i("info", "continue auto type is true 2");
                }else{  //默认是手动续订
                    mIsContinueType = false;
                    Log.i("info", "continue stop type is true 3");
                }
            }
        } catch (JSONException e) {

            // A parse failure also falls back to manual renewal.
            mIsContinueType = false;
            Log.i("info", "continue stop type is true 4");
            e.printStackTrace();
        }
    }

    @Override
    protected void processOrderNumber(String responseContent) {

        if (!TextUtils.isEmpty(responseContent)) {

            try {

                JSONObject resJson = new JSONObject(responseContent);

                int code = resJson.optInt("code");

                // 获取商品信息，价格由分转换为元
                if(code == 0){
                    mProductName = resJson.optString("productName");
                    // For example, a price of 1990 fen becomes 19.9 yuan; it is read as a double,
                    // so a fractional fen value is kept.
                    mProductPrice = resJson.optDouble("price") / 100;
                    mOrderId = resJson.optString("orderId");
                    mTjltProductId = resJson.optString("orderConfigId");
                }

                // If the code is not 0 or the order id or the product id is missing, every product
                // field is reset and mIsOrdering is cleared, so a later order can start again.
                if (code != 0 || TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mTjltProductId)) {

                    callbackOrderResult(100002, 110008, " response order id is null");
                    mProductName = null;
                    mOrderId = null;
                    mProductPrice = 0.0d;
                    mTjltProductId = null;
                    mIsOrdering = false;
                } else if (mProductPrice <= 0) {

                    // A zero or negative price gets the same field reset as a missing id, but
                    // reports 110011.
                    callbackOrderResult(100002, 110011, " order price error");
                    mProductName = null;
                    mOrderId = null;
                    mTjltProductId = null;
                    mProductPrice = 0.0d;
                    mIsOrdering = false;
                } else {

                    // Payment starts only with code 0, both ids present and a positive price.
                    order();
                }
            } catch (JSONException e) {

                // mIsOrdering is cleared on every failure path so that a later order can start.
                mIsOrdering = false;
                callBackException(100002, 110013, e);
            }
        } else {

            mIsOrdering = false;
            callbackOrderResult(100002, 110009, " response content is null ");
        }
    }

    private void order(){

        // mUserId must already be set; this class stores it only in updateOrderState.
        if (TextUtils.isEmpty(mUserId) || mAct == null) {

            mIsOrdering = false;
            callbackOrderResult(102, 110005, "user id is null");
            return;
        }

        if (!mIsSdkInited) {

            mIsOrdering = false;
            callBackException(102, 110018, new Exception("支付SDK初始化失败，无法支付"));
            return;
        }

        // Stays true until mCallbackListener handles the payment result.
        mIsOrdering = true;

        if (mIsContinueType) {
            Log.i("info", "continue auto order start");
            subsPay();
        } else {
            Log.i("info", "continue stop order start");
            uniPayExt();
        }
    }

    /**
     * 手动续订
     */
    private void uniPayExt() {

        // A manual-renewal payment carries the amount, subject and description, which subsPay
        // leaves out.
        Payment payInfo = new Payment();
        payInfo.setTradeNo(mOrderId);
        payInfo.setProductId(mTjltProductId);
        payInfo.setSubject(mProductName);
        payInfo.setDesc(mProductDesc);
        payInfo.setAmount(mProductPrice);
        payInfo.setNote(note);
        payInfo.setThirdAppId(mAppID);
        payInfo.setThirdAppName(mAppName);
        payInfo.setThirdAppPkgname(mAppPkgName);
        payInfo.setNotifyURL(mCallbackUrl);
        Commplatform.getInstance().uniPayExt(payInfo, mAct, mCallbackListener);
    }

    /**
     * 自动续订
     */
    private void subsPay() {

        // A cycle payment carries only the trade number, product id and app details, with no
        // amount or subject.
        CyclePayment payInfo = new CyclePayment();
        payInfo.setTradeNo(mOrderId);
        payInfo.setProductId(mTjltProductId);
        payInfo.setNote(note);
        payInfo.setThirdAppId(mAppID);
        payInfo.setThirdAppName(mAppName);
        payInfo.setThirdAppPkgname(mAppPkgName);
        payInfo.setNotifyURL(mCallbackUrl);
        Commplatform.getInstance().subsPay(payInfo, mAct, mCallbackListener);
    }

    @Override
    public void cancelOrder(Activity act, String userId){

        // The checks run in order: activity, SDK ready, no cancel in progress, renewal order id.
        // Only the first one that fails is reported, and nothing else runs.
        if(act == null){
            callBackException(103, 110021, new Exception("传入的用于取消续订的参数有误，activity为空"));
            return;
        }else if (!mIsSdkInited) {
            callBackException(103, 110018, new Exception("支付SDK初始化失败，无法支付"));
            return;
        } else if(mIsCancelingOrder){
            callBackException(103, 110020, new Exception("正在取消订购，不可以重复操作"));
            return;
        }else if(TextUtils.isEmpty(mOrderIdForCancel)){
            callBackException(103, 110021, new Exception("用于取消续订的订单号为空"));
            return;
        }

        // Set before the SDK call and cleared at the end of the callback, whatever the result.
        mIsCancelingOrder = true;
        Commplatform.getInstance().cancelCyclePay(mOrderIdForCancel, act, new CallbackListener<PayResult>() {

            @Override
            public void callback(int evenId, PayResult paramT) {

                String message = "";
                if (paramT != null) {
                    message = paramT.toString();
                }

                if (evenId == 0) {
                    callbackOrderResult(103, 100, "用户使用sdk取消续订，操作成功，payResult -->" + message.toString());

                    // After a successful cancel, the renewal state and its order id are cleared,
                    // then the backend is told using the activity and userId from this call.
                    mIsOrderRenewed = false;
                    mOrderIdForCancel = null;
                    updateOrderState(act, userId);
                }else if(evenId == -18003) {

                    // evenId -18003 is reported with 110017 as a user cancel, not as an error.
                    callbackOrderResult(103, 110017, "用于取消了该操作，payResult -->" + message.toString());
                } else {
                    callBackException(103, 110018, new Exception("Error Code ---->" + evenId + ",  payResult -->" + message.toString()));
                }

                mIsCancelingOrder = false;
            }
        });
    }

    /**
     * 向后台发送更新用户订购状态的请求
     *
     * @param act
     * @param userId
     */
    private void updateOrderState(Activity act, String userId){

        // The user, product and channel ids are each required; the first empty one is reported
        // under 100004 and nothing is posted.
        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100004, 110005, "user id is null");
            return;
        }else if (TextUtils.isEmpty(mProductID)) {
            callbackOrderResult(100004, 110006, "product id is null");
            return;
        } else if (TextUtils.isEmpty(mChannelID)) {
            callbackOrderResult(100004, 110007, "channel id is null");
            return;
        }

        mUserId = userId;

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("channelId", mChannelID);
            params.put("productId", mProductID);
            // Posted under command 100004 with this object as listener, so the reply reaches
            // onHttpResponse, which hands it to the superclass.
            HttpController.getInstance().httpPostCustom(100004, params.toString(), null, this);
        } catch (JSONException e) {
            callBackException(100004, 110015, e);
        }
    }

    @Override
    public void onHttpResponse(int command, HttpMessage message) {
        super.onHttpResponse(command, message);
    }

    // 支付SDK的支付结果回调
    private CallbackListener<PayResult> mCallbackListener = new CallbackListener<PayResult>() {

        @Override
        public void callback(int evevEtid, PayResult paramT) {

            String message = "";
            if (paramT != null) {

                message = paramT.toString();
            }

            if (evevEtid == 0) {

                // Only an auto-renewal success records the order as cancellable and sets the
                // renewal state; a manual payment only marks the product as ordered.
                if(mIsContinueType){

                    mOrderIdForCancel = mOrderId;
                    mIsOrderRenewed = true;

                    Log.i("info", "continue auto order is successed ");
                }else{
                    Log.i("info", "continue stop order is successed ");
                }
                mIsOrdered = true;
                callbackOrderResult(102, 0, "用户操作成功-->" + message.toString());
            }else if(evevEtid == -18003) {

                callbackOrderResult(102, 110017, "用户取消了支付，payResult -->" + message.toString());
            } else {

                callBackException(102, 110018, new Exception("支付失败. Error code:"+ evevEtid + "，payResult -->" + message.toString()));
            }

            // Cleared for every outcome, ending the ordering state that order() started.
            mIsOrdering = false;
        }
    };

    //</editor-fold>
}
