/*
 * Base class for channel order handlers. Each public request method checks its inputs, builds a
 * JSON body and posts it through the HttpController singleton with this object as listener;
 * onHttpResponse then routes the reply by request type to a process method. Outcomes handled here,
 * whether a validation error, an exception or a server reply, go out through callbackOrderResult,
 * which renames the request type for the OrderCallback. Product id, channel id, callback and the
 * ordered flag are static and shared by all instances, while the user id and busy flags belong to
 * each instance. Subclasses must supply processOrderNumber for the order-number reply.
 */
package com.torrono.ott.lib.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.constant.OrderConstants;
import com.torrono.ott.lib.pay.constant.OrderResponseCode;
import com.torrono.ott.lib.pay.http.HttpController;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.HttpProtocol;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;
import com.torrono.ott.lib.pay.util.OrderCommonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderUtil implements IOnResponseListener {
	/**
	 * In this class it is written only by processCheckPermisson and reset. Because it is static,
	 * one check result is seen by every instance, and isOrdered ties it to this instance's
	 * mUserId.
	 */
	protected static boolean mIsOrdered;// 是否订购
	protected static String mProductID;
	protected static String mChannelID;
	protected static OrderCallback mOrderCallback;
	protected Activity mAct;
	protected String mUserId;
	/**
	 * Holds the status field of the last order-status reply whose code was 0. It is set to null
	 * when such a reply is not valid JSON.
	 */
	protected String mPayStatus;
	// 是否在检查权限
	protected boolean mIsChecking;
	// 是否处于订购中
	protected boolean mIsOrdering;

	public void setCallback(OrderCallback osc) {
		// Writes the static field, so the new callback serves every instance, not just this one.
		mOrderCallback = osc;
	}

	// 检查此人是否有权限
	public void checkPermisson(String userId) {
		// An in-flight check is rejected before any input is examined. mIsChecking is raised only
		// once the user, product and channel ids are all present.
		if (mIsChecking) {
			callbackOrderResult(100001, 110001,
					"check permission is doing !");
			return;
		}

		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100001, 110005, "user id is null");
			return;
		}

		if (TextUtils.isEmpty(mProductID)) {
			callbackOrderResult(100001, 110006,
					"product id is null");
			return;
		}

		if (TextUtils.isEmpty(mChannelID)) {
			callbackOrderResult(100001, 110007,
					"channel id is null");
			return;
		}
		
		mIsChecking = true;
		mUserId = userId;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("channelId", mChannelID);
			jsonObject.put("productId", mProductID);
			jsonObject.put("contentId", "");

			// The reply is expected at onHttpResponse under type 100001, whose branch lowers
			// mIsChecking before parsing.
			HttpController.getInstance().httpPostCustom(100001, jsonObject.toString(), null,
					this);

		} catch (JSONException e) {
			callBackException(100001, 110015, e);
			mIsChecking = false;
		}
	}

	// 订购产品
	public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {

		if (act == null) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_CONTEXT,
					"context is null !");
			return;
		}

		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_USER_ID,
					"user id is null !");
			return;
		}

		if (TextUtils.isEmpty(orderParams)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_ORDER_PARAMS,
					"order params is null !");
			return;
		}

		// A count of zero or below becomes 1; for example, orderCount -3 is sent as orderCount 1.
		if (orderCount <= 0) {
			orderCount = 1;
		}

		// The flag is raised before the request goes out. getOrderNum lowers it again on an empty
		// user id or when building or sending the body throws.
		mIsOrdering = true;

		mAct = act;
		mUserId = userId;

		getOrderNum(userId, orderParams, orderCount);
	}

	// 获取订单号
	protected void getOrderNum(String userId, String orderParams, int orderCount) {

		if (TextUtils.isEmpty(userId)) {
			mIsOrdering = false;
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_USER_ID,
					"user id is null !");
			return;
		}

		if (TextUtils.isEmpty(mProductID)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_PRODUCT_ID,
					"product id is null !");
			return;
		}

		if (TextUtils.isEmpty(mChannelID)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_NULL_CHANNEL_ID,
					"channel id is null !");
			return;
		}

		if (orderCount <= 0) {
			orderCount = 1;
		}

		try {
			JSONObject jsonObject;

			// Three forms of orderParams are tried in this order. A plain id such as 42, which is
			// neither JSON nor a known order type, yields {"orderConfigId":"42"}.
			if (OrderCommonUtil.isJson(orderParams)) {// 一个json参数对象
				jsonObject = new JSONObject(orderParams);
			} else if (OrderConstants.isOrderType(orderParams)) {// 是一个订购类型的枚举值
				jsonObject = new JSONObject();
				jsonObject.put("orderType", orderParams);
			} else {// 只是一个订购参数的ID
				jsonObject = new JSONObject();
				jsonObject.put("orderConfigId", orderParams);
			}
			Log.i("info", " start order product id is " + mProductID);
			// These puts run after the caller's JSON is parsed, so they overwrite any userId,
			// channelId, productId or orderCount keys it carried.
			jsonObject.put("userId", userId);
			jsonObject.put("channelId", mChannelID);
			jsonObject.put("productId", mProductID);
			jsonObject.put("orderCount", orderCount);

			HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_ADD, jsonObject.toString(), null,
					this);

		} catch (Exception e) {
			// The catch takes any Exception, so a throw from httpPostCustom is reported with the
			// same JSON-package code as a parse error.
			mIsOrdering = false;
			callBackException(HttpProtocol.COMMAND_UNITED_ORDER_ADD, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);
		}
	}

	// 查询订购结果
	public void queryOrderStatus(String orderSn) {

		if (TextUtils.isEmpty(orderSn)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, OrderResponseCode.CODE_NULL_ORDER_ID,
					"order id is null");
			return;
		}
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("orderId", orderSn);
			HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, jsonObject.toString(), null,
					this);
		} catch (Exception e) {
			mIsOrdering = false;
			callBackException(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);
		}

	}

	// 开始取消订购
	public void cancelOrder(Activity act, String userId) {

		// Checks run in the order user, product, channel. With several ids missing, only the first
		// is reported.
		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW, OrderResponseCode.CODE_NULL_USER_ID,
					"user id is null");
			return;
		}

		if (TextUtils.isEmpty(mProductID)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW, OrderResponseCode.CODE_NULL_PRODUCT_ID,
					"product id is null");
			return;
		}

		if (TextUtils.isEmpty(mChannelID)) {
			callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW, OrderResponseCode.CODE_NULL_CHANNEL_ID,
					"channel id is null");
			return;
		}

		mUserId = userId;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("channelId", mChannelID);
			jsonObject.put("productId", mProductID);

			HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW, jsonObject.toString(), null,
					this);

		} catch (JSONException e) {
			callBackException(HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);
		}
	}
	
	// 获取未过期订单列表
		public void getOrderUnexpiredList(Activity act, String userId) {

			if (TextUtils.isEmpty(userId)) {
				callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST, OrderResponseCode.CODE_NULL_USER_ID,
						"user id is null");
				return;
			}

			if (TextUtils.isEmpty(mProductID)) {
				callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST, OrderResponseCode.CODE_NULL_PRODUCT_ID,
						"product id is null");
				return;
			}

			if (TextUtils.isEmpty(mChannelID)) {
				callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST, OrderResponseCode.CODE_NULL_CHANNEL_ID,
						"channel id is null");
				return;
			}

			mUserId = userId;

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("channelId", mChannelID);
				jsonObject.put("productId", mProductID);

				HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST, jsonObject.toString(), null,
						this);

			} catch (JSONException e) {
				callBackException(HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);
			}
		}
		
		// 获取订单历史列表
		public void getOrderHistoryList(Activity act, String userId, int current, int pageSize) {

			if (TextUtils.isEmpty(userId)) {
				callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST, OrderResponseCode.CODE_NULL_USER_ID,
						"user id is null");
				return;
			}

			if (TextUtils.isEmpty(mProductID)) {
				callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST, OrderResponseCode.CODE_NULL_PRODUCT_ID,
						"product id is null");
				return;
			}

			if (TextUtils.isEmpty(mChannelID)) {
				callbackOrderResult(HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST, OrderResponseCode.CODE_NULL_CHANNEL_ID,
						"channel id is null");
				return;
			}

			mUserId = userId;

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("channelId", mChannelID);
				jsonObject.put("productId", mProductID);
				// current and pageSize are sent as given, with no range check here.
				jsonObject.put("current", current);
				jsonObject.put("pageSize", pageSize);

				HttpController.getInstance().httpPostCustom(HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST, jsonObject.toString(), null,
						this);

			} catch (JSONException e) {
				callBackException(HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST, OrderResponseCode.CODE_JSON_PACKAGE_EXCEPTION, e);
			}
		}

	// 是不是订购了
	public boolean isOrdered(String userId)
	{
		// True only when the shared flag is set and the stored user matches. After a successful
		// check for u1, isOrdered("u1") is true and isOrdered("u2") is false. Order, cancel and
		// list calls also overwrite mUserId, so a later call for another user makes this false for
		// u1.
		return (mIsOrdered && !TextUtils.isEmpty(mUserId) && mUserId.equals(userId));
	}
	
	
	// 重制
	public void reset()
	{
		// This also clears the static ordered flag, so every instance reports not ordered until
		// the next successful check.
		mIsChecking = false;
		mIsOrdering = false;
		mIsOrdered = false;
		mUserId = null;
	}
	

	/**
	 * Closes the six HttpProtocol request types by constant. It leaves the flags and user id
	 * alone; reset handles those.
	 */
	public void release() {
		// close http
		HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_AUTH);
		HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_ADD);
		HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW);
		HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS);
		HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST);
		HttpController.getInstance().close(HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST);
	}

	@Override
	public void onHttpResponse(int type, HttpMessage httpMessage) {
		// Replies are routed by the request type they were sent with, and an unreadable body
		// (IOException) is reported with code 110014. Only the check branch lowers its busy flag
		// before reading. The 100002 branch lowers mIsOrdering only when reading fails, leaving
		// the success path to processOrderNumber.
		if (type == 100001) {// 权限检查结果

			mIsChecking = false;

			try {
				String responseContent = HttpMessageUtil.getString(httpMessage);
				processCheckPermisson(responseContent);
			} catch (IOException e) {
				callBackException(type, 110014, e);
			}

		} else if (type == 100002) {

			try {
				String responseContent = HttpMessageUtil.getString(httpMessage);
				processOrderNumber(responseContent);
			} catch (IOException e) {
				mIsOrdering = false;
				callBackException(type, 110014, e);
			}

		} else if (type == 100003) {

			try {
				String responseContent = HttpMessageUtil.getString(httpMessage);
				processGetOrderStatus(responseContent);
			} catch (IOException e) {
				e.printStackTrace();
				callBackException(type, 110014, e);
			}

		}else if (type == 100005) {
			
			// Types 100005, 100006 and 100004 all share processCustomResponse, which just extracts
			// the code.
			try {
				
				String responseContent = HttpMessageUtil.getString(httpMessage);
				
				processCustomResponse(type, responseContent);
				
			} catch (IOException e) {
				
				callBackException(type, 110014, e);
			}
		}else if (type == 100006) {
			
			try {
				
				String responseContent = HttpMessageUtil.getString(httpMessage);
				
				processCustomResponse(type, responseContent);
				
			} catch (IOException e) {
				
				callBackException(type, 110014, e);
			}
		} else if (type == 100004) {
			
			try {
				
				String responseContent = HttpMessageUtil.getString(httpMessage);
				
				processCustomResponse(type, responseContent);
				
			} catch (IOException e) {
				
				callBackException(type, 110014, e);
			}
		}
	}

	// 出现异常
	protected void callBackException(int type, int code, Exception e) {

		// A null exception still produces a callback, with the bare prefix as its message.
		String errorMessage = "one exception is happened : ";

		if (e != null) {
			e.printStackTrace();
			errorMessage += (e.getMessage());
		}

		callbackOrderResult(type, code, errorMessage);
	}

	// 将内部请求类型转换为回调类型
	protected void callbackOrderResult(int type, int code, String content) {
		if (mOrderCallback != null) {

			// Any type not matched here passes through unchanged. With no callback set, the result
			// is dropped entirely.
			if (type == HttpProtocol.COMMAND_UNITED_ORDER_AUTH) {
				type = OrderConstants.COMMAND_UNITED_ORDER_AUTH;
			} else if (type == HttpProtocol.COMMAND_UNITED_ORDER_ADD) {
				type = OrderConstants.COMMAND_UNITED_ORDER_ORDER;
			} else if (type == HttpProtocol.COMMAND_UNITED_ORDER_CANCEL_RENEW) {
				type = OrderConstants.COMMAND_UNITED_ORDER_CANCEL_RENEW;
			} else if (type == HttpProtocol.COMMAND_UNITED_ORDER_GET_STATUS) {
				type = OrderConstants.COMMAND_UNITED_ORDER_GET_STATUS;
			} else if (type == HttpProtocol.COMMAND_UNITED_ORDER_HISTORY_LIST) {
				type = OrderConstants.COMMAND_UNITED_ORDER_HISTORY_LIST;
			} else if (type == HttpProtocol.COMMAND_UNITED_ORDER_UNEXPIRED_LIST) {
				type = OrderConstants.COMMAND_UNITED_ORDER_UNEXPIRED_LIST;
			}

			mOrderCallback.onHttpResponse(type, code, content);
		}
	}

	// 处理订单检查的结果
	protected void processCheckPermisson(String responseContent) {

		if (TextUtils.isEmpty(responseContent)) {
			callbackOrderResult(100001, 110009,
					"response content is null");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(responseContent);
			// optInt yields 0 when code is absent or not numeric, so such a reply sets mIsOrdered
			// true, while any other code clears it. The raw body is passed on in both cases.
			int code = jsonObject.optInt("code");

			if (code == 0) {
				mIsOrdered = true;
			} else {
				mIsOrdered = false;
			}

			callbackOrderResult(100001, code, responseContent);

		} catch (JSONException e) {
			callBackException(100001, 110013, e);
		}

	}

	// 处理获取订单号的数据
	protected abstract void processOrderNumber(String responseContent);

	// 处理获取订单状态的数据
	protected void processGetOrderStatus(String responseContent) {

		if (TextUtils.isEmpty(responseContent)) {
			callbackOrderResult(100003, 110009,
					"response content is null ");
			return;
		}

		// The ordering flag drops only once a non-empty reply is in hand; an empty reply leaves it
		// as it was.
		mIsOrdering = false;

		try {

			JSONObject jsonObject = new JSONObject(responseContent);
			int code = jsonObject.optInt("code");

			// mPayStatus is refreshed only on code 0, so a non-zero code keeps the previous value.
			// Both paths report the raw body.
			if (code == 0) {
				mPayStatus = jsonObject.optString("status");
				callbackOrderResult(100003, code, responseContent);
			} else {// 支付失败
				callbackOrderResult(100003, code, responseContent);
			}

		} catch (JSONException e) {
			mPayStatus = null;
			callBackException(100003, 110013, e);
		}

	}
	
	/**
	 * Forwards the reply's numeric code and raw body without changing any flag or stored value.
	 * Non-JSON bodies are reported with CODE_NOT_JSON_TYPE.
	 */
	protected void processCustomResponse(int requestType, String responseContent)
	{

		if (TextUtils.isEmpty(responseContent)) {
			callbackOrderResult(requestType, OrderResponseCode.CODE_NULL_RESPONSE_CONTENT,
					" response content is null ");
			return;
		}
		
		try {

			JSONObject jsonObject = new JSONObject(responseContent);
			int code = jsonObject.optInt("code");

			callbackOrderResult(requestType, code, responseContent);

		} catch (JSONException e) {
			callBackException(requestType, OrderResponseCode.CODE_NOT_JSON_TYPE, e);
		}
		
	}

}
