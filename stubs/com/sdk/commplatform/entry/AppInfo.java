/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): the
 * app's identity given to Commplatform.Init. */
package com.sdk.commplatform.entry;

import android.content.Context;

public class AppInfo {

    private String mAppId;
    private String mAppKey;
    private Context mCtx;
    private int mVersionCheckStatus;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setCtx(Context ctx) {
        mCtx = ctx;
    }

    public Context getCtx() {
        return mCtx;
    }

    public void setVersionCheckStatus(int versionCheckStatus) {
        mVersionCheckStatus = versionCheckStatus;
    }
}
