/*
 * Gives each StorageLife constant a fixed integer code, WIDGET 0, SESSION 1 and APP 2, and
 * converts in both directions through two static maps.
 */
package com.dorlebex.sdk.api.general.utils;

import java.util.HashMap;
import java.util.Map;

public enum StorageLife {
    WIDGET,
    SESSION,
    APP;
    
    private static final Map<StorageLife, Integer> lookup = new HashMap<StorageLife, Integer>();
	private static final Map<Integer, StorageLife> reverseLookup = new HashMap<>();
	static {
		lookup.put(WIDGET, 0);
		lookup.put(SESSION, 1);
		lookup.put(APP, 2);
		
		reverseLookup.put(0, WIDGET);
		reverseLookup.put(1, SESSION);
		reverseLookup.put(2, APP);
	}

	public static int getValueFromType(StorageLife inVal) {
		return lookup.get(inVal);
	}

	/**
	 * Returns null for any code other than 0, 1 or 2.
	 */
	public static StorageLife getTypeByValue(int val){
		return reverseLookup.get(val);
	}
}
