/*
 * Sends analytics events as HTTP GET query strings to a fixed tracker URL. trackEvent URL-encodes
 * five fields into the query and hands the full URL to sendEvent, which performs the request on a
 * new background thread and ignores the response. Failures are logged with Log.w, which always
 * prints, while the URL itself goes through Logger.d and prints only when debug logging is on.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class StatsTracker {

    public static final String TRACKER_URL = "http://tracker.stats.example/ad_tracker_custom.php?";

    /**
     * Each value is encoded as UTF-8 form data, so a label of "level 1" is sent as "level+1". If
     * encoding fails, the method logs a warning and sends nothing.
     */
    public static void trackEvent(String _bundle_id, String _category, String _action, String _label, String _value){
        String _url = TRACKER_URL;
        try {
            _url = _url + "bundle_id=" + URLEncoder.encode(_bundle_id, "UTF-8");
            _url = _url + "&event_category=" + URLEncoder.encode(_category, "UTF-8");
            _url = _url + "&event_action=" + URLEncoder.encode(_action, "UTF-8");
            _url = _url + "&event_label=" + URLEncoder.encode(_label, "UTF-8");
            _url = _url + "&value=" + URLEncoder.encode(_value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("TutoAds", "StatsTracker:trackEvent:UnsupportedEncodingException");
            return;
        }
        Logger.d("TutoAds", "StatsTracker: " + _url);
        sendEvent(_url);
    }

    private static void sendEvent(final String _url) {
        Thread _tracking_thread = new Thread(new Runnable(){
            @Override
            public void run() {
                HttpURLConnection _httpurl_connection = null;
                try {
                    URL _url_object = new URL(_url);
                    _httpurl_connection = (HttpURLConnection)_url_object.openConnection();
                    // No request body is written, so the request is a plain GET that carries data
                    // only in the query string.
                    _httpurl_connection.setDoOutput(false);
                    _httpurl_connection.setRequestMethod("GET");
                    _httpurl_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    _httpurl_connection.connect();

                    // This call blocks until the server answers and forces the request onto the
                    // network. Its status value is not used.
                    _httpurl_connection.getResponseCode();
                    // For error statuses, getInputStream throws an IOException. That exception
                    // lands in the IOException handler below, and the finally block still
                    // disconnects.
                    _httpurl_connection.getInputStream().close();
                } catch (MalformedURLException e) {
                    Log.w("TutoAds", "TrackEvent:dispatchEvent:MalformedURLException");
                } catch (IOException e) {
                    Log.w("TutoAds", "TrackEvent:dispatchEvent:IOException");
                } finally {
                    if (_httpurl_connection != null) {
                        _httpurl_connection.disconnect();
                    }
                }
            }
        });
        _tracking_thread.setPriority(Thread.NORM_PRIORITY);
        _tracking_thread.start();
    }
}
