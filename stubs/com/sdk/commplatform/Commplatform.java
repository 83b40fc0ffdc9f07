/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): Init
 * checks the app's identity; uniPayExt and subsPay hand a payment to the operator's cashier,
 * which this machine does not have, so every payment answers failed (-1) and is kept as a
 * "failed" trade; queryPayment reports the trades it has seen; cancelCyclePay cancels only a
 * renewal that was paid, so none unless a test's own setPaidForTest call makes payments succeed.
 * Answers arrive later on the main looper, as from the SDK. */
package com.sdk.commplatform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.CyclePayment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.listener.CallbackListener;

import java.util.HashMap;

public class Commplatform {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;

    private static Commplatform mInstance;
    private static boolean mIsPaidForTest;

    private boolean mIsInited;
    // <trade no, trade status>
    private HashMap<String, String> mTrades = new HashMap<String, String>();

    public static synchronized Commplatform getInstance() {
        if (mInstance == null) {
            mInstance = new Commplatform();
        }
        return mInstance;
    }

    /** Only tests call this: payments then succeed, and subsPay starts a renewal. */
    public static void setPaidForTest(boolean paid) {
        mIsPaidForTest = paid;
    }

    public void Init(int mode, AppInfo appInfo, CallbackListener<Integer> listener) {
        mIsInited = appInfo != null && appInfo.getCtx() != null
                && !TextUtils.isEmpty(appInfo.getAppId()) && !TextUtils.isEmpty(appInfo.getAppKey());
        answer(listener, mIsInited ? CODE_SUCCESS : CODE_FAILED, Integer.valueOf(mode));
    }

    public void uniPayExt(Payment payment, Activity activity, CallbackListener<PayResult> listener) {
        String tradeNo = payment == null ? null : payment.getTradeNo();
        if (payment == null || payment.getAmount() <= 0 || TextUtils.isEmpty(payment.getProductId())) {
            answer(listener, CODE_FAILED, new PayResult(tradeNo, "payment params error"));
        } else {
            pay(tradeNo, activity, listener, "paid");
        }
    }

    public void subsPay(CyclePayment payment, Activity activity, CallbackListener<PayResult> listener) {
        String tradeNo = payment == null ? null : payment.getTradeNo();
        if (payment == null || TextUtils.isEmpty(payment.getProductId())) {
            answer(listener, CODE_FAILED, new PayResult(tradeNo, "payment params error"));
        } else {
            pay(tradeNo, activity, listener, "renewing");
        }
    }

    public void queryPayment(QueryPayment queryPayment, Activity activity, CallbackListener<PaymentState> listener) {
        String status = null;
        if (mIsInited && queryPayment != null && queryPayment.getTradeNo() != null) {
            synchronized (mTrades) {
                status = mTrades.get(queryPayment.getTradeNo());
            }
        }
        if (status == null) {
            answer(listener, CODE_FAILED, null);
        } else {
            answer(listener, CODE_SUCCESS, new PaymentState(status));
        }
    }

    public void cancelCyclePay(String tradeNo, Activity activity, CallbackListener<PayResult> listener) {
        boolean renewing;
        synchronized (mTrades) {
            renewing = mIsInited && "renewing".equals(mTrades.get(tradeNo));
            if (renewing) {
                mTrades.put(tradeNo, "canceled");
            }
        }
        if (renewing) {
            answer(listener, CODE_SUCCESS, new PayResult(tradeNo, "renewal canceled"));
        } else {
            answer(listener, CODE_FAILED, new PayResult(tradeNo, "no renewal found for this trade"));
        }
    }

    private void pay(String tradeNo, Activity activity, CallbackListener<PayResult> listener, String paidStatus) {
        if (!mIsInited || activity == null || TextUtils.isEmpty(tradeNo)) {
            answer(listener, CODE_FAILED, new PayResult(tradeNo, "sdk is not inited or params error"));
            return;
        }
        synchronized (mTrades) {
            mTrades.put(tradeNo, mIsPaidForTest ? paidStatus : "failed");
        }
        if (mIsPaidForTest) {
            answer(listener, CODE_SUCCESS, new PayResult(tradeNo, "paid (test)"));
        } else {
            answer(listener, CODE_FAILED, new PayResult(tradeNo, "no operator cashier on this device, not paid"));
        }
    }

    private <T> void answer(final CallbackListener<T> listener, final int code, final T data) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, data);
            }
        });
    }
}
