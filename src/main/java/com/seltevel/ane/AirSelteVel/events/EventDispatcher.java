/*
 * Forwards ad, panel and advertising-ID callbacks either to UnityBridge or to the AIR ActionScript
 * side as status events. Each interstitial, interstitial video, rewarded video and panel method
 * first calls the matching UnityBridge method. It calls dispatchEvent only when that call returns
 * false. The playable methods and reportIDFA skip the bridge and always go to dispatchEvent.
 * dispatchEvent reads the shared static AirSelteVelExtension.context and sends a constant as the
 * status code, with a fixed message or the caller's payload as the level.
 */
package com.seltevel.ane.AirSelteVel.events;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;

public class EventDispatcher {
    /**
     * Interstitial status codes. Each string is sent as the code of the AIR status event, so the
     * ActionScript listener must compare against these exact values.
     */
    public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
    public static final String INTERSTITIAL_OPENED = "INTERSTITIAL_OPENED";
    public static final String INTERSTITIAL_CLICKED = "INTERSTITIAL_CLICKED";
    public static final String INTERSTITIAL_CLOSED = "INTERSTITIAL_CLOSED";
    public static final String INTERSTITIAL_NOFILL = "INTERSTITIAL_NOFILL";
    public static final String INTERSTITIAL_ERROR = "INTERSTITIAL_ERROR";

    /**
     * Interstitial video codes. Unlike plain interstitials, this family adds a COMPLETED code.
     */
    public static final String INTERSTITIAL_VIDEO_LOADED = "INTERSTITIAL_VIDEO_LOADED";
    public static final String INTERSTITIAL_VIDEO_OPENED = "INTERSTITIAL_VIDEO_OPENED";
    public static final String INTERSTITIAL_VIDEO_CLICKED = "INTERSTITIAL_VIDEO_CLICKED";
    public static final String INTERSTITIAL_VIDEO_CLOSED = "INTERSTITIAL_VIDEO_CLOSED";
    public static final String INTERSTITIAL_VIDEO_NOFILL = "INTERSTITIAL_VIDEO_NOFILL";
    public static final String INTERSTITIAL_VIDEO_COMPLETED = "INTERSTITIAL_VIDEO_COMPLETED";
    public static final String INTERSTITIAL_VIDEO_ERROR = "INTERSTITIAL_VIDEO_ERROR";

    /**
     * Rewarded video codes use the same seven suffixes as the interstitial video family.
     */
    public static final String REWARDED_VIDEO_LOADED = "REWARDED_VIDEO_LOADED";
    public static final String REWARDED_VIDEO_OPENED = "REWARDED_VIDEO_OPENED";
    public static final String REWARDED_VIDEO_CLICKED = "REWARDED_VIDEO_CLICKED";
    public static final String REWARDED_VIDEO_CLOSED = "REWARDED_VIDEO_CLOSED";
    public static final String REWARDED_VIDEO_NOFILL = "REWARDED_VIDEO_NOFILL";
    public static final String REWARDED_VIDEO_COMPLETED = "REWARDED_VIDEO_COMPLETED";
    public static final String REWARDED_VIDEO_ERROR = "REWARDED_VIDEO_ERROR";

    /**
     * Code used by reportIDFA, whose level carries the advertising ID text itself rather than a
     * description.
     */
    public static final String IDFA_VALUE = "IDFA_VALUE";

    /**
     * Playable codes. There are only three, one for each of the three playable methods below.
     */
    public static final String  PLAYABLE_LOADED = "PLAYABLE_LOADED";
    public static final String  PLAYABLE_NOFILL = "PLAYABLE_NOFILL";
    public static final String  PLAYABLE_ERROR = "PLAYABLE_ERROR";

    /**
     * Panel codes. SHOW and CLICK stand where the ad families use OPENED and CLICKED.
     */
    public static final String  PANEL_LOADED = "PANEL_LOADED";
    public static final String  PANEL_SHOW = "PANEL_SHOW";
    public static final String  PANEL_CLICK = "PANEL_CLICK";
    public static final String  PANEL_NOFILL = "PANEL_NOFILL";
    public static final String  PANEL_ERROR = "PANEL_ERROR";


    //============================================================================
    //====================== Interstitials
    //============================================================================
    public static void interstitialLoaded(){
        // The bridge is always called first, and its boolean return decides whether AIR also hears
        // of the load. Example: a false return sends a status event with code INTERSTITIAL_LOADED
        // and level "Interstitial Loaded"; a true return ends the method with nothing sent to AIR.
        boolean is_unity = UnityBridge.OnInterstitialLoaded();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_LOADED, "Interstitial Loaded");
        }
    }

    public static void interstitialOpened(){
        // Same bridge-then-AIR rule as interstitialLoaded; the fixed English text becomes the
        // event level.
        boolean is_unity = UnityBridge.OnInterstitialOpened();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_OPENED, "Interstitial Opened");
        }
    }

    public static void interstitialClicked(){
        boolean is_unity = UnityBridge.OnInterstitialClicked();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_CLICKED, "Interstitial Clicked");
        }
    }

    public static void interstitialClosed(){
        boolean is_unity = UnityBridge.OnInterstitialClosed();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_CLOSED, "Interstitial Closed");
        }
    }

    public static void interstitialNoFill(){
        boolean is_unity = UnityBridge.OnInterstitialNoFill();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_NOFILL, "Interstitial No Fill");
        }
    }

    public static void interstitialError( String _error ){
        // The error text is passed as given to the bridge and, if the bridge returns false, as the
        // event level.
        boolean is_unity = UnityBridge.OnInterstitialError( _error );
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_ERROR, _error);
        }
    }

    //============================================================================
    //====================== Interstitial Videos
    //============================================================================
    public static void interstitialVideoLoaded(){
        // The interstitial video methods repeat the bridge-first rule with the INTERSTITIAL_VIDEO_
        // codes.
        boolean is_unity = UnityBridge.OnInterstitialVideoLoaded();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_VIDEO_LOADED, "Interstitial Video Loaded");
        }
    }

    public static void interstitialVideoOpened(){
        boolean is_unity = UnityBridge.OnInterstitialVideoOpened();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_VIDEO_OPENED, "Interstitial Video Opened");
        }
    }

    public static void interstitialVideoClosed(){
        boolean is_unity = UnityBridge.OnInterstitialVideoClosed();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_VIDEO_CLOSED, "Interstitial Video Closed");
        }
    }

    public static void interstitialVideoCompleted(){
        // Completed and closed come through different methods and map to different codes, so a
        // listener receives them as two distinct events.
        boolean is_unity = UnityBridge.OnInterstitialVideoCompleted();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_VIDEO_COMPLETED, "Interstitial Video Completed");
        }
    }

    public static void interstitialVideoClicked(){
        boolean is_unity = UnityBridge.OnInterstitialVideoClicked();
        if (!is_unity){
            dispatchEvent( INTERSTITIAL_VIDEO_CLICKED, "Interstitial Video Clicked");
        }
    }

    public static void interstitialVideoNoFill(){
        boolean is_unity = UnityBridge.OnInterstitialVideoNoFill();
        if (!is_unity){
            dispatchEvent(INTERSTITIAL_VIDEO_NOFILL, "Interstitial Video No Fill");
        }
    }

    public static void interstitialVideoError( String _error ){
        // As with interstitialError, the same _error string goes to the bridge and then, on a
        // false return, becomes the level.
        boolean is_unity = UnityBridge.OnInterstitialVideoError( _error );
        if (!is_unity){
            dispatchEvent(INTERSTITIAL_VIDEO_ERROR, _error);
        }
    }

    //============================================================================
    //====================== Rewarded Videos
    //============================================================================
    public static void rewardedVideoLoaded(){
        // The rewarded video methods follow the same pattern with the REWARDED_VIDEO_ codes.
        boolean is_unity = UnityBridge.OnRewardedVideoLoaded();
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_LOADED, "Rewarded Video Loaded");
        }
    }

    public static void rewardedVideoOpened(){
        boolean is_unity = UnityBridge.OnRewardedVideoOpened();
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_OPENED, "Rewarded Video Opened");
        }
    }

    public static void rewardedVideoClosed(){
        boolean is_unity = UnityBridge.OnRewardedVideoClosed();
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_CLOSED, "Rewarded Video Closed");
        }
    }

    public static void rewardedVideoCompleted(){
        // Like the interstitial video family, completed is reported apart from closed.
        boolean is_unity = UnityBridge.OnRewardedVideoCompleted();
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_COMPLETED, "Rewarded Video Completed");
        }
    }

    public static void rewardedVideoClicked(){
        boolean is_unity = UnityBridge.OnRewardedVideoClicked();
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_CLICKED, "Rewarded Video Clicked");
        }
    }

    public static void rewardedVideoNoFill(){
        boolean is_unity = UnityBridge.OnRewardedVideoNoFill();
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_NOFILL, "Rewarded Video No Fill");
        }
    }

    public static void rewardedVideoError( String _error ){
        // The error text is forwarded unchanged on both paths.
        boolean is_unity = UnityBridge.OnRewardedVideoError( _error );
        if (!is_unity){
            dispatchEvent(REWARDED_VIDEO_ERROR, _error);
        }
    }

    //============================================================================
    //====================== Playable
    //============================================================================
    public static void playableLoaded( String _data ){
        // Playable events never consult UnityBridge. _data is sent unchanged as the level, so the
        // caller's payload reaches ActionScript as the event's level string.
        dispatchEvent( PLAYABLE_LOADED, _data );
    }
    public static void playableNofill(){
        // No-fill is the only playable event with fixed text.
        dispatchEvent( PLAYABLE_NOFILL, "Playable No Fill" );
    }
    public static void playableError( String _error ){
        dispatchEvent( PLAYABLE_ERROR, _error );
    }

    //============================================================================
    //====================== Panel
    //============================================================================
    public static void panelLoaded(){
        // The panel methods use the bridge-first rule with the PANEL_ codes.
        boolean is_unity = UnityBridge.OnPanelLoaded();
        if (!is_unity){
            dispatchEvent( PANEL_LOADED, "Panel Loaded" );
        }
    }
    public static void panelShow(){
        boolean is_unity = UnityBridge.OnPanelShow();
        if (!is_unity){
            dispatchEvent( PANEL_SHOW, "Panel Show" );
        }
    }
    public static void panelClick(){
        boolean is_unity = UnityBridge.OnPanelClick();
        if (!is_unity){
            dispatchEvent( PANEL_CLICK, "Panel Click" );
        }
    }
    public static void panelNofill(){
        boolean is_unity = UnityBridge.OnPanelNoFill();
        if (!is_unity){
            dispatchEvent( PANEL_NOFILL, "Panel No Fill" );
        }
    }
    public static void panelError( String _error ){
        // The panel error passes its text through on both paths, like the ad error methods.
        boolean is_unity = UnityBridge.OnPanelError( _error );
        if (!is_unity){
            dispatchEvent( PANEL_ERROR, _error );
        }
    }

    //============================================================================
    //====================== Report callback value
    //============================================================================
    public static void reportIDFA( String _idfa ){
        // Sends the advertising ID straight to AIR with no bridge call. RequestIDFAFunction calls
        // this from its worker thread, passing either the ID or the text "null" when the lookup
        // failed.
        dispatchEvent(IDFA_VALUE, _idfa);
    }



    //============================================================================
    //================Dispatch Helper
    //============================================================================
    private static void dispatchEvent(String _code, String _level){
        // Nothing is sent while AirSelteVelExtension.context is null, so callbacks that arrive
        // before that field is set are dropped silently. A NoClassDefFoundError raised here is
        // swallowed too, so no caller of this class ever sees a failure from dispatching.
        try {
            if( AirSelteVelExtension.context != null )
                AirSelteVelExtension.context.dispatchStatusEventAsync( _code, _level );
        }
        catch( NoClassDefFoundError e ){
        }
    }
}
