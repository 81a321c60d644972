/*
 * Holds the native extension context that the AIR runtime talks to. getFunctions tells the runtime
 * which Java function object answers each name the ActionScript side calls. analytics() gives
 * those functions one shared Analytics instance bound to the AIR activity. Each analytics function
 * reads the public flag v and does its work only while it is true.
 */
package com.elsarix.extension.flurry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class FlurryContext extends FREContext
{
	public static String 				VERSION			= "2.0";
	public static String 				IMPLEMENTATION  = "Android";
	
	/**
	 * Starts false; every analytics function in this package checks it first and returns with no
	 * effect while it stays false.
	 */
	public boolean 						v 				= false;
	
	
	/**
	 * Releases nothing; the cached Analytics instance stays referenced by this context.
	 */
	@Override
	public void dispose()
	{
	}
	
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map is built on each call. The keys are the exact names the ActionScript side
		// passes, so renaming one breaks that caller.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put( "isSupported", new com.elsarix.extension.flurry.functions.IsSupportedFunction() );
		functionMap.put( "version", new com.elsarix.extension.flurry.functions.VersionFunction() );
		functionMap.put( "implementation", new com.elsarix.extension.flurry.functions.ImplementationFunction() );
		functionMap.put( "vV2", new com.elsarix.extension.flurry.functions.VDKFunction() );

		functionMap.put( "analytics_initialise", new com.elsarix.extension.flurry.functions.analytics.InitialiseFunction() );
		functionMap.put( "analytics_setAppVersion", new com.elsarix.extension.flurry.functions.analytics.SetAppVersionFunction() );
		functionMap.put( "analytics_getFlurryAgentVersion", new com.elsarix.extension.flurry.functions.analytics.GetFlurryAgentVersionFunction() );
		functionMap.put( "analytics_setLogEnabled", new com.elsarix.extension.flurry.functions.analytics.SetLogEnabledFunction() );
		functionMap.put( "analytics_setSessionContinueSeconds", new com.elsarix.extension.flurry.functions.analytics.SetSessionContinueSecondsFunction() );
		functionMap.put( "analytics_setCrashReportingEnabled", new com.elsarix.extension.flurry.functions.analytics.SetCrashReportingEnabledFunction() );
	
		functionMap.put( "analytics_setSecureTransportEnabled", new com.elsarix.extension.flurry.functions.analytics.SetSecureTransportEnabledFunction() );
		
		functionMap.put( "analytics_startSession", new com.elsarix.extension.flurry.functions.analytics.StartSessionFunction() );		
		functionMap.put( "analytics_endSession", new com.elsarix.extension.flurry.functions.analytics.EndSessionFunction() );
		
		functionMap.put( "analytics_logEvent", new com.elsarix.extension.flurry.functions.analytics.LogEventFunction() );
		functionMap.put( "analytics_endTimedEvent", new com.elsarix.extension.flurry.functions.analytics.EndTimedEventFunction() );
		functionMap.put( "analytics_logError", new com.elsarix.extension.flurry.functions.analytics.LogErrorFunction() );

		functionMap.put( "analytics_setLocation", new com.elsarix.extension.flurry.functions.analytics.SetLocationFunction() );
		functionMap.put( "analytics_setAge", new com.elsarix.extension.flurry.functions.analytics.SetAgeFunction() );
		functionMap.put( "analytics_setUserID", new com.elsarix.extension.flurry.functions.analytics.SetUserIDFunction() );
		functionMap.put( "analytics_setGender", new com.elsarix.extension.flurry.functions.analytics.SetGenderFunction() );
		
		
		return functionMap;
	}

	
	/**
	 * ##########################
	 * Analytics Helper
	 */
	
	public Analytics analytics()
	{
		// Created on the first call and then reused, so all functions share one Analytics bound to
		// the activity returned at that moment.
		if (_analytics == null)
		{
			_analytics = new Analytics( this.getActivity() );
		}
		return _analytics;
	}
	/**
	 * Cache for analytics(); it is null until the first call.
	 */
	private Analytics _analytics   = null;

	
}
