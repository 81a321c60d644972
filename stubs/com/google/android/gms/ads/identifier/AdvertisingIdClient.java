// Stand-in for Google Play services' advertising id client, which can't be had here:
// the id is a random UUID made on first use and kept for the install in shared preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String id;

		Info( String id )
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	public static synchronized Info getAdvertisingIdInfo( Context context )
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		SharedPreferences preferences = context.getSharedPreferences( "com.google.android.gms.ads.identifier", Context.MODE_PRIVATE );
		String id = preferences.getString( "advertising_id", null );
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString( "advertising_id", id ).commit();
		}
		return new Info( id );
	}
}
