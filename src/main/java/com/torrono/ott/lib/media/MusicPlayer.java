/*
 * Each play() releases the old platform player and builds a new one, wires its three listeners to
 * this object, and prepares the url asynchronously. mIsPrepared, set in onPrepared, gates every
 * control and query call. When auto-start is off the player waits for start(), which lets a caller
 * start several players together. Open failures and playback errors both reach the status
 * listener's onError, and a player that failed to open is released at once.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One platform MediaPlayer for one url at a time. States are reported to the status listener on
 * the thread that called play() (the UI thread for the players here):
 * onPrepared(duration ms), onError(what, extra, 0), onCompletion(0, 0, duration ms).
 * Calls that the platform player refuses in its current state (start before prepared, pause when
 * not playing, ...) are ignored.
 */
public class MusicPlayer {
	private Activity mAct;
	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;
	private IOnPlayerStatusChangedListener mStatusListener;
	/** true: start as soon as prepared; false: wait for start() */
	private boolean mIsPlayImmediatelyOnPrepare = true;
	/**
	 * True from onPrepared until stop, release or an error.
	 */
	private boolean mIsPrepared;

	public MusicPlayer(Activity act) {
		mAct = act;
	}

	/**
	 * The surface the next play() draws on.
	 */
	public void setPlaySurfaceHolder(SurfaceHolder holder) {
		// Read only by play(); a player that is already running needs setSurfaceHolderImp instead.
		mSurfaceHolder = holder;
	}

	/**
	 * A new surface for the player that is already running (e.g. the surface was created again).
	 */
	public void setSurfaceHolderImp(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	public void setStatusListener(IOnPlayerStatusChangedListener listener) {
		mStatusListener = listener;
	}

	public void setIsPlayImmediatelyOnPrepare(boolean isPlayImmediately) {
		mIsPlayImmediatelyOnPrepare = isPlayImmediately;
	}

	/**
	 * Drops the current media and prepares url asynchronously. A url the player cannot open is
	 * reported through onError.
	 */
	public void play(String url) {
		// Released first, so a MusicPlayer never holds more than one platform player.
		release();
		Log.i("info", "music player play " + url);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(mPreparedListener);
		mPlayer.setOnCompletionListener(mCompletionListener);
		mPlayer.setOnErrorListener(mErrorListener);
		if (mSurfaceHolder != null) {
			mPlayer.setDisplay(mSurfaceHolder);
		}
		if (mAct != null) {
			// 音量键调节媒体音量
			mAct.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		try {
			mPlayer.setDataSource(url);
			// onPrepared or onError follow later through the listeners set above.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// Every open failure becomes the same onError that playback errors give, with what set
			// to unknown and extra set to I/O.
			onOpenFailed(e);
		} catch (IllegalArgumentException e) {
			onOpenFailed(e);
		} catch (IllegalStateException e) {
			onOpenFailed(e);
		} catch (SecurityException e) {
			onOpenFailed(e);
		}
	}

	private void onOpenFailed(Exception e) {
		Log.i("info", "music player cannot open the url: " + e);
		// Dropped so later calls find no player and do nothing.
		release();
		if (mStatusListener != null) {
			mStatusListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, 0);
		}
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			if (mStatusListener != null) {
				// The duration is reported before any auto-start, so the listener sees it while
				// the player is still idle.
				mStatusListener.onPrepared(mp.getDuration());
			}
			if (mIsPlayImmediatelyOnPrepare) {
				start();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mStatusListener != null) {
				mStatusListener.onCompletion(0, 0, mp.getDuration());
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Cleared so later control calls skip a player that is in the error state.
			mIsPrepared = false;
			if (mStatusListener != null) {
				mStatusListener.onError(what, extra, 0);
			}
			// Handled here: no completion after an error.
			return true;
		}
	};

	public void start() {
		if (mPlayer != null && mIsPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		if (mPlayer != null && mIsPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * Goes on after pause().
	 */
	public void continues() {
		// Unlike start(), this does nothing while the player is already playing.
		if (mPlayer != null && mIsPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	/**
	 * @param msec position in milliseconds
	 */
	public void dragTo(int msec) {
		if (mPlayer != null && mIsPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			if (mIsPrepared) {
				mPlayer.stop();
			} else {
				// still preparing: the platform player refuses stop(), reset() cancels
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
		return mPlayer != null && mIsPrepared && mPlayer.isPlaying();
	}

	/**
	 * @return milliseconds, 0 before prepared
	 */
	public int getCurrentPosition() {
		if (mPlayer != null && mIsPrepared) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * @return milliseconds, 0 before prepared
	 */
	public int getDuration() {
		if (mPlayer != null && mIsPrepared) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		// Not gated by mIsPrepared, so volume can be set right after play() while preparing is
		// still going on.
		if (mPlayer != null) {
			mPlayer.setVolume(leftVolume, rightVolume);
		}
	}
}
