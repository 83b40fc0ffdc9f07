/* Stand-in for the Vitamio SDK (not served by any registry): io.vov.vitamio.MediaPlayer. It wraps
 * one platform android.media.MediaPlayer, hands every call on to it and forwards its callbacks to
 * the Vitamio-style listeners. Like Vitamio it tolerates start/pause/seek/stop before the media is
 * prepared (the platform player would fail on them). Only the members the project calls. */
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public static final int VIDEOCHROMA_RGB565 = 0;
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private android.media.MediaPlayer mPlayer;
	private boolean mIsPrepared;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnPreparedListener mOnPreparedListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public MediaPlayer(Context ctx) {
		mPlayer = new android.media.MediaPlayer();
		// The platform listeners are set once and forward to whatever listener is set now, so the
		// caller may set its listeners before or after prepareAsync().
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				mIsPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MediaPlayer.this);
				}
			}
		});
		mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				mIsPrepared = false;
				// As in Vitamio, false (or no listener) lets the completion listener run too.
				if (mOnErrorListener != null) {
					return mOnErrorListener.onError(MediaPlayer.this, what, extra);
				}
				return false;
			}
		});
		mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				if (mOnInfoListener != null) {
					return mOnInfoListener.onInfo(MediaPlayer.this, what, extra);
				}
				return false;
			}
		});
		mPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
				}
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
				}
			}
		});
	}

	public void setDisplay(SurfaceHolder sh) {
		if (mPlayer != null) {
			mPlayer.setDisplay(sh);
		}
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		mPlayer.setDataSource(path);
	}

	/**
	 * Vitamio decodes into the chroma asked for; the platform player picks its own output format,
	 * so there is nothing to hand on.
	 */
	public void setVideoChroma(int chroma) {
	}

	public void prepareAsync() throws IllegalStateException {
		mIsPrepared = false;
		mPlayer.prepareAsync();
	}

	public void start() throws IllegalStateException {
		if (mPlayer != null && mIsPrepared) {
			mPlayer.start();
		}
	}

	public void pause() throws IllegalStateException {
		if (mPlayer != null && mIsPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() throws IllegalStateException {
		if (mPlayer != null) {
			if (mIsPrepared) {
				mPlayer.stop();
			} else {
				// Still idle or preparing: the platform player refuses stop() there, reset() cancels.
				mPlayer.reset();
			}
			mIsPrepared = false;
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mIsPrepared = false;
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void seekTo(long msec) throws IllegalStateException {
		if (mPlayer != null && mIsPrepared) {
			// Vitamio's seekTo takes the position as a long, but the platform player takes an int,
			// so msec is cast down to int before it is handed on.
			mPlayer.seekTo((int) msec);
		}
	}

	public long getCurrentPosition() {
		if (mPlayer != null && mIsPrepared) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	public long getDuration() {
		if (mPlayer != null && mIsPrepared) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayer != null) {
			mPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}
}
