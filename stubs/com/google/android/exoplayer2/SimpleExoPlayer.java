// Stand-in for ExoPlayer, which can't be had here.
// Decodes nothing: once prepared it is ready, and while it plays its position moves with the clock
// (SystemClock.uptimeMillis, the main looper's) up to DURATION_MS, where it reports STATE_ENDED.
// Like ExoPlayer, it reports the state again to its listeners when playWhenReady changes.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player
{
	private static final long DURATION_MS = 10000;

	private final Handler handler = new Handler( Looper.getMainLooper() );
	private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private long position;
	private long positionSince;
	private float volume = 1;

	private final Runnable ready = new Runnable()
	{
		@Override
		public void run()
		{
			changeState( STATE_READY );
		}
	};

	private final Runnable ended = new Runnable()
	{
		@Override
		public void run()
		{
			changeState( STATE_ENDED );
		}
	};

	public void addListener( Player.EventListener listener )
	{
		listeners.add( listener );
	}

	public void prepare( MediaSource mediaSource )
	{
		// Never reports STATE_BUFFERING, unlike ExoPlayer, which does after prepare and before
		// STATE_READY.
		handler.post( ready );
	}

	public void setPlayWhenReady( boolean playWhenReady )
	{
		position = getCurrentPosition();
		boolean changed = playWhenReady != this.playWhenReady;
		this.playWhenReady = playWhenReady;
		scheduleEnd();
		if (changed)
		{
			reportState();
		}
	}

	public void seekTo( long positionMs )
	{
		position = Math.max( 0, Math.min( positionMs, DURATION_MS ) );
		scheduleEnd();
	}

	public long getCurrentPosition()
	{
		if (!isPlaying())
		{
			return position;
		}
		return Math.min( position + SystemClock.uptimeMillis() - positionSince, DURATION_MS );
	}

	public long getContentPosition()
	{
		return getCurrentPosition();
	}

	public long getDuration()
	{
		return DURATION_MS;
	}

	public void setVolume( float volume )
	{
		this.volume = volume;
	}

	public float getVolume()
	{
		return volume;
	}

	public void release()
	{
		handler.removeCallbacks( ready );
		handler.removeCallbacks( ended );
		position = getCurrentPosition();
		state = STATE_IDLE;
		listeners.clear();
	}

	private boolean isPlaying()
	{
		return state == STATE_READY && playWhenReady;
	}

	private void changeState( int newState )
	{
		position = getCurrentPosition();
		state = newState;
		scheduleEnd();
		reportState();
	}

	private void reportState()
	{
		for (Player.EventListener listener : listeners)
		{
			listener.onPlayerStateChanged( playWhenReady, state );
		}
	}

	// Called after each change of position, state or playWhenReady: the position moves from now on if it plays.
	private void scheduleEnd()
	{
		positionSince = SystemClock.uptimeMillis();
		handler.removeCallbacks( ended );
		if (isPlaying())
		{
			handler.postDelayed( ended, DURATION_MS - position );
		}
	}
}
