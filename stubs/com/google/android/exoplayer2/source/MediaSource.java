// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.source;

public interface MediaSource
{
}
