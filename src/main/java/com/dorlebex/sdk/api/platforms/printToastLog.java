/*
 * AIR native function that shows the string from the first argument as a short Android toast on
 * the host activity and also logs it.
 */
package com.dorlebex.sdk.api.platforms;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class printToastLog implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String message = args[0].getAsString();
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "printToastLog: " + message);
            // The activity is the toast's Context; a missing or non-string argument, or a failure
            // while showing the toast, is only logged and null is returned.
            Toast.makeText(context.getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "printToastLog failed: " + e);
        }
        return null;
    }
}
