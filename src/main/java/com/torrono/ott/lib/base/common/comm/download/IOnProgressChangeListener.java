package com.torrono.ott.lib.base.common.comm.download;

/**
 * Description: 下载进度监听（在下载线程中回调） <br>
 */
public interface IOnProgressChangeListener
{
	/**
	 * @param position 已下载字节数
	 * @param total 总字节数，未知时为 -1
	 */
	void onProgressChange(long position, long total);
}
