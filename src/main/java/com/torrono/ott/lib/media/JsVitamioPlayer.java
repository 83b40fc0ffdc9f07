/*
 * Bridges a web page's JavaScript calls to Vitamio playback on an Android screen in three modes:
 * video alone, audio alone, or an audio stream and a separate video stream played together. Each
 * init call stores its URL and layout, then on the UI thread removes the old surface and, after a
 * delay, tears down any previous player, resets the shared state and adds a new SurfaceView to the
 * main layout. Video playback starts only once the player has prepared and the surface exists, so
 * the prepared callbacks and surfaceCreated each check the other's condition, and whichever runs
 * last starts it. The status fields and the pending-stop flag are shared by JavaScript-thread
 * calls, UI-thread runnables and player callbacks. Fast forward and rewind are emulated by pausing
 * and seeking on a one-second handler tick.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;
import io.vov.vitamio.Vitamio;

import java.io.IOException;

public class JsVitamioPlayer extends JsMediaPlayerInterface implements SurfaceHolder.Callback{
	/**
	 * mResourceType takes one of these three values, and every public control call first branches
	 * on it.
	 */
	private static final int RESOURCE_VIDEO = 0;
	private static final int RESOURCE_AUDIO = 1;
    private static final int RESOURCE_VIDEO_AND_AUDIO = 2;
	/**
	 * Lifecycle shared by mVideoPlayerStatus and mAudioPlayerStatus: UNKNOW (idle or released),
	 * INITING (init requested or player being created), PREPARED, then PLAYING; stop, the error
	 * callbacks and doCleanUp drop it back to UNKNOW.
	 */
	private static final int PLAYER_STATUS_UNKNOW = 0;
	private static final int PLAYER_STATUS_INITING = 1;
	private static final int PLAYER_STATUS_PREPARED = 2;
	private static final int PLAYER_STATUS_PLAYING = 3;
	
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; the video and mixed start checks
	 * require it, so nothing is started against a destroyed surface.
	 */
	private boolean mIsSurfaceCreated;
	private boolean  mIsDelayPlay=true;
	/**
	 * Pending-stop flag, raised by stop while a player is initialising or active. Init calls
	 * return at once while it is set; it is cleared by the stop runnables, the prepared callbacks
	 * and the error callbacks.
	 */
	private boolean  mIsRequestStoped=false;
	private boolean mIsFullScreen=true;
	
	/**
	 * Signed speed level: positive moves forward, negative rewinds, and each tick moves
	 * mSpeedPosition by level * DEFAULT_STEEP_SIZE ms.
	 */
	private int mSteepLevel;
	private int mAudioPlayerStatus;
	private int mVideoPlayerStatus;

	private int mResourceType;
	
	/**
	 * Virtual position and duration in ms, taken from the player when a speed cycle starts; the
	 * tick advances this value instead of reading the player again.
	 */
	private long mSpeedPosition;
	private long mSpeedDuration;
	/**
	 * True while the fast-forward/rewind tick loop is active; startSpeed will not begin a new
	 * cycle while it is set, and the tick does nothing once it is cleared.
	 */
	private boolean mSpeedOrRewind;

	private Handler mPlayDelayHandler;
	
	/**
	 * Vitamio player holding the video in video mode, and the audio stream in audio and mixed
	 * modes.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Used only in mixed mode, for the video stream.
	 */
	private MusicPlayer mMusicPlayer;
	/**
	 * The URL is stored after correctPlayUrl; these fields let replay and windowed placement reuse
	 * the last video request.
	 */
	private String mJsUrl;// MediaPlayer initMediaPlayer(url, left, top, width, height);
	private int mJsLeft;// MediaPlayer initMediaPlayer(url, left, top, width, height);
	private int mJsTop;// MediaPlayer initMediaPlayer(url, left, top, width, height);
	private int mJsWidth;// MediaPlayer initMediaPlayer(url, left, top, width, height);
	private int mJsHeight;// MediaPlayer initMediaPlayer(url, left, top, width, height);

	private String mJsAudioUrl;// MediaPlayer initMediaPlayer(audioUrl,videoUrl);
	
	
	/**
	 * True once a surface has been placed for the current init; both locationSurfaceView variants
	 * do nothing while it is set, and doCleanUp and video init clear it.
	 */
	private boolean mIsLocation;
	private String mCurrentChannel = CHANNEL_STEREO;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * DEFAULT_STEEP_SIZE is the ms moved per level per tick; DELAY_OF_PLAY is both the wait before
	 * a player is built and the margin kept from either end when a speed cycle stops.
	 */
	private static final int DEFAULT_STEEP_SIZE = 2000;
	private static final int DELAY_OF_PLAY=500;
	
	private View mPbWating;
	private FrameLayout mMainLayout;
	private String mChannelCode;
	private String mRelocateLocalDirPath;
	
	/**
	 * A Handler made with no looper argument binds to the looper of the constructing thread; its
	 * single message kind runs handlerPlay, which builds the player for the current resource type.
	 */
	public JsVitamioPlayer(Activity act,String channelCode,IMediaCallback callback, FrameLayout mainLayout, View pbWating) {
		super(act,callback);
		this.mChannelCode=channelCode;
		this.mMainLayout = mainLayout;
		this.mPbWating = pbWating;
		mPlayDelayHandler=new Handler(){
			public void handleMessage(Message msg) {
				handlerPlay();
			};
		};
	}
	
	/**
	 * Runs on the UI thread before every new init, so at most one player surface sits in the
	 * layout. mSurfaceView is cleared here; mSurfaceHolder is not.
	 */
	private void hideSurfaceVisiable() {
		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.GONE);
			mSurfaceView = null;
		}
		if (mMainLayout != null && mMainLayout.getChildAt(0) instanceof SurfaceView) {
			// The surface view is always inserted at index 0 of the main layout; with no surface
			// there, index 0 holds another view (the waiting bar, the page) and stays.
			mMainLayout.removeViewAt(0);
		}
	}
	
	/**
	 * A null waiting view is tolerated, so callers need not check it.
	 */
	private void showWaitingLayout(boolean isShow){
		if(mPbWating!=null){
			if(isShow){
				mPbWating.setVisibility(View.VISIBLE);
			}else{
				mPbWating.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置是否全屏播放
	 * 
	 */
	@JavascriptInterface
	public void setIsFullSreen(int isFullScreen) {
		// Any value above zero counts as full screen. A video initMediaPlayer call rewrites this
		// flag from its rectangle, so in practice the value set here is what mixed mode uses.
		mIsFullScreen = isFullScreen > 0 ? true : false;
	}
	
	/**
	 * Full-screen placement: non-audio types get a screen-sized surface and mark it placed; audio
	 * alone gets a 1x1 surface. Returns false only when the activity or main layout is missing.
	 */
	private boolean createSurfaceView() {
		if (mAct != null && mMainLayout != null) {
			mSurfaceView = new SurfaceView(mAct);
			// Index 0 draws first in a FrameLayout, so the page and the waiting view stay on top
			// of the video.
			mMainLayout.addView(mSurfaceView, 0);
			// Audio alone gets a 1x1 surface, so the surface callbacks still run without covering
			// the page.
			int iWidth = 1;
			int iHeight = 1;
			if(mResourceType!= RESOURCE_AUDIO){
				mIsLocation = true;
				iWidth = mScreenWidth;
				iHeight = mScreenHeight;
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView
					.getLayoutParams();
			// addView has already given the view default layout params, so the else branch usually
			// just resizes them.
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(iWidth, iHeight);
			} else {
				lp.width = iWidth;
				lp.height = iHeight;
			}
			mSurfaceView.setLayoutParams(lp);
			mSurfaceHolder = mSurfaceView.getHolder();
			// Registering this class means surfaceCreated runs once the view is laid out, and that
			// callback creates the video player.
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Windowed placement: size and margins are already in screen pixels, offset from the layout's
	 * top left.
	 */
	private boolean createSurfaceView(int left,int top,int width,int height) {
		if (mAct != null && mMainLayout != null) {
			mIsLocation = true;
			mSurfaceView = new SurfaceView(mAct);
			mMainLayout.addView(mSurfaceView, 0);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView
					.getLayoutParams();
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(width, height);
			} else {
				lp.width = width;
				lp.height = height;
			}
			lp.leftMargin = left;
			lp.topMargin = top;
			mSurfaceView.setLayoutParams(lp);
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false when the surface is already placed or full screen is off; initPlayer turns
	 * that false into jsOnError.
	 */
	private boolean locationSurfaceView(){
		if(mIsFullScreen&&!mIsLocation){
			return createSurfaceView();
		}
		return false;
		
	}
	
	/**
	 * Example on a 1920x1080 screen with page rect (640, 360, 320, 180): left 1920*640/1280 = 960,
	 * top 1080*360/720 = 540, width 480, height 270. Multiplying before dividing keeps integer
	 * precision.
	 */
	private boolean locationSurfaceView(int left,int top,int width,int height){
		if(!mIsFullScreen&&!mIsLocation){
			// The field itself is rewritten, so later calls also see a height of 720 for this
			// screen.
			if((mScreenHeight==672)&&(mScreenWidth==1280)){
				mScreenHeight=720;
			}
			// Scale from the 1280x720 page coordinates to the actual screen size
			int iLeft = mScreenWidth*left/1280;
			int iTop = mScreenHeight*top/720;
			int iWidth = mScreenWidth*width/1280;
			int iHeight = mScreenHeight*height/720;
			createSurfaceView(iLeft,iTop,iWidth,iHeight);
			return true;
		}
		return false;
	}
	
	/**
	 * 若大屏有特殊的播放要求，经过本方法处理
	 * @param remoteUrl 原播放地址 
	 */
	private String correctPlayUrl(String remoteUrl) {
		// With no relocation directory set (null or empty) the URL passes through unchanged;
		// otherwise getRelocatedPlayUrl rewrites it.
		String finalPlayUrl=remoteUrl;
		/**实现了播放器私有路径解析接口的处理*/
		if(!TextUtils.isEmpty(mRelocateLocalDirPath)){
			finalPlayUrl=getRelocatedPlayUrl(remoteUrl, mRelocateLocalDirPath);
		}
		Log.i("info", "经过correctPlayUrl之后获取到的播放地址是：" + finalPlayUrl);
		return finalPlayUrl;
	}
	

	
	/**
	 * Speed tick, run first from startSpeed and then every 1000 ms. It pauses mPlayer (the audio
	 * player in mixed mode, leaving mMusicPlayer alone), moves the virtual position and seeks
	 * there, until an end is reached, the level is zero or mSpeedOrRewind is cleared.
	 */
	private Handler mSteepHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (mSpeedOrRewind
					&& (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)) {
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				// Example: level 4 from 10000 ms of 60000 ms gives 18000, 26000 … 58000, then
				// 66000 >= 60000, so it seeks to 59500 and reports completion.
				mSpeedPosition += mSteepLevel * DEFAULT_STEEP_SIZE;
				if (mSteepLevel > 0&&mSpeedPosition>=mSpeedDuration) {
					mSpeedOrRewind = false;
					mSpeedPosition=mSpeedDuration-DELAY_OF_PLAY;
					if (mPlayer != null) {
						mPlayer.seekTo(mSpeedPosition);
					}
					jsOnCompletion();
				} else if (mSteepLevel < 0 && mSpeedPosition <= 0) {
					mSpeedOrRewind = false;
					mSpeedPosition=DELAY_OF_PLAY;
					if (mPlayer != null) {
						mPlayer.seekTo(mSpeedPosition);
						mPlayer.start();
					}
					onFastRewindAutoPlay();
				}else if (mSteepLevel == 0) {
					if (mPlayer != null) {
						mPlayer.start();
					}
				} else {
					if (mPlayer != null) {
						mPlayer.seekTo(mSpeedPosition);
					}
					sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
	};
	
	/**
	 * Video mode only. Without a surface yet, surfaceCreated starts playback later. With a stop
	 * pending, stop is called again to release the player on the UI thread, and the flag is then
	 * cleared.
	 */
	private OnPreparedListener onVideoPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("info", "on prepared is stoped is " + (mIsRequestStoped?"stop":"not stop"));
			mVideoPlayerStatus = PLAYER_STATUS_PREPARED;
			if(!mIsRequestStoped){
				if (mResourceType == RESOURCE_VIDEO&&mIsSurfaceCreated) {
					startVideoPlayback();
				}
			}else{
				stop();
				mIsRequestStoped=false;
			}
		}
	};

	/**
	 * Resets video status and pending stop, hides the waiting view and notifies the page. Also
	 * called directly by createVideoPlayer when setup throws.
	 */
	private OnErrorListener onVideoErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mIsRequestStoped=false;
			Log.i("info", " on error " + mVideoPlayerStatus);
			mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
			showWaitingLayout(false);
			jsOnError();
			return false;
		}
	};

	private OnVideoSizeChangedListener onVideoSizeChangedListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		}
	};
	private OnCompletionListener onVideoCompletionListener=new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			jsOnCompletion();
		}
	};
	private OnBufferingUpdateListener onVideoBufferUpdateListener= new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};
	private OnInfoListener onVideoInfoListener=new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Audio mode starts at once with no surface check. In mixed mode both players start only if
	 * video has also prepared and the surface exists; otherwise the video prepared callback or
	 * surfaceCreated starts them.
	 */
	private OnPreparedListener onAudioPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("info", "on prepared is stoped is " + (mIsRequestStoped?"stop":"not stop"));
			mAudioPlayerStatus = PLAYER_STATUS_PREPARED;
			if(!mIsRequestStoped){
				if (mResourceType == RESOURCE_AUDIO) {
					startAudioPlayback();
				}else if (mResourceType == RESOURCE_VIDEO_AND_AUDIO) {
					if(mVideoPlayerStatus==PLAYER_STATUS_PREPARED&&mIsSurfaceCreated){
						startAVideoPlayback();
						startAudioPlayback();
					}
								
				}
			}else{
				stop();
				mIsRequestStoped=false;
			}
		}
	};

	/**
	 * Resets audio status and any pending stop, then notifies the page.
	 */
	private OnErrorListener onAudioErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mIsRequestStoped=false;
			mAudioPlayerStatus = PLAYER_STATUS_UNKNOW;
			jsOnError();
			return false;
		}
	};
	private OnCompletionListener onAudioCompletionListener=new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			jsOnCompletion();
		}
	};
	private OnBufferingUpdateListener onAudioBufferUpdateListener= new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};
	private OnInfoListener onAudioInfoListener=new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Status callbacks from mMusicPlayer in mixed mode; only prepared, error and fast-rewind
	 * auto-play act.
	 */
	private IOnPlayerStatusChangedListener mVideoStatusChangedListener = new  IOnPlayerStatusChangedListener() {
		
		@Override
		public void onVideoSizeChanged(int playerId, int width, int height) {
			
		}
		
		@Override
		public void onSeekComplete(int playerId) {
			
		}
		
		@Override
		public void onPrepared(int playerId) {
			Log.i("info", "on prepared is stoped is " + (mIsRequestStoped?"stop":"not stop"));
			mVideoPlayerStatus = PLAYER_STATUS_PREPARED;
			if(!mIsRequestStoped){
				mAct.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if (mResourceType == RESOURCE_VIDEO_AND_AUDIO&&mAudioPlayerStatus==PLAYER_STATUS_PREPARED&&mVideoPlayerStatus==PLAYER_STATUS_PREPARED&&mIsSurfaceCreated) {
							
							startAVideoPlayback();
							startAudioPlayback();
									
						} 
					}
				});
			}else{
				stop();
				mIsRequestStoped=false;
			}
		}
		@Override
		public void onPlaying(int playerId) {
			
		}
		
		@Override
		public void onInfo(int playerId, int what, int extra) {
			
		}
		
		@Override
		public void onError(int playerId, int what, int extra) {
			mIsRequestStoped=false;
			mAct.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showWaitingLayout(false);
					jsOnError();
				}
			});
		}
		
		@Override
		public void onCompletion(int playerId, int position, int duration) {
			mAct.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
			
		}
		
		@Override
		public void onBufferingUpdate(int playerId, int percent) {
			
		}

		@Override
		public void onFastRewindAutoPlay() {
			jsOnFastRewindAutoPlay();
		}
	};
	
	@Override
	@JavascriptInterface
	public void relocatePlayUrl(String localDirPath) {
		this.mRelocateLocalDirPath=localDirPath;
	}
	
	@Override
	@JavascriptInterface
	public void initMediaPlayer(final String url, int left,
			int top, int width, int height) {
		// An init arriving while a stop is still pending is dropped, not queued.
		if (mAct == null||mIsRequestStoped) {
			return;
		}
		mVideoPlayerStatus = PLAYER_STATUS_INITING;
		mIsLocation=false;
		mResourceType = RESOURCE_VIDEO;
		mJsLeft = left;
		mJsTop = top;
		mJsWidth = width;
		mJsHeight = height;
		mJsUrl=correctPlayUrl(url);
		// A rectangle of all zeros, e.g. (0, 0, 0, 0), means full screen; any non-zero value means
		// windowed at that rectangle.
		if (mJsLeft == 0 && mJsTop == 0 && mJsWidth == 0 && mJsHeight == 0) {
			mIsFullScreen=true;
		} else {
			mIsFullScreen=false;
		}
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWaitingLayout(true);
				hideSurfaceVisiable();
				delayPlay();	
			}
		});
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url, int contentMode) {
		Log.i("info", " play url is " + url);
		if (0 == contentMode) {//mp3
			mResourceType = RESOURCE_AUDIO;
			initMp3MediaPlayer(url);
		}else if(1 == contentMode){//video
			initMediaPlayer(url, 0, 0, 0, 0);
		}
	}

	@Override
	@JavascriptInterface
	public void initMediaPlayer(String url) {
		initMediaPlayer(url, 0, 0, 0, 0);
	}
	
	/**
	 * mIsDelayPlay 为 true 时延时播放，否则立即播放
	 */
	private void delayPlay() {
		if(mIsDelayPlay){
			mPlayDelayHandler.sendEmptyMessageDelayed(0, DELAY_OF_PLAY);
		}else{
			mPlayDelayHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * At most one branch matches the current resource type, and it runs only when that mode's
	 * stored URLs are non-null.
	 */
	private void handlerPlay() {
		if (mResourceType == RESOURCE_AUDIO && mJsAudioUrl != null) {
			initMp3Player(mJsAudioUrl);
		}
		if(mResourceType==RESOURCE_VIDEO_AND_AUDIO&&mJsAudioUrl!=null&&mJsUrl!=null){
			initMixPlayer(mJsAudioUrl, mJsUrl);
		}
		if (mResourceType == RESOURCE_VIDEO && mJsUrl != null) {
			initPlayer(mJsUrl);
		}
	}
	
	@Override
	@JavascriptInterface
	public void playFromStart() {
		mSpeedOrRewind = false;
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO)) {
			if (mPlayer != null) {
				mPlayer.seekTo(0);
			}
		}else if(mResourceType==RESOURCE_VIDEO_AND_AUDIO){
			if (mPlayer != null) {
				mPlayer.seekTo(0);
			}
			if(mMusicPlayer!=null){
				mMusicPlayer.dragTo(0);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void stop() {
		mSpeedOrRewind = false;
		// The flag is raised while either player is initialising or active, so a player that
		// finishes preparing after this stop is stopped by its prepared callback.
		if(mVideoPlayerStatus!=PLAYER_STATUS_UNKNOW||mAudioPlayerStatus!=PLAYER_STATUS_UNKNOW){
			mIsRequestStoped=true;
		}
		Log.i("info", "stop calling ... + " + mVideoPlayerStatus);
		if (mResourceType == RESOURCE_VIDEO
				&& (mVideoPlayerStatus == PLAYER_STATUS_PLAYING || mVideoPlayerStatus == PLAYER_STATUS_PREPARED)) {
			if (mAct != null) {
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
						mIsRequestStoped=false;
						hideSurfaceVisiable();
					}
				});
			}
		} else if (mResourceType == RESOURCE_AUDIO
				&& (mAudioPlayerStatus == PLAYER_STATUS_PLAYING || mAudioPlayerStatus == PLAYER_STATUS_PREPARED)) {
			if (mAct != null) {
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						mAudioPlayerStatus = PLAYER_STATUS_UNKNOW;
						mIsRequestStoped=false;
						hideSurfaceVisiable();
					}
				});
			}
		}else if(mResourceType==RESOURCE_VIDEO_AND_AUDIO&&((mVideoPlayerStatus==PLAYER_STATUS_PLAYING||mVideoPlayerStatus==PLAYER_STATUS_PREPARED)||(mAudioPlayerStatus==PLAYER_STATUS_PLAYING||mAudioPlayerStatus==PLAYER_STATUS_PREPARED))){
			if (mAct != null) {
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mMusicPlayer != null) {
							mMusicPlayer.stop();
							mMusicPlayer.release();
							mMusicPlayer = null;
						}
						
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						
						
						mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
						mAudioPlayerStatus = PLAYER_STATUS_UNKNOW;
						mIsRequestStoped=false;
						hideSurfaceVisiable();
						
					}
				});
			}
		}
	}

	@Override
	@JavascriptInterface
	public void pause() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSpeedOrRewind = false;
					if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO) {
						if (mPlayer != null) {
							mPlayer.pause();
						}
					}else if(mResourceType==RESOURCE_VIDEO_AND_AUDIO){
						if (mPlayer != null) {
							mPlayer.pause();
						}
						if(mMusicPlayer!=null){
							mMusicPlayer.pause();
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
				@Override
				public void run() {
					mSpeedOrRewind = false;
					if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO) {
						if (mPlayer != null) {
							mPlayer.start();
						}
					}else if(mResourceType==RESOURCE_VIDEO_AND_AUDIO){
						if (mPlayer != null) {
							mPlayer.start();
						}
						if(mMusicPlayer!=null){
							mMusicPlayer.continues();
						}
					}
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void playByTime(int type, int seconds) {
		mSpeedOrRewind = false;
		// 90 seconds become a seek to 90000 ms.
		int msec = seconds * 1000;
		if (mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO) {
			if (mPlayer != null) {
				mPlayer.seekTo(msec);
			}
			if (mResourceType==RESOURCE_VIDEO_AND_AUDIO&&mMusicPlayer != null) {
				mMusicPlayer.dragTo(msec);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void fastForward(int speed) {
		Log.i("info", "快进中");
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null) {
			if (mSpeedOrRewind&&mSteepLevel<0) {
				speedResume();
			}
			else if (speed == 0) {
				speedResume();
			} else if (speed > 0) {
				speedOnLevel(speed);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void fastRewind(int speed) {
		Log.i("info", "快退中 speed is " + speed);
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null) {
			if(mSpeedOrRewind&& mSteepLevel > 0){
				speedResume();
			}else if (speed == 0) {
				speedResume();
			}else if (speed < 0) {
				speedOnLevel(speed);
			}
		}
	}
	
	/**
	 * Leaves mSpeedOrRewind as it is; a running cycle sees level zero on its next tick.
	 */
	public void resetSteepLevel(){
		mSteepLevel=0;
	}

	/**
	 * If a cycle is already running, startSpeed does nothing, so only the level changes and the
	 * next tick uses the new step.
	 */
	public void speedOnLevel(int level) {
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null) {
			mSteepLevel = level;
			startSpeed();
		}
	}

	/**
	 * Playback resumes from wherever the last speed tick seeked to.
	 */
	public void speedResume() {
		stopSpeed();
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null) {
			mPlayer.start();
		}
	}

	/**
	 * The position is clamped to the duration, and the first tick is sent with no delay.
	 */
	private void startSpeed() {
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null && mSteepHandler != null) {
			if (!mSpeedOrRewind) {
				mSpeedOrRewind = true;
				if (mPlayer != null) {
					mSpeedPosition = mPlayer.getCurrentPosition();
					mSpeedDuration=mPlayer.getDuration();
					if(mSpeedPosition>=mSpeedDuration){
						mSpeedPosition=mSpeedDuration;
					}
					mSteepHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Removing message 0 drops the queued tick, so the loop stops even if it was between ticks.
	 */
	private void stopSpeed() {
		mSpeedOrRewind = false;
		if (mSteepHandler != null) {
			mSteepHandler.removeMessages(0);
		}
	}

	@Override
	@JavascriptInterface
	public void switchAudioChannel() {
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null) {
			if (mCurrentChannel.equals(CHANNEL_STEREO)) {
				mPlayer.setVolume(1.0f, 0.0f);
				mCurrentChannel = CHANNEL_LEFT;
			} else {
				mPlayer.setVolume(1.0f, 1.0f);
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
	public void setMuteFlag(int muteFlag) {
		if ((mResourceType == RESOURCE_AUDIO || mResourceType == RESOURCE_VIDEO||mResourceType==RESOURCE_VIDEO_AND_AUDIO)
				&& mPlayer != null) {
			if (muteFlag == 1) {
				mPlayer.setVolume(0f, 0f);
			} else if (muteFlag == 0) {
				mPlayer.setVolume(1f, 1f);
			}
		}
	}

	@Override
	@JavascriptInterface
	public int getCurrentPlayTime() {
		if(!mIsRequestStoped){
			
			if (mResourceType == RESOURCE_AUDIO||mResourceType==RESOURCE_VIDEO_AND_AUDIO) {
				if (mPlayer != null && (mAudioPlayerStatus==PLAYER_STATUS_PREPARED||mAudioPlayerStatus==PLAYER_STATUS_PLAYING)) {
					return (int) mPlayer.getCurrentPosition() / 1000;
				}
			} else if (mResourceType == RESOURCE_VIDEO) {
				if (mPlayer != null && (mVideoPlayerStatus==PLAYER_STATUS_PREPARED||mVideoPlayerStatus==PLAYER_STATUS_PLAYING)) {
					return (int) mPlayer.getCurrentPosition() / 1000;
				}
			}
			
		}
		return 0;
	}
	
	@Override
	public int getCurrentPosition() {
		if(!mIsRequestStoped){
			
			if (mResourceType == RESOURCE_AUDIO||mResourceType==RESOURCE_VIDEO_AND_AUDIO) {
				if (mPlayer != null && (mAudioPlayerStatus==PLAYER_STATUS_PREPARED||mAudioPlayerStatus==PLAYER_STATUS_PLAYING)) {
					return (int) mPlayer.getCurrentPosition();
				}
			} else if (mResourceType == RESOURCE_VIDEO) {
				if (mPlayer != null && (mVideoPlayerStatus==PLAYER_STATUS_PREPARED||mVideoPlayerStatus==PLAYER_STATUS_PLAYING)) {
					return (int) mPlayer.getCurrentPosition();
				}
			}
			
		}
		return 0;
	}

	@Override
	@JavascriptInterface
	public int getMediaDuration() {
		if(!mIsRequestStoped){
			if (mResourceType == RESOURCE_AUDIO||mResourceType==RESOURCE_VIDEO_AND_AUDIO) {
				if (mPlayer != null && (mAudioPlayerStatus==PLAYER_STATUS_PREPARED||mAudioPlayerStatus==PLAYER_STATUS_PLAYING)) {
					return (int) mPlayer.getDuration() / 1000;
				}
			} else if (mResourceType == RESOURCE_VIDEO) {
				if (mPlayer != null && (mVideoPlayerStatus==PLAYER_STATUS_PREPARED||mVideoPlayerStatus==PLAYER_STATUS_PLAYING)) {
					return (int) mPlayer.getDuration() / 1000;
				}
			}
		}
		return 0;
	}

	/**
	 * Marks video as playing and hides the waiting view; its callers have already checked the
	 * surface and prepared state.
	 */
	private void startVideoPlayback() {
		if (mPlayer != null) {
			mPlayer.start();
			mVideoPlayerStatus = PLAYER_STATUS_PLAYING;
			showWaitingLayout(false);
		}
	}


	/**
	 * Tears down every player and resets state, then places a surface. The player is created
	 * later, by surfaceCreated. If Vitamio is not initialised it returns without telling the page.
	 */
	private void initPlayer(String url) {
		Log.i("info", "2 one play url is " + url);
		if (!Vitamio.isInitialized(mAct)) {
			return;
		}
		Log.i("info", "3 two play url is " + url);
		stopMp3Player();
		stopVideoPlayer();
		releaseMp3Player();
		releaseVideoPlayer();
		releaseAVideoPlayer();
		doCleanUp();
		boolean bFlag;
		if(mIsFullScreen){
			bFlag=locationSurfaceView();
		}else{
			bFlag=locationSurfaceView(mJsLeft,mJsTop,mJsWidth,mJsHeight);
		}
		if(!bFlag){
			jsOnError();
			return;
		}
	}

	/**
	 * Called from surfaceCreated, so the holder is normally set here. Preparation is asynchronous;
	 * the result arrives through onVideoPreparedListener or onVideoErrorListener.
	 */
	private void createVideoPlayer(String url) {
		if (url != null) {
			try {
				mVideoPlayerStatus = PLAYER_STATUS_INITING;
				if("alibaba".equalsIgnoreCase(mChannelCode)){
					mPlayer = new MediaPlayer(mAct);
				}else{
					mPlayer = new MediaPlayer(mAct);
				}
				
				if (mSurfaceHolder != null) {
					mPlayer.setDisplay(mSurfaceHolder);
				}
				mPlayer.setDataSource(url);
				mPlayer.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);
				mPlayer.prepareAsync();
				mPlayer.setOnBufferingUpdateListener(onVideoBufferUpdateListener);
				mPlayer.setOnCompletionListener(onVideoCompletionListener);
				mPlayer.setOnPreparedListener(onVideoPreparedListener);
				mPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
				mPlayer.setOnErrorListener(onVideoErrorListener);
				mPlayer.setOnInfoListener(onVideoInfoListener);
				mAct.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			} catch (IOException e) {
				// A setup failure is taken as the player's error: the page is told, the waiting bar
				// hidden and a pending stop cleared.
				onVideoErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				onVideoErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			} catch (SecurityException e) {
				onVideoErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				onVideoErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Resets video status so the getters stop reading this player.
	 */
	private void stopVideoPlayer() {
		if (mPlayer != null) {
			Log.i("info", "stop video player " + mVideoPlayerStatus);
			mPlayer.stop();
			mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
		}
	}

	/**
	 * The display is detached before release, so the released player no longer references the
	 * surface.
	 */
	private void releaseVideoPlayer() {
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Resets shared playback state for a fresh init; the surface view itself is removed by
	 * hideSurfaceVisiable, while clearing mIsLocation lets a new one be placed.
	 */
	private void doCleanUp() {
		Log.i("info", " do clean up " + mVideoPlayerStatus + "  " + mAudioPlayerStatus);
		mSteepLevel = 0;
		mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
		mAudioPlayerStatus = PLAYER_STATUS_UNKNOW;
		mIsLocation = false;
		mCurrentChannel = CHANNEL_STEREO;
		mSurfaceView = null;
		mSurfaceHolder = null;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsSurfaceCreated=true;
		mSurfaceHolder = holder;
		Log.i("info", "surface created...");
		if (mResourceType == RESOURCE_VIDEO){
			if (mPlayer == null) {
				createVideoPlayer(mJsUrl);
			} else {
				mPlayer.setDisplay(mSurfaceHolder);
			}
			if (mVideoPlayerStatus == PLAYER_STATUS_PREPARED&&mIsSurfaceCreated) {
				startVideoPlayback();
			}
		}
		else if (mResourceType == RESOURCE_VIDEO_AND_AUDIO){
			if (mMusicPlayer == null) {
				createAVideoPlayer(mJsUrl);
			} else {
				mMusicPlayer.setSurfaceHolderImp(mSurfaceHolder);
			}
			
			if(mAudioPlayerStatus==PLAYER_STATUS_PREPARED&&mVideoPlayerStatus==PLAYER_STATUS_PREPARED&&mIsSurfaceCreated){
				startAVideoPlayback();
				startAudioPlayback();
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsSurfaceCreated=false;
		mSurfaceHolder = null;
	}

	@Override
	public boolean isPlaying() {
		if(mResourceType == RESOURCE_VIDEO){
			if(mPlayer != null&&(mVideoPlayerStatus == PLAYER_STATUS_PREPARED || mVideoPlayerStatus == PLAYER_STATUS_PLAYING))
			{
				return mPlayer.isPlaying();
			}
		}
		else if(mResourceType == RESOURCE_AUDIO){
			if(mPlayer != null&&(mAudioPlayerStatus == PLAYER_STATUS_PREPARED || mAudioPlayerStatus == PLAYER_STATUS_PLAYING))
			{
				return mPlayer.isPlaying();
			}
		}
		else if(mResourceType == RESOURCE_VIDEO_AND_AUDIO){
			if(mPlayer != null&&(mVideoPlayerStatus == PLAYER_STATUS_PREPARED || mVideoPlayerStatus == PLAYER_STATUS_PLAYING)&&(mAudioPlayerStatus == PLAYER_STATUS_PREPARED || mAudioPlayerStatus == PLAYER_STATUS_PLAYING))
			{
				return mPlayer.isPlaying();
			}
		}
		
		return false;
	}

	@Override
	public void replay() {
		if (mResourceType == RESOURCE_AUDIO && mJsAudioUrl != null) {
			initMp3MediaPlayer(mJsAudioUrl);
		}
		if(mResourceType==RESOURCE_VIDEO_AND_AUDIO&&mJsAudioUrl!=null&&mJsUrl!=null){
			initMixMediaPlayer(mJsAudioUrl, mJsUrl);
		}
		if (mResourceType == RESOURCE_VIDEO && mJsUrl != null) {
			initMediaPlayer(mJsUrl, mJsLeft, mJsTop, mJsWidth, mJsHeight);
		}
	}
	/**
	 * Public audio entry: like the video init, it stores the corrected URL and defers to
	 * handlerPlay, but shows no waiting view.
	 */
	public void initMp3MediaPlayer(final String url) {
		if (mAct == null||mIsRequestStoped) {
			return;
		}
		mAudioPlayerStatus = PLAYER_STATUS_INITING;
		mResourceType = RESOURCE_AUDIO;
		mJsAudioUrl=correctPlayUrl(url);
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideSurfaceVisiable();
				delayPlay();
			}
		});
		
	}

	/**
	 * Marks audio as playing; the waiting view is left as it is.
	 */
	private void startAudioPlayback() {
		if (mPlayer != null) {
			mPlayer.start();
			mAudioPlayerStatus = PLAYER_STATUS_PLAYING;
		}
	}


	/**
	 * Unlike video, the audio player is created immediately after its surface is placed rather
	 * than in surfaceCreated.
	 */
	private void initMp3Player(String url) {
		Log.i("info", "2 one init play url is " + url);
		if (!Vitamio.isInitialized(mAct)) {
			return;
		}
		Log.i("info", "3 two init play url is " + url);
		stopMp3Player();
		stopVideoPlayer();
		releaseMp3Player();
		releaseVideoPlayer();
		releaseAVideoPlayer();
		doCleanUp();
		// Audio still needs a (1x1) surface, in full-screen and in windowed mode alike.
		if(!createSurfaceView()){
			return;
		}
		createAudioPlayer(url);
	}
	/**
	 * Audio status goes to INITING before creation; setup failures are reported through
	 * onAudioErrorListener, as on the video side.
	 */
	private void createAudioPlayer(String url) {
		if (url != null) {
			mAudioPlayerStatus = PLAYER_STATUS_INITING;
			try {
				if("alibaba".equalsIgnoreCase(mChannelCode)){
					mPlayer = new MediaPlayer(mAct);
				}else{
					mPlayer = new MediaPlayer(mAct);
				}
				
				if (mSurfaceHolder != null) {
					mPlayer.setDisplay(mSurfaceHolder);
				}
				mPlayer.setDataSource(url);
				mPlayer.prepareAsync();
				mPlayer.setOnBufferingUpdateListener(onAudioBufferUpdateListener);
				mPlayer.setOnCompletionListener(onAudioCompletionListener);
				mPlayer.setOnPreparedListener(onAudioPreparedListener);
				mPlayer.setOnErrorListener(onAudioErrorListener);
				mPlayer.setOnInfoListener(onAudioInfoListener);
			} catch (IOException e) {
				onAudioErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				onAudioErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			} catch (SecurityException e) {
				onAudioErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				onAudioErrorListener.onError(mPlayer, 0, 0);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * These act on the shared mPlayer, whichever mode created it.
	 */
	private void stopMp3Player() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}
	private void releaseMp3Player() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	/**
	 * Starts the mixed-mode video stream and marks video as playing, hiding the waiting view.
	 */
	private void startAVideoPlayback() {
		if (mMusicPlayer != null) {
			mMusicPlayer.start();
			mVideoPlayerStatus = PLAYER_STATUS_PLAYING;
			showWaitingLayout(false);
		}
	}


	/**
	 * Only mMusicPlayer is torn down here, so the audio player just created by initMp3Player
	 * survives. doCleanUp still resets both statuses and clears the placement flag before the
	 * video surface is placed.
	 */
	private void initAVideoPlayer(String url) {
		stopAVideoPlayer();
		releaseAVideoPlayer();
		doCleanUp();
		boolean bFlag;
		if(mIsFullScreen){
			bFlag=locationSurfaceView();
		}else{
			bFlag=locationSurfaceView(mJsLeft,mJsTop,mJsWidth,mJsHeight);
		}
		if(!bFlag){
			jsOnError();
			return;
		}
	}

	/**
	 * Reached from surfaceCreated; the status listener reports prepared and errors back.
	 * Exceptions here only reset the video status to UNKNOW and are logged.
	 */
	private void createAVideoPlayer(String url) {
		if (url != null) {
			mVideoPlayerStatus = PLAYER_STATUS_INITING;
			try {
				mMusicPlayer = new MusicPlayer(mAct);
				if (mSurfaceHolder != null) {
					mMusicPlayer.setPlaySurfaceHolder(mSurfaceHolder);
				}
				mMusicPlayer.setStatusListener(mVideoStatusChangedListener);
				mMusicPlayer.setIsPlayImmediatelyOnPrepare(false);
				mMusicPlayer.play(url);
				
			} catch (IllegalArgumentException e) {
				mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
				e.printStackTrace();
			} catch (SecurityException e) {
				mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stops only a prepared or playing stream; one still INITING is left for release to handle.
	 */
	private void stopAVideoPlayer() {
		if (mMusicPlayer != null &&(mVideoPlayerStatus == PLAYER_STATUS_PLAYING || mVideoPlayerStatus == PLAYER_STATUS_PREPARED)) {
			mMusicPlayer.stop();
			mVideoPlayerStatus = PLAYER_STATUS_UNKNOW;
		}
	}

	private void releaseAVideoPlayer() {
		if (mMusicPlayer != null) {
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
	}
	
	
	@Override
	@JavascriptInterface
	public void initMixMediaPlayer(final String audioUrl, final String videoUrl) {
		if (mAct == null||mIsRequestStoped) {
			return;
		}
		mVideoPlayerStatus = PLAYER_STATUS_INITING;
		mAudioPlayerStatus = PLAYER_STATUS_INITING;
		
		mResourceType = RESOURCE_VIDEO_AND_AUDIO;
		
		mJsAudioUrl=correctPlayUrl(audioUrl);
		mJsUrl=correctPlayUrl(videoUrl);
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWaitingLayout(true);
				hideSurfaceVisiable();
				delayPlay();
			}
		});
		
	}
	
	private void initMixPlayer(String audioUrl, String videoUrl) {
		Log.i("info", " one play url is ");
		if(audioUrl==null||videoUrl==null){
			return;
		}
		// The audio stream goes into mPlayer and the video stream into mMusicPlayer. Position,
		// duration and volume calls elsewhere therefore act on the audio side in this mode; seeks
		// move both.
		// The surface the audio init placed is taken away again: the video one replaces it.
		initMp3Player(audioUrl);
		hideSurfaceVisiable();
		// The video surface follows mIsFullScreen and the stored rectangle; its surfaceCreated
		// then builds mMusicPlayer.
		initAVideoPlayer(videoUrl);
	}
	
	/**
	 * Entry point for the speed tick's rewind-to-start case.
	 */
	public void onFastRewindAutoPlay() {
		jsOnFastRewindAutoPlay();
	}

	@Override
	public boolean isNeedReplay() {
		return isPlaying();
	}
	
}
