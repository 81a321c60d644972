/*
 * Logs an event from ActionScript. Four arguments are gathered: the name, a parameter map built
 * from a key array and a value object, and a timed flag. They are passed to the shared Analytics
 * instance while flag v is set.
 */
package com.elsarix.extension.flurry.functions.analytics;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.flurry.FlurryContext;
import com.elsarix.extension.flurry.util.FREUtils;

import java.util.HashMap;
import java.util.Map;

public class LogEventFunction implements FREFunction
{
	public static final String TAG = LogEventFunction.class.getSimpleName();
	
	public LogEventFunction()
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
				String eventName = args[0].getAsString();
				
				// Keys come from the array in args[1], and each value is looked up by that key on
				// the object in args[2].
				String[] keys = FREUtils.GetObjectAsArrayOfStrings( (FREArray) args[1] );
				Map<String,String> parameters = new HashMap<String,String>();
				for( int i = 0; i < keys.length; i++ )
				{	
					String value = args[2].getProperty( keys[i] ).getAsString();
					// Empty values are left out, so keys ["a","b"] with values "x" and "" send
					// only {a=x}; a repeated key simply overwrites itself.
					if (!"".equals( value ))
					   parameters.put( keys[i], value );
				}
				
				// Read after the map is built, so a bad flag discards the parameters already
				// gathered.
				boolean timed = args[3].getAsBool();
				
				ctx.analytics().logEvent( eventName, parameters, timed );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
