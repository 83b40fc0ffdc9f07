/*
 * Chooses a JsPlayer media type from the channel code and the device model, checking the first
 * player type before the second and falling back to the platform player.
 */
package com.torrono.ott.lib.media;

import java.util.Locale;

public class JsPlayerUtil {

	/**
	 * 推荐的播放器类型（JsPlayer.MEDIA_TYPE_*），页面据此调用 initJsPlayer:
	 * the skyworth channel or a Skyworth box model: the Skyworth player (RTSP service);
	 * the alibaba channel: Vitamio; any other: the platform player.
	 */
	public static int getRecommendMediaPlayer(String channelCode, String model) {
		// The channel matches ignoring case; the model prefix is compared in lower case, and a
		// null model checks only the channel.
		if ("skyworth".equalsIgnoreCase(channelCode)
				|| (model != null && model.toLowerCase(Locale.US).startsWith("skyworth"))) {
			return JsPlayer.MEDIA_TYPE_SKYWORTH;
		}
		if ("alibaba".equalsIgnoreCase(channelCode)) {
			return JsPlayer.MEDIA_TYPE_VITAMIO;
		}
		return JsPlayer.MEDIA_TYPE_ORGINAL;
	}
}
