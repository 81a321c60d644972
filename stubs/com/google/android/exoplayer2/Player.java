// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player
{
	int STATE_IDLE = 1;
	/**
	 * ExoPlayer numbers these READY 3 and ENDED 4, with BUFFERING 2, which is missing here.
	 */
	int STATE_READY = 2;
	int STATE_ENDED = 3;

	interface EventListener
	{
		void onTimelineChanged( Timeline timeline, Object manifest, int reason );

		void onTracksChanged( TrackGroupArray trackGroups, TrackSelectionArray trackSelections );

		void onLoadingChanged( boolean isLoading );

		void onPlayerError( ExoPlaybackException error );

		void onPlayerStateChanged( boolean playWhenReady, int playbackState );

		void onRepeatModeChanged( int repeatMode );

		void onShuffleModeEnabledChanged( boolean shuffleModeEnabled );

		void onPositionDiscontinuity( int reason );

		void onPlaybackParametersChanged( PlaybackParameters playbackParameters );

		void onSeekProcessed();
	}
}
