package com.seltevel.ane.AirSelteVel.utils;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StatsTracker {

    public static final String TRACKER_URL = "http://tracker.stats.example/ad_tracker_custom.php?";

    public static void trackEvent(String _bundle_id, String _category, String _action, String _label, String _value){
        String _url = TRACKER_URL;
        _url = _url + "bundle_id=" + _bundle_id;
        _url = _url + "&event_category=" + _category;
        _url = _url + "&event_action=" + _action;
        _url = _url + "&event_label=" + _label;
        _url = _url + "&value=" + _value;
        Logger.d("TutoAds", "StatsTracker: " + _url);
        sendEvent(_url);
    }

    private static void sendEvent(final String _url) {
        Thread _tracking_thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    URL _url_object = new URL(_url);
                    HttpURLConnection _httpurl_connection = (HttpURLConnection)_url_object.openConnection();
                    _httpurl_connection.setDoOutput(false);
                    _httpurl_connection.setRequestMethod("GET");
                    _httpurl_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    _httpurl_connection.connect();

                    _httpurl_connection.getResponseCode();
                    _httpurl_connection.getInputStream().close();

                    _httpurl_connection.disconnect();
                } catch (MalformedURLException e) {
                    Log.w("TutoAds", "TrackEvent:dispatchEvent:MalformedURLException");
                } catch (IOException e) {
                    Log.w("TutoAds", "TrackEvent:dispatchEvent:IOException");
                }
            }
        });
        _tracking_thread.setPriority(Thread.NORM_PRIORITY);
        _tracking_thread.start();
    }
}
