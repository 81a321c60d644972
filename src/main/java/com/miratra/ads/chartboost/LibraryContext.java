package com.miratra.ads.chartboost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.miratra.ads.chartboost.functions.CacheInterstitial;
import com.miratra.ads.chartboost.functions.CacheRewardedVideo;
import com.miratra.ads.chartboost.functions.Init;
import com.miratra.ads.chartboost.functions.ShowInterstitial;
import com.miratra.ads.chartboost.functions.ShowRewardedVideo;

import java.util.HashMap;
import java.util.Map;

/**
 * Context created by Main. It exposes the native functions that ActionScript can call by name.
 */
public class LibraryContext extends FREContext
{

	/**
	 * Does cleanup for this context.
	 * Called by the runtime when the extension's ExtensionContext instance is disposed.
	 */
	@Override
	public void dispose() 
	{
		
	}


	@Override
/*
 * (non-Javadoc)
 *
 * @see com.adobe.fre.FREContext#getFunctions()
 */
	public Map<String, FREFunction> getFunctions() 
	{
		// Creates and returns a map of all available functions.  Each
		// function has a name (as a string) which is used to call the
		// function from the ActionScript side.
		Map<String, FREFunction> _function_map = new HashMap<String, FREFunction>();

		// These keys are the names the ActionScript side calls, so renaming one breaks that call.
		// A new map is built on every call.
		_function_map.put("ChartboostInit", new Init() );
		_function_map.put("ChartboostCacheInterstitial", new CacheInterstitial() );
		_function_map.put("ChartboostCacheRewardedVideo", new CacheRewardedVideo() );
		_function_map.put("ChartboostShowInterstitial", new ShowInterstitial() );
		_function_map.put("ChartboostShowRewardedVideo", new ShowRewardedVideo() );

		return _function_map;
	}

}
