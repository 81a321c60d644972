/*
 * Sets how long a session may pause and still continue, from the first argument, through the
 * shared Analytics instance while flag v is true.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class SetSessionContinueSecondsFunction implements FREFunction
{
	public SetSessionContinueSecondsFunction()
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
				// Given in seconds; Analytics multiplies by 1000, so 15 becomes 15000 milliseconds
				// for the agent.
				int seconds = args[0].getAsInt();
				
				ctx.analytics().setSessionContinueSeconds( seconds );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
