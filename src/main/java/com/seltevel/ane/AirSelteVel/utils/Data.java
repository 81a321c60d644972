/*
 * Process-wide static holder for app and device facts. init loads a saved hardware-codec flag from
 * the default shared preferences, and the other helpers read package, build, display and process
 * data from a Context or Build, with version and production ids taken from AppConfigReader. init
 * must run before setBoolSharedPref, which writes through the same preferences object.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.List;

public class Data {

    public static int notification_id = -1;
    /**
     * Stays true until init replaces it with the stored value. setBoolSharedPref does not update
     * it, so a saved change shows only after the next init.
     */
    public static boolean supports_hardware_codecs = true;

    public static String config_url;
    public static String client_id;
    public static String google_analytics_id;

    /**
     * Null until init runs, so calling setBoolSharedPref before init throws NullPointerException.
     */
    private static SharedPreferences shared_preferences;

    public static void init(Context _context) {
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        supports_hardware_codecs = shared_preferences.getBoolean("supports_hardware_codecs", true);
    }

    public static void setBoolSharedPref(String _key, boolean _value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // without reporting a failure.
        shared_preferences.edit().putBoolean(_key, _value).apply();
    }

    public static String getBundleID(Context _context) {
        return _context.getPackageName();
    }

    public static boolean isAmazon() {
        return Build.MANUFACTURER.equals("Amazon");
    }

    public static String getPlatformName() {
        return isAmazon() ? "amazon" : "android";
    }

    public static String getAppVersion(Context _context) {
        return AppConfigReader.getAppVersion(_context);
    }

    public static String getBuilderVersion(Context _context) {
        return AppConfigReader.getBuilderVersion(_context);
    }

    public static String getProductionID(Context _context) {
        return AppConfigReader.getAppProductionID(_context);
    }

    public static int getScreenWidth(Context _context) {
        return _context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context _context) {
        return _context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDPI(Context _context) {
        return _context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isTablet(Context _context) {
        // Uses the smallest width, so rotation never changes the answer: 360dp gives false and
        // 800dp gives true.
        return _context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean inForeground(Context _context) {
        ActivityManager _activity_manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> _processes = _activity_manager.getRunningAppProcesses();
        if (_processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo _process : _processes) {
            // Needs both the package's process name and IMPORTANCE_FOREGROUND; a null process list
            // has already given false.
            if (_process.processName.equals(_context.getPackageName()) && _process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static int getResource(Context _context, String _name, String _type) {
        // Gives 0 when no resource of that name and type exists in this package.
        return _context.getResources().getIdentifier(_name, _type, _context.getPackageName());
    }
}
