/*
 * Supplies a base activity that runs subclass set-up on resume, watches the Home key, and shows
 * loading, exit, version and update dialogs. The update flow runs in a fixed order.
 * showVersionDialog lists the changes, and its update button calls showUpdateDialog. That picks a
 * writable folder through getApkSaveDir and starts an AndroidUpdateUtil download in
 * startAppUpdate. The download reports back through mUpdateHandler, which moves the progress bar
 * and then installs the file or closes the dialog. The static mIsOnExit flag is shared by every
 * subclass instance and ends the process at the next resume.
 */
package com.torrono.ott.lib.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.ott.lib.base.common.util.AndroidUpdateUtil;
import com.torrono.ott.lib.base.common.util.AppUtil;
import com.torrono.ott.lib.base.common.util.HomeWatcher;
import com.torrono.ott.lib.base.common.view.ExitDialog;
import com.torrono.ott.lib.base.common.view.UpdateDialog;
import com.torrono.ott.lib.base.common.view.VersionDialog;
import com.torrono.ott.lib.base.config.BaseConfig;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity implements HomeWatcher.IOnHomeKeyListener
{
	/**
	 * Static, so setting it once makes every activity that resumes afterwards finish and end the
	 * whole process.
	 */
	public static boolean mIsOnExit;

	public HomeWatcher mHomeWatcher;
	/**
	 * True means the next onResume runs initData, initView and initListener once and then clears
	 * it.
	 */
	public boolean mIsRefresh;
	public Dialog mProgressDialog;
	private ExitDialog mExitDialog;
	private VersionDialog mVersionDialog;
	private AndroidUpdateUtil mAndroidUpdate;
	private UpdateDialog mUpdateDialog;
	private boolean mIsBackUpdate;// 是否后台更新标识
	/**
	 * Set only by mUpdateHandler; the last progress values are kept in mUpdateTotal and
	 * mUpdateProgress even when no dialog shows them.
	 */
	private int mUpdateStatus; // 1,更新中,2,更新完成,3,更新失败
	private int mUpdateTotal;// 最后一次更新的总进度
	private int mUpdateProgress;// 最后一次更新的当前进度
	private static final int UPDATE_NOTIFICATION_FLAG = 1;// 状态栏更新进度通知标志id
	private Notification mUpdateNotification;

	/**
	 * Gets download messages from AndroidUpdateUtil, which startAppUpdate creates; message codes
	 * other than 1, 2 and 3, and null messages, are ignored.
	 */
	public Handler mUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				// Progress message: arg1 is passed as the total and arg2 as the current amount, in
				// refreshUpdateDialog's order.
				if (msg.what == 1)
				{
					mUpdateStatus = 1;
					refreshUpdateDialog(msg.arg1, msg.arg2);
				}
				else if (msg.what == 2)
				{
					mUpdateStatus = 2;
					hideUpdateDialog();
					// Installing uses mAndroidUpdate, so this message is handled only after
					// startAppUpdate has created it.
					if (!mIsBackUpdate)
					{
						mAndroidUpdate.installAppFile(BaseActivity.this);
					}
				}
				else if (msg.what == 3)
				{
					mUpdateStatus = 3;
					hideUpdateDialog();
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes the first onResume run the three init methods.
		mIsRefresh = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void onStart()
	{
		super.onStart();
		// The watcher is nulled in onStop, so each start builds a new one and registers this
		// activity as its listener.
		if (mHomeWatcher == null)
		{
			mHomeWatcher = new HomeWatcher(getApplicationContext());
		}
		mHomeWatcher.setOnHomePressedListener(this);
		mHomeWatcher.startWatch();
	}

	protected void onResume()
	{
		super.onResume();
		// Finishing alone would leave the process alive; killProcess and System.exit end it, so
		// nothing after this block runs.
		if (mIsOnExit)
		{
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		if (BaseConfig.CHANNEL_CODE.equals("xiaomi"))
		{
			MiStatInterface.recordPageStart(this, "base activity");
		}
		// Clearing the flag before the calls means a later resume skips them unless
		// isRefresh(true) was called. Data comes first, then views, then listeners.
		if (mIsRefresh)
		{
			mIsRefresh = false;
			initData();
			initView();
			initListener();
		}
	}

	protected void onPause()
	{
		super.onPause();
		// No loading dialog outlives a paused activity.
		hideProgress();
		if (BaseConfig.CHANNEL_CODE.equals("xiaomi"))
		{
			MiStatInterface.recordPageEnd();
		}
	}

	protected void onStop()
	{
		super.onStop();
		if (mHomeWatcher != null)
		{
			mHomeWatcher.stopWatch();
			mHomeWatcher = null;
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onHomePressed()
	{
	}

	public void onHomeLongPressed()
	{
	}

	public abstract void initData();

	public abstract void initView();

	public abstract void initListener();

	public abstract String getActivityFlag();

	/**
	 * Only call-state changes are delivered; a null listener registers nothing.
	 */
	public void initPhoneListener(PhoneStateListener pl)
	{
		if (pl != null)
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(pl, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Passing true makes the next onResume run the init methods again.
	 */
	public void isRefresh(boolean isRefresh)
	{
		mIsRefresh = isRefresh;
	}

	public void showProgress()
	{
		// Closing any earlier dialog first means mProgressDialog always refers to the one on
		// screen.
		hideProgress();
		mProgressDialog = new Dialog(this, R.style.alpha_dialog_style);
		mProgressDialog.setContentView(createDialogProgressView(null));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	private View createDialogProgressView(String loadingTxt)
	{
		LinearLayout linearLayout = new LinearLayout(this);
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(vlp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundColor(Color.parseColor("#22000000"));
		// The same LinearLayout.LayoutParams object is given to both the bar and the text, so the
		// 15-pixel top margin set after it lives in that shared object.
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(llp);
		linearLayout.addView(progressBar);
		TextView textView = new TextView(this);
		llp.topMargin = 15;
		textView.setTextSize(15);
		textView.setLayoutParams(llp);
		linearLayout.addView(textView);
		// A null or empty loadingTxt falls back to the default waiting text.
		if (loadingTxt == null || "".equals(loadingTxt))
		{
			textView.setText("请稍候...");
		}
		else
		{
			textView.setText(loadingTxt);
		}

		return linearLayout;
	}

	public void showProgress(String loadingTxt, int themeId)
	{
		hideProgress();
		// Any id of zero or below selects the platform dialog theme; for example,
		// showProgress("x", 0) uses Theme_Dialog.
		if (themeId <= 0)
		{
			themeId = android.R.style.Theme_Dialog;
		}
		View contentView = createDialogProgressView(loadingTxt);
		mProgressDialog = new Dialog(this, themeId);
		mProgressDialog.setContentView(contentView);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	public void hideProgress()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showExitDialog(boolean isCancelable, boolean isOtt)
	{
		hideExitDialog();
		mExitDialog = new ExitDialog(this, R.style.alpha_dialog_style, isOtt);
		mExitDialog.setIsCancelable(isCancelable);
		mExitDialog.setExitTitle("您确定退出应用？");
		mExitDialog.setViewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int id = v.getId();
				if (id == 100010)
				{
					mExitDialog.dismiss();
					finish();
					System.exit(0);
				}
				else if (id == 100011)
				{
					mExitDialog.dismiss();
				}
			}
		});
		mExitDialog.show();
	}

	public void hideExitDialog()
	{
		if (mExitDialog != null)
		{
			mExitDialog.dismiss();
			mExitDialog = null;
		}
	}

	public void showVersionDialog(String versionData, final String versionCode, final String versionUrl, final boolean isCancelable, final boolean isOtt)
	{
		hideVersionDialog();
		// 获取apk下载的保存路径
		final String saveDirPath = getApkSaveDir();
		// Each segment separated by a semicolon becomes its own line; "fix A;fix B" adds two lines
		// after the header.
		String[] versions = versionData.split(";");
		ArrayList<String> versionContent = new ArrayList<String>();
		// With no usable folder the dialog ignores isCancelable and cannot be cancelled, and its
		// update button only closes it.
		if (TextUtils.isEmpty(saveDirPath))
		{
			mVersionDialog = new VersionDialog(this, false, R.style.alpha_dialog_style, isOtt);
			versionContent.add("有新版本 " + versionCode + " 升级,如果不升级部分功能可能无法正常使用.");
		}
		else
		{
			mVersionDialog = new VersionDialog(this, isCancelable, R.style.alpha_dialog_style, isOtt);
			versionContent.add("检测到新版本 ：" + AppUtil.getApkVersionName(this) + "->" + versionCode + "，便于您的使用体验，请立即升级！");
		}
		versionContent.add("更新内容如下：");
		mVersionDialog.setViewText(102014, "更  新");
		for (int i = 0; i < versions.length; i++)
		{
			versionContent.add(versions[i]);
		}
		mVersionDialog.setTitle("升级提示");
		mVersionDialog.setVersionContent(versionContent);
		mVersionDialog.setViewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int id = v.getId();
				if (id == 102014)
				{
					// 点击更新
					mVersionDialog.dismiss();
					// The folder is checked again, so a download starts only when a writable path
					// was found.
					if (!TextUtils.isEmpty(saveDirPath))
					{
						showUpdateDialog(versionUrl, isCancelable, isOtt);
					}
				}
				else if (id == 102013)
				{
					mVersionDialog.dismiss();
				}
			}
		});
		mVersionDialog.show();
	}

	public void hideVersionDialog()
	{
		if (mVersionDialog != null)
		{
			mVersionDialog.dismiss();
			mVersionDialog = null;
		}
	}

	public void showUpdateDialog(String versionUrl, boolean isCancelable, boolean isOtt)
	{
		// The folder is looked up again here because this method can be called directly, without
		// the version dialog.
		hideUpdateDialog();
		final String saveDirPath = getApkSaveDir();
		if (!TextUtils.isEmpty(saveDirPath))
		{
			mUpdateDialog = new UpdateDialog(this, R.style.alpha_dialog_style, isOtt);
			mUpdateDialog.setUpdateTitle("正在下载");
			mUpdateDialog.setCancelable(isCancelable);
			mUpdateDialog.show();
			// The file name is everything after the last "/" in the URL; "a/b/app.apk" gives
			// "app.apk". A URL with no "/" gives lastIndexOf -1, plus 1 is 0, so the whole string
			// is used.
			String filePath = saveDirPath + versionUrl.substring(versionUrl.lastIndexOf("/") + 1);
			Log.i("info", "APK升级文件保存到如下路径：" + filePath);
			startAppUpdate(versionUrl, filePath);
		}
	}

	/**
	 * @Description 提供一个全局方法，提供App升级文件保存路径
	 * @return null-表示没有可保存文件的路径
	 */
	public String getApkSaveDir()
	{
		String apkSaveDir = null;
		File dir = null;
		boolean ableToCreateFile = false;

		// This channel only ever tries the data directory. Other channels fall back from Downloads
		// to external storage, then the external cache, then the data directory, then a relative
		// sdcard path, and return null if none exists.
		if (BaseConfig.CHANNEL_CODE.equalsIgnoreCase("anhui_sarft"))
		{
			dir = new File(Environment.getDataDirectory() + "/data/");
			if (!dir.exists())
				dir.mkdir();
		}
		else
		{
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!dir.exists())
			{
				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			}
			if (!dir.exists() && getExternalCacheDir() != null)
			{
				dir = new File(getExternalCacheDir().getAbsolutePath());
			}
			if (!dir.exists())
			{
				dir = new File(Environment.getDataDirectory() + "/data/");
			}
			if (!dir.exists())
				dir.mkdir();
			if (!dir.exists())
				dir = new File("mnt/sdcard/");
			if (!dir.exists())
			{
				Log.i("info", "无法找到合适的apk保存路径，将终止下载！");
				return apkSaveDir;
			}
		}

		// Even an existing folder is rejected unless a probe file can be created in it.
		ableToCreateFile = ableToCreateFile(dir);
		if (!ableToCreateFile)
			return apkSaveDir;

		// Callers add a file name directly, so the result always ends with "/".
		apkSaveDir = dir.getAbsolutePath().endsWith("/") ? dir.getAbsolutePath() : dir.getAbsolutePath() + "/";
		return apkSaveDir;
	}

	/**
	 * Returns true when temp.txt exists in the folder after the create attempt. A temp.txt already
	 * there also counts, because createNewFile returns false without an error in that case. The
	 * probe file is kept until the JVM exits.
	 */
	private boolean ableToCreateFile(File dir)
	{
		if (dir != null && dir.exists() && dir.isDirectory())
		{
			String dirPath = dir.getAbsolutePath().endsWith("/") ? dir.getAbsolutePath() : dir.getAbsolutePath() + "/";
			File temp = new File(dirPath + "temp.txt");
			try
			{
				temp.createNewFile();
				if (temp.exists())
				{
					// 模拟创建文件可以进行，表示在该文件夹下有可读可写权限，所以返回true
					temp.deleteOnExit();
					return true;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public void startAppUpdate(String versionUrl, String filePath)
	{
		// A new util is built for each download and kept in mAndroidUpdate so the completion
		// message can install its file.
		mAndroidUpdate = new AndroidUpdateUtil(mUpdateHandler, versionUrl, filePath);
		mAndroidUpdate.startAppDownload();
	}

	public void refreshUpdateDialog(int total, int current)
	{
		// Stored even during a background update, when the dialog is not updated.
		mUpdateTotal = total;
		mUpdateProgress = current;
		if (!mIsBackUpdate)
		{
			if (mUpdateDialog != null)
			{
				mUpdateDialog.updateProgress(total, current);
			}
		}
	}

	public void hideUpdateDialog()
	{
		if (mUpdateDialog != null)
		{
			mUpdateDialog.dismiss();
			mUpdateDialog = null;
		}
	}

	@SuppressLint("NewApi")
	public void setWelcomeBg(RelativeLayout reLayout, int defaultResId)
	{
		if (reLayout != null)
		{
			// The cache holds an image path and a display window given in epoch milliseconds.
			SharedPreferences spf = getSharedPreferences("welcome_bg_cache", MODE_PRIVATE);
			long beginDate = spf.getLong("beginDate", -1);
			long endDate = spf.getLong("endDate", -1);
			String path = spf.getString("path", "");
			long currDate = System.currentTimeMillis();
			// Both bounds are inclusive. If the keys are missing, both default to -1, so any
			// current time is after endDate and the default resource is used.
			if (currDate >= beginDate && currDate <= endDate)
			{
				BitmapDrawable bd = new BitmapDrawable(this.getResources(), path);
				// A path that is empty or cannot be decoded leaves the bitmap null, and the
				// default resource is used.
				if (bd.getBitmap() != null)
				{
					if (Build.VERSION.SDK_INT > 16)
					{
						reLayout.setBackground(bd);
					}
					else
					{
						reLayout.setBackgroundDrawable(bd);
					}
				}
				else
				{
					reLayout.setBackgroundResource(defaultResId);
				}
			}
			else
			{
				reLayout.setBackgroundResource(defaultResId);
			}
		}
	}
}
