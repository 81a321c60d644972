/*
 * Drives the extension through UnityBridge instead of the AIR extension. It checks that
 * Unity-style calls reach the same ad code. It checks that callbacks go to registered Unity
 * objects as messages and fall back to AIR events when no method is registered. It also checks
 * that panel show and hide called from another thread only take effect once the main looper runs.
 * Setup also resets AirSelteVelExtension's statics and sets the config URL through the fully named
 * native call.
 */
package com.seltevel.ane.AirSelteVel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.host.Host;
import adserver.AdServer;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.StaticState;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsBase;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsPanel;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest
{
	/**
	 * The same name is used both as a direct call in setup and as a command inside a run string.
	 */
	private static final String SET_CONFIG_URL = "com.seltevel.ane.AirSelteVel.NativeCalls.SetConfigUrl";

	private AdServer server;
	private Host host;

	@Before
	public void setUp() throws Exception
	{
		StaticState.reset( TutoAds.class, TutoAdsBase.class, TutoAdsPanel.class, Data.class, Capping.class, Logger.class, UnityBridge.class, AirSelteVelExtension.class );
		server = AdServer.start( 0 );
		host = new Host( "com.seltevel.ane.AirSelteVel.unity.UnityBridge" );
		host.call( SET_CONFIG_URL, server.getUrl() );
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void apiReachesTheAdolfCode() throws Exception
	{
		// These setters write static fields, which are asserted directly afterwards.
		host.run( "SetDebugMode true; SetCappingPerGame 4; SetClientId cid-1; Init; LoadInterstitial" );
		assertTrue( Logger.print_debug_logs );
		assertEquals( 4, Capping.max_game_loads );
		assertEquals( "cid-1", Data.client_id );
		awaitRequest( "GET /track/interstitial-1/ad_loaded" );
		host.step( "ShowInterstitial" );
		assertEquals( TutoAdsInterstitial.class, host.front().getClass() );
		awaitRequest( "GET /track/interstitial-1/impression" );
	}

	@Test
	public void callbacksGoToUnityElseToAirEvents() throws Exception
	{
		// A context is created before any command; events for calls with no registered Unity
		// method are the AIR events checked at the end.
		new AirSelteVelExtension().createContext( "" );
		// nothing registered, then an object with no rewarded video methods: AIR's events
		host.run( "Init; ShowInterstitial; setInterstitialEvents AdsObject OnLoaded OnOpened OnClicked OnClosed OnNoFill OnError; ShowRewardedVideo" );
		// With interstitial methods registered, the failed show goes to OnError and the load to
		// OnLoaded.
		host.run( "ShowInterstitial; LoadInterstitial" );
		awaitMessage( "AdsObject.OnLoaded()" );
		host.run( "setInterstitialVideoEvents AdsObject IvLoaded IvOpened IvClosed IvCompleted IvClicked IvNoFill IvError; ShowInterstitialVideo" );
		host.run( "setRewardedVideoEvents AdsObject RvLoaded RvOpened RvClosed RvCompleted RvClicked RvNoFill RvError; ShowRewardedVideo" );
		// Port 1 on the loopback address refuses the load, and the panel reports it through
		// PNoFill rather than PError.
		host.run( "setPanelEvents AdsObject PLoaded PShow PClick PNoFill PError; " + SET_CONFIG_URL + " http://127.0.0.1:1; LoadPanel" );
		awaitMessage( "AdsObject.PNoFill()" );
		assertEquals( Arrays.asList( "AdsObject.OnError(Interstitial not loaded)", "AdsObject.OnLoaded()",
				"AdsObject.IvError(Interstitial video not loaded)", "AdsObject.RvError(Rewarded video not loaded)", "AdsObject.PNoFill()" ), host.messages );
		// Only the two calls made before their Unity methods were registered produce AIR events.
		assertEquals( Arrays.asList( "INTERSTITIAL_ERROR Interstitial not loaded", "REWARDED_VIDEO_ERROR Rewarded video not loaded" ), host.events );
	}

	@Test
	public void panelShowsAndHidesOnTheUiThread() throws Exception
	{
		host.run( "setPanelEvents AdsObject PLoaded PShow PClick PNoFill PError; Init; LoadPanel" );
		awaitMessage( "AdsObject.PLoaded()" );
		// The id is looked up by name, as Unity code would.
		int background = Data.getResource( host.appEntry, "panel_background", "id" );
		// Called from another thread, ShowPanel only posts its work, so the view appears after
		// settle runs the main looper.
		onOtherThread( () -> UnityBridge.ShowPanel( host.appEntry, host.appEntry, false ) );
		assertNull( host.appEntry.findViewById( background ) );
		host.settle();
		assertNotNull( host.appEntry.findViewById( background ) );
		onOtherThread( () -> UnityBridge.HidePanel( host.appEntry, host.appEntry, false ) );
		// HidePanel is also posted, so the view stays until the next settle.
		assertNotNull( host.appEntry.findViewById( background ) );
		host.settle();
		assertNull( host.appEntry.findViewById( background ) );
	}

	private static void onOtherThread( Runnable work ) throws Exception
	{
		Thread thread = new Thread( work );
		thread.start();
		// join makes sure the call has returned before the view is checked.
		thread.join();
	}

	private void awaitMessage( String message ) throws Exception
	{
		await( () -> host.messages.contains( message ), message );
	}

	private void awaitRequest( String request ) throws Exception
	{
		await( () -> server.requests.contains( request ), request );
	}

	private void await( java.util.function.BooleanSupplier done, String what ) throws Exception
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean())
		{
			assertTrue( "waited for " + what, System.currentTimeMillis() < deadline );
			// Unlike the base waitFor, this sleeps in real time between settles.
			Thread.sleep( 20 );
			host.settle();
		}
	}
}
