/*
 * Sends one boolean from ActionScript to NativeCalls.SetCampaignsCappedByAdType and returns the
 * setter's result wrapped as an FREObject.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class SetCampaignsCappedByAdTypeFunction implements FREFunction {
    //-----------------------------------------------------------------------
    //--------------------------- FUNCTION CALLED ---------------------------
    //-----------------------------------------------------------------------

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        //========= Récupération des paramètres
        FREObject freobj_ret = null;

        // Failures are swallowed as in the other capping functions. A bad argv[0] skips the
        // setter, a failed wrap happens after it ran, and either way the call answers null.
        try {
            //========== Get parameter values
            boolean state =  argv[0].getAsBool();
            freobj_ret = FREObject.newObject( NativeCalls.SetCampaignsCappedByAdType( state ) );
        } catch (FREWrongThreadException e) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }
        return freobj_ret;
    }
}
