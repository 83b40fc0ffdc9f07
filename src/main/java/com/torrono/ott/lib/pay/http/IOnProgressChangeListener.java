/*
 * Receives upload progress as a position and total pair, repeatedly.
 */
package com.torrono.ott.lib.pay.http;

/**
 * 上传进度回调
 */

public interface IOnProgressChangeListener {

	void onProgressChange(long position, long total);
}
