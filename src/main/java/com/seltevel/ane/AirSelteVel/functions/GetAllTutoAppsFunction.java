/*
 * Exposes NativeCalls.GetTutoApps to ActionScript in two ways in one call. The full result, turned
 * into a string, is pushed as a TUTO_APP_LIST status event. The function's return value is that
 * result's length, given as a string.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class GetAllTutoAppsFunction implements FREFunction{
    //------------------------------------------------------------------------
    //--------------------------- FLEX FUNCTION NAMES ------------------------
    //------------------------------------------------------------------------

    private final String TUTO_APP_LIST = "TUTO_APP_LIST";

    //-----------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        Activity activity = context.getActivity();
        Context app_context = activity.getApplicationContext();

        // Dispatches on the static AirSelteVelExtension.context, not on the context argument.
        // GetTutoApps is called a second time below to get the count.
        AirSelteVelExtension.context.dispatchStatusEventAsync( TUTO_APP_LIST, NativeCalls.GetTutoApps(app_context).toString());



        //========= Transformer resultat en FREObject
        FREObject freobj_ret = null;

        try {
            // The count is returned as a String, not an int; for example, a result whose length()
            // is 3 gives "3". On FREWrongThreadException the function returns null.
            String tuto_app_count = String.valueOf( NativeCalls.GetTutoApps( app_context ).length() );
            freobj_ret = FREObject.newObject( tuto_app_count );
        } catch (FREWrongThreadException e) {
        }
        return freobj_ret;
    }
}
