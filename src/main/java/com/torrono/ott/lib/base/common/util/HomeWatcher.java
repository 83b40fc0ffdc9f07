package com.torrono.ott.lib.base.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Description: 监听Home键（系统关闭对话框广播） <br>
 */
public class HomeWatcher
{
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context mContext;
	private IntentFilter mFilter;
	private IOnHomeKeyListener mListener;
	private HomeReceiver mReceiver;

	public interface IOnHomeKeyListener
	{
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context)
	{
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(IOnHomeKeyListener listener)
	{
		mListener = listener;
	}

	public void startWatch()
	{
		if (mReceiver == null)
		{
			mReceiver = new HomeReceiver();
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	public void stopWatch()
	{
		if (mReceiver != null)
		{
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private class HomeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
			{
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				Log.i("info", "system dialogs closed, reason: " + reason);
				if (mListener != null)
				{
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason))
					{
						mListener.onHomePressed();
					}
					else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason))
					{
						mListener.onHomeLongPressed();
					}
				}
			}
		}
	}
}
