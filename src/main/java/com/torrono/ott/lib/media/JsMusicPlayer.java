/*
 * Turns the page's JavaScript player calls into work on one or two MusicPlayer objects on the UI
 * thread. Each init call stores the corrected urls, the page rect and mResourceType, then
 * startPlay drops the current players and surface. Audio is opened at once, while video waits for
 * its SurfaceView's surfaceCreated. Both players are made without auto-start, and startIfReady
 * starts them only once every player the type needs has reported onPrepared. A Handler tick loop
 * does fast forward and rewind by seeking the main player from a stored position, and every other
 * transport call stops that loop first.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

/**
 * Player type 0: the platform android.media.MediaPlayer, through MusicPlayer.
 * Video plays on a SurfaceView put at index 0 of the main layout (under the page), full screen or
 * in the window the page gives on a 1280x720 canvas. Audio alone needs no surface. In the mixed
 * mode (initMixMediaPlayer) the audio player leads: time, duration, seeking, volume and completion
 * come from it, and the video follows its start, pause and resume.
 * Times reach the page in seconds (getCurrentPlayTime, getMediaDuration), positions in ms.
 */
public class JsMusicPlayer extends JsMediaPlayerInterface implements SurfaceHolder.Callback {
	/**
	 * Which players the last init call needs; every callback and getMainPlayer read it to decide
	 * what to start and whose time the page sees.
	 */
	private static final int RESOURCE_VIDEO = 0;
	private static final int RESOURCE_AUDIO = 1;
	private static final int RESOURCE_VIDEO_AND_AUDIO = 2;

	/** ms moved per tick and per speed level while fast forwarding / rewinding */
	private static final int DEFAULT_STEEP_SIZE = 2000;
	/** a fast forward that runs past the end parks this many ms before it */
	private static final int DELAY_OF_PLAY = 500;

	/**
	 * Only the SurfaceView is ever added to or removed from this layout.
	 */
	private FrameLayout mMainLayout;
	private View mPbWating;
	/**
	 * Non-null from createSurfaceView until removeSurfaceView; its holder reports to this object.
	 */
	private SurfaceView mSurfaceView;

	private MusicPlayer mVideoPlayer;
	private MusicPlayer mAudioPlayer;
	/**
	 * Set by the listeners' onPrepared and cleared by releasePlayers; startIfReady waits on them
	 * so neither player of the mixed mode starts alone.
	 */
	private boolean mIsVideoPrepared;
	private boolean mIsAudioPrepared;

	private int mResourceType = RESOURCE_VIDEO;
	/**
	 * Video url as corrected by correctPlayUrl, kept for surfaceCreated and replay.
	 */
	private String mJsUrl;
	private String mJsAudioUrl;
	/**
	 * Page rect on a 1280x720 canvas; left, top, width and height all zero mean full screen.
	 */
	private int mJsLeft;
	private int mJsTop;
	private int mJsWidth;
	private int mJsHeight;
	private String mRelocateLocalDirPath;
	/**
	 * Reset to stereo by every startPlay; with mIsMute it decides the volumes applyVolume sets.
	 */
	private String mCurrentChannel = CHANNEL_STEREO;
	private boolean mIsMute;

	/**
	 * Signed speed level: positive fast forwards, negative rewinds, and the sign decides which
	 * opposite press ends a run.
	 */
	private int mSteepLevel;
	/**
	 * Position in ms that the loop advances itself each tick, starting from the main player's
	 * position; the player only learns it through dragTo.
	 */
	private int mSpeedPosition;
	/**
	 * Main player's duration in ms taken when the run began, used as the fast forward limit.
	 */
	private int mSpeedDuration;
	/**
	 * True while a fast forward or rewind run is active; only stopSpeed clears it.
	 */
	private boolean mSpeedOrRewind;
	private Handler mSteepHandler;

	/**
	 * @param channelCode not needed: the platform player plays the same on every channel
	 */
	public JsMusicPlayer(Activity act, String channelCode, IMediaCallback callback, FrameLayout mainLayout, View pbWating) {
		super(act, callback);
		mMainLayout = mainLayout;
		mPbWating = pbWating;
		// Each message runs one tick on the main looper, the same thread the bridge calls post
		// their work to, so the speed fields need no locking.
		mSteepHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onSpeedTick();
			}
		};
	}

	/**
	 * Status listener with nothing to do for the callbacks a player here does not need.
	 */
	private abstract static class StatusListener implements IOnPlayerStatusChangedListener {
		@Override
		public void onInfo(int what, int extra, int varName) {
		}

		@Override
		public void onVideoSizeChanged(int width, int height, int sar_den) {
		}

		@Override
		public void onBufferingUpdate(int percent, int varName) {
		}

		@Override
		public void onPlaying(int progress) {
		}

		@Override
		public void onSeekComplete(int progress) {
		}

		@Override
		public void onFastRewindAutoPlay() {
		}
	}

	/**
	 * Passes video readiness to startIfReady and video errors to the page.
	 */
	private IOnPlayerStatusChangedListener mVideoStatusListener = new StatusListener() {
		@Override
		public void onPrepared(int total) {
			mIsVideoPrepared = true;
			startIfReady();
		}

		@Override
		public void onError(int what, int extra, int varName) {
			Log.i("info", "video error " + what + " " + extra);
			// Hidden because nothing will start after an error.
			showWaitingLayout(false);
			jsOnError();
		}

		@Override
		public void onCompletion(int what, int extra, int duration) {
			// In the mixed mode the end comes from the audio.
			if (mResourceType == RESOURCE_VIDEO) {
				jsOnCompletion();
			}
		}
	};

	private IOnPlayerStatusChangedListener mAudioStatusListener = new StatusListener() {
		@Override
		public void onPrepared(int total) {
			// In the mixed mode this may be the first or the second readiness; startIfReady sorts
			// that out.
			mIsAudioPrepared = true;
			startIfReady();
		}

		@Override
		public void onError(int what, int extra, int varName) {
			Log.i("info", "audio error " + what + " " + extra);
			showWaitingLayout(false);
			jsOnError();
		}

		@Override
		public void onCompletion(int what, int extra, int duration) {
			// Used only in audio and mixed mode, where the audio leads, so its end is always
			// reported.
			jsOnCompletion();
		}
	};

	private void showWaitingLayout(boolean isShow) {
		if (mPbWating != null) {
			mPbWating.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns the url unchanged unless relocatePlayUrl set a non-empty directory; then the result
	 * of getRelocatedPlayUrl is used.
	 */
	private String correctPlayUrl(String remoteUrl) {
		String finalPlayUrl = remoteUrl;
		if (!TextUtils.isEmpty(mRelocateLocalDirPath)) {
			finalPlayUrl = getRelocatedPlayUrl(remoteUrl, mRelocateLocalDirPath);
		}
		Log.i("info", "play url is " + finalPlayUrl);
		return finalPlayUrl;
	}

	/**
	 * The player whose time, duration and seeking the page sees.
	 */
	private MusicPlayer getMainPlayer() {
		// Audio mode and mixed mode both give the audio player; the result is null before
		// startPlay's UI task has run and after stop.
		if (mResourceType == RESOURCE_VIDEO) {
			return mVideoPlayer;
		}
		return mAudioPlayer;
	}

	@Override
	@JavascriptInterface
	public void relocatePlayUrl(String localDirPath) {
		// Applies to the urls of the next init calls.
		mRelocateLocalDirPath = localDirPath;
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url, int left, int top, int width, int height) {
		// An all-zero rect means full screen.
		mResourceType = RESOURCE_VIDEO;
		mJsUrl = correctPlayUrl(url);
		mJsLeft = left;
		mJsTop = top;
		mJsWidth = width;
		mJsHeight = height;
		// startPlay posts to the UI thread, so these fields are read there later; an init that
		// comes before that overwrites them.
		startPlay();
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url, int contentMode) {
		// 0 audio only, 1 full-screen video; other values are ignored.
		if (contentMode == 0) {
			mResourceType = RESOURCE_AUDIO;
			mJsAudioUrl = correctPlayUrl(url);
			startPlay();
		} else if (contentMode == 1) {
			// Goes through the rect overload with an all-zero rect, which also sets the type to
			// video.
			initMediaPlayer(url, 0, 0, 0, 0);
		}
	}

	@Override
	@JavascriptInterface
	public void initMixMediaPlayer(String audioUrl, String videoUrl) {
		// The mixed mode is always full screen: the rect is zeroed so createSurfaceView fills the
		// screen.
		mResourceType = RESOURCE_VIDEO_AND_AUDIO;
		mJsAudioUrl = correctPlayUrl(audioUrl);
		mJsUrl = correctPlayUrl(videoUrl);
		mJsLeft = 0;
		mJsTop = 0;
		mJsWidth = 0;
		mJsHeight = 0;
		startPlay();
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url) {
		initMediaPlayer(url, 0, 0, 0, 0);
	}

	/**
	 * Drops what plays now and starts the media stored by the last init call. Audio is opened at
	 * once; video is opened when its surface is created (surfaceCreated).
	 */
	private void startPlay() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Released first, so a new init never leaves an old player or surface running
				// under the new one.
				releasePlayers();
				// The channel goes back to stereo for each new media, but the mute flag stays.
				mCurrentChannel = CHANNEL_STEREO;
				if (mResourceType == RESOURCE_AUDIO) {
					showWaitingLayout(false);
					// Audio alone needs no surface, and the spinner is hidden at once because
					// there is nothing to wait for on screen.
					mAudioPlayer = createPlayer(mJsAudioUrl, mAudioStatusListener, null);
					return;
				}
				// The spinner stays up until startIfReady starts the video.
				showWaitingLayout(true);
				if (mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
					// Audio is opened now and the video only in surfaceCreated; startIfReady waits
					// for both.
					mAudioPlayer = createPlayer(mJsAudioUrl, mAudioStatusListener, null);
				}
				// With no activity or layout there is no surface, so the video would never open
				// and the page is told of an error instead.
				if (!createSurfaceView()) {
					showWaitingLayout(false);
					jsOnError();
				}
			}
		});
	}

	/**
	 * The bridge calls come on their own thread; players and views live on the UI thread.
	 */
	private void runOnUi(Runnable action) {
		if (mAct != null) {
			mAct.runOnUiThread(action);
		}
	}

	private MusicPlayer createPlayer(String url, IOnPlayerStatusChangedListener listener, SurfaceHolder holder) {
		MusicPlayer player = new MusicPlayer(mAct);
		// Null for audio; a video player gets its holder before play() so the new platform player
		// is given the display.
		player.setPlaySurfaceHolder(holder);
		player.setStatusListener(listener);
		// Started by startIfReady, so audio and video of the mixed mode start together.
		player.setIsPlayImmediatelyOnPrepare(false);
		// play() prepares asynchronously, so onPrepared reaches the listener later.
		player.play(url);
		// after play(), which makes the platform player
		applyVolume(player);
		return player;
	}

	private void startIfReady() {
		// Called from each onPrepared: in the mixed mode the first player to be ready does
		// nothing, and the second one starts both.
		if (mResourceType == RESOURCE_VIDEO) {
			if (mIsVideoPrepared && mVideoPlayer != null) {
				mVideoPlayer.start();
				showWaitingLayout(false);
			}
		} else if (mResourceType == RESOURCE_AUDIO) {
			if (mIsAudioPrepared && mAudioPlayer != null) {
				// The spinner is not touched here because startPlay already hid it for audio
				// alone.
				mAudioPlayer.start();
			}
		} else if (mIsVideoPrepared && mIsAudioPrepared && mVideoPlayer != null && mAudioPlayer != null) {
			mVideoPlayer.start();
			mAudioPlayer.start();
			showWaitingLayout(false);
		}
	}

	/**
	 * Puts the surface at index 0 of the main layout: full screen, or the page rect scaled from
	 * 1280x720 to the screen.
	 */
	private boolean createSurfaceView() {
		if (mAct == null || mMainLayout == null) {
			return false;
		}
		FrameLayout.LayoutParams lp;
		if (mJsLeft == 0 && mJsTop == 0 && mJsWidth == 0 && mJsHeight == 0) {
			lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
		} else {
			int screenHeight = mScreenHeight;
			// A 1280x672 screen is taken as 720 high, so page coordinates map one to one.
			if (mScreenWidth == 1280 && screenHeight == 672) {
				screenHeight = 720;
			}
			// Integer scaling from the 1280x720 canvas; on a 1920x1080 screen, left 640, top 360,
			// width 640 and height 360 give margins 960 and 540 and a 960x540 surface.
			lp = new FrameLayout.LayoutParams(mScreenWidth * mJsWidth / 1280, screenHeight * mJsHeight / 720);
			lp.leftMargin = mScreenWidth * mJsLeft / 1280;
			lp.topMargin = screenHeight * mJsTop / 720;
		}
		mSurfaceView = new SurfaceView(mAct);
		// The callback is what makes surfaceCreated open the video player once the surface exists.
		mSurfaceView.getHolder().addCallback(this);
		// FrameLayout draws index 0 first, so the video sits under the views already in the
		// layout.
		mMainLayout.addView(mSurfaceView, 0, lp);
		return true;
	}

	private void removeSurfaceView() {
		if (mSurfaceView != null) {
			// Removed before the view so taking the view down does not call back into this object.
			mSurfaceView.getHolder().removeCallback(this);
			if (mMainLayout != null) {
				// Removed by reference: index 0 may hold another view once the surface is gone.
				mMainLayout.removeView(mSurfaceView);
			}
			mSurfaceView = null;
		}
	}

	private void releasePlayers() {
		// The speed loop is stopped first so no later tick seeks a released player.
		stopSpeed();
		if (mVideoPlayer != null) {
			// stop() also cancels a player that is still preparing, before release frees it.
			mVideoPlayer.stop();
			mVideoPlayer.release();
			mVideoPlayer = null;
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		// Cleared so the next media must report onPrepared again before startIfReady starts
		// anything.
		mIsVideoPrepared = false;
		mIsAudioPrepared = false;
		removeSurfaceView();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("info", "surface created");
		if (mResourceType == RESOURCE_AUDIO) {
			return;
		}
		// The first creation opens the video; a surface created again for a running player only
		// gets the new holder.
		if (mVideoPlayer == null) {
			mVideoPlayer = createPlayer(mJsUrl, mVideoStatusListener, holder);
		} else {
			mVideoPlayer.setSurfaceHolderImp(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player must not draw on a destroyed surface.
		if (mVideoPlayer != null) {
			mVideoPlayer.setSurfaceHolderImp(null);
		}
	}

	@Override
	@JavascriptInterface
	public void playFromStart() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Ending a run leaves the players paused, so they are resumed only in that case; a
				// player the page paused stays paused.
				boolean wasSpeeding = stopSpeed();
				if (mVideoPlayer != null) {
					// Both players are sought here, while playByTime moves only the main one.
					mVideoPlayer.dragTo(0);
				}
				if (mAudioPlayer != null) {
					mAudioPlayer.dragTo(0);
				}
				if (wasSpeeding) {
					continuesAll();
				}
			}
		});
	}

	@Override
	@JavascriptInterface
	public void stop() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The urls are kept, so replay can start the same media again.
				releasePlayers();
				showWaitingLayout(false);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void pause() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The loop is stopped so its next tick does not seek the paused player.
				stopSpeed();
				pauseAll();
			}
		});
	}

	@Override
	@JavascriptInterface
	public void resume() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Ends any run before resuming, so the players play on from wherever the last tick
				// left them.
				stopSpeed();
				continuesAll();
			}
		});
	}

	private void pauseAll() {
		if (mVideoPlayer != null) {
			mVideoPlayer.pause();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
	}

	private void continuesAll() {
		if (mVideoPlayer != null) {
			mVideoPlayer.continues();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.continues();
		}
	}

	/**
	 * @param type not read
	 * @param seconds position from the start, in seconds
	 */
	@Override
	@JavascriptInterface
	public void playByTime(int type, final int seconds) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				boolean wasSpeeding = stopSpeed();
				MusicPlayer player = getMainPlayer();
				if (player != null) {
					// For example, 90 seconds seeks to 90000 ms.
					player.dragTo(seconds * 1000);
				}
				if (wasSpeeding) {
					continuesAll();
				}
			}
		});
	}

	/**
	 * Speed level > 0 fast forwards (level * 2 s per second), 0 or any forward press while
	 * rewinding goes back to normal play.
	 */
	@Override
	@JavascriptInterface
	public void fastForward(final int speed) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (getMainPlayer() == null) {
					return;
				}
				// For example, while rewinding at level -2, fastForward(3) ends the run and
				// resumes normal play instead of switching direction; a negative speed does
				// nothing here.
				if ((mSpeedOrRewind && mSteepLevel < 0) || speed == 0) {
					speedResume();
				} else if (speed > 0) {
					speedOnLevel(speed);
				}
			}
		});
	}

	/**
	 * Speed level < 0 rewinds, 0 or any rewind press while fast forwarding goes back to normal
	 * play.
	 */
	@Override
	@JavascriptInterface
	public void fastRewind(final int speed) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (getMainPlayer() == null) {
					return;
				}
				// The mirror of fastForward: a rewind press while fast forwarding resumes normal
				// play, and a positive speed does nothing.
				if ((mSpeedOrRewind && mSteepLevel > 0) || speed == 0) {
					speedResume();
				} else if (speed < 0) {
					speedOnLevel(speed);
				}
			}
		});
	}

	/**
	 * The players are paused and the main one is moved by mSteepLevel * DEFAULT_STEEP_SIZE every
	 * second. A running loop only takes the new level.
	 */
	private void speedOnLevel(int level) {
		mSteepLevel = level;
		// Only the first press pauses and takes the start position and duration; a later press
		// must not post a second message, which would double the tick rate.
		if (!mSpeedOrRewind) {
			MusicPlayer player = getMainPlayer();
			mSpeedOrRewind = true;
			pauseAll();
			// Not null here, because both callers return early when there is no main player.
			mSpeedPosition = player.getCurrentPosition();
			mSpeedDuration = player.getDuration();
			mSteepHandler.sendEmptyMessage(0);
		}
	}

	private void speedResume() {
		stopSpeed();
		continuesAll();
	}

	/**
	 * @return whether a fast forward / rewind was running
	 */
	private boolean stopSpeed() {
		boolean wasSpeeding = mSpeedOrRewind;
		mSpeedOrRewind = false;
		// Drops the pending tick, so the loop posts nothing more.
		mSteepHandler.removeMessages(0);
		return wasSpeeding;
	}

	private void onSpeedTick() {
		MusicPlayer player = getMainPlayer();
		if (!mSpeedOrRewind || player == null) {
			return;
		}
		// For example, level 3 starting at 10000 ms goes to 16000 after one tick and 22000 after
		// two; level -1 goes back 2000 per tick.
		mSpeedPosition += mSteepLevel * DEFAULT_STEEP_SIZE;
		if (mSteepLevel > 0 && mSpeedPosition >= mSpeedDuration) {
			// Past the end: parked just before it, paused, and the page is told the media ended.
			stopSpeed();
			// For example, a duration of 60000 parks at 59500, and a duration under 500 parks at
			// 0; the players stay paused from speedOnLevel.
			player.dragTo(Math.max(0, mSpeedDuration - DELAY_OF_PLAY));
			jsOnCompletion();
		} else if (mSteepLevel < 0 && mSpeedPosition <= 0) {
			// Back at the start: plays on from there.
			stopSpeed();
			player.dragTo(0);
			continuesAll();
			// The page hears this only when a rewind reaches the start, never after a fast
			// forward.
			jsOnFastRewindAutoPlay();
		} else {
			player.dragTo(mSpeedPosition);
			mSteepHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Stereo and left channel only (karaoke accompaniment), in turn.
	 */
	@Override
	@JavascriptInterface
	public void switchAudioChannel() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (getMainPlayer() == null) {
					return;
				}
				if (CHANNEL_STEREO.equals(mCurrentChannel)) {
					mCurrentChannel = CHANNEL_LEFT;
				} else {
					mCurrentChannel = CHANNEL_STEREO;
				}
				// Both players get the new volumes; applyVolume skips a null one.
				applyVolume(mVideoPlayer);
				applyVolume(mAudioPlayer);
			}
		});
	}

	@Override
	@JavascriptInterface
	public String getCurrentAudioChannel() {
		return mCurrentChannel;
	}

	/**
	 * 1 mutes, 0 sounds again; other values are ignored. The flag holds for the next media too.
	 */
	@Override
	@JavascriptInterface
	public void setMuteFlag(final int muteFlag) {
		// Checked before posting, so an invalid flag changes nothing at all.
		if (muteFlag != 0 && muteFlag != 1) {
			return;
		}
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mIsMute = muteFlag == 1;
				applyVolume(mVideoPlayer);
				applyVolume(mAudioPlayer);
			}
		});
	}

	private void applyVolume(MusicPlayer player) {
		if (player != null) {
			float left = mIsMute ? 0f : 1f;
			// Mute zeroes both sides and left-only zeroes the right: stereo unmuted gives 1,1,
			// left unmuted gives 1,0, and muted gives 0,0.
			float right = (mIsMute || CHANNEL_LEFT.equals(mCurrentChannel)) ? 0f : 1f;
			player.setVolume(left, right);
		}
	}

	/**
	 * @return seconds
	 */
	@Override
	@JavascriptInterface
	public int getCurrentPlayTime() {
		MusicPlayer player = getMainPlayer();
		// Truncated: 125400 ms gives 125; with no player, or before it is prepared, the result is
		// 0.
		return player != null ? player.getCurrentPosition() / 1000 : 0;
	}

	/**
	 * @return seconds
	 */
	@Override
	@JavascriptInterface
	public int getMediaDuration() {
		MusicPlayer player = getMainPlayer();
		return player != null ? player.getDuration() / 1000 : 0;
	}

	/**
	 * @return milliseconds
	 */
	@Override
	@JavascriptInterface
	public int getCurrentPosition() {
		MusicPlayer player = getMainPlayer();
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public void replay() {
		// The stored urls were corrected when they were set.
		if (mResourceType == RESOURCE_AUDIO && mJsAudioUrl != null) {
			startPlay();
		} else if (mResourceType == RESOURCE_VIDEO && mJsUrl != null) {
			startPlay();
		} else if (mResourceType == RESOURCE_VIDEO_AND_AUDIO && mJsAudioUrl != null && mJsUrl != null) {
			startPlay();
		}
	}

	@Override
	public boolean isPlaying() {
		MusicPlayer player = getMainPlayer();
		return player != null && player.isPlaying();
	}

	@Override
	public boolean isNeedReplay() {
		// True only while the main player is actually playing; a paused or still preparing player
		// gives false.
		return isPlaying();
	}
}
