// Stand-in for the Adobe AIR runtime: AIR runs every app in an activity AppEntry in the app's package,
// and hands it to every extension context as FREContext.getActivity().
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.fre.FREContext;

public class AppEntry extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FREContext.setActivity( this );
	}
}
