// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory
{
	public DefaultDataSourceFactory( Context context, String userAgent )
	{
	}
}
