/*
 * Result record: the progress fields are filled only for type 3, and response bytes only for type
 * 1.
 */
package com.torrono.ott.lib.pay.http;

/**
 * 一次 HTTP 请求的结果, 由 HttpThread 经 HttpManager 的 Handler 送到主线程.
 */

public class HttpMessage {

	// 请求命令
	public int mCommand;
	// 1 请求完成, 2 请求失败, 3 上传进度
	public int mType;
	// 上传进度: 已发送字节数 / 总字节数
	public long mPosition;
	public long mTotal;
	// 服务器返回的内容
	public byte[] mResponseData;

	public HttpMessage(int command, int type) {
		mCommand = command;
		mType = type;
	}
}
