/*
 * Holds the event code string used for extension errors.
 */
package com.elsarix.extension.flurry.events;

public class ExtensionEvent 
{	
	public static String ERROR				= "extension:error";
	
}
