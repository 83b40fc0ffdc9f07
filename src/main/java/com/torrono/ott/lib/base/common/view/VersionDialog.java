package com.torrono.ott.lib.base.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Description: 版本升级提示对话框，更新按钮id 102014，取消按钮id 102013 <br>
 */
public class VersionDialog extends Dialog
{
	private boolean mIsOtt;
	private TextView mTvTitle;
	private LinearLayout mLlContent;
	private Button mBtnUpdate;
	private Button mBtnCancel;

	/**
	 * @param cancelable 能否用返回键关闭
	 * @param isOtt 是否为电视/盒子（遥控器操作：按钮获得焦点时高亮，默认焦点在更新上）
	 */
	public VersionDialog(Context context, boolean cancelable, int themeId, boolean isOtt)
	{
		super(context, themeId);
		mIsOtt = isOtt;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		setContentView(createContentView(context));
	}

	private View createContentView(Context context)
	{
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#E6222222"));
		root.setPadding(40, 30, 40, 30);
		root.setMinimumWidth(mIsOtt ? 640 : 460);

		mTvTitle = new TextView(context);
		mTvTitle.setTextColor(Color.WHITE);
		mTvTitle.setTextSize(mIsOtt ? 26 : 20);
		mTvTitle.setGravity(Gravity.CENTER);
		root.addView(mTvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ScrollView scrollView = new ScrollView(context);
		scrollView.setFocusable(false);
		mLlContent = new LinearLayout(context);
		mLlContent.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mLlContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		llp.topMargin = 20;
		root.addView(scrollView, llp);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.topMargin = 30;
		root.addView(buttons, llp);

		mBtnUpdate = ExitDialog.createButton(context, 102014, "更  新", mIsOtt);
		mBtnCancel = ExitDialog.createButton(context, 102013, "取  消", mIsOtt);
		buttons.addView(mBtnUpdate);
		buttons.addView(mBtnCancel);
		if (mIsOtt)
		{
			mBtnUpdate.requestFocus();
		}
		return root;
	}


	@Override
	public void setTitle(CharSequence title)
	{
		mTvTitle.setText(title);
	}

	/**
	 * 设置指定id控件（102014 更新 / 102013 取消）的文字
	 */
	public void setViewText(int viewId, String text)
	{
		View view = findViewById(viewId);
		if (view instanceof TextView)
		{
			((TextView) view).setText(text);
		}
	}

	/**
	 * 设置升级说明，每项一行
	 */
	public void setVersionContent(List<String> versionContent)
	{
		mLlContent.removeAllViews();
		if (versionContent != null)
		{
			for (String line : versionContent)
			{
				TextView textView = new TextView(getContext());
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(mIsOtt ? 20 : 15);
				textView.setText(line);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llp.topMargin = 6;
				mLlContent.addView(textView, llp);
			}
		}
	}

	/**
	 * 按钮点击监听，以 v.getId() 区分更新(102014)与取消(102013)
	 */
	public void setViewClickListener(View.OnClickListener l)
	{
		mBtnUpdate.setOnClickListener(l);
		mBtnCancel.setOnClickListener(l);
	}
}
