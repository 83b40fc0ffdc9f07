/*
 * Helpers that probe, locate, load and download the Crosswalk native library in the app's private
 * lib directory returned by Context.getDir. The methods share no state; each rebuilds its path,
 * adding a slash only when the directory path lacks one. The download target and the no-name check
 * and load overloads all use libxwalkcore.so, so a downloaded file is found by them. The named
 * overloads look up any file in the same directory.
 */
package com.torrono.ott.lib.base.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.base.common.comm.download.DownloadController;
import com.torrono.ott.lib.base.common.comm.download.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.base.common.comm.download.IOnProgressChangeListener;

import java.io.File;
import java.io.IOException;

public class CrosswalkUtil {

	// 0 判断当前系统是否支持Crosswalk
	// 也就是, 当前系统能否创建文件用来下载和读取Crosswalk.so库, 且code为null。
	public static boolean isSupportCrosswalk(Context con, String code) {
		// With a null context the write probe is skipped, so the result depends only on code being
		// null; a failed probe returns false whatever code is.
		boolean result = false;
		do {
            if (con != null) {
				File libDir = con.getDir("lib", Context.MODE_PRIVATE);
				if (libDir != null) {
					String libDirPath = libDir.getAbsolutePath();
					if (!libDirPath.endsWith("/")) {
						libDirPath += "/";
					}
					// Probe file that is registered for deletion at VM exit if it gets created.
					String libDirTempFilePath = libDirPath + "temp.txt";
					if (!isAbleToCreateFile(libDirTempFilePath)) {
						break;
					}
				}
            }
			result = code == null;
		} while (false);
		
		return result;
	}
	
    // 创建指定路径的文件。成功创建为true，失败为false。
    private static boolean isAbleToCreateFile(String filePath) {
	    boolean result = false;
	    do {
	    	if (TextUtils.isEmpty(filePath)) {
	    		break;
	    	}
	    	File file = new File(filePath);
	    	try {
				// createNewFile returns false when the file already exists, but the exists check
				// still passes, so a pre-existing file also counts as success.
				file.createNewFile();
				if (file.exists()) {
					file.deleteOnExit();
					result = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	    } while (false);

	    return result;
    }
	
	//1 判断默认的Crosswalk.so是否存在
	public static boolean isExistCrosswalk(Context con) {
		boolean result = false;
		do {
            if (con == null) {
            	break;
            }
			
			File libDir = con.getDir("lib", Context.MODE_PRIVATE);
			if (libDir == null) {
				break;
			}
			String libDirPath = libDir.getAbsolutePath();
			if (libDirPath.endsWith("/")) {
				libDirPath += "libxwalkcore.so";
			} else {
				libDirPath += "/libxwalkcore.so";
			}
			File targetFile = new File(libDirPath);
			if (targetFile.exists()) {
				result = true;
			}			
		} while (false);
		
		return result;
	}
	
	//1 判断指定的Crosswalk.so的是否存在
	public static boolean isExistCrosswalk(Context con, String name) {
		boolean result = false;
		do {
            if (con == null) {
            	break;
            }
			
			File libDir = con.getDir("lib", Context.MODE_PRIVATE);
			if (libDir == null) {
				break;
			}
			String libDirPath = libDir.getAbsolutePath();
			if (libDirPath.endsWith("/")) {
				libDirPath += name;
			} else {
				libDirPath += "/" + name;
			}
			File targetFile = new File(libDirPath);
			if (targetFile.exists()) {
				result = true;
			}			
		} while (false);
		
		return result;
	}
	
	//2 加载默认的Crosswalk.so
	public static int loadCrosswalkLib(Context con) {
		// Returns 0 after System.load and -1 when the context, directory or file is missing. A
		// file that exists but cannot be linked makes System.load throw UnsatisfiedLinkError to
		// the caller.
		int result = -1;
		do {
            if (con == null) {
            	break;
            }
			
			File libDir = con.getDir("lib", Context.MODE_PRIVATE);
			if (libDir == null) {
				break;
			}
			String libDirPath = libDir.getAbsolutePath();
			if (libDirPath.endsWith("/")) {
				libDirPath += "libxwalkcore.so";
			} else {
				libDirPath += "/libxwalkcore.so";
			}
			File targetFile = new File(libDirPath);
			if (targetFile.exists()) {
				System.load(libDirPath);
				result = 0;
			}
		} while (false);
		
		return result;
	}
	
	//2 加载指定的Crosswalk.so
	public static int loadCrosswalkLib(Context con, String name) {
		// Same result codes as the default overload, for a caller-chosen file name in the same
		// directory.
		int result = -1;
		do {
            if (con == null) {
            	break;
            }
			
			File libDir = con.getDir("lib", Context.MODE_PRIVATE);
			if (libDir == null) {
				break;
			}
			String libDirPath = libDir.getAbsolutePath();
			if (libDirPath.endsWith("/")) {
				libDirPath += name;
			} else {
				libDirPath += "/" + name;
			}
			File targetFile = new File(libDirPath);
			if (targetFile.exists()) {
				System.load(libDirPath);
				result = 0;
			}
		} while (false);
		
		return result;
	}

	//3 下载网络上的Crosswalk.so	
	public static void downloadCrosswalkSoLib(
			Context con, 
			String downloadUrl, 
			IOnProgressChangeListener progressListener, 
			IOnDownLoadStatusChangeListener statusListener) {
		// Unlike the other helpers this dereferences con without a null check, so the context must
		// be non-null.
		File libDir = con.getDir("lib", Context.MODE_PRIVATE);
		if (libDir == null) {
			return;
		}
		if (!libDir.exists()) {
			Log.i("info", "目标文件夹不存在，开始尝试新建：" + libDir.getAbsolutePath());
			// Creates the directory before the download writes the library into it.
			libDir.mkdirs();
			Log.i("info", "目标文件夹新建成功！");
		}
		String libDirPath = libDir.getAbsolutePath();
		if (libDirPath.endsWith("/")) {
			libDirPath += "libxwalkcore.so";
		} else {
			libDirPath += "/libxwalkcore.so";
		}
		File targetFile = new File(libDirPath);
		targetFile.deleteOnExit();
		
		// Hands the URL and target path to the shared DownloadController; progress and status are
		// reported through the two listeners passed in.
		DownloadController.getInstance().startDownload(
				downloadUrl, 
				libDirPath, 
				0L, 
				0L, 
				0, 
				"", progressListener, statusListener);
	}
	
}
