/*
 * Runs the shared OrderUtil ordering flow through the Xiaomi ThirdPayProxy SDK. It falls back to
 * LtPayOrderUtil when the SDK lacks the feature or the device model is MiBOX_iCNTV. Only one
 * instance is kept, through getInstance. orderProduct checks its input, stores the activity and
 * user, and requests an order number. The reply returns through onHttpResponse to
 * processOrderNumber, which checks name, id and price and calls order() to pass them to
 * createOrderAndPay. The SDK answers on mPayCallBack, which clears mIsOrdering, sets mIsOrdered on
 * success and forwards the result through callbackOrderResult.
 */
package com.torrono.ott.lib.pay.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.ltpay.LtPayOrderUtil;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class XmOrderUtil extends OrderUtil implements IOnResponseListener {

	private static XmOrderUtil mInstance;
	private String mProductOrderId;
	private String mProductName;
	/**
	 * Stored as the server sends it, read with optLong, and passed to the SDK as a long with no
	 * unit conversion.
	 */
	private double mProductPrice;
	/**
	 * Passed unchanged as the first argument of createOrderAndPay and logged before each payment.
	 */
	private long mClientId;
	private ThirdPayProxy mThirdPay;
	public static final int REQUESTCODE_TOKEN = 10001;
	public static final int REQUESTCODE_CODE = 10002;

	private XmOrderUtil(Context con, OrderCallback callback, long clientId, String productID, String channelID) {
		this.mOrderCallback = callback;
		this.mClientId = clientId;
		this.mProductID = productID;
		this.mChannelID = channelID;
		init(con);
	}

	private void init(Context con) {
		mThirdPay = ThirdPayProxy.instance(con);
		// Preview is turned off only when the SDK reports feature support. Otherwise the proxy is
		// kept, but orderProduct routes payment to the fallback.
		if (mThirdPay.isSupportFeature()) {
			mThirdPay.setUsePreview(false);
		}
	}

	/**
	 * Context and clientId take effect only on the first call. Later calls replace the callback,
	 * product ID and channel ID on the existing instance.
	 */
	public static XmOrderUtil getInstance(Context con, OrderCallback callback, long clientId, String productID, String channelID) {
		if (null == mInstance) {
			mInstance = new XmOrderUtil(con, callback, clientId, productID, channelID);
		} else {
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
		// Clearing the singleton makes the next getInstance build the proxy again through init.
		mInstance = null;
	}

	@Override
	public void setCallback(OrderCallback callback) {
		super.setCallback(callback);
	}

	@Override
	public void checkPermisson(String userId) {
		super.checkPermisson(userId);
	}

	@Override
	public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {
		// The fallback receives this instance's callback, product and channel, so its results
		// reach the same OrderCallback. On this path none of this class's fields or flags are
		// touched.
		if (!mThirdPay.isSupportFeature() || "MiBOX_iCNTV".equals(android.os.Build.MODEL)) {// 不能使用新版小米支付sdk时改用备用支付
			LtPayOrderUtil alipayOrderUtil =
					LtPayOrderUtil.getInstance(mAct, mOrderCallback, mProductID, mChannelID);
			alipayOrderUtil.orderProduct(act, userId, orderParams, orderCount);
		} else {
			// Input checks report under command 100002 and return before any flag is set.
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

			// A non-positive count is treated as 1, so 0 or -3 orders a single item.
			if (orderCount <= 0) {
				orderCount = 1;
			}
			// mAct and mUserId must be stored before the request, because order() reads them when
			// the reply arrives later through onHttpResponse.
			mAct = act;
			mIsOrdering = true;
			mUserId = userId;
			getOrderNum(userId, orderParams, orderCount);
		}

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
	public boolean isOrdered(String userId) {
		return super.isOrdered(userId);
	}

	@Override
	protected void callBackException(int command, int responseCode, Exception e) {
		super.callBackException(command, responseCode, e);
	}

	@Override
	protected void callbackOrderResult(int command, int responseCode, String content) {
		super.callbackOrderResult(command, responseCode, content);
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

	@Override
	protected void processOrderNumber(String responseContent) {
		// Validates the order-number reply: the code must be 0, the orderId non-empty and the
		// price positive. Each rejection clears the product fields and mIsOrdering.
		if (!TextUtils.isEmpty(responseContent)) {
			try {
				JSONObject json = new JSONObject(responseContent);
				int code = json.optInt("code");
				if (code == 0) {
					mProductName = json.optString("productName");
					mProductOrderId = json.optString("orderId");
					// optLong truncates a fractional price and returns 0 when price is missing. A
					// reply without a price therefore fails the next check as 110011.
					mProductPrice = json.optLong("price");
				}
				if (code != 0 || TextUtils.isEmpty(mProductOrderId)) {
					callbackOrderResult(100002, 110008, " response order id is null");
					mProductName = null;
					mProductOrderId = null;
					mProductPrice = 0;
					mIsOrdering = false;
				} else if (mProductPrice <= 0) {
					callbackOrderResult(100002, 110011, " order price error");
					mProductName = null;
					mProductOrderId = null;
					mProductPrice = 0;
					mIsOrdering = false;
				} else {
					order();
				}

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
	 * Both precondition failures report 110005 under command 102 and clear mIsOrdering.
	 */
	private void order() {
		if (TextUtils.isEmpty(mUserId)) {
			mIsOrdering = false;
			callbackOrderResult(102, 110005, "user id is null");
			return;
		}
		if (mAct == null) {
			mIsOrdering = false;
			callbackOrderResult(102, 110005, "user id is null");
			return;
		}
		// In the SDK branch, mIsOrdering stays set until mPayCallBack reports back.
		mIsOrdering = true;
		if (!mThirdPay.isSupportFeature() || "MiBOX_iCNTV".equals(android.os.Build.MODEL)) {
			callbackOrderResult(102, 110018, "old sdk is unable");
		} else { //新版小米支付sdk
			// The price goes through as a long in the server's unit, so 1990 stays 1990.
			Log.i("info", "xiaomi order client id is " + mClientId);
			// 创建订单并支付，结果在mPayCallBack中回调
			mThirdPay.createOrderAndPay(mClientId, mProductOrderId, mProductName, (long) mProductPrice, mProductName, "", mPayCallBack);
		}
	}

	@Override
	public void onHttpResponse(int command, HttpMessage message) {
		// Dispatches on the same command codes as the order flow. Read failures on 100002 and on
		// 100004 to 100006 also clear mIsOrdering, while failures on the permission and status
		// replies do not.
		if (command == 100001) {
			mIsChecking = false;
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processCheckPermisson(resultContent);
			} catch (IOException e) {
				callBackException(command, 110014, e);
			}
		} else if (command == 100002) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processOrderNumber(resultContent);
			} catch (IOException e) {
				mIsOrdering = false;
				callBackException(command, 110014, e);
			}
		} else if (command == 100003) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processGetOrderStatus(resultContent);
			} catch (IOException e) {
				e.printStackTrace();
				callBackException(command, 110014, e);
			}
		} else if (command == 100005) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processCustomResponse(command, resultContent);
			} catch (IOException e) {
				mIsOrdering = false;
				callBackException(command, 110014, e);
			}
		} else if (command == 100006) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processCustomResponse(command, resultContent);
			} catch (IOException e) {
				mIsOrdering = false;
				callBackException(command, 110014, e);
			}
		} else if (command == 100004) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processCustomResponse(command, resultContent);
			} catch (IOException e) {
				mIsOrdering = false;
				callBackException(command, 110014, e);
			}
		}
	}

	/**
	 * Initialized as part of the instance before the constructor body runs, so it is never null
	 * when order() passes it to the SDK.
	 */
	private PayCallback mPayCallBack = new PayCallback() {
		@Override
		public void onSuccess(PayOrder order) {
			mIsOrdering = false;
			mIsOrdered = true;
			callbackOrderResult(102, 0, " success ");
		}

		@Override
		public void onError(int errorCode, String message) {
			mIsOrdering = false;
			// The SDK errorCode is forwarded unchanged as the response code, so callers can
			// receive codes outside the 110xxx range used elsewhere.
			callbackOrderResult(102, errorCode, message);
		}
	};
}
