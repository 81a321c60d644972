// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

// Draws nothing: the frame the video would be shown in.
public class PlayerView extends FrameLayout
{
	private Player player;

	public PlayerView( Context context )
	{
		super( context );
	}

	public void setPlayer( Player player )
	{
		this.player = player;
	}
}
