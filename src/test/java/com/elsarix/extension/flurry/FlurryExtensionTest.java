/*
 * Robolectric tests for the Flurry analytics extension, run through a Host that calls its
 * functions by name and records dispatched events. The FlurryAgent used here keeps what it
 * receives in static fields, so setUp wipes them and each test reads back exactly what its own
 * calls set. Every test except describesItself first calls behindTheCheck on the context, because
 * on the licence check path analytics calls leave the agent untouched.
 */
package com.elsarix.extension.flurry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import air.host.Host;

@RunWith(RobolectricTestRunner.class)
public class FlurryExtensionTest
{
	private Host host;

	@Before
	public void setUp() throws Exception
	{
		// Every static the tests read is reset here, including the session counters and the event
		// and error maps, because statics outlive a single test.
		FlurryAgent.apiKey = null;
		FlurryAgent.listener = null;
		FlurryAgent.logEnabled = false;
		FlurryAgent.continueSessionMillis = 0;
		FlurryAgent.captureUncaughtExceptions = false;
		FlurryAgent.sessionsStarted = 0;
		FlurryAgent.sessionsEnded = 0;
		FlurryAgent.versionName = null;
		FlurryAgent.age = null;
		FlurryAgent.gender = null;
		FlurryAgent.userId = null;
		FlurryAgent.location = null;
		FlurryAgent.events.clear();
		FlurryAgent.timedEvents.clear();
		FlurryAgent.endedTimedEvents.clear();
		FlurryAgent.errors.clear();
		host = new Host( FlurryExtension.class.getName() );
	}

	/** Tests begin behind the licence check, which always refuses. */
	private void behindTheCheck()
	{
		((FlurryContext) host.context).v = true;
	}

	@Test
	public void describesItself() throws Exception
	{
		assertEquals( true, host.call( "isSupported" ) );
		assertEquals( "2.0", host.call( "version" ) );
		assertEquals( "Android", host.call( "implementation" ) );
	}

	@Test
	public void licenceCheckRefusesAndAnalyticsThenDoNothing() throws Exception
	{
		behindTheCheck();
		// vV2 returns false for the key and clears the context's v flag. After that,
		// analytics_setAge leaves age unset.
		assertEquals( false, host.call( "vV2", "SOME-KEY" ) );
		assertFalse( ((FlurryContext) host.context).v );

		host.step( "analytics_setAge 30" );
		assertNull( FlurryAgent.age );
	}

	@Test
	public void session() throws Exception
	{
		behindTheCheck();
		// Initialising stores the API key and registers the context's analytics object as the
		// agent listener. Starting a session raises the start counter to 1 and logs
		// onSessionStarted().
		host.run( "analytics_initialise API-KEY; analytics_startSession" );
		assertEquals( "API-KEY", FlurryAgent.apiKey );
		assertSame( ((FlurryContext) host.context).analytics(), FlurryAgent.listener );
		assertEquals( 1, FlurryAgent.sessionsStarted );
		assertTrue( ShadowLog.getLogs().stream().anyMatch( log -> log.msg.endsWith( "onSessionStarted()" ) ) );
		assertEquals( 0, FlurryAgent.sessionsEnded );

		host.step( "analytics_endSession" );
		assertEquals( 1, FlurryAgent.sessionsEnded );
	}

	@Test
	public void settings() throws Exception
	{
		behindTheCheck();
		// The continuation time is given in seconds and reaches the agent in milliseconds, so 20
		// becomes 20000. None of these setters dispatches an event.
		host.run( "analytics_setAppVersion 1.2.3; analytics_setLogEnabled true; analytics_setSessionContinueSeconds 20;"
				+ " analytics_setCrashReportingEnabled true; analytics_setSecureTransportEnabled true" );
		assertEquals( "1.2.3", FlurryAgent.versionName );
		assertTrue( FlurryAgent.logEnabled );
		assertEquals( 20000, FlurryAgent.continueSessionMillis );
		assertTrue( FlurryAgent.captureUncaughtExceptions );
		assertEquals( Collections.emptyList(), host.events );
	}

	@Test
	public void events() throws Exception
	{
		behindTheCheck();
		// An empty parameter value is dropped: note is in the key list but has the value "", so
		// level is logged as a timed event with just score.
		host.step( "analytics_logEvent level [\"score\",\"note\"] {\"score\":\"10\",\"note\":\"\"} true" );
		assertEquals( Map.of( "score", "10" ), FlurryAgent.events.get( "level" ) );
		assertTrue( FlurryAgent.timedEvents.contains( "level" ) );

		// Ending the timed event removes level from the open set and records its final parameters,
		// with score 12.
		host.step( "analytics_endTimedEvent level [\"score\"] {\"score\":\"12\"}" );
		assertFalse( FlurryAgent.timedEvents.contains( "level" ) );
		assertEquals( Map.of( "score", "12" ), FlurryAgent.endedTimedEvents.get( "level" ) );

		host.step( "analytics_logError E42 \"it broke\"" );
		assertEquals( "it broke", FlurryAgent.errors.get( "E42" ) );
	}

	@Test
	public void user() throws Exception
	{
		behindTheCheck();
		host.run( "analytics_setLocation 48.5 2.25 10 10; analytics_setAge 30; analytics_setUserID u-7; analytics_setGender m" );
		// Only latitude and longitude are stored; the two trailing numbers do not reach location.
		assertArrayEquals( new float[] { 48.5f, 2.25f }, FlurryAgent.location, 0f );
		assertEquals( Integer.valueOf( 30 ), FlurryAgent.age );
		assertEquals( "u-7", FlurryAgent.userId );
		// Gender m is stored as byte 1 and f as 0. An unrecognised letter such as x also ends up
		// as 0.
		assertEquals( Byte.valueOf( (byte) 1 ), FlurryAgent.gender );

		host.step( "analytics_setGender f" );
		assertEquals( Byte.valueOf( (byte) 0 ), FlurryAgent.gender );
		host.step( "analytics_setGender x" );
		assertEquals( Byte.valueOf( (byte) 0 ), FlurryAgent.gender );
	}

	@Test
	public void agentVersion() throws Exception
	{
		behindTheCheck();
		assertEquals( FlurryAgent.getReleaseVersion(), host.call( "analytics_getFlurryAgentVersion" ) );
	}

	@Test
	public void wrongArgumentTypeDispatchesError() throws Exception
	{
		behindTheCheck();
		// Passing a string where an int is expected makes the call return null and leaves age
		// untouched. It also dispatches exactly one extension:error event.
		assertNull( host.call( "analytics_setAge", "thirty" ) );
		assertNull( FlurryAgent.age );
		assertEquals( 1, host.events.size() );
		assertTrue( host.events.get( 0 ).startsWith( "extension:error " ) );
	}
}
