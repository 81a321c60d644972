/*
 * AIR native function that returns whether the SDK reports its panel as expanded, wrapped as an
 * ActionScript Boolean.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.widgets.DorlebexSdk;

public class getPanelState implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // The state is read outside the try, so only a failure while wrapping it gives null; an
        // exception from the SDK itself leaves call.
        boolean expanded = DorlebexSdk.isPanelExpanded();
        SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "getPanelState: " + expanded);
        try {
            return FREObject.newObject(expanded);
        } catch (Exception e) {
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "getPanelState failed: " + e);
            return null;
        }
    }
}
