/*
 * Maps each HtmlType constant to a fixed integer code and back through two static maps filled in
 * one static initializer; the codes run 0 to 5 in declaration order, with NONE as 0.
 */
package com.dorlebex.sdk.api.general.enums;

import java.util.HashMap;
import java.util.Map;

public enum HtmlType {

    /**
     * Indicates no HTML type
     */
    NONE,
    /**
     * Indicates Vast HTML
     */
    VAST,
    /**
     * Indicates MRAID HTML
     */
    MRAID,
    /**
     * Indicates DoubleClick HTML
     */
    DOUBLE_CLICK,
    /**
     * Indicates SuperAwesome HTML
     */
    SUPER_AWESOME,
    /**
     * Indicates JavaScript HTML.
     */
    JAVASCRIPT;
    
    private static final Map<HtmlType, Integer> lookup = new HashMap<HtmlType, Integer>();
	private static final Map<Integer, HtmlType> reverseLookup = new HashMap<>();
	static {
		lookup.put(NONE, 0);
		lookup.put(VAST, 1);
		lookup.put(MRAID, 2);
		lookup.put(DOUBLE_CLICK, 3);
		lookup.put(SUPER_AWESOME, 4);
		lookup.put(JAVASCRIPT, 5);
		reverseLookup.put(0, NONE);
		reverseLookup.put(1, VAST);
		reverseLookup.put(2, MRAID);
		reverseLookup.put(3, DOUBLE_CLICK);
		reverseLookup.put(4, SUPER_AWESOME);
		reverseLookup.put(5, JAVASCRIPT);
	}

	/**
	 * Unboxes the mapped Integer; every constant has an entry, so only a null argument finds no
	 * entry, and unboxing that null throws NullPointerException.
	 */
	public static int getValueFromType(HtmlType inVal) {
		return lookup.get(inVal);
	}

	/**
	 * Any code outside 0 to 5, such as 6 or -1, has no entry and yields null.
	 */
	public static HtmlType getTypeByValue(int val){
		return reverseLookup.get(val);
	}
}
