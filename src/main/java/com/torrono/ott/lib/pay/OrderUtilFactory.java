/*
 * Chooses and builds the OrderUtil implementation for a channel id and a product id. Both ids are
 * matched with case-sensitive String.equals. Most channels have a nested chain on the product id,
 * where each branch calls that channel class's getInstance with its own extra arguments. Two
 * channels build from the ids alone, and any unmatched channel falls to LtPayOrderUtil. The result
 * is null when either id is null, when a product-switched channel gets a product it does not list,
 * or for the channel whose branches are empty. LuTongOrderUtils then reports isAvailable as false.
 */
package com.torrono.ott.lib.pay;

import android.content.Context;

import com.torrono.ott.lib.pay.ali.AliOrderUtil;
import com.torrono.ott.lib.pay.bjlt.BjltOrderUtil;
import com.torrono.ott.lib.pay.domy.DomyboxOrderUtil;
import com.torrono.ott.lib.pay.jstel.JstelOrderUtil;
import com.torrono.ott.lib.pay.ltpay.LtPayOrderUtil;
import com.torrono.ott.lib.pay.skyworth.SkyworthOrderUtil;
import com.torrono.ott.lib.pay.tjlt.TjltOrderUtil;
import com.torrono.ott.lib.pay.util.OrderCallback;
import com.torrono.ott.lib.pay.wangsu.WangsuOrderUtil;
import com.torrono.ott.lib.pay.xiaomi.XmOrderUtil;

public class OrderUtilFactory {
	/**
	 * When called from LuTongOrderUtils, productId has already gone through its getProductID
	 * mapping.
	 */
	public static OrderUtil getOrderUtil(Context con, String channelId, String productId, OrderCallback orderCallback) {

		// This stays null unless a branch below assigns it, which is how unmatched products reach
		// the caller.
		OrderUtil orderUtil = null; // 订购工具类

		// Returns before any equals call, since both ids are dereferenced below.
		if (channelId == null || productId == null) {
			return orderUtil;
		}
		// 创维
		if (channelId.equals("skyworth")) {
			// Each branch here passes the same app id and callback argument, with only productId
			// differing. A new product still needs its own else-if to be recognised.
			if (productId.equals("xfjst")) {
				orderUtil = SkyworthOrderUtil.getInstance(con, orderCallback, "YOUR_COOCAA_APP_ID", productId,
						channelId, "http://203.0.113.10:5000/boss-api/callback/coocaa"); 
			}else if(productId.equals("ggly")){
				orderUtil = SkyworthOrderUtil.getInstance(con, orderCallback,"YOUR_COOCAA_APP_ID", productId, channelId,"http://203.0.113.10:5000/boss-api/callback/coocaa"); 
			}else if(productId.equals("blkg")){
				orderUtil = SkyworthOrderUtil.getInstance(con, orderCallback, "YOUR_COOCAA_APP_ID", productId,channelId, "http://203.0.113.10:5000/boss-api/callback/coocaa"); 
			}else if(productId.equals("lmwc")){
				orderUtil = SkyworthOrderUtil.getInstance(con, orderCallback, "YOUR_COOCAA_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/coocaa");
			}else if(productId.equals("ysj")){
				orderUtil = SkyworthOrderUtil.getInstance(con, orderCallback, "YOUR_COOCAA_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/coocaa"); 
			}else if(productId.equals("dreg")){
				orderUtil = SkyworthOrderUtil.getInstance(con, orderCallback, "YOUR_COOCAA_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/coocaa");  
			}
		} 
		//天津联通
		else if(channelId.equals("unicom_tianjin")){
			if (productId.equals("xfjst")) {
				// Two strings precede productId for each product, and the second is the same in
				// all six branches. An unlisted product leaves the result null.
				orderUtil = TjltOrderUtil.getInstance(con, orderCallback, "ltxfjst","ltjf", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/tianjinunicom/pay"); 
			}else if(productId.equals("ggly")){
				orderUtil = TjltOrderUtil.getInstance(con, orderCallback,"ggly","ltjf", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/tianjinunicom/pay"); 
			}else if(productId.equals("blkg")){
				orderUtil = TjltOrderUtil.getInstance(con, orderCallback, "ltblkg", "ltjf",productId,channelId, "http://203.0.113.10:5000/boss-api/callback/tianjinunicom/pay"); 
			}else if(productId.equals("lmwc")){
				orderUtil = TjltOrderUtil.getInstance(con, orderCallback, "ltlmgcw","ltjf", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/tianjinunicom/pay");
			}else if(productId.equals("ysj")){
				orderUtil = TjltOrderUtil.getInstance(con, orderCallback,"ltysj", "ltjf",productId, channelId, "http://203.0.113.10:5000/boss-api/callback/tianjinunicom/pay"); 
			}else if(productId.equals("dreg")){
				orderUtil = TjltOrderUtil.getInstance(con, orderCallback, "ltdreg","ltjf", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/tianjinunicom/pay");  
			}
		}else if (channelId.equals("xiaomi")){
			if (productId.equals("xfjst")) {
				// A long value is passed per product, and blkg, lmwc and ysj share the same value.
				orderUtil = XmOrderUtil.getInstance(con, orderCallback,2882303761517354886L, productId, channelId); 
			}else if(productId.equals("ggly")){
				orderUtil = XmOrderUtil.getInstance(con, orderCallback, 2882303761517354895L, productId, channelId); 
			}else if(productId.equals("blkg")){
				orderUtil = XmOrderUtil.getInstance(con, orderCallback, 2882303761517160566L, productId, channelId); 
			}else if(productId.equals("lmwc")){
				orderUtil = XmOrderUtil.getInstance(con, orderCallback, 2882303761517160566L, productId, channelId);
			}else if(productId.equals("ysj")){
				orderUtil = XmOrderUtil.getInstance(con, orderCallback,2882303761517160566L, productId, channelId); 
			}else if(productId.equals("dreg")){
				orderUtil = XmOrderUtil.getInstance(con, orderCallback, 2882303761517419503L, productId, channelId);  
			}
		}else if (channelId.equals("HuanPay")){
			// 此渠道不创建订购工具
			if (productId.equals("xfjst")) {
			}else if(productId.equals("ggly")){
			}else if(productId.equals("blkg")){
			}else if(productId.equals("lmwc")){
			}else if(productId.equals("ysj")){
			}else if(productId.equals("dreg")){
			}
		}
		else if(channelId.equals("domybox")){
			// All six branches pass identical arguments apart from productId, so any listed
			// product gets the same setup and any other product gets null.
			if (productId.equals("xfjst")) {
				orderUtil = DomyboxOrderUtil.getInstance(con, orderCallback, "YOUR_DOMY_APP_ID", productId, channelId);  
			}else if(productId.equals("ggly")){
				orderUtil = DomyboxOrderUtil.getInstance(con, orderCallback, "YOUR_DOMY_APP_ID", productId, channelId);  
			}else if(productId.equals("blkg")){
				orderUtil = DomyboxOrderUtil.getInstance(con, orderCallback, "YOUR_DOMY_APP_ID", productId, channelId);   
			}else if(productId.equals("lmwc")){
				orderUtil = DomyboxOrderUtil.getInstance(con, orderCallback, "YOUR_DOMY_APP_ID", productId, channelId);  
			}else if(productId.equals("ysj")){
				orderUtil = DomyboxOrderUtil.getInstance(con, orderCallback, "YOUR_DOMY_APP_ID", productId, channelId);  
			}else if(productId.equals("dreg")){
				orderUtil = DomyboxOrderUtil.getInstance(con, orderCallback, "YOUR_DOMY_APP_ID", productId, channelId);  
			}
		}
		else if(channelId.equals("jiangsuyueme")){
			// Six products are matched by exact id and all pass the same app id. Any other id
			// leaves orderUtil null.
			if (productId.equals("xfjst")) {
				orderUtil = JstelOrderUtil.getInstance(con, orderCallback, "YOUR_JSTEL_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme");  
			}else if(productId.equals("ggly")){
				orderUtil = JstelOrderUtil.getInstance(con, orderCallback, "YOUR_JSTEL_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme");  
			}else if(productId.equals("blkg")){
				orderUtil = JstelOrderUtil.getInstance(con, orderCallback, "YOUR_JSTEL_APP_ID", productId, channelId, "http://pay-server.example:5000/boss-api/callback/jiangsuyueme");  
			}else if(productId.equals("lmwc")){
				orderUtil = JstelOrderUtil.getInstance(con, orderCallback, "YOUR_JSTEL_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme");  
			}else if(productId.equals("ysj")){
				orderUtil = JstelOrderUtil.getInstance(con, orderCallback, "YOUR_JSTEL_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme");  
			}else if(productId.equals("dreg")){
				orderUtil = JstelOrderUtil.getInstance(con, orderCallback, "YOUR_JSTEL_APP_ID", productId, channelId, "http://203.0.113.10:5000/boss-api/callback/jiangsuyueme");  
			}
		}
		else if (channelId.equals("guizhou_sarft")){
			// The id argument differs per product for the first four matched ids.
			if (productId.equals("xfjst")) {
				orderUtil = WangsuOrderUtil.getInstance(con, orderCallback, "YOUR_WANGSU_APP_ID_XFJST", productId, channelId,"");  
			}else if(productId.equals("ggly")){
				orderUtil = WangsuOrderUtil.getInstance(con, orderCallback, "YOUR_WANGSU_APP_ID_GGLY", productId, channelId,"");  
			}else if(productId.equals("blkg")){
				orderUtil = WangsuOrderUtil.getInstance(con, orderCallback, "YOUR_WANGSU_APP_ID_BLKG", productId, channelId,"");  
			}else if(productId.equals("lmwc")){
				orderUtil = WangsuOrderUtil.getInstance(con, orderCallback, "YOUR_WANGSU_APP_ID_LMWC", productId, channelId,"");  
			}else if(productId.equals("ysj")){
				orderUtil = WangsuOrderUtil.getInstance(con, orderCallback, "", productId, channelId,"");  
			}else if(productId.equals("dreg")){
				orderUtil = WangsuOrderUtil.getInstance(con, orderCallback, "", productId, channelId,"");  
			}
		}
		//阿里TV
		else if (channelId.equals("alibaba")){
			// No product chain here: any productId yields an instance.
			orderUtil = AliOrderUtil.getInstance(con, orderCallback, productId, channelId);  
		}
		//北京联通
		else if (channelId.equals("beijing_united")){
			// Like the branch above, this is built from productId and channelId alone.
			orderUtil = BjltOrderUtil.getInstance(con, orderCallback, productId, channelId);  
		}
		else {
			// Catch-all for any channel id not matched above. Because matching is case-sensitive,
			// a variant such as huanpay lands here instead of in the empty branch.
			orderUtil = LtPayOrderUtil.getInstance(con, orderCallback, productId, channelId);
		}
		
		return orderUtil;

	}
}
