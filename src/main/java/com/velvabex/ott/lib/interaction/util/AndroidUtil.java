/*
 * Static helpers that read device and app facts on each call, with nothing cached. Display size
 * comes from the activity's default display, version data from the package manager, and MAC
 * addresses from WifiManager or the sysfs file for eth0. Failures give a fallback such as 0 or
 * null rather than an exception, but a null Activity or Context is not checked. The version name
 * and relocated play URL are handed straight to other classes.
 */
package com.velvabex.ott.lib.interaction.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.torrono.ott.lib.base.common.util.AppUtil;
import com.torrono.ott.lib.media.JsMediaPlayerInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Description: 设备信息工具类（屏幕、版本、MAC地址）
 */
public class AndroidUtil {

	/**
	 * 屏幕宽度
	 * @param isRealSize true 整个屏幕（含系统栏），false 应用可用区域
	 */
	public static int getScreenWidth(Activity activity, boolean isRealSize) {
		return getDisplayMetrics(activity, isRealSize).widthPixels;
	}

	/**
	 * 屏幕高度
	 * @param isRealSize true 整个屏幕（含系统栏），false 应用可用区域
	 */
	public static int getScreenHeight(Activity activity, boolean isRealSize) {
		return getDisplayMetrics(activity, isRealSize).heightPixels;
	}

	/**
	 * A new DisplayMetrics is filled on each call, so the result follows the display's current
	 * state, including rotation.
	 */
	private static DisplayMetrics getDisplayMetrics(Activity activity, boolean isRealSize) {
		DisplayMetrics dm = new DisplayMetrics();
		if (isRealSize) {
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}

	/**
	 * 应用版本名（manifest 的 versionName），取不到时返回""
	 */
	public static String getVersionName(Context context) {
		return AppUtil.getApkVersionName(context);
	}

	/**
	 * 应用版本号（manifest 的 versionCode），取不到时返回0
	 */
	public static int getVersionCode(Context context) {
		// Uses the int versionCode field of PackageInfo; 0 also comes back when the package lookup
		// failed.
		PackageInfo info = getPackageInfo(context);
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}

	/**
	 * Looks up this app's own package with flags 0; a NameNotFoundException is printed and turned
	 * into null for the callers.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 无线网卡MAC地址（WifiManager 的连接信息），取不到时返回null
	 */
	public static String getWifiMacAddr(Context context) {
		// The system service is taken from the application context so the WifiManager does not
		// keep a reference to an Activity context.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null) {
			return null;
		}
		return info.getMacAddress();
	}

	/**
	 * 有线网卡MAC地址（/sys/class/net/eth0/address），没有有线网卡时返回null
	 */
	public static String getEthernetMacAddr() {
		// The path is fixed to the interface named eth0, so a device whose wired interface has
		// another name gets null.
		File file = new File("/sys/class/net/eth0/address");
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			// Only the first line is read and trimmed, which drops a trailing newline or spaces;
			// an empty file or blank line gives null.
			if (line != null && line.trim().length() > 0) {
				return line.trim();
			}
		} catch (IOException e) {
			Log.i("info", "read ethernet mac failed: " + e.getMessage());
		} finally {
			// The reader is closed on every path, including the early return with the address.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 媒体下载到本地后的播放地址，见 JsMediaPlayerInterface.getRelocatedPlayUrl
	 */
	public static String getRelocatedPlayUrl(String playUrl, String localPath) {
		return JsMediaPlayerInterface.getRelocatedPlayUrl(playUrl, localPath);
	}
}
