package com.dorlebex.sdk.api.general.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant maps to a fixed integer code through the tables below, not through its ordinal.
 * The codes have gaps: NONE is -1, and 8 and 9 are unused.
 */
public enum ContentType {
    /**
     * Indicates there is no content to display.
     */
    NONE,
    /**
     * Indicates the content type is a Google Play app.
     */
    GOOGLE_PLAY_APPLICATION,
    /**
     * Indicates the content type is a promoted Google Play app.
     */
    PROMOTED_PLAY_APPLICATION,
    /**
     * Indicates the content type is a web game URL.
     */
    WEB_GAME_URL,
    /**
     * Indicates the content type is a website URL.
     */
    WEBSITE_URL,
    /**
     * Indicates the content type is a streaming video.
     */
    STREAMING_VIDEO,
    /**
     * Indicates the content type is a Vimeo video.
     */
    VIMEO_VIDEO,
    /**
     * Indicates the content type is an external browser URL.
     */
    EXTERNAL_BROWSER_URL,
    /**
     * Indicates the content type is HTML.
     */
    HTML,
    /**
     * Indicates the content type is a Rovio item.
     */
    ROVIO_ITEM;
    
    /**
     * Both tables must list the same pairs. A constant missing from one of them breaks
     * round-tripping in that direction.
     */
    private static final Map<ContentType, Integer> lookup = new HashMap<ContentType, Integer>();
	private static final Map<Integer, ContentType> reverseLookup = new HashMap<>();
	static {
		lookup.put(NONE, -1);

		lookup.put(GOOGLE_PLAY_APPLICATION, 1);
		lookup.put(PROMOTED_PLAY_APPLICATION, 2);
		lookup.put(WEB_GAME_URL, 3);
		lookup.put(WEBSITE_URL, 4);
		lookup.put(STREAMING_VIDEO, 5);
        lookup.put(VIMEO_VIDEO, 6);
        lookup.put(EXTERNAL_BROWSER_URL, 7);
        lookup.put(HTML, 10);
        lookup.put(ROVIO_ITEM, 11);

		reverseLookup.put(-1, NONE);

		reverseLookup.put(1, GOOGLE_PLAY_APPLICATION);
		reverseLookup.put(2, PROMOTED_PLAY_APPLICATION);
		reverseLookup.put(3, WEB_GAME_URL);
		reverseLookup.put(4, WEBSITE_URL);
		reverseLookup.put(5, STREAMING_VIDEO);
        reverseLookup.put(6, VIMEO_VIDEO);
        reverseLookup.put(7, EXTERNAL_BROWSER_URL);
        reverseLookup.put(10, HTML);
        reverseLookup.put(11, ROVIO_ITEM);
	}

	public static int getValueFromType(ContentType inVal) {
		// Throws NullPointerException when inVal is null or has no entry, because the null lookup
		// result is unboxed to int.
		return lookup.get(inVal);
	}

	public static ContentType getTypeByValue(int val){
		// Returns null for any code with no entry, such as 0, 8 or 9.
		return reverseLookup.get(val);
	}
}
