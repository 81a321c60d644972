/*
 * Robolectric tests for the extension's device functions, driven by a Host that calls functions by
 * name and keeps the events they dispatch. setUp resets the static state of the ads, data,
 * capping, logging and bridge classes, so one test's settings never reach the next. The tests
 * cover debug logging, the advertising id event, installed-package queries and image sharing. They
 * also cover the install referrer broadcast and its forwarding, install tracking, stored ids and
 * the capping setters.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.host.Host;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsBase;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsPanel;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsTest
{
	private Host host;

	@Before
	public void setUp() throws Exception
	{
		StaticState.reset( TutoAds.class, TutoAdsBase.class, TutoAdsPanel.class, Data.class, Capping.class, Logger.class, UnityBridge.class );
		host = new Host( "com.seltevel.ane.AirSelteVel.AirSelteVelExtension" );
	}

	private boolean logged( String part )
	{
		// Searches every message ShadowLog has captured so far, so a test can tell whether Logger
		// really wrote a line.
		return ShadowLog.getLogs().stream().anyMatch( log -> log.msg.contains( part ) );
	}

	/** A receiver that InstallReceiver's meta-data names, as another SDK's would be. */
	public static class ForwardedReceiver extends BroadcastReceiver
	{
		/**
		 * Static so the test can read, after the broadcast, the referrer that forwarding
		 * delivered.
		 */
		static String referrer;

		@Override
		public void onReceive( Context context, Intent intent )
		{
			referrer = intent.getStringExtra( "referrer" );
		}
	}

	@Test
	public void isSupportedAndDebugModeTurnsLogsOn() throws Exception
	{
		assertEquals( true, host.call( "IsSupported" ) );
		Logger.d( "AirSelteVel", "before" );
		// Logger.d writes nothing before debug mode is turned on and writes after it. That is why
		// before must be absent from the log and after present.
		assertEquals( true, host.call( "SetDebugMode", true ) );
		Logger.d( "AirSelteVel", "after" );
		assertTrue( !logged( "before" ) && logged( "after" ) );
	}

	@Test
	public void requestIdfaReportsTheAdvertisingId() throws Exception
	{
		host.call( "RequestIDFA" );
		// The IDFA_VALUE event arrives asynchronously, so the test waits in 50 ms steps for at
		// most five seconds.
		for (long end = System.currentTimeMillis() + 5000; host.events.isEmpty() && System.currentTimeMillis() < end; )
		{
			host.step( "wait 50" );
		}
		// The expected value is lowercase hex: 8 characters, a dash, then 27 hex digits and
		// dashes, 36 characters in all, the UUID layout.
		assertTrue( host.events.toString(), host.events.get( 0 ).matches( "IDFA_VALUE [0-9a-f]{8}-[0-9a-f-]{27}" ) );
	}

	@Test
	public void isInstalledAndTutoAppsListThePublishersApps() throws Exception
	{
		install( "com.seltevel.game", "2.1" );
		install( "com.seltevel.noversion", null );
		install( "com.example.other", "1.0" );
		assertEquals( true, host.call( "IsInstalled", "com.example.other" ) );
		assertEquals( false, host.call( "IsInstalled", "com.example.missing" ) );
		// Of the three installs, only the first appears in TUTO_APP_LIST, with its version. The
		// one with no version name and the com.example package are left out, and the call itself
		// returns 1.
		assertEquals( "1", host.call( "GetAllTutoApps" ) );
		assertEquals( "[TUTO_APP_LIST [{\"packageName\":\"com.seltevel.game\",\"version\":\"2.1\"}]]", host.events.toString() );
	}

	private void install( String name, String version )
	{
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = version;
		shadowOf( host.application.getPackageManager() ).installPackage( info );
	}

	@Test
	public void shareImageOpensAChooserOnlyForAnExistingFile() throws Exception
	{
		File image = File.createTempFile( "share", ".png" );
		// ShareImage opens a chooser whose wrapped ACTION_SEND intent carries a file Uri for the
		// image and the given text as EXTRA_TEXT.
		assertEquals( true, host.call( "ShareImage", image.getPath(), "Share", "Look" ) );
		Intent chooser = shadowOf( host.application ).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( Intent.ACTION_SEND, send.getAction() );
		assertEquals( Uri.fromFile( image ), send.getParcelableExtra( Intent.EXTRA_STREAM ) );
		assertEquals( "Look", send.getStringExtra( Intent.EXTRA_TEXT ) );
		image.delete();
		// Once the file is deleted, the same call returns false and no chooser is expected.
		assertEquals( false, host.call( "ShareImage", image.getPath(), "Share", "Look" ) );
	}

	@Test
	public void installReferrerBroadcastIsSavedAndTracked() throws Exception
	{
		// InstallReceiver's manifest entry gets forward meta-data naming ForwardedReceiver. The
		// updated entry must be registered with the shadow package manager before the broadcast.
		ActivityInfo receiver = host.application.getPackageManager().getReceiverInfo( new ComponentName( host.application, InstallReceiver.class ), PackageManager.GET_META_DATA );
		receiver.metaData = new Bundle();
		receiver.metaData.putString( "forward", ForwardedReceiver.class.getName() );
		shadowOf( host.application.getPackageManager() ).addOrUpdateReceiver( receiver );
		host.call( "SetDebugMode", true );
		// Before any broadcast, GetInstallReferrer returns the fixed text No referrer found.
		assertEquals( "No referrer found", host.call( "GetInstallReferrer" ) );
		host.step( "broadcast com.android.vending.INSTALL_REFERRER {\"referrer\":\"utm_source=test\"}" );
		assertEquals( "utm_source=test", host.call( "GetInstallReferrer" ) );
		assertEquals( "utm_source=test", ForwardedReceiver.referrer );
		assertTrue( logged( "track url https://tracker.example/v1/install?id=com.seltevel.ane.AirSelteVel&platform=android" ) );
		// The referrer is URL-encoded in the tracking query, so = becomes %3D.
		assertTrue( logged( "&ref=utm_source%3Dtest" ) );
	}

	@Test
	public void trackInstallTracksOnAmazonOnlyUntilARequestWentThrough() throws Exception
	{
		host.call( "SetDebugMode", true );
		// TrackInstall returns false on the default manufacturer and true once ShadowBuild reports
		// a different manufacturer.
		assertEquals( false, host.call( "TrackInstall" ) );
		ShadowBuild.setManufacturer( "Amazon" );
		assertEquals( true, host.call( "TrackInstall" ) );
		assertTrue( logged( "track url https://adstrck.tracker.example/v1/install_fingerprint?id=com.seltevel.ane.AirSelteVel&platform=amazon" ) );
		// the tracker can't be reached here, so the install isn't marked tracked and the next load sends it again
		assertEquals( true, host.call( "TrackInstall" ) );
	}

	@Test
	public void idsAndConfigUrlAreKept() throws Exception
	{
		assertEquals( true, host.call( "SetClientId", "client-1" ) );
		assertEquals( true, host.call( "SetGoogleAnalyticsId", "UA-1" ) );
		assertEquals( true, host.call( "SetConfigUrl", "http://127.0.0.1:8090" ) );
		// Joining the three Data fields with spaces checks all three setters in one assertion.
		assertEquals( "client-1 UA-1 http://127.0.0.1:8090", Data.client_id + " " + Data.google_analytics_id + " " + Data.config_url );
	}

	@Test
	public void cappingSettersSetCappingsFields() throws Exception
	{
		// Each of the twelve state setters gets false, and limit setter i gets 10 + i, from 10 to
		// 15. A limit stored in the wrong field therefore shows up as a swapped number.
		String[] states = { "SetCampaignCappingState", "SetCreativeCappingState", "SetGameCappingState", "SetCampaignInRowCappingState",
				"SetCreativeInRowCappingState", "SetGameInRowCappingState", "SetCampaignMaxLoadsCappingState", "SetCreativeMaxLoadsCappingState",
				"SetGameMaxLoadsCappingState", "SetCampaignsCappedByAdType", "SetCreativeCappedByAdType", "SetGamesCappedByAdType" };
		String[] limits = { "SetCampaignsInRowLimit", "SetCreativeInRowLimit", "SetGameInRowLimit", "SetCappingPerCampaign", "SetCappingPerCreative", "SetCappingPerGame" };
		for (String setter : states)
		{
			assertEquals( setter, true, host.call( setter, false ) );
		}
		for (int i = 0; i < limits.length; i++)
		{
			assertEquals( limits[i], true, host.call( limits[i], 10 + i ) );
		}
		// The expected list follows the setters in the same order, field by field.
		assertEquals( Arrays.asList( false, false, false, false, false, false, false, false, false, false, false, false, 10, 11, 12, 13, 14, 15 ),
				Arrays.asList( Capping.campaign_capping_enabled, Capping.creative_capping_enabled, Capping.game_capping_enabled,
						Capping.campaigns_in_a_row_capping_enabled, Capping.creative_in_a_row_capping_enabled, Capping.game_in_a_row_capping_enabled,
						Capping.max_campaigns_per_session_capping_enabled, Capping.max_creative_per_session_capping_enabled,
						Capping.max_game_per_session_capping_enabled, Capping.campaigns_capped_by_ad_type, Capping.creatives_capped_by_ad_type,
						Capping.games_capped_by_ad_type, Capping.campaign_in_a_row, Capping.creative_in_a_row, Capping.games_in_a_row,
						Capping.max_campaign_loads, Capping.max_creative_loads, Capping.max_game_loads ) );
	}
}
