/*
 * Static helpers for the web screens. They read a URL or header map from an Intent's extras, check
 * for any connected network, add user parameters to the EPG home URL, and run the APK update
 * check. checkApkUpdate makes its request on a new thread and reports only through the given
 * Handler. Results arrive on that Handler's looper and are told apart by Message.what.
 */
package com.torrono.ott.lib.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.base.common.util.SimpleHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: Common Methods <br>
 * 
 */
public class ActivityHelper {

	/**
	 * 向Main页面传来的Intent中的key标志URL字符串
	 */
	public static final String KEY_WEB_URL = "key_web_url";

	/**
	 * 向Main页面传来的Intent中的key标志Web头字符串
	 */
	public static final String KEY_WEB_HEADER = "key_web_header";

	/**
	 * 向Base结束页面传来的Intent中的key标志结束的字符串
	 */
	public static final String KEY_IS_FINISH = "key_is_finish";

	/**
	 * 获取Base页面传来Intent中的URL中的字符串
	 * 
	 * @param intent
	 *            Intent
	 * @return URL字符串
	 */
	public static String getWebUrlFromIntent(Intent intent, String key) {
		// A null intent, an empty key, missing extras or an absent key all give null.
		if (intent != null && !TextUtils.isEmpty(key)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				return bundle.getString(key);
			}
		}
		return null;
	}

	/**
	 * 获取Base页面传来Intent中的URL中的Web Header
	 * 
	 * @param intent
	 *            Intent
	 * @return Web Header
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getWebHeaderFromIntent(Intent intent, String key) {
		if (intent != null && !TextUtils.isEmpty(key)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object headers = bundle.get(key);
				// A value that is absent or is not a Map gives null.
				if (headers != null && headers instanceof Map) {
					return (HashMap<String, String>) headers;
				}
			}
		}
		return null;
	}

	/**
	 * 实现 APK 升级检测，使用 ！！！！子线程！！！！
	 * 
	 * @param checkApkUrl 检测地址
	 * @param channelCode 渠道标识
	 * @param apkVersionName 当前版本
	 * @param handler 接收检测结果的 Handler
	 */
	public static void checkApkUpdate(final String checkApkUrl, final String channelCode, final String apkVersionName,
			final Handler handler) {
		// With a null handler nothing runs, since there would be nowhere to report.
		if (handler != null) {
			if (!TextUtils.isEmpty(checkApkUrl) && !TextUtils.isEmpty(channelCode)
					&& !TextUtils.isEmpty(apkVersionName)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Result codes: 1 means an empty response, 2 a missing "flag" field, 0 an
						// update is available, 3 a flag of zero or less. obj holds a message
						// string for every code except 0.
						Message msg = new Message();
						Map<String, Object> dataMap = SimpleHttpUtil.postJson(checkApkUrl, Map.class, "channelCode",
								channelCode, "code", apkVersionName);
						if (dataMap == null) {
							msg.what = 1;
							msg.obj = "获取Apk版本更新信息返回结果为空";
							handler.sendMessage(msg);
						} else {
							Object jsonFlag = dataMap.get("flag");
							if (jsonFlag == null) {
								msg.what = 2;
								msg.obj = "获取Apk版本更新信息返回结果异常";
								handler.sendMessage(msg);
							} else {
								
								// The flag is unboxed as an Integer, so the parsed response must
								// hold it as a whole number.
								int flag = (Integer) jsonFlag;
								if (flag > 0) {
									// 需要更新
									String newVersionDescription = (String)dataMap.get("newVersionDescription");
									String newVersionCode = (String)dataMap.get("newVersionCode");
									String newVersionApkUrl = (String)dataMap.get("newVersionApkUrl");
									Log.i("info", "升级URL：" + newVersionApkUrl);
									msg.what = 0;
									// The array holds the description, version code, download URL
									// and flag as text, in that order; e.g. flag 2 is sent as "2".
									msg.obj = new String[] { newVersionDescription, newVersionCode, newVersionApkUrl,
											flag + "" };
									handler.sendMessage(msg);
								} else {
									// 不需要更新
									msg.what = 3;
									msg.obj = "数据库没有找到版本对应的信息";
									handler.sendMessage(msg);
								}
							}
						}
					}
				}).start();
			} else {
				// Code 5 is sent at once on the calling thread, and no worker thread starts.
				Message msg = new Message();
				msg.what = 5;
				msg.obj = "参数不正确";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 在当前正在使用的Activity中调用，判断网络连接是否已开
	 * 
	 * @param activity Context
	 * @return true 可用
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				// Returns true as soon as any network reports CONNECTED; connecting or
				// disconnected states count as unavailable.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取EPG服务器首页URL（返回网页地址中）
	 * 
	 * @param epgHomeUrl EPG服务器首页URL
	 * @param epgUserId 乐视EPG服务器UserId
	 * @return 对应的EPG服务器首页URL
	 */
	public static String getEpgHomeUrl(String epgHomeUrl, String epgUserId) {
		if (!TextUtils.isEmpty(epgHomeUrl) && !TextUtils.isEmpty(epgUserId)) {
			epgHomeUrl += "&user_id=" + epgUserId + "&source=ott";
		} else {
			epgHomeUrl = null;
		}
		return epgHomeUrl;
	}
}
