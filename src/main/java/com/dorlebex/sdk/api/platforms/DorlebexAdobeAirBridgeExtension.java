/*
 * Entry class the AIR runtime loads: initialize and dispose do nothing, and createContext returns
 * a new DorlebexAdobeAirBridgeContext whatever type string it is given.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DorlebexAdobeAirBridgeExtension implements FREExtension {

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String type) {
        return new DorlebexAdobeAirBridgeContext();
    }

    @Override
    public void dispose() {
    }
}
