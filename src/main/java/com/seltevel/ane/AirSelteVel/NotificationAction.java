/*
 * Handles a tap on a notification: reads the notification id and tracking values from the
 * launching intent's extras, and acts only for ids 1 and 3. For those ids it starts the app's
 * "AppEntry" activity, stores the id in the static Data.notification_id field, and reports the
 * click to both TutoStatsTracker and GoogleAnalytics. Every other id is only logged, and the
 * activity then finishes itself.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.List;

public class NotificationAction extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Logger.d("TutoAds", "NotificationAction:Notification clicked");
        super.onCreate(savedInstanceState);
        
        // A missing "id" extra yields -1, which falls through to the default branch, so nothing is
        // launched or tracked.
        int notification_id = getIntent().getIntExtra("id", -1);
        String ga_id = getIntent().getStringExtra("ga_id");
		String cid = getIntent().getStringExtra("cid");
		String tracker_path = getIntent().getStringExtra("tracker_path");
		String tracker_prefix = getIntent().getStringExtra("tracker_prefix");
		
		Logger.d("AirSelteVel", "_notification_id " + notification_id);
		
		switch(notification_id)
        {
        case 1:
        	try {
				// The class is looked up by name at runtime from the package name. If it is
				// absent, the exception is caught and printed, and the id is still stored and
				// tracked below.
				Intent i = new Intent(this, Class.forName(getPackageName() + ".AppEntry"));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

        	Data.notification_id = notification_id;
        	
        	TutoStatsTracker.onNotificationClicked(tracker_path, tracker_prefix, notification_id);
        	GoogleAnalytics.TrackNotificationClicked(ga_id, notification_id, cid);
        	
        	Logger.d("AirSelteVel", "NotificationAction:Notification inactive 24 hours clicked");
        	break;
        // Id 2 is accepted but takes no action before the activity finishes.
        case 2:
        	break;
        case 3:
        	try {
				Intent i = new Intent(this, Class.forName(getPackageName() + ".AppEntry"));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
			Data.notification_id = notification_id;
	    	
			TutoStatsTracker.onNotificationClicked(tracker_path, tracker_prefix, notification_id);
			GoogleAnalytics.TrackNotificationClicked(ga_id, notification_id, cid);
			
        	Logger.d("AirSelteVel", "NotificationAction:Notification tutoplay weekly");
        	break;
        default:
        	Logger.d("AirSelteVel", "NotificationAction:No action taken");
        	break;
        }

		Logger.d("AirSelteVel", "Finished"); 
		// Finishing here keeps this activity, which shows no layout of its own, off the back
		// stack.
		this.finish();
	}
	
    private boolean isCallable( Intent intent ) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent,
                PackageManager.MATCH_DEFAULT_ONLY );
        return list.size() > 0;
    }
}
