/*
 * Static entry point for starting the Chartboost SDK and for caching or showing interstitials and
 * rewarded videos. init starts the SDK and registers a shared delegate that forwards request,
 * cache, load-failure and initialization callbacks to EventDispatcher. That delegate's
 * didInitialize sets the initialized flag checked by the other methods. The show methods start
 * ChartboostActivity only when an ad is already cached for the location; otherwise they start
 * caching and return false, so a caller retries after a cache event. ChartboostActivity writes the
 * public active flag.
 */
package com.miratra.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostWrapper 
{

	/**
	 * Set only by the SDK's didInitialize callback, not by init, so the show methods return false
	 * until the SDK reports it is ready. Nothing resets it.
	 */
	private static boolean initialized = false;
	/**
	 * True while a ChartboostActivity is open. That activity writes it, and the cache methods here
	 * read it.
	 */
	public static boolean active = false;


	/**
	 * Each should... callback returns true, so every request and display goes ahead and the
	 * dispatched events only inform listeners.
	 */
	private static ChartboostDelegate delegate = new ChartboostDelegate()
	{
		
		@Override
		public boolean shouldRequestInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.SHOULD_REQUEST_INTERSTITIAL, "Should request interstitial at " + _location + "?", _location );
			return true;
		}
		
		@Override
		public boolean shouldDisplayInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.SHOULD_DISPLAY_INTERSTITIAL, "Should display interstitial at " + _location + "?", _location );
			return true;
		}
		
		//////////////////////////////////////////////////////////////////////////////
		//
		// INTERSTITIAL
		//
		//////////////////////////////////////////////////////////////////////////////
		
		@Override
		public void didCacheInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_CACHE_INTERSTITIAL, "Interstitial cached at " + _location, _location );
		}
		
		@Override
		public void didFailToLoadInterstitial( String _location, CBError.CBImpressionError _error )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_FAIL_TO_LOAD_INTERSTITIAL, "Interstitial failed to load at " + _location + " with error: " + _error.name(), _location );
		}
		
		////////////////////////////////////////////////////////////////////////////
		//
		// REWARDED VIDEO
		//
		////////////////////////////////////////////////////////////////////////////
		
		@Override
		public boolean shouldDisplayRewardedVideo( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.SHOULD_DISPLAY_REWARDED_VIDEO, "Should display rewarded video at " + _location + "?", _location );
			return true;
		}
		
		@Override
		public void didCacheRewardedVideo( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_CACHE_REWARDED_VIDEO, "Did cache rewarded video " + _location, _location );
		}
		
		@Override
		public void didFailToLoadRewardedVideo( String _location, CBError.CBImpressionError _error )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_FAIL_TO_LOAD_REWARDED_VIDEO, "Rewarded Video failed to load at " + _location + " with error: " + _error.name(), _location );
		}
		
		////////////////////////////////////////////////////////////////////////////
		//
		// OTHER
		//
		////////////////////////////////////////////////////////////////////////////
		
		@Override
		public void didInitialize()
		{
			EventDispatcher.dispatch( EventDispatcher.DID_INITIALIZE, "Chartboost SDK is initialized and ready!", null );
			// This is the only place initialized becomes true. From then on init returns false and
			// the show methods proceed.
			initialized = true;
		}
		
	};

	
	/**
	 * Returns false without doing anything once didInitialize has fired; until then, every call
	 * starts the SDK again. A true result means the SDK was started, not that it is ready, because
	 * readiness arrives later as the DID_INITIALIZE event.
	 */
	public static boolean init( Context context, Activity activity, String app_id, String app_signature, Boolean restrict_data_collection )
	{
		if (initialized)
		{
			return false;
		}
		
		////////////////////////////////////////////////////////////////////////////
		//
		// START THE SDK
		//
		////////////////////////////////////////////////////////////////////////////
		// Restrict data collection.
		Chartboost.restrictDataCollection( context, restrict_data_collection );
		
		// Configure Chartboost with your App ID and App Signature!
		Chartboost.startWithAppId( activity, app_id, app_signature );  
		Chartboost.onCreate( activity );
		// Turns SDK logging off, so status is seen only through the dispatched events.
		Chartboost.setLoggingLevel( CBLogging.Level.NONE );

		// Register the delegate
		Chartboost.setDelegate(delegate);
		
		return true;
	}
	
		
	

	public static boolean cacheInterstitial( Activity activity, String location )
	{
		// The guard passes when either the SDK is initialized or an ad activity is open. It
		// returns false only when both are false, for example before DID_INITIALIZE while no ad
		// screen is up.
		if (!initialized && !active)
		{
			return false;
		}

		// Binds the SDK to the caller's activity. It also registers this delegate again, because
		// ChartboostActivity's onCreate registers its own delegate, which has no cache or
		// load-failure handlers; doing this lets those callbacks reach EventDispatcher.
		Chartboost.onCreate( activity );
		
		Chartboost.setDelegate(delegate);
		
		Chartboost.cacheInterstitial( location );
		// True means only that the request was made. Whether an ad was cached arrives later as
		// DID_CACHE_INTERSTITIAL or DID_FAIL_TO_LOAD_INTERSTITIAL.
		return true;
	}
	
	
	/**
	 * Follows the same guard and delegate steps as cacheInterstitial, for rewarded video.
	 */
	public static boolean cacheRewardedVideo( Activity activity, String location )
	{
		if (!initialized && !active)
		{
			return false;
		}

		Chartboost.onCreate( activity );
		
		Chartboost.setDelegate(delegate);

		Chartboost.cacheRewardedVideo( location );
		return true;
	}


	/**
	 * Requires initialized, unlike the cache methods, which also accept an open ad activity.
	 * context starts the ad activity, and activity is handed to the SDK.
	 */
	public static boolean showInterstitial( Context context, Activity activity, String location )
	{
		if (!initialized)
		{
			return false;
		}
		
		Chartboost.onCreate( activity );
        
		// Show a cached interstitial in its own activity and return true; otherwise start caching one and return false.
		boolean result = false;
        if ( Chartboost.hasInterstitial( location ) )
        {
        	Intent chartboost_activity = new Intent(context, ChartboostActivity.class);
        	// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        	// Context, so this flag lets any Context launch the ad screen.
        	chartboost_activity.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        	// ChartboostActivity reads these extras in its onCreate and shows the ad there, not in
        	// the caller's activity.
        	chartboost_activity.putExtra("type", ChartboostActivity.TYPE_INTERSTITIAL );
            chartboost_activity.putExtra("location", location );
        	
        	context.startActivity( chartboost_activity );
        	result = true;
        }
        else
        {
            // Cache an interstitial.
        	Chartboost.cacheInterstitial( location );
        }
        // Example: the first call for "Level1" with nothing cached returns false and starts
        // caching. After DID_CACHE_INTERSTITIAL arrives for "Level1", a second call returns true
        // and opens the ad activity.
        return result;
	}

	
	/**
	 * Mirrors showInterstitial for rewarded video, with the same initialized guard and
	 * cache-or-launch choice.
	 */
	public static boolean showRewardedVideo( Context context, Activity activity, String location )
	{
		if (!initialized)
		{
			return false;
		}
		
		Chartboost.onCreate( activity );
		
		boolean result = false;
        if ( Chartboost.hasRewardedVideo( location ) )
        {
        	Intent chartboost_activity = new Intent(context, ChartboostActivity.class);
        	chartboost_activity.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        	chartboost_activity.putExtra("type", ChartboostActivity.TYPE_REWARDED_VIDEO );
            chartboost_activity.putExtra("location", location );
        	
        	context.startActivity( chartboost_activity );
        	result = true;
        }
        else
        {
            Chartboost.cacheRewardedVideo( location );
        }
        return result;
	}

}
