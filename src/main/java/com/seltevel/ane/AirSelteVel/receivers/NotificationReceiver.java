/*
 * Shows a local notification when the broadcast's "id" extra is 1 or 3, using the title, message,
 * analytics and tracker extras. It then reports the display to TutoStatsTracker and
 * GoogleAnalytics. Ids 0 and 2 are ignored silently, other ids are only logged, and any exception
 * is swallowed.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ane.AirSelteVel.GoogleAnalytics;
import com.seltevel.ane.AirSelteVel.TutoStatsTracker;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.Notifications;

public class NotificationReceiver extends BroadcastReceiver 
{
	public void onReceive(Context _context, Intent _intent) 
    {
		try
		{
			Logger.d("TutoAds", "NotificationReceiver:onReceive");
		
			// A missing id defaults to 0, which lands in the silent case.
			int _notification_id = _intent.getIntExtra("id", 0);
			String _title = _intent.getStringExtra("title");
			String _message = _intent.getStringExtra("message");
			
			String _ga_id = _intent.getStringExtra("ga_id");
			String _cid = _intent.getStringExtra("cid");
			
			String tracker_path = _intent.getStringExtra("tracker_path");
			String tracker_prefix = _intent.getStringExtra("tracker_prefix");
	
			switch(_notification_id)
			{
				case 0:
					break;
					
				case 2:
					break;
					
				// Cases 1 and 3 run the same steps. The notification is set first, so an exception
				// there skips both reports.
				case 1:		
					Notifications.setNotification(_context, _intent, _notification_id, _title, _message, 500, _ga_id, _cid, tracker_path, tracker_prefix);
						
					TutoStatsTracker.onNotificationShown(tracker_path, tracker_prefix, _notification_id);
					GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
						
					Logger.d("AirSelteVel", "NotificationReceiver:Notification inactive 24 hours was created");
					break;
					
				case 3:
					Notifications.setNotification(_context, _intent, _notification_id, _title, _message, 500, _ga_id, _cid, tracker_path, tracker_prefix);
					
					TutoStatsTracker.onNotificationShown(tracker_path, tracker_prefix, _notification_id);
					GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
					
					Logger.d("AirSelteVel", "NotificationReceiver:Notification inactive 24 hours was created");
					break;
					
				default:
					Logger.d("AirSelteVel", "NotificationReceiver:Notification is not defined");
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
}
