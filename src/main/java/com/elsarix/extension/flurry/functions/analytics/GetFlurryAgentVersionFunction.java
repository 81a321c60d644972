/*
 * Returns the agent release version string to ActionScript. The result is set only inside the
 * guarded block, so it is null when flag v is false or the lookup throws.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class GetFlurryAgentVersionFunction implements FREFunction
{
	public static final String TAG = GetFlurryAgentVersionFunction.class.getSimpleName();
	
	public GetFlurryAgentVersionFunction()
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
				String version = ctx.analytics().getFlurryAgentVersion();
				// Wraps the Java string as an ActionScript String for the caller.
				result = FREObject.newObject( version );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
