/*
 * AIR native function that reads a panel type and a handle position as integers from the call,
 * logs them and passes them to the SDK's static addPanel. It always returns null, so the
 * ActionScript side gets no value.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.widgets.DorlebexSdk;

public class addPanelView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            int panelType = args[0].getAsInt();
            int handlePosition = args[1].getAsInt();
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "addPanelView: " + panelType + ", " + handlePosition);
            DorlebexSdk.addPanel(panelType, handlePosition);
        } catch (Exception e) {
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "addPanelView failed: " + e);
        }
        return null;
    }
}
