/*
 * Starts the analytics agent with the API key passed as the first argument, through the shared
 * Analytics instance, only while the context flag v is true.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class InitialiseFunction implements FREFunction
{
	public static final String TAG = InitialiseFunction.class.getSimpleName();
	
	public InitialiseFunction()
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
				// A missing or non-string first argument throws here and is reported through
				// handleException, so the agent is never built.
				String apiKey = args[0].getAsString();
				
				ctx.analytics().initialise( apiKey );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
