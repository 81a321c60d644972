/*
 * Reads a position as four numbers: latitude, longitude, horizontal accuracy and vertical
 * accuracy. They are forwarded in that order to the shared Analytics instance while flag v is
 * true; errors go to FREUtils.handleException.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

public class SetLocationFunction implements FREFunction
{
	public static final String TAG = SetLocationFunction.class.getSimpleName();
	
	public SetLocationFunction()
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
				// Argument order matters: swapping the first two swaps latitude and longitude with
				// no error raised.
				double latitude = args[0].getAsDouble();
				double longitude = args[1].getAsDouble();
				double horizontalAccuracy = args[2].getAsDouble();
				double verticalAccuracy = args[3].getAsDouble();
				
				ctx.analytics().setLocation( latitude, longitude, horizontalAccuracy, verticalAccuracy );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
