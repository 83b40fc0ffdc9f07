/*
 * Wraps one MediaPlayer behind the flags mIsPrepared, mIsPlaying and mIsFailed. Calls made before
 * preparation are remembered and replayed in onPrepared, and once a failure occurs, later prepare
 * and start calls do nothing. Trick play is simulated: a main-looper Handler ticks once a second,
 * moving a separately counted position and seeking the paused player to it. pause, resume, stop
 * and errors all cancel pending ticks first. isPlaying reports the intended state, not
 * MediaPlayer's.
 */
package com.torrono.util.media.tw;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one RTSP/HTTP url with the platform MediaPlayer (used by JsTwRtspPlayer).
 * Order of use: setDataSource, prepare, start(position); stop() also frees the player, which is
 * not used again. prepare() does not block: start(position) takes effect once the media is
 * prepared. Failures reach OnErrorListener.OnError(code, text), the end OnCompletionListener.
 * Callbacks run on the thread that made the player (the UI thread here).
 */
public class TWRtspPlayer {

	public interface OnErrorListener {
		void OnError(int error_code, String error_str);
	}

	public interface OnCompletionListener {
		void OnCompletion();
	}

	/** ms moved per tick and per speed unit in speed(rate) */
	private static final int SPEED_STEP = 1000;

	private MediaPlayer mPlayer;
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener;
	/**
	 * Set only by reportError and never cleared, so after one reported failure, prepare and start
	 * do nothing for the rest of this instance.
	 */
	private boolean mIsFailed;
	private boolean mIsPrepared;
	/** started (or asked to start before prepared) and not paused, stopped or ended */
	private boolean mIsPlaying;
	/**
	 * Position saved by start or seekTo before preparation; onPrepared seeks there only when it is
	 * above 0. It is never reset after use.
	 */
	private int mStartPosition;

	/**
	 * Trick-play rate, replaced by each speed call while ticking. mSpeedPosition is counted on its
	 * own from where speed began, so each tick adds to the previous target instead of re-reading
	 * the player.
	 */
	private int mSpeedRate;
	private int mSpeedPosition;
	private boolean mIsSpeeding;
	/**
	 * Bound to the main looper so ticks run on the UI thread; only message 0 is used, and
	 * stopSpeed removes it.
	 */
	private Handler mSpeedHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onSpeedTick();
		}
	};

	public TWRtspPlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Replays what was asked for before preparation: first the saved position, then start only
		// if start or resume set mIsPlaying. prepare alone leaves the player prepared but not
		// started.
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mIsPrepared = true;
				if (mStartPosition > 0) {
					mp.seekTo(mStartPosition);
				}
				if (mIsPlaying) {
					mp.start();
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mIsPlaying = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.OnCompletion();
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				reportError(what, "what " + what + ", extra " + extra);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener for it.
				return true;
			}
		});
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/**
	 * Shared failure path for MediaPlayer errors and for exceptions from setup calls. It cancels
	 * trick play and clears the prepared and playing flags before notifying, so getCurrentPosition
	 * and getDuration return 0 afterwards.
	 */
	private void reportError(int code, String text) {
		Log.i("info", "tw rtsp player error " + text);
		stopSpeed();
		mIsFailed = true;
		mIsPrepared = false;
		mIsPlaying = false;
		if (mOnErrorListener != null) {
			mOnErrorListener.OnError(code, text);
		}
	}

	public void setDataSource(String url) {
		if (mPlayer == null) {
			return;
		}
		try {
			mPlayer.setDataSource(url);
		} catch (IOException e) {
			// Exceptions are mapped to MediaPlayer error codes so the listener sees a single code
			// space: IO failures become MEDIA_ERROR_IO, and a rejected url becomes
			// MEDIA_ERROR_UNSUPPORTED.
			reportError(MediaPlayer.MEDIA_ERROR_IO, e.toString());
		} catch (IllegalArgumentException e) {
			reportError(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, e.toString());
		} catch (IllegalStateException e) {
			reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
		} catch (SecurityException e) {
			reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
		}
	}

	public void prepare() {
		if (mPlayer == null || mIsFailed) {
			return;
		}
		try {
			// prepareAsync returns at once, and the result arrives in onPrepared or onError. A
			// call in the wrong state, such as before setDataSource, throws IllegalStateException,
			// which is reported as an error.
			mPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
		}
	}

	/**
	 * @param msec where to start, in ms
	 */
	public void start(int msec) {
		if (mPlayer == null || mIsFailed) {
			return;
		}
		// Set before the prepared check so that onPrepared starts playback if preparation is still
		// running. Example: start(30000) during preparation stores 30000, and onPrepared then
		// seeks to 30000 and starts.
		mIsPlaying = true;
		if (mIsPrepared) {
			mPlayer.seekTo(msec);
			mPlayer.start();
		} else {
			mStartPosition = msec;
		}
	}

	public void pause() {
		stopSpeed();
		mIsPlaying = false;
		// MediaPlayer.pause is called only while the player is actually playing, which also skips
		// a player already paused by speed.
		if (mPlayer != null && mIsPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * Normal play again, after pause() or speed().
	 */
	public void resume() {
		stopSpeed();
		if (mPlayer == null || mIsFailed) {
			return;
		}
		mIsPlaying = true;
		// After speed the player is paused, so this restarts it from the last tick's seek
		// position.
		if (mIsPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	/**
	 * Stops and frees the player.
	 */
	public void stop() {
		stopSpeed();
		mIsPlaying = false;
		if (mPlayer != null) {
			// MediaPlayer.stop is skipped before preparation, where it is not a valid call.
			// release follows in every case, and the nulled field makes every later call return
			// early.
			if (mIsPrepared) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		mIsPrepared = false;
	}

	/**
	 * @param msec position in ms
	 */
	public void seekTo(int msec) {
		if (mPlayer == null) {
			return;
		}
		// Before preparation the position is only stored and applied in onPrepared, even if start
		// is never called.
		if (mIsPrepared) {
			mPlayer.seekTo(msec);
		} else {
			mStartPosition = msec;
		}
	}

	/**
	 * Trick play: rate > 0 forward, rate < 0 back, rate seconds of media per second. The player is
	 * paused and moved every second; the end reports completion, the start plays on normally.
	 */
	public void speed(int rate) {
		// Ignored until the player is prepared. Rate 0 is ignored rather than ending trick play;
		// pause or resume end it.
		if (mPlayer == null || !mIsPrepared || rate == 0) {
			return;
		}
		mSpeedRate = rate;
		// A second call while ticking only changes the rate, keeping the counted position and the
		// pending tick.
		if (!mIsSpeeding) {
			mIsSpeeding = true;
			// mIsPlaying is set so that isPlaying reports true during trick play, even though the
			// MediaPlayer itself is paused.
			mIsPlaying = true;
			mSpeedPosition = mPlayer.getCurrentPosition();
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			mSpeedHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	private void stopSpeed() {
		mIsSpeeding = false;
		mSpeedHandler.removeMessages(0);
	}

	/**
	 * Example with rate 4 starting at 10000 ms in 60000 ms of media: ticks seek to 14000, 18000
	 * and so on, and the tick reaching 62000 seeks to 60000, clears mIsPlaying and reports
	 * completion. With rate -2 from 3000 ms, the ticks give 1000 and then -1000, which seeks to 0
	 * and starts normal play.
	 */
	private void onSpeedTick() {
		// Drops a tick that was already queued when trick play ended or the player was freed or
		// failed.
		if (!mIsSpeeding || mPlayer == null || !mIsPrepared) {
			return;
		}
		int duration = mPlayer.getDuration();
		mSpeedPosition += mSpeedRate * SPEED_STEP;
		if (mSpeedRate > 0 && mSpeedPosition >= duration) {
			stopSpeed();
			mIsPlaying = false;
			mPlayer.seekTo(duration);
			if (mOnCompletionListener != null) {
				mOnCompletionListener.OnCompletion();
			}
		} else if (mSpeedRate < 0 && mSpeedPosition <= 0) {
			// Going back past the start resumes normal play; mIsPlaying is still true from speed.
			stopSpeed();
			mPlayer.seekTo(0);
			mPlayer.start();
		} else {
			mPlayer.seekTo(mSpeedPosition);
			mSpeedHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayer != null) {
			mPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * @return ms, 0 before prepared
	 */
	public int getCurrentPosition() {
		if (mPlayer != null && mIsPrepared) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * @return ms, 0 before prepared
	 */
	public int getDuration() {
		if (mPlayer != null && mIsPrepared) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * Returns the intended state kept by this class: true while waiting for preparation after
	 * start, and true during trick play.
	 */
	public boolean isPlaying() {
		return mIsPlaying;
	}
}
