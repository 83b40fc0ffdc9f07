package com.torrono.ott.lib.base.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrono.ott.lib.base.common.comm.download.DownloadController;
import com.torrono.ott.lib.base.common.comm.download.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.base.common.comm.download.IOnProgressChangeListener;

import java.io.File;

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
	 * 在下载线程中下载APK文件到指定路径
	 */
	public void startAppDownload()
	{
		DownloadController.getInstance().startDownload(mUrl, mFilePath, 0L, 0L, 0, null, new IOnProgressChangeListener()
		{
			@Override
			public void onProgressChange(long position, long total)
			{
				sendMessage(1, (int) total, (int) position);
			}
		}, new IOnDownLoadStatusChangeListener()
		{
			@Override
			public void onDownloadStatusChange(String url, int status)
			{
				if (status == DownloadController.STATUS_FINISHED || status == DownloadController.STATUS_FAILED)
				{
					sendMessage(status, 0, 0);
				}
			}
		});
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
