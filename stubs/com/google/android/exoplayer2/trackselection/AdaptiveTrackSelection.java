// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection
{
	public static class Factory implements TrackSelection.Factory
	{
		public Factory( BandwidthMeter bandwidthMeter )
		{
		}
	}
}
