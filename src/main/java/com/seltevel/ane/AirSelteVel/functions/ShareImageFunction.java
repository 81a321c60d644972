/*
 * Adobe AIR native function that takes a file path, a title and a text from ActionScript. It hands
 * them, with the calling activity, to NativeCalls.ShareImage and returns that call's result as an
 * FREObject. The activity itself is passed, not its application context. Any caught FRE or state
 * exception makes the function return null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class ShareImageFunction implements FREFunction {
    //-----------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        Activity activity = context.getActivity();


        //========= Récupération des paramètres
        FREObject freobj_ret = null;

        // Three string arguments are required, in the order path, title, text. Fewer than three
        // throws an index exception that none of these catches handle.
        try {
            //========== Get parameter values
            String path =  argv[0].getAsString();
            String title = argv[1].getAsString();
            String text = argv[2].getAsString();
            freobj_ret = FREObject.newObject( NativeCalls.ShareImage( activity, path, title, text ) );
        } catch (FREWrongThreadException e) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }
        return freobj_ret;
    }
}
