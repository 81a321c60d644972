/*
 * Reports a single install event to a remote endpoint, but only when Data.isAmazon() returns true.
 * trackInstall checks a private SharedPreferences flag. While the flag is unset, trackInstall
 * gathers app details from Data and passes them to sendInstallEvent, which issues the GET request
 * on a new thread. After the request gets a response, that thread calls setInstall to store the
 * flag, which stops later calls from sending again.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InstallTracker {

    public static final String INSTALL_REFERRER = "INSTALL_REFERRER";
    public static final String REFERRER_KEY = "REFERRER_KEY";

    /**
     * Returns true as soon as a send has been started, not when it succeeds. It returns false when
     * the platform check fails or an install is already recorded.
     */
    public static Boolean trackInstall(Context _context){

        //Only track installs on Amazon
        if(!Data.isAmazon()){
            Logger.d("AirSelteVel", "InstallTracker: On Android Install Tracker is disabled");
            return false;
        }

        SharedPreferences _saved_values = _context.getSharedPreferences(INSTALL_REFERRER, Context.MODE_PRIVATE);
        // A null value means no install has been recorded yet. The stored value is only ever
        // "tracked".
        String _referrer_id = _saved_values.getString(REFERRER_KEY, null);

        //Only track until an install went through
        if(_referrer_id == null){
            String _bundle_id = Data.getBundleID(_context);
            String _platform = Data.getPlatformName();
            String _build_version = Data.getBuilderVersion(_context);
            String _app_version = Data.getAppVersion(_context);
            String _production_app_id = Data.getProductionID(_context);

            sendInstallEvent(_context, _bundle_id, _platform, _build_version, _app_version, _production_app_id);

            return true;
        } else {
            return false;
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. The
     * next trackInstall call in the same process therefore already sees the flag.
     */
    public static void setInstall(Context _context){
        SharedPreferences _saved_values = _context.getSharedPreferences(INSTALL_REFERRER, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _saved_values.edit();
        _editor.putString(REFERRER_KEY, "tracked");
        _editor.apply();
    }

    /**
     * Builds the query string from raw values without URL-encoding. id is always present, and each
     * null optional value is left out. For example, platform "android", build version null, app
     * version "1.2.0" and production id "5" add
     * "&platform=android&app_version=1.2.0&production_app_id=5&ref=null".
     */
    private static void sendInstallEvent(Context _context, String _bundle_id, String _platform, String _build_version, String _app_version, String _production_app_id){
        String _base_url = "https://adstrck.tracker.example/v1/install_fingerprint?";
        _base_url = _base_url + "id=" + _bundle_id;
        if(_platform != null) {
            _base_url = _base_url + "&platform=" + _platform;
        }
        if(_build_version != null) {
            _base_url = _base_url + "&version=" + _build_version;
        }
        if(_app_version != null) {
            _base_url = _base_url + "&app_version=" + _app_version;
        }
        if(_production_app_id != null) {
            _base_url = _base_url + "&production_app_id=" + _production_app_id;
        }
        // ref is always the literal text null.
        _base_url = _base_url + "&ref=" + "null";

        final String _final_url = _base_url;

        Logger.d("AirSelteVel", "InstallTracker:trackInstall - track url " + _final_url);
        Thread _tracking_thread = new Thread(new Runnable(){
            @Override
            public void run() {
                HttpURLConnection _con = null;
                try {
                    URL _url = new URL(_final_url);
                    _con = (HttpURLConnection) _url.openConnection();
                    _con.setRequestMethod("GET");
                    // getResponseCode sends the request and blocks until the status line arrives.
                    // The code is not checked, so any HTTP status, including an error status,
                    // leads to the install being marked.
                    _con.getResponseCode();
                    // Marked only once the request went through, so a failed one is sent again on a later load
                    setInstall(_context);
                } catch(MalformedURLException e) {
                    Logger.d("AirSelteVel", "InstallTracker:trackInstall:MalformedURLException");
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.d("AirSelteVel", "InstallTracker:trackInstall:IOException");
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.d("AirSelteVel", "InstallTracker:trackInstall:Exception");
                    e.printStackTrace();
                } finally {
                    if (_con != null) {
                        _con.disconnect();
                    }
                }
            }
        });
        // The thread's maximum priority is only a scheduling hint and does not change what is
        // sent.
        _tracking_thread.setPriority(Thread.MAX_PRIORITY);
        _tracking_thread.start();
    }
}
