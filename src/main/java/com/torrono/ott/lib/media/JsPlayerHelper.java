/*
 * A process-wide holder that builds the player for a numeric media type and lets native code stop,
 * replay or query it. For types 0 to 3 it holds a single JsMediaPlayerInterface. For type 255 it
 * holds a JsPlayer that script can switch at run time. Types 2 and 255 also start the RTSP media
 * service, and releasePlayer stops it for those two types.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.util.media.RTSPMediaService;

/**
 * 按媒体类型创建并管理播放器的单例
 */
public class JsPlayerHelper {
	
	public static final int MEDIA_TYPE_ORGINAL = 0;
	public static final int MEDIA_TYPE_VITAMIO = 1;
	public static final int MEDIA_TYPE_SKYWORTH = 2;
	
	private static JsPlayerHelper mInstance;
	
	private JsPlayer mPlayer;
	
	private JsMediaPlayerInterface mMediaPlayer;
	public Activity mAct;
	private String mChannelCode;
	private int mMediaType;
	private IMediaCallback mMediaCallback;
	private Intent mRTSPServiceIntent;
	private FrameLayout mMainLayout;
	private View mPbWaiting;
	
	private JsPlayerHelper(Activity act, String channleCode, int mediaType, IMediaCallback mediaCallback, FrameLayout mainLayout, View pbWaiting) {
		mAct = act;
		mChannelCode = channleCode;
		mMediaType = mediaType;
		mMediaCallback = mediaCallback;
		mMainLayout = mainLayout;
		mPbWaiting = pbWaiting;
		init();
	}
	
	/**
	 * The first call creates the instance. Later calls return that instance and ignore their
	 * arguments until release clears it.
	 */
	public static synchronized JsPlayerHelper getInstance(Activity act, String channleCode, Integer mediaType, IMediaCallback mediaCallback, FrameLayout mainLayout, View pbWaiting) {
		if (mInstance == null) {
			mInstance = new JsPlayerHelper(act, channleCode, mediaType, mediaCallback, mainLayout, pbWaiting);
		}
		return mInstance;
	}
	
	/**
	 * Returns the JsPlayer for type 255, otherwise the single player or null. Callers must cast
	 * the Object to the matching type.
	 */
	public Object getMediaPlayer() {
		// 255：由JsPlayer统一控制
		if (mMediaType == 255) {
			return mPlayer;
		}
		if (mMediaPlayer != null) {
			return mMediaPlayer;
		}
		return null;
	}
	
	public void init() {
		initPlayer();
	}
	
	public void release() {
		releasePlayer();
		// Clearing the instance lets the next getInstance build a fresh helper with new arguments.
		mInstance = null;
	}
	
	/**
	 * 创建播放器对象
	 */
	private void initPlayer() {
		// For any type not listed here, both player fields stay null and every later call does
		// nothing.
		if (mMediaType == MEDIA_TYPE_ORGINAL) {
			mMediaPlayer = new JsMusicPlayer(mAct, mChannelCode, mMediaCallback, mMainLayout, mPbWaiting);
		} else if (mMediaType == MEDIA_TYPE_VITAMIO) {
			mMediaPlayer = new JsVitamioPlayer(mAct, mChannelCode, mMediaCallback, mMainLayout, mPbWaiting);
		} else if (mMediaType == MEDIA_TYPE_SKYWORTH) {
			mMediaPlayer = new JsSkyworthPlayer(mAct, mMediaCallback, mMainLayout, mPbWaiting);
			startRTSPService();
		} else if (mMediaType == 3) {
			mMediaPlayer = new JsTwRtspPlayer(mAct, mChannelCode, mMediaCallback, mMainLayout, mPbWaiting);
		} else if (mMediaType == 255) {
			mPlayer = new JsPlayer(mAct, mChannelCode, mMediaCallback, mMainLayout, mPbWaiting);
			startRTSPService();
		}
	}
	
	public void releasePlayer() {
		if (mMediaType == 255) {
			if (mPlayer != null) {
				mPlayer.stop();
			}
		} else {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
		}
		
		if (mMediaType == MEDIA_TYPE_SKYWORTH
				|| mMediaType == 255) {
			stopRTSPService();
		}
	}
	
	public void startRTSPService() {
		if (mAct != null) {
			// The intent is kept so that stopRTSPService stops the same service. If this helper
			// never started one, stopRTSPService does nothing.
			mRTSPServiceIntent = new Intent(mAct, RTSPMediaService.class);
			mAct.startService(mRTSPServiceIntent);
		}
	}
	
	public void stopRTSPService() {
		if (mAct != null && mRTSPServiceIntent != null) {
			mAct.stopService(mRTSPServiceIntent);
		}
	}
	
	/**
	 * As in stop and replay, dispatch follows mMediaType: 255 goes to the JsPlayer, and any other
	 * type goes to the single player.
	 */
	public boolean isNeedReplay() {
		if (mMediaType == 255) {
			if (mPlayer != null) {
				return mPlayer.isNeedReplay();
			}
		} else {
			if (mMediaPlayer != null) {
				return mMediaPlayer.isNeedReplay();
			}
		}
		return false;
	}
	
	public void stop() {
		if (mMediaType == 255) {
			if (mPlayer != null) {
				mPlayer.stop();
			}
		} else {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
		}
	}
	
	public void replay() {
		if (mMediaType == 255) {
			if (mPlayer != null) {
				mPlayer.replay();
			}
		} else {
			if (mMediaPlayer != null) {
				mMediaPlayer.replay();
			}
		}
	}
}
