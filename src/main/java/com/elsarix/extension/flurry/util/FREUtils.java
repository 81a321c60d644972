/*
 * Static helpers shared by the extension's functions. The static ID serves as the logcat tag, and
 * exceptions are turned into ERROR status events on the given context. An FREArray of strings can
 * be copied into a Java String array.
 */
package com.elsarix.extension.flurry.util;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.flurry.events.ExtensionEvent;

public class FREUtils
{
	public static String 			ID;
	public static FREContext 		context;
	
	
	public static void log( String tag, String format, Object... args )
	{
		// The message follows String.format rules, so a "%" in format with no matching argument
		// throws; the tag is prefixed with "::", e.g. tag "Init" gives "Init::...".
		Log.d( ID, tag + "::" + String.format( format, args ) );
	}
	
	
	public static void handleException( FREContext context, Exception e )
	{
		// The event's level is e.getMessage(), which is null for exceptions created without a
		// message.
		context.dispatchStatusEventAsync( ExtensionEvent.ERROR, e.getMessage() );
	}
	
	
	public static String[] GetObjectAsArrayOfStrings( FREArray array ) throws FREInvalidObjectException, FREWrongThreadException, FRETypeMismatchException
	{
		// getLength returns a long that is cast to int. Each element must be a string, or
		// getAsString throws FRETypeMismatchException and no partial array is returned.
		String[] result = new String[ (int) array.getLength() ];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = array.getObjectAt( i ).getAsString();
		}
		return result;
	}
	
}
