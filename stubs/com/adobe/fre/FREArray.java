// Stand-in for the Adobe AIR runtime (com.adobe.fre), which can't be had here.
package com.adobe.fre;

import java.util.List;

public class FREArray extends FREObject
{
	private final List<FREObject> elements;

	public FREArray( List<FREObject> elements )
	{
		super( elements );
		this.elements = elements;
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException
	{
		return elements.size();
	}

	public FREObject getObjectAt( long index ) throws FREInvalidObjectException, FREWrongThreadException
	{
		return elements.get( (int) index );
	}
}
