package com.seltevel.ane.AirSelteVel.ads.capping;

public class CreativeData {

    public int creative_id;
    public int times_loaded = 0;
    public int loaded_as_interstitial = 0;
    public int loaded_as_interstitial_video = 0;
    public int loaded_as_rewarded_video = 0;
    public int loaded_as_playable = 0;
    public int loaded_as_panel = 0;

    public CreativeData(int _creative_id, int _type) {
        this.creative_id = _creative_id;
        incrementLoads(_type);
    }

    public void incrementLoads(int _type) {
        this.times_loaded++;
        switch (_type) {
            case 0:
                this.loaded_as_interstitial++;
                break;
            case 1:
                this.loaded_as_rewarded_video++;
                break;
            case 2:
                this.loaded_as_playable++;
                break;
            case 3:
                this.loaded_as_panel++;
                break;
            case 4:
                this.loaded_as_interstitial_video++;
                break;
        }
    }

}
