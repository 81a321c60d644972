/*
 * Keeps running load counts for one game, identified by its bundle id string: a total plus one
 * counter per ad type, raised together by incrementLoads. Capping compares these counts against
 * max_game_loads.
 */
package com.seltevel.ane.AirSelteVel.ads.capping;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;

public class GameData {

    public String bundle_id;
    public int times_loaded = 0;
    public int loaded_as_interstitial = 0;
    public int loaded_as_interstitial_video = 0;
    public int loaded_as_rewarded_video = 0;
    public int loaded_as_playable = 0;
    public int loaded_as_panel = 0;

    /**
     * Creating the record counts as its first load, so times_loaded starts at 1 and, for a known
     * type, one per-type counter does too.
     */
    public GameData(String _bundle_id, int _type) {
        this.bundle_id = _bundle_id;
        incrementLoads(_type);
    }

    public void incrementLoads(int _type) {
        this.times_loaded++;
        // There is no default branch: an unknown type raises only times_loaded, leaving every
        // per-type counter unchanged.
        switch (_type) {
            case TutoAds.AD_TYPE_INTERSTITIAL:
                this.loaded_as_interstitial++;
                break;
            case TutoAds.AD_TYPE_VIDEO:
                this.loaded_as_rewarded_video++;
                break;
            case TutoAds.AD_TYPE_PLAYABLE:
                this.loaded_as_playable++;
                break;
            case TutoAds.AD_TYPE_PANEL:
                this.loaded_as_panel++;
                break;
            case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
                this.loaded_as_interstitial_video++;
                break;
        }
    }
}
