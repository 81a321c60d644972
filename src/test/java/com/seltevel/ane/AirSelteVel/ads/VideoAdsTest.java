/*
 * Exercises interstitial and rewarded video ads through the host: loading, the player activity,
 * progress, install clicks, end screens, close rules, the image fallback without hardware codecs,
 * auto-caching and no-fill. Views are found by resource name in the front activity. Events are
 * compared only by their leading code, through codes(), which copies the list under its lock
 * because background work appends to it. Playback follows the main looper's clock, so host.settle
 * and idleFor advance it without real waiting. Network loads still need waitFor.
 */
package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest extends AdolfTestBase {

    @Test
    public void interstitialVideoPlaysCompletesAfterItsDurationEndsOnTheEndScreenAndCloses() throws Exception {
        // With a duration of 1, the wait of 1300 is enough to move the progress bar, show the
        // close button and send COMPLETED before the install click.
        host.run("InterstitialVideoDuration 1; LoadInterstitialVideo");
        await("INTERSTITIAL_VIDEO_LOADED", 1);
        // Clearing here makes codes() cover only the show.
        host.events.clear();
        host.step("ShowInterstitialVideo");
        assertTrue(host.front() instanceof TutoAdsInterstitialVideo);
        // The intent extras carry paths to the video and its end-screen image, and both files must
        // exist.
        assertTrue(new File(host.front().getIntent().getStringExtra("link_to_video")).isFile());
        assertTrue(new File(host.front().getIntent().getStringExtra("link_to_image")).isFile());
        assertFalse(view("interstitial_video_default_btn_close_wo_b").isShown());
        host.step("wait 1300");
        assertTrue(((ProgressBar) view("interstitial_video_default_progress_bar")).getProgress() > 0);
        assertTrue(view("interstitial_video_default_btn_close_wo_b").isShown());
        host.step("click interstitial_video_default_btn_install");
        assertEquals(Arrays.asList("INTERSTITIAL_VIDEO_OPENED", "INTERSTITIAL_VIDEO_COMPLETED", "INTERSTITIAL_VIDEO_CLICKED"), codes());
        // Playing to the end opens the end screen; clicking its image is a second CLICKED, but the
        // impression is still tracked once.
        playToEnd("interstitial_video_end_screen_default_ad_image");
        host.run("click interstitial_video_end_screen_default_ad_image; click interstitial_video_end_screen_default_btn_close");
        assertEquals(Arrays.asList("INTERSTITIAL_VIDEO_OPENED", "INTERSTITIAL_VIDEO_COMPLETED", "INTERSTITIAL_VIDEO_CLICKED",
                "INTERSTITIAL_VIDEO_CLICKED", "INTERSTITIAL_VIDEO_CLOSED"), codes());
        waitFor(() -> requests("GET /track/interstitial_video-1/click") == 2 && requests("GET /track/interstitial_video-1/impression") == 1);
        // After the end-screen close, the video activity is no longer in front.
        assertFalse(host.front() instanceof TutoAdsInterstitialVideo);
    }

    @Test
    public void rewardedVideoClosesOnlyAtTheEndOrThroughItsPopUpWhenCloseable() throws Exception {
        host.run("LoadRewardedVideo");
        // Two rewarded videos are loaded so that one is left for the second show further down.
        await("REWARDED_VIDEO_LOADED", 1);
        host.step("LoadRewardedVideo");
        await("REWARDED_VIDEO_LOADED", 2);
        host.events.clear();
        // Back during a rewarded video leaves its activity in front.
        host.run("ShowRewardedVideo; back");
        assertTrue(host.front() instanceof TutoAdsRewardedVideo);
        assertFalse(view("rewarded_video_default_btn_close_wo_b").isShown());
        // When not closeable, the video ends only by playing out; its end screen's close then
        // sends CLOSED after COMPLETED.
        playToEnd("rewarded_video_end_screen_default_btn_close");
        host.step("click rewarded_video_end_screen_default_btn_close");
        assertEquals(Arrays.asList("REWARDED_VIDEO_OPENED", "REWARDED_VIDEO_COMPLETED", "REWARDED_VIDEO_CLOSED"), codes());
        waitFor(() -> requests("GET /track/video-1/impression") == 1);

        host.events.clear();
        // With SetCloseableVideo true, tapping close opens a pop-up and pauses playback.
        host.run("SetCloseableVideo true; ShowRewardedVideo; wait 300; click rewarded_video_default_btn_close_wo_b; wait 200");
        assertTrue(view("rewarded_video_default_pop_up_btn_continue").isShown());
        int progress = ((ProgressBar) view("rewarded_video_default_progress_bar")).getProgress();
        host.step("wait 300");
        // Progress stays the same for 300 ms while the pop-up shows.
        assertEquals(progress, ((ProgressBar) view("rewarded_video_default_progress_bar")).getProgress());
        host.run("click rewarded_video_default_pop_up_btn_continue; wait 300");
        assertTrue(((ProgressBar) view("rewarded_video_default_progress_bar")).getProgress() > progress);
        // Closing through the pop-up ends the video without COMPLETED.
        host.run("click rewarded_video_default_btn_close_wo_b; click rewarded_video_default_pop_up_btn_close");
        assertEquals(Arrays.asList("REWARDED_VIDEO_OPENED", "REWARDED_VIDEO_CLOSED"), codes());
        assertFalse(host.front() instanceof TutoAdsRewardedVideo);
    }

    @Test
    public void withoutHardwareCodecsBothShowTheImageWithACountdown() throws Exception {
        // Setting the pref and running InitAdolf again makes both ads show their image with a
        // countdown instead of the player.
        host.run("pref supports_hardware_codecs false; InitAdolf; InterstitialVideoDuration 1; LoadInterstitialVideo; LoadRewardedVideo");
        await("INTERSTITIAL_VIDEO_LOADED", 1);
        await("REWARDED_VIDEO_LOADED", 1);
        host.events.clear();
        host.step("ShowInterstitialVideo");
        assertNotNull(((ImageView) view("interstitial_video_end_screen_default_ad_image")).getDrawable());
        // The interstitial countdown shows the duration set above. The rewarded one is not
        // affected and starts at 15.
        assertEquals("1", ((TextView) view("interstitial_video_default_progress_text")).getText().toString());
        assertFalse(view("interstitial_video_end_screen_default_btn_close").isShown());
        host.step("wait 1200");
        // When its countdown runs out, the interstitial shows its close button and sends
        // COMPLETED.
        assertTrue(view("interstitial_video_end_screen_default_btn_close").isShown());
        host.step("click interstitial_video_end_screen_default_btn_close");
        host.step("ShowRewardedVideo");
        assertNotNull(((ImageView) view("rewarded_video_end_screen_default_ad_image")).getDrawable());
        assertEquals("15", ((TextView) view("rewarded_video_default_progress_text")).getText().toString());
        assertFalse(view("rewarded_video_end_screen_default_btn_close").isShown());
        // The rewarded ad was only opened, so OPENED is its only code.
        assertEquals(Arrays.asList("INTERSTITIAL_VIDEO_OPENED", "INTERSTITIAL_VIDEO_COMPLETED", "INTERSTITIAL_VIDEO_CLOSED",
                "REWARDED_VIDEO_OPENED"), codes());
    }

    @Test
    public void withoutAStoreAppTheInstallButtonsOpenTheWebLink() throws Exception {
        host.run("LoadInterstitialVideo; LoadRewardedVideo");
        await("INTERSTITIAL_VIDEO_LOADED", 1);
        await("REWARDED_VIDEO_LOADED", 1);
        // Removing the store activity from the shadow package manager leaves no app for market
        // links, so each install button opens the server's web link instead.
        shadowOf(host.application.getPackageManager()).removeActivity(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        host.events.clear();
        for (String ad : new String[] {"interstitial_video", "rewarded_video"}) {
            host.step(ad.equals("rewarded_video") ? "ShowRewardedVideo" : "ShowInterstitialVideo");
            view(ad + "_default_btn_install").performClick();
            assertEquals(server.getUrl() + "/web/com.example.game1", shadowOf(host.application).getNextStartedActivity().getDataString());
            host.front().finish();
            // Finishing and settling closes the ad, which sends CLOSED, before the next one is
            // shown.
            host.settle();
        }
        assertEquals(Arrays.asList("INTERSTITIAL_VIDEO_OPENED", "INTERSTITIAL_VIDEO_CLICKED", "INTERSTITIAL_VIDEO_CLOSED",
                "REWARDED_VIDEO_OPENED", "REWARDED_VIDEO_CLICKED", "REWARDED_VIDEO_CLOSED"), codes());
    }

    @Test
    public void aPausedAdCountsOnceTowardsItsResumeLimitAndStopsCountingWhenDestroyed() throws Exception {
        host.run("LoadInterstitialVideo; LoadRewardedVideo");
        await("INTERSTITIAL_VIDEO_LOADED", 1);
        await("REWARDED_VIDEO_LOADED", 1);
        host.events.clear();
        host.run("ShowInterstitialVideo; wait 300");
        ((TutoAdsInterstitialVideo) host.front()).onPause();
        host.front().finish();
        host.settle();
        host.run("SetCloseableVideo true; ShowRewardedVideo; wait 300; click rewarded_video_default_btn_close_wo_b; click rewarded_video_default_pop_up_btn_continue");
        // the pop-up paused and played the video, so the player reported STATE_READY three times: one progress loop counts the paused seconds
        ((TutoAdsRewardedVideo) host.front()).onPause();
        // The looper's clock is advanced while the ad is paused and again after it is destroyed;
        // the events show neither a COMPLETED nor an extra CLOSED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        host.front().finish();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals(Arrays.asList("INTERSTITIAL_VIDEO_OPENED", "INTERSTITIAL_VIDEO_CLOSED", "REWARDED_VIDEO_OPENED", "REWARDED_VIDEO_CLOSED"), codes());
    }

    @Test
    public void autoCacheKeepsVideoAdsLoadedUpToTheirCacheLimits() throws Exception {
        // Cache limits of 1 and 2; the short success delay makes auto-caching refill quickly.
        host.run("AutoCacheDelaySuccess 100; InterstitialVideoCacheLimit 1; RewardedVideoCacheLimit 2");
        host.run("AutoCacheInterstitialVideo true; AutoCacheRewardedVideo true");
        await("INTERSTITIAL_VIDEO_LOADED", 1);
        await("REWARDED_VIDEO_LOADED", 2);
        // This wait checks that auto-caching stops at each limit: one interstitial load and two
        // rewarded loads.
        host.step("wait 500");
        assertEquals(1, requests("GET /v2/load/interstitial_video"));
        assertEquals(2, requests("GET /v2/load/video"));
        host.step("ShowRewardedVideo");
        // Showing a rewarded video frees a slot, and auto-caching refills it, so the count of
        // rewarded load requests rises to 3.
        await("REWARDED_VIDEO_LOADED", 4);
        host.run("AutoCacheInterstitialVideo false; AutoCacheRewardedVideo false");
        assertEquals(3, requests("GET /v2/load/video"));
    }

    @Test
    public void loadsWithoutFillReportNoFillAndShowsWithNothingLoadedAnError() throws Exception {
        // The shows come first, with nothing loaded, so the first two codes are errors. With
        // capping per campaign at 1, two loads of each type fill and the third reports NOFILL.
        host.run("ShowInterstitialVideo; ShowRewardedVideo; SetCappingPerCampaign 1; InterstitialVideoCacheLimit 3; RewardedVideoCacheLimit 3");
        for (int i = 1; i <= 2; i++) {
            host.run("LoadInterstitialVideo; LoadRewardedVideo");
            await("INTERSTITIAL_VIDEO_LOADED", i);
            await("REWARDED_VIDEO_LOADED", i);
        }
        host.run("LoadInterstitialVideo; LoadRewardedVideo");
        await("INTERSTITIAL_VIDEO_NOFILL", 1);
        await("REWARDED_VIDEO_NOFILL", 1);
        assertEquals(Arrays.asList("INTERSTITIAL_VIDEO_ERROR", "REWARDED_VIDEO_ERROR"), codes().subList(0, 2));
    }

    private void await(String code, int count) throws Exception {
        // The check is at-least rather than equal, so later events do not make the wait miss its
        // count.
        waitFor(() -> count(code) >= count);
    }

    // The player's clock is the looper's: frames without real waiting play the video to its end
    private void playToEnd(String end_view) throws Exception {
        // Each settle runs one batch of looper work; 1000 rounds without the end view fails the
        // test instead of looping forever.
        for (int frames = 0; view(end_view) == null; frames++) {
            assertTrue("video ended", frames < 1000);
            host.settle();
        }
    }

    private View view(String name) {
        // The id is looked up by name in the application's package, and the view is searched in
        // whichever activity is in front.
        return host.front().findViewById(host.front().getResources().getIdentifier(name, "id", host.application.getPackageName()));
    }

    private int count(String code) {
        return (int) codes().stream().filter(code::equals).count();
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        // Background threads add events while this runs, so the list is read under its own lock.
        synchronized (host.events) {
            for (String event : host.events) {
                // Only the code before the first space is kept; the message text is dropped.
                codes.add(event.split(" ")[0]);
            }
        }
        return codes;
    }

    private int requests(String prefix) {
        return lines(server.requests, prefix).size();
    }
}
