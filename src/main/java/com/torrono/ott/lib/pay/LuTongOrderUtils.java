/*
 * Wraps one channel-specific OrderUtil behind null-checked calls. The constructor stores the
 * channel id and turns the given name into a product id with getProductID. init then asks
 * OrderUtilFactory for an implementation. Every later call forwards to that object and is silently
 * skipped when none was built, so callers should test isAvailable before expecting results, which
 * arrive only through the OrderCallback.
 */
package com.torrono.ott.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.torrono.ott.lib.pay.constant.OrderConstants;
import com.torrono.ott.lib.pay.util.OrderCallback;

public class LuTongOrderUtils {
	private String mChannelID;
	private String mProductID;
	private OrderCallback mOrderCallback;
	private OrderUtil mOrderUtil;

	public LuTongOrderUtils(Context con, String channelId, String productId, OrderCallback orderCallback) {
		mChannelID = channelId; // 渠道ID
		// The mapping must happen before init, because init and the factory read mProductID.
		mProductID = getProductID(productId); // 产品ID
		mOrderCallback = orderCallback; // 回调
		this.init(con);
	}

	public boolean isAvailable() {
		// False when either id was null at construction, or when the factory had no match for this
		// channel and product.
		return mOrderUtil == null ? false : true;
	}

	public OrderUtil getOrderUtil() {
		return mOrderUtil;
	}

	public void setCallback(OrderCallback orderCallback) {
		// Replaces the callback held by the wrapped util, not mOrderCallback here. Because
		// OrderUtil keeps its callback in a static field, the change reaches every OrderUtil
		// instance.
		if (mOrderUtil != null)
			mOrderUtil.setCallback(orderCallback);
	}

	/**
	 * 当前用户是否有权限
	 */
	public boolean isOrdered(String userId) {
		return mOrderUtil == null ? false : mOrderUtil.isOrdered(userId);
	}

	/**
	 * 开始检查订购权限
	 */
	public void startCheckPermisson(String userId) {
		Log.i("info", "lutong order utils start check permission1");
		if (mOrderUtil != null)
		{
			Log.i("info", "lutong order utils start check permission2");
			mOrderUtil.checkPermisson(userId);
		}
	}

	/**
	 * 开始订购产品
	 */

	public void startOrder(Activity act, String userId, String orderParams, int orderCount) {
		if (mOrderUtil != null)
			mOrderUtil.orderProduct(act, userId, orderParams, orderCount);
	}

	/**
	 * 开始取消订购
	 */
	public void cancelOrder(Activity act, String userId) {
		if (mOrderUtil != null)
			mOrderUtil.cancelOrder(act, userId);
	}

	/**
	 * 查询订购结果
	 */
	public void queryOrderStatus(String orderSn) {
		if (mOrderUtil != null)
			mOrderUtil.queryOrderStatus(orderSn);
	}

	/**
	 * 获取未过期订单列表
	 */
	public void getOrderUnexpiredList(Activity act, String userId) {
		if (mOrderUtil != null)
			mOrderUtil.getOrderUnexpiredList(act, userId);
	}
	
	/**
	 * 获取订单历史列表
	 */
	public void getOrderHistoryList(Activity act, String userId, int current, int pageSize) {
		if (mOrderUtil != null)
			mOrderUtil.getOrderHistoryList(act, userId, current, pageSize);
	}

	/**
	 * 重制Order信息
	 */
	public void reset() {
		if (mOrderUtil != null)
			mOrderUtil.reset();
	}

	public void release() {
		if (mOrderUtil != null)
			mOrderUtil.release();
	}

	/**
	 * 应用包名映射为产品ID，未映射时原样使用
	 */
	private String getProductID(String appId) {

		String productId = appId;

		// Only names starting with "com.torrono" are looked up. A null or unmapped name falls
		// back to the raw value, so unknown IDs pass through unchanged.
		if (appId != null && appId.startsWith("com.torrono")) {
			productId = OrderConstants.getProductID(appId);
			if (productId == null) {
				productId = appId;
			}
		}

		return productId;

	}

	private void init(Context con) {
		// With a null id the factory is never called, mOrderUtil stays null and every forwarding
		// method becomes a no-op.
		if (mChannelID == null || mProductID == null) {
			return;
		}

		mOrderUtil = OrderUtilFactory.getOrderUtil(con, mChannelID, mProductID, mOrderCallback);
		
		Log.i("info", mOrderUtil == null?"order util is null ":"order util is not null" );
	}

}
