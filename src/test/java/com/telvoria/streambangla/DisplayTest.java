/*
 * Checks the Display player activity. The URL in Display.Video_url becomes a single media item,
 * and playback reaching READY hides the progress bar. The banner unit id follows live database
 * writes, pause and resume toggle playWhenReady, and the full-screen icon swaps orientation,
 * banner visibility and player height. The first test builds and destroys a separate Display
 * first, so that it can later show that a destroyed instance no longer hears database changes.
 */
package com.telvoria.streambangla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    @Test
    public void playsTheStreamWithABanner() throws Exception {
        // The .ts instance only has to yield one media item. It is kept as other so that, after
        // its destroy, the write below can show that its bannerUnitId stays unchanged.
        Display.Video_url = "https://tv-channels.example/stream/live.ts";
        ActivityController<Display> other = Robolectric.buildActivity(Display.class).setup();
        assertEquals(1, other.get().player.getMediaItemCount());
        other.pause().stop().destroy();

        // The .m3u8 URL is the HLS case, and it too must give exactly one item.
        Display.Video_url = "https://tv-channels.example/stream/live.m3u8";
        ActivityController<Display> controller = Robolectric.buildActivity(Display.class).setup();
        Display display = controller.get();
        assertEquals("the HLS source alone", 1, display.player.getMediaItemCount());
        assertTrue(Host.loop(() -> display.player.getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals(View.GONE, display.progressBar.getVisibility());
        assertTrue(Host.loop(() -> display.banner.getChildCount() == 1, 5000));
        assertTrue(display.banner.getChildAt(0) instanceof AdView);
        assertEquals("ca-app-pub-1111111111111111/3333333333", display.bannerUnitId);
        String banner = "https://tv-channels-default-rtdb.example/banner";
        String unitId = "ca-app-pub-1111111111111111/4444444444";
        // The write changes shared server data, so the finally block restores the unit id asserted
        // above; without it, later runs would read the new value.
        try {
            Host.write(banner, unitId);
            assertTrue(Host.loop(() -> unitId.equals(display.bannerUnitId), 5000));
            assertNotEquals("the closed Display heard the change", unitId, other.get().bannerUnitId);
        } finally {
            Host.write(banner, "ca-app-pub-1111111111111111/3333333333");
        }

        // The controller's lifecycle calls must switch playWhenReady off on pause and back on at
        // resume, on the same player instance.
        controller.pause();
        assertFalse(display.player.getPlayWhenReady());
        controller.resume();
        assertTrue(display.player.getPlayWhenReady());
    }

    /**
     * The xhdpi qualifier fixes the density at 2, which makes the portrait pixel height exact. An
     * empty Video_url is enough here, because only the controls are exercised.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void fullScreenIconTogglesLandscapeAndBack() {
        Display.Video_url = "";
        Display display = Robolectric.buildActivity(Display.class).setup().get();
        View icon = display.findViewById(R.id.exo_fullscreen_icon);

        // The same icon works in both directions, so the second click must undo every change that
        // the first one made.
        icon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, display.getRequestedOrientation());
        assertEquals(View.GONE, display.banner.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, display.playerView.getLayoutParams().height);

        icon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, display.getRequestedOrientation());
        assertEquals(View.VISIBLE, display.banner.getVisibility());
        assertEquals("550 dp at density 2", 1100, display.playerView.getLayoutParams().height);
    }
}
