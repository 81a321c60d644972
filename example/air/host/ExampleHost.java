/*
 * Entry point for running an AIR extension's Android code under Robolectric. main puts its
 * arguments into system properties and starts the one JUnit test, which reads them back into a
 * Host. It prints each failure's trace to stderr and exits with 0 on success or 1 otherwise.
 */
package air.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `ExampleHost INITIALIZER_CLASS "STEP; STEP; ..."` loads the extension (or UnityBridge)
 * under Robolectric and runs the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
	public static void main( String[] args )
	{
		// JUnitCore builds the test instance itself, so the values are passed through system
		// properties; with no arguments, args[0] throws before any test runs.
		System.setProperty( "host.initializer", args[0] );
		StringBuilder steps = new StringBuilder();
		for (int i = 1; i < args.length; i++)
		{
			// Each step gets a trailing space, so the arguments "a;" and "b" arrive as "a; b "
			// with one extra space at the end.
			steps.append( args[i] ).append( ' ' );
		}
		System.setProperty( "host.steps", steps.toString() );
		Result result = JUnitCore.runClasses( ExampleHost.class );
		for (Failure failure : result.getFailures())
		{
			System.err.println( failure.getTrace() );
		}
		System.exit( result.wasSuccessful() ? 0 : 1 );
	}

	@Test
	public void run() throws Exception
	{
		new Host( System.getProperty( "host.initializer" ) ).run( System.getProperty( "host.steps" ) );
	}
}
