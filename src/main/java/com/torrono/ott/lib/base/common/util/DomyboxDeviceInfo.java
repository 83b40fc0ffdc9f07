package com.torrono.ott.lib.base.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * Description: 多米诺机顶盒设备信息 <br>
 */
public class DomyboxDeviceInfo
{
	/**
	 * 读取机顶盒的设备码（序列号，取不到时用 ANDROID_ID）并保存到key下，
	 * AppUtil.getUserId 以它作为用户标识
	 */
	@SuppressWarnings("deprecation")
	public static void initDeviceCode(Context context, String key)
	{
		String deviceCode = Build.SERIAL;
		if (TextUtils.isEmpty(deviceCode) || Build.UNKNOWN.equalsIgnoreCase(deviceCode))
		{
			deviceCode = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(deviceCode) || Build.UNKNOWN.equalsIgnoreCase(deviceCode))
		{
			Log.i("info", "无法获取机顶盒设备码");
			return;
		}
		Log.i("info", "机顶盒设备码：" + deviceCode);
		context.getSharedPreferences(AppUtil.USER_INFO_PREFS, Context.MODE_PRIVATE).edit().putString(key, deviceCode).commit();
	}
}
