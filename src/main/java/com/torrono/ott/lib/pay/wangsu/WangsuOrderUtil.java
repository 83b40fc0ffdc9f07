/*
 * Bridges the shared ordering flow in OrderUtil to the WsPay SDK. Only one instance is kept:
 * getInstance creates it and binds the WsPay service, and later calls only swap the callback,
 * product and channel. Server replies arrive through onHttpResponse, which routes each command
 * code to a parser. For the order-number reply (100002), processOrderNumber checks name, order id
 * and price, then order() hands a WsPayOrder to payAndBack. Results reach the caller through
 * callbackOrderResult, while the mIsOrdering, mIsOrdered and mIsChecking flags track progress
 * between these steps.
 */
package com.torrono.ott.lib.pay.wangsu;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.constant.WangsuOrderConstants;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;
import com.wstv.pay.WsPay;
import com.wstv.pay.WsPayBindServiceCallBack;
import com.wstv.pay.WsPayBinderException;
import com.wstv.pay.WsPayOrder;
import com.wstv.pay.WsPayOrderCallBack;
import com.wstv.pay.WsPayParamsException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WangsuOrderUtil extends OrderUtil implements IOnResponseListener {

	/**
	 * Singleton slot. release() clears it, so the next getInstance call builds a new instance and
	 * binds the service again.
	 */
	private static WangsuOrderUtil mInstance;

	private WsPay mWsPayInstance;
	private String mAppCode;
	private String mAppSecret;
	/**
	 * Filled from the order-number reply and read by order(). When that reply is rejected, name,
	 * id and price are cleared together.
	 */
	private String mProductOrderId;
	private String mProductName;
	/**
	 * Held in yuan, after processOrderNumber has divided the server value by 100.
	 */
	private double mProductPrice;

	private WangsuOrderUtil(Context con, OrderCallback callback, String appCode, String productID, String channelID, String callbackUrl) {
		this.mOrderCallback = callback;
		this.mAppCode = appCode;
		this.mProductID = productID;
		this.mChannelID = channelID;
		// init reads mAppCode to look up the secret, so the app code must be assigned before this
		// call.
		init(con);
	}

	private void init(Context con) {
		// The secret is looked up from the app code. order() refuses to pay if either value is
		// empty.
		mAppSecret = WangsuOrderConstants.getAppSecret(mAppCode);
		mWsPayInstance = WsPay.getInstance();
		if (mWsPayInstance != null) {
			mWsPayInstance.init(con, mAppCode, mAppSecret);
			// Binding is only logged here. order() checks isConnection() before paying, so a
			// failed or pending bind shows up there as 110018.
			mWsPayInstance.startService(new WsPayBindServiceCallBack() {// 初始化网速的支付sdk
						@Override
						public void onBindServiceSucceed() {
							Log.i("info", "初始化成功");
						}

						@Override
						public void onBindServiceFailure() {
							Log.i("info", "-------------------------------------------初始化失败");
 						}
					});
		}
	}

	/**
	 * Context and appCode take effect only on the first call. Later calls keep the existing WsPay
	 * binding and replace only the callback, product ID and channel ID.
	 */
	public static WangsuOrderUtil getInstance(Context con, OrderCallback callback, String appCode, String productID, String channelID, String callbackUrl) {
		if (null == mInstance) {
			mInstance = new WangsuOrderUtil(con, callback, appCode, productID, channelID, callbackUrl);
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
		// The singleton is cleared before the service ends, so a later getInstance runs init and
		// binds again.
		mInstance = null;
		if (mWsPayInstance != null) {
			mWsPayInstance.endService();
		}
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
		// An empty body ends the attempt with 110009. Otherwise the JSON code must be 0, with a
		// non-empty orderId and a positive price, before order() runs.
		if (!TextUtils.isEmpty(responseContent)) {
			try {
				JSONObject json = new JSONObject(responseContent);
				int code = json.optInt("code");
				if (code == 0) {
					// The price arrives in fen and is divided as a double, so 1990 gives 19.9
					// yuan. optString yields an empty string for a missing orderId, which the next
					// check rejects.
					mProductName = json.optString("productName");
					// 价格单位为分，转换为元
					mProductPrice = json.optDouble("price")/100;
					mProductOrderId = json.optString("orderId");
				}
				// A missing orderId fails as 110008 even when code is 0. The stored product fields
				// are reset so that a stale order cannot be paid later.
				if (code != 0 || TextUtils.isEmpty(mProductOrderId)) {
					callbackOrderResult(100002, 110008, " response order id is null -->" + responseContent);
					mProductName = null;
					mProductOrderId = null;
					mProductPrice = 0;
					mIsOrdering = false;
				} else if (mProductPrice <= 0) {
					callbackOrderResult(100002, 110011, " order price error -->" + responseContent);
					mProductName = null;
					mProductOrderId = null;
					mProductPrice = 0;
					mIsOrdering = false;
				} else {
					order();
				}

			} catch (JSONException e) {
				// Malformed JSON ends the attempt and is reported as 110013.
				mIsOrdering = false;
				callBackException(100002, 110013, e);
			}
		} else {
			mIsOrdering = false;
			callbackOrderResult(100002, 110009, " response content is null ");
		}
	}

	private void order() {
		// Each failed precondition clears mIsOrdering and reports under command 102 before
		// returning, so payment is never started without all the inputs.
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
		if (mWsPayInstance == null) {
			mIsOrdering = false;
			callbackOrderResult(102, 110005, "user id is null");
			return;
		}
		if (TextUtils.isEmpty(mAppCode) || TextUtils.isEmpty(mAppSecret)) {
			mIsOrdering = false;
			callbackOrderResult(102, 110005, "appcode或appSecret为空");
			return;
		}
		if (!mWsPayInstance.isConnection()) {// 判断网速的支付service是否初始化了
			mIsOrdering = false;
			callbackOrderResult(102, 110018, "网速的支付service还没有初始化");
			return;
		}

		mIsOrdering = true;

		// 调用订购逻辑
		WsPayOrder order = new WsPayOrder(); // 商品实体
		order.setProName(mProductName); // 商品名称
		order.setPrice((float) mProductPrice);  // 商品价格，单位为元
		order.setSellerOrderCode(mProductOrderId); // 商品订单号
		order.setProNum(1); // 商品数量

		try {
			// The outcome comes back through WsPayOrderCallBack. Codes -2 and -1 map to 110018 and
			// 110017, and 0 marks the product as ordered and reports code 0. Any other resultCode
			// produces no callback at all.
			mWsPayInstance.payAndBack(order, new WsPayOrderCallBack() {
				@Override
				public void callBack(int resultCode, String msg) {
					switch (resultCode) {
						case -2://支付出错
							mIsOrdered = false;
							callbackOrderResult(102, 110018, "调用网速支付sdk出现错误，msg-->" + msg);
							break;
						case -1://支付取消
							mIsOrdered = false;
							callbackOrderResult(102, 110017, "用户取消了支付，msg-->" + msg);
							break;
						case 0://支付成功
							mIsOrdered = true;
							callbackOrderResult(102, 0, "订购成功，msg-->" + msg);
							break;
						default:
							break;
					}
				}
			});
		} catch (RemoteException e) {
			// Remote, binder and parameter exceptions all end the same way: mIsOrdered is cleared
			// and 110018 is reported with the exception message.
			mIsOrdered = false;
			callbackOrderResult(102, 110018, "调用网速支付sdk出现错误，异常-->" + e.getMessage());
			e.printStackTrace();
		} catch (WsPayBinderException e) {
			mIsOrdered = false;
			callbackOrderResult(102, 110018, "调用网速支付sdk出现错误，异常-->" + e.getMessage());
			e.printStackTrace();
		} catch (WsPayParamsException e) {
			mIsOrdered = false;
			callbackOrderResult(102, 110018, "调用网速支付sdk出现错误，异常-->" + e.getMessage());
			e.printStackTrace();
		}
		// mIsOrdering is cleared once payAndBack returns or throws. The paid state itself is
		// carried by mIsOrdered.
		mIsOrdering = false;
	}

	@Override
	public void onHttpResponse(int command, HttpMessage message) {
		// The command code selects the parser: 100001 for the permission check, 100002 for the
		// order number, 100003 for the order status, and 100004 to 100006 for
		// processCustomResponse. Unknown codes are ignored. A failure to read the body is reported
		// as 110014.
		if (command == 100001) {
			// Cleared before the body is read, so a failed read still ends the check.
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
				// An unreadable order-number reply must also end the ordering attempt, because
				// that reply is the one that would have led on to payment.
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
				callBackException(command, 110014, e);
			}
		} else if (command == 100006) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processCustomResponse(command, resultContent);
			} catch (IOException e) {
				callBackException(command, 110014, e);
			}
		} else if (command == 100004) {
			try {
				String resultContent = HttpMessageUtil.getString(message);
				processCustomResponse(command, resultContent);
			} catch (IOException e) {
				callBackException(command, 110014, e);
			}
		}
	}
}
