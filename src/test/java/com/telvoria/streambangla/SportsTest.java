/*
 * Drives the Sports activity, where no interstitial unit id is available, so InterstitialAd.load
 * reports a failure and a tap starts Display directly. The tests cover three cases. First, the
 * grid and banner once the feed and database have answered. Second, the hidden spinner and error
 * toast when every https request fails. Third, that a destroyed Sports instance no longer receives
 * database updates. Each test creates the manifest's providers first, and any database write is
 * undone in a finally block, because the server data outlives the test.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sports against the stand-in server's feed and its project-default-rtdb database, which has no interstitial. */
@RunWith(RobolectricTestRunner.class)
public class SportsTest {

    @Before
    public void start() throws Exception {
        Host.createProviders();
    }

    @Test
    public void listsTheFeedAndOpensDisplayAtOnce() throws Exception {
        // Cleared so that the final assertion proves the tap set the URL.
        Display.Video_url = "";
        Sports sports = Robolectric.buildActivity(Sports.class).setup().get();
        // The banner's value shows that the database has answered; the failed interstitial load
        // is reported just after.
        assertTrue(Host.loop(() -> sports.gridview.getChildCount() == 2 && sports.bannerUnitId != null, 15000));
        // The extra half second lets the failed load arrive before the tap, so the tap takes the
        // path with no ad.
        Host.loop(() -> false, 500);
        assertEquals(Arrays.asList("Sports One", "Sports Two"), Host.names(sports.gridview));
        ViewGroup banner = sports.findViewById(R.id.banner_Container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        sports.gridview.getChildAt(1).findViewById(R.id.imageid).performClick();
        // The intent is read without any looping, which shows that the click started Display
        // synchronously.
        Intent intent = shadowOf(sports).getNextStartedActivity();
        assertEquals(Display.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://channels.example/stream/live.ts", Display.Video_url);
    }

    @Test
    public void feedFailureHidesTheSpinnerAndSaysSo() throws Exception {
        // Nothing listens on port 1, so every https request fails as it does without a network.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Both properties are needed to route https through the unreachable proxy. They are
        // cleared in finally because system properties persist for the rest of the JVM's tests.
        System.setProperty("https.proxyPort", "1");
        try {
            Sports sports = Robolectric.buildActivity(Sports.class).setup().get();
            assertTrue(Host.loop(() -> sports.progressbar.getVisibility() == View.GONE, 10000));
            // The failure path must do both things: hide the spinner and show feed_error as the
            // latest toast.
            assertEquals(sports.getString(R.string.feed_error), ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void tapsAndCloseLeaveNoDatabaseListenerBehind() throws Exception {
        ActivityController<Sports> closed = Robolectric.buildActivity(Sports.class).setup();
        Sports sports = closed.get();
        assertTrue(Host.loop(() -> sports.gridview.getChildCount() == 2 && sports.bannerUnitId != null, 15000));
        // Both rows are tapped on the instance that is about to be destroyed, so any listener
        // added by a tap must also be gone after destroy.
        sports.gridview.getChildAt(0).findViewById(R.id.imageid).performClick();
        sports.gridview.getChildAt(1).findViewById(R.id.imageid).performClick();
        closed.pause().stop().destroy();

        // The open instance is the control. It must see the write, so a null on the closed one
        // means its listener is gone, not that the write never arrived.
        Sports open = Robolectric.buildActivity(Sports.class).setup().get();
        String interstitial = "https://project-default-rtdb.example/interstitial";
        String unitId = "ca-app-pub-4444444444444444/6666666666";
        try {
            Host.write(interstitial, unitId);
            assertTrue(Host.loop(() -> unitId.equals(Host.field(open, "interstitialUnitId")), 10000));
            assertNull(Host.field(sports, "interstitialUnitId"));
        } finally {
            // This removes the location again, so other Sports tests still get a failed
            // interstitial load.
            Host.write(interstitial, null);
        }
    }
}
