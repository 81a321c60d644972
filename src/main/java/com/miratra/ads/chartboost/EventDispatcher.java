/*
 * Sends Chartboost callbacks to the AIR side as status events on the extension context. Each event
 * code is one of the string constants. dispatch packs an optional message and location into a JSON
 * object, and its text becomes the event's level argument. Events are dropped without notice while
 * Main.context is null.
 */
package com.miratra.ads.chartboost;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher 
{
	/**
	 * These strings are the event codes that listeners on the AIR side receive, so renaming one
	 * changes the code they get.
	 */
	public static final String DID_INITIALIZE						= "ChartboostDidInitialize";
	public static final String DID_DESTROY_ACTIVITY					= "ChartboostDidDestroyActivity";
	public static final String WILL_DISPLAY_VIDEO					= "ChartboostWillDisplayVideo";
	
	public static final String SHOULD_REQUEST_INTERSTITIAL			= "ChartboostShouldRequestInterstitial";
	public static final String SHOULD_DISPLAY_INTERSTITIAL			= "ChartboostShouldDisplayInterstitial";
	public static final String WILL_DISPLAY_INTERSTITIAL			= "ChartboostWillDisplayInterstitial";
	public static final String DID_CACHE_INTERSTITIAL				= "ChartboostDidCacheInterstitial";
	public static final String DID_FAIL_TO_LOAD_INTERSTITIAL		= "ChartboostDidFailToLoadInterstitial";
	public static final String DID_DISPLAY_INTERSTITIAL				= "ChartboostDidDisplayInterstitial";
	public static final String DID_CLICK_INTERSTITIAL				= "ChartboostDidClickInterstitial";
	public static final String DID_CLOSE_INTERSTITIAL				= "ChartboostDidCloseInterstitial";
	public static final String DID_DISMISS_INTERSTITIAL				= "ChartboostDidDismissInterstitial";
	public static final String DID_FAIL_TO_RECORD_CLICK				= "ChartboostDidFailToRecordClick";

	public static final String SHOULD_DISPLAY_REWARDED_VIDEO		= "ChartboostShouldDisplayRewardedVideo";
	public static final String DID_CACHE_REWARDED_VIDEO				= "ChartboostDidCacheRewardedVideo";
	public static final String DID_FAIL_TO_LOAD_REWARDED_VIDEO		= "ChartboostDidFailToLoadRewardedVideo";
	public static final String DID_DISPLAY_REWARDED_VIDEO			= "ChartboostDidDisplayRewardedVideo";
	public static final String DID_COMPLETE_REWARDED_VIDEO			= "ChartboostDidCompleteRewardedVideo";
	public static final String DID_CLICK_REWARDED_VIDEO				= "ChartboostDidClickRewardedVideo";
	public static final String DID_CLOSE_REWARDED_VIDEO				= "ChartboostDidCloseRewardedVideo";
	public static final String DID_DISMISS_REWARDED_VIDEO			= "ChartboostDidDismissRewardedVideo";

	
	
	/**
	 * JSON keys inside the level payload.
	 */
	public static final String RESULT_MESSAGE		= "resultMessage";
	public static final String RESULT_LOCATION		= "resultLocation";
	
	
	/**
	 * Example: dispatch(DID_CACHE_INTERSTITIAL, "Interstitial cached at Home", "Home") sends a
	 * level holding both resultMessage and resultLocation. A null argument leaves its key out, so
	 * passing null for both sends "{}".
	 */
	public static void dispatch( String key, String message, String location )
	{	
		JSONObject extra_data = new JSONObject();

		if (message != null)
		{
			// put with a non-null key and a String value does not fail, so the empty catch only
			// satisfies the checked exception.
			try
			{
				extra_data.put( RESULT_MESSAGE, message );
			}
		    catch( JSONException jsonException )
		    {
		    	
		    }
		}
		
		if (location != null)
		{
			try
			{
				extra_data.put( RESULT_LOCATION, location );
			}
		    catch( JSONException jsonException )
		    {
		    	
		    }
		}
		
		
		dispatchEvent( key, extra_data.toString() );
		
	}
		
	/**
	 * Despite its name, the level parameter carries the JSON text, not a severity.
	 */
	private static void dispatchEvent( String code, String level )
	{
		if ( Main.context != null )
		{
			// dispatchStatusEventAsync queues the event for the runtime and returns without
			// waiting for listeners.
			Main.context.dispatchStatusEventAsync( code, level );
		}
	}
}
