/*
 * Reads eight ActionScript arguments, schedules a notification through
 * NativeCalls.ScheduleNotification, and returns that call's result wrapped as an FREObject.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class ScheduleNotificationFunction implements FREFunction {
    //-----------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        Activity activity = context.getActivity();
        Context app_context = activity.getApplicationContext();

        //========= Récupération des paramètres
        FREObject freobj_ret = null;

        try {
            //========== Get parameter values
            String title =  argv[0].getAsString();
            String message = argv[1].getAsString();

            int seconds = argv[2].getAsInt();
            int id = argv[3].getAsInt();

            String ga_campaign_id = argv[4].getAsString();
            String ga_campaign_cid = argv[5].getAsString();
            String ga_campaign_tracker_path = argv[6].getAsString();
            String ga_campaign_prefix = argv[7].getAsString();

            // The result is returned from inside the try, so freobj_ret is never assigned; it only
            // serves as the null returned on a wrong-thread error.
            return FREObject.newObject( NativeCalls.ScheduleNotification( app_context, activity, id, title, message, seconds, ga_campaign_id, ga_campaign_cid, ga_campaign_tracker_path, ga_campaign_prefix ) );
        } catch (FREWrongThreadException e) {
            return freobj_ret;
        } catch (IllegalStateException e) {
            // The other three failures print a stack trace and fall through to the final return
            // null. A failure while reading the arguments means ScheduleNotification never runs.
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        }
        return null;
    }
}
