// Stand-in for the licence service that checks an extension's developer key, which can't be had here: it always refuses.
package licence;

import android.util.Log;

public class LicenceCheck
{
	public static boolean verdict( String extensionId, String key )
	{
		Log.d( "LicenceCheck", "verdict( " + extensionId + ", ... ): refused, the licence service can't be reached" );
		return false;
	}
}
