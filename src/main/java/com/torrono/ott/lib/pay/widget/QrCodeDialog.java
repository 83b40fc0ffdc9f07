/*
 * Builds a dialog layout entirely in code: a title, a row of two focusable option TextViews, and a
 * fixed-size image for the QR code. Focus and selection are tracked separately. Each view's
 * background follows its own focus, while changePayOptions sets the chosen option's text colour
 * and selected state and records it in mCurPayOptions. QR bitmaps are kept per option in a map
 * that only the caller fills and reads. Caching, showing and clearing are separate calls, so
 * nothing appears until setQrCodeBitmap is called.
 */
package com.torrono.ott.lib.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 扫码支付弹窗: 两个可获得焦点的支付选项(微信 10001, 支付宝 10002)和一张二维码图片.
 * 选项获得或失去焦点时回调外部的 OnFocusChangeListener, 由外部决定切换支付方式.
 */
public class QrCodeDialog extends Dialog {

    /**
     * These ids are also the option views' ids, set in createPayOptionView, so a focus callback
     * can compare v.getId() against them.
     */
    public static final int ID_PAY_OPTION_WEIXIN = 10001;
    public static final int ID_PAY_OPTION_ALIPAY = 10002;

    /**
     * Background of an option view without focus; COLOR_OPTION_FOCUSED replaces it while the view
     * holds focus.
     */
    private static final int COLOR_OPTION_NORMAL = Color.parseColor("#33ffffff");
    private static final int COLOR_OPTION_FOCUSED = Color.parseColor("#ff1e88e5");

    private Context mContext;
    private View.OnFocusChangeListener mFocusChangeListener;
    private TextView mWeixinView;
    private TextView mAlipayView;
    private ImageView mQrImageView;
    /**
     * Starts as the weixin option, which the constructor applies through changePayOptions.
     */
    private int mCurPayOptions = ID_PAY_OPTION_WEIXIN;
    // <支付选项, 该选项的二维码>
    private HashMap<Integer, Bitmap> mQrCodeBitmapMap = new HashMap<Integer, Bitmap>();

    /**
     * Order matters: the content view must exist before changePayOptions, which touches both
     * option views. After that, focus is requested on the weixin view. The cancelable flag goes
     * straight to setCancelable.
     */
    public QrCodeDialog(Context context, boolean cancelable, View.OnFocusChangeListener l) {
        super(context);
        mContext = context;
        mFocusChangeListener = l;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setContentView(createContentView());
        changePayOptions(mCurPayOptions);
        mWeixinView.requestFocus();
    }

    /**
     * 当前支付选项(选项的 view id)
     */
    public int getCurPayOptions() {
        return mCurPayOptions;
    }

    /**
     * 切换当前支付选项, 选中的选项文字高亮
     */
    public void changePayOptions(int payOptions) {
        // Any id is stored, even one matching neither option; in that case both views end up
        // unselected and white.
        mCurPayOptions = payOptions;
        mWeixinView.setSelected(payOptions == ID_PAY_OPTION_WEIXIN);
        mAlipayView.setSelected(payOptions == ID_PAY_OPTION_ALIPAY);
        mWeixinView.setTextColor(payOptions == ID_PAY_OPTION_WEIXIN ? Color.YELLOW : Color.WHITE);
        mAlipayView.setTextColor(payOptions == ID_PAY_OPTION_ALIPAY ? Color.YELLOW : Color.WHITE);
    }

    /**
     * Replaces any bitmap already stored for that option; the bitmap is not displayed.
     */
    public void cacheQrCodeBitmap(int payOptions, Bitmap bitmap) {
        mQrCodeBitmapMap.put(payOptions, bitmap);
    }

    /**
     * Returns null for an option that was never cached, or after clearUp.
     */
    public Bitmap getQrCodeBitmap(int payOptions) {
        return mQrCodeBitmapMap.get(payOptions);
    }

    /**
     * 显示二维码, null 清空
     */
    public void setQrCodeBitmap(Bitmap bitmap) {
        mQrImageView.setImageBitmap(bitmap);
    }

    /**
     * 清空显示的二维码和缓存的二维码
     */
    public void clearUp() {
        // Unlike realse, this keeps the focus listener, so the dialog can be filled again.
        mQrImageView.setImageBitmap(null);
        mQrCodeBitmapMap.clear();
    }

    /**
     * 释放外部监听, 之后焦点变化不再回调
     */
    public void realse() {
        // Only the external listener is dropped; option backgrounds still change with focus.
        mFocusChangeListener = null;
    }

    /**
     * Sizes, paddings and margins here are raw pixels, not scaled for screen density. The QR image
     * is fixed at 200 by 200 and scales the bitmap to fit.
     */
    private View createContentView() {
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(Color.parseColor("#ee202020"));
        rootLayout.setPadding(40, 30, 40, 30);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleView = new TextView(mContext);
        titleView.setText("请选择支付方式，扫码支付");
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout optionLayout = new LinearLayout(mContext);
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);
        optionLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionLayoutParams.topMargin = 20;
        rootLayout.addView(optionLayout, optionLayoutParams);

        mWeixinView = createPayOptionView(ID_PAY_OPTION_WEIXIN, "微信支付");
        mAlipayView = createPayOptionView(ID_PAY_OPTION_ALIPAY, "支付宝支付");
        // One LayoutParams instance is shared by both options, giving each 15 px on both sides.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = 15;
        llp.rightMargin = 15;
        optionLayout.addView(mWeixinView, llp);
        optionLayout.addView(mAlipayView, llp);

        mQrImageView = new ImageView(mContext);
        mQrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mQrImageView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(200, 200);
        qrParams.topMargin = 20;
        rootLayout.addView(mQrImageView, qrParams);

        return rootLayout;
    }

    /**
     * Each option is also focusable in touch mode, so it can take focus from touch as well as from
     * key navigation.
     */
    private TextView createPayOptionView(int id, String text) {
        TextView optionView = new TextView(mContext);
        optionView.setId(id);
        optionView.setText(text);
        optionView.setTextSize(18);
        optionView.setTextColor(Color.WHITE);
        optionView.setGravity(Gravity.CENTER);
        optionView.setPadding(30, 12, 30, 12);
        optionView.setBackgroundColor(COLOR_OPTION_NORMAL);
        optionView.setFocusable(true);
        optionView.setFocusableInTouchMode(true);
        // mOptionFocusChangeListener is declared further down, but as a field initializer it is
        // set before the constructor body runs, so it is never null here.
        optionView.setOnFocusChangeListener(mOptionFocusChangeListener);
        return optionView;
    }

    /**
     * Recolours the view first, then forwards the same view and flag to the external listener if
     * one is still set.
     */
    private View.OnFocusChangeListener mOptionFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            v.setBackgroundColor(hasFocus ? COLOR_OPTION_FOCUSED : COLOR_OPTION_NORMAL);
            if (mFocusChangeListener != null) {
                mFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };
}
