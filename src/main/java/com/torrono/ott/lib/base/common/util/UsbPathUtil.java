/*
 * Lists mounted storage roots and filters them down to removable ones. getAvailableStorageList
 * asks StorageManager for every volume path, keeps only paths that exist on disk and makes each
 * start and end with "/". getAvailableExtendStorageList calls it and drops the built-in volumes:
 * either those UsbPathList returns for the current device model or, when that list is empty, the
 * primary external storage directory.
 */
package com.torrono.ott.lib.base.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Description: 获取U盘路径的工具类 <br>
 * 
 */
public class UsbPathUtil {

	/**
	 * 获取在挂载上来的所有存储设备的路径
	 * @param con
	 * @return 以"/"开头和结尾的路径列表
	 */
	public static ArrayList<String> getAvailableStorageList(Context con) {
		StorageManager storageManager = (StorageManager) con.getSystemService(Context.STORAGE_SERVICE);
		Method getVolumePathsMethod;
		ArrayList<String> result = new ArrayList<String>();
		// Any reflection failure is only printed, so the caller gets whatever paths were added
		// before it, usually an empty list, and never null.
		try {
			// getVolumePaths is hidden, so it is called through reflection
			getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);
			Object invoke = getVolumePathsMethod.invoke(storageManager);
			for (int i = 0; i < ((String[]) invoke).length; i++) {
				String path = ((String[]) invoke)[i];
				File file = new File(path);
				if (file.exists()) {
					// Both ends are normalized so callers and the filter below can compare paths
					// with equals; e.g. "/mnt/usb/sda1" becomes "/mnt/usb/sda1/".
					if (!path.endsWith("/")) {
						path += "/";
					}
					if (!path.startsWith("/")) {
						path = "/" + path;
					}
					Log.i("info", "AvailableStorage path is " + path);
					result.add(path);
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 获取扩展的存储设备的路径
	 * @param con
	 * @return 以"/"开头和结尾的路径列表
	 */
	public static ArrayList<String> getAvailableExtendStorageList(Context con) {
		ArrayList<String> vaule = getAvailableStorageList(con);
		ArrayList<String> result = new ArrayList<String>();
		if(vaule != null && vaule.size() > 0){
			String[] keyPath = UsbPathList.getUsbPathList(Build.MODEL);
			if (keyPath != null && keyPath.length > 0) {
				for (String string : vaule) {
					// A volume is kept unless it equals at least one normalized model key; a null
					// key is never normalized and never matches.
					boolean isExtend = true;
					for (String key : keyPath) {
						if (key != null && !key.startsWith("/")) {
							key = "/" + key;
						}
						if (key != null && !key.endsWith("/")) {
							key += "/";
						}
						Log.i("info", "string is " + string + "  key is " + key);
						if (string.equals(key)) {
							isExtend = false;
						}
					}
					if (isExtend) {
						result.add(string);
					}
				}
			} else {
				// The path is normalized like the volume list so remove can find it; e.g.
				// "/storage/emulated/0" becomes "/storage/emulated/0/". If it is not in the list,
				// nothing is removed.
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				if(sdPath != null && !sdPath.startsWith("/")){
					sdPath = "/" + sdPath;
				}
				if (sdPath != null && !sdPath.endsWith("/")) {
					sdPath = sdPath + "/";
				}
				vaule.remove(sdPath);
				result.addAll(vaule);
			}
		}
		return result;
	}
}
