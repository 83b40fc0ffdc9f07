/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): an error code with its description. */
package com.iflytek.cloud;

public class SpeechError {
	private int mErrorCode;
	private String mDescription;

	public SpeechError(int errorCode, String description) {
		mErrorCode = errorCode;
		mDescription = description;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	// withCode: append the error code, as the SDK does
	public String getPlainDescription(boolean withCode) {
		if (withCode) {
			return mDescription + "(错误码:" + mErrorCode + ")";
		}
		return mDescription;
	}
}
