/*
 * Robolectric tests for scheduling, showing, tracking and cancelling local notifications through
 * the extension's functions. setUp resets the static state of the ads, data, capping, logging,
 * bridge and Notifications classes. It also keeps a shadow of the AlarmManager so scheduled alarms
 * can be inspected. Tests read the alarm's saved intent, wait for the alarm to fire and inspect
 * what NotificationManager posted. For tracking, a test runs a local HttpServer that records
 * request bodies.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.host.Host;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsBase;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsPanel;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.Notifications;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private Host host;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception
	{
		StaticState.reset( TutoAds.class, TutoAdsBase.class, TutoAdsPanel.class, Data.class, Capping.class, Logger.class, UnityBridge.class, Notifications.class );
		host = new Host( "com.seltevel.ane.AirSelteVel.AirSelteVelExtension" );
		alarms = shadowOf( (AlarmManager) host.application.getSystemService( Context.ALARM_SERVICE ) );
	}

	@Test
	public void scheduledNotificationShowsWhenDueAndItsTapOpensTheApp() throws Exception
	{
		long start = System.currentTimeMillis();
		// Arguments are title, message, delay in seconds and id, followed by the ga, cid, tracker
		// path and tracker prefix strings carried in the intent.
		assertEquals( true, host.step( "ScheduleNotification Hi \"Come back\" 2 1 ga cid path prefix" ) );
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// A delay of 2 must put the trigger between 2000 and 2999 ms after start, allowing for the
		// time spent scheduling.
		assertTrue( alarm.getTriggerAtMs() - start >= 2000 && alarm.getTriggerAtMs() - start < 3000 );
		Intent intent = shadowOf( alarm.operation ).getSavedIntent();
		assertEquals( "1 Hi Come back ga cid path prefix", intent.getIntExtra( "id", 0 ) + " " + intent.getStringExtra( "title" ) + " " + intent.getStringExtra( "message" ) + " "
				+ intent.getStringExtra( "ga_id" ) + " " + intent.getStringExtra( "cid" ) + " " + intent.getStringExtra( "tracker_path" ) + " " + intent.getStringExtra( "tracker_prefix" ) );
		// GetNotificationID stays -1 until a notification is opened.
		assertEquals( -1, host.call( "GetNotificationID" ) );
		host.step( "wait 2500" );
		List<Notification> shown = shadowOf( (NotificationManager) host.application.getSystemService( Context.NOTIFICATION_SERVICE ) ).getAllNotifications();
		assertEquals( 1, shown.size() );
		// The posted text is the message followed by a space.
		assertEquals( "Come back ", shown.get( 0 ).extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );
		Intent tap = shadowOf( shown.get( 0 ).contentIntent ).getSavedIntent();
		assertEquals( "ga cid path prefix", tap.getStringExtra( "ga_id" ) + " " + tap.getStringExtra( "cid" ) + " " + tap.getStringExtra( "tracker_path" ) + " " + tap.getStringExtra( "tracker_prefix" ) );
		// Tapping starts a new AppEntry instance, after which the id of the tapped notification,
		// 1, is reported.
		host.step( "notification" );
		assertEquals( AppEntry.class, host.front().getClass() );
		assertNotSame( host.appEntry, host.front() );
		assertEquals( 1, host.call( "GetNotificationID" ) );
	}

	@Test
	public void shownNotificationIsTrackedWithAllItsData() throws Exception
	{
		// Request bodies arrive on the server's handler thread, so a concurrent list is used.
		List<byte[]> bodies = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, which getAddress reads back for the tracker
		// URL.
		HttpServer tracker = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		tracker.createContext( "/", exchange -> {
			bodies.add( exchange.getRequestBody().readAllBytes() );
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		tracker.start();
		String prefix = "uid=0123456789abcdef0123456789abcdef,app=com.example.longer.bundle.name,device=0f1e2d3c4b5a69788796a5b4c3d2e1f0,session=9a8b7c6d5e4f30211203f4e5d6c7b8a9";
		try
		{
			host.call( "ScheduleNotification", "Hi", "Come back", 1, 1, "ga", "cid", "http://127.0.0.1:" + tracker.getAddress().getPort() + "/track", prefix );
			// Waits up to ten seconds, in 100 ms steps, for the one-second alarm to fire and the
			// tracking request to arrive.
			for (long deadline = System.currentTimeMillis() + 10000; bodies.isEmpty() && System.currentTimeMillis() < deadline; )
			{
				host.step( "wait 100" );
			}
		}
		finally
		{
			// stop(0) in the finally block shuts the server down at once, even if waiting throws.
			tracker.stop( 0 );
		}
		// ISO-8859-1 maps each byte to one char, so indexes found in this string are also byte
		// offsets into the raw body.
		String body = new String( bodies.get( 0 ), StandardCharsets.ISO_8859_1 );
		assertTrue( body.endsWith( "\r\n--oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp--\r\n" ) );
		int start = body.indexOf( "zsize=100;" ) + "zsize=100;".length();
		// The bytes between the zsize=100; marker and the closing boundary are inflated as a zlib
		// stream to recover the tracked text.
		byte[] compressed = Arrays.copyOfRange( bodies.get( 0 ), start, body.lastIndexOf( "\r\n--oxa2" ) );
		String tracked = new String( new InflaterInputStream( new ByteArrayInputStream( compressed ) ).readAllBytes(), StandardCharsets.UTF_8 );
		// The tracked text is the prefix, then a t= field, and it ends with the notification_shown
		// event and id 1.
		assertTrue( tracked, tracked.startsWith( prefix + ";t=" ) && tracked.endsWith( ";e=notification_shown;notification_id=1;" ) );
	}

	@Test
	public void activeNotificationsAreTheIdsScheduledAndCanBeCancelled() throws Exception
	{
		for (int id : new int[] { 1, 7, 3 })
		{
			host.call( "ScheduleNotification", "Title", "Message", 60, id, "ga", "cid", "path", "prefix" );
		}
		assertEquals( 3, host.call( "GetActiveNotificationCount" ) );
		// Ids scheduled as 1, 7, 3 come back sorted as the comma-separated string 1,3,7.
		assertEquals( "1,3,7", host.call( "GetActiveNotificationList" ) );
		assertEquals( true, host.call( "CancelNotificationById", 3 ) );
		assertEquals( "1,7", host.call( "GetActiveNotificationList" ) );
		assertEquals( true, host.call( "CancelAllNotifications" ) );
		assertEquals( 0, host.call( "GetActiveNotificationCount" ) );
		assertEquals( 0, alarms.getScheduledAlarms().size() );
	}

	@Test
	public void badSchedulesAndUnknownCancelsAreRefused() throws Exception
	{
		assertEquals( false, host.call( "ScheduleNotification", "", "Message", 60, 1, "ga", "cid", "path", "prefix" ) );
		assertEquals( false, host.call( "ScheduleNotification", "Title", "", 60, 1, "ga", "cid", "path", "prefix" ) );
		// An empty title, an empty message or a zero delay each make scheduling return false, and
		// no alarm is set.
		assertEquals( false, host.call( "ScheduleNotification", "Title", "Message", 0, 1, "ga", "cid", "path", "prefix" ) );
		assertEquals( 0, alarms.getScheduledAlarms().size() );
		// Cancelling an id that was never scheduled returns false.
		assertEquals( false, host.call( "CancelNotificationById", 3 ) );
	}
}
