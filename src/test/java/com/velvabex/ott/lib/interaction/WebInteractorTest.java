/*
 * Tests the page-facing bridges of the welcome activity. Each test calls launch, takes the
 * "android" WebInteractor (and once the "orderHandle" CsOrderInteractor), and calls it the way
 * page script would. Results are checked from return values or from the javascript: and page URLs
 * RecordingWebView records, which setUp empties so counts start at zero. Tests that change system
 * properties or the channel do so before launch, since the values are taken while the activity
 * starts. tearDown empties the key bindings, restores the "letv" channel and ends the activity.
 */
package com.velvabex.ott.lib.interaction;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torrono.ott.erge.AppRun;
import com.torrono.ott.erge.RecordingWebView;
import com.torrono.ott.erge.activity.WelcomeActivity;
import com.torrono.ott.lib.base.config.BaseConfig;
import com.torrono.ott.lib.base.web.JsCommonUtil;
import com.velvabex.ott.lib.interaction.webview.CsOrderInteractor;
import com.velvabex.ott.lib.interaction.webview.WebInteractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The page's `android` and `orderHandle` bridges, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class, qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class WebInteractorTest {

    private ActivityController<WelcomeActivity> mController;
    private WelcomeActivity mActivity;
    /**
     * Set by launch, which every test calls first.
     */
    private WebInteractor mAndroid;

    @Before
    public void setUp() {
        // LOADED is static, so without this, waitLoaded counts would include loads from earlier
        // tests.
        RecordingWebView.LOADED.clear();
    }

    /**
     * Kept out of setUp so a test can set properties and the channel before the activity starts.
     */
    private void launch() {
        mController = AppRun.launch();
        mActivity = mController.get();
        mAndroid = (WebInteractor) AppRun.bridge(mActivity, "android");
    }

    @After
    public void tearDown() {
        if (mAndroid != null) {
            // An empty object replaces whatever bindings the test set, since a new set replaces
            // the old one.
            mAndroid.setKeyListener("{}");
        }
        // CHANNEL_CODE is static; the default is put back before the activity is ended.
        BaseConfig.CHANNEL_CODE = "letv";
        mController.pause().stop().destroy();
    }

    // a key pressed while the WebView has focus reaches its OnKeyListener (the WebView shadow dispatches nothing)
    private boolean key(int keyCode) {
        WebView view = AppRun.webView(mActivity);
        // The listener's return value is whether the key was consumed.
        return AppRun.keyListener(view).onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static boolean waitLoaded(final int count, final String... parts) {
        return AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                // Returns idleUntil's result, which is false if fewer than count recorded loads
                // ever match the parts; tests assert it.
                return RecordingWebView.matching(parts).size() >= count;
            }
        });
    }

    // bound keys run the page's JS, every key goes to the page when it asks, other keys fire the
    // virtual key event unconsumed; bad JSON is refused and keeps the bindings; reloadHomePage
    @Test
    public void remoteKeys() {
        launch();
        String home = AppRun.lastLoaded(mActivity);
        // Bindings map a key code, written as a string, to the script run on that key;
        // KEYCODE_MENU is 82, so the next press runs Epg.showMenu().
        mAndroid.setKeyListener("{\"82\":\"Epg.showMenu();\",\"menu\":\"x();\"}");
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:Epg.showMenu();", AppRun.lastLoaded(mActivity));

        // DPAD_UP, code 19, is unbound: the listener does not consume it but still loads a
        // fireKeyEvent with 'virtualkeydown', 19.
        assertFalse(key(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(AppRun.lastLoaded(mActivity).contains("Epg.fireKeyEvent(") && AppRun.lastLoaded(mActivity).contains("'virtualkeydown', 19)"));

        // A truncated object and then a JSON array are both refused; the MENU binding still works
        // after them.
        mAndroid.setKeyListener("{\"82\":");
        mAndroid.setKeyListener("[82]");
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:Epg.showMenu();", AppRun.lastLoaded(mActivity));

        mAndroid.setIsHandleAllKeyByEPG(true);
        // The flag is set on a later pass of the looper, so keys are pressed only after the static
        // flag reads true.
        AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG;
            }
        });
        // With the flag on, the same unbound DPAD_UP is consumed and sent as getFireKeyEventJs's
        // script.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(JsCommonUtil.getFireKeyEventJs(KeyEvent.KEYCODE_DPAD_UP), AppRun.lastLoaded(mActivity));
        // a page without onkeydown is sent the key as a keydown event
        assertTrue(AppRun.lastLoaded(mActivity).contains("Object.defineProperty(event, 'keyCode', {value: 19});   _document.dispatchEvent(event);}"));
        // A bound key still runs its own script while the page gets all keys.
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:Epg.showMenu();", AppRun.lastLoaded(mActivity));
        mAndroid.setIsHandleAllKeyByEPG(false);

        // a new binding set replaces the old one
        mAndroid.setKeyListener("{\"4\":\"Epg.back();\"}");
        // The flag is off again and only key 4 is bound now, so MENU is not consumed.
        assertFalse(key(KeyEvent.KEYCODE_MENU));

        mAndroid.reloadHomePage();
        // Two loads of home: the one at launch and the one from reloadHomePage.
        assertTrue(waitLoaded(2, home));
        assertEquals(home, AppRun.lastLoaded(mActivity));
    }

    // device info on the default channel
    @Test
    public void deviceInfo() throws Exception {
        launch();
        // The qualifiers give 1280 by 720 dp at mdpi, where one dp is one pixel.
        assertEquals(1280, mAndroid.getScreenWidth());
        assertEquals(720, mAndroid.getScreenHeight());
        assertEquals("1.0.0", mAndroid.getApkVersionName());
        assertEquals(1, mAndroid.getApkVersionCode());
        assertEquals("letv", mAndroid.getChannelCode());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("00:11:22:aa:bb:cc");
        // The WifiManager's connection info is set to a WifiInfo with a known MAC, which the
        // bridge must return.
        shadowOf((WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("00:11:22:aa:bb:cc", mAndroid.getWifiMacAddr());

        File eth0 = new File("/sys/class/net/eth0/address");
        // The expected value depends on the host running the test: the file's trimmed content
        // where it exists, null otherwise.
        assertEquals(eth0.exists() ? new String(Files.readAllBytes(eth0.toPath())).trim() : null, mAndroid.getEthernetMacAddr());

        // the box's CA card, IP and STB id are read on anhui_sarft only
        assertNull(mAndroid.getCAInfo());
        assertNull(mAndroid.getIpAddr());
        assertNull(mAndroid.getSTBId());
    }

    // on anhui_sarft: CA card, IP, STB id, the CA status receiver, and the network receiver
    @Test
    public void anhuiCaAndNetwork() {
        // The values the bridge reads for the CA card, IP and STB id, set before launch.
        ShadowSystemProperties.override("persist.sys.IpOta.ScardSn", "8002003004");
        ShadowSystemProperties.override("dhcp.eth0.ipaddress", "127.0.0.1");
        ShadowSystemProperties.override("persist.sys.IpOta.Sn", "STB0001");
        BaseConfig.CHANNEL_CODE = "anhui_sarft";
        launch();
        // back to the config's channel, so ending the activity does not end the process
        BaseConfig.CHANNEL_CODE = "letv";
        assertEquals("8002003004", mAndroid.getCAInfo());
        assertEquals("127.0.0.1", mAndroid.getIpAddr());
        assertEquals("STB0001", mAndroid.getSTBId());
        // Before any broadcast, the CA status reads "ready".
        assertEquals("ready", mAndroid.getCAStatus());

        Intent ca = new Intent("cn.ccdt.provider.notification.cas.scardStatusChanged").putExtra("status", "removed");
        // The receiver updates the status on a later pass of the looper, so the test waits for
        // "removed".
        mActivity.sendBroadcast(ca);
        AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return "removed".equals(mAndroid.getCAStatus());
            }
        });
        assertEquals("removed", mAndroid.getCAStatus());

        // An ethernet_state of false fires EVENT_NET_OFF, and true fires EVENT_NET_ON.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("ethernet_state", false));
        assertTrue(waitLoaded(1, "'EVENT_NET_OFF'"));
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("ethernet_state", true));
        assertTrue(waitLoaded(1, "'EVENT_NET_ON'"));
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("other", 1));
        // A connectivity broadcast without ethernet_state fires no event: after idling, there are
        // still exactly two network events.
        ShadowLooper.idleMainLooper();
        assertEquals(2, RecordingWebView.matching("Epg.fireKeyEvent(", "EVENT_NET_").size());
    }

    // storage paths, lists, files, the relocated play url and the WebView cache
    @Test
    public void storage() throws Exception {
        launch();
        File sd = Environment.getExternalStorageDirectory();
        File usb = new File(mActivity.getCacheDir(), "usb1");
        usb.mkdirs();
        StorageManager sm = (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "sd", UserHandle.getUserHandleForUid(0), "mounted").build());
        // Two mounted volumes: the external storage directory and a usb1 folder inside the cache
        // dir.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "usb", UserHandle.getUserHandleForUid(0), "mounted").build());
        String usbPath = usb.getAbsolutePath() + "/";
        // Every volume is listed as an absolute path with a trailing slash, in the order added;
        // the extend list leaves out the external storage directory, and getDiskList returns the
        // same as the extend list.
        assertEquals(new JSONArray(Arrays.asList(sd.getAbsolutePath() + "/", usbPath)).toString(), mAndroid.getAvailableStorageList());
        assertEquals(new JSONArray(Arrays.asList(usbPath)).toString(), mAndroid.getAvailableExtendStorageList());
        assertEquals(mAndroid.getAvailableExtendStorageList(), mAndroid.getDiskList());

        String dir = mAndroid.getDownloadCacheDir();
        assertTrue(dir.endsWith("/") && new File(dir).isDirectory());
        // The download cache dir exists, ends with a slash, and getDownloadCachePath appends the
        // relative path to it.
        assertEquals(dir + "a/b.ts", mAndroid.getDownloadCachePath("a/b.ts"));

        File film = new File(usb, "Film.TS");
        Files.write(film.toPath(), new byte[] {1, 2, 3});
        new File(usb, "sub").mkdir();
        JSONArray names = new JSONArray(mAndroid.getFileNameList(usb.getAbsolutePath()));
        // One file and one subfolder give two entries; isDir is true only for "sub", and path is
        // the absolute path.
        assertEquals(2, names.length());
        for (int i = 0; i < names.length(); i++) {
            JSONObject o = names.getJSONObject(i);
            assertEquals(o.getString("name").equals("sub"), o.getBoolean("isDir"));
            assertEquals(new File(usb, o.getString("name")).getAbsolutePath(), o.getString("path"));
        }
        // A folder that does not exist lists as null; getFile gives null for a folder and for a
        // missing path.
        assertNull(mAndroid.getFileNameList(usb.getAbsolutePath() + "/none"));
        assertEquals(film.getAbsolutePath(), new JSONObject(mAndroid.getFile(film.getAbsolutePath())).getString("file"));
        assertNull(mAndroid.getFile(usb.getAbsolutePath()));
        assertNull(mAndroid.getFile(usb.getAbsolutePath() + "/none"));

        String remote = "http://127.0.0.1:18080/api/files/film.ts";
        // The URL's name film.ts matches the local Film.TS despite case, so the local path is
        // returned; film.tsx has no local match and the URL comes back unchanged.
        assertEquals(usbPath + "Film.TS", mAndroid.getRelocatedPlayUrl(remote, usb.getAbsolutePath()));
        assertEquals(remote + "x", mAndroid.getRelocatedPlayUrl(remote + "x", usb.getAbsolutePath()));

        File cached = new File(mActivity.getCacheDir(), "webviewCache/page.html");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});
        File stored = new File(mActivity.getFilesDir(), "db/web.db");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[] {1});
        // The webviewCache folder in the cache dir and the db folder in the files dir are removed,
        // while other cache content such as usb1/Film.TS stays.
        mAndroid.clearWebViewCache();
        assertFalse(cached.getParentFile().exists());
        assertFalse(stored.getParentFile().exists());
        assertTrue(film.exists());
    }

    // a download writes the file and reports progress and status to the page; bad arguments are refused
    @Test
    public void download() throws Exception {
        launch();
        byte[] data = new byte[300000];
        // Bytes cycle through all 256 values, so the content check catches chunks that are lost or
        // out of order.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        StubServer.start().addFile("clip.ts", data);
        String dir = new File(mActivity.getCacheDir(), "dl").getAbsolutePath() + "/";
        assertEquals(0, mAndroid.startDownload(dir, "http://127.0.0.1:18080/api/files/clip.ts"));
        // Waits for status 2. Status 1 must appear once, the final progress of 300000 of 300000
        // once, and more than two progress reports in all, so progress comes in steps.
        assertTrue(waitLoaded(1, "Epg.onDownloadStatusChanged(", ", 2);"));
        assertArrayEquals(data, Files.readAllBytes(new File(dir + "clip.ts").toPath()));
        assertEquals(1, RecordingWebView.matching("Epg.onDownloadStatusChanged(", ", 1);").size());
        assertEquals(1, RecordingWebView.matching("Epg.onDownloadProgressChanged(300000, 300000);").size());
        assertTrue(RecordingWebView.matching("Epg.onDownloadProgressChanged(").size() > 2);

        // A null folder and a URL without scheme and host are both refused with -1.
        assertEquals(-1, mAndroid.startDownload(null, "http://127.0.0.1:18080/api/files/clip.ts"));
        assertEquals(-1, mAndroid.startDownload(dir, "clip.ts"));
    }

    // a download goes into the folders the bridge gives the page (download folder, storage volumes), nowhere else
    @Test
    public void downloadOnlyIntoStorageFolders() throws Exception {
        launch();
        StubServer.start().addFile("song.mp3", new byte[] {1, 2, 3});
        String url = "http://127.0.0.1:18080/api/files/song.mp3";
        File files = new File(mActivity.getFilesDir(), "dl");
        // A folder under the app's files dir is not one the bridge hands out, so the download is
        // refused and the folder is never created.
        assertEquals(-1, mAndroid.startDownload(files.getPath() + "/", url));
        assertFalse(files.exists());

        File usb = new File(Environment.getExternalStorageDirectory(), "usb1");
        usb.mkdirs();
        StorageManager sm = (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "usb", UserHandle.getUserHandleForUid(0), "mounted").build());
        // Once usb1 is registered as a mounted volume, a download into it is accepted.
        assertEquals(0, mAndroid.startDownload(usb.getPath() + "/", url));
        assertTrue(waitLoaded(1, "Epg.onDownloadStatusChanged(", ", 2);"));
        String path = mAndroid.getDownloadCachePath("songs/song.mp3");
        // A file path from getDownloadCachePath is accepted too, and the file is written at
        // exactly that path.
        assertEquals(0, mAndroid.startDownload(path, url));
        // The count is 2 because the first download's status 2 is still recorded.
        assertTrue(waitLoaded(2, "Epg.onDownloadStatusChanged(", ", 2);"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(usb, "song.mp3").toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
    }

    // stopDownload keeps the part, cancelDownload removes the file, and the same for all downloads
    @Test
    public void stopAndCancelDownloads() throws Exception {
        launch();
        final CountDownLatch release = new CountDownLatch(1);
        // Loopback server on a free port, backlog 10.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        // Each connection gets its own thread, so two downloads can stream at
                        // once.
                        new Thread() {
                            public void run() {
                                try {
                                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                                    // Request headers are read up to the blank line and ignored.
                                    while (!in.readLine().isEmpty()) {
                                    }
                                    OutputStream out = s.getOutputStream();
                                    // 100000 bytes are declared but only 2000 sent, then one byte
                                    // every 20 ms until release, so downloads stay in progress
                                    // while they are stopped or cancelled.
                                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                                    out.write(new byte[2000]);
                                    out.flush();
                                    // then a byte at a time, as a slow line gives it
                                    while (!release.await(20, TimeUnit.MILLISECONDS)) {
                                        out.write(0);
                                        out.flush();
                                    }
                                    s.close();
                                } catch (Exception e) {
                                    // the app hung up
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        serving.start();
        try {
            String base = "http://127.0.0.1:" + server.getLocalPort() + "/";
            String dir = new File(mActivity.getCacheDir(), "slow").getAbsolutePath() + "/";
            File a = new File(dir + "a.bin");
            File b = new File(dir + "b.bin");
            mAndroid.startDownload(dir, base + "a.bin");
            mAndroid.startDownload(dir, base + "b.bin");
            // Both downloads must reach status 1 before either is stopped.
            assertTrue(waitLoaded(2, "Epg.onDownloadStatusChanged(", ", 1);"));
            mAndroid.stopDownload(base + "a.bin");
            assertTrue(waitLoaded(1, "Epg.onDownloadStatusChanged(", ", 4);"));
            mAndroid.cancelDownload(base + "b.bin");
            assertTrue(waitLoaded(1, "Epg.onDownloadStatusChanged(", ", 5);"));
            // The stopped file is kept but shorter than declared; the cancelled one is gone.
            assertTrue(a.exists() && a.length() < 100000);
            assertFalse(b.exists());

            mAndroid.startDownload(dir, base + "c.bin");
            mAndroid.startDownload(dir, base + "d.bin");
            // Four status-1 loads: a and b earlier, then c and d.
            assertTrue(waitLoaded(4, "Epg.onDownloadStatusChanged(", ", 1);"));
            mAndroid.stopAllDownload();
            // Three status-4 loads: a's earlier one, then c and d.
            assertTrue(waitLoaded(3, "Epg.onDownloadStatusChanged(", ", 4);"));
            assertTrue(new File(dir + "c.bin").exists() && new File(dir + "d.bin").exists());
            mAndroid.cancleAllDownload();
            // Four status-5 loads: b's earlier one, then a, c and d. Cancelling all also removes
            // downloads that were already stopped.
            assertTrue(waitLoaded(4, "Epg.onDownloadStatusChanged(", ", 5);"));
            assertFalse(a.exists() || new File(dir + "c.bin").exists() || new File(dir + "d.bin").exists());
        } finally {
            // Releases the writer threads and closes the socket, which ends the accept loop,
            // whether the test passed or not.
            release.countDown();
            server.close();
        }
    }

    // the page leaves its address (setKeyListener "ltEpgUrl"), the third-party order page reports through
    // orderHandle.orderResult, the app goes back there and keeps the result for one getOrderResult
    @Test
    public void thirdPartyOrderPage() throws Exception {
        launch();
        String back = "http://127.0.0.1:18080/epg/detail.jsp?id=7";
        // The ltEpgUrl entry holds the address to go back to; the next call replaces the bindings,
        // yet that address is still used below.
        mAndroid.setKeyListener("{\"ltEpgUrl\":\"" + back + "\",\"4\":\"Epg.back();\"}");
        mAndroid.setKeyListener("{\"82\":\"Epg.showMenu();\"}");
        CsOrderInteractor orderHandle = (CsOrderInteractor) AppRun.bridge(mActivity, "orderHandle");
        orderHandle.orderResult("0", "http://127.0.0.1:18080/cp/result");
        // An order result makes the WebView load the saved address.
        assertEquals(back, AppRun.lastLoaded(mActivity));
        JSONObject result = new JSONObject(mAndroid.getOrderResult());
        assertEquals("0", result.getString("resultCode"));
        assertEquals("http://127.0.0.1:18080/cp/result", result.getString("resultUrl"));
        // The result is given to the page once; a second getOrderResult returns null.
        assertNull(mAndroid.getOrderResult());

        // without an address to go back to, a result changes nothing
        orderHandle.orderResult("1", "http://127.0.0.1:18080/cp/fail");
        assertEquals(back, AppRun.lastLoaded(mActivity));
        assertNull(mAndroid.getOrderResult());
    }

    // gotoActivity, openSetting, exitAPK
    @Test
    public void activityAndExit() {
        launch();
        // Going to the welcome activity's own class does not finish the current one.
        mAndroid.gotoActivity("com.torrono.ott.erge.activity.WelcomeActivity");
        assertFalse(mActivity.isFinishing());
        assertEquals(0, mAndroid.openSetting());
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        // openSetting returns 0 and starts the activity with this class name.
        assertEquals("com.android.settingsEx.MainActivity", started.getComponent().getClassName());
        mAndroid.gotoActivity();
        // gotoActivity with no argument finishes the current activity.
        assertTrue(mActivity.isFinishing());

        // AppRun.exits reports whether running the block ended the process.
        assertTrue("exitAPK did not end the process", AppRun.exits(new Runnable() {
            public void run() {
                mAndroid.exitAPK();
            }
        }));
    }
}
