package com.torrono.ott.lib.base.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description: 文本文件读写工具类（UTF-8） <br>
 */
public class FileUtil
{
	/**
	 * 读取文件内容
	 * 
	 * @return 文件内容，文件不存在时返回null
	 */
	public static String getString(String path) throws IOException
	{
		File file = new File(path);
		if (!file.isFile())
		{
			return null;
		}
		InputStream is = new FileInputStream(file);
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * 在文件末尾追加文本，文件或目录不存在时创建
	 */
	public static void addString(String path, String text) throws IOException
	{
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		OutputStream os = new FileOutputStream(file, true);
		try
		{
			os.write(text.getBytes("UTF-8"));
			os.flush();
		}
		finally
		{
			os.close();
		}
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(String path)
	{
		if (path != null)
		{
			File file = new File(path);
			if (file.exists())
			{
				file.delete();
			}
		}
	}
}
