/*
 * AIR native function that reads one Boolean from the call and passes it to the SDK's
 * setPanelVisible, returning null in every case.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.widgets.DorlebexSdk;

public class changePanelVisibility implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            boolean visible = args[0].getAsBool();
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "changePanelVisibility: " + visible);
            DorlebexSdk.setPanelVisible(visible);
        } catch (Exception e) {
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "changePanelVisibility failed: " + e);
        }
        return null;
    }
}
