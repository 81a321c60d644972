// Stand-in for ExoPlayer, which can't be had here.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory
{
}
