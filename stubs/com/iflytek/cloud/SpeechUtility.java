/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): the SDK's entry object, made once with the app id. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility mInstance;

	// params: "appid=...,engine_mode=..."
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (mInstance == null) {
			mInstance = new SpeechUtility();
		}
		return mInstance;
	}
}
