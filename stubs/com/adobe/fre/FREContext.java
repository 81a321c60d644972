// Stand-in for the Adobe AIR runtime (com.adobe.fre), which can't be had here.
// The host hands every context the app's activity (AppEntry) and receives its status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
	public interface StatusListener
	{
		void onStatusEvent( FREContext context, String code, String level );
	}

	private static Activity activity;
	private static volatile StatusListener statusListener;

	public static void setActivity( Activity appEntry )
	{
		activity = appEntry;
	}

	public static void setStatusListener( StatusListener listener )
	{
		statusListener = listener;
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync( String code, String level )
	{
		StatusListener listener = statusListener;
		if (listener != null)
		{
			listener.onStatusEvent( this, code, level );
		}
	}
}
