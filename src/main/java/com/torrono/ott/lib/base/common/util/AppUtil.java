package com.torrono.ott.lib.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Description: 应用信息工具类 <br>
 */
public class AppUtil
{
	/**
	 * 保存用户标识的SharedPreferences文件名（DomyboxDeviceInfo 也写入此文件）
	 */
	static final String USER_INFO_PREFS = "app_user_info";

	/**
	 * 获取清单文件中的versionName
	 * 
	 * @return 版本名，取不到时为空字符串
	 */
	public static String getApkVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null)
			{
				versionName = info.versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取用户标识：先取key下保存的标识；domybox 渠道没有时先读取机顶盒设备码；
	 * 仍没有时生成一个固定标识并保存，以后每次返回同一个值
	 * 
	 * @param key 保存标识的键
	 * @param channelCode 渠道标识
	 * @return 用户标识，不会为空
	 */
	public static String getUserId(Context context, String key, String channelCode)
	{
		SharedPreferences spf = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
		String userId = spf.getString(key, "");
		if (TextUtils.isEmpty(userId) && "domybox".equals(channelCode))
		{
			DomyboxDeviceInfo.initDeviceCode(context, key);
			userId = spf.getString(key, "");
		}
		if (TextUtils.isEmpty(userId))
		{
			userId = UUID.randomUUID().toString().replace("-", "");
			spf.edit().putString(key, userId).commit();
			Log.i("info", "生成新的用户标识：" + userId);
		}
		return userId;
	}
}
