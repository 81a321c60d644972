/*
 * AIR native function that calls NativeCalls.InitAdolf with the host activity's application
 * context and returns its Boolean as an ActionScript value. A wrong-thread failure while wrapping
 * leaves the result null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class InitAdolfFunction implements FREFunction {
    //-----------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        Activity activity = context.getActivity();
        // The application context is passed rather than the activity, so TutoAds holds a context
        // that outlives this activity.
        Context app_context = activity.getApplicationContext();
        //========= Transformer resultat en FREObject
        FREObject freobj_ret = null;

        try {
            freobj_ret = FREObject.newObject( NativeCalls.InitAdolf( app_context ) );
        } catch (FREWrongThreadException e) {
        }
        return freobj_ret;
    }
}
