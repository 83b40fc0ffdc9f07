package com.torrono.ott.lib.base.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Description: APK下载进度对话框 <br>
 */
public class UpdateDialog extends Dialog
{
	private boolean mIsOtt;
	private TextView mTvTitle;
	private ProgressBar mPbProgress;
	private TextView mTvProgress;

	/**
	 * @param isOtt 是否为电视/盒子（字号与宽度放大）
	 */
	public UpdateDialog(Context context, int themeId, boolean isOtt)
	{
		super(context, themeId);
		mIsOtt = isOtt;
		setCanceledOnTouchOutside(false);
		setContentView(createContentView(context));
	}

	private View createContentView(Context context)
	{
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.parseColor("#E6222222"));
		root.setPadding(40, 30, 40, 30);
		root.setMinimumWidth(mIsOtt ? 640 : 460);

		mTvTitle = new TextView(context);
		mTvTitle.setTextColor(Color.WHITE);
		mTvTitle.setTextSize(mIsOtt ? 24 : 18);
		mTvTitle.setGravity(Gravity.CENTER);
		root.addView(mTvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mPbProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mPbProgress.setMax(100);
		mPbProgress.setProgress(0);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.topMargin = 25;
		root.addView(mPbProgress, llp);

		mTvProgress = new TextView(context);
		mTvProgress.setTextColor(Color.WHITE);
		mTvProgress.setTextSize(mIsOtt ? 20 : 15);
		mTvProgress.setGravity(Gravity.CENTER);
		mTvProgress.setText("0%");
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.topMargin = 10;
		root.addView(mTvProgress, llp);
		return root;
	}

	public void setUpdateTitle(String title)
	{
		mTvTitle.setText(title);
	}

	/**
	 * 刷新下载进度
	 * 
	 * @param total 文件总大小（字节），未知时不大于0
	 * @param current 已下载大小（字节）
	 */
	public void updateProgress(int total, int current)
	{
		if (total > 0)
		{
			int percent = (int) (current * 100L / total);
			mPbProgress.setProgress(percent);
			mTvProgress.setText(percent + "%  (" + current / 1024 + "K/" + total / 1024 + "K)");
		}
		else
		{
			mTvProgress.setText(current / 1024 + "K");
		}
	}
}
