/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): the SDK's entry object, made once with the app id. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility sUtility;
	private String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	// params: "appid=...,engine_mode=..."
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (sUtility == null) {
			sUtility = new SpeechUtility(params);
		}
		return sUtility;
	}
}
