/*
 * Scripts an extension under Robolectric in place of the AIR runtime or a Unity game. The
 * constructor records status events and Unity messages through static listeners and launches
 * AppEntry. It then either builds the extension's context and function table, or leaves context
 * null so that calls go to a plain class's static methods. Each step is a device action or a call,
 * and each one ends in settle, which idles the main looper a frame at a time and handles started
 * activities, due alarms, toasts and finished activities until nothing changes. Recorded events
 * fill $CODE.key in later steps.
 */
package air.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.AppEntry;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the Adobe AIR runtime's part for an extension, under Robolectric: launches AppEntry, loads the
 * extension from its initializer class, calls its functions and prints what they return and dispatch.
 * Given a class that is no FREExtension (UnityBridge), it calls that class's static methods instead,
 * as a Unity game does.
 */
public class Host
{
	/**
	 * Each status event as "CODE LEVEL", in dispatch order; withEvents reads the latest entry of a
	 * code from here.
	 */
	public final List<String> events = Collections.synchronizedList( new ArrayList<String>() );
	public final List<String> messages = Collections.synchronizedList( new ArrayList<String>() );
	public final Application application;
	public final Activity appEntry;
	public final Map<String, FREFunction> functions;
	/**
	 * Null unless the initializer is an FREExtension; call uses this to choose between the
	 * function table and static methods.
	 */
	public FREContext context;

	private final Class<?> initializer;
	/**
	 * Running activities in launch order, with AppEntry first; the last one is the front, and
	 * settle removes the ones that finish.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * Counts the toasts already printed, so each pass of settle prints only the new ones.
	 */
	private int toastsShown;

	/**
	 * The listeners go in before AppEntry launches and before the extension loads, so events and
	 * messages sent during their setup are captured too.
	 */
	public Host( String initializerClass ) throws Exception
	{
		application = RuntimeEnvironment.getApplication();
		// Frames come with the looper's clock, so endless animations don't hold the host
		ShadowChoreographer.setPaused( true );
		ShadowChoreographer.setFrameDelay( Duration.ofMillis( 16 ) );
		// The device has a store app and a browser, so store and web links resolve as on a phone
		addViewer( new ComponentName( "com.android.vending", "com.android.vending.AssetBrowserActivity" ), "market" );
		addViewer( new ComponentName( "com.android.browser", "com.android.browser.BrowserActivity" ), "http", "https" );
		FREContext.setStatusListener( ( ctx, code, level ) -> {
			events.add( code + " " + level );
			print( "event " + code + " " + level );
		} );
		UnityPlayer.messageListener = ( object, method, message ) -> {
			messages.add( object + "." + method + "(" + message + ")" );
			print( "unity " + object + "." + method + "(\"" + message + "\")" );
		};
		ActivityController<AppEntry> entry = Robolectric.buildActivity( AppEntry.class ).setup();
		activities.add( entry );
		appEntry = entry.get();
		UnityPlayer.currentActivity = appEntry;

		initializer = Class.forName( initializerClass );
		if (FREExtension.class.isAssignableFrom( initializer ))
		{
			FREExtension extension = (FREExtension) initializer.getDeclaredConstructor().newInstance();
			extension.initialize();
			context = extension.createContext( "" );
			functions = context.getFunctions();
			print( "functions " + String.join( ", ", new TreeSet<>( functions.keySet() ) ) );
		}
		else
		{
			functions = new HashMap<>();
			TreeSet<String> names = new TreeSet<>();
			for (Method method : initializer.getMethods())
			{
				// Only public static methods declared by the class itself are listed; the names
				// are only printed, and functions stays empty.
				if (java.lang.reflect.Modifier.isStatic( method.getModifiers() ) && method.getDeclaringClass() == initializer)
				{
					names.add( method.getName() );
				}
			}
			print( "methods " + String.join( ", ", names ) );
		}
	}

	/** Runs steps separated by ';'. */
	public void run( String steps ) throws Exception
	{
		// Splitting is on plain text, so a ';' inside a quoted argument also ends a step; blank
		// segments, such as the one after a trailing ';', are skipped.
		for (String step : steps.split( ";" ))
		{
			if (!step.trim().isEmpty())
			{
				step( step.trim() );
			}
		}
	}

	/**
	 * One step: `wait MS`, `click ID_NAME`, `back`, `broadcast ACTION {EXTRAS}` (sent as another app would),
	 * `notification` (taps the newest notification), `pref KEY true|false` (a flag left from an earlier run),
	 * or a function's name with its arguments. In the arguments, `$CODE.key` stands for that key of the JSON
	 * that the latest CODE event gave, escaped to go inside a quoted one.
	 */
	public Object step( String step ) throws Exception
	{
		String[] parts = step.trim().split( "\\s+", 2 );
		String rest = parts.length > 1 ? parts[1].trim() : "";
		Object result = null;
		switch (parts[0])
		{
			case "wait":
				// the real clock and the looper's move on together, a frame at a time, as on a device
				long millis = Long.parseLong( rest );
				long start = System.currentTimeMillis();
				// Each turn sleeps at most 16 ms, then moves the looper by the real time that
				// passed, capped at the total. For wait 40 with turns of 17, 17 and 6 ms, the
				// looper moves exactly 40 ms. A zero or negative wait does nothing.
				for (long moved = 0, frame; moved < millis; moved += frame)
				{
					Thread.sleep( Math.min( 16, millis - moved ) );
					frame = Math.min( System.currentTimeMillis() - start, millis ) - moved;
					shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( frame ) );
				}
				break;
			case "click":
				// The ID name is looked up in the app package's resources, and only the front
				// activity's views are searched.
				View view = front().findViewById( front().getResources().getIdentifier( rest, "id", application.getPackageName() ) );
				print( "click " + rest + (view == null ? " (no such view)" : "") );
				if (view != null)
				{
					view.performClick();
				}
				break;
			case "back":
				print( "back" );
				front().onBackPressed();
				break;
			case "broadcast":
				broadcast( parseArguments( rest ) );
				break;
			case "pref":
				// a flag the app's preferences kept from an earlier run, e.g. `pref supports_hardware_codecs false`
				List<Object> pref = parseArguments( rest );
				// Expects a string key and a bare true or false; commit writes the value before
				// the next step, so later steps see it.
				PreferenceManager.getDefaultSharedPreferences( application ).edit().putBoolean( (String) pref.get( 0 ), (Boolean) pref.get( 1 ) ).commit();
				print( "pref " + rest );
				break;
			case "notification":
				// The last notification in the shadow's list counts as the newest; whatever its
				// content intent starts is handled by settle.
				List<Notification> shown = shadowOf( (NotificationManager) application.getSystemService( Context.NOTIFICATION_SERVICE ) ).getAllNotifications();
				print( "tap notification " + (shown.isEmpty() ? "(none shown)" : shown.get( shown.size() - 1 ).extras.getCharSequence( Notification.EXTRA_TITLE )) );
				if (!shown.isEmpty())
				{
					shown.get( shown.size() - 1 ).contentIntent.send();
				}
				break;
			default:
				// Substitution runs on the raw text before parsing and escapes the value for a
				// JSON string, so a $CODE.key belongs inside quotes, as in "$AD_READY.id".
				result = call( parts[0], parseArguments( withEvents( rest ) ).toArray() );
				break;
		}
		settle();
		return result;
	}

	private String withEvents( String arguments ) throws Exception
	{
		Matcher matcher = Pattern.compile( "\\$([A-Z_]+)\\.(\\w+)" ).matcher( arguments );
		StringBuffer replaced = new StringBuffer();
		while (matcher.find())
		{
			String level = "{}";
			// Scans a copy in case the listener adds events meanwhile; the last match wins, so the
			// latest event of the code is used, and with no match the level stays "{}".
			for (String event : new ArrayList<>( events ))
			{
				// The code must be followed by a space, so $AD.id never takes an event of code
				// AD_READY.
				level = event.startsWith( matcher.group( 1 ) + " " ) ? event.substring( matcher.group( 1 ).length() + 1 ) : level;
			}
			// The level must be JSON object text, and a missing key gives "". Stripping the outer
			// quotes that quote adds leaves the value escaped, e.g. say "hi" becomes say \"hi\",
			// and quoteReplacement keeps that text literal.
			String quoted = JSONObject.quote( new JSONObject( level ).optString( matcher.group( 2 ) ) );
			matcher.appendReplacement( replaced, Matcher.quoteReplacement( quoted.substring( 1, quoted.length() - 1 ) ) );
		}
		matcher.appendTail( replaced );
		return replaced.toString();
	}

	/** Calls a function (or UnityBridge's static method) with plain values, JSONObjects and JSONArrays. */
	public Object call( String name, Object... args ) throws Exception
	{
		Object result;
		if (context != null)
		{
			FREFunction function = functions.get( name );
			if (function == null)
			{
				throw new IllegalArgumentException( "No function " + name );
			}
			FREObject[] objects = new FREObject[args.length];
			for (int i = 0; i < args.length; i++)
			{
				objects[i] = toFREObject( args[i] );
			}
			FREObject returned = function.call( context, objects );
			result = returned == null ? null : returned.getValue();
		}
		else
		{
			result = callStatic( name, args );
		}
		print( name + " -> " + result );
		return result;
	}

	/** Runs posted work, launches the activities the code started, delivers due alarms, ends finished activities. */
	public void settle() throws Exception
	{
		// Launching activities or sending alarms can post work, start more activities or finish
		// some, so passes repeat until one pass changes nothing.
		boolean changed = true;
		while (changed)
		{
			changed = false;
			// one frame: draws what the code laid out, which lets the work posted behind it run
			shadowOf( Looper.getMainLooper() ).idleFor( ShadowChoreographer.getFrameDelay() );
			Intent started;
			while ((started = shadowOf( application ).getNextStartedActivity()) != null)
			{
				launch( started );
				changed = true;
			}
			// Delivered alarms force another pass too, since their receivers may post work.
			changed |= deliverDueAlarms();
			List<Toast> toasts = shadowOf( application ).getShownToasts();
			for (; toastsShown < toasts.size(); toastsShown++)
			{
				print( "toast " + ReflectionHelpers.getField( shadowOf( toasts.get( toastsShown ) ), "text" ) );
			}
			Iterator<ActivityController<? extends Activity>> iterator = activities.iterator();
			while (iterator.hasNext())
			{
				ActivityController<? extends Activity> controller = iterator.next();
				if (controller.get().isFinishing())
				{
					print( "finished " + controller.get().getClass().getSimpleName() );
					controller.pause().stop().destroy();
					iterator.remove();
					changed = true;
				}
			}
		}
	}

	public Activity front()
	{
		// Needs at least one running activity; once every activity has finished, the list is empty
		// and get throws.
		return activities.get( activities.size() - 1 ).get();
	}

	private void launch( Intent intent ) throws Exception
	{
		// An intent without a component, such as a VIEW of a store or web link, is only printed
		// and is not launched.
		if (intent.getComponent() == null)
		{
			print( "intent " + intent + (intent.getData() == null ? "" : " " + intent.getData()) );
			return;
		}
		Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		// Built with the intent, so getIntent returns it; as the last entry, the new activity
		// becomes the front.
		activities.add( Robolectric.buildActivity( type, intent ).setup() );
		print( "activity " + type.getSimpleName() );
	}

	/** Delivers a broadcast to each of the app's receivers that take it, with its component set, as Android does. */
	private void broadcast( List<Object> arguments ) throws Exception
	{
		Intent intent = new Intent( (String) arguments.get( 0 ) ).setPackage( application.getPackageName() );
		if (arguments.size() > 1)
		{
			JSONObject extras = (JSONObject) arguments.get( 1 );
			for (Iterator<String> keys = extras.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				// Every extra is sent as a string, e.g. {"count":3} arrives as count = "3".
				intent.putExtra( key, String.valueOf( extras.get( key ) ) );
			}
		}
		// Each matching receiver gets its own copy with an explicit class; when no receiver
		// matches, nothing is sent.
		for (ResolveInfo receiver : application.getPackageManager().queryBroadcastReceivers( intent, 0 ))
		{
			print( "broadcast to " + receiver.activityInfo.name );
			application.sendBroadcast( new Intent( intent ).setClassName( receiver.activityInfo.packageName, receiver.activityInfo.name ) );
		}
	}

	private void addViewer( ComponentName component, String... schemes ) throws Exception
	{
		ShadowPackageManager packages = shadowOf( application.getPackageManager() );
		// Registering the component plus a VIEW filter in the default category for these schemes
		// lets package-manager queries for such links find a handler.
		packages.addActivityIfNotPresent( component );
		IntentFilter filter = new IntentFilter( Intent.ACTION_VIEW );
		filter.addCategory( Intent.CATEGORY_DEFAULT );
		for (String scheme : schemes)
		{
			filter.addDataScheme( scheme );
		}
		packages.addIntentFilterForActivity( component, filter );
	}

	private boolean deliverDueAlarms() throws Exception
	{
		AlarmManager alarmManager = (AlarmManager) application.getSystemService( Context.ALARM_SERVICE );
		ShadowAlarmManager alarms = shadowOf( alarmManager );
		boolean delivered = false;
		// Iterates over a copy because cancel removes the alarm from the scheduled list.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>( alarms.getScheduledAlarms() ))
		{
			// RTC types are compared against wall-clock time, and the other types against
			// SystemClock.elapsedRealtime.
			boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
			if (alarm.getTriggerAtMs() <= now && alarm.operation != null)
			{
				print( "alarm " + shadowOf( alarm.operation ).getSavedIntent().toUri( 0 ) );
				// Cancelled before sending, so each alarm fires once here even if it repeats; code
				// that wants it again must set it again.
				alarmManager.cancel( alarm.operation );
				alarm.operation.send();
				delivered = true;
			}
		}
		return delivered;
	}

	private Object callStatic( String name, Object[] args ) throws Exception
	{
		// a qualified name (package.Class.Method) calls another class's static method, as Unity's AndroidJavaClass can
		Class<?> type = name.contains( "." ) ? Class.forName( name.substring( 0, name.lastIndexOf( '.' ) ) ) : initializer;
		String simpleName = name.substring( name.lastIndexOf( '.' ) + 1 );
		for (Method method : type.getMethods())
		{
			if (!method.getName().equals( simpleName ))
			{
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			int next = 0;
			// Context parameters get appEntry and take no script argument; the others take the
			// arguments in order, e.g. (Context, String) with ["id"] gives [appEntry, "id"].
			for (int i = 0; i < types.length; i++)
			{
				if (Context.class.isAssignableFrom( types[i] ))
				{
					values[i] = appEntry;
				}
				else if (next < args.length)
				{
					values[i] = args[next++];
				}
			}
			// A method is taken once every argument has found a slot; leftover parameters stay
			// null, and argument types are not checked first.
			if (next == args.length)
			{
				return method.invoke( null, values );
			}
		}
		throw new IllegalArgumentException( "No method " + name + " taking " + args.length + " arguments" );
	}

	private static List<Object> parseArguments( String text ) throws Exception
	{
		List<Object> values = new ArrayList<>();
		int i = 0;
		// Whitespace separates values. A value opening with a quote, brace or bracket is read as
		// JSON and may hold spaces, and anything else is a bare word. For example, ad_1 {"a":[1,
		// 2]} true 2.5 gives "ad_1", a JSONObject, true and 2.5.
		while (i < text.length())
		{
			char c = text.charAt( i );
			if (Character.isWhitespace( c ))
			{
				i++;
			}
			else if (c == '"' || c == '{' || c == '[')
			{
				int length = consumed( text.substring( i ) );
				values.add( new JSONTokener( text.substring( i, i + length ) ).nextValue() );
				i += length;
			}
			else
			{
				int end = i;
				while (end < text.length() && !Character.isWhitespace( text.charAt( end ) ))
				{
					end++;
				}
				values.add( bareWord( text.substring( i, end ) ) );
				i = end;
			}
		}
		return values;
	}

	/** How many characters the JSON value at the start of text takes. */
	private static int consumed( String text ) throws Exception
	{
		// Grows a prefix one character at a time until it parses, so the first complete value
		// wins: for {"a":1} x it returns 7. With no parsable prefix, as for {"a":1, it throws.
		for (int end = 1; end <= text.length(); end++)
		{
			try
			{
				JSONTokener tokener = new JSONTokener( text.substring( 0, end ) );
				tokener.nextValue();
				return end;
			}
			catch (Exception incomplete)
			{
				// keep reading
			}
		}
		throw new IllegalArgumentException( "Bad argument: " + text );
	}

	private static Object bareWord( String word )
	{
		// Tried in order: true or false, then int, then double, then the word itself. So 42 gives
		// an Integer, 3000000000, 4e2 and NaN give Doubles, and null stays the string "null".
		if (word.equals( "true" ) || word.equals( "false" ))
		{
			return Boolean.valueOf( word );
		}
		try
		{
			return Integer.valueOf( word );
		}
		catch (NumberFormatException notInt)
		{
			try
			{
				return Double.valueOf( word );
			}
			catch (NumberFormatException notNumber)
			{
				return word;
			}
		}
	}

	private static FREObject toFREObject( Object value ) throws Exception
	{
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			List<FREObject> elements = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
			{
				elements.add( toFREObject( array.get( i ) ) );
			}
			return new FREArray( elements );
		}
		if (value instanceof JSONObject)
		{
			JSONObject object = (JSONObject) value;
			Map<String, FREObject> properties = new HashMap<>();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				properties.put( key, toFREObject( object.get( key ) ) );
			}
			return new FREObject( properties );
		}
		// A Long that fits in an int is passed as an int; larger values stay Long.
		if (value instanceof Long && (Long) value == ((Long) value).intValue())
		{
			return new FREObject( ((Long) value).intValue() );
		}
		// JSONObject.NULL becomes a Java null; strings, booleans, ints and doubles pass through
		// unchanged.
		return new FREObject( value == JSONObject.NULL ? null : value );
	}

	private void print( String line )
	{
		synchronized (System.out)
		{
			System.out.println( line );
		}
	}
}
