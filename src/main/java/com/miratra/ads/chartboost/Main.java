/*
 * AIR extension entry point. createContext builds the LibraryContext and stores it in the static
 * field that EventDispatcher sends events through.
 */
package com.miratra.ads.chartboost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Main implements FREExtension
{
	/**
	 * Replaced on every createContext call. It stays null before the first call, and events are
	 * dropped in the meantime.
	 */
	public static FREContext context;

	
	@Override
	public FREContext createContext( String ext_id )
	{
		context = new LibraryContext();
		return context;
	}

	@Override
	public void dispose()
	{

	}

	@Override
	public void initialize()
	{
		
	}

}
