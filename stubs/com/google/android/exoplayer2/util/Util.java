// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util
{
	public static String getUserAgent( Context context, String applicationName )
	{
		return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
