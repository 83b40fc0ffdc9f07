/*
 * run() picks upload or a plain request by type, marks the message as done only when no
 * IOException was thrown, and disconnects in finally before posting its one final message.
 * mConnection and mIsStopped are shared with stopConnection, which can come from another thread.
 * That call sets the flag and disconnects the live connection, so blocked I/O fails. It also makes
 * openConnection, the upload loop and sendMessage stop. Upload progress messages are posted from
 * the worker thread while the file is being sent.
 */
package com.torrono.ott.lib.pay.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrono.ott.lib.pay.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行一次 HTTP 请求: 0 POST, 1 GET, 2 上传文件, 3 从指定位置续传文件.
 * 结果以 HttpMessage 发给 HttpManager 的 Handler: mType 1 完成, 2 失败, 3 上传进度.
 * stopConnection() 之后不再发出任何消息.
 */

public class HttpThread implements Runnable {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;

	private String mUrl;
	private int mType;
	private int mCommand;
	private long mRangeFrom;
	private String mRequestContent;
	private String mFilePath;
	private Handler mHandler;

	/**
	 * Written by openConnection on the worker thread and read by stopConnection from another,
	 * hence volatile.
	 */
	private volatile HttpURLConnection mConnection;
	private volatile boolean mIsStopped;

	/**
	 * POST(type 0) 或 GET(type 1). tag 由调用方保留, 请求不使用.
	 */
	public HttpThread(String url, int type, int command, Object tag, String requestContent, Handler handler) {
		mUrl = url;
		mType = type;
		mCommand = command;
		mRequestContent = requestContent;
		mHandler = handler;
	}

	/**
	 * 上传(type 2) 或 从 rangeFrom 处续传(type 3) filePath 文件, requestContent 作为地址参数.
	 */
	public HttpThread(String url, int type, int command, long rangeFrom, Object tag, String requestContent, String filePath, Handler handler) {
		mUrl = url;
		mType = type;
		mCommand = command;
		mRangeFrom = rangeFrom;
		mRequestContent = requestContent;
		mFilePath = filePath;
		mHandler = handler;
	}

	public void stopConnection() {
		mIsStopped = true;
		// Read into a local once, because run may null the field at the same moment.
		HttpURLConnection connection = mConnection;
		if (connection != null)
			connection.disconnect();
	}

	@Override
	public void run() {
		// A thread stopped before it began sends nothing at all.
		if (mIsStopped)
			return;

		// Starts as a failure; only a completed request turns it into type 1, so an IOException
		// leaves type 2 with no data.
		HttpMessage message = new HttpMessage(mCommand, 2);
		try {
			if (mType == 2 || mType == 3)
				message.mResponseData = upload();
			else
				message.mResponseData = request();
			message.mType = 1;
		} catch (IOException e) {
			Log.i("info", "http request failed, command " + mCommand + " : " + e);
		} finally {
			// Runs on every path, so a connection is never left open after run.
			HttpURLConnection connection = mConnection;
			mConnection = null;
			if (connection != null)
				connection.disconnect();
		}

		sendMessage(message);
	}

	//=======================================================================
	// Inner Method
	//=======================================================================

	private byte[] request() throws IOException {
		HttpURLConnection connection = openConnection(mUrl);

		if (mType == 0) {
			// A null content is posted as an empty body.
			byte[] body = mRequestContent == null ? new byte[0] : mRequestContent.getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			// The length comes from the UTF-8 byte count, not the string length, so multibyte
			// characters are counted right.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
		} else {
			connection.setRequestMethod("GET");
		}

		return readResponse(connection);
	}

	private byte[] upload() throws IOException {
		if (mFilePath == null)
			throw new FileNotFoundException("upload file path is null");

		File file = new File(mFilePath);
		if (!file.isFile())
			throw new FileNotFoundException(mFilePath);

		long total = file.length();
		long position = mType == 3 ? mRangeFrom : 0;
		// For example, a 1000-byte file resumed from 400 sends 600 bytes with Content-Range bytes
		// 400-999/1000; a start past the end fails before any connection is made.
		if (position < 0 || position > total)
			throw new IOException("upload range error : " + position + "/" + total);

		// requestContent goes to HttpUtil.getHttpGetlUrl together with the url, while the body
		// carries only file bytes.
		HttpURLConnection connection = openConnection(HttpUtil.getHttpGetlUrl(mUrl, mRequestContent));
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		if (mType == 3)
			connection.setRequestProperty("Content-Range", "bytes " + position + "-" + (total - 1) + "/" + total);
		connection.setFixedLengthStreamingMode(total - position);

		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(position);
			OutputStream out = connection.getOutputStream();
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastReport = -1;
				int len;
				// One report at the start position comes before any byte is sent.
				sendProgress(position, total);
				// A stop ends the loop between chunks, and the check after the loop turns the
				// partial upload into a failure.
				while (!mIsStopped && (len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					position += len;
					// 每 1% 或结束时报告一次进度
					if (position == total || position - lastReport >= total / 100) {
						lastReport = position;
						sendProgress(position, total);
					}
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}

		if (mIsStopped)
			throw new IOException("upload stopped");

		return readResponse(connection);
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		if (mIsStopped)
			throw new IOException("connection stopped");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		// Stored so stopConnection can disconnect it while a read or write is blocked.
		mConnection = connection;
		return connection;
	}

	private byte[] readResponse(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		// Codes outside 200-299 throw, so run sends type 2 without reading any body.
		if (responseCode < 200 || responseCode >= 300)
			throw new IOException("http response code " + responseCode);

		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void sendProgress(long position, long total) {
		HttpMessage message = new HttpMessage(mCommand, 3);
		message.mPosition = position;
		message.mTotal = total;
		sendMessage(message);
	}

	private void sendMessage(HttpMessage httpMessage) {
		// Checked on every send, so after a stop even progress from a running upload is dropped.
		if (mIsStopped || mHandler == null)
			return;

		Message msg = mHandler.obtainMessage();
		msg.obj = httpMessage;
		mHandler.sendMessage(msg);
	}
}
