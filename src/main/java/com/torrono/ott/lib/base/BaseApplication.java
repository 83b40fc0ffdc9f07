/*
 * Application start-up loads the channel config, then runs channel-specific set-up, then installs
 * a crash handler that writes uncaught errors to uncaught.txt under DCIM. The handler also uploads
 * logs left over from earlier runs. It also keeps one static key-value cache shared by the whole
 * process. save and get lock the application instance around every access to it.
 */
package com.torrono.ott.lib.base;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;

import com.torrono.ott.lib.base.common.util.DomyboxDeviceInfo;
import com.torrono.ott.lib.base.config.BaseConfig;
import com.torrono.ott.lib.base.statistic.CrashHandler;
import com.torrono.ott.lib.pay.http.HttpProtocol;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;

public class BaseApplication extends Application
{
	/**
	 * Created lazily by the first save; before that, get returns null for every key.
	 */
	private static HashMap<String, Object> mCache;
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;

	public void onCreate()
	{
		super.onCreate();
		initChannelCharacteristics();
		CrashHandler crashHandler = CrashHandler.getInstance();
		String logPath = String.format("%s/uncaught.txt", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		crashHandler.init(logPath);
		crashHandler.uploadUncaughtLogs(HttpProtocol.COMMAND_UPLOAD_CRASH_LOG);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void onLowMemory()
	{
		super.onLowMemory();
	}

	public void onTerminate()
	{
		super.onTerminate();
	}

	private void initChannelCharacteristics()
	{
		// Must run first, because every branch below reads BaseConfig.CHANNEL_CODE. onCreate calls
		// this before the crash handler, so the channel is known from then on.
		BaseConfig.loadConfig(getApplicationContext());
		if (BaseConfig.CHANNEL_CODE.equals("alibaba"))
		{
		}
		else if (BaseConfig.CHANNEL_CODE.equals("domybox"))
		{
			//初始化多米诺机顶盒的信息
			DomyboxDeviceInfo.initDeviceCode(getApplicationContext(), "lt_user_id");
		}
		else if (BaseConfig.CHANNEL_CODE.equals("xiaomi"))
		{
			// 按包名初始化小米统计
			if ("com.torrono.kalaok2".equals(getPackageName()))
			{
				MiStatInterface.initialize(getApplicationContext(), "YOUR_MI_APP_ID_1", "YOUR_MI_APP_KEY_1", "xiaomi");
			}
			else if ("com.torrono.ott.health".equals(getPackageName()))
			{
				MiStatInterface.initialize(getApplicationContext(), "YOUR_MI_APP_ID_2", "YOUR_MI_APP_KEY_2", "xiaomi");
			}
			else if ("com.torrono.ott.ggly".equals(getPackageName()))
			{
				MiStatInterface.initialize(getApplicationContext(), "YOUR_MI_APP_ID_3", "YOUR_MI_APP_KEY_3", "xiaomi");
			}
			else if ("com.torrono.ott.lama".equals(getPackageName()))
			{

			}
			else if ("com.torrono.ott.ysj".equals(getPackageName()))
			{

			}
			else if ("com.torrono.ott.erge".equals(getPackageName()))
			{
				MiStatInterface.initialize(getApplicationContext(), "YOUR_MI_APP_ID_4", "YOUR_MI_APP_KEY_4", "xiaomi");
			}
		}
	}

	/***
	 * 全局缓存
	 */
	public void save(String key, Object object)
	{
		// A put with an existing key replaces its value, and null keys or values are stored as
		// given.
		synchronized (this)
		{
			if (mCache == null)
			{
				mCache = new HashMap<String, Object>();
			}
			mCache.put(key, object);
		}
	}

	public Object get(String key, boolean remove)
	{
		Object value = null;
		synchronized (this)
		{
			if (mCache != null)
			{
				// With remove true, the value is returned and dropped, so a second call returns
				// null.
				if (remove)// 是否删除
				{
					value = mCache.remove(key);
				}
				else
				{
					value = mCache.get(key);
				}
			}
		}
		return value;
	}
}
