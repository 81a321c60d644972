// Stand-in for the Chartboost SDK, which can't be had here.
// The callbacks the SDK makes; each does nothing and each should… answers true until overridden.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Only defaults for a subclass to override: nothing here calls them, while the SDK calls them as
 * its ads load, show and close.
 */
public abstract class ChartboostDelegate
{
	public void didInitialize()
	{
	}

	public boolean shouldRequestInterstitial( String location )
	{
		return true;
	}

	public boolean shouldDisplayInterstitial( String location )
	{
		return true;
	}

	public void didCacheInterstitial( String location )
	{
	}

	public void didFailToLoadInterstitial( String location, CBError.CBImpressionError error )
	{
	}

	public void willDisplayInterstitial( String location )
	{
	}

	public void didDisplayInterstitial( String location )
	{
	}

	public void didClickInterstitial( String location )
	{
	}

	public void didCloseInterstitial( String location )
	{
	}

	public void didDismissInterstitial( String location )
	{
	}

	public void didFailToRecordClick( String uri, CBError.CBClickError error )
	{
	}

	public boolean shouldDisplayRewardedVideo( String location )
	{
		return true;
	}

	public void didCacheRewardedVideo( String location )
	{
	}

	public void didFailToLoadRewardedVideo( String location, CBError.CBImpressionError error )
	{
	}

	public void willDisplayVideo( String location )
	{
	}

	public void didDisplayRewardedVideo( String location )
	{
	}

	public void didClickRewardedVideo( String location )
	{
	}

	public void didCompleteRewardedVideo( String location, int reward )
	{
	}

	public void didCloseRewardedVideo( String location )
	{
	}

	public void didDismissRewardedVideo( String location )
	{
	}
}
