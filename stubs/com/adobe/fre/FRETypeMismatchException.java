// Stand-in for the Adobe AIR runtime (com.adobe.fre), which can't be had here.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception
{
	public FRETypeMismatchException( String message )
	{
		super( message );
	}
}
