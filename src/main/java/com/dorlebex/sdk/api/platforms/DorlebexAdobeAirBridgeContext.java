/*
 * Adobe AIR extension context that exposes thirteen native functions to ActionScript under fixed
 * string keys. The AIR runtime calls getFunctions to get the key-to-function map and sends each
 * ActionScript call to the FREFunction stored under its key. Disposing the context only writes a
 * debug log line.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.HashMap;
import java.util.Map;

class DorlebexAdobeAirBridgeContext extends FREContext {


    /**
     * Tag passed to SDKLogger for this context's log lines.
     */
    public static final String TAG = "VolumeExtensionContext";
    /**
     * Each key is the exact, case-sensitive name the ActionScript side calls; renaming a
     * constant's value breaks every caller still using the old name.
     */
    private static final String FK_INIT_SDK = "initSdk";
    private static final String FK_ADD_PANEL = "addPanelView";
    private static final String FK_CHANGE_PANEL_VISIBILITY = "changePanelVisibility";
    private static final String FK_COLLAPSE_PANEL = "collapsePanelView";
    private static final String FK_EXPAND_PANEL = "expandPanelView";
    private static final String FK_IS_PANEL_EXPANDED = "isPanelExpanded";
    private static final String FK_SHOW_INTERSTITIAL = "showInterstitial";
    private static final String FK_LOAD_INTERSTITIAL = "loadInterstitial";
    private static final String FK_IS_INTERSTITIAL_LOADED = "isInterstitialLoaded";
    private static final String FK_SHOW_REWARDED = "showRewarded";
    private static final String FK_LOAD_REWARDED = "loadRewarded";
    private static final String FK_IS_REWARDED_LOADED = "isRewardedLoaded";
    private static final String FK_PRINT_TOAST_LOG = "printToastLog";

    @Override
    public void dispose() {
        SDKLogger.printDebugLog(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        // A new map with new function instances is built on each call, so maps from separate calls
        // share no instances.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put(FK_INIT_SDK, new initSdk());

        functions.put(FK_ADD_PANEL, new addPanelView());
        functions.put(FK_CHANGE_PANEL_VISIBILITY, new changePanelVisibility());
        functions.put(FK_COLLAPSE_PANEL, new collapsePanelView());
        functions.put(FK_EXPAND_PANEL, new expandPanelView());
        // The key isPanelExpanded is served by the getPanelState class, so the ActionScript name
        // and the Java class name differ here.
        functions.put(FK_IS_PANEL_EXPANDED, new getPanelState());

        functions.put(FK_SHOW_INTERSTITIAL, new showInterstitial());
        functions.put(FK_LOAD_INTERSTITIAL, new loadInterstitial());
        functions.put(FK_IS_INTERSTITIAL_LOADED, new isInterstitialLoaded());

        functions.put(FK_SHOW_REWARDED, new showRewarded());
        functions.put(FK_LOAD_REWARDED, new loadRewarded());
        functions.put(FK_IS_REWARDED_LOADED, new isRewardedLoaded());

        functions.put(FK_PRINT_TOAST_LOG, new printToastLog());
        return functions;
    }
}
