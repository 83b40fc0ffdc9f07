/*
 * Runs ordering through OrderUtil's HTTP flow as one shared instance from getInstance. Replies
 * arrive in onHttpResponse by cmd. Permission checks (100001) are parsed here into mIsOrdered and
 * the static mPermissonCode. Order-number replies (100002) are reported straight away as the order
 * result, with no payment step after them. Other commands go to the base class's handlers.
 * mPermissonCode is static, so it outlives release() and carries over to a new instance; only a
 * parsed check or setmPermissonCode changes it.
 */
package com.torrono.ott.lib.pay.bjlt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订购工具类，用于用户订购，详情请看OrderUtil父类的介绍
 * 鉴权后鉴权结果存储于mIsOrdered和mPermissonCode，可通过isOrdered()判断用户是否已订购
 */
public class BjltOrderUtil extends OrderUtil implements IOnResponseListener {

	private static BjltOrderUtil mInstance;
	/**
	 * -100 means no check has been parsed yet. After a check it is 0, 6 or -1; an empty or
	 * unparsable reply leaves it unchanged.
	 */
	private static int mPermissonCode = -100;

	private BjltOrderUtil(Context con, OrderCallback orderCallback, String productID, String channelID) {
		mOrderCallback = orderCallback;
		mProductID = productID;
		mChannelID = channelID;
		init(con);
	}

	private void init(Context con) {

	}

	/**
	 * Later calls keep the existing object and overwrite the static callback, product and channel,
	 * so results go to the newest caller's callback.
	 */
	public static BjltOrderUtil getInstance(Context con, OrderCallback orderCallback, String productID, String channelID) {
		if (mInstance == null) {
			mInstance = new BjltOrderUtil(con, orderCallback, productID, channelID);
		} else {
			mOrderCallback = orderCallback;
			mProductID = productID;
			mChannelID = channelID;
		}
		return mInstance;
	}

	/**
	 * 重置订购状态
	 */
	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * 释放该对象，此方法应该在退出产品，不再使用时调用
     */
	@Override
	public void release() {
		super.release();
		// mPermissonCode is not reset here, so isOrdered and getmPermissonCode on a new instance
		// can reflect the check made before release.
		mInstance = null;
	}

	/**
	 * 判断当前用户是否订购业务包成功(不需要发送鉴权请求，只判断鉴权结果)
	 * @param userId 用户id
     */
	@Override
	public boolean isOrdered(String userId) {
		return super.isOrdered(userId);
	}

	/**
	 * 设置订购结果回调，用户可随时调用此方法更新订购结果的回调
	 */
	@Override
	public void setCallback(OrderCallback callback) {
		super.setCallback(callback);
	}

	/**
	 * 发送鉴权请求，结果在processCheckPermisson()中解析后回调给外部
	 * @param userId 用户id
	 */
	@Override
	public void checkPermisson(String userId) {
		super.checkPermisson(userId);
	}

	/**
	 * 下单订购业务包
	 * @param act 传入一个Activity
	 * @param userId 用户id
	 * @param orderParams 订购参数
	 * @param orderCount 订购数量
	 */
	@Override
	public void orderProduct(Activity act, String userId, String orderParams, int orderCount) {
		super.orderProduct(act, userId, orderParams, orderCount);
	}

	/**
	 * 获取订单号，在父类实现
	 * @param userId 用户id
	 * @param orderParams 订购参数
	 * @param orderCount 订购数量
	 */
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
	protected void callBackException(int cmd, int code, Exception exception) {
		super.callBackException(cmd, code, exception);
	}

	@Override
	protected void callbackOrderResult(int cmd, int resultCode, String resultMsg) {
		super.callbackOrderResult(cmd, resultCode, resultMsg);
	}

	@Override
	protected void processGetOrderStatus(String result) {
		super.processGetOrderStatus(result);
	}

	@Override
	protected void processCustomResponse(int cmd, String result) {
		super.processCustomResponse(cmd, result);
	}

	/**
	 * BjltOrderUtil特有方法，解析鉴权返回json串的方法：
	 * 流程：1.判断结果 2.存储结果 3.将解析结果回调给外部
	 * @param result 鉴权返回的json串
	 */
	@Override
	protected void processCheckPermisson(String result) {
		// Clears the checking flag even on an empty or bad reply, so a new check can be sent.
		mIsChecking = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				int code;
				JSONObject jObject = new JSONObject(result);

				// A missing "code" reads as 0 and counts as ordered. For example, {"code":6} gives
				// mPermissonCode 6, mIsOrdered false and callback code 6, while {"code":3} gives
				// -1 for all three.
				code = jObject.optInt("code");
				if (code == 0) {
					mPermissonCode = 0;
				} else if (code == 6) {
					mPermissonCode = 6;
				} else {//其他结果码统一按-1处理
					mPermissonCode = -1;
					// code is rewritten too, so the callback sees -1 and never the server's own
					// code.
					code = -1;
				}
				if(code==0){
					mIsOrdered =true;
				}else{
					mIsOrdered =false;
				}
				callbackOrderResult(100001, code, result);
			} catch (JSONException e) {
				callBackException(100001, 110013, e);
			}
		} else {
			callbackOrderResult(100001, 110009, "response content is null");
		}
	}

	/**
	 * 自定义实现的获取订单号json解析，直接将结果码作为订购结果回调
	 * @param result 包含订单号的json
	 */
	@Override
	protected void processOrderNumber(String result) {
		// Cleared first, because any reply ends the order here; nothing runs after the callback.
		mIsOrdering = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jObject = new JSONObject(result);
				// 110010 is used when "code" is absent. The result goes out under cmd 102 as is,
				// so 0 means the order succeeded, and mIsOrdered is not changed by it.
				int code = jObject.optInt("code",110010);
				callbackOrderResult(102, code, result);
			} catch (JSONException e) {
				// Parse failures and empty replies are reported under 100002, not under 102 as on
				// the success path.
				callBackException(100002, 110013, e);
			}
		} else {
			callbackOrderResult(100002, 110009, " response content is null ");
		}
	}

	@Override
	public void onHttpResponse(int cmd, HttpMessage message) {
		// The order-number branch reports a read failure under cmd 102, the same cmd as a parsed
		// order result, and clears mIsOrdering since processOrderNumber will not run.
		if (cmd == 100001) {
			mIsChecking = false;
			try {
				String responseData = HttpMessageUtil.getString(message);
				processCheckPermisson(responseData);
			} catch (IOException e) {
				callBackException(cmd, 110014, e);
			}
		} else if (cmd == 100002) {
			try {
				String responseData = HttpMessageUtil.getString(message);
				processOrderNumber(responseData);
			} catch (IOException e) {
				mIsOrdering = false;
				callBackException(102, 110014, e);
			}
		} else if (cmd == 100003) {
			try {
				String responseData = HttpMessageUtil.getString(message);
				processGetOrderStatus(responseData);
			} catch (IOException e) {
				e.printStackTrace();
				callBackException(cmd, 110014, e);
			}
		} else if (cmd == 100005) {
			try {
				String responseData = HttpMessageUtil.getString(message);
				processCustomResponse(cmd, responseData);
			} catch (IOException e) {
				callBackException(cmd, 110014, e);
			}
		} else if (cmd == 100006) {
			try {
				String responseData = HttpMessageUtil.getString(message);
				processCustomResponse(cmd, responseData);
			} catch (IOException e) {
				callBackException(cmd, 110014, e);
			}
		} else if (cmd == 100004) {
			try {
				String responseData = HttpMessageUtil.getString(message);
				processCustomResponse(cmd, responseData);
			} catch (IOException e) {
				callBackException(cmd, 110014, e);
			}
		}
	}

	/**
	 * BjltOrderUtil特有方法，获取鉴权结果码
	 * @return 鉴权结果码
	 */
	public static int getmPermissonCode() {
		// Static, so it can be read without an instance; -100 means no check has been parsed since
		// the class loaded.
		return mPermissonCode;
	}

	/**
	 * BjltOrderUtil特有方法，修改鉴权结果码
	 * @param mPermissonCode 鉴权结果码
	 */
	public static void setmPermissonCode(int mPermissonCode) {
		// Changes only the stored code; mIsOrdered and isOrdered keep the value from the last
		// check.
		BjltOrderUtil.mPermissonCode = mPermissonCode;
	}

}
