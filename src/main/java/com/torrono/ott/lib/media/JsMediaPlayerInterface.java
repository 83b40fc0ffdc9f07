/*
 * Base class for players driven from JavaScript in a WebView. Subclasses implement the annotated
 * playback methods. This class supplies music-stream volume control and the screen size, read once
 * when the object is built. Subclasses report completion, errors and rewind auto-play through the
 * protected jsOn helpers, which post to the UI thread before calling the IMediaCallback.
 * getRelocatedPlayUrl maps a play URL to a file with the same name in a local download folder.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FilenameFilter;

public abstract class JsMediaPlayerInterface {
	
	public static final String CHANNEL_LEFT = "Left";
	public static final String CHANNEL_RIGHT = "Right";
	public static final String CHANNEL_STEREO = "Stereo";
	protected Activity mAct;
	protected IMediaCallback mMediaCallback;
	protected AudioManager audioManager;
	/**
	 * Screen size in pixels, read once in the constructor and not updated afterwards.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;
	
	/**
	 * A live Activity is required, because both the audio service and the window manager are taken
	 * from it here.
	 */
	public JsMediaPlayerInterface(Activity act, IMediaCallback mediaCallback) {
		mAct = act;
		mMediaCallback = mediaCallback;
		audioManager= (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
		
		// 获取屏幕宽高
		DisplayMetrics dpm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;
		mScreenHeight = dpm.heightPixels;
	}

	@JavascriptInterface
	public abstract void initMediaPlayer(String url, int x, int y, int videoWidth, int videoHeight);

	@JavascriptInterface
	public abstract void initMediaPlayer(String url, int contentMode);
	
	@JavascriptInterface
	public abstract void initMixMediaPlayer(String audioUrl, String videoUrl);

	@JavascriptInterface
	public abstract void initMediaPlayer(String url);

	@JavascriptInterface
	public abstract void playFromStart();

	@JavascriptInterface
	public abstract void stop();

	@JavascriptInterface
	public abstract void pause();

	@JavascriptInterface
	public abstract void resume();

	@JavascriptInterface
	public abstract void playByTime(int type, int seconds);

	/**
	 * 快进
	 */
	@JavascriptInterface
	public abstract void fastForward(int speed);

	@JavascriptInterface
	public abstract void fastRewind(int speed);

	@JavascriptInterface
	public abstract void switchAudioChannel();
	
	@JavascriptInterface
	public abstract String getCurrentAudioChannel();
	
	@JavascriptInterface
	public abstract void setMuteFlag(int muteFlag);
	
	@JavascriptInterface
	public abstract int getCurrentPlayTime();
	
	@JavascriptInterface
	public abstract int getMediaDuration();
	
	@JavascriptInterface
	public abstract int getCurrentPosition();

	@JavascriptInterface
	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * volumePer is used as an absolute stream level, not a percentage, and is capped at the stream
	 * maximum. With a maximum of 15, a request of 20 sets 15 and a request of 7 sets 7. Flags of 0
	 * show no system volume UI.
	 */
	@JavascriptInterface
	public void setVolume(int volumePer) {
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int set = volumePer >= maxVolume ? maxVolume : volumePer;
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				set,
				0);
	}

	/**
	 * This default does nothing. Subclasses may override it to act on the flag.
	 */
	@JavascriptInterface
	public void setProgressBarUIFlag(int flag) {
		
	}

	@JavascriptInterface
	public void setAudioVolumeUIFlag(int flag) {
		
	}

	/**
	 * The callback is posted to the UI thread, so it can touch views even when the player reports
	 * from another thread. Nothing is posted if there is no Activity.
	 */
	protected void jsOnError() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mMediaCallback != null) {
						mMediaCallback.onMediaError();
					}
				}
			});
		}
	}

	protected void jsOnCompletion() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mMediaCallback != null) {
						mMediaCallback.onMediaCompletion();
					}
				}
			});
		}
	}
	
	/**
	 * Uses the same UI-thread hop as jsOnError, here for the rewind auto-play event.
	 */
	protected void jsOnFastRewindAutoPlay() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mMediaCallback != null) {
						mMediaCallback.OnMediaFastRewindAutoPlay();
					}
				}
			});
		}
	}

	/**
	 * The following methods are not exposed to script. JsPlayer and JsPlayerHelper call them from
	 * native code.
	 */
	public abstract void replay();

	public abstract boolean isPlaying();

	public abstract boolean isNeedReplay();
	
	/**
	 * Receives a local directory path. JsPlayer passes it to each player it creates.
	 */
	public abstract void relocatePlayUrl(String localDirPath);
	
	/**
	 * 媒体下载到本地后，根据本地路径和原始地址，获取本地uri
	 */
	public static String getRelocatedPlayUrl(String playUrl, String localPath) {
		// playUrl is returned unchanged unless all of these hold: both arguments are non-null, the
		// local path exists, the URL contains a slash, and the directory lists a file whose name
		// matches the URL's last segment, ignoring case.
		String relocatedUrl = playUrl;
		if (playUrl != null && localPath != null) {
			File localFile = new File(localPath);
			if (localFile.exists()) {
				int slashPos = playUrl.lastIndexOf('/');
				if (slashPos != -1) {
					// Example: for "x/y/Song.MP3" and a local path "/sdcard/dl" holding
					// "song.mp3", the match gives "/sdcard/dl/song.mp3".
					final String playFileName = playUrl.substring(slashPos + 1);
					FilenameFilter filenameFilter = new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							return filename != null
									&& filename.equalsIgnoreCase(playFileName);
						}
					};
					// list returns null when localPath is a file rather than a directory, which
					// keeps the original URL. When several names match, the first listed wins, and
					// File.list does not define its order.
					String[] fileLists = localFile.list(filenameFilter);
					if (fileLists != null && fileLists.length > 0) {
						// This check avoids a double slash when the directory path already ends
						// with one.
						if (localPath.endsWith("/")) {
							relocatedUrl = localPath + fileLists[0];
						} else {
							relocatedUrl = localPath + "/" + fileLists[0];
						}
					}
				}
			}
		}
		
		return relocatedUrl;
	}
}
