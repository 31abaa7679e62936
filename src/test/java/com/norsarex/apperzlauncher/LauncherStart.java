/*
 * Installs seven example apps, starts MainActivity through its full lifecycle, then moves the
 * pager to each of the three pages with no scroll animation. After each move it lets the main
 * looper run for one second of clock time and draws the decor view into a bitmap, which it writes
 * out as a PNG. Native graphics mode makes the drawing real, so the files show actual pixels.
 */
package com.norsarex.apperzlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.norsarex.apperzlauncher.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start command (mvn test -Dtest=LauncherStart): opens the launcher in the Android
 * host with a few apps installed and saves each page as target/launcher-page-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void openLauncher() throws Exception {
        Host.prepare();
        // Package names are the labels lowercased under com.example, for example "Maps" becomes
        // com.example.maps.
        for (String app : new String[]{"Calendar", "Camera", "Clock", "Maps", "Music", "Phone", "Settings"}) {
            Host.installApp("com.example." + app.toLowerCase(), app);
        }
        // setup drives create, start and resume, so the pager and its first pages exist before the
        // loop.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int page = 0; page < 3; page++) {
            // false jumps straight to the page, so the one-second idle below covers only loading
            // and layout, not a scroll animation.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's measured size, which exists only because setup
            // already laid out the window.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // FileOutputStream fails if the target directory is missing, so the test expects to
            // run from the project root after a build has created it.
            try (OutputStream out = new FileOutputStream("target/launcher-page-" + page + ".png")) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
