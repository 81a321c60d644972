/*
 * Robolectric tests that drive the SDK's Adobe AIR bridge extension through a Host, issuing text
 * commands and comparing the events it records. They cover initialisation with a good and an empty
 * publisher id, and adding, hiding, showing, expanding and collapsing a panel. They also cover
 * interstitial and rewarded ads refusing to show until loaded, and toast output. Before each test,
 * setUp clears the SDK's static fields so state from one test cannot reach the next.
 */
package com.dorlebex.sdk.api.platforms;

import static org.junit.Assert.assertEquals;

import air.host.Host;

import com.dorlebex.sdk.widgets.DorlebexSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DorlebexAdobeAirBridgeTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Each static field of the SDK class is set to false if it is a boolean and to null
        // otherwise. A static field of any other primitive type would make set throw and fail
        // setup.
        for (Field field : DorlebexSdk.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
        host = new Host("com.dorlebex.sdk.api.platforms.DorlebexAdobeAirBridgeExtension");
    }

    @Test
    public void initReportsSuccessAndFailsOnEmptyPublisherId() throws Exception {
        // Commands are separated by semicolons. The second command passes an empty quoted string
        // as the publisher id, which must produce INIT_FAILED.
        host.run("initSdk pub-1 token; initSdk \"\" token");
        assertEquals(Arrays.asList("INIT_SUCCESS status", "INIT_FAILED error"), host.events);
    }

    @Test
    public void panelIsAddedHiddenShownExpandedAndCollapsed() throws Exception {
        host.run("initSdk pub-1 token; addPanelView 1 0; changePanelVisibility false; changePanelVisibility true");
        assertEquals(Arrays.asList("INIT_SUCCESS status", "PANEL_ADDED status", "PANEL_HIDDEN status", "PANEL_SHOWN status"), host.events);
        host.step("expandPanelView");
        // step returns the called function's result, here the boolean the bridge reports for the
        // panel's expanded state.
        assertEquals(true, host.step("isPanelExpanded"));
        host.step("collapsePanelView");
        assertEquals(false, host.step("isPanelExpanded"));
    }

    @Test
    public void interstitialShowsOnlyOnceLoaded() throws Exception {
        host.step("initSdk pub-1 token");
        assertEquals(false, host.step("isInterstitialLoaded"));
        // Events are cleared so the next assertion sees only what the refused show dispatched.
        host.events.clear();
        host.step("showInterstitial");
        assertEquals(Arrays.asList("INTERSTITIAL_ERROR error"), host.events);
        host.step("loadInterstitial");
        assertEquals(true, host.step("isInterstitialLoaded"));
        host.events.clear();
        host.step("showInterstitial");
        assertEquals(Arrays.asList("INTERSTITIAL_OPENED status", "INTERSTITIAL_CLOSED status"), host.events);
    }

    @Test
    public void rewardedShowsOnlyOnceLoadedAndRewards() throws Exception {
        host.step("initSdk pub-1 token");
        assertEquals(false, host.step("isRewardedLoaded"));
        host.events.clear();
        host.step("showRewarded");
        assertEquals(Arrays.asList("REWARDED_ERROR error"), host.events);
        host.step("loadRewarded");
        assertEquals(true, host.step("isRewardedLoaded"));
        // Clearing again isolates the opened, reward and closed sequence, whose order is part of
        // what is checked.
        host.events.clear();
        host.step("showRewarded");
        assertEquals(Arrays.asList("REWARDED_OPENED status", "REWARDED_REWARD status", "REWARDED_CLOSED status"), host.events);
    }

    @Test
    public void printToastLogShowsToast() throws Exception {
        host.step("printToastLog \"hello there\"");
        assertEquals("hello there", ShadowToast.getTextOfLatestToast());
    }
}
