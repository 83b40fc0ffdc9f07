/* Stand-in for the Xiaomi statistics SDK (MiStat, not served by any registry): the real SDK
 * collects page visits and sends them to Xiaomi's statistics service. Here the visits are only
 * timed and written to the log; nothing leaves the machine. */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MiStatInterface {

    private static String mAppId;
    private static String mChannel;
    private static String mCurrentPage;
    private static long mPageStartTime;

    public static void initialize(Context context, String appId, String appKey, String channel) {
        if (context == null || appId == null || appKey == null) {
            throw new IllegalArgumentException("context, appId and appKey are required");
        }
        mAppId = appId;
        mChannel = channel;
        Log.i("info", "MiStat initialized, appId " + appId + ", channel " + channel);
    }

    public static void recordPageStart(Context context, String pageName) {
        if (mAppId == null) {
            Log.i("info", "MiStat not initialized, page " + pageName + " not recorded");
            return;
        }
        mCurrentPage = pageName;
        mPageStartTime = SystemClock.elapsedRealtime();
    }

    public static void recordPageEnd() {
        if (mAppId == null || mCurrentPage == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - mPageStartTime;
        Log.i("info", "MiStat page " + mCurrentPage + " (" + mChannel + ") visited " + duration + " ms");
        mCurrentPage = null;
    }
}
