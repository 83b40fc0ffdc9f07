/*
 * Declares the layer that runs requests against resolved URLs rather than commands; each call
 * still carries the command and tag for the callback. close and closeAll cancel requests by
 * command or all at once.
 */
package com.torrono.ott.lib.pay.http;

/**
 * HTTP 请求管理器, 管理请求线程与回调
 */

public interface IHttpManager {

	void startPost(String url, int command, Object tag, String requestContent, IOnResponseListener l);

	void startGet(String url, int command, Object tag, IOnResponseListener l);

	void startUpload(String url, int command, long rangeFrom, Object tag, String filePath, String requestContent, IOnResponseListener rl, IOnProgressChangeListener pl);

	void startUploadPoint(String url, int command, long rangeFrom, Object tag, String filePath, String requestContent, IOnResponseListener rl, IOnProgressChangeListener pl);

	void close(int command);

	void closeAll();
}
