// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which can't be had here:
// the game's activity, and UnitySendMessage handing each message to the host.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public interface MessageListener
	{
		void onMessage( String gameObject, String method, String message );
	}

	public static Activity currentActivity;
	public static volatile MessageListener messageListener;

	public static void UnitySendMessage( String gameObject, String method, String message )
	{
		// With no listener set, the message is dropped, unlike Unity, which passes it to the named
		// object.
		MessageListener listener = messageListener;
		if (listener != null)
		{
			listener.onMessage( gameObject, method, message );
		}
	}
}
