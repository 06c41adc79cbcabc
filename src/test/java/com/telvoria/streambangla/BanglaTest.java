/*
 * Drives the Bangla activity and checks three results once its feed and database have answered:
 * the grid holds two named channels with loaded thumbnails, a tap opens Display only after the
 * interstitial is dismissed, and the ads app id and banner unit come from the database. Each test
 * creates the manifest's providers and clears Display.Video_url before building the activity.
 * Everything arrives asynchronously, so the tests poll the main looper through Host.loop instead
 * of asserting at once.
 */
package com.telvoria.streambangla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bangla against the stand-in server's feed and its tv-channels-default-rtdb database. */
@RunWith(RobolectricTestRunner.class)
public class BanglaTest {
    private Bangla bangla;

    @Before
    public void start() throws Exception {
        // Called before buildActivity so that the activity finds its providers in place when it
        // starts.
        Host.createProviders();
        // Cleared so that the URL assertion in the tap test can pass only if the tap set it, not
        // if an earlier test left it behind.
        Display.Video_url = "";
        bangla = Robolectric.buildActivity(Bangla.class).setup().get();
    }

    @Test
    public void listsTheFeedWithThumbnails() throws Exception {
        assertTrue(Host.loop(() -> Host.loadedThumbnails(bangla.gridview) == 2, 15000));
        assertEquals(Arrays.asList("Bangla One", "Bangla Two"), Host.names(bangla.gridview));
        assertEquals(View.GONE, bangla.progressbar.getVisibility());
    }

    @Test
    public void tapShowsTheInterstitialThenOpensDisplay() throws Exception {
        // Waiting for mInterstitialAd as well means the tap meets a loaded ad. InterstitialAd.show
        // posts its dismissal to the main looper, so Display starts only once the looper runs
        // again.
        assertTrue(Host.loop(() -> bangla.gridview.getChildCount() == 2 && Host.field(bangla, "mInterstitialAd") != null, 15000));
        bangla.gridview.getChildAt(1).findViewById(R.id.imageid).performClick();
        assertNull("Display waits for the ad's dismissal", shadowOf(bangla).peekNextStartedActivity());
        assertTrue(Host.loop(() -> shadowOf(bangla).peekNextStartedActivity() != null, 2000));
        Intent intent = shadowOf(bangla).getNextStartedActivity();
        assertEquals(Display.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://tv-channels.example/stream/live.ts", Display.Video_url);
    }

    @Test
    public void appIdAndBannerComeFromTheDatabase() throws Exception {
        assertTrue(Host.loop(() -> bangla.adsAppId != null && bangla.bannerUnitId != null, 15000));
        assertEquals("ca-app-pub-1111111111111111~1111111111", bangla.adsAppId);
        ViewGroup banner = bangla.findViewById(R.id.banner_Container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
