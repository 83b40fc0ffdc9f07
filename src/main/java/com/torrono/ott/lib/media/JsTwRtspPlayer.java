/*
 * Drives RTSP playback for a web page through JavaScript-callable methods, with one player for
 * video and one for audio; mixed mode uses both. Each init call records which resource type is
 * playing, then rebuilds the players on the UI thread. For video, a SurfaceView is added to the
 * main layout, and the video player is only created in surfaceCreated, once that surface exists.
 * Transport, seek, volume and time calls act on the player that leads for the current type: the
 * video player in video mode, the audio player otherwise. Completion and errors are reported back
 * to the page through jsOnError and jsOnCompletion.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.torrono.util.media.tw.TWRtspPlayer;

public class JsTwRtspPlayer extends JsMediaPlayerInterface implements SurfaceHolder.Callback {

	/**
	 * One of these three values sits in mResourceType. Every control method branches on it to
	 * choose the player or players it acts on.
	 */
	private static final int RESOURCE_VIDEO_AND_AUDIO = 2;
	private static final int RESOURCE_AUDIO = 1;
	private static final int RESOURCE_VIDEO = 0;

	/**
	 * mPlayer renders video onto the surface. mMp3Player plays the audio in audio-only and mixed
	 * modes.
	 */
	private TWRtspPlayer mPlayer, mMp3Player;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private FrameLayout mMainLayout;
	private View mPbWating;
	/**
	 * Set once a surface has been created for the current init. It keeps locationSurfaceView from
	 * adding a second surface, and doCleanUp clears it again.
	 */
	private boolean mIsLocation;
	private boolean mIsFullScreen = true;
	private String mJsUrl;
	private String mJsAudioUrl;
	/**
	 * Requested video rectangle on a 1280x720 canvas, kept so replay can rebuild the same layout.
	 */
	private int mJsLeft, mJsTop, mJsWidth, mJsHeight;
	private int mResourceType;
	private String mCurrentChannel = CHANNEL_STEREO;
	/**
	 * When non-empty, play URLs are rewritten through getRelocatedPlayUrl at init time.
	 */
	private String mRelocateLocalDirPath;

	public JsTwRtspPlayer(Activity act, String channelCode, IMediaCallback callback, FrameLayout mainLayout, View pbWating) {
		super(act, callback);
		mMainLayout = mainLayout;
		mPbWating = pbWating;
	}

	private TWRtspPlayer.OnErrorListener mVideoErrorListener = new TWRtspPlayer.OnErrorListener() {

		@Override
		public void OnError(int error_code, String error_str) {
			// Hides the waiting indicator before reporting, so it does not stay on screen after a
			// failed start.
			showWaitingLayout(false);
			jsOnError();
		}
	};

	private TWRtspPlayer.OnCompletionListener mVideoCompletionListener = new TWRtspPlayer.OnCompletionListener() {

		@Override
		public void OnCompletion() {
			// In mixed mode the audio player's completion ends playback, so a finished video alone
			// does not stop the audio.
			if (mResourceType == RESOURCE_VIDEO) {
				stop();
				jsOnCompletion();
			}

		}
	};

	private TWRtspPlayer.OnErrorListener mAudioErrorListener = new TWRtspPlayer.OnErrorListener() {

		@Override
		public void OnError(int error_code, String error_str) {
			showWaitingLayout(false);
			jsOnError();
		}
	};

	private TWRtspPlayer.OnCompletionListener mAudioCompletionListener = new TWRtspPlayer.OnCompletionListener() {

		@Override
		public void OnCompletion() {
			// The audio player exists in audio and mixed mode, where it leads.
			if (mResourceType != RESOURCE_VIDEO) {
				stop();
				jsOnCompletion();
			}

		}
	};

	private void hideSurfaceVisiable() {
		// The current view is hidden before it is removed, since doCleanUp may already have
		// dropped the reference.
		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.GONE);
		}

		if (mMainLayout != null && mMainLayout.getChildAt(0) instanceof SurfaceView) {
			// The surface view is always added at index 0; with no surface there, index 0 holds
			// another view and stays.
			mMainLayout.removeViewAt(0);
		}
	}

	private void showWaitingLayout(boolean isShow) {
		if (mPbWating != null) {
			if (isShow) {
				mPbWating.setVisibility(View.VISIBLE);
			} else {
				mPbWating.setVisibility(View.GONE);
			}
		}
	}

	private boolean createSurfaceView() {
		if (mAct == null || mMainLayout == null) {
			return false;
		}

		mIsLocation = true;
		mSurfaceView = new SurfaceView(mAct);
		// Index 0 draws this surface beneath the layout's other children in the FrameLayout.
		// hideSurfaceVisiable depends on finding it at that index.
		mMainLayout.addView(mSurfaceView, 0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
		} else {
			lp.width = mScreenWidth;
			lp.height = mScreenHeight;
		}
		mSurfaceView.setLayoutParams(lp);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registering the callback is what later triggers surfaceCreated, which creates the video
		// player.
		mSurfaceHolder.addCallback(this);
		return true;
	}

	private boolean createSurfaceView(int left, int top, int width, int height) {
		if (mAct == null || mMainLayout == null) {
			return false;
		}

		mIsLocation = true;
		mSurfaceView = new SurfaceView(mAct);
		mMainLayout.addView(mSurfaceView, 0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();

		if (lp == null) {
			lp = new FrameLayout.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		// Margins position the view inside the FrameLayout. For example, left 960 and top 540 put
		// its corner at that pixel offset.
		lp.leftMargin = left;
		lp.topMargin = top;

		mSurfaceView.setLayoutParams(lp);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		return true;
	}

	private boolean locationSurfaceView() {
		if (mIsFullScreen && !mIsLocation) {
			return createSurfaceView();
		}
		return false;
	}

	private boolean locationSurfaceView(int left, int top, int width, int height) {
		if (mIsFullScreen || mIsLocation) {
			return false;
		}

		// A 1280x672 screen is treated as 720 high, so canvas coordinates map one to one onto it.
		if (mScreenHeight == 672 && mScreenWidth == 1280) {
			mScreenHeight = 720;
		}

		// scale coordinates given on a 1280x720 canvas to the actual screen size
		createSurfaceView(mScreenWidth * left / 1280, mScreenHeight * top / 720, mScreenWidth * width / 1280, mScreenHeight * height / 720);

		return true;
	}

	private String correctPlayUrl(String remoteUrl) {
		Log.i("info", "relocate local dir path is " + mRelocateLocalDirPath);
		// The rewrite happens when an init call stores the URL, so relocatePlayUrl must come
		// before that call to have an effect.
		if (!TextUtils.isEmpty(mRelocateLocalDirPath)) {
			return getRelocatedPlayUrl(remoteUrl, mRelocateLocalDirPath);
		}

		return remoteUrl;
	}

	@Override
	@JavascriptInterface
	public void relocatePlayUrl(String path) {
		mRelocateLocalDirPath = path;
		Log.i("info", " set relocate play url is : " + path);
	}

	@JavascriptInterface
	public void setIsFullSreen(int flag) {
		// initMediaPlayer recomputes this flag from its rectangle, overriding the value set here.
		mIsFullScreen = flag > 0 ? true : false;
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url, int left, int top, int width, int height) {
		if (mAct != null) {
			mResourceType = RESOURCE_VIDEO;
			mIsLocation = false;
			mJsLeft = left;
			mJsTop = top;
			mJsWidth = width;
			mJsHeight = height;
			Log.i("info", " url is " + url);
			mJsUrl = correctPlayUrl(url);

			Log.i("info", " correct url is " + mJsUrl);
			// An all-zero rectangle means full screen. Any other value places the video at the
			// given position and size.
			if (mJsLeft == 0 && mJsTop == 0 && mJsWidth == 0 && mJsHeight == 0) {
				mIsFullScreen = true;
			} else {
				mIsFullScreen = false;
			}
			// View and player changes are posted to the UI thread, because WebView calls
			// JavaScript interface methods on a background thread.
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					showWaitingLayout(true);
					hideSurfaceVisiable();
					initPlayer(mJsUrl);
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url, int flag) {
		// Flag 0 starts audio only and flag 1 starts full-screen video. Any other flag does
		// nothing.
		if (flag == 0) {
			initMp3MediaPlayer(url);
		} else if (flag == 1) {
			initMediaPlayer(url, 0, 0, 0, 0);
		}
	}

	@Override
	@JavascriptInterface
	public void initMixMediaPlayer(String audioUrl, String videoUrl) {
		if (mAct != null) {
			// Both URLs pass through correctPlayUrl here, before initMixPlayer builds the two
			// players.
			mResourceType = RESOURCE_VIDEO_AND_AUDIO;
			mJsAudioUrl = correctPlayUrl(audioUrl);
			mJsUrl = correctPlayUrl(videoUrl);
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					hideSurfaceVisiable();
					initMixPlayer(mJsAudioUrl, mJsUrl);
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url) {
		initMediaPlayer(url, 0, 0, 0, 0);
	}

	@Override
	@JavascriptInterface
	public void playFromStart() {
		TWRtspPlayer player = null;
		// Seeks the leading player. With no player, because nothing was started or stop already
		// ran, the call does nothing.
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		if (player != null) {
			player.seekTo(0);
		}
	}

	@Override
	@JavascriptInterface
	public void stop() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					// References are nulled after stopping, so later control calls find no player
					// and do nothing.
					if (mResourceType == RESOURCE_AUDIO) {
						if (mMp3Player != null) {
							mMp3Player.stop();
							mMp3Player = null;
						}
					} else if (mResourceType == RESOURCE_VIDEO) {
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer = null;
						}
					} else if (mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
						if (mMp3Player != null) {
							mMp3Player.stop();
							mMp3Player = null;
						}

						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer = null;
						}
					}
					// The surface is removed whatever the resource type was, including when no
					// player existed.
					hideSurfaceVisiable();
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void pause() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					if (mResourceType == RESOURCE_AUDIO) {
						if (mMp3Player != null) {
							mMp3Player.pause();
						}
					} else if (mResourceType == RESOURCE_VIDEO) {
						if (mPlayer != null) {
							mPlayer.pause();
						}
					} else if (mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
						if (mMp3Player != null) {
							mMp3Player.pause();
						}

						if (mPlayer != null) {
							mPlayer.pause();
						}
					}
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void resume() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					if (mResourceType == RESOURCE_AUDIO) {
						if (mMp3Player != null) {
							mMp3Player.resume();
						}
					} else if (mResourceType == RESOURCE_VIDEO) {
						if (mPlayer != null) {
							mPlayer.resume();
						}
					} else if (mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
						if (mMp3Player != null) {
							mMp3Player.resume();
						}

						if (mPlayer != null) {
							mPlayer.resume();
						}
					}
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void playByTime(int time_type, int time) {
		// The page passes seconds and seekTo receives them times 1000. For example, 90 becomes
		// 90000.
		time = time * 1000;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			if (mMp3Player != null) {
				mMp3Player.seekTo(time);
			}
		} else if (mResourceType == RESOURCE_VIDEO) {
			if (mPlayer != null) {
				mPlayer.seekTo(time);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void fastForward(int rate) {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		if (player != null) {
			// Rate 0 returns to normal play and a positive rate is handed to speed. Negative rates
			// are ignored here and belong to fastRewind.
			if (rate == 0) {
				player.resume();
			} else if (rate > 0) {
				player.speed(rate);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void fastRewind(int rate) {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		if (player != null) {
			// Rate 0 resumes normal play and only a negative rate reaches speed. Positive rates
			// are ignored.
			if (rate == 0) {
				player.resume();
			} else if (rate < 0) {
				player.speed(rate);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void setMuteFlag(int muteFlag) {
		// Flag 1 sets both sides to 0 and flag 0 sets both to 1. This is applied to both players,
		// and any other value is ignored.
		if (muteFlag == 0 || muteFlag == 1) {
			float volume = muteFlag == 1 ? 0f : 1f;
			if (mPlayer != null) {
				mPlayer.setVolume(volume, volume);
			}
			if (mMp3Player != null) {
				mMp3Player.setVolume(volume, volume);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void switchAudioChannel() {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		if (player != null) {
			// Identity comparison works because mCurrentChannel only ever holds the CHANNEL_
			// constants. Stereo switches to left only (left 1, right 0), and anything else goes
			// back to stereo.
			if (mCurrentChannel == CHANNEL_STEREO) {
				player.setVolume(1f, 0);
				mCurrentChannel = CHANNEL_LEFT;
			} else {
				player.setVolume(1, 1);
				mCurrentChannel = CHANNEL_STEREO;
			}
		}
	}

	@Override
	@JavascriptInterface
	public String getCurrentAudioChannel() {
		return mCurrentChannel;
	}

	@Override
	@JavascriptInterface
	public int getCurrentPlayTime() {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		int time = 0;
		if (player != null) {
			time = player.getCurrentPosition();
			// Integer division truncates the value, so a position of 61999 reports 61.
			time = time / 1000;
		}
		return time;
	}

	@Override
	@JavascriptInterface
	public int getCurrentPosition() {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		// Returns the player's position unscaled, unlike getCurrentPlayTime, and 0 when there is
		// no leading player.
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	@JavascriptInterface
	public int getMediaDuration() {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		int time = 0;
		if (player != null) {
			time = player.getDuration();

			// Scaled down by 1000 like getCurrentPlayTime, for example 125000 becomes 125. Returns
			// 0 with no player.
			time = time / 1000;
		}
		return time;
	}

	private void initPlayer(String url) {
		// Both players are torn down and state reset first. Clearing mIsLocation in doCleanUp is
		// what lets locationSurfaceView add a fresh surface.
		stopPlayer();
		stopMp3Player();
		releasePlayer();
		releaseMp3Player();
		doCleanUp();
		boolean status = false;

		// Only the surface is placed here. The video player itself starts later in surfaceCreated
		// with mJsUrl.
		if (!mIsFullScreen) {
			status = locationSurfaceView(mJsLeft, mJsTop, mJsWidth, mJsHeight);
		} else {
			status = locationSurfaceView();
		}

		if (!status) {
			jsOnError();
		}
	}

	private void createVideoPlayer(String url) {
		if (url != null) {
			try {
				Log.i("info", "create video player");
				mPlayer = new TWRtspPlayer();
				mPlayer.setOnCompletionListener(mVideoCompletionListener);
				mPlayer.setOnErrorListener(mVideoErrorListener);
				// The player is set up in order: data source, then prepare, then start at position
				// 0.
				mPlayer.setDataSource(url);
				mPlayer.prepare();
				mPlayer.start(0);
				// Reached only when start returns, so the indicator is hidden only on a successful
				// start. The caught exceptions are logged, not reported to the page.
				showWaitingLayout(false);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopPlayer() {
		// Stops only a player that is currently playing. Release below frees whatever is left, a
		// paused or ended player too.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	public void releasePlayer() {
		if (mPlayer != null) {
			// Stops the player whatever its state and drops the reference, so a new one can be
			// created.
			mPlayer.stop();
			mPlayer = null;
		}
	}

	public void doCleanUp() {
		// Resets placement and channel state so the next init starts as if no surface existed.
		mIsLocation = false;
		mCurrentChannel = CHANNEL_STEREO;
		mSurfaceView = null;
		mSurfaceHolder = null;
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i("info", "surfaceView is created");
		mSurfaceHolder = surfaceholder;
		// Creates the video player only if none exists, so a surface that is recreated while a
		// player lives does not start a second one.
		if (mPlayer == null) {
			createVideoPlayer(mJsUrl);
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Only the holder is cleared. The player is not stopped here.
		mSurfaceHolder = null;
	}

	public boolean isPlaying() {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		// Reports the leading player's state, and false when no player exists.
		return player != null ? player.isPlaying() : false;
	}

	@Override
	public boolean isNeedReplay() {
		TWRtspPlayer player = null;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			player = mMp3Player;
		} else if (mResourceType == RESOURCE_VIDEO) {
			player = mPlayer;
		}

		if (player != null) {
			// Replay is needed only while the leading player reports it is playing.
			return player.isPlaying();
		} else {
			return false;
		}
	}

	@Override
	public void replay() {
		// Re-runs the init that matches the last resource type, using the stored URLs and, for
		// video, the stored rectangle.
		if (mResourceType == RESOURCE_AUDIO) {
			if (mJsAudioUrl != null) {
				initMp3MediaPlayer(mJsAudioUrl);
			}
		}
		if (mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
			if (mJsAudioUrl != null && mJsUrl != null) {
				initMixMediaPlayer(mJsAudioUrl, mJsUrl);
			}
		}
		if (mResourceType == RESOURCE_VIDEO) {
			if (mJsUrl != null) {
				initMediaPlayer(mJsUrl, mJsLeft, mJsTop, mJsWidth, mJsHeight);
			}
		}
	}

	public void initMp3MediaPlayer(String url) {
		if (mAct != null) {
			// Sets the type to audio before the posted task runs, so control calls made in between
			// already target the audio player.
			mResourceType = RESOURCE_AUDIO;
			mJsAudioUrl = correctPlayUrl(url);
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					hideSurfaceVisiable();
					initMp3Player(mJsAudioUrl);
				}
			});
		}
	}

	private void initMp3Player(String url) {
		stopMp3Player();
		stopPlayer();
		releaseMp3Player();
		releasePlayer();
		// Both players are dropped before the audio player is made. No surface is needed, so the
		// player starts right away.
		doCleanUp();
		createAudioPlayer(url);
	}

	private void createAudioPlayer(String url) {
		if (url != null) {
			// Unlike createVideoPlayer, exceptions are not caught here, and the waiting indicator
			// is not touched.
			mMp3Player = new TWRtspPlayer();
			mMp3Player.setOnCompletionListener(mAudioCompletionListener);
			mMp3Player.setOnErrorListener(mAudioErrorListener);
			mMp3Player.setDataSource(url);
			mMp3Player.prepare();
			mMp3Player.start(0);
		}
	}

	private void stopMp3Player() {
		// Stops only while playing. releaseMp3Player afterwards stops and drops it in any state.
		if (mMp3Player != null && mMp3Player.isPlaying()) {
			mMp3Player.stop();
		}
	}

	private void releaseMp3Player() {
		if (mMp3Player != null) {
			mMp3Player.stop();
			mMp3Player = null;
		}
	}

	private void initMixPlayer(String audioUrl, String videoUrl) {
		if (audioUrl != null && videoUrl != null) {
			// initPlayer drops both players, so the audio one is made after it.
			initPlayer(videoUrl);
			initMp3Player(audioUrl);
		}
	}
}
