package com.torrono.ott.lib.base.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: APK升级文件下载与安装 <br>
 * 下载结果以消息发给Handler：what 1 下载中（arg1 总大小，arg2 当前大小），2 下载完成，3 下载失败
 */
public class AndroidUpdateUtil
{
	private Handler mHandler;
	private String mUrl;
	private String mFilePath;

	public AndroidUpdateUtil(Handler handler, String url, String filePath)
	{
		mHandler = handler;
		mUrl = url;
		mFilePath = filePath;
	}

	/**
	 * 在子线程中下载APK文件到指定路径
	 */
	public void startAppDownload()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (download())
				{
					sendMessage(2, 0, 0);
				}
				else
				{
					sendMessage(3, 0, 0);
				}
			}
		}).start();
	}

	private boolean download()
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try
		{
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.i("info", "APK下载失败，响应码：" + conn.getResponseCode());
				return false;
			}
			int total = conn.getContentLength();
			File file = new File(mFilePath);
			if (file.getParentFile() != null && !file.getParentFile().exists())
			{
				file.getParentFile().mkdirs();
			}
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int current = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
				current += len;
				// 按百分比变化通知进度，避免消息过多
				int percent = total > 0 ? (int) (current * 100L / total) : current / (64 * 1024);
				if (percent != lastPercent)
				{
					lastPercent = percent;
					sendMessage(1, total, current);
				}
			}
			os.flush();
			return total <= 0 || current == total;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeQuietly(os);
			closeQuietly(is);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void sendMessage(int what, int arg1, int arg2)
	{
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage(what, arg1, arg2);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 打开系统安装界面安装已下载的APK
	 */
	public void installAppFile(Activity activity)
	{
		File file = new File(mFilePath);
		if (!file.exists())
		{
			Log.i("info", "APK文件不存在：" + mFilePath);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
