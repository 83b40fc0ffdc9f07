/*
 * Bridges a page running in a WebView to native features of the device: the page calls the methods
 * marked @JavascriptInterface, which run off the main thread, and most of them post their work to
 * the UI thread through mActivity.runOnUiThread. Results come back asynchronously. The download
 * listeners, mOrderCallback, mIflytekCallback and the two broadcast receivers all report through
 * IWebInteractorCallback, almost always on the UI thread. The host must call init() after
 * construction and release() when done. Until init() or the page creates the order helper and the
 * speech input, the order and speech calls from the page do nothing.
 */
package com.velvabex.ott.lib.interaction.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.base.common.comm.download.DownloadController;
import com.torrono.ott.lib.base.common.comm.download.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.base.common.comm.download.IOnProgressChangeListener;
import com.torrono.ott.lib.base.common.util.UsbPathUtil;
import com.velvabex.ott.lib.interaction.util.AndroidUtil;
import com.velvabex.ott.lib.interaction.util.JsKeyEventUtil;
import com.torrono.ott.lib.flytek.flytek.FlytekInput;
import com.torrono.ott.lib.flytek.flytek.IFlytekCallback;
import com.torrono.ott.lib.pay.LuTongOrderUtils;
import com.torrono.ott.lib.pay.domy.DomyboxOrderUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebInteractor {
	/**
	 * Host activity used for every UI-thread hop, context query and receiver registration; most
	 * methods quietly do nothing when it is null.
	 */
	private Activity mActivity;
	/**
	 * Speech input engine, created lazily on the UI thread by initIflytekInput and set back to
	 * null by releaseIflytekInput; the recognition calls are ignored while it is null.
	 */
	private FlytekInput mFlytekInput;
	/**
	 * Current order helper; each initLutongOrderUtils call swaps in a fresh instance, and every
	 * order method skips its work while this is null.
	 */
	private LuTongOrderUtils mLuTongOrderUtils;
	/**
	 * Channel code given at construction; the anhui_sarft value turns on the receivers and the
	 * system-property getters, and the no-argument initLutongOrderUtils uses this code as its
	 * channel.
	 */
	private String mChannelCode;
	/**
	 * Host-side sink for every asynchronous result; it is null-checked at each use, so a null
	 * callback silently drops events.
	 */
	private IWebInteractorCallback mInteractorCallback;
	
	/**
	 * These flags keep registration and unregistration from happening twice; they flip on the
	 * calling thread before the UI-thread post runs, so a repeated call that arrives before the
	 * post executes is still rejected.
	 */
	private boolean mIsRegistNetReceiver;
	private boolean mIsRegistCAReceiver;
	/**
	 * Smart card state: null until registCASatausChangeReceiver seeds it from getCAInfo, then
	 * updated by mCASatausChangeReceiver on the main thread and read by getCAStatus from the
	 * page's thread.
	 */
	private String mCAStatus;
	
	/**
	 * 构造器
	 * @param act Webview所在的Activity
	 * @param channelCode 渠道信息
	 * @param callback 回调接口
	 */
	public WebInteractor(Activity act, String channelCode, IWebInteractorCallback callback){
		// The constructor only stores its arguments; receivers, the order helper and the speech
		// input are set up by init().
		mActivity = act;
		mChannelCode = channelCode;
		mInteractorCallback = callback;
	}
	
	/**
	 * 废弃，请用gotoActivity()
	 * @param activity
	 */
	@JavascriptInterface
	public void gotoActivity(String activity){
	}

	/*
	 * 结束当前Activity
	 */
	@JavascriptInterface
	public void gotoActivity(){
		if (mActivity != null){
			mActivity.finish();
		}
	}
	/*
	 * 退出当前应用程序：结束当前Activity并结束当前进程
	 */
	@JavascriptInterface
	public void exitAPK(){
		if (mActivity != null){
			mActivity.finish();
			// Ends the whole process right after finish() is requested; System.exit(0) is a second
			// way to terminate.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	/*
	 * 获取当前设备的屏幕宽度
	 */
	@JavascriptInterface
	public int getScreenWidth(){
		return AndroidUtil.getScreenWidth(mActivity, true);
	}
	/*
	 * 获取当前设备的屏幕高度
	 */
	@JavascriptInterface
	public int getScreenHeight(){
		return AndroidUtil.getScreenHeight(mActivity, true);
	}
	/*
	 * 获取应用程序的本地版本号
	 */
	@JavascriptInterface
	public String getApkVersionName(){
		return AndroidUtil.getVersionName(mActivity);
	}
	/*
	 * 获取应用程序的本地版本编号
	 */
	@JavascriptInterface
	public int getApkVersionCode(){
		return AndroidUtil.getVersionCode(mActivity);
	}
	/*
	 * 设置应用程序默认打开动画类型
	 */
	@Deprecated
	@JavascriptInterface
	public void setDefaultAnimateType(String val){
		
	}
	/**
	 * 返回渠道信息
	 * @return 
	 */
	@JavascriptInterface
	public String getChannelCode(){
		// The channel code is reported only while an activity is attached; otherwise the page gets
		// an empty string rather than null.
		if(mActivity != null){
			return mChannelCode;
		}
		return "";
	}


	/**
	 * 当网页获得遥控器焦点时，若不应当由epg处理按键消息，则应设为false
	 */
	@JavascriptInterface
	public void setIsHandleAllKeyByEPG(final boolean value){		
		if(mActivity != null){
			// Posting to the UI thread means the host callback always runs on the main thread,
			// never on the JavaScript bridge thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(mInteractorCallback != null){
						mInteractorCallback.onSetIsHandleAllKeyByEPG(value);
					}
				}
			});
		}	
	} 
	
	/*
	 * 主页面刷新方法
	 */
	@JavascriptInterface
	public void reloadHomePage(){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mInteractorCallback != null){
						mInteractorCallback.onReloadHomePage();
					}
				}
			});
		}		
	}
	
	@JavascriptInterface
	public String getDownloadCacheDir(){
		
		// Uses the first directory that exists in this order: public Downloads, the external
		// storage root, the activity's external cache dir, then the data directory plus /data/.
		// For example, with no external storage and a null getExternalCacheDir(), the first two
		// checks fail and the data-directory path is chosen.
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); 
		if (folder.exists() == false){
            String rootSdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            folder = new File(rootSdcard);
        }
		if(folder.exists() == false){
            if(mActivity != null && mActivity.getExternalCacheDir() != null){
                folder = new File(mActivity.getExternalCacheDir().getAbsolutePath());
                if(folder.exists() == false){
                    folder = new File(Environment.getDataDirectory() + "/data/");
                }

            }else{
                folder = new File(Environment.getDataDirectory() + "/data/");
            }
        }
		// Only the last candidate gets a mkdir attempt; if it still does not exist, the relative
		// mnt/sdcard/ path is tried, and if that is missing too the page receives an empty string.
		if(folder.exists() == false){
            folder.mkdir();
        }
        if(folder.exists() == false){
        	folder = new File("mnt/sdcard/");
        }
		if(folder.exists() == false){
        	return "";
        }
		// The result always ends in a separator, so a file name can be appended directly;
		// startDownload treats a destPath that ends in a separator as a directory in exactly this
		// way.
		return folder.getAbsolutePath() + File.separator;
	}
	
	
	
	/**
	 * 返回一个路径（文件可能不存在），客户端可将播放相关的临时文件、下载文件放到这个路径的文件中
	 */
	@JavascriptInterface
	public String getDownloadCachePath(String filePath){
		// Same fallback chain as getDownloadCacheDir; filePath is appended after the separator
		// unchecked, and the returned file may not exist yet.
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); 
        if (folder.exists() == false){
            String rootSdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            folder = new File(rootSdcard);
        }
        if(folder.exists() == false){
            if(mActivity != null && mActivity.getExternalCacheDir() != null){
                folder = new File(mActivity.getExternalCacheDir().getAbsolutePath());
                if(folder.exists() == false){
                    folder = new File(Environment.getDataDirectory() + "/data/");
                }

            }else{
                folder = new File(Environment.getDataDirectory() + "/data/");
            }
        }
		if(folder.exists() == false){
            folder.mkdir();
        }
        if(folder.exists() == false){
        	folder = new File("mnt/sdcard/");
        }
		if(folder.exists() == false){
        	return "";
        }
		return folder.getAbsolutePath() + File.separator + filePath;
	}
	
	/**
	 * 获取系统中可用的存储路径列表
	 * @return JSON数组字符串，无可用路径时返回"[]"
	 */
	@JavascriptInterface
	public String getAvailableStorageList(){
		
		// Starts as an empty JSON array, so the page can always parse the result, both when the
		// list is null and when it is empty.
		String availableStorageListStr = "[]";;
        ArrayList<String> availableStorageList = UsbPathUtil.getAvailableStorageList(mActivity);
        
        Log.i("info", "getAvailableStorageList enter");
        if (availableStorageList != null && availableStorageList.size() > 0) {
        	JSONArray jsonArray = new JSONArray(availableStorageList); 
        	Log.i("info", "getAvailableStorageList is : "+ jsonArray.toString());
        	availableStorageListStr = jsonArray.toString();
        }
        
        return availableStorageListStr;
    }
	
	@JavascriptInterface
	public String getAvailableExtendStorageList(){
		
		// Same shape as getAvailableStorageList but for extended storage; an empty result is "[]",
		// whereas getDiskList returns null for the same empty list.
		String extendStorageListStr = "[]";;
        ArrayList<String> extendStorageList = UsbPathUtil.getAvailableExtendStorageList(mActivity);
        
        Log.i("info", "getAvailableExtendStorageList enter");
        if (extendStorageList != null && extendStorageList.size() > 0) {
        	JSONArray jsonArray = new JSONArray(extendStorageList); 
        	Log.i("info", "getAvailableExtendStorageList is : "+ jsonArray.toString());
        	extendStorageListStr = jsonArray.toString();
        }
        
        return extendStorageListStr;
    }
	
	@JavascriptInterface
	public String getRelocatedPlayUrl(String playUrl, String extendStorageDir){
		return AndroidUtil.getRelocatedPlayUrl(playUrl, extendStorageDir);
    }
	
	
	/**
	 * Deprecated no-op: calls from the page are accepted and ignored.
	 */
	@Deprecated
	@JavascriptInterface
	public void playKeySound222(String keySoundId){
	}
	/*
	 * 播放按键音效
	 */
	@Deprecated
	@JavascriptInterface
	public void playKeySound(String keySoundName){
		
	}
	/*
	 * 播放内置按键音效文件方法
	 */
	@Deprecated
	@JavascriptInterface
	public void playKeySound(){
	}
	@Deprecated
	public void loadSoundFromAsset(String path, String soundName){
		
	}
	
	@JavascriptInterface
	public int startDownload(String destPath, String url){
		// Every rejection returns -1, and 0 means only that the request was handed to
		// DownloadController; how the download ends is reported later through the listeners.
		if(destPath == null || url == null){
            return -1;
        }
        // A destination ending in a separator is treated as a directory, and the last path segment
        // of the URL becomes the file name: destPath /x/dl/ with a url ending in a/b.mp4 gives
        // /x/dl/b.mp4. A URL containing no slash is rejected.
        if(destPath.endsWith(File.separator) == true){
            int pos = url.lastIndexOf('/');
            if(pos == -1){
                return -1;
            }
            String fileName = url.substring(pos + 1);
            destPath = destPath + fileName;
        }

        File file = new File(destPath);
        // 只下载到桥给页面的目录（getDownloadCacheDir()、getAvailableStorageList()）或应用缓存目录之内
        ArrayList<String> storageDirs = UsbPathUtil.getAvailableStorageList(mActivity);
        // getDownloadCacheDir() can return an empty string; the dir.length() > 0 test in the loop
        // skips such an entry.
        storageDirs.add(getDownloadCacheDir());
        storageDirs.add(mActivity.getCacheDir().getAbsolutePath());
        boolean isInStorage = false;
        try {
            // Canonical paths resolve .. segments and symbolic links, so a destination is compared
            // by where it really points; appending the separator keeps /a/bc from counting as
            // inside /a/b. An IOException leaves isInStorage false, which rejects the download.
            String canonicalPath = file.getCanonicalPath();
            for (String dir : storageDirs) {
                // The |= keeps the flag true once any directory matches; the loop always checks
                // every entry.
                isInStorage |= dir.length() > 0 && canonicalPath.startsWith(new File(dir).getCanonicalPath() + File.separator);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(isInStorage == false){
            return -1;
        }
        // Missing parent directories are created first; if mkdirs fails, the request is rejected.
        if(file.getParentFile().exists() == false){
            if(file.getParentFile().mkdirs() == false){
                return -1;
            }
        }
        // The destination is created as an empty file before the transfer starts; if creation
        // throws, the existence check below returns -1.
        if(file.exists() == false){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(file.exists() == false){
            return -1;
        }

        DownloadController downloader = DownloadController.getInstance();
        // Every download shares the same two listener fields: progress updates carry only the
        // finished and total counts, while status updates also carry the URL.
        downloader.startDownload(url, destPath, 0, 0, 0, null, mDownloadProgressListener, mDownloadStatusListener);
        return 0;
	}
	
	@JavascriptInterface
	public void stopDownload(String fileUrl){
		// Stop and cancel are keyed by the URL the download was started with.
		DownloadController downloader = DownloadController.getInstance();
        downloader.stopDownload(fileUrl);
	}

	@JavascriptInterface
	public void stopAllDownload(){
		DownloadController downloader = DownloadController.getInstance();
		downloader.stopAllDownload();
	}

	@JavascriptInterface
	public void cancelDownload(String fileUrl){
		DownloadController downloader = DownloadController.getInstance();
        downloader.cancelDownload(fileUrl);
	}
	
	@JavascriptInterface
	public void cancleAllDownload(){
		DownloadController downloader = DownloadController.getInstance();
        downloader.cancelAllDownload();
	}
	
	/**
	 * Shared progress listener for all downloads started by this bridge; it forwards the raw
	 * counts to the UI thread.
	 */
	private IOnProgressChangeListener mDownloadProgressListener = new IOnProgressChangeListener() {
		
		@Override
		public void onProgressChange(final long finished, final long total){
			jsOnDownloadProgressChanged(finished, total);
		}
	};
	
	private IOnDownLoadStatusChangeListener mDownloadStatusListener = new IOnDownLoadStatusChangeListener() {

		@Override
		public void onDownloadStatusChange(final String url, final int status) {
			jsOnDownloadStatusChangedListener(url, status);
		}
	};

	
	/**
	 * Called on whatever thread DownloadController reports from, so it posts to the UI thread; the
	 * update is dropped when no activity is attached.
	 */
	private void jsOnDownloadProgressChanged(final long finished, final long total){
		
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mInteractorCallback != null){
						mInteractorCallback.onDownloadProgressChanged(finished, total);
					}
				}
			});
		}
	}
	
	/**
	 * Status counterpart of jsOnDownloadProgressChanged, with the same UI-thread hop and the same
	 * null-activity drop.
	 */
	private void jsOnDownloadStatusChangedListener(final String url, final int status){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mInteractorCallback != null){
						mInteractorCallback.onDownloadStatusChangedListener(url, status);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void initLutongOrderUtils(){
	    // Runs on the calling thread, unlike the other order calls. The new helper takes the
	    // constructor's channel code and the app's package name as its third argument, replaces
	    // the field, and is reset before use.
	    if(mActivity!=null){
	    	mLuTongOrderUtils = null;
		    mLuTongOrderUtils=new LuTongOrderUtils(mActivity, mChannelCode, mActivity.getPackageName(), mOrderCallback);
		    mLuTongOrderUtils.reset();
	    }
	}
	
	@JavascriptInterface
	public void initLutongOrderUtils(String channelCode, String productId){
	    if(mActivity != null){
	    	mLuTongOrderUtils = null;
		    // Same as the no-argument variant, except that channel and product come from the page.
		    mLuTongOrderUtils = new LuTongOrderUtils(mActivity, channelCode, productId, mOrderCallback);
		    mLuTongOrderUtils.reset();
	    }
	}
	
	@JavascriptInterface
	public void releaseLutongOrder(){
	    if(mActivity!=null){
		    // Release runs on the UI thread, and the field keeps the released instance until
		    // initLutongOrderUtils replaces it.
		    mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mLuTongOrderUtils != null){
						mLuTongOrderUtils.release();
					}
				}
			});
	    }
	}
	
	@JavascriptInterface
	public void startLutongCheckPermisson(final String productId){		
		// The order queries below are posted to the UI thread, do nothing without a helper, and
		// deliver their results through mOrderCallback rather than a return value.
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mLuTongOrderUtils != null){
						mLuTongOrderUtils.startCheckPermisson(productId);
					}
				}
			});		
		}
	}
	
	@JavascriptInterface
	public void startLutongOrder(final String productID, final String purchaseToken, final int productType){
		// The order is started directly on the calling thread, with the activity passed to the
		// helper.
		if(mActivity==null){
          return ;
        }
        if(mLuTongOrderUtils!=null){
          mLuTongOrderUtils.startOrder(mActivity, productID, purchaseToken, productType);
        }
	}
	 
	@JavascriptInterface
	public void getOrderUnexpiredList(final String productId){
		if(mActivity != null){
          mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mLuTongOrderUtils != null){
					mLuTongOrderUtils.getOrderUnexpiredList(mActivity, productId);
				}
			}
          });
		}
	}
	
	@JavascriptInterface
	public void getOrderHistoryList(final String productId, final int orderStatus, final int localOrderStatus){
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mLuTongOrderUtils != null) {
						mLuTongOrderUtils.getOrderHistoryList(mActivity, productId, orderStatus, localOrderStatus);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void getOrderList(final String productId, final int orderSource, final int orderStatus){
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mLuTongOrderUtils != null) {
						// Uses the same getOrderHistoryList call as the method above, with
						// orderSource and orderStatus placed in its two int parameters.
						mLuTongOrderUtils.getOrderHistoryList(mActivity, productId, orderSource, orderStatus);
					}
				}
			});
		}	
	}
	
	@JavascriptInterface
	public void queryOrderStatus(final String orderId){
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mLuTongOrderUtils != null) {
						mLuTongOrderUtils.queryOrderStatus(orderId);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void cancelOrder(final String orderId){
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mLuTongOrderUtils != null) {
						mLuTongOrderUtils.cancelOrder(mActivity, orderId);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public boolean isLutongOrdered(final String productID){
		// Answers synchronously from the helper; with no helper the page always gets false.
		if(mLuTongOrderUtils!=null){
		  return mLuTongOrderUtils.isOrdered(productID);
		}
		return false;
	}
	
	/**
	 * Host-only entry point, not exposed to the page. The cast throws ClassCastException if
	 * getOrderUtil() returns anything other than a DomyboxOrderUtil.
	 */
	public void startSimpleQueryOrderStatus() {
		if (mActivity != null && mLuTongOrderUtils != null) {
			if (mLuTongOrderUtils.getOrderUtil() != null) {
				mLuTongOrderUtils.queryOrderStatus(((DomyboxOrderUtil) mLuTongOrderUtils.getOrderUtil()).getCurOrderId());
			}
		}
	}

	/**
	 * Gives the host direct access to the order helper; the result is null before any init.
	 */
	public LuTongOrderUtils getLutongOrderUtils() {
		return mLuTongOrderUtils;
	}
	
	@JavascriptInterface
	public void initIflytekInput(){
		
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// At most one engine exists at a time; repeated init calls are no-ops until
					// releaseIflytekInput clears the field.
					if(mFlytekInput == null){
						Log.i("info", "init iflytek input");
						mFlytekInput = new FlytekInput(mActivity, mIflytekCallback);
					}
				}
			});
		}
	}
	@JavascriptInterface
	public void releaseIflytekInput(){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mFlytekInput != null){
						Log.i("info", "release iflytek input");
						mFlytekInput.release();
						// Clearing the field lets a later initIflytekInput create a new engine and
						// makes the recognition calls no-ops in the meantime.
						mFlytekInput = null;
					}
				}
			});
		}
	}
	@JavascriptInterface
	public void startRecog(){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mFlytekInput != null){
						Log.i("info", "start recog");
						// Recognition results and errors arrive later through mIflytekCallback.
						mFlytekInput.startRecog();
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void stopRecog(){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mFlytekInput != null){
						Log.i("info", "stop recog");
						mFlytekInput.stopRecog();
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void setTimeParams(final String bos, final String eos){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mFlytekInput != null){
						// bos and eos are passed to the engine unchanged as strings.
						mFlytekInput.setTimeParams(bos, eos);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void setHasPunctuation(final boolean hasPunctuation){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mFlytekInput != null){
						mFlytekInput.setHasPunctuation(hasPunctuation);
					}
				}
			});
		}
	}
	@JavascriptInterface
	public void setDWA(final boolean isAllow){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mFlytekInput != null){
						mFlytekInput.setDWA(isAllow);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void setOnlyNotifyAtEndOfSpeech(final boolean flag){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mFlytekInput != null){
						mFlytekInput.setOnlyNotifyAtEndOfSpeech(flag);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public String getCAStatus(){
		// Null until registCASatausChangeReceiver has run; init does that only for the anhui_sarft
		// channel.
		return mCAStatus;
	}
	
	@JavascriptInterface
	public String getCAInfo(){
		String CaCardSn = null;
		// Only the anhui_sarft channel reads the property; every other channel, and any reflection
		// failure, returns null.
		if("anhui_sarft".equalsIgnoreCase(mChannelCode)){
			try {
				// SystemProperties is reached by reflection; get(key, default) is static, so the
				// object argument to invoke is ignored, and "0" is returned when the key is unset.
				Class<?> classType = Class.forName("android.os.SystemProperties");
				Method getProperty = classType.getMethod("get", new Class[] { String.class, String.class });
				String result = (String) getProperty.invoke(classType, new Object[] { "persist.sys.IpOta.ScardSn", "0" });
				Log.i("info", "cacarsn is "+ result);
				CaCardSn = result;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return CaCardSn;
	}
	
	
	@JavascriptInterface
	public String getIpAddr(){
		String ipAddr = null;
		if("anhui_sarft".equalsIgnoreCase(mChannelCode)){
			try {
				Class<?> classType = Class.forName("android.os.SystemProperties");
				Method getProperty = classType.getMethod("get", new Class[] { String.class, String.class });
				String result = (String) getProperty.invoke(classType, new Object[] { "dhcp.eth0.ipaddress", "0.0.0.0" });
				Log.i("info", "idAddr is "+ result);
				ipAddr = result;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return ipAddr;
	}
	
	@JavascriptInterface
	public String getSTBId(){
		String sn = null;
		// Same reflective lookup as getCAInfo; an unset key gives "0".
		if("anhui_sarft".equalsIgnoreCase(mChannelCode)){
			try {
				Class<?> classType = Class.forName("android.os.SystemProperties");
				Method getProperty = classType.getMethod("get", new Class[] { String.class, String.class });
				String result = (String) getProperty.invoke(classType, new Object[] { "persist.sys.IpOta.Sn", "0" });
				Log.i("info", "sn is "+ result);
				sn = result;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return sn;
	}
	
	@JavascriptInterface
    public void registNetStatusChangeReceiver() {
        // Both the Wi-Fi state and the connectivity broadcasts are subscribed, but
        // mNetStatusChangeReceiver acts only when an ethernet_state extra is present.
        if(mActivity != null && (mIsRegistNetReceiver==false)) { 
        	mIsRegistNetReceiver = true;
        	mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	IntentFilter filter = new IntentFilter();  
		        	filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		        	filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		            mActivity.registerReceiver(mNetStatusChangeReceiver, filter);
				}
			});
        }
    }
	
	@JavascriptInterface
    public void unRegistNetStatusChangeReceiver() { 
        // Checking the flag avoids calling unregisterReceiver for a receiver that was never
        // registered, which throws IllegalArgumentException.
        if (mActivity != null && (mIsRegistNetReceiver==true)) {
	    	mIsRegistNetReceiver = false;
	    	mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	mActivity.unregisterReceiver(mNetStatusChangeReceiver);
				}
			});
        }
    }
	
	@JavascriptInterface
    public void registCASatausChangeReceiver() {
        if(mActivity != null && false == mIsRegistCAReceiver){
        	// 初始化CA状态mCAStatus
        	String caInfo = getCAInfo();
        	// Seeds the state from getCAInfo: any value other than null or the default "0" counts
        	// as ready. On channels other than anhui_sarft, getCAInfo returns null, so the state
        	// starts as removed.
        	if(caInfo != null && !caInfo.equals("0")){
        		mCAStatus = "ready";
        	}else
        		mCAStatus ="removed";
        	
        	mIsRegistCAReceiver = true;
        	mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        IntentFilter filter = new IntentFilter();  
			        filter.addAction("cn.ccdt.provider.notification.cas.scardStatusChanged");
			        mActivity.registerReceiver(mCASatausChangeReceiver, filter);
				}
			});
        }
    }
	
	@JavascriptInterface
    public void unRegistCASatausChangeReceiver() { 
    	if(mActivity != null && true == mIsRegistCAReceiver){
	    	mIsRegistCAReceiver = false;
	    	mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	mActivity.unregisterReceiver(mCASatausChangeReceiver);
				}
			});
    	}
    }
	
	
	/**
	 * flag is 1 for connected and 0 for disconnected, as mapped by mNetStatusChangeReceiver.
	 */
	private void jsOnNetStatusChanged(final int flag){
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mInteractorCallback != null){
						mInteractorCallback.onNetStatusChanged(flag);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void setKeyListener(String key){
		Log.i("processJsMethod", "收到EPG传入的参数: " + key);
		// The key JSON is parsed by JsKeyEventUtil; a non-zero result is only logged, and the page
		// gets no error back.
		int ret = JsKeyEventUtil.processJsMethod(key);
		if (ret != 0) {
			Log.i("info", "***********  json格式错误  ---------------------> "+key);
		}
	}
	
	@JavascriptInterface
	public String getOrderResult(){
		Log.i("info", "将第三方页面传递给apk的orderResult返回给epg: " + JsKeyEventUtil.ORDER_RESULT_CONTENT);
		String orderResult = JsKeyEventUtil.ORDER_RESULT_CONTENT;
		// reset() runs after the content has been read, so each stored order result is handed to
		// the page once; a second call gets whatever reset leaves behind.
		JsKeyEventUtil.reset();
		return orderResult;
	}
	
	@JavascriptInterface
	public String getDiskList(){
		
		List<String> diskList = UsbPathUtil.getAvailableExtendStorageList(mActivity);
        // An empty or missing list yields null here rather than "[]".
        if(diskList == null || diskList.size() == 0){
        	return null;
        }

        JSONArray listData = new JSONArray();
        for(String fileDir : diskList){
            listData.put(fileDir);
        }
        return listData.toString();
	}
	
	@JavascriptInterface
	public String getFileNameList(String dir){
		
        // Each entry becomes an object with name, path and isDir. A missing path, or a file path
        // for which listFiles returns null, gives null. A JSONException still adds the partly
        // filled object.
        File file = new File(dir);
        if(file.exists() ==  false){
          return null;
        }

        File[] files = file.listFiles();
        if(files == null){
            return null;
        }

        JSONArray listData = new JSONArray();
        for(File tmpFile : files){
        	JSONObject obj = new JSONObject();
        	try {
				obj.put("name", tmpFile.getName());
				obj.put("path", tmpFile.getAbsolutePath());
				obj.put("isDir", tmpFile.isDirectory());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	listData.put(obj);
        }
        
        return listData.toString();
	}
	
	@JavascriptInterface
	public String getFile(String filePath){
		File file = new File(filePath);
		// Missing paths and directories both give null.
		if(file.exists() == false || file.isDirectory()){
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("file", file);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@JavascriptInterface
	public String getWifiMacAddr(){
		return AndroidUtil.getWifiMacAddr(mActivity);
	}
	
	@JavascriptInterface
	public String getEthernetMacAddr(){
		return AndroidUtil.getEthernetMacAddr();
	}
	
	@JavascriptInterface
	public int openSetting(){

		try {
			Intent intent = new Intent();
			// Starts a fixed settings activity by explicit component name; any failure, such as
			// ActivityNotFoundException, returns -1 instead of propagating to the page.
			intent.setClassName("com.android.settingsEx", "com.android.settingsEx.MainActivity");
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Returns -1 and does nothing when no activity was given. Receivers are registered only for
	 * anhui_sarft. The order helper is created synchronously, while the speech engine is created
	 * later on the UI thread.
	 */
	public int init(){
	    if(mActivity != null){
		  
		  if("anhui_sarft".equalsIgnoreCase(mChannelCode)){
		    registNetStatusChangeReceiver();
		    registCASatausChangeReceiver();
		  }
		  initLutongOrderUtils();
		  initIflytekInput();
		  
		  return 0;
		}else{
		  return -1;
		}
	  }
	
	/**
	 * Mirrors init; the unregister and release steps are posted to the UI thread, so they finish
	 * after this method returns.
	 */
	public void release(){
		if(mActivity != null){
			
			if("anhui_sarft".equalsIgnoreCase(mChannelCode)){
				unRegistNetStatusChangeReceiver();
				unRegistCASatausChangeReceiver();
			}
			releaseLutongOrder();
			releaseIflytekInput();
		}
		
	}
	
	@JavascriptInterface
	public void clearWebViewCache(){
		// Removes the webviewCache folder under the cache dir and then the whole files directory,
		// including the directory itself.
		File databaseFileDir = new File(mActivity.getFilesDir().getAbsolutePath());
        File webviewCacheDir = new File(mActivity.getCacheDir().getAbsolutePath() + "/webviewCache");

        if(webviewCacheDir.exists() == true){
            deleteFile(webviewCacheDir);
        }
        if(databaseFileDir.exists() == true){
            deleteFile(databaseFileDir);
        }
	}
	
	private void deleteFile(File file) {

		Log.i("info", "delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			// Children are removed before their parent because File.delete fails on a non-empty
			// directory; the delete results are not checked.
			file.delete();
		} else {
			Log.e("info", "delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * Receives every order HTTP result from the helper and passes command, code and body unchanged
	 * to the host on the UI thread.
	 */
	private OrderCallback mOrderCallback = new OrderCallback() {	
		@Override
		public void onHttpResponse(final int command, final int responseCode, final String responseContent) {
			Log.i("info", "command : "+command+" responseCode : "+responseCode+" responseContent : "+responseContent);
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mInteractorCallback != null){
							mInteractorCallback.onHttpOrderResponse(command, responseCode, responseContent);
						}
					}
				});
			}
		}	
	};
	
	/**
	 * Speech results are forwarded on the thread the engine calls back on; errors and
	 * begin/end-of-speech events are posted to the UI thread; volume changes and generic events
	 * are ignored.
	 */
	private IFlytekCallback mIflytekCallback = new IFlytekCallback() {	
		@Override
		public void onFlytekVolumeChanged(int volume) {
		}
		@Override
		public void onFlytekSpeechResult(String result, String pinyin){	
			Log.i("info", "识别结果："+result+"，拼音首字母："+pinyin);
			// Unlike the other callbacks here, this one is delivered without a UI-thread hop.
			if(mInteractorCallback != null){
				mInteractorCallback.onFlytekSpeechResult(result, pinyin);
			}
		}
		@Override
		public void onFlytekSpeechError(final int errorCode, final String errorDes) {
			Log.i("info", "语音输入异常：errorCode"+errorCode+"，errorDes："+errorDes);
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mInteractorCallback != null){
							mInteractorCallback.onFlytekSpeechError(errorCode, errorDes);
						}
					}
				});
			}
		}
		@Override
		public void onFlytekListenError(final int errorCode, final String errorDes) {
			Log.i("info", "语音监听异常：errorCode"+errorCode+"，errorDes："+errorDes);
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mInteractorCallback != null){
							mInteractorCallback.onFlytekListenError(errorCode, errorDes);
						}
					}
				});
			}
		}
		@Override
		public void onFlytekInitError(final int errorCode, final String errorDes) {
			Log.i("info", "语音输入初始化异常：errorCode"+errorCode+"，errorDes："+errorDes);
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mInteractorCallback != null){
							mInteractorCallback.onFlytekInitError(errorCode, errorDes);
						}
					}
				});
			}
		}
		@Override
		public void onFlytekEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
		@Override
		public void onFlytekEndOfSpeech() {
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mInteractorCallback != null){
							mInteractorCallback.onFlytekEndOfSpeech();
						}
					}
				});
			}
		}		
		@Override
		public void onFlytekBeginOfSpeech() {
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mInteractorCallback != null){
							mInteractorCallback.onFlytekBeginOfSpeech();
						}
					}
				});
			}
		}
	};
	
	private BroadcastReceiver mNetStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
        	boolean isConnected = true;
        	
        	// Broadcasts without extras are ignored entirely.
        	if(intent==null || intent.getExtras()==null){
        		return;
        	}
        	
            if (intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION || 
            	intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) { 
            	// Only the Boolean ethernet_state extra is used, with true mapped to 1 and false
            	// to 0; broadcasts without that extra produce no callback, so the default of true
            	// above is never reported.
            	Object object = intent.getExtras().get("ethernet_state");
                if(object != null && object instanceof Boolean){
                	isConnected = (Boolean)intent.getExtras().get("ethernet_state");                	
    				if (isConnected){
    					jsOnNetStatusChanged(1);		
    				}else{
    					jsOnNetStatusChanged(0);		
    				}
    			}
            }
           

        }
    };
    
    /**
     * Runs on the main thread and updates mCAStatus from the status extra: ready and removed match
     * case-insensitively, reversed only exactly, and any other value keeps the previous state.
     */
    private BroadcastReceiver mCASatausChangeReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent != null){ 
    			String action = intent.getAction();
    			if ("cn.ccdt.provider.notification.cas.scardStatusChanged".equalsIgnoreCase(action)) { 
    				String status = intent.getStringExtra("status");
    				if ("ready".equalsIgnoreCase(status)) {
    					mCAStatus = "ready";
    				} else if ("removed".equalsIgnoreCase(status)) {
    					mCAStatus = "removed";
    				} else if ("reversed".equals(status)) {
    					mCAStatus = "reversed";
    				}
    			}
    		}
    	}
	};

}
