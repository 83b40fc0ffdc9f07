package com.torrono.ott.lib.base.common.comm.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 文件下载控制器，每个下载地址一个下载线程 <br>
 * 下载状态（IOnDownLoadStatusChangeListener 回调，页面经 Epg.onDownloadStatusChanged 收到）：
 * 1 开始下载，2 下载完成，3 下载失败，
 * 4 已停止（保留已下载的部分文件，再次以同一路径 startDownload 该地址时从断点续传），
 * 5 已取消（删除文件）
 */
public class DownloadController
{
	private static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FINISHED = 2;
	public static final int STATUS_FAILED = 3;
	private static final int STATUS_STOPPED = 4;
	private static final int STATUS_CANCELLED = 5;

	private static final int DEFAULT_TIMEOUT = 15000;

	private static DownloadController mInstance;

	// 下载地址 -> 下载任务（进行中或已停止的任务）
	private final HashMap<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

	private DownloadController()
	{
	}

	public static synchronized DownloadController getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new DownloadController();
		}
		return mInstance;
	}

	/**
	 * 开始下载（GET url 保存到 destPath），在下载线程中回调进度与状态
	 * 
	 * @param url 下载地址
	 * @param destPath 保存文件路径
	 * @param startPos 起始字节，0 表示从头下载（已停止的同一任务从部分文件末尾续传）
	 * @param endPos 未使用
	 * @param timeout 连接与读取超时（毫秒），0 表示默认 15 秒
	 * @param md5 未使用
	 * @param progressListener 进度监听
	 * @param statusListener 状态监听
	 */
	public void startDownload(String url, String destPath, long startPos, long endPos, int timeout, String md5, IOnProgressChangeListener progressListener,
			IOnDownLoadStatusChangeListener statusListener)
	{
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destPath))
		{
			if (statusListener != null)
			{
				statusListener.onDownloadStatusChange(url, STATUS_FAILED);
			}
			return;
		}
		DownloadTask old;
		synchronized (mTasks)
		{
			old = mTasks.get(url);
			if (old != null && old.isAlive() && old.mStopStatus == 0)
			{
				Log.i("info", "正在下载，忽略重复请求：" + url);
				return;
			}
		}
		if (old != null)
		{
			// 等待已停止的任务关闭文件
			try
			{
				old.join(DEFAULT_TIMEOUT);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			File file = new File(destPath);
			if (startPos <= 0 && old.mStopStatus == STATUS_STOPPED && destPath.equals(old.mDestPath) && file.exists())
			{
				startPos = file.length();
				Log.i("info", "断点续传：" + url + " 从 " + startPos);
			}
		}
		DownloadTask task = new DownloadTask(url, destPath, startPos, timeout, progressListener, statusListener);
		synchronized (mTasks)
		{
			mTasks.put(url, task);
		}
		task.start();
	}

	/**
	 * 停止下载，保留已下载的部分文件
	 */
	public void stopDownload(String url)
	{
		DownloadTask task;
		synchronized (mTasks)
		{
			task = mTasks.get(url);
		}
		if (task != null && task.isAlive())
		{
			task.requestStop(STATUS_STOPPED);
		}
	}

	public void stopAllDownload()
	{
		ArrayList<String> urls;
		synchronized (mTasks)
		{
			urls = new ArrayList<String>(mTasks.keySet());
		}
		for (String url : urls)
		{
			stopDownload(url);
		}
	}

	/**
	 * 取消下载，删除文件（包括已停止任务的部分文件）
	 */
	public void cancelDownload(String url)
	{
		DownloadTask task;
		synchronized (mTasks)
		{
			task = mTasks.get(url);
		}
		if (task == null)
		{
			return;
		}
		if (task.mStopStatus == STATUS_STOPPED)
		{
			// 已停止的任务：等下载线程关闭文件后删除部分文件
			try
			{
				task.join(DEFAULT_TIMEOUT);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			synchronized (mTasks)
			{
				if (mTasks.get(url) == task)
				{
					mTasks.remove(url);
				}
			}
			new File(task.mDestPath).delete();
			task.notifyStatus(STATUS_CANCELLED);
		}
		else if (task.isAlive())
		{
			task.requestStop(STATUS_CANCELLED);
		}
	}

	public void cancelAllDownload()
	{
		ArrayList<String> urls;
		synchronized (mTasks)
		{
			urls = new ArrayList<String>(mTasks.keySet());
		}
		for (String url : urls)
		{
			cancelDownload(url);
		}
	}

	private class DownloadTask extends Thread
	{
		private final String mUrl;
		private final String mDestPath;
		private final long mStartPos;
		private final int mTimeout;
		private final IOnProgressChangeListener mProgressListener;
		private final IOnDownLoadStatusChangeListener mStatusListener;
		private volatile int mStopStatus;// 0 未停止，STATUS_STOPPED 或 STATUS_CANCELLED
		private volatile HttpURLConnection mConn;

		DownloadTask(String url, String destPath, long startPos, int timeout, IOnProgressChangeListener progressListener,
				IOnDownLoadStatusChangeListener statusListener)
		{
			mUrl = url;
			mDestPath = destPath;
			mStartPos = startPos < 0 ? 0 : startPos;
			mTimeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
			mProgressListener = progressListener;
			mStatusListener = statusListener;
		}

		void requestStop(int stopStatus)
		{
			mStopStatus = stopStatus;
			HttpURLConnection conn = mConn;
			if (conn != null)
			{
				// 断开连接，使阻塞中的读取立即结束
				conn.disconnect();
			}
		}

		@Override
		public void run()
		{
			int status = download();
			Log.i("info", "下载结束：" + mUrl + " 状态：" + status);
			if (status == STATUS_CANCELLED)
			{
				new File(mDestPath).delete();
			}
			if (status != STATUS_STOPPED)
			{
				synchronized (mTasks)
				{
					if (mTasks.get(mUrl) == this)
					{
						mTasks.remove(mUrl);
					}
				}
			}
			notifyStatus(status);
		}

		private int download()
		{
			InputStream is = null;
			RandomAccessFile raf = null;
			try
			{
				mConn = (HttpURLConnection) new URL(mUrl).openConnection();
				mConn.setConnectTimeout(mTimeout);
				mConn.setReadTimeout(mTimeout);
				if (mStartPos > 0)
				{
					mConn.setRequestProperty("Range", "bytes=" + mStartPos + "-");
				}
				if (mStopStatus != 0)
				{
					return mStopStatus;
				}
				int responseCode = mConn.getResponseCode();
				long position;
				if (responseCode == HttpURLConnection.HTTP_PARTIAL)
				{
					position = mStartPos;
				}
				else if (responseCode == HttpURLConnection.HTTP_OK)
				{
					// 服务器不支持断点续传时从头下载
					position = 0;
				}
				else
				{
					Log.i("info", "下载失败：" + mUrl + " 响应码：" + responseCode);
					return STATUS_FAILED;
				}
				long length = mConn.getContentLength();
				long total = length < 0 ? -1 : position + length;

				File file = new File(mDestPath);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists())
				{
					parent.mkdirs();
				}
				raf = new RandomAccessFile(file, "rw");
				raf.setLength(position);
				raf.seek(position);
				is = mConn.getInputStream();
				notifyStatus(STATUS_DOWNLOADING);
				notifyProgress(position, total);

				byte[] buffer = new byte[8192];
				long lastReported = position;
				int len;
				while ((len = is.read(buffer)) != -1)
				{
					if (mStopStatus != 0)
					{
						return mStopStatus;
					}
					raf.write(buffer, 0, len);
					position += len;
					// 进度按百分比变化回调（总大小未知时每 64K 回调一次）
					boolean report = total > 0 ? position * 100 / total != lastReported * 100 / total : position - lastReported >= 64 * 1024;
					if (report)
					{
						lastReported = position;
						notifyProgress(position, total);
					}
				}
				if (mStopStatus != 0)
				{
					return mStopStatus;
				}
				if (lastReported != position)
				{
					notifyProgress(position, total);
				}
				if (total > 0 && position != total)
				{
					Log.i("info", "下载不完整：" + position + "/" + total);
					return STATUS_FAILED;
				}
				return STATUS_FINISHED;
			}
			catch (IOException e)
			{
				if (mStopStatus != 0)
				{
					return mStopStatus;
				}
				e.printStackTrace();
				return STATUS_FAILED;
			}
			finally
			{
				closeQuietly(is);
				closeQuietly(raf);
				if (mConn != null)
				{
					mConn.disconnect();
				}
			}
		}

		void notifyStatus(int status)
		{
			if (mStatusListener != null)
			{
				mStatusListener.onDownloadStatusChange(mUrl, status);
			}
		}

		private void notifyProgress(long position, long total)
		{
			if (mProgressListener != null)
			{
				mProgressListener.onProgressChange(position, total);
			}
		}
	}


	private static void closeQuietly(Closeable c)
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
}
