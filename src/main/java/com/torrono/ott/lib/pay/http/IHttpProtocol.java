/*
 * Maps an integer request command to the URL it is sent to.
 */
package com.torrono.ott.lib.pay.http;

/**
 * http 协议: 请求命令到请求地址的映射
 */

public interface IHttpProtocol {

	String getUrlFromCommand(int command);
}
