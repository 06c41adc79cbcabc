/*
 * Launches the activity named by the activity property and waits until every grid row has its
 * thumbnail. It then prints each row's name and thumbnail state and saves a PNG of the window
 * under target. With tap set, it clicks that row's thumbnail, builds the started activity from the
 * captured intent, and prints Display's URL, player state and item count, followed by a second
 * screenshot. With fullscreen set, it then clicks the full-screen icon and prints the requested
 * orientation and banner state. No Host.loop result is asserted, so timeouts show up only in the
 * printed output.
 */
package com.telvoria.streambangla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.google.android.exoplayer2.Player;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its user does, with Robolectric as the host. Surefire runs it only when it is
 * named: stubs/server/start && mvn -q test -Dtest=StartApp -Dactivity=Bangla -Dtap=0
 * (-Dfullscreen=true then clicks the full-screen icon).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.createProviders();
        // The name is resolved inside this test's package, so any activity class there can be
        // launched; the default is Bangla.
        String name = System.getProperty("activity", "Bangla");
        Activity launcher = Robolectric.buildActivity(
                Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class))
                .setup().get();
        GridView grid = launcher.findViewById(R.id.gridview);
        // The row count must be positive as well, since an empty grid would otherwise pass with
        // zero of zero thumbnails loaded.
        Host.loop(() -> grid.getChildCount() > 0 && grid.getChildCount() == Host.loadedThumbnails(grid), 15000);
        List<String> names = Host.names(grid);
        for (int row = 0; row < names.size(); row++) {
            System.out.println(row + ": " + names.get(row) + ", thumbnail "
                    + (Host.thumbnailLoaded(grid, row) ? "loaded" : "missing"));
        }
        screenshot(launcher, name);
        if (System.getProperty("tap") == null) {
            return;
        }
        grid.getChildAt(Integer.parseInt(System.getProperty("tap"))).findViewById(R.id.imageid).performClick();
        Host.loop(() -> shadowOf(launcher).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Robolectric does not start the activity from the intent, so it is built here with that
        // intent. The cast requires the tapped row to lead to Display.
        Display display = (Display) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Host.loop(() -> display.player.getPlaybackState() == Player.STATE_READY, 5000);
        System.out.println("Display.Video_url: " + Display.Video_url);
        // The array is indexed by ExoPlayer's state constants, which run from 1 to 4, so index 0
        // is left blank.
        String[] states = {"", "STATE_IDLE", "STATE_BUFFERING", "STATE_READY", "STATE_ENDED"};
        System.out.println("player: " + states[display.player.getPlaybackState()] + ", media items: "
                + display.player.getMediaItemCount());
        screenshot(display, "Display");
        if (Boolean.getBoolean("fullscreen")) {
            display.findViewById(R.id.exo_fullscreen_icon).performClick();
            Host.loop(() -> false, 500);
            System.out.println("requested orientation: " + (display.getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait")
                    + ", banner: " + (display.banner.getVisibility() == View.VISIBLE ? "visible" : "gone"));
        }
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap and writes it as target/<name>.png. The
     * class's NATIVE graphics mode makes the drawing produce real pixels.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        Host.loop(() -> false, 500); // lets Picasso's fade-in end
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
