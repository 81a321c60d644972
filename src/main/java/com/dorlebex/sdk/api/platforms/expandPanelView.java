/*
 * AIR native function that takes no arguments, logs the call and asks the SDK to expand its panel,
 * returning null. There is no try block, so an exception from the SDK propagates out of call.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.widgets.DorlebexSdk;

public class expandPanelView implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "expandPanelView");
        DorlebexSdk.expandPanel();
        return null;
    }
}
