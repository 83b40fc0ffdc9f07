package com.torrono.ott.lib.base.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Description: 退出确认对话框，确认按钮id 100010，取消按钮id 100011 <br>
 */
public class ExitDialog extends Dialog
{
	private boolean mIsOtt;
	private TextView mTvTitle;
	private Button mBtnConfirm;
	private Button mBtnCancel;

	/**
	 * @param isOtt 是否为电视/盒子（遥控器操作：按钮获得焦点时高亮，默认焦点在取消上）
	 */
	public ExitDialog(Context context, int themeId, boolean isOtt)
	{
		super(context, themeId);
		mIsOtt = isOtt;
		setContentView(createContentView(context));
	}

	private View createContentView(Context context)
	{
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.parseColor("#E6222222"));
		root.setPadding(40, 40, 40, 30);
		root.setMinimumWidth(mIsOtt ? 560 : 420);

		mTvTitle = new TextView(context);
		mTvTitle.setTextColor(Color.WHITE);
		mTvTitle.setTextSize(mIsOtt ? 24 : 18);
		mTvTitle.setGravity(Gravity.CENTER);
		root.addView(mTvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.topMargin = 30;
		root.addView(buttons, llp);

		mBtnConfirm = createButton(context, 100010, "确  定", mIsOtt);
		mBtnCancel = createButton(context, 100011, "取  消", mIsOtt);
		buttons.addView(mBtnConfirm);
		buttons.addView(mBtnCancel);
		if (mIsOtt)
		{
			mBtnCancel.requestFocus();
		}
		return root;
	}

	/**
	 * 对话框按钮（ExitDialog、VersionDialog 共用）
	 */
	static Button createButton(Context context, int id, String text, boolean isOtt)
	{
		final Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(isOtt ? 22 : 16);
		button.setBackgroundColor(Color.parseColor("#FF555555"));
		button.setFocusable(true);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		llp.leftMargin = 15;
		llp.rightMargin = 15;
		button.setLayoutParams(llp);
		if (isOtt)
		{
			button.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					v.setBackgroundColor(Color.parseColor(hasFocus ? "#FF3A8EE6" : "#FF555555"));
				}
			});
		}
		return button;
	}

	public void setIsCancelable(boolean isCancelable)
	{
		setCancelable(isCancelable);
		setCanceledOnTouchOutside(isCancelable);
	}

	public void setExitTitle(String title)
	{
		mTvTitle.setText(title);
	}

	/**
	 * 按钮点击监听，以 v.getId() 区分确认(100010)与取消(100011)
	 */
	public void setViewClickListener(View.OnClickListener l)
	{
		mBtnConfirm.setOnClickListener(l);
		mBtnCancel.setOnClickListener(l);
	}
}
