/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): one dictation result, as the service's JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {
	private String mResultString;

	public RecognizerResult(String resultString) {
		mResultString = resultString;
	}

	public String getResultString() {
		return mResultString;
	}
}
