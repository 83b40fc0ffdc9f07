/*
 * Launches the manifest's launcher activity on a 1280x720 landscape TV configuration and prints
 * whether the EPG page opened and which object stands behind each of three JavaScript bridge
 * names. It then draws the window into a PNG, and the native graphics mode is what makes the drawn
 * bitmap hold real pixels.
 */
package com.torrono.ott.erge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrono.ott.erge.activity.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: the test command runs *Test classes only). Starts the stub server, launches the
 * manifest's launcher activity under Robolectric, runs its handlers, prints what the app did and saves
 * the screen as target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        WelcomeActivity activity = AppRun.launch().get();
        if (AppRun.webView(activity) == null) {
            System.out.println("The EPG page was not opened.");
        } else {
            System.out.println("EPG page loaded: " + AppRun.lastLoaded(activity));
            // A null from AppRun.bridge is printed as none, so a missing bridge is reported and
            // the run goes on.
            for (String name : new String[] {"android", "mp", "orderHandle"}) {
                Object bridge = AppRun.bridge(activity, name);
                System.out.println("JavaScript bridge '" + name + "': " + (bridge == null ? "none" : bridge.getClass().getName()));
            }
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which under the configured qualifiers
        // is 1280x720; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create parent
        // folders.
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to target/start-screen.png");
    }
}
