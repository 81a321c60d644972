// Stand-in for the Chartboost SDK, which can't be had here.
// It keeps the delegate last set and the cached locations, and "shows" an ad by reporting it to the
// delegate until back is pressed; there is no ad server and nothing is drawn.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
	private static final int REWARD = 1;

	private static ChartboostDelegate delegate;
	private static boolean dataCollectionRestricted;
	private static CBLogging.Level loggingLevel;
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> rewardedVideos = new HashSet<String>();
	private static String showingInterstitial;
	private static String showingRewardedVideo;

	public static void restrictDataCollection( Context context, boolean restrict )
	{
		dataCollectionRestricted = restrict;
	}

	public static void startWithAppId( Activity activity, String appId, String appSignature )
	{
		// Ignores appId and appSignature and reports didInitialize on the main thread without
		// contacting any server, unlike Chartboost, which first registers the app with its
		// servers.
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				delegate.didInitialize();
			}
		} );
	}

	public static void setLoggingLevel( CBLogging.Level level )
	{
		loggingLevel = level;
	}

	public static void setDelegate( ChartboostDelegate newDelegate )
	{
		delegate = newDelegate;
	}

	public static void cacheInterstitial( String location )
	{
		// Caches at once with no network request, whereas Chartboost downloads the ad and may
		// report a failure instead.
		if (delegate.shouldRequestInterstitial( location ))
		{
			interstitials.add( location );
			delegate.didCacheInterstitial( location );
		}
	}

	public static void cacheRewardedVideo( String location )
	{
		rewardedVideos.add( location );
		delegate.didCacheRewardedVideo( location );
	}

	public static boolean hasInterstitial( String location )
	{
		return interstitials.contains( location );
	}

	public static boolean hasRewardedVideo( String location )
	{
		return rewardedVideos.contains( location );
	}

	public static void showInterstitial( String location )
	{
		if (!interstitials.remove( location ))
		{
			delegate.didFailToLoadInterstitial( location, CBError.CBImpressionError.NO_AD_FOUND );
			return;
		}
		showingInterstitial = location;
		delegate.willDisplayInterstitial( location );
		delegate.didDisplayInterstitial( location );
	}

	public static void showRewardedVideo( String location )
	{
		if (!rewardedVideos.remove( location ))
		{
			delegate.didFailToLoadRewardedVideo( location, CBError.CBImpressionError.NO_AD_FOUND );
			return;
		}
		showingRewardedVideo = location;
		delegate.willDisplayVideo( location );
		delegate.didDisplayRewardedVideo( location );
	}

	/** Closes the ad on screen, if any, and says whether there was one. */
	public static boolean onBackPressed()
	{
		String location;
		if (showingInterstitial != null)
		{
			location = showingInterstitial;
			showingInterstitial = null;
			delegate.didCloseInterstitial( location );
			delegate.didDismissInterstitial( location );
			return true;
		}
		if (showingRewardedVideo != null)
		{
			location = showingRewardedVideo;
			showingRewardedVideo = null;
			delegate.didCompleteRewardedVideo( location, REWARD );
			delegate.didCloseRewardedVideo( location );
			delegate.didDismissRewardedVideo( location );
			return true;
		}
		return false;
	}

	// The stand-in draws nothing, so the host activity's lifecycle changes nothing.

	public static void onCreate( Activity activity )
	{
	}

	public static void onStart( Activity activity )
	{
	}

	public static void onResume( Activity activity )
	{
	}

	public static void onPause( Activity activity )
	{
	}

	public static void onStop( Activity activity )
	{
	}

	public static void onDestroy( Activity activity )
	{
	}
}
