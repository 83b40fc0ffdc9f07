/*
 * Drives the whole app shell under Robolectric against the StubServer: the startup config and
 * crash-log upload, the version check with its dialogs and APK download, the EPG address and user
 * id, closing on a call or the home key, the exit dialog and the welcome screen. Each test
 * launches WelcomeActivity through launch(), which records the controller so tearDown can destroy
 * every activity still alive. setUp resets the server and the record of loaded URLs first. Tests
 * change static BaseConfig fields to pick a branch and reach dialog buttons by numeric view ids.
 */
package com.torrono.ott.lib.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.RecordingWebView;
import com.torrono.ott.erge.R;
import com.torrono.ott.erge.activity.WelcomeActivity;
import com.torrono.ott.lib.base.common.view.UpdateDialog;
import com.torrono.ott.lib.base.common.view.VersionDialog;
import com.torrono.ott.lib.base.config.BaseConfig;
import com.velvabex.ott.lib.interaction.webview.WebInteractor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the app shell, run from the start as on a box. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BaseJobsTest {

    private StubServer mServer;
    /**
     * Holds every controller launched in a test, in launch order. Tests index it, as with get(0)
     * or get(1), to close an earlier activity before the next launch.
     */
    private final List<ActivityController<WelcomeActivity>> mControllers = new ArrayList<ActivityController<WelcomeActivity>>();

    @Before
    public void setUp() {
        mServer = StubServer.start();
        mServer.reset();
        // LOADED is static and collects every URL a RecordingWebView loads, so it is cleared here
        // to make index 0 the first load of this test.
        RecordingWebView.LOADED.clear();
    }

    @After
    public void tearDown() {
        BaseConfig.CHANNEL_CODE = "letv"; // anhui_sarft would end the JVM on pause
        for (ActivityController<WelcomeActivity> c : mControllers) {
            // Only activities still alive go through pause, stop and destroy, because a test may
            // already have destroyed some itself.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        mServer.reset();
    }

    private WelcomeActivity launch() {
        // The controller is recorded before the activity is handed back, so tearDown still finds
        // it if the test fails right after.
        ActivityController<WelcomeActivity> c = AppRun.launch();
        mControllers.add(c);
        return c.get();
    }

    /**
     * Only drains the main looper. It is used with AppRun.exits so that anything the broadcasts
     * queued is handled inside the call that watches for the app ending.
     */
    private static final Runnable IDLE = new Runnable() {
        public void run() {
            ShadowLooper.idleMainLooper();
        }
    };

    /**
     * Reaches the welcome layout by position. The content frame's first child must be a ViewGroup
     * whose own first child is that RelativeLayout, or the casts throw ClassCastException.
     */
    private static RelativeLayout welcome(WelcomeActivity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        return (RelativeLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    // The start loads config.txt; a crash is saved by CrashHandler, posted (1001) at the next start and deleted on code 0.
    @Test
    public void startLoadsConfigAndUploadsSavedCrashLog() {
        assertEquals("http://127.0.0.1:18080/epg/", BaseConfig.EPG_SERVER);
        assertEquals("http://127.0.0.1:18080/api/apk-version/check", BaseConfig.APK_UPDATE_URL);

        // External storage is marked mounted so the public DCIM folder, where the crash log is
        // expected, counts as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "uncaught.txt");
        // The app's installed default handler is called directly with a test exception.
        // AppRun.exits must report that this ended the app, and the log file must exist
        // afterwards.
        assertTrue(AppRun.exits(new Runnable() {
            public void run() {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
            }
        }));
        assertTrue(log.isFile());

        // idleUntil keeps idling until the upload has deleted the file; the server's last crash
        // log must then hold the exception's class and message.
        RuntimeEnvironment.getApplication().onCreate(); // the next start
        assertTrue(AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return !log.exists();
            }
        }));
        assertTrue(mServer.lastCrashLog().contains("IllegalStateException: boom in test"));
    }

    // A newer version shows the version dialog; update downloads the APK with progress and opens the installer.
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The APK is 300 KiB of bytes from a seeded Random, so the downloaded file can be compared
        // byte for byte with what the server served.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        mServer.setNewestVersion("9.9.9", "修复播放;新增儿歌", false, apk);
        final WelcomeActivity a = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionDialog && dialog.isShowing());
        // The dialog text carries the installed version 1.0.0 against 9.9.9, and one of the notes
        // given to the server must appear as its own text.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("检测到新版本 ：1.0.0->9.9.9，便于您的使用体验，请立即升级！"));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("新增儿歌"));
        assertTrue(RecordingWebView.LOADED.get(0).startsWith("http://127.0.0.1:18080/epg/login.jsp?1=1&user_id=")); // not forced: EPG goes on

        // Clicking the view with id 102014 must close the version dialog and leave an UpdateDialog
        // showing, which then runs the download.
        dialog.findViewById(102014).performClick();
        assertFalse(dialog.isShowing());
        final Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        // A one-element array carries the intent out of the anonymous Condition.
        // getNextStartedActivity consumes each intent, so the one found must be kept when it is
        // first seen.
        final Intent[] installer = new Intent[1];
        assertTrue(AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                installer[0] = shadowOf(a).getNextStartedActivity();
                return installer[0] != null;
            }
        }));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The installer's data path must lie in getApkSaveDir and hold exactly the served bytes.
        // By then the update dialog has closed, with its ProgressBar left at 100.
        File file = new File(installer[0].getData().getPath());
        assertEquals(new File(a.getApkSaveDir()), file.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertFalse(update.isShowing());
        assertEquals(100, find(update.getWindow().getDecorView(), ProgressBar.class).getProgress());
    }

    /** A box without external storage: no download or storage folder, no external cache folder. */
    @Implements(Environment.class)
    public static class NoExternalStorage extends ShadowEnvironment {
        /**
         * The public folders and the storage root point under a root folder that does not exist,
         * and the app cache folder list is empty, so nothing writable turns up on external
         * storage.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File("/no-external-storage/" + type);
        }

        @Implementation
        protected static File getExternalStorageDirectory() {
            return new File("/no-external-storage");
        }

        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            return new File[0];
        }
    }

    // A newer version without external storage: no save folder, so the version dialog says so and the EPG goes on; the page's download folder is ""
    @Test
    @Config(shadows = NoExternalStorage.class)
    public void newerVersionWithoutExternalStorage() {
        // Ten bytes are enough for the APK, since this test never downloads it.
        mServer.setNewestVersion("9.9.9", "新增儿歌", false, new byte[10]);
        WelcomeActivity a = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionDialog && dialog.isShowing());
        // This wording differs from the one shown when storage exists; it is the message for a
        // missing save folder.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("有新版本 9.9.9 升级,如果不升级部分功能可能无法正常使用."));
        assertNull(a.getApkSaveDir());
        assertEquals("", ((WebInteractor) AppRun.bridge(a, "android")).getDownloadCacheDir());
    }

    // A forced update holds the EPG (cancel closes the dialog); no answer from the server goes on to the EPG.
    @Test
    public void forcedUpdateHoldsEpgAndNoAnswerGoesOn() {
        mServer.setNewestVersion("2.0", "必须升级", true, new byte[10]);
        // The activity is built directly and recorded by hand, so the test can wait for the
        // VersionDialog itself with idleUntil.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        mControllers.add(c);
        assertTrue(AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof VersionDialog;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the view with id 102013 must only close the dialog. After idling there is still
        // no web view, so the forced update keeps the EPG from loading.
        dialog.findViewById(102013).performClick();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertNull(AppRun.webView(c.get()));

        // A check path the server does not serve gives no usable answer, and the next launch must
        // then load the login page.
        BaseConfig.APK_UPDATE_URL = "http://127.0.0.1:18080/api/no-such-check";
        WelcomeActivity a = launch();
        assertNotNull(AppRun.webView(a));
        assertTrue(AppRun.lastLoaded(a).startsWith("http://127.0.0.1:18080/epg/login.jsp?1=1&user_id="));
    }

    // The EPG address carries a user id that stays the same; on domybox it is the box's device code.
    @Test
    public void epgAddressCarriesStableUserId() {
        WelcomeActivity a = launch();
        String url = AppRun.lastLoaded(a);
        // The user id must be 32 lowercase hex digits. The address is also passed as the assert
        // message, so a mismatch prints it.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/epg/login\\.jsp\\?1=1&user_id=[0-9a-f]{32}&source=ott"));
        mControllers.get(0).pause().stop().destroy();
        // A launch after the first activity was destroyed must give the same URL, so the id is
        // kept across starts and not made anew.
        assertEquals(url, AppRun.lastLoaded(launch()));

        // Clearing app_user_info drops the kept id. With ANDROID_ID and the channel code then set,
        // the next launch must use the ANDROID_ID value itself as the user id.
        a.getSharedPreferences("app_user_info", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "domy0042");
        BaseConfig.CHANNEL_CODE = "domybox";
        assertEquals("http://127.0.0.1:18080/epg/login.jsp?1=1&user_id=domy0042&source=ott", AppRun.lastLoaded(launch()));
    }

    // An incoming call and HOME close the app only when IS_CLOSE_ON_HOMEKEY_PRESSED; the watcher ends with the activity.
    @Test
    public void callAndHomeKeyCloseAppWhenConfigured() {
        final WelcomeActivity a = launch();
        // Setting the ringing state on the TelephonyManager shadow notifies the registered call
        // listeners, and exits reports whether that ended the app.
        final Runnable ring = new Runnable() {
            public void run() {
                TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
                shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
            }
        };
        BaseConfig.IS_CLOSE_ON_HOMEKEY_PRESSED = false;
        assertFalse(AppRun.exits(ring));
        assertFalse(a.isFinishing());
        BaseConfig.IS_CLOSE_ON_HOMEKEY_PRESSED = true;
        assertTrue(AppRun.exits(ring));
        assertTrue(a.isFinishing());
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE); // a new listener is told the current state
        mControllers.get(0).pause().stop().destroy();

        WelcomeActivity b = launch();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        BaseConfig.IS_CLOSE_ON_HOMEKEY_PRESSED = false;
        // With the flag off, neither the recentapps reason nor the homekey reason closes the app.
        b.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        b.sendBroadcast(home);
        assertFalse(AppRun.exits(IDLE));
        assertFalse(b.isFinishing());
        BaseConfig.IS_CLOSE_ON_HOMEKEY_PRESSED = true;
        // With the flag on, globalactions is still ignored, and of these reasons only recentapps
        // ends the app.
        b.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        assertFalse(AppRun.exits(IDLE));
        b.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(AppRun.exits(IDLE));
        assertTrue(b.isFinishing());
        mControllers.get(1).pause().stop(); // HomeWatcher stops with the activity
        // The same homekey intent now finds no watcher, so nothing ends.
        b.sendBroadcast(home);
        assertFalse(AppRun.exits(IDLE));
    }

    // On anhui_sarft key 200 opens the exit dialog: cancel stays, confirm closes the app.
    @Test
    public void exitDialogOnKey200() throws Exception {
        final WelcomeActivity a = launch();
        // The channel code is set after launch, so it is read when the key arrives and not at
        // start; tearDown sets it back.
        BaseConfig.CHANNEL_CODE = "anhui_sarft";
        // The key listener is taken from the web view and called directly with key code 200 on
        // ACTION_DOWN.
        final View.OnKeyListener keys = AppRun.keyListener(AppRun.webView(a));
        keys.onKey(AppRun.webView(a), 200, new KeyEvent(KeyEvent.ACTION_DOWN, 200));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(texts(exit.getWindow().getDecorView()).contains("您确定退出应用？"));
        // View 100011 must close the dialog and leave the activity running. View 100010, in a
        // second and new dialog, must end the app.
        exit.findViewById(100011).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        keys.onKey(AppRun.webView(a), 200, new KeyEvent(KeyEvent.ACTION_DOWN, 200));
        final Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != exit && again.isShowing());
        assertTrue(AppRun.exits(new Runnable() {
            public void run() {
                again.findViewById(100010).performClick();
            }
        }));
        assertTrue(a.isFinishing());
    }

    // Welcome background from the cache inside its dates, else welcome_bg; the version text when configured.
    @Test
    public void welcomeBackgroundAndVersionText() throws Exception {
        WelcomeActivity a = launch();
        RelativeLayout welcome = welcome(a);
        // With no cache entry, the background comes from R.drawable.welcome_bg and the first child
        // shows the version text.
        assertEquals(R.drawable.welcome_bg, shadowOf(welcome.getBackground()).getCreatedFromResId());
        assertEquals("版本：1.0.0", ((TextView) welcome.getChildAt(0)).getText().toString());
        mControllers.get(0).pause().stop().destroy();

        // A 32x18 PNG goes into the cache folder. Its path is stored with a window from one minute
        // ago to one hour ahead, so the current time falls inside it.
        File png = new File(a.getCacheDir(), "bg.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        long now = System.currentTimeMillis();
        a.getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE).edit().putLong("beginDate", now - 60000)
                .putLong("endDate", now + 3600000).putString("path", png.getPath()).commit();
        BaseConfig.IS_SHOW_VERSION_CODE = false;
        welcome = welcome(launch());
        // A width of 32 proves the cached bitmap was used. No children means no version text is
        // shown while IS_SHOW_VERSION_CODE is false.
        assertEquals(32, ((BitmapDrawable) welcome.getBackground()).getBitmap().getWidth());
        assertEquals(0, welcome.getChildCount());
        mControllers.get(1).pause().stop().destroy();

        // Moving endDate to one second ago puts the current time outside the window, so the next
        // launch falls back to welcome_bg although the file is still there.
        a.getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE).edit().putLong("endDate", now - 1000).commit();
        welcome = welcome(launch());
        assertEquals(R.drawable.welcome_bg, shadowOf(welcome.getBackground()).getCreatedFromResId());
    }



    /**
     * Collects the text of every TextView under a view, depth first and in child order. Views that
     * are neither a TextView nor a ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first view of the given type in depth-first order, the view itself included, or
     * null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
