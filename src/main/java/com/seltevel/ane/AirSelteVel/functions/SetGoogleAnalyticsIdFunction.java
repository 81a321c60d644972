/*
 * AIR native function that reads a Google Analytics id string and stores it through
 * NativeCalls.SetGoogleAnalyticsId, returning that method's Boolean to ActionScript.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class SetGoogleAnalyticsIdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {		
		Activity activity = context.getActivity();
		Context activityContext = activity.getApplicationContext();
		FREObject result = null;		
		
		// If reading or wrapping fails, result stays null; only IllegalStateException prints a
		// stack trace, and the other three exceptions return null without output.
		try {			
			// Retrieve the input parameters
			String _google_analytics_id = args[0].getAsString();
			// Interact with the ANE
			result = FREObject.newObject(NativeCalls.SetGoogleAnalyticsId(activityContext, _google_analytics_id));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}
		
		return result;
	}

}
