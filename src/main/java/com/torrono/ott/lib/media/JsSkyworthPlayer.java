/*
 * Uses JsMusicPlayer's playing unchanged and differs only in taking no channel code.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Player type 2 (Skyworth boxes). JsPlayerHelper starts RTSPMediaService beside it and stops it on
 * release; the platform MediaPlayer opens the rtsp:// (and http://) urls itself, so playing is the
 * same as JsMusicPlayer's.
 */
public class JsSkyworthPlayer extends JsMusicPlayer {

	public JsSkyworthPlayer(Activity act, IMediaCallback callback, FrameLayout mainLayout, View pbWating) {
		// Passing null is harmless, since JsMusicPlayer's constructor never reads the channel
		// code.
		super(act, null, callback, mainLayout, pbWating);
	}
}
