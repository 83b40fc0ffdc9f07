/*
 * Takes an order from the order number to payment on an Alipay TV box, using one shared instance
 * from getInstance on top of OrderUtil. Most methods pass straight to the base class. The
 * order-number reply comes back through onHttpResponse with cmd 100002. processOrderNumber then
 * reads the order string and signature from its JSON, and order() passes them to PayClient.YunPay
 * in a background AsyncTask. mIsOrdering stays true while an order is running and is cleared on
 * every failure branch, so one result reaches the callback; mIsOrdered is set only when the
 * payment reports success.
 */
package com.torrono.ott.lib.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.pay.client.PayClient;
import com.aliyun.pay.client.YunOSPayResult;
import com.torrono.ott.lib.pay.OrderUtil;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝鉴权与下单工具类，用于用户订购，详情请看OrderUtil父类的介绍
 * 支付宝盒子用单例
 * 鉴权订购流程：鉴权->获取订单号->调支付宝盒子支付接口->接口callBack回调
 */
public class AliOrderUtil extends OrderUtil {

	/**
	 * The one shared instance; release() clears it, so the next getInstance call builds a new
	 * object.
	 */
	private static AliOrderUtil mInstance;
	private String mAliOrderStr;//订单信息
	private String mAliOrderSign;//订单签名

	private AliOrderUtil(Context con, OrderCallback orderCallback, String productID, String channelID) {
		mOrderCallback = orderCallback;
		mProductID = productID;
		mChannelID = channelID;
		init(con);
	}

	private void init(Context con) {

	}

	/**
	 * The first call builds the instance. Later calls keep it but overwrite the callback, product
	 * and channel, which are static fields because they are assigned here in a static method, so
	 * the newest caller's callback receives every later result.
	 */
	public static AliOrderUtil getInstance(Context con, OrderCallback orderCallback, String productID, String channelID) {
		if (mInstance == null) {
            Log.i("info","product id is "+productID);
			mInstance = new AliOrderUtil(con, orderCallback, productID, channelID);
		} else {
			mOrderCallback = orderCallback;
			mProductID = productID;
			mChannelID = channelID;
		}
		return mInstance;
	}

	/**
	 * 重置，清空上一次订购的订单信息和签名
	 */
	@Override
	public void reset() {
		// The base reset runs first, then the order string and signature are cleared so a new
		// order cannot send the previous payment data.
		super.reset();
		mAliOrderStr = null;
		mAliOrderSign = null;
	}

	/**
	 * 释放该对象，此方法应该在退出产品，不再使用时调用
	 */
	@Override
	public void release() {
		super.release();
		// Only the static reference is dropped; callers that still hold the old object keep using
		// the released one.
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
	 * 业务包的鉴权接口
	 * @param userId 用户id
	 */
	@Override
	public void checkPermisson(String userId) {
		super.checkPermisson(userId);
	}

	/**
	 * 订购业务包
	 * @param act 调起支付宝盒子支付接口的Activity
	 * @param userId 用户id
	 * @param orderParams 订购参数
	 * @param orderCount 订购数量
	 */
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
	protected void callBackException(int cmd, int code, Exception exception) {
		super.callBackException(cmd, code, exception);
	}

	@Override
	protected void callbackOrderResult(int cmd, int resultCode, String resultMsg) {
		super.callbackOrderResult(cmd, resultCode, resultMsg);
	}

	@Override
	protected void processCheckPermisson(String result) {
		super.processCheckPermisson(result);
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
	 * 本类特有方法：
	 * 1.解析获取的订单信息和订单签名
	 * 2.成功后发起支付宝盒子下单订购请求
	 * @param result 获取订单号接口返回的数据
	 */
	@Override
	protected void processOrderNumber(String result) {
		if (result != null) {
			try {
				Log.i("info","get order number response is " + result);
				JSONObject jObject = new JSONObject(result);
				// optInt returns 0 when "code" is missing, so a reply with no code counts as
				// success and only the empty-field check below can reject it.
				int code = jObject.optInt("code");
				if (code == 0) {
					mAliOrderStr = jObject.optString("order");
					mAliOrderSign = jObject.optString("sign");
				}

				// This also catches code 0 with no order or sign, because optString returns "" for
				// absent keys. For example, {"code":0,"order":"a"} fails with 110010, while
				// {"code":0,"order":"a","sign":"b"} goes on to order().
				if (code != 0 || TextUtils.isEmpty(mAliOrderStr) || TextUtils.isEmpty(mAliOrderSign)) {
					callbackOrderResult(100002, 110010,
							" response params is null -->" + result);
					// Clears partly filled values so a failed reply leaves nothing behind for a
					// later order.
					mAliOrderStr=null;
					mAliOrderSign=null;
					mIsOrdering = false;
				} else {
					order();
				}
			} catch(JSONException e) {
				mIsOrdering = false;
				callBackException(100002, 110013, e);
			}
		} else {
			mIsOrdering = false;
			callbackOrderResult(100002, 110009, " response content is null ");
		}
	}

	/**
	 * 支付宝盒子下单订购请求
	 */
	private void order() {
		// The payment needs the user id and the Activity held by the base class; without them the
		// result is 110005 under cmd 102 and no task starts.
		if (!TextUtils.isEmpty(mUserId) && mAct != null) {
			mIsOrdering = true;
			new AsyncTask<Integer, Object, String>() {
				// Stays -1 unless YunPay returns a result, so a null result with no exception is
				// reported as -1 with an empty message.
				private  int resultCode = -1;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(Integer... integers) {
					// YunPay runs in doInBackground, so it blocks only the worker thread; the
					// box's payment UI is started from mAct.
					PayClient payer = new PayClient() ;
					YunOSPayResult payResult = null;
					String payMsg = "" ;
					Bundle aliExtend = new Bundle();
					//参数固定为"alipay"
					aliExtend.putString("provider", "alipay");

					try {
						if (payer != null) {
							Log.i("info","aliOrderStr is "+mAliOrderStr+" aliOrderSign is "+mAliOrderSign);
							payResult = payer.YunPay(mAct, mAliOrderStr, mAliOrderSign, aliExtend);
						}
					} catch (Exception ex) {
						// The failure is reported at once, from the worker thread. Clearing
						// mIsOrdering here is what makes onPostExecute skip its own callback.
						mIsOrdering = false;
						String msg = ex.getMessage() + "--" + ex.getLocalizedMessage();
						callbackOrderResult(102, 110018, msg);
					}

					if (payResult != null) {
						// Success maps to 0 and any payment failure to -255. The failure message
						// adds the box's feedback text after the fixed prefix.
						resultCode = payResult.getPayResult() ? 0 : -255;
						if (payResult.getPayResult()) {
							payMsg = payMsg + "付款成功";
						} else {
							payMsg = payMsg + "付款失败," + payResult.getPayFeedback();
						}
					}
					return payMsg;
				}

				@Override
				protected void onPostExecute(String result) {
					if (mIsOrdering) {//支付出现异常时已回调过结果，不再重复回调
						mIsOrdering = false;
						if (resultCode == 0) {
							// onPostExecute runs on the main thread, so mIsOrdered is set before
							// the callback sees code 0.
							mIsOrdered = true;
						}
						callbackOrderResult(102, resultCode, result);
					}
				}
			}.execute();
		} else {
			mIsOrdering = false;
			callbackOrderResult(102, 110005, "user id is null");
		}
	}

	@Override
	public void onHttpResponse(int cmd, HttpMessage message) {
		// Routes replies by command: 100001 is the permission check, 100002 the order number,
		// 100003 the order status, and 100004 to 100006 the custom requests. An IOException while
		// reading the body is reported as 110014 under the same cmd, and only the order-number
		// branch also clears mIsOrdering.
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
				callBackException(cmd, 110014, e);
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
}
