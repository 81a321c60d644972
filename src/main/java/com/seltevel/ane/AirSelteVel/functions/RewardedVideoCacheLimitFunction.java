/*
 * AIR native function that reads an integer limit from the first argument and passes it, with the
 * application context, to NativeCalls.RewardedVideoCacheLimit. It returns that method's Boolean to
 * ActionScript.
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

public class RewardedVideoCacheLimitFunction implements FREFunction {
    //-----------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        Activity activity = context.getActivity();
        Context app_context = activity.getApplicationContext();


        //========= Récupération des paramètres
        FREObject freobj_ret = null;

        // Each of the four caught exceptions leaves freobj_ret null, so ActionScript receives null
        // instead of true when reading or wrapping fails.
        try {
            //========== Get parameter values
            int limit =  argv[0].getAsInt();
            // The limit is passed on unchanged, and NativeCalls does no range check, so 0 or -1
            // reaches TutoAds as given.
            freobj_ret = FREObject.newObject( NativeCalls.RewardedVideoCacheLimit( app_context, limit ) );
        } catch (FREWrongThreadException e) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }
        return freobj_ret;
    }
}
