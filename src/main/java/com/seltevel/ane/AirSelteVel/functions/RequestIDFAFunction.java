/*
 * Looks up the Google advertising ID on a new background thread. It delivers the result to
 * ActionScript as an IDFA_VALUE status event through EventDispatcher.reportIDFA. The function
 * itself returns null at once, so callers must listen for that event rather than use the return
 * value.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;

public class RequestIDFAFunction implements FREFunction {
    //------------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        final Activity activity = context.getActivity();
        final Context app_context = activity.getApplicationContext();

        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main
        // thread, so the lookup runs on its own thread.
        Thread requestAdvertisingIDInBackgroundThread = new Thread(new Runnable() {
            public void run() {
                // Starts as the text "null", not a Java null, so a lookup that fails with a caught
                // exception reports that text.
                String advertisingID = "null";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app_context);
                    advertisingID = info.getId();
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger.d("AirSelteVel", "GooglePlayServicesNotAvailableException");
                } catch (GooglePlayServicesRepairableException e) {
                    Logger.d("AirSelteVel", "GooglePlayServicesRepairableException");
                } catch (IOException e) {
                    Logger.d("AirSelteVel", "IOException");
                } catch (NullPointerException e) {
                    Logger.d("AirSelteVel", "NullPointerException");
                } finally {
                    // The finally block makes each run report once: with the ID on success, with
                    // "null" after any caught failure, and even when some other exception escapes
                    // the catches.
                    EventDispatcher.reportIDFA(advertisingID);
                }
            }
        });

        requestAdvertisingIDInBackgroundThread.start();

        // The real result arrives later through the IDFA_VALUE event, not through this return
        // value.
        return null;
    }
}
