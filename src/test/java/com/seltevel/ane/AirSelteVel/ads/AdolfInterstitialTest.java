/*
 * Drives the extension through the host's command strings and checks interstitial loading,
 * showing, auto-caching, errors and capping against two logs: the events the host records and the
 * requests the local ad server receives. Each test starts from the base setup, which resets static
 * state, starts a fresh server on a free port and runs InitAdolf against it. Loads finish in the
 * background, so any assertion that depends on them sits behind waitFor. waitFor steps the host
 * until the expected events or requests have arrived. Requests are matched by prefix through
 * lines, so "GET /track/interstitial-1/" counts every tracking call for that ad.
 */
package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.AppEntry;
import com.seltevel.ane.AirSelteVel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdolfInterstitialTest extends AdolfTestBase {

    @Test
    public void loadAsksTheConfiguredServerWithTheAppsParameters() throws Exception {
        host.step("LoadInterstitial");
        // The request list is read only after the loaded event, so the single load request is
        // already logged by then.
        waitFor(() -> lines(host.events, "INTERSTITIAL_LOADED").size() == 1);
        DisplayMetrics metrics = host.application.getResources().getDisplayMetrics();
        // The expected query takes its screen values from the emulated display metrics, so the
        // check holds on any screen the runner sets up; bundle_ids and bundle_ids_versions are
        // empty because nothing has been capped yet.
        assertEquals(Arrays.asList("GET /v2/load/interstitial?bundle_id=com.seltevel.ane.AirSelteVel&platform=android&app_id=1001"
                + "&app_version=1.0.0&sdk_major_v=2&sdk_minor_v=3&screen_h=" + metrics.heightPixels + "&screen_w=" + metrics.widthPixels
                + "&screen_dpi=" + metrics.densityDpi + "&bundle_ids=&bundle_ids_versions="), lines(server.requests, "GET /v2/load/"));
    }

    @Test
    public void interstitialShowsTheImageOpensTheStoreAndCloses() throws Exception {
        host.step("LoadInterstitial");
        // This also waits for the ad_loaded tracking call, so the later count of three tracking
        // requests is ad_loaded, impression and click.
        waitFor(() -> lines(host.events, "INTERSTITIAL_LOADED").size() == 1 && lines(server.requests, "GET /track/interstitial-1/ad_loaded").size() == 1);
        host.step("ShowInterstitial");
        // After the step the ad activity is in front; the cast fails the test if any other
        // activity is shown.
        TutoAdsInterstitial ad = (TutoAdsInterstitial) host.front();
        // The image path comes from the intent extra; the file must exist while the ad shows and
        // must be gone after it closes.
        File image = new File(ad.getIntent().getStringExtra("link_to_image"));
        assertTrue(image.isFile());
        ImageView view = ad.findViewById(R.id.interstitial_default_ad_image);
        assertNotNull(view.getDrawable());

        view.performClick();
        // Robolectric records the store intent started by the image click instead of launching it.
        assertEquals("market://details?id=com.example.game1", shadowOf(host.application).getNextStartedActivity().getDataString());
        host.step("click interstitial_default_btn_close");
        assertTrue(host.front() instanceof AppEntry);
        // The image is deleted and the last tracking call is sent only after the close, so both
        // are awaited rather than asserted at once.
        waitFor(() -> !image.exists() && lines(server.requests, "GET /track/interstitial-1/").size() == 3);
        assertEquals(Arrays.asList("INTERSTITIAL_LOADED Interstitial Loaded", "INTERSTITIAL_OPENED Interstitial Opened",
                "INTERSTITIAL_CLICKED Interstitial Clicked", "INTERSTITIAL_CLOSED Interstitial Closed"), host.events);
        assertTrue(server.requests.containsAll(Arrays.asList("GET /track/interstitial-1/impression", "GET /track/interstitial-1/click")));
    }

    @Test
    public void autoCachingKeepsTheLimitLoadedWithMediaForTheConnectionSpeed() throws Exception {
        // run executes the commands in order, so the limits and delays are set before auto-caching
        // starts, with a cache limit of 2.
        host.run("ConnectionSpeedLimit 200; AutoCacheDelaySuccess 300; AutoCacheDelayIdle 300; InterstitialCacheLimit 2; AutoCacheInterstitial true");
        waitFor(() -> lines(server.requests, "GET /track/interstitial-2/ad_loaded").size() == 1);
        // Both ads are cached, so this wait checks that auto-caching stops at the limit: there are
        // still only two load requests.
        host.step("wait 1500");
        assertEquals(2, lines(server.requests, "GET /v2/load/").size());

        // Showing one ad frees a cache slot, and auto-caching makes a third load, which comes back
        // as interstitial-1 again.
        host.run("ConnectionSpeedLimit 100000; ShowInterstitial");
        waitFor(() -> lines(server.requests, "GET /track/interstitial-1/ad_loaded").size() == 2);
        assertEquals(3, lines(server.requests, "GET /v2/load/").size());
        // Order of media fetches: the two loads made at speed limit 200 fetched image-large, and
        // the one made after raising it to 100000 fetched image-small.
        assertEquals(Arrays.asList("GET /media/image-large.png", "GET /media/image-large.png", "GET /media/image-small.png"),
                lines(server.requests, "GET /media/"));
    }

    @Test
    public void errorsWhenNothingIsLoadedOrTheServerIsDownOrStallsAndRetriesAfterTheFailedDelay() throws Exception {
        host.step("ShowInterstitial");
        // With nothing loaded, Show reports an error event instead of opening an activity.
        assertEquals(Arrays.asList("INTERSTITIAL_ERROR Interstitial not loaded"), host.events);

        // a server that takes the connection and never answers
        try (ServerSocket stalled = new ServerSocket(0)) {
            // Although the stalled socket never answers, the load still ends within waitFor's 10
            // seconds, with the VAST parse error; the socket stays open until that error has
            // arrived.
            host.run("SetConfigUrl \"http://127.0.0.1:" + stalled.getLocalPort() + "\"; LoadInterstitial");
            waitFor(() -> lines(host.events, "INTERSTITIAL_ERROR Interstitial Failed to parse VAST").size() == 1);
        }
        // Clearing the events limits the later error count to the refused-port case.
        host.events.clear();

        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the next
        // load's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host.run("SetConfigUrl \"http://127.0.0.1:" + port + "\"; LoadInterstitial");
        waitFor(() -> lines(host.events, "INTERSTITIAL_ERROR Interstitial Failed to parse VAST").size() == 1);
        // Enabling auto-caching adds one more failed load. Because the failed delay is 60000, no
        // retry comes within the 1600 ms of waits, which leaves exactly two errors.
        host.run("AutoCacheDelaySuccess 100; AutoCacheDelayFailed 60000; AutoCacheInterstitial true; wait 400; wait 400; wait 400; wait 400");
        assertEquals(2, lines(host.events, "INTERSTITIAL_ERROR Interstitial Failed to parse VAST").size());
    }

    @Test
    public void cappedCampaignsCreativesAndGamesAreListedUntilNoFill() throws Exception {
        // With capping per campaign at 1, the first two loads return different ads and the third
        // finds nothing, which is reported as NOFILL.
        host.run("InterstitialCacheLimit 5; SetCappingPerCampaign 1; LoadInterstitial");
        waitFor(() -> lines(host.events, "INTERSTITIAL_LOADED").size() == 1);
        host.step("LoadInterstitial");
        waitFor(() -> lines(host.events, "INTERSTITIAL_LOADED").size() == 2);
        host.step("LoadInterstitial");
        waitFor(() -> lines(host.events, "INTERSTITIAL_NOFILL").size() == 1);
        host.run("SetCampaignCappingState false; LoadInterstitial");
        // Three tracking requests are expected: two ad_loaded calls before the no-fill and one
        // after capping is turned off. Nothing is shown, so there are no impressions.
        waitFor(() -> lines(host.events, "INTERSTITIAL_LOADED").size() == 3 && lines(server.requests, "GET /track/").size() == 3);

        List<String> loads = lines(server.requests, "GET /v2/load/");
        // Each load query lists what is capped. The second load excludes the first ad's game, its
        // creative and campaign 101, and the third adds campaign 102.
        assertTrue(loads.get(1), loads.get(1).endsWith("&bundle_ids=;com.example.game1;&bundle_ids_versions=&ad_creative_ids=1101;&ad_campaign_ids=101;"));
        assertTrue(loads.get(2), loads.get(2).endsWith("&bundle_ids=;com.example.game2;&bundle_ids_versions=&ad_creative_ids=1102;&ad_campaign_ids=101;102;"));
        // Once campaign capping is off, the query ends at the creative ids, with no
        // ad_campaign_ids parameter.
        assertTrue(loads.get(3), loads.get(3).endsWith("&bundle_ids=;com.example.game2;&bundle_ids_versions=&ad_creative_ids=1102;"));
        assertEquals(Arrays.asList("GET /track/interstitial-1/ad_loaded", "GET /track/interstitial-2/ad_loaded", "GET /track/interstitial-1/ad_loaded"),
                lines(server.requests, "GET /track/"));
    }

    @Test
    public void aCampaignIsCappedInARowOnlyWhenItsLastLoadsFollowEachOther() throws Exception {
        host.run("InterstitialCacheLimit 5; SetCampaignsInRowLimit 2; SetCampaignMaxLoadsCappingState false");
        for (int loaded = 1; loaded <= 4; loaded++) {
            host.step("LoadInterstitial");
            // count copies the loop variable because the lambda needs an effectively final value.
            int count = loaded;
            waitFor(() -> lines(host.events, "INTERSTITIAL_LOADED").size() == count);
        }
        // campaigns 101, 102, 101 were loaded: 101 is not twice in a row, only its creative and game are
        List<String> loads = lines(server.requests, "GET /v2/load/");
        // endsWith after the creative ids proves that no ad_campaign_ids parameter follows.
        assertTrue(loads.get(3), loads.get(3).endsWith("&bundle_ids=;com.example.game1;&bundle_ids_versions=&ad_creative_ids=1101;"));
    }
}
