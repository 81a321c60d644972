/*
 * Wraps android.util.Log debug output behind a global on/off switch and trims tags to a length
 * Android accepts.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.util.Log;

public class Logger {

    /**
     * The switch defaults to false, so d() prints nothing until a caller sets it to true. It is a
     * shared static field that any caller can change at any time.
     */
    public static boolean print_debug_logs = false;

    public static void d(String _tag, String _message) {
        if(print_debug_logs){
            Log.d(getCorrectTag(_tag), _message);
        }
    }

    /**
     * Cuts tags longer than 23 characters down to their first 23, the tag length limit of older
     * Android log APIs. For example, a 30-character tag keeps only its first 23 characters.
     */
    private static String getCorrectTag(String _tag){
        if(_tag.length() > 23){
            _tag = _tag.substring(0, 23);
        }
        return _tag;
    }
}
