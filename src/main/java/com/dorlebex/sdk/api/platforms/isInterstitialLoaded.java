/*
 * AIR native function that asks the SDK whether an interstitial is loaded and returns the answer
 * as an ActionScript Boolean.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.widgets.DorlebexSdk;

public class isInterstitialLoaded implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // The SDK is queried outside the try, so only a wrapping failure is caught and gives null;
        // an SDK exception propagates out of call.
        boolean loaded = DorlebexSdk.isInterstitialLoaded();
        SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "isInterstitialLoaded: " + loaded);
        try {
            return FREObject.newObject(loaded);
        } catch (Exception e) {
            SDKLogger.printDebugLog(DorlebexAdobeAirBridgeContext.TAG, "isInterstitialLoaded failed: " + e);
            return null;
        }
    }
}
