/*
 * Receives the outcome of one request, along with the command that produced it.
 */
package com.torrono.ott.lib.pay.http;

/**
 * HTTP 请求结果回调, 在主线程回调
 */

public interface IOnResponseListener {

	void onHttpResponse(int command, HttpMessage httpMessage);
}
