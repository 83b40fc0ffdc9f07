/*
 * Maps numeric request commands to full endpoint URLs under one host. The command table is a
 * static HashMap, filled once when the first HttpProtocol is built through getInstance, by joining
 * each relative URI constant onto the host. getUrlFromCommand answers lookups from that table and
 * returns null for any command not loaded.
 */
package com.torrono.ott.lib.pay.http;

import java.util.HashMap;

/**
 * http 协议相关定义
 */

public class HttpProtocol implements IHttpProtocol {
	
	public static final int COMMAND_GET_CONFIG 		  = 1;
	public static final int COMMAND_UPLOAD_FILE 	  = 2;
	public static final int COMMAND_UPLOAD_CRASH_LOG  = 1001;
	
	/**
	 * The united order commands are the values that the order code's onHttpResponse dispatches on.
	 */
	public static final int COMMAND_UNITED_ORDER_AUTH = 100001;
	public static final int COMMAND_UNITED_ORDER_ADD  = 100002;
	public static final int COMMAND_UNITED_ORDER_GET_STATUS  = 100003;
	public static final int COMMAND_UNITED_ORDER_CANCEL_RENEW  = 100004;
	public static final int COMMAND_UNITED_ORDER_HISTORY_LIST  = 100005;
	public static final int COMMAND_UNITED_ORDER_UNEXPIRED_LIST  = 100006;
	

	
	public static final String URI_GET_CONFIG           = "GetConfig";
	public static final String URI_UPLOAD_FILE          = "http/upload";
	public static final String URI_UPLOAD_CRASH_LOG     = "crash-log/upload";
	

	public static final String URI_UNITED_ORDER_AUTH    = "united/order/auth";	
	public static final String URI_UNITED_ORDER_ADD     = "united/order/add";
	public static final String URI_UNITED_ORDER_GET_STATUS   = "united/order/get";	
	public static final String URI_UNITED_ORDER_CANCEL_RENEW = "united/order/cancel-renew";
	public static final String URI_UNITED_ORDER_HISTORY_LIST = "united/order/history-list";
	public static final String URI_UNITED_ORDER_UNEXPIRED_LIST = "united/order/unexpired-list";
	
	/**
	 * Read once, at class load, from the boss.api.host system property, with a built-in fallback
	 * when it is unset; setting the property later has no effect.
	 */
	private static final String HTTP_HOST               = System.getProperty("boss.api.host", "http://203.0.113.10:5000/boss-api");

	
	private static HashMap<Integer, String> mCommandInterfacesHashMap ;
	
	private static HttpProtocol mInstance;
	
	private HttpProtocol(){
		initCommandHashMap();
	}
	
	public static HttpProtocol getInstance(){		
		if(mInstance == null)
			mInstance = new HttpProtocol();
		
		return mInstance;	
	}
	
	public String getHost() {
		return HTTP_HOST;
	}
	
	/**
	 * Returns null both before the table exists and for an unmapped command, e.g. 3.
	 */
	public String getUrlFromCommand(int command){		
		return mCommandInterfacesHashMap == null ? null :mCommandInterfacesHashMap.get(command);
	}
	
	
	//=======================================================================
	// Inner Method
	//=======================================================================

	private void initCommandHashMap (){
		// The static table is filled only once, even if another instance is constructed.
		if(mCommandInterfacesHashMap == null){
			mCommandInterfacesHashMap = new HashMap<Integer, String>();
			loadCommand();
		}
	}
	
	private void loadCommand(){
		if(mCommandInterfacesHashMap != null){
			mCommandInterfacesHashMap.put(COMMAND_GET_CONFIG, getFullUrl(URI_GET_CONFIG));
			mCommandInterfacesHashMap.put(COMMAND_UPLOAD_FILE, getFullUrl(URI_UPLOAD_FILE));
			mCommandInterfacesHashMap.put(COMMAND_UPLOAD_CRASH_LOG, getFullUrl(URI_UPLOAD_CRASH_LOG));
			
			mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_AUTH, getFullUrl(URI_UNITED_ORDER_AUTH));
			mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_ADD, getFullUrl(URI_UNITED_ORDER_ADD));
			mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_GET_STATUS, getFullUrl(URI_UNITED_ORDER_GET_STATUS));
			mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_CANCEL_RENEW, getFullUrl(URI_UNITED_ORDER_CANCEL_RENEW));
			mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_HISTORY_LIST, getFullUrl(URI_UNITED_ORDER_HISTORY_LIST));
			mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_UNEXPIRED_LIST, getFullUrl(URI_UNITED_ORDER_UNEXPIRED_LIST));
		}
	}
	
	private String getFullUrl(String uri){
		String url = uri == null ? HTTP_HOST : uri;
		
		if(!url.startsWith("http://") && !url.startsWith("https://"))
			url = HTTP_HOST + "/" + url;
		
		return url;
	}

}
