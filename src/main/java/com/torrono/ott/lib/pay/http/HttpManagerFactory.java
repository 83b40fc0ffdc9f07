/*
 * Returns HttpManager.getInstance() typed as IHttpManager, so callers depend only on the
 * interface.
 */
package com.torrono.ott.lib.pay.http;

/**
 * HTTP 请求管理器工厂
 */

public class HttpManagerFactory {

	public IHttpManager getHttpManager() {
		return HttpManager.getInstance();
	}
}
