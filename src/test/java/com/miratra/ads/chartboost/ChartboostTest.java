/*
 * Robolectric tests for the Chartboost extension. Each test issues commands through a Host and
 * checks the order of the delegate codes it dispatches. The wrapper and the Chartboost class keep
 * their state in static fields, so setUp clears them by reflection before building a new Host. The
 * tests cover single initialisation, caching interstitials and rewarded videos, showing each in a
 * ChartboostActivity until a back press, and refusal before init.
 */
package com.miratra.ads.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.host.Host;

import com.chartboost.sdk.Chartboost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChartboostTest
{
	private Host host;

	@Before
	public void setUp() throws Exception
	{
		// initialized is set through reflection, unlike active, which this test assigns directly.
		field( ChartboostWrapper.class, "initialized" ).set( null, false );
		ChartboostWrapper.active = false;
		((Set<?>) field( Chartboost.class, "interstitials" ).get( null )).clear();
		((Set<?>) field( Chartboost.class, "rewardedVideos" ).get( null )).clear();
		// Clearing the cached sets and the showing slots ensures no ad from an earlier test is
		// already cached or on screen.
		field( Chartboost.class, "showingInterstitial" ).set( null, null );
		field( Chartboost.class, "showingRewardedVideo" ).set( null, null );
		host = new Host( "com.miratra.ads.chartboost.Main" );
	}

	@Test
	public void initReportsDidInitializeOnce() throws Exception
	{
		assertEquals( true, host.step( "ChartboostInit myAppId mySignature false" ) );
		assertEquals( Arrays.asList( "ChartboostDidInitialize" ), codes() );
		// Init returns true only the first time; a repeat with the same arguments returns false.
		assertEquals( false, host.step( "ChartboostInit myAppId mySignature false" ) );
	}

	@Test
	public void cacheInterstitialAsksThenCaches() throws Exception
	{
		// Before init the cache call is refused with false. After init it first asks whether to
		// request, then reports the location it cached.
		assertEquals( false, host.step( "ChartboostCacheInterstitial Default" ) );
		init();
		assertEquals( true, host.step( "ChartboostCacheInterstitial Default" ) );
		assertEquals( Arrays.asList( "ChartboostShouldRequestInterstitial", "ChartboostDidCacheInterstitial" ), codes() );
		assertTrue( host.events.get( 1 ).contains( "\"resultLocation\":\"Default\"" ) );
	}

	@Test
	public void cacheRewardedVideoCaches() throws Exception
	{
		init();
		assertEquals( true, host.step( "ChartboostCacheRewardedVideo Level1" ) );
		assertEquals( Arrays.asList( "ChartboostDidCacheRewardedVideo" ), codes() );
		assertTrue( host.events.get( 0 ).contains( "\"resultLocation\":\"Level1\"" ) );
	}

	@Test
	public void showInterstitialOpensActivityUntilBack() throws Exception
	{
		init();
		// The first show only caches the interstitial and returns false. The second, with the ad
		// cached, opens ChartboostActivity.
		assertEquals( false, host.step( "ChartboostShowInterstitial Default" ) );
		assertEquals( Arrays.asList( "ChartboostShouldRequestInterstitial", "ChartboostDidCacheInterstitial" ), codes() );
		host.events.clear();
		assertEquals( true, host.step( "ChartboostShowInterstitial Default" ) );
		assertTrue( host.front() instanceof ChartboostActivity );
		// The back press closes the activity, which emits close, dismiss and destroy in that order
		// and returns the front to the app entry.
		host.step( "back" );
		assertEquals( Arrays.asList( "ChartboostWillDisplayInterstitial", "ChartboostDidDisplayInterstitial",
				"ChartboostDidCloseInterstitial", "ChartboostDidDismissInterstitial", "ChartboostDidDestroyActivity" ), codes() );
		assertEquals( host.appEntry, host.front() );
	}

	@Test
	public void showRewardedVideoCompletesBeforeClose() throws Exception
	{
		init();
		assertEquals( false, host.step( "ChartboostShowRewardedVideo Default" ) );
		assertEquals( Arrays.asList( "ChartboostDidCacheRewardedVideo" ), codes() );
		host.events.clear();
		assertEquals( true, host.step( "ChartboostShowRewardedVideo Default" ) );
		assertTrue( host.front() instanceof ChartboostActivity );
		host.step( "back" );
		// For a rewarded video the completion code comes before close and dismiss.
		assertEquals( Arrays.asList( "ChartboostWillDisplayVideo", "ChartboostDidDisplayRewardedVideo", "ChartboostDidCompleteRewardedVideo",
				"ChartboostDidCloseRewardedVideo", "ChartboostDidDismissRewardedVideo", "ChartboostDidDestroyActivity" ), codes() );
		assertEquals( host.appEntry, host.front() );
	}

	@Test
	public void callsBeforeInitReturnFalse() throws Exception
	{
		assertEquals( false, host.step( "ChartboostCacheRewardedVideo Default" ) );
		assertEquals( false, host.step( "ChartboostShowInterstitial Default" ) );
		assertEquals( false, host.step( "ChartboostShowRewardedVideo Default" ) );
		// Refused calls dispatch no code at all.
		assertEquals( new ArrayList<String>(), codes() );
	}

	private void init() throws Exception
	{
		host.step( "ChartboostInit myAppId mySignature false" );
		host.events.clear();
	}

	/**
	 * Keeps only the text before the first space of each event, dropping any data after it, so
	 * tests can compare sequences of codes.
	 */
	private List<String> codes()
	{
		List<String> codes = new ArrayList<String>();
		for (String event : host.events)
		{
			codes.add( event.split( " ", 2 )[0] );
		}
		return codes;
	}

	/**
	 * Looks up a declared field and makes it accessible, so private statics can be read or written
	 * with a null target.
	 */
	private static Field field( Class<?> type, String name ) throws Exception
	{
		Field field = type.getDeclaredField( name );
		field.setAccessible( true );
		return field;
	}
}
