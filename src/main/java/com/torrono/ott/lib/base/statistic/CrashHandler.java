/*
 * Records uncaught exceptions to a log file and later uploads that file. init stores the file path
 * and installs the singleton as the process-wide default handler, keeping the previous one.
 * uncaughtException appends each stack trace to the file and kills the process. uploadUncaughtLogs
 * posts the file's contents with this object as listener, and onHttpResponse deletes the file once
 * the server answers with code 0. init must run first, since every other call uses the stored
 * path.
 */
package com.torrono.ott.lib.base.statistic;

import android.os.Environment;
import android.util.Log;

import com.torrono.ott.lib.base.BaseApplication;
import com.torrono.ott.lib.base.common.util.FileUtil;
import com.torrono.ott.lib.pay.http.HttpController;
import com.torrono.ott.lib.pay.http.HttpMessage;
import com.torrono.ott.lib.pay.http.IOnResponseListener;
import com.torrono.ott.lib.pay.util.HttpMessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 记录应用异常并将日志上传到服务器 <br>
 */
public class CrashHandler implements IOnResponseListener, Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private String mCrashSaveFile;

	private static CrashHandler mInstance;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(String logPath) {
		mCrashSaveFile = logPath;
		// The previous handler is used only when the throwable is null; every real crash ends in
		// killProcess instead.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 上传本地保存的错误日志
	 * 
	 * @param httpCode 请求命令。服务器返回 code 为 0 时，将删除已上传的文件
	 */
	public void uploadUncaughtLogs(int httpCode) {
		try {
			String logs = FileUtil.getString(mCrashSaveFile);
			// The file is read whole, so every trace appended since the last successful upload
			// goes out in one request.
			if (logs != null) {
				HttpController httpController = HttpController.getInstance();
				httpController.httpPostCustom(httpCode, logs, null, this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		if (ex == null) {
			mDefaultHandler.uncaughtException(thread, ex);
			return;
		}

		// Save crash log
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		printWriter.close();
		Log.e(BaseApplication.class.getSimpleName(), stacktrace);
		if (mCrashSaveFile != null) {
			// The trace is written only when external storage is mounted; otherwise it survives
			// only in the log output.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					FileUtil.addString(mCrashSaveFile, stacktrace);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Exit the process
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public void onHttpResponse(int httpCode, HttpMessage msg) {
		try {
			JSONObject json = HttpMessageUtil.getJson(msg);
			if (json != null) {
				int code = json.optInt("code");
				// Any other code, a null JSON result or an exception leaves the file in place, so
				// the same logs are sent again on the next upload.
				if (code == 0) {
					// success
					FileUtil.deleteFile(mCrashSaveFile);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
