/*
 * Declares the request calls that business code uses, each identified by an integer command and
 * answered through IOnResponseListener together with a caller-supplied tag. Uploads also take a
 * start offset and a progress listener, and close and closeAll cancel requests by command or all
 * of them.
 */
package com.torrono.ott.lib.pay.http;

/**
 * HTTP 请求控制器, 向业务模块提供不同的 HTTP 请求方式
 */

public interface IHttpController {

	void initHttpManager();

	void initHttpProtocol();

	void close(int command);

	void closeAll();

	void httpPostCustom(int command, String requestContent, Object tag, IOnResponseListener l);

	void httpGetCustom(int command, String requestContent, Object tag, IOnResponseListener l);

	void httpUploadCustom(int command, long rangeFrom, String content, String filePath, Object tag, IOnResponseListener rl, IOnProgressChangeListener pl);

	void httpUploadPointCustom(int command, long rangeFrom, String content, String filePath, Object tag, IOnResponseListener rl, IOnProgressChangeListener pl);
}
