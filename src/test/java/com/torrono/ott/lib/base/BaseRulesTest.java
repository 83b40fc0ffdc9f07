/*
 * Checks the layers under the shell's jobs without an activity: DownloadController's stop, resume,
 * cancel and failure; SimpleHttpUtil.postJson; AndroidUpdateUtil's failure message; and FileUtil's
 * appending log file. Download runs report through the two listener fields into shared lists, and
 * waitStatus idles the main looper until a wanted status shows up. tearDown cancels every download
 * so none carries into the next test.
 */
package com.torrono.ott.lib.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrono.ott.erge.AppRun;
import com.torrono.ott.lib.base.common.comm.download.DownloadController;
import com.torrono.ott.lib.base.common.comm.download.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.base.common.comm.download.IOnProgressChangeListener;
import com.torrono.ott.lib.base.common.util.AndroidUpdateUtil;
import com.torrono.ott.lib.base.common.util.FileUtil;
import com.torrono.ott.lib.base.common.util.SimpleHttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and error paths under the app shell's jobs. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    private static final String FILES = "http://127.0.0.1:18080/api/files/";

    private StubServer mServer;
    /**
     * Both lists are filled from the listeners and read by waitStatus. They are synchronized, and
     * the flag is volatile, so writes and reads may come from different threads.
     */
    private final List<Integer> mStatus = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<long[]> mProgress = Collections.synchronizedList(new ArrayList<long[]>());
    private volatile boolean mStopOnFirstBytes; // stop the download once the first bytes are written

    private final IOnProgressChangeListener mProgressListener = new IOnProgressChangeListener() {
        public void onProgressChange(long position, long total) {
            mProgress.add(new long[] {position, total});
            // Stops only once per arming. The first report with bytes written stops the big.bin
            // download and clears the flag, so a later run goes to the end unless the test sets
            // the flag again.
            if (position > 0 && mStopOnFirstBytes) {
                DownloadController.getInstance().stopDownload(FILES + "big.bin");
                mStopOnFirstBytes = false;
            }
        }
    };

    private final IOnDownLoadStatusChangeListener mStatusListener = new IOnDownLoadStatusChangeListener() {
        public void onDownloadStatusChange(String url, int status) {
            mStatus.add(status);
        }
    };

    @Before
    public void setUp() {
        mServer = StubServer.start();
        mServer.reset();
    }

    @After
    public void tearDown() {
        DownloadController.getInstance().cancelAllDownload();
        mServer.reset();
    }

    /**
     * Returns what idleUntil returns, which is true once the status is among those reported.
     */
    private boolean waitStatus(final int status) {
        return AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return mStatus.contains(status);
            }
        });
    }

    // Downloads: stop keeps the part and a new start resumes it (Range); cancel deletes a stopped one's part; a missing file fails.
    @Test
    public void downloadStopResumeCancelAndFailures() throws Exception {
        // Uses 1048576 seeded random bytes, so a stop on the first bytes leaves a part shorter
        // than the whole and the result can be compared exactly.
        byte[] data = new byte[1024 * 1024];
        new Random(11).nextBytes(data);
        mServer.addFile("big.bin", data);
        DownloadController dc = DownloadController.getInstance();
        String url = FILES + "big.bin";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/big.bin");

        mStopOnFirstBytes = true;
        dc.startDownload(url, file.getPath(), 0, 0, 0, null, mProgressListener, mStatusListener);
        assertTrue(waitStatus(4));
        // The part on disk after the stop must be neither empty nor the whole file.
        long part = file.length();
        assertTrue(part > 0 && part < data.length);

        mProgress.clear();
        // The same url and path start again. The first progress report must already stand at the
        // part's length out of 1048576, and the last at 1048576 of 1048576.
        dc.startDownload(url, file.getPath(), 0, 0, 0, null, mProgressListener, mStatusListener);
        assertTrue(waitStatus(2));
        assertArrayEquals(new long[] {part, data.length}, mProgress.get(0));
        assertArrayEquals(new long[] {data.length, data.length}, mProgress.get(mProgress.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // mStatus is cleared so the earlier statuses cannot satisfy the next wait; mProgress is
        // left as it is because nothing reads it again.
        mStatus.clear();
        mStopOnFirstBytes = true;
        dc.startDownload(url, file.getPath(), 0, 0, 0, null, mProgressListener, mStatusListener);
        assertTrue(waitStatus(4));
        assertTrue(file.exists());
        dc.cancelDownload(url); // a stopped download's part goes too
        assertTrue(mStatus.contains(5));
        assertFalse(file.exists());

        mStatus.clear();
        // A url the server does not have must end in status 3.
        dc.startDownload(FILES + "none.bin", file.getPath(), 0, 0, 0, null, mProgressListener, mStatusListener);
        assertTrue(waitStatus(3));
    }

    // The update check's HTTP: the reply becomes a Map with whole numbers as Integer; an HTTP error or no server gives null.
    @Test
    public void postJsonMapsReplyOrGivesNull() {
        mServer.setNewestVersion("3.1.0", "新版", false, new byte[1]);
        Map<?, ?> reply = SimpleHttpUtil.postJson("http://127.0.0.1:18080/api/apk-version/check", Map.class, "channelCode", "letv", "code", "3.0.9");
        // Whole numbers in the reply come back as Integer, so they are compared with
        // Integer.valueOf.
        assertEquals(Integer.valueOf(2), reply.get("flag"));
        assertEquals("3.1.0", reply.get("newVersionCode"));
        // Without the code argument, the server's error body still maps to a Map holding an error
        // code, not to null.
        reply = SimpleHttpUtil.postJson("http://127.0.0.1:18080/api/apk-version/check", Map.class, "channelCode", "letv");
        assertEquals(Integer.valueOf(110004), reply.get("code"));
        // A path the server does not serve and port 1, where nothing listens, both give null.
        assertNull(SimpleHttpUtil.postJson("http://127.0.0.1:18080/api/nothing-here", Map.class, "a", 1));
        assertNull(SimpleHttpUtil.postJson("http://127.0.0.1:1/api/apk-version/check", Map.class, "a", 1));
    }

    // The APK download: a missing file reports what 3 (failed), never 2.
    @Test
    public void apkDownloadFailureReportsFailed() {
        final List<Integer> what = new ArrayList<Integer>();
        // The handler sits on the main looper, so its messages arrive only while idleUntil drives
        // that looper, on the test's own thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                what.add(msg.what);
            }
        };
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.apk");
        new AndroidUpdateUtil(handler, FILES + "app-9.apk", apk.getPath()).startAppDownload();
        assertTrue(AppRun.idleUntil(new AppRun.Condition() {
            public boolean met() {
                return what.contains(3);
            }
        }));
        assertFalse(what.contains(2));
    }

    // Crash log file: none reads as null, saves append, delete removes.
    @Test
    public void crashLogFileAppendsAndDeletes() throws Exception {
        // A path that has never been written reads as null, not as empty text. After two appends
        // it reads as both pieces in order.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs/uncaught.txt").getPath();
        assertNull(FileUtil.getString(path));
        FileUtil.addString(path, "第一次崩溃\n");
        FileUtil.addString(path, "second crash\n");
        assertEquals("第一次崩溃\nsecond crash\n", FileUtil.getString(path));
        FileUtil.deleteFile(path);
        assertNull(FileUtil.getString(path));
    }
}
