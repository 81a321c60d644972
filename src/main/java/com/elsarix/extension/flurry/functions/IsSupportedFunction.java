/*
 * AIR native function that always answers true. If creating the Boolean fails, FREUtils turns the
 * exception into an error status event and null is returned.
 */
package com.elsarix.extension.flurry.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.util.FREUtils;

public class IsSupportedFunction implements FREFunction
{
	public static final String TAG = IsSupportedFunction.class.getSimpleName();
	
	public IsSupportedFunction()
	{
	}
	

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{	
		FREObject result = null;

		try
		{
			result = FREObject.newObject( true );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
