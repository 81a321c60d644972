/*
 * Checks playables and panels end to end. Auto-caching or LoadPanel loads one ad from the local
 * server. The playable tests then pass the loaded model back through host calls, and the panel
 * tests show the panel in the front activity and click it. The resulting tracking requests, events
 * and views are asserted.
 */
package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdolfPlayablePanelTest extends AdolfTestBase {

    @Test
    public void playableTracksCompletionClickAndErrorUntilReleased() throws Exception {
        // With a cache limit of 1, the wait of 1000 after the first load shows that auto-caching
        // makes no second load while one playable is held.
        host.run("AutoCacheDelaySuccess 300; AutoCacheDelayIdle 300; PlayableCacheLimit 1; AutoCachePlayable true");
        waitFor(() -> lines(host.events, "PLAYABLE_LOADED").size() == 1);
        host.step("wait 1000");
        assertEquals(1, lines(server.requests, "GET /v2/load/playable").size());
        // The loaded event carries the model as JSON after its code; the same JSON is passed back
        // to the Playable calls to name this ad.
        String json = lines(host.events, "PLAYABLE_LOADED ").get(0).substring("PLAYABLE_LOADED ".length());
        JSONObject model = new JSONObject(json);
        File file = new File(model.getString("file"));
        assertTrue(file.isFile());
        assertEquals("market://details?id=com.example.game1", model.getString("click"));
        assertEquals(server.getUrl() + "/web/com.example.game1", model.getString("click_alternative"));

        host.call("PlayableCompleted", json);
        host.call("PlayableClicked", json);
        host.call("PlayableReportError", model.put("msg", "broken").toString());
        // Four tracking requests are expected: ad_loaded, plus the impression, the click and the
        // error. The error's msg field goes into its query.
        waitFor(() -> lines(server.requests, "GET /track/playable-1/").size() == 4);
        assertTrue(server.requests.containsAll(Arrays.asList("GET /track/playable-1/impression", "GET /track/playable-1/click",
                "GET /track/playable-1/error?msg=broken")));

        host.call("PlayableRelease", json);
        // Releasing deletes the file and frees the only cache slot, so auto-caching loads a second
        // playable.
        waitFor(() -> !file.exists() && lines(host.events, "PLAYABLE_LOADED").size() == 2);
        host.call("PlayableCompleted", json);
        host.step("wait 300");
        // A completion sent after release adds no second impression.
        assertEquals(1, lines(server.requests, "GET /track/playable-1/impression").size());
    }

    @Test
    public void panelShowsInTheActivityOpensTheStoreAndHides() throws Exception {
        host.run("AutoCacheDelaySuccess 300; AutoCacheDelayIdle 300; PanelCacheLimit 1; AutoCachePanel true");
        waitFor(() -> lines(host.events, "PANEL_LOADED").size() == 1);
        host.step("wait 1000");
        assertEquals(1, lines(server.requests, "GET /v2/load/panel").size());

        // The 1500 ms wait lets the slide-in finish before the views are read.
        host.run("ShowPanel true; wait 1500");
        Activity activity = host.front();
        assertNotNull(activity.findViewById(R.id.panel_background));
        assertNotNull(((ImageView) activity.findViewById(R.id.panel_icon)).getDrawable());
        activity.findViewById(R.id.panel_click_area).performClick();
        assertEquals("market://details?id=com.example.game1", shadowOf(host.application).getNextStartedActivity().getDataString());
        host.run("HidePanel true; wait 1500");
        for (int id : new int[] { R.id.panel_background, R.id.panel_icon, R.id.panel_top_title, R.id.panel_top_bottom, R.id.panel_click_area }) {
            // Hiding removes every panel view from the activity, not just the background.
            assertNull(activity.findViewById(id));
        }
        // The three tracking requests are ad_loaded, impression and click; hiding adds no event,
        // as the event list shows.
        waitFor(() -> lines(server.requests, "GET /track/panel-1/").size() == 3);
        assertTrue(server.requests.containsAll(Arrays.asList("GET /track/panel-1/impression", "GET /track/panel-1/click")));
        assertEquals(Arrays.asList("PANEL_LOADED Panel Loaded", "PANEL_SHOW Panel Show", "PANEL_CLICK Panel Click"), host.events);
    }

    @Test
    public void aPanelHiddenWhileSlidingInSlidesOutOnlyOnceIn() throws Exception {
        host.run("LoadPanel");
        waitFor(() -> lines(host.events, "PANEL_LOADED").size() == 1);
        // Hide is sent while the panel is still sliding in. After 1200 ms the panel is still
        // present, and it is gone only after the further 1500 ms, so the slide-out starts once the
        // slide-in ends.
        host.run("ShowPanel true; HidePanel true; wait 1200");
        Activity activity = host.front();
        assertNotNull(activity.findViewById(R.id.panel_background));
        host.step("wait 1500");
        assertNull(activity.findViewById(R.id.panel_background));
    }
}
