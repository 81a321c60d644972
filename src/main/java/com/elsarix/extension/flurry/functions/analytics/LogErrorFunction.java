/*
 * Records an error whose identifier and message come from the first two arguments, forwarded to
 * the shared Analytics instance while flag v is set; nothing is returned.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class LogErrorFunction implements FREFunction
{
	public static final String TAG = LogErrorFunction.class.getSimpleName();
	
	public LogErrorFunction()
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
				String errorId  = args[0].getAsString();
				// Both arguments are read before the call, so a bad second argument stops the
				// error from being logged at all.
				String message  = args[1].getAsString();
				
				ctx.analytics().logError( errorId, message );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
