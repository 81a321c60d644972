/*
 * Passes a Boolean flag read from AIR to NativeCalls.SetCreativeMaxLoadsCappingState and returns
 * whatever that method gives back, wrapped in a new FREObject.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class SetCreativeMaxLoadsCappingStateFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		
		try {			
			// Retrieve the input parameters
			boolean _state = args[0].getAsBool();
			// Interact with the ANE
			result = FREObject.newObject(NativeCalls.SetCreativeMaxLoadsCappingState(_state));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}
		
		// Returns null when FREWrongThreadException, IllegalStateException,
		// FRETypeMismatchException or FREInvalidObjectException was caught, since none of those
		// handlers assigns result.
		return result;
	}

}
