/*
 * An AIR function taking a location string: it passes the context's activity and that location to
 * the wrapper class's cacheRewardedVideo and returns the result, wrapped as an FREObject.
 */
package com.miratra.ads.chartboost.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class CacheRewardedVideo implements FREFunction
{

	// ChartboostCacheRewardedVideo( location )
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			// Expects at least one argument; a type mismatch, an invalid object or a wrong-thread
			// error prints its stack trace and leaves the result null.
			String location = args[0].getAsString();
			
			Activity activity = context.getActivity();
			result = FREObject.newObject( ChartboostWrapper.cacheRewardedVideo( activity, location ) );
		}
		catch (FRETypeMismatchException e)
		{
			e.printStackTrace();
		}
		catch (FREInvalidObjectException e)
		{
			e.printStackTrace();
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

}
