/* Stand-in for the Xiaomi statistics SDK (MiStat, not served by any registry): the real SDK
 * collects page visits and sends them to Xiaomi's statistics service. Here the visits are only
 * timed and written to the log; nothing leaves the machine. */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MiStatInterface {

    private static String sAppId;
    private static String sChannel;
    private static String sCurrentPage;
    private static long sPageStartTime;

    public static void initialize(Context context, String appId, String appKey, String channel) {
        if (context == null || appId == null || appKey == null) {
            throw new IllegalArgumentException("context, appId and appKey are required");
        }
        sAppId = appId;
        sChannel = channel;
        Log.i("info", "MiStat initialized, appId " + appId + ", channel " + channel);
    }

    public static void recordPageStart(Context context, String pageName) {
        if (sAppId == null) {
            Log.i("info", "MiStat not initialized, page " + pageName + " not recorded");
            return;
        }
        sCurrentPage = pageName;
        sPageStartTime = SystemClock.elapsedRealtime();
    }

    public static void recordPageEnd() {
        if (sAppId == null || sCurrentPage == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - sPageStartTime;
        Log.i("info", "MiStat page " + sCurrentPage + " (" + sChannel + ") visited " + duration + " ms");
        sCurrentPage = null;
    }
}
