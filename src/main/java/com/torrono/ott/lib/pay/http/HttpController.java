/*
 * Lazily built singleton that turns a numeric command into a URL through HttpProtocol and hands
 * the request to the IHttpManager obtained from HttpManagerFactory. Each request method does
 * nothing, with no error, if either collaborator is missing. The response later reaches the given
 * listener, keyed by the same command.
 */
package com.torrono.ott.lib.pay.http;

import com.torrono.ott.lib.pay.entity.QueryConfigRequest;
import com.torrono.ott.lib.pay.util.HttpUtil;

/**
 * HTTP 请求控制器, 向下控制 HTTP 请求管理器, 向上提供不同的 HTTP 请求方式供业务模块调用.
 * 
 */

public class HttpController implements IHttpController {

	private static HttpController mInstance;
	private IHttpManager mHttpManager;
	private IHttpProtocol mHttpProtocol;

	/**
	 * Both collaborators are fetched here, so they are set before getInstance returns; the init
	 * methods only fill fields that are still null.
	 */
	private HttpController() {
		initHttpManager();
		initHttpProtocol();
	}

	public static HttpController getInstance() {
		if (mInstance == null)
			mInstance = new HttpController();

		return mInstance;
	}

	@Override
	public void initHttpManager() {
		if (mHttpManager == null) {
			HttpManagerFactory factory = new HttpManagerFactory();
			mHttpManager = factory.getHttpManager();
		}
	}

	@Override
	public void initHttpProtocol() {
		if (mHttpProtocol == null)
			mHttpProtocol = HttpProtocol.getInstance();
	}

	@Override
	public void close(int command) {
		if (mHttpManager != null)
			mHttpManager.close(command);
	}

	@Override
	public void closeAll() {
		if (mHttpManager != null)
			mHttpManager.closeAll();
	}

	@Override
	public void httpPostCustom(int command, String requestContent, Object tag, IOnResponseListener l) {

		// An unknown command yields a null URL from getUrlFromCommand, which is passed on to the
		// manager as is.
		if (mHttpManager != null && mHttpProtocol != null)
			mHttpManager.startPost(mHttpProtocol.getUrlFromCommand(command), command, tag, requestContent, l);

	}

	@Override
	public void httpGetCustom(int command, String requestContent, Object tag, IOnResponseListener l) {

		if (mHttpManager != null && mHttpProtocol != null) {
			String url = mHttpProtocol.getUrlFromCommand(command);
			// For GET, HttpUtil.getHttpGetlUrl merges the request content into the URL and no body
			// is sent.
			url = HttpUtil.getHttpGetlUrl(url, requestContent);
			mHttpManager.startGet(url, command, tag, l);
		}

	}

	@Override
	public void httpUploadCustom(int command, long rangeFrom, String content, String filePath, Object tag, IOnResponseListener rl, IOnProgressChangeListener pl) {
		if (mHttpManager != null && mHttpProtocol != null)
			mHttpManager.startUpload(mHttpProtocol.getUrlFromCommand(command), command, rangeFrom, tag, filePath, content, rl, pl);
	}

	@Override
	public void httpUploadPointCustom(int command, long rangeFrom, String content, String filePath, Object tag, IOnResponseListener rl, IOnProgressChangeListener pl) {

		if (mHttpManager != null && mHttpProtocol != null)
			mHttpManager.startUploadPoint(mHttpProtocol.getUrlFromCommand(command), command, rangeFrom, tag, filePath, content, rl, pl);

	}

	/**
	 * Sends the config query either as a GET with the request's parameters in the URL or as a POST
	 * with its body. A null request sends the bare URL or an empty body. The command is returned
	 * even when nothing was sent, so the caller can match it in onHttpResponse or pass it to
	 * close.
	 */
	public int QueryConfig(boolean isGet, QueryConfigRequest request, Object tag, IOnResponseListener l) {
		int command = HttpProtocol.COMMAND_GET_CONFIG;
		if (mHttpManager != null && mHttpProtocol != null) {
			if (isGet) {
				String url = mHttpProtocol.getUrlFromCommand(command);
				if (request != null) {
					url = HttpUtil.getHttpGetlUrl(url, request.getGetRequestContent());
				}
				mHttpManager.startGet(url, command, tag, l);
			} else {
				String requestContent = "";
				if (request != null) {
					requestContent = request.getPostRequestContent();
				}

				mHttpManager.startPost(mHttpProtocol.getUrlFromCommand(command), command, tag, requestContent, l);
			}
		}

		return command;
	}
}
