/*
 * Wraps the static FlurryAgent calls behind one instance that holds the Android Context they need,
 * so the extension functions reach the library through FlurryContext.analytics(). Each public
 * method logs its call through FREUtils and then forwards its arguments to the matching
 * FlurryAgent call, converting units or types where the two differ. initialise registers this
 * object as the agent listener, so the library calls back into onSessionStarted.
 */
package com.elsarix.extension.flurry;

import android.content.Context;

import com.elsarix.extension.flurry.util.FREUtils;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.Map;

/**
 * ###################################################
 * Main class for the Analytics, wraps the Flurry Analytics Android library
 */
public class Analytics implements FlurryAgentListener
{
	/**
	 * Tag put on every log line this class writes; it is taken from the simple class name, so it
	 * follows a rename.
	 */
	public static final String				TAG				= Analytics.class.getSimpleName();
	
	/**
	 * ##########################
	 * Member variables
	 */
	private Context 						_context		= null;
	
	
	/**
	 * ##########################
	 * Public API
	 */
	
	public Analytics( Context context )
	{
		// Kept for initialise, startSession and endSession, which hand it to the agent;
		// FlurryContext passes the AIR activity here.
		_context = context;
	}
	
	public void initialise( String apiKey )
	{
		FREUtils.log( TAG, "initialise( ... )" );

		// Builds the agent with its own logging switched on and this object as listener, using the
		// _context given to the constructor.
		new FlurryAgent.Builder()
				.withLogEnabled( true )
				.withListener( this )
				.build( _context, apiKey );
	}
	
	/**
	 * ############################
	 * Flurry Agent Listener interface
	 */
	@Override
	public void onSessionStarted()
	{
		FREUtils.log( TAG, "onSessionStarted()" );	
	}
	
	
	/**
	 * ##########################
	 * Extension API
	 */
	
	public void setAppVersion( String version )
	{
		FREUtils.log( TAG, "setAppVersion( %s )", version );
		
		FlurryAgent.setVersionName( version );
	}
	
	
	public String getFlurryAgentVersion()
	{
		FREUtils.log( TAG, "getFlurryAgentVersion()" );	
		// getAgentVersion is an int, hence %d; both values are logged, but only the release string
		// is returned.
		FREUtils.log( TAG, "getFlurryAgentVersion(): getAgentVersion() = %d", FlurryAgent.getAgentVersion() );	
		FREUtils.log( TAG, "getFlurryAgentVersion(): getReleaseVersion() = %s", FlurryAgent.getReleaseVersion() );	

		return FlurryAgent.getReleaseVersion();
	}


	public void setLogEnabled( boolean enable )
	{
		FREUtils.log( TAG, "setLogEnabled( %b )", enable );	
		
		FlurryAgent.setLogEnabled( enable );
	}


	public void setSessionContinueSeconds( int seconds )
	{
		FREUtils.log( TAG, "setSessionContinueSeconds( %d )", seconds );	
		
		// The agent takes milliseconds, so the seconds are scaled: 10 seconds becomes 10000.
		FlurryAgent.setContinueSessionMillis( seconds * 1000 );
	}


	public void setCrashReportingEnabled( boolean enabled )
	{
		FREUtils.log( TAG, "setCrashReportingEnabled( %b )", enabled );	
		
		FlurryAgent.setCaptureUncaughtExceptions( enabled );
	}


	public void setSecureTransportEnabled( boolean enabled )
	{
		FREUtils.log( TAG, "setSecureTransportEnabled( %b )", enabled );	
	}
	
	
	public void startSession()
	{
		FREUtils.log( TAG, "startSession()" );	
		
		FlurryAgent.onStartSession( _context );
	}
	

	public void endSession()
	{
		FREUtils.log( TAG, "endSession()" );	
		
		FlurryAgent.onEndSession( _context );
	}


	public void logEvent( String name, Map<String,String> parameters, boolean timed )
	{
		FREUtils.log( TAG, "logEvent( %s, ..., %b )", name, timed );	
		
		FlurryAgent.logEvent( name, parameters, timed );
	}
	
	
	public void endTimedEvent( String name, Map<String,String> updatedParameters )
	{
		FREUtils.log( TAG, "endTimedEvent( %s, ... )", name );	
		
		FlurryAgent.endTimedEvent( name, updatedParameters );
	}
	
	
	public void logError( String errorId,  String message )
	{
		FREUtils.log( TAG, "logError( %s, %s )", errorId, message );	
		
		// The caller has no Throwable to give, so null is passed; the cast picks the overload that
		// takes a Throwable.
		FlurryAgent.onError( errorId, message, (Throwable) null );
	}


	public void setLocation( double latitude, double longitude, double horizontalAccuracy, double verticalAccuracy )
	{
		FREUtils.log( TAG, "setLocation( %f, %f )", latitude, longitude );	
		
		// Latitude and longitude are narrowed from double to float for the agent call.
		FlurryAgent.setLocation( (float) latitude, (float) longitude );
	}


	public void setAge( int age )
	{
		FREUtils.log( TAG, "setAge( %d )", age );	
		
		FlurryAgent.setAge( age );
	}


	public void setUserID( String userID )
	{
		FREUtils.log( TAG, "setUserID( %s )", userID );	
		
		FlurryAgent.setUserId( userID );
	}


	public void setGender( String gender )
	{
		FREUtils.log( TAG, "setGender( %s )", gender );	
		
		// Only "m" and "f" map to a gender byte, 1 and 0 respectively; any other string, including
		// upper case "M", makes no agent call.
		if (gender.equals( "m" ))
		{
			FlurryAgent.setGender( (byte) 1 );
		}
		else if (gender.equals( "f" ))
		{
			FlurryAgent.setGender( (byte) 0 );
		}
	}

}
