/*
 * Holds application-wide settings as mutable static fields and replaces them from a JSON text
 * asset. loadConfig reads the asset through loadAssetText, strips comments and whitespace with
 * removeJsonComment, and parses the result. It then overwrites the plain settings and rebuilds the
 * three URLs made from a server plus a suffix. loadConfig must run early, before any code reads
 * EPG_HOME_PAGE, CHECK_NET_WORK_URL or APK_UPDATE_URL.
 */
package com.torrono.ott.lib.base.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Application Config <br>
 * 
 */
public class BaseConfig {
    
	// EPG 服务器域名
	public static String EPG_SERVER;
	
	// 端点域名
	private static String API_SERVER;
	
	// 应用于端点的地址上的渠道标识的值
	public static String CHANNEL_CODE = "letv";
	
	// 网络错误页面
	public static String NET_ERROR_PAGE = "file:///android_asset/html/net_error.html";
	
	// EPG 首页后缀
	private static String HOME_PAGE_SUFFIX = "login.jsp?1=1";
	
	// EPG 首焦页
	public static String EPG_HOME_PAGE = EPG_SERVER + HOME_PAGE_SUFFIX;
	
	/**
     * Config file path
     */
    public static final String CONFIG_FILE_PATH = "config.txt";
    
    /**
	 * 网络检测URL后缀
	 */
    public static String CHECK_NETWORK_SUFFIX = "resources/hd/com/spacer.gif";
    
    /**
     * 网络检测URL（完整URL）
     */
    public static String CHECK_NET_WORK_URL = EPG_SERVER + CHECK_NETWORK_SUFFIX;
    
    /**
   	 * APK 更新URL后缀
   	 */
    public static String APK_UPDATE_SUFFIX = "apk-version/check";
    
    /**
     * APK 升级URL（完整URL）
     */
    public static String APK_UPDATE_URL = API_SERVER + APK_UPDATE_SUFFIX;
    
    /**
     * 按下Home键时是否关闭应用
     */
    public static boolean IS_CLOSE_ON_HOMEKEY_PRESSED = true;
    
    /**
     * 是否将所有按键交给EPG处理
     */
    public static boolean IS_HANDLE_ALL_KEY_BY_EPG = false;
    
    /**
     * 是否显示版本信息
     */
    public static boolean IS_SHOW_VERSION_CODE = false;
    
    /**
	 * 安卓渠道视频播放器编码识别
	 */
	public static int MEDIA_PLAYER_TYPE = 0;
	
	/**
	 * 使用 Json 格式文本文件读取配置参数
	 * 
	 * @param context
	 */
	public static void loadConfig(Context context) {
		// A null context leaves every field at its initializer value.
		if(context != null){
			// A missing or unreadable asset gives an empty string, which the JSONObject
			// constructor rejects, so the catch below keeps every current value.
			String configString = loadAssetText(context.getResources(), CONFIG_FILE_PATH);
			try {
				configString = removeJsonComment(configString);
				JSONObject jsonObject = new JSONObject(configString);
				// optString, optBoolean and optInt give "", false and 0 for absent keys, so a key
				// left out of the file replaces its default instead of keeping it. The
				// show-version flag is read from the key "SHOW_VERSION_CODE".
				CHANNEL_CODE = jsonObject.optString("CHANNEL_CODE");
				NET_ERROR_PAGE = jsonObject.optString("NET_ERROR_PAGE");
				EPG_SERVER = jsonObject.optString("EPG_SERVER");
				API_SERVER = jsonObject.optString("API_SERVER");
				HOME_PAGE_SUFFIX = jsonObject.optString("HOME_PAGE_SUFFIX");
				CHECK_NETWORK_SUFFIX = jsonObject.optString("CHECK_NETWORK_SUFFIX");
				APK_UPDATE_SUFFIX = jsonObject.optString("APK_UPDATE_SUFFIX");
				IS_CLOSE_ON_HOMEKEY_PRESSED = jsonObject.optBoolean("IS_CLOSE_ON_HOMEKEY_PRESSED");
				IS_HANDLE_ALL_KEY_BY_EPG = jsonObject.optBoolean("IS_HANDLE_ALL_KEY_BY_EPG");
				IS_SHOW_VERSION_CODE = jsonObject.optBoolean("SHOW_VERSION_CODE");
				MEDIA_PLAYER_TYPE = jsonObject.optInt("MEDIA_PLAYER_TYPE");
				
				EPG_HOME_PAGE = EPG_SERVER + HOME_PAGE_SUFFIX;
				CHECK_NET_WORK_URL = EPG_SERVER + CHECK_NETWORK_SUFFIX;
				APK_UPDATE_URL = API_SERVER + APK_UPDATE_SUFFIX;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取 assets 中的文本文件，失败时返回空字符串
	 * @param res
	 * @param filename
	 * @return 文件内容
	 */
	private static String loadAssetText(Resources res, String filename) {
        AssetManager am = res.getAssets();
        StringBuffer fileData = new StringBuffer();
        BufferedReader in = null;
        try {
            InputStream is = am.open(filename);
            InputStreamReader isr = new InputStreamReader(is);
            in = new BufferedReader(isr);
            String line;
            while (true){
                line = in.readLine();
                if (line == null) break;
                // Each line gets its "\n" back, which removeJsonComment relies on to find where a
                // // comment ends.
                fileData.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error discards any partial content, so the caller sees either the whole file
            // or an empty string.
            fileData.setLength(0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileData.toString();
    }
	
	/**
	 * Remove the comment characters of JSON string.
	 * 
	 * @param json A json format string.
	 * @return A json string without comment characters.
	 */
	public static String removeJsonComment(String json) {
		json = json.replaceAll("/\\*(.|\\n)*?\\*/", "");
		json = json.replaceAll("\\s//.*\n", "");
		json = json.replaceAll("\\s", "");
		return json;
	}
}
