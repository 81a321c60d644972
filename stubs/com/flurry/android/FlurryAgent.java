// Stand-in for the Flurry Analytics SDK (com.flurry.android), which can't be had here.
// It keeps what it is told in the static fields below and logs each call.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static String apiKey;
	public static FlurryAgentListener listener;
	public static boolean logEnabled;
	public static long continueSessionMillis;
	public static boolean captureUncaughtExceptions;
	public static int sessionsStarted;
	public static int sessionsEnded;
	public static String versionName;
	public static Integer age;
	public static Byte gender;
	public static String userId;
	public static float[] location;
	/** Logged events by name, with their parameters. */
	public static final Map<String, Map<String, String>> events = new LinkedHashMap<>();
	/** Timed events opened and not ended yet. */
	public static final Set<String> timedEvents = new LinkedHashSet<>();
	/** Ended timed events by name, with their updated parameters. */
	public static final Map<String, Map<String, String>> endedTimedEvents = new LinkedHashMap<>();
	/** Errors: id to message. */
	public static final Map<String, String> errors = new LinkedHashMap<>();

	public static class Builder
	{
		private boolean logEnabled;
		private FlurryAgentListener listener;

		public Builder withLogEnabled( boolean enabled )
		{
			logEnabled = enabled;
			return this;
		}

		public Builder withListener( FlurryAgentListener flurryAgentListener )
		{
			listener = flurryAgentListener;
			return this;
		}

		public void build( Context context, String key )
		{
			Log.d( TAG, "build( " + key + " )" );
			apiKey = key;
			FlurryAgent.logEnabled = logEnabled;
			FlurryAgent.listener = listener;
		}
	}

	public static String getReleaseVersion()
	{
		Log.d( TAG, "getReleaseVersion()" );
		// Fixed string, unlike Flurry, which returns the SDK's own release version.
		return "1.0.0-stand-in";
	}

	public static int getAgentVersion()
	{
		Log.d( TAG, "getAgentVersion()" );
		// Fixed 100, whereas Flurry returns its real agent version number.
		return 100;
	}

	public static void setVersionName( String name )
	{
		Log.d( TAG, "setVersionName( " + name + " )" );
		versionName = name;
	}

	public static void setLogEnabled( boolean enabled )
	{
		Log.d( TAG, "setLogEnabled( " + enabled + " )" );
		logEnabled = enabled;
	}

	public static void setContinueSessionMillis( long millis )
	{
		Log.d( TAG, "setContinueSessionMillis( " + millis + " )" );
		continueSessionMillis = millis;
	}

	public static void setCaptureUncaughtExceptions( boolean capture )
	{
		Log.d( TAG, "setCaptureUncaughtExceptions( " + capture + " )" );
		captureUncaughtExceptions = capture;
	}

	public static void onStartSession( Context context )
	{
		Log.d( TAG, "onStartSession()" );
		sessionsStarted++;
		if (listener != null)
		{
			listener.onSessionStarted();
		}
	}

	public static void onEndSession( Context context )
	{
		Log.d( TAG, "onEndSession()" );
		sessionsEnded++;
	}

	public static void logEvent( String name, Map<String, String> parameters, boolean timed )
	{
		Log.d( TAG, "logEvent( " + name + ", " + parameters + ", " + timed + " )" );
		// Kept only in memory and keyed by name, so a repeated event replaces the earlier
		// parameters; Flurry sends each event to its servers.
		events.put( name, new HashMap<>( parameters ) );
		if (timed)
		{
			timedEvents.add( name );
		}
	}

	public static void endTimedEvent( String name, Map<String, String> parameters )
	{
		Log.d( TAG, "endTimedEvent( " + name + ", " + parameters + " )" );
		timedEvents.remove( name );
		endedTimedEvents.put( name, new HashMap<>( parameters ) );
	}

	public static void onError( String errorId, String message, Throwable exception )
	{
		Log.d( TAG, "onError( " + errorId + ", " + message + " )" );
		errors.put( errorId, message );
	}

	public static void setLocation( float latitude, float longitude )
	{
		Log.d( TAG, "setLocation( " + latitude + ", " + longitude + " )" );
		location = new float[] { latitude, longitude };
	}

	public static void setAge( int value )
	{
		Log.d( TAG, "setAge( " + value + " )" );
		age = value;
	}

	public static void setGender( byte value )
	{
		Log.d( TAG, "setGender( " + value + " )" );
		gender = value;
	}

	public static void setUserId( String id )
	{
		Log.d( TAG, "setUserId( " + id + " )" );
		userId = id;
	}
}
