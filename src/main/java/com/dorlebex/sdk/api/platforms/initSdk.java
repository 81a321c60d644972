/*
 * AIR native function that starts the SDK with the host activity and with a publisher id and a
 * security token read from the call. It registers a listener that forwards each SDK event to
 * ActionScript as a status event, passing the event's code and level.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.widgets.DorlebexSdk;

public class initSdk implements FREFunction {

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        try {
            String publisherId = args[0].getAsString();
            String securityToken = args[1].getAsString();
            // Only the publisher id is written to the log; the token is not.
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "initSdk: " + publisherId);
            DorlebexSdk.start(context.getActivity(), publisherId, securityToken, new DorlebexSdk.Listener() {
                @Override
                public void onEvent(String code, String level) {
                    SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "event: " + code);
                    // dispatchStatusEventAsync is the FRE call that may be made from any thread,
                    // so the listener can run off the AIR thread.
                    context.dispatchStatusEventAsync(code, level);
                }
            });
        } catch (Exception e) {
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "initSdk failed: " + e);
        }
        return null;
    }
}
