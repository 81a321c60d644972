package com.elsarix.extension.flurry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.elsarix.extension.flurry.util.FREUtils;

/**
 * ###################################################
 * This VDK is designed to build a layer for integrating 
 * with Flurry Analytics with Adobe Air.
 */
public class FlurryExtension implements FREExtension
{
	/**
	 * ##########################
	 * Member Variables
	 */
	public static FREContext 		context;
	public static String 			ID				= "com.elsarix.Flurry";
	
	
	/**
	 * ##########################
	 * Implementation
	 */
	
	@Override
	public void dispose()
	{
		// Only this static reference is cleared; FREUtils.context keeps the value set in
		// createContext.
		FlurryExtension.context = null;	
	}

	
	@Override
	public void initialize()
	{
	}

	
	@Override
	public FREContext createContext( String type )
	{
		// The type argument is ignored. Each call builds a new context and replaces the shared
		// static references below.
		FlurryExtension.context = new FlurryContext();
		
		FREUtils.ID = ID;
		FREUtils.context = FlurryExtension.context;
				
		return FlurryExtension.context;
	}
}
