package com.torrono.ott.lib.base.common.comm.download;

/**
 * Description: 下载状态监听（在下载线程或调用线程中回调），状态值见 DownloadController <br>
 */
public interface IOnDownLoadStatusChangeListener
{
	/**
	 * @param url 下载地址
	 * @param status 下载状态
	 */
	void onDownloadStatusChange(String url, int status);
}
