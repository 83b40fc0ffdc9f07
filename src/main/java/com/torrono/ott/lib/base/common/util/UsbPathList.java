package com.torrono.ott.lib.base.common.util;

import java.util.HashMap;

/**
 * Description: 已知盒子型号的内置存储路径表，用于从挂载列表中区分出U盘等扩展存储 <br>
 */
public class UsbPathList
{
	private static final HashMap<String, String[]> mInternalPaths = new HashMap<String, String[]>();

	static
	{
		String[] emulated = new String[] { "/storage/emulated/0/", "/storage/emulated/legacy/", "/mnt/sdcard/" };
		String[] sdcard = new String[] { "/mnt/sdcard/", "/storage/sdcard0/" };
		// 小米盒子
		mInternalPaths.put("MIBOX1S", sdcard);
		mInternalPaths.put("MIBOX2", emulated);
		mInternalPaths.put("MIBOX3", emulated);
		mInternalPaths.put("MIBOX3S", emulated);
		// 小米电视
		mInternalPaths.put("MITV", emulated);
		mInternalPaths.put("MITV2", emulated);
	}

	/**
	 * 获取指定型号盒子的内置存储路径
	 * 
	 * @param model 盒子型号（Build.MODEL）
	 * @return 内置存储路径列表，未知型号返回null
	 */
	public static String[] getUsbPathList(String model)
	{
		return mInternalPaths.get(model.toUpperCase());
	}
}
