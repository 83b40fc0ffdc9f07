/*
 * Handles authorization and purchase checks by sending JSON strings to a bound AIDL billing
 * service and turning its JSON replies into order callbacks. A single shared instance binds the
 * service when it is created, and the connection callback stores the binder once binding finishes.
 * checkPermisson validates its inputs, authenticates through the service and looks for a fixed
 * product id in the returned list. Ordering first goes through the inherited order-number request,
 * then processOrderNumber and order re-authenticate and pass the returned SPID, token and client
 * id to the purchase call. The mIsChecking and mIsOrdering flags guard these flows, and a check
 * requested before binding finishes is resumed by the connection.
 */
package com.torrono.ott.lib.pay.jstel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.OrderCallback;
import com.ott.plugin.service.IMyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 江苏电信支付/订购工具类
 **/
public class JstelOrderUtil extends OrderUtil implements IOnResponseListener {


    /**
     * Fixed product id, used both as the id to look for in the authorization product list and as
     * PRODUCTID in every purchase request, whatever mProductID holds.
     */
    private final String mJsProductId = "99000254";

    /**
     * Stays null until onServiceConnected runs, so any call made before binding finishes takes the
     * "service not initialized" path.
     */
    private IMyService myService = null;
    private static JstelOrderUtil mInstance;
    private String mAppCode, mCallbackUrl, mPackageId, mTransactionId, mProductName, mProgramId, mColumnId, mColumnName;
    private int mProductPrice, mIsCoupon, mIsScore;


    /**
     * Private, so instances come only from getInstance; binding starts at once and finishes
     * asynchronously.
     */
    private JstelOrderUtil(Context con, OrderCallback callback, String appCode, String productID, String channelID, String callbackUrl) {
        mOrderCallback = callback;
        mAppCode = appCode;
        mProductID = productID;
        mChannelID = channelID;
        mCallbackUrl = callbackUrl;
        init(con);
    }

    private void init(Context con) {
        if (con != null) {
            // Binds through an implicit action string, and with a null context no bind happens, so
            // myService stays null for the whole life of the instance.
            Intent bindIntent = new Intent("com.ott.plugin.service.IMyService");
            con.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns one process-wide instance; callback, product id and channel id are replaced on every
     * call, but appCode, callbackUrl and the bound context stay as given on the first call.
     */
    public static JstelOrderUtil getInstance(Context con, OrderCallback callback, String appCode, String productID, String channelID, String callbackUrl) {
        if (mInstance == null) {
            mInstance = new JstelOrderUtil(con, callback, appCode, productID, channelID, callbackUrl);
        } else {
            // Assigned from a static method, so these inherited fields must be static and are
            // shared by every OrderUtil user.
            mOrderCallback = callback;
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
        // Unbinds through mAct, not the context passed to init, and only when mAct is non-null.
        if (mAct != null) {
            mAct.unbindService(serviceConnection);
        }
    }

    @Override
    public void checkPermisson(String userId) {
        // Checks run in this order: in-progress, user id, product id, channel id, and each failure
        // reports a distinct code and returns before any state changes.
        if (mIsChecking) {
            callbackOrderResult(100001, 110001, "check permission is doing !");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100001, 110005, "user id is null");
            return;
        }
        if (TextUtils.isEmpty(mProductID)) {
            callbackOrderResult(100001, 110006, "product id is null");
            return;
        }
        if (TextUtils.isEmpty(mChannelID)) {
            callbackOrderResult(100001, 110007, "channel id is null");
            return;
        }
        mIsChecking = true;
        mUserId = userId;
        if (myService == null) {
            // mIsChecking is left true here so that onServiceConnected can resume this check once
            // the binding completes.
            callBackException(101, 110018, new Exception("江苏电信aidl服务初始化失败"));
        } else {
            String aidlReturn = checkThroughAIDL();
            processAIDLCheckResult(aidlReturn, mUserId);
        }
    }

    /**
     * 通过AIDL服务发起鉴权
     *
     * @return 鉴权结果
     */
    public String checkThroughAIDL() {
        // Starts as "" so callers get an empty string when the service is missing or a call fails,
        // and they treat that as an authentication failure.
        String aidlreturn = "";
        if (myService != null) {
            try {
                JSONObject tokenObj = new JSONObject();
                tokenObj.put("SPID", mAppCode);
                tokenObj.put("PRODUCTID", "");
                tokenObj.put("SN", "");
                tokenObj.put("STBID", "");
                String jsonStr = tokenObj.toString();
                aidlreturn = myService.Authentication(jsonStr);
            } catch (JSONException e) {
                callBackException(101, 110015, new Exception("向江苏电信aidl服务发起鉴权，生成json异常"));
                e.printStackTrace();
            } catch (RemoteException e) {
                callBackException(101, 110018, new Exception("江苏电信aidl服务调用异常"));
                e.printStackTrace();
            }
        }
        return aidlreturn;
    }

    private void processAIDLCheckResult(String aidlReturn, String userId) {
        Log.i("info", "江苏电信鉴权结果 --> " + aidlReturn);
        if (TextUtils.isEmpty(aidlReturn)) {
            callBackException(101, 110018, new Exception("鉴权失败，response content is null"));
            mIsOrdered = false;
            mIsChecking = false;
            return;
        }

        try {
            JSONObject obj = new JSONObject(aidlReturn);
            // optInt returns 0 when RESULT is absent, so a reply without RESULT is treated as
            // success.
            int resultCode = obj.optInt("RESULT");
            if (resultCode != 0) {
                callBackException(101, 110018, new Exception("鉴权失败，result -->" + resultCode + "  msg -->" + obj.optString("MESSAGE")));
                mIsOrdered = false;
                mIsChecking = false;
                return;
            }
            JSONArray productIdList = obj.optJSONArray("PRODUCTLIST");
            // For PRODUCTLIST [{"P":"1"},{"P":"99000254"}] this yields 1 (ordered); a missing list
            // yields -1.
            int code = isOrderExpired(productIdList, mJsProductId);
            switch (code) {
                case -1:
                    mIsOrdered = false;
                    callBackException(101, 110018, new Exception("解析鉴权信息时，传入的参数不对"));
                    break;
                case 0:
                    mIsOrdered = false;
                    // An authorization reply that lacks the product calls cancelOrder with a null
                    // activity before reporting the order as expired.
                    cancelOrder(null, userId);
                    callbackOrderResult(101, -1, "订购已过期");
                    break;
                case 1:
                    mIsOrdered = true;
                    callbackOrderResult(101, 0, "已订购，且未过期");
                    break;
            }
            // The flag is cleared after every switch branch, and the early returns and catch block
            // clear it themselves.
            mIsChecking = false;
        } catch (JSONException e) {
            mIsChecking = false;
            mIsOrdered = false;
            e.printStackTrace();
            Log.e("info", "江苏电信鉴权返回错误 -->" + aidlReturn);
            callBackException(101, 110013, e);
        }
    }

    /**
     * 判断订购是否过期
     *
     * @return 1：已订购，且未过期 0：未订购 -1：解析鉴权信息时，传入的参数不对
     */
    private int isOrderExpired(JSONArray productIdList, String productId) {
        // Returns 1 at the first element whose "P" equals productId, 0 when none match, and -1 for
        // a null list, an empty id or a non-object element.
        if (productIdList == null || TextUtils.isEmpty(productId)) {
            return -1;
        }
        for (int i = 0; i < productIdList.length(); i++) {
            try {
                JSONObject product = productIdList.getJSONObject(i);
                String pid = product.optString("P");
                if (productId.equals(pid)) {
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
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
    protected void processOrderNumber(String responseContent) {
        // Expects a JSON reply whose code is 0 and whose orderId is non-empty, and only then
        // starts the AIDL purchase.
        if (TextUtils.isEmpty(responseContent)) {
            mIsOrdering = false;
            callbackOrderResult(100002, 110009, " response content is null ");
        } else {
            try {
                JSONObject orderObj = new JSONObject(responseContent);
                int code = orderObj.optInt("code");
                if (code != 0) {
                    callBackException(100002, 110010, new Exception("获取订单号失败，responseContent -->" + responseContent));
                } else {
                    // 订单号、价格(分)和名称随订购请求发给计费服务
                    mTransactionId = orderObj.optString("orderId");
                    // optInt gives 0 for a missing price, so the FEE sent becomes 0.
                    mProductPrice = orderObj.optInt("price");
                    mProductName = orderObj.optString("productName");
                    if (TextUtils.isEmpty(mTransactionId)) {
                        callBackException(100002, 110010, new Exception("获取订单号失败，responseContent -->" + responseContent));
                    } else {
                        order();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mIsOrdering = false;
                callBackException(100002, 110013, e);
            }
        }
    }

    private void order() {
        // Set again here because this step may be reached directly after the order-number
        // response.
        mIsOrdering = true;
        if (myService == null) {
            callBackException(101, 110018, new Exception("江苏电信aidl服务初始化失败"));
        } else {
            String aidlReturn = checkThroughAIDL();
            purchase(aidlReturn);
        }
    }

    private void purchase(String aidlReturn) {
        Log.i("info", "江苏电信鉴权结果 --> " + aidlReturn);
        if (TextUtils.isEmpty(aidlReturn)) {
            callBackException(101, 110018, new Exception("鉴权失败，response content is null"));
            mIsOrdering = false;
            return;
        }
        try {
            JSONObject obj = new JSONObject(aidlReturn);
            int resultCode = obj.optInt("RESULT");
            if (resultCode != 0) {
                callBackException(101, 110018, new Exception("鉴权失败，result -->" + resultCode + "  msg -->" + obj.optString("MESSAGE")));
                mIsOrdering = false;
                return;
            }
            // getString throws when SPID, USERTOKEN or CLIENTID is missing, which sends control to
            // the JSONException branch without any purchase call.
            String SPID = obj.getString("SPID");
            String USERTOKEN = obj.getString("USERTOKEN");
            String CLIENTID = obj.getString("CLIENTID");
            JSONObject vjson = new JSONObject();
            vjson.put("SPID", SPID);
            vjson.put("USERTOKEN", USERTOKEN);
            vjson.put("CLIENTID", CLIENTID);
            vjson.put("TRANSACTIONID", mTransactionId);
            vjson.put("PRODUCTID", mJsProductId);
            vjson.put("NOTIFICATIONURL", mCallbackUrl);
            vjson.put("PACKAGEID", mPackageId);
            vjson.put("FEE", mProductPrice);
            vjson.put("PROGRAMID", mProgramId);
            vjson.put("PROGRAMNAME", mProductName);
            vjson.put("COLUMNID", mColumnId);
            vjson.put("COLUMNNAME", mColumnName);
            vjson.put("ISCOUPON", mIsCoupon);
            vjson.put("ISSCORE", mIsScore);
            // log the order parameters without the user token
            JSONObject logJson = new JSONObject(vjson.toString());
            logJson.remove("USERTOKEN");
            Log.i("info", "江苏电信订购参数 -->" + logJson.toString());
            String aidlResult = myService.ValueAddedOrder(vjson.toString());
            Log.d("info", "收到ValueAddedOrder订购接口的返回值 -->" + aidlResult);
            JSONObject objResult = new JSONObject(aidlResult);
            // A missing RESULT reads as 0 and therefore marks the user as ordered.
            int purchaseResultCode = objResult.optInt("RESULT");
            String message = objResult.optString("MESSAGE");
            if (purchaseResultCode == 0) {
                mIsOrdered = true;
            }
            // The service's own result code and message go to the caller unchanged under command
            // 102, whether the purchase succeeded or not.
            callbackOrderResult(102, purchaseResultCode, message);
        } catch (JSONException e) {
            callBackException(101, 110015, new Exception("向aidl服务发起订购操作，json生成或解析异常"));
            e.printStackTrace();
        } catch (RemoteException e) {
            callBackException(101, 110018, new Exception("江苏电信aidl服务调用异常"));
            e.printStackTrace();
        }
        // Reached after success or a caught exception; the two early returns above clear the flag
        // themselves.
        mIsOrdering = false;
    }

    @Override
    public void onHttpResponse(int command, HttpMessage message) {
        super.onHttpResponse(command, message);
    }

    /**
     * 江苏电信计费aidl服务连接对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on each (re)connection and replaces the stored binder.
            myService = IMyService.Stub.asInterface(service);
            //初始化完成后根据需要发起下一步调用
            if (mIsChecking) {
                String aidlReturn = checkThroughAIDL();
                processAIDLCheckResult(aidlReturn, mUserId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs, and myService keeps its old binder after the disconnect.
            Log.i("info", "aidl service 已 unbind");
        }
    };
}
