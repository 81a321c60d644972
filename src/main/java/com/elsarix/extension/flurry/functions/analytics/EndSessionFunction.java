/*
 * Ends the analytics session through the shared Analytics instance, only while the context flag v
 * is set; any exception goes to FREUtils.handleException, and the call returns null.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class EndSessionFunction implements FREFunction
{
	public static final String TAG = EndSessionFunction.class.getSimpleName();
	
	public EndSessionFunction()
	{
	}
	

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{	
		FREObject result = null;

		try
		{
			// The cast throws if the runtime hands over another context type, and the catch
			// reports it.
			FlurryContext ctx = (FlurryContext)context;
			if (ctx.v)
			{
				ctx.analytics().endSession();
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
