/*
 * AIR extension entry point: createContext builds a new AirSelteVelExtensionContext on every call
 * and keeps the latest one in the static context field, while initialize and dispose do nothing.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirSelteVelExtension implements FREExtension {

	public static FREContext context;

	public FREContext createContext(String ext_id) {
		context = new AirSelteVelExtensionContext();
		return context;
	}

	public void dispose() {

	}

	public void initialize() {
	}

}
