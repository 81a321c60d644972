// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

// Decodes nothing: the player only plays a fixed length for it.
public class ExtractorMediaSource implements MediaSource
{
	public ExtractorMediaSource( Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener )
	{
	}
}
