/*
 * Tells ActionScript the extension is supported by always answering true on this platform.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class IsSupportedFunction implements FREFunction {

	//------------------------------------------------------------------------
	//--------------------------- FLEX FUNCTION NAMES ------------------------
	//------------------------------------------------------------------------

	public final static String function_name = "IsSupported";

	//-----------------------------------------------------------------------
	//--------------------------- FUNCTION CALLED ---------------------------
	//-----------------------------------------------------------------------

	@Override
	public FREObject call(FREContext context, FREObject[] argv) 
	{
		// Stays null if wrapping fails, so ActionScript receives null rather than false on a
		// wrong-thread error.
		FREObject deviceSupport = null;
		try 
		{
			deviceSupport = FREObject.newObject(true);
		}
		catch (FREWrongThreadException exception) 
		{
			// The only failure path logs the exception message under the AirSelteVel tag and then
			// returns null.
			Logger.d( "AirSelteVel", "IsSupportedFunction:IsSupported "+ exception.getMessage() );
		}

		return deviceSupport;
	}
}
