// Stand-in for the Chartboost SDK, which can't be had here.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
	/**
	 * Only NONE here; Chartboost's level also has INTEGRATION and ALL.
	 */
	public enum Level
	{
		NONE
	}
}
