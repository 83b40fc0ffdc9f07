/*
 * Runs voice input end to end through the WebInteractor registered under the page's android bridge
 * name. The test makes SpeechRecognizer hear text, and the callbacks the page received are read
 * back from RecordingWebView's record of loaded URLs. setUp launches the app, initializes the
 * input and fixes the options each test starts from; tearDown destroys the activity. Each call
 * into the input is followed by idling the main looper, so the callbacks have reached the page
 * before the asserts read them.
 */
package com.torrono.ott.lib.flytek;

import android.os.Looper;

import com.iflytek.cloud.SpeechRecognizer;
import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.activity.WelcomeActivity;
import com.torrono.ott.erge.RecordingWebView;
import com.velvabex.ott.lib.interaction.webview.WebInteractor;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice input through the page's `android` bridge: the words heard reach the page as Epg.flytek callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class FlytekVoiceTest {

    private ActivityController<WelcomeActivity> mController;
    private WebInteractor mAndroid;

    @Before
    public void setUp() {
        RecordingWebView.LOADED.clear();
        mController = AppRun.launch();
        mAndroid = (WebInteractor) AppRun.bridge(mController.get(), "android");
        mAndroid.initIflytekInput();
        // The first value is the wait for speech to begin. In noSpeechEndsWithError a value of
        // 2000 gives the error between 1900 and 2100 ms.
        mAndroid.setTimeParams("3000", "5000");
        mAndroid.setHasPunctuation(false);
        mAndroid.setOnlyNotifyAtEndOfSpeech(false);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    /**
     * Lists every URL loaded so far that carries a speech result, in load order. The record is
     * cleared only in setUp, so it grows through a test.
     */
    private static List<String> results() {
        return RecordingWebView.matching("Epg.flytek.onFlytekSpeechResult(");
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // a sentence heard in two segments comes back whole, with its pinyin initials in capitals
    @Test
    public void speechReachesPageAsWholeSentenceWithInitials() {
        mAndroid.startRecog();
        idle();
        assertEquals(1, RecordingWebView.matching("Epg.flytek.onFlytekBeginOfSpeech()").size());

        // hear returns true when a started session takes the words, and each argument is handed
        // over as a separate segment.
        assertTrue(SpeechRecognizer.hear("中国 好声音", "第2季！"));
        idle();
        assertEquals(1, RecordingWebView.matching("Epg.flytek.onFlytekEndOfSpeech()").size());
        List<String> results = results();
        // With end-only notification off, each segment gives a result: the first segment alone,
        // then the sentence so far. The space and the full-width exclamation mark are dropped, and
        // the first segment's five characters give five capital initials.
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).contains("onFlytekSpeechResult('中国好声音', 'ZGHSY')"));
        assertTrue(results.get(1), results.get(1).contains("onFlytekSpeechResult('中国好声音第2季', 'ZGHSYD2J')"));
    }

    // setOnlyNotifyAtEndOfSpeech reports once, the whole text; punctuation follows setHasPunctuation,
    // and the initials keep letters and digits only; a new session starts from nothing
    @Test
    public void onlyAtEndOfSpeechAndPunctuation() {
        mAndroid.setOnlyNotifyAtEndOfSpeech(true);
        mAndroid.setHasPunctuation(true);
        idle();
        mAndroid.startRecog();
        idle();
        // The comma and the full stop stay in the text but not in the initials. The initials keep
        // the Latin letters and the digit as they are.
        SpeechRecognizer.hear("看 CCTV5，", "体育频道。");
        idle();
        List<String> results = results();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains("onFlytekSpeechResult('看CCTV5，体育频道。', 'KCCTV5TYPD')"));

        mAndroid.setOnlyNotifyAtEndOfSpeech(false);
        mAndroid.setHasPunctuation(false);
        mAndroid.startRecog();
        idle();
        // A segment of only spaces adds nothing, and the full stop is dropped because punctuation
        // is off again. The earlier session's result is still in the record, so this result is the
        // second.
        SpeechRecognizer.hear("   ", "新闻。");
        idle();
        results = results();
        assertEquals(2, results.size());
        assertTrue(results.get(1), results.get(1).contains("onFlytekSpeechResult('新闻', 'XW')"));
    }

    // releaseIflytekInput, then initIflytekInput: nothing listens in between, and the new input hears
    @Test
    public void releaseThenInitAgain() {
        // After release, a started recognition takes nothing and hear returns false.
        mAndroid.releaseIflytekInput();
        mAndroid.startRecog();
        idle();
        assertFalse(SpeechRecognizer.hear("新闻"));
        mAndroid.initIflytekInput();
        mAndroid.startRecog();
        idle();
        assertTrue(SpeechRecognizer.hear("新闻"));
        idle();
        assertEquals(1, results().size());
    }

    // no speech: stopRecog before anything is heard, or nothing heard within vad_bos (setTimeParams),
    // ends the session with end of speech and a speech error
    @Test
    public void noSpeechEndsWithError() {
        mAndroid.startRecog();
        idle();
        // Stopping before anything was heard ends the session with error 10118, and hearing
        // afterwards is refused.
        mAndroid.stopRecog();
        idle();
        assertEquals(1, RecordingWebView.matching("Epg.flytek.onFlytekSpeechError(10118,").size());
        assertEquals(false, SpeechRecognizer.hear("晚了"));

        // With a first value of 2000, no new error has come at 1900 ms and one has by 2100 ms.
        // That makes two errors and two ends of speech in this test.
        mAndroid.setTimeParams("2000", "1000");
        mAndroid.startRecog();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, RecordingWebView.matching("Epg.flytek.onFlytekSpeechError(10118,").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, RecordingWebView.matching("Epg.flytek.onFlytekSpeechError(10118,").size());
        assertEquals(2, RecordingWebView.matching("Epg.flytek.onFlytekEndOfSpeech()").size());
        assertEquals(0, results().size());
    }
}
