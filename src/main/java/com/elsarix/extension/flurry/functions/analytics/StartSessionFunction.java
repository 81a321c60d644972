/*
 * Starts an analytics session through the shared Analytics instance when flag v is true; errors go
 * to FREUtils.handleException, and the result is always null.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class StartSessionFunction implements FREFunction
{
	public static final String TAG = StartSessionFunction.class.getSimpleName();
	
	public StartSessionFunction()
	{
	}
	

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{	
		FREObject result = null;

		try
		{
			FlurryContext ctx = (FlurryContext)context;
			if (ctx.v)
			{				
				// Uses the activity captured when analytics() first ran, not the context passed to
				// this call.
				ctx.analytics().startSession();
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
