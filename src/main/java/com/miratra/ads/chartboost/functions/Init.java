/*
 * AIR native function that reads an app id, an app signature and a data-collection flag. It passes
 * them, with the host activity and that activity's application context, to ChartboostWrapper.init
 * and returns that call's result wrapped as an FREObject.
 */
package com.miratra.ads.chartboost.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class Init implements FREFunction
{

	// ChartboostInit( app_id, app_signature, restrict_data_collection )
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			String app_id = args[0].getAsString();
			String app_signature = args[1].getAsString();
			boolean restrict_data_collection = args[2].getAsBool();
			
			Activity activity = context.getActivity();
			// Both contexts are passed on: the long-lived application context and the activity
			// itself.
			result = FREObject.newObject( ChartboostWrapper.init( activity.getApplicationContext(), activity, app_id, app_signature, restrict_data_collection ) );
		}
		catch (FRETypeMismatchException e)
		{
			e.printStackTrace();
		}
		catch (FREInvalidObjectException e)
		{
			e.printStackTrace();
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

}
