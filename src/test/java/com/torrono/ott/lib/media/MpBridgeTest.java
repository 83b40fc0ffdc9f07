/*
 * Checks the page's mp bridge on each player kind chosen through BaseConfig.MEDIA_PLAYER_TYPE,
 * with ShadowMediaPlayer playing media registered by url. launch sets the type, registers three
 * media with their lengths, records every new platform player in PLAYERS, starts the app and finds
 * the main frame and the waiting bar beside the page. Tests call the bridge as the page would and
 * move the main looper clock with idle. player(url) finds the live player for a source and
 * surface() finds the SurfaceView the bridge added.
 */
package com.torrono.ott.lib.media;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.RecordingWebView;
import com.torrono.ott.erge.activity.WelcomeActivity;
import com.torrono.ott.lib.base.config.BaseConfig;
import com.torrono.util.media.RTSPMediaService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mp bridge as the page calls it, for each MEDIA_PLAYER_TYPE. A 1920x1080
 * screen, so page rects on 1280x720 are scaled by 1.5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi", shadows = RecordingWebView.class)
public class MpBridgeTest {
	private static final String VIDEO = "http://127.0.0.1:18080/media/song.mp4";
	private static final String AUDIO = "http://127.0.0.1:18080/media/song.mp3";
	private static final String BROKEN = "http://127.0.0.1:18080/media/broken.mp4";

	/**
	 * Gives a fresh folder per test, used for the local copy in checkAudio.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private ActivityController<WelcomeActivity> mController;
	private WelcomeActivity mAct;
	private FrameLayout mMain;
	private View mWaiting;

	private JsMediaPlayerInterface launch(int type) {
		// Set before launch, because the bridge object found after start must be the one for this
		// type.
		BaseConfig.MEDIA_PLAYER_TYPE = type;
		// Lengths are in ms: a 60 s video and a 90 s audio, which the bridge reports in seconds as
		// 60 and 90.
		media(VIDEO, 60000);
		media(AUDIO, 90000);
		// plays 3 s, then fails
		media(BROKEN, 60000).scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// PLAYERS is static, so it is emptied and the create listener is set again on every
		// launch.
		PLAYERS.clear();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				PLAYERS.add(shadow);
				// a new platform player plays at full volume, as on a box
				player.setVolume(1f, 1f);
			}
		});
		mController = AppRun.launch();
		mAct = mController.get();
		clearPage();
		mMain = (FrameLayout) AppRun.webView(mAct).getParent();
		// the waiting bar sits just under the page
		mWaiting = mMain.getChildAt(mMain.indexOfChild(AppRun.webView(mAct)) - 1);
		Object mp = AppRun.bridge(mAct, "mp");
		// Gives null when the bridge object is not a JsMediaPlayerInterface; the type 255 test
		// reads the bridge itself instead.
		return mp instanceof JsMediaPlayerInterface ? (JsMediaPlayerInterface) mp : null;
	}

	@After
	public void finish() {
		// mController is null after leave(), which has already destroyed the activity.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	/** The platform players made so far, newest last. */
	private static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Searches newest first and skips players in the END state, so a released player never counts.
	 * A null therefore means every player made for that source has been released.
	 */
	private static ShadowMediaPlayer player(String url) {
		for (int i = PLAYERS.size() - 1; i >= 0; i--) {
			ShadowMediaPlayer player = PLAYERS.get(i);
			if (DataSource.toDataSource(url).equals(player.getDataSource()) && player.getState() != ShadowMediaPlayer.State.END) {
				return player;
			}
		}
		return null;
	}

	private static ShadowMediaPlayer.MediaInfo media(String url, int durationMs) {
		// The second MediaInfo argument is ShadowMediaPlayer's preparation delay in ms, which is
		// why tests idle a little before expecting playback.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		return info;
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock, running every task and player event due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private SurfaceView surface() {
		for (int i = 0; i < mMain.getChildCount(); i++) {
			if (mMain.getChildAt(i) instanceof SurfaceView) {
				return (SurfaceView) mMain.getChildAt(i);
			}
		}
		return null;
	}

	/** The surface is created, as the window system does once the view is laid out. */
	private SurfaceView createSurface() {
		SurfaceView view = surface();
		if (view != null) {
			// The callbacks are copied first, so a callback that changes the holder's list while
			// running does not disturb the loop.
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}
		return view;
	}

	/** Starts the play (Vitamio waits 500 ms) with its surface created. */
	private SurfaceView surfaceReady() {
		// 600 ms covers the 500 ms wait, then the surface is created, then 200 ms more lets
		// preparation and start finish.
		idle(600);
		SurfaceView view = createSurface();
		idle(200);
		return view;
	}


	private static boolean pageGot(String event) {
		for (String url : RecordingWebView.LOADED) {
			// Events reach the page in single quotes inside a loaded URL, so the event name is
			// matched with its quotes.
			if (url.contains("'" + event + "'")) {
				return true;
			}
		}
		return false;
	}

	private static void clearPage() {
		RecordingWebView.LOADED.clear();
	}

	/** On one player: full screen, controls and times in seconds, window, end and error. */
	private void checkVideo(JsMediaPlayerInterface mp, boolean hasSpeed) {
		// A zero position and size mean full screen, which the asserts check as 1920x1080.
		mp.initMediaPlayer(VIDEO, 0, 0, 0, 0);
		assertEquals(View.VISIBLE, mWaiting.getVisibility());
		SurfaceView view = surfaceReady();
		assertNotNull(view);
		assertEquals(1920, view.getLayoutParams().width);
		assertEquals(1080, view.getLayoutParams().height);
		// Index 0 puts the video under every other child of the frame, the page included.
		assertEquals(0, mMain.indexOfChild(view));
		assertTrue(mp.isPlaying());
		assertEquals(View.GONE, mWaiting.getVisibility());
		assertEquals(60, mp.getMediaDuration());

		// Seeks to 30 s. After 2 s of play the time is 32, it stays 32 through 5 s of pause, and 3
		// s after resume it is 35.
		mp.playByTime(0, 30);
		idle(2000);
		assertEquals(32, mp.getCurrentPlayTime());
		mp.pause();
		idle(5000);
		assertEquals(32, mp.getCurrentPlayTime());
		assertFalse(mp.isPlaying());
		mp.resume();
		idle(3000);
		assertEquals(35, mp.getCurrentPlayTime());
		assertTrue(mp.getCurrentPosition() >= 35000);

		if (hasSpeed) {
			// At speed 2 for 2.5 s the time must reach at least 39 from 35. Speed 0 returns to
			// normal play, and the rewind is checked only for moving back.
			mp.fastForward(2);
			idle(2500);
			assertTrue("fast forward moves on", mp.getCurrentPlayTime() >= 39);
			mp.fastForward(0);
			assertTrue(mp.isPlaying());
			int before = mp.getCurrentPlayTime();
			mp.fastRewind(-2);
			idle(2500);
			assertTrue("rewind moves back", mp.getCurrentPlayTime() < before);
			mp.fastRewind(0);
			assertTrue(mp.isPlaying());
		}

		// the end reaches the page
		idle(70000);
		// 70 s of idling passes the 60 s length wherever playback stands.
		assertTrue(pageGot("EVENT_MEDIA_END"));

		// a window on the 1280x720 page, scaled to the screen
		mp.initMediaPlayer(VIDEO, 640, 360, 320, 180);
		// The window at 640,360 sized 320x180 on the page comes out as margins 960,540 and size
		// 480x270, each value times 1.5.
		view = surfaceReady();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(960, lp.leftMargin);
		assertEquals(540, lp.topMargin);
		assertEquals(480, lp.width);
		assertEquals(270, lp.height);
		assertTrue(mp.isPlaying());
		mp.stop();
		idle(100);
		assertFalse(mp.isPlaying());
		// After stop, the surface is removed from the frame.
		assertNull(surface());

		// an error while playing reaches the page
		clearPage();
		// BROKEN fails 3 s into play, so 4 s of idling after the start lets the error reach the
		// page.
		mp.initMediaPlayer(BROKEN, 0, 0, 0, 0);
		surfaceReady();
		idle(4000);
		assertTrue(pageGot("EVENT_MEDIA_ERROR"));
		mp.stop();
		idle(100);
		// play, stop, play, stop: the page and the waiting bar stay
		assertNotNull(AppRun.webView(mAct));
		assertEquals(mMain, mWaiting.getParent());
	}

	@Test
	public void videoOnThePlatformPlayer() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_ORGINAL);
		// MEDIA_TYPE_ORGINAL gives a JsMusicPlayer.
		assertTrue(mp instanceof JsMusicPlayer);
		checkVideo(mp, true);
	}

	@Test
	public void videoOnVitamio() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_VITAMIO);
		assertTrue(mp instanceof JsVitamioPlayer);
		checkVideo(mp, true);
	}

	@Test
	public void videoOnTheTwRtspPlayer() {
		// Type 3 is passed as a bare number and gives a JsTwRtspPlayer.
		JsMediaPlayerInterface mp = launch(3);
		assertTrue(mp instanceof JsTwRtspPlayer);
		checkVideo(mp, true);
	}

	private static void assertVolume(String url, float left, float right) {
		assertEquals(left, player(url).getLeftVolume(), 0f);
		assertEquals(right, player(url).getRightVolume(), 0f);
	}

	/** On one player: volume, audio only, channel, mute, a local copy, audio with video. */
	private void checkAudio(JsMediaPlayerInterface mp, boolean hasMute) throws Exception {
		AudioManager am = (AudioManager) mAct.getSystemService(Activity.AUDIO_SERVICE);
		// A volume above the stream's maximum is capped at that maximum.
		mp.setVolume(7);
		assertEquals(7, mp.getVolume());
		mp.setVolume(1000);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), mp.getVolume());

		mp.initMediaPlayer(AUDIO, 0);
		idle(800);
		assertTrue(mp.isPlaying());
		assertEquals(90, mp.getMediaDuration());
		// nothing covers the page for audio
		SurfaceView view = surface();
		// There must be either no surface or one at most a pixel wide, so the page stays
		// uncovered.
		assertTrue(view == null || view.getLayoutParams().width <= 1);

		assertEquals(JsMediaPlayerInterface.CHANNEL_STEREO, mp.getCurrentAudioChannel());
		// Switching goes stereo, left, stereo. Left sets the player volumes to 1 and 0, and stereo
		// sets them back to 1 and 1.
		mp.switchAudioChannel();
		assertEquals(JsMediaPlayerInterface.CHANNEL_LEFT, mp.getCurrentAudioChannel());
		assertVolume(AUDIO, 1f, 0f);
		mp.switchAudioChannel();
		assertEquals(JsMediaPlayerInterface.CHANNEL_STEREO, mp.getCurrentAudioChannel());
		assertVolume(AUDIO, 1f, 1f);
		if (hasMute) {
			mp.setMuteFlag(1);
			assertVolume(AUDIO, 0f, 0f);
			mp.setMuteFlag(0);
			assertVolume(AUDIO, 1f, 1f);
		}

		// a downloaded copy (name matched without case) is played instead of the url
		File local = mTmp.newFolder("cache");
		// The copy is registered with 45 s, so a duration of 45 shows it was played and not the 90
		// s url. The uppercase name still matches song.mp3.
		File copy = new File(local, "SONG.MP3");
		assertTrue(copy.createNewFile());
		media(copy.getPath(), 45000);
		// relocatePlayUrl points later plays at that folder. It still holds for the mix below,
		// where the audio's 45 s sets the duration.
		mp.relocatePlayUrl(local.getPath());
		mp.initMediaPlayer(AUDIO, 0);
		idle(800);
		assertTrue(player(copy.getPath()).isReallyPlaying());
		assertEquals(45, mp.getMediaDuration());

		// audio with video: both start together, the audio leads time and end
		mp.initMixMediaPlayer(AUDIO, VIDEO);
		surfaceReady();
		assertTrue(player(copy.getPath()).isReallyPlaying());
		assertTrue(player(VIDEO).isReallyPlaying());
		assertEquals(45, mp.getMediaDuration());
		// pause and resume act on both players at once.
		mp.pause();
		assertFalse(player(copy.getPath()).isReallyPlaying());
		assertFalse(player(VIDEO).isReallyPlaying());
		mp.resume();
		assertTrue(player(copy.getPath()).isReallyPlaying());
		assertTrue(player(VIDEO).isReallyPlaying());
		// 46 s passes the 45 s audio, so the end event comes from the audio while the 60 s video
		// still has time left.
		idle(46000);
		assertTrue(pageGot("EVENT_MEDIA_END"));
		mp.stop();
		idle(100);
	}

	@Test
	public void audioOnThePlatformPlayer() throws Exception {
		checkAudio(launch(JsPlayerHelper.MEDIA_TYPE_ORGINAL), true);
	}

	@Test
	public void audioOnVitamio() throws Exception {
		checkAudio(launch(JsPlayerHelper.MEDIA_TYPE_VITAMIO), true);
	}

	@Test
	public void audioOnTheTwRtspPlayer() throws Exception {
		checkAudio(launch(3), false);
	}

	/** Mute: on the platform player it holds for the next media; on the TW player it reaches the player. */
	@Test
	public void muteFlagHoldsAndReachesThePlayer() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_ORGINAL);
		mp.setMuteFlag(1);
		mp.initMediaPlayer(AUDIO, 0);
		idle(300);
		assertVolume(AUDIO, 0f, 0f);
		leave();

		// On type 3 the flag is set after playback has started, and it changes the live player's
		// volumes both ways.
		mp = launch(3);
		mp.initMediaPlayer(AUDIO, 0);
		idle(300);
		mp.setMuteFlag(1);
		assertVolume(AUDIO, 0f, 0f);
		mp.setMuteFlag(0);
		assertVolume(AUDIO, 1f, 1f);
	}

	/**
	 * Destroys the activity and drops the controller so finish() does not destroy it again; a
	 * later launch sets a new one.
	 */
	private void leave() {
		mController.pause().stop().destroy();
		mController = null;
	}

	private String nextService(boolean started) {
		ShadowApplication app = shadowOf(mAct.getApplication());
		// Both calls take the intent out of the shadow's record, so each service start or stop can
		// be read only once.
		Intent intent = started ? app.getNextStartedService() : app.getNextStoppedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The home key and leaving the activity stop playback. */
	@Test
	public void homeKeyAndLeavingStopPlayback() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_ORGINAL);
		mp.initMediaPlayer(VIDEO, 0, 0, 0, 0);
		surfaceReady();
		assertTrue(mp.isPlaying());
		// The homekey broadcast must stop playback, release the player and remove the surface,
		// without the activity being left.
		mAct.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle(100);
		assertFalse(mp.isPlaying());
		assertNull(player(VIDEO));
		assertNull(surface());

		mp.initMediaPlayer(AUDIO, 0);
		idle(300);
		assertTrue(mp.isPlaying());
		// Leaving the activity releases the audio player as well.
		leave();
		assertFalse(mp.isPlaying());
		assertNull(player(AUDIO));
	}

	/** Type 2: rtsp plays while the RTSP service runs; release stops the service. */
	@Test
	public void skyworthPlaysRtspBesideItsService() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_SKYWORTH);
		assertTrue(mp instanceof JsSkyworthPlayer);
		// For this type the RTSP service starts with the activity, before any media.
		assertEquals(RTSPMediaService.class.getName(), nextService(true));
		String live = "rtsp://127.0.0.1:18080/live/1";
		// An rtsp url plays like the others once it is registered, here with a length of 600 s.
		media(live, 600000);
		mp.initMediaPlayer(live, 0, 0, 0, 0);
		surfaceReady();
		assertTrue(player(live).isReallyPlaying());
		leave();
		assertNull(player(live));
		assertEquals(RTSPMediaService.class.getName(), nextService(false));
	}

	/** Type 255: the page asks which player fits and switches; the old one stops. */
	@Test
	public void pageChoosesThePlayer() {
		// With type 255 the mp bridge is a JsPlayer, which the page asks for a recommendation and
		// then switches with initJsPlayer.
		launch(255);
		JsPlayer mp = (JsPlayer) AppRun.bridge(mAct, "mp");
		// Here the recommendation is MEDIA_TYPE_ORGINAL, and the RTSP service is started all the
		// same.
		assertEquals(JsPlayer.MEDIA_TYPE_ORGINAL, mp.getRecommendPlayer());
		assertEquals(RTSPMediaService.class.getName(), nextService(true));
		mp.initJsPlayer(JsPlayer.MEDIA_TYPE_VITAMIO);
		mp.initMediaPlayer(VIDEO, 0, 0, 0, 0);
		surfaceReady();
		assertTrue(mp.isPlaying());
		assertEquals(60, mp.getMediaDuration());

		// Switching type must release the playing video and its surface before the next play.
		mp.initJsPlayer(JsPlayer.MEDIA_TYPE_SKYWORTH);
		idle(100);
		assertNull(player(VIDEO));
		assertNull(surface());
		mp.initMediaPlayer(AUDIO, 0);
		idle(300);
		assertTrue(mp.isPlaying());
		assertEquals(90, mp.getMediaDuration());
		leave();
		assertNull(player(AUDIO));
		// Destroying the activity stops the RTSP service that was started at launch.
		assertEquals(RTSPMediaService.class.getName(), nextService(false));
	}

	/**
	 * Counts only SurfaceViews that are direct children of the main frame.
	 */
	private int surfaces() {
		int count = 0;
		for (int i = 0; i < mMain.getChildCount(); i++) {
			count += mMain.getChildAt(i) instanceof SurfaceView ? 1 : 0;
		}
		return count;
	}

	/** Vitamio: audio with video shows one full-screen surface and seeks both; audio plays after a window. */
	@Test
	public void vitamioMixedAndAfterAWindow() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_VITAMIO);
		mp.initMixMediaPlayer(AUDIO, VIDEO);
		SurfaceView view = surfaceReady();
		assertEquals(1, surfaces());
		assertEquals(1920, view.getLayoutParams().width);
		assertTrue(player(VIDEO).isReallyPlaying());
		// One seek moves both players: 30 s plus 1 s of play puts each at 31 in whole seconds.
		mp.playByTime(0, 30);
		idle(1000);
		assertEquals(31, player(AUDIO).getCurrentPositionRaw() / 1000);
		assertEquals(31, player(VIDEO).getCurrentPositionRaw() / 1000);

		// a window, then audio: the audio plays and nothing of the earlier plays is left running
		mp.initMediaPlayer(VIDEO, 640, 360, 320, 180);
		surfaceReady();
		// A play started after a windowed video releases that video's player.
		mp.initMediaPlayer(AUDIO, 0);
		idle(800);
		assertTrue(mp.isPlaying());
		assertNull(player(VIDEO));
	}

	/** Vitamio: a stop while audio (alone or with video) still prepares holds; nothing plays after it. */
	@Test
	public void vitamioStopWhilePreparing() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_VITAMIO);
		mp.initMediaPlayer(AUDIO, 0);
		// 550 ms is just past the 500 ms wait, so the stop lands while the audio is still
		// preparing.
		idle(550);
		mp.stop();
		idle(300);
		assertNull(player(AUDIO));
		assertFalse(mp.isPlaying());

		// the audio is ready first, the video after it
		mp.initMixMediaPlayer(AUDIO, VIDEO);
		idle(550);
		// The surface is created before the stop, so the video has begun preparing too; afterwards
		// no player and no surface remain.
		createSurface();
		mp.stop();
		idle(300);
		assertNull(player(AUDIO));
		assertNull(player(VIDEO));
		assertEquals(0, surfaces());
	}

	/** Vitamio: a url the player cannot open reaches the page, and a stop given before it does not block the next play. */
	@Test
	public void vitamioUrlItCannotOpen() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_VITAMIO);
		mp.initMediaPlayer("http://127.0.0.1:18080/media/none.mp4", 0, 0, 0, 0);
		// The stop comes before the failing url is handled, yet the error still reaches the page,
		// the waiting bar is hidden and the next play starts normally.
		mp.stop();
		surfaceReady();
		assertTrue(pageGot("EVENT_MEDIA_ERROR"));
		assertEquals(View.GONE, mWaiting.getVisibility());
		mp.initMediaPlayer(VIDEO, 0, 0, 0, 0);
		surfaceReady();
		assertTrue(mp.isPlaying());

		clearPage();
		// An audio url the player cannot open reports the error as well.
		mp.initMediaPlayer("http://127.0.0.1:18080/media/none.mp3", 0);
		idle(800);
		assertTrue(pageGot("EVENT_MEDIA_ERROR"));
	}

	/** TW: a second audio with video takes the place of the first one's surface. */
	@Test
	public void twMixedAgainLeavesOneSurface() {
		JsMediaPlayerInterface mp = launch(3);
		mp.initMixMediaPlayer(AUDIO, VIDEO);
		surfaceReady();
		// The second mix takes the first one's place, so one surface remains and its video plays.
		mp.initMixMediaPlayer(AUDIO, VIDEO);
		surfaceReady();
		assertEquals(1, surfaces());
		assertTrue(player(VIDEO).isReallyPlaying());
	}

	@Test
	public void recommendedPlayerByChannelAndModel() {
		// For these inputs the recommendation follows either the channel or the model name, and a
		// null channel or null model gives MEDIA_TYPE_ORGINAL.
		assertEquals(JsPlayer.MEDIA_TYPE_SKYWORTH, JsPlayerUtil.getRecommendMediaPlayer("skyworth", "MiBOX3"));
		assertEquals(JsPlayer.MEDIA_TYPE_SKYWORTH, JsPlayerUtil.getRecommendMediaPlayer("letv", "Skyworth 8H"));
		assertEquals(JsPlayer.MEDIA_TYPE_VITAMIO, JsPlayerUtil.getRecommendMediaPlayer("alibaba", "MagicBox"));
		assertEquals(JsPlayer.MEDIA_TYPE_ORGINAL, JsPlayerUtil.getRecommendMediaPlayer("letv", null));
		assertEquals(JsPlayer.MEDIA_TYPE_ORGINAL, JsPlayerUtil.getRecommendMediaPlayer(null, "MiBOX3"));
	}

	/** Platform player: a url it cannot open, a stop while preparing, fast forward / rewind at the ends. */
	@Test
	public void platformPlayerEdges() {
		JsMediaPlayerInterface mp = launch(JsPlayerHelper.MEDIA_TYPE_ORGINAL);
		// An unregistered url fails to open: the error reaches the page, the waiting bar hides and
		// nothing plays.
		mp.initMediaPlayer("http://127.0.0.1:18080/media/none.mp4", 0, 0, 0, 0);
		surfaceReady();
		assertTrue(pageGot("EVENT_MEDIA_ERROR"));
		assertEquals(View.GONE, mWaiting.getVisibility());
		assertFalse(mp.isPlaying());

		mp.initMediaPlayer(VIDEO, 0, 0, 0, 0);
		// Only 10 ms pass, so the stop comes while the video is still preparing; a second later
		// nothing of it is left.
		idle(10);
		assertNotNull(createSurface());
		mp.stop();
		idle(1000);
		assertNull(player(VIDEO));
		assertFalse(mp.isPlaying());
		assertNull(surface());
		assertEquals(View.GONE, mWaiting.getVisibility());

		clearPage();
		mp.initMediaPlayer(AUDIO, 0);
		idle(300);
		// From 80 s at speed 3, 3 s of fast forward reach the 90 s end, and the time then reads
		// 89, one below the length.
		mp.playByTime(0, 80);
		idle(10);
		mp.fastForward(3);
		idle(3000);
		assertTrue(pageGot("EVENT_MEDIA_END"));
		assertFalse(mp.isPlaying());
		assertEquals(89, mp.getCurrentPlayTime());
		// a speed of 0 plays on
		mp.fastRewind(-4);
		mp.fastRewind(0);
		assertTrue(mp.isPlaying());
		mp.playByTime(0, 10);
		idle(10);
		// From 10 s the rewind reaches the start, and the page gets EVENT_MEDIA_REWIND_AUTO_PLAY
		// as play goes on.
		mp.fastRewind(-4);
		idle(3000);
		assertTrue(pageGot("EVENT_MEDIA_REWIND_AUTO_PLAY"));
		assertTrue(mp.isPlaying());
		// 10 s, 2 s, the start after 1 s, then 2 s of play
		assertEquals(2, mp.getCurrentPlayTime());
	}
}
