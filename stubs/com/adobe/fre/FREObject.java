// Stand-in for the Adobe AIR runtime (com.adobe.fre), which can't be had here.
// An FREObject holds one ActionScript value: a String, an Integer, a Boolean, a Double,
// an object (a map of properties) or, as FREArray, an array.
package com.adobe.fre;

import java.util.Map;

public class FREObject
{
	private final Object value;

	public FREObject( Object value )
	{
		this.value = value;
	}

	public static FREObject newObject( String value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( int value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public Object getValue()
	{
		return value;
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return as( String.class );
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return as( Integer.class );
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return as( Boolean.class );
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return as( Number.class ).doubleValue();
	}

	public FREObject getProperty( String name ) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return (FREObject) as( Map.class ).get( name );
	}

	private <T> T as( Class<T> type ) throws FRETypeMismatchException
	{
		if (!type.isInstance( value ))
		{
			throw new FRETypeMismatchException( "Expected " + type.getSimpleName() + " but got " + value );
		}
		return type.cast( value );
	}
}
