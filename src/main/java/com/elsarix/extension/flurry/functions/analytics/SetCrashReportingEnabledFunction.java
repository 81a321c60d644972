/*
 * Turns crash capture on or off from the first boolean argument, through the shared Analytics
 * instance, while flag v is true; errors go to FREUtils.handleException.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class SetCrashReportingEnabledFunction implements FREFunction
{
	public SetCrashReportingEnabledFunction()
	{
	}
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{	
		FREObject result = null;

		try
		{
			FlurryContext ctx = (FlurryContext)context;
			if (ctx.v )
			{
				// Forwarded as is; Analytics hands it to the agent's uncaught-exception capture
				// setting.
				boolean enabled = args[0].getAsBool();
				
				ctx.analytics().setCrashReportingEnabled( enabled );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
