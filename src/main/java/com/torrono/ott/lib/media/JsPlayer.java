/*
 * A single object exposed to JavaScript that fronts one swappable player implementation, chosen by
 * type code. initJsPlayer stops the current player and builds a new one on the UI thread, handing
 * it the remembered local download directory. All other methods forward to the current player.
 * They do nothing, or return 0, false or an empty string, while no player exists. mPlayer is
 * volatile so that writes made on the UI thread are seen by calls arriving on the WebView's bridge
 * thread.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

public class JsPlayer {
	/**
	 * Type codes accepted by initJsPlayer. Any other value stops the current player but keeps it
	 * as the current one.
	 */
	public static final int MEDIA_TYPE_ORGINAL = 0;
	public static final int MEDIA_TYPE_VITAMIO = 1;
	public static final int MEDIA_TYPE_SKYWORTH = 2;
	
	private Activity mAct;
	private volatile JsMediaPlayerInterface mPlayer;
	private IMediaCallback mMediaCallback;
	private String mChannelCode;
	private int mPlayType = MEDIA_TYPE_ORGINAL;
	private FrameLayout mMainLayout;
	private View mPbWating;
	/**
	 * The directory is remembered so that players created later also receive it, not only the
	 * player that is current when relocatePlayUrl is called.
	 */
	private String mRelocateLocalDirPath;
	private Intent mRTSPServiceIntent;

	/**
	 * @param channelCode
	 *            频道编号
	 */
	public JsPlayer(Activity act, String channelCode, IMediaCallback mediaCallback, FrameLayout mainLayout, View pbWating) {
		mAct = act;
		mMediaCallback = mediaCallback;
		mChannelCode = channelCode;
		mMainLayout = mainLayout;
		mPbWating = pbWating;
		// The default player is built later on the UI thread, so mPlayer can still be null just
		// after construction, and forwarded calls made before then do nothing.
		initJsPlayer(MEDIA_TYPE_ORGINAL);
	}

	@JavascriptInterface
	public int getRecommendPlayer() {

		// The choice is delegated to JsPlayerUtil, using the channel code and the device model
		// string.
		return JsPlayerUtil.getRecommendMediaPlayer(mChannelCode, Build.MODEL);
		
	}

	@JavascriptInterface
	public void initJsPlayer(final int type) {
		if (mAct != null) {
			// The old player is stopped and then replaced within one UI-thread task, so it is
			// halted before the new one takes its place.
			mAct.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mPlayer != null) {
						mPlayer.stop();
					}
					
					mPlayType = type;
					if (mPlayType == MEDIA_TYPE_ORGINAL) {
						mPlayer = new JsMusicPlayer(mAct, mChannelCode, mMediaCallback, mMainLayout, mPbWating);
						// The stored directory is null if relocatePlayUrl has never been called,
						// and it is passed on as it is.
						mPlayer.relocatePlayUrl(mRelocateLocalDirPath);
					} else if (mPlayType == MEDIA_TYPE_VITAMIO) {
						mPlayer = new JsVitamioPlayer(mAct, mChannelCode, mMediaCallback, mMainLayout, mPbWating);
						mPlayer.relocatePlayUrl(mRelocateLocalDirPath);
					} else if (type == MEDIA_TYPE_SKYWORTH) {
						mPlayer = new JsSkyworthPlayer(mAct, mMediaCallback, mMainLayout, mPbWating);
						mPlayer.relocatePlayUrl(mRelocateLocalDirPath);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void relocatePlayUrl(String localDirPath) {
		mRelocateLocalDirPath = localDirPath;
		if (mPlayer != null) {
			mPlayer.relocatePlayUrl(mRelocateLocalDirPath);
		}
	}
	
	// ============== 以下接口代理了当前播放器的实现 =======================
	
	@JavascriptInterface
	public void initMediaPlayer(String playUrl, int x, int y, int videoWidth, int videoHeight) {
		if (mPlayer != null) {
			mPlayer.initMediaPlayer(playUrl, x, y, videoWidth, videoHeight);
		}
	}

	@JavascriptInterface
	public void initMediaPlayer(String url, int contentMode) {
		if (mPlayer != null) {
			mPlayer.initMediaPlayer(url, contentMode);
		}
	}

	@JavascriptInterface
	public void initMixMediaPlayer(String audioUrl, String videoUrl) {
		if (mPlayer != null) {
			mPlayer.initMixMediaPlayer(audioUrl, videoUrl);
		}
	}

	@JavascriptInterface
	public void initMediaPlayer(String playUrl) {
		if (mPlayer != null) {
			mPlayer.initMediaPlayer(playUrl);
		}
	}

	@JavascriptInterface
	public void playFromStart() {
		if (mPlayer != null) {
			mPlayer.playFromStart();
		}
	}

	@JavascriptInterface
	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	@JavascriptInterface
	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	@JavascriptInterface
	public void resume() {
		if (mPlayer != null) {
			mPlayer.resume();
		}
	}

	@JavascriptInterface
	public void playByTime(int type, int seconds) {
		if (mPlayer != null) {
			mPlayer.playByTime(type, seconds);
		}
	}

	@JavascriptInterface
	public void fastForward(int speed) {
		if (mPlayer != null) {
			mPlayer.fastForward(speed);
		}
	}

	@JavascriptInterface
	public void fastRewind(int speed) {
		if (mPlayer != null) {
			mPlayer.fastRewind(speed);
		}
	}

	@JavascriptInterface
	public void switchAudioChannel() {
		if (mPlayer != null) {
			mPlayer.switchAudioChannel();
		}
	}
	
	@JavascriptInterface
	public String getCurrentAudioChannel() {
		if (mPlayer != null) {
			return mPlayer.getCurrentAudioChannel();
		}

		return "";
	}
	
	@JavascriptInterface
	public void setMuteFlag(int muteFlag) {
		if (mPlayer != null) {
			mPlayer.setMuteFlag(muteFlag);
		}
	}

	@JavascriptInterface
	public int getCurrentPlayTime() {
		if (mPlayer != null) {
			return mPlayer.getCurrentPlayTime();
		}
		
		return 0;
	}

	@JavascriptInterface
	public int getMediaDuration() {
		if (mPlayer != null) {
			return mPlayer.getMediaDuration();
		}
		
		return 0;
	}

	@JavascriptInterface
	public int getCurrentPosition() {
		if (mPlayer != null) {
			return mPlayer.getCurrentPosition();
		}
		
		return 0;
	}

	/**
	 * Volume is read through the current player, so it reads 0 until the first player exists.
	 */
	@JavascriptInterface
	public int getVolume() {
		if (mPlayer != null) {
			return mPlayer.getVolume();
		}
		
		return 0;
	}

	@JavascriptInterface
	public void setVolume(int volume) {
		if (mPlayer != null) {
			mPlayer.setVolume(volume);
		}
	}

	@JavascriptInterface
	public void setProgressBarUIFlag(int flag) {
		if (mPlayer != null) {
			mPlayer.setProgressBarUIFlag(flag);
		}
	}

	@JavascriptInterface
	public void setAudioVolumeUIFlag(int flag) {
		if (mPlayer != null) {
			mPlayer.setAudioVolumeUIFlag(flag);
		}
	}

	// ============== 以上接口代理了当前播放器的实现 =======================

	public void replay() {
		// replay, isPlaying and isNeedReplay have no @JavascriptInterface, so only native callers
		// such as JsPlayerHelper can use them.
		if (mPlayer != null) {
			mPlayer.replay();
		}
	}

	public boolean isPlaying() {
		if (mPlayer != null) {
			return mPlayer.isPlaying();
		}
		
		return false;
	}
	
	public boolean isNeedReplay() {
		if (mPlayer != null) {
			return mPlayer.isNeedReplay();
		}
		
		return false;
	}
}
