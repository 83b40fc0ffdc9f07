/*
 * An empty started service that only logs its creation and destruction; it does no playback work
 * itself.
 */
package com.torrono.util.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by JsPlayerHelper for the Skyworth player (type 2) and the page-chosen player (255), and
 * stopped when the player is released. The platform MediaPlayer opens rtsp:// itself; while this
 * service runs, the app's process keeps service priority during playback.
 */
public class RTSPMediaService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("info", "RTSPMediaService started");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not restarted by the system after a kill: the player starts it again when needed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i("info", "RTSPMediaService stopped");
		super.onDestroy();
	}
}
