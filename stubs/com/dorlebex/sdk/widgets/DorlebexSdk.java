// Stand-in for the Dorlebex ad SDK (its panel, interstitial and rewarded widgets and their ad server), which can't be had here.
package com.dorlebex.sdk.widgets;

import android.app.Activity;

/**
 * Loads and shows nothing: it keeps three flags and reports codes at once, on the caller's thread,
 * to the listener given to start, which ignores the activity and token and fails only on a null or
 * empty publisher id.
 */
public class DorlebexSdk {

    public interface Listener {
        void onEvent(String code, String level);
    }

    private static Listener listener;
    private static boolean panelExpanded;
    private static boolean interstitialLoaded;
    private static boolean rewardedLoaded;

    public static void start(Activity activity, String publisherId, String securityToken, Listener eventListener) {
        listener = eventListener;
        if (publisherId == null || publisherId.isEmpty()) {
            report("INIT_FAILED", "error");
        } else {
            report("INIT_SUCCESS", "status");
        }
    }

    public static void addPanel(int panelType, int handlePosition) {
        report("PANEL_ADDED", "status");
    }

    public static void setPanelVisible(boolean visible) {
        report(visible ? "PANEL_SHOWN" : "PANEL_HIDDEN", "status");
    }

    public static void expandPanel() {
        panelExpanded = true;
        report("PANEL_EXPANDED", "status");
    }

    public static void collapsePanel() {
        panelExpanded = false;
        report("PANEL_COLLAPSED", "status");
    }

    public static boolean isPanelExpanded() {
        return panelExpanded;
    }

    public static void loadInterstitial() {
        interstitialLoaded = true;
        report("INTERSTITIAL_LOADED", "status");
    }

    public static boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public static void showInterstitial() {
        if (!interstitialLoaded) {
            report("INTERSTITIAL_ERROR", "error");
            return;
        }
        interstitialLoaded = false;
        report("INTERSTITIAL_OPENED", "status");
        report("INTERSTITIAL_CLOSED", "status");
    }

    public static void loadRewarded() {
        rewardedLoaded = true;
        report("REWARDED_LOADED", "status");
    }

    public static boolean isRewardedLoaded() {
        return rewardedLoaded;
    }

    public static void showRewarded() {
        if (!rewardedLoaded) {
            report("REWARDED_ERROR", "error");
            return;
        }
        rewardedLoaded = false;
        report("REWARDED_OPENED", "status");
        report("REWARDED_REWARD", "status");
        report("REWARDED_CLOSED", "status");
    }

    private static void report(String code, String level) {
        if (listener != null) {
            listener.onEvent(code, level);
        }
    }
}
