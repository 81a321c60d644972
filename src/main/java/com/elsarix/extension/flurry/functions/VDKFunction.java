/*
 * AIR native function that reads a key string and passes it, together with the shared FREUtils.ID,
 * to LicenceCheck.verdict. It stores the result in the context's v field and returns the same
 * value to ActionScript.
 */
package com.elsarix.extension.flurry.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

import licence.LicenceCheck;

public class VDKFunction implements FREFunction
{
	public static final String TAG = VDKFunction.class.getSimpleName();
	
	public VDKFunction()
	{
	}
	

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{	
		FREObject result = null;

		try
		{
			// The cast requires the context to be a FlurryContext; a ClassCastException, like any
			// other exception here, is sent on as an error event and null is returned.
			FlurryContext ctx = (FlurryContext)context;
			String key = args[0].getAsString();
			
			ctx.v = LicenceCheck.verdict( FREUtils.ID, key );
			result = FREObject.newObject( ctx.v );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
