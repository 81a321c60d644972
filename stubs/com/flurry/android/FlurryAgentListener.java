// Stand-in for the Flurry Analytics SDK (com.flurry.android), which can't be had here.
package com.flurry.android;

public interface FlurryAgentListener
{
	void onSessionStarted();
}
