/*
 * Shows one Chartboost ad in its own Android activity, which ChartboostWrapper starts with "type"
 * and "location" extras. onCreate starts the SDK on this activity, registers a delegate that
 * forwards display, click, close and dismiss callbacks to EventDispatcher, and asks the SDK to
 * show the requested ad. Each lifecycle override calls the superclass and then the matching
 * Chartboost method. The static ChartboostWrapper.active flag is set to true on create and back to
 * false on finish, back-out and destroy, and ChartboostWrapper's cache methods read it.
 */
package com.miratra.ads.chartboost;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostActivity extends Activity
{
	
	/**
	 * These values are written into the "type" extra by ChartboostWrapper and matched by the
	 * switch in onCreate.
	 */
	public static final String TYPE_INTERSTITIAL = "Interstitial";
	public static final String TYPE_REWARDED_VIDEO = "RewardedVideo";
	
	private String type;				// the type of ad to display
	private String location;			// the location of the ad
	

	
	/**
	 * onCreate registers this delegate through Chartboost.setDelegate. It overrides only
	 * display-side callbacks, and each one passes the ad location on to EventDispatcher.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate()
	{
		
		@Override
		public void willDisplayInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.WILL_DISPLAY_INTERSTITIAL, "Will display interstitial at " + _location, _location );
		}
		
		////////////////////////////////////////////////////////////////////////////
		//
		// INTERSTITIAL
		//
		////////////////////////////////////////////////////////////////////////////
		
		@Override
		public void didDismissInterstitial( String _location )
		{
			// Both dismiss and close finish the activity so the host screen goes away with the ad.
			// Calling the overridden finish also clears ChartboostWrapper.active.
			EventDispatcher.dispatch( EventDispatcher.DID_DISMISS_INTERSTITIAL, "Interstitial dismissed at " + _location, _location );
			finish();
		}
		
		@Override
		public void didCloseInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_CLOSE_INTERSTITIAL, "Interstitial closed at " + _location, _location );
			finish();
		}
		
		@Override
		public void didClickInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_CLICK_INTERSTITIAL, "Interstitial clicked at " + _location, _location );
		}
		
		@Override
		public void didDisplayInterstitial( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_DISPLAY_INTERSTITIAL, "Interstitial displayed at " + _location, _location );
		}
		
		@Override
		public void didFailToRecordClick( String _uri, CBError.CBClickError _error )
		{
			// _uri may be null, so it is written as the word "null". A click failure has no
			// location, so none is sent.
			EventDispatcher.dispatch( EventDispatcher.DID_FAIL_TO_RECORD_CLICK, "Failed to record click " + (_uri == null ? "null" : _uri) + ", error: " + _error.name(), null );
		}
		
		////////////////////////////////////////////////////////////////////////////
		//
		// REWARDED VIDEO
		//
		////////////////////////////////////////////////////////////////////////////
		
		@Override
		public void didDismissRewardedVideo( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_DISMISS_REWARDED_VIDEO, "Rewarded video dismissed at " + _location, _location );
			finish();
		}
		
		@Override
		public void didCloseRewardedVideo( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_CLOSE_REWARDED_VIDEO, "Rewarded video closed at " + _location, _location );
			finish();
		}
		
		@Override
		public void didClickRewardedVideo( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_CLICK_REWARDED_VIDEO, "Rewarded video clicked at " + _location, _location );
		}
		
		@Override
		public void didCompleteRewardedVideo( String _location, int _reward )
		{
			// The reward amount goes only into the message text, so listeners can get it only by
			// parsing resultMessage.
			EventDispatcher.dispatch( EventDispatcher.DID_COMPLETE_REWARDED_VIDEO, "Rewarded video completed at " + _location + "for reward: " + _reward, _location );
		}
		
		@Override
		public void didDisplayRewardedVideo( String _location )
		{
			EventDispatcher.dispatch( EventDispatcher.DID_DISPLAY_REWARDED_VIDEO, "Rewarded video displayed at "+ _location, _location );
		}
		
		@Override
		public void willDisplayVideo( String location )
		{
			EventDispatcher.dispatch( EventDispatcher.WILL_DISPLAY_VIDEO, "Will display video at " + location, location );
		}
		
	};
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Marks an ad activity as open. While this is true, ChartboostWrapper's cache methods
		// accept calls even if the SDK has not yet reported initialization.
		ChartboostWrapper.active = true;
		
		////////////////////////////////////////////////////////////////////////////
		//
		// START THE SDK
		//
		////////////////////////////////////////////////////////////////////////////
		
		// Configure Chartboost
		Chartboost.onCreate(this);
		// Registers this activity's delegate so the display callbacks for the shown ad reach
		// EventDispatcher.
		Chartboost.setDelegate(delegate);
		
		////////////////////////////////////////////////////////////////////////////
		//
		// SHOW THE AD
		//
		////////////////////////////////////////////////////////////////////////////
		
		type = getIntent().getStringExtra( "type" );
		// ChartboostWrapper.showInterstitial or showRewardedVideo sets both extras just before
		// starting this activity.
		location = getIntent().getStringExtra( "location" );
		
		
		// The "type" extra must be present, because a switch on a null String throws
		// NullPointerException. A value that matches neither case requests no ad.
		switch (type)
		{
			case TYPE_INTERSTITIAL:
				Chartboost.showInterstitial( location ); 
				break;
			
			case TYPE_REWARDED_VIDEO:
				Chartboost.showRewardedVideo( location ); 
				break;
		}
		
		
	}

	/**
	 * Each lifecycle override runs the superclass first and then hands the same event to the SDK
	 * for this activity.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Chartboost.onStart( this );
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Chartboost.onResume( this );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Chartboost.onPause( this );
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Chartboost.onStop( this );
	}

	@Override
	public void onDestroy()
	{
		// The event is dispatched before teardown so listeners learn the ad screen is closing.
		// After that the flag is cleared and the SDK releases the activity.
		EventDispatcher.dispatch( EventDispatcher.DID_DESTROY_ACTIVITY, "Ad Activity was destroyed", null );
		super.onDestroy();

		ChartboostWrapper.active = false;
		
		Chartboost.onDestroy( this );
	}

	/**
	 * Chartboost.onBackPressed returns true when it consumed the press. Only when it did not is
	 * the flag cleared and the activity closed normally.
	 */
	@Override
    public void onBackPressed()
	{
        // If an interstitial is on screen, close it.
        if ( !Chartboost.onBackPressed() )
        {
        	ChartboostWrapper.active = false;
            super.onBackPressed();
        }
    }

    /**
     * Overridden so that every path that finishes the activity, including the delegate's close and
     * dismiss callbacks, clears ChartboostWrapper.active.
     */
    public void finish()
    {
    	ChartboostWrapper.active = false;
		super.finish();
	}
    
}
