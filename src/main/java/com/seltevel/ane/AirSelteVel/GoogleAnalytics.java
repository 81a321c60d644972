/*
 * Sends event hits to the Google Analytics collect endpoint. The two notification helpers fix
 * version 1, type event, category Notifications and a label of Shown or Clicked, then hand these
 * to TrackEvent. TrackEvent joins the fields into a query string and issues one GET on a new
 * minimum-priority thread, so callers return at once. The response code and any failure are only
 * logged, never returned.
 */
package com.seltevel.ane.AirSelteVel;

import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.Notifications;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GoogleAnalytics {

    static final String base_url = "http://www.google-analytics.com/collect";

    public static void TrackNotificationShown(final String _ga_id, final int _notification_id, final String _cid) {
        final String _type = "event";
        final String _version = "1";
        final String _client_id = _cid;
        final String _category = "Notifications";
        // The action is sent already percent-encoded, %3A for a colon and %20 for a space, because
        // TrackEvent appends values without encoding; a keyword of daily gives
        // Notification%3A%20daily, and a null keyword becomes the text null.
        final String _ev_action = "Notification%3A%20"+Notifications.getKeywordByID(_notification_id);
        final String _ev_label = "Shown";
        TrackEvent(_version,_ga_id,_client_id,_type,_category,_ev_action,_ev_label,null);
    }

    public static void TrackNotificationClicked(final String _ga_id, final int _notification_id, final String _cid) {
        final String _type = "event";
        final String _version = "1";
        final String _client_id = _cid;
        final String _category = "Notifications";
        final String _ev_action = "Notification%3A%20"+Notifications.getKeywordByID(_notification_id);
        final String _ev_label = "Clicked";
        TrackEvent(_version,_ga_id,_client_id,_type,_category,_ev_action,_ev_label,null);
    }


    /**
     * Values go into the URL raw, with no encoding, so callers must pre-encode spaces, ampersands
     * and the like; label and value are left out when null, while a null in any other field
     * becomes the literal text null.
     */
    public static void TrackEvent(String _version, String _ga_id, String _client_id, String _ev_type, String _ev_category, String _ev_action, String _ev_label, String _ev_value) {

        String _parameters = "";
        _parameters = _parameters + "v=" + _version;
        _parameters = _parameters + "&tid=" + _ga_id;
        _parameters = _parameters + "&cid=" + _client_id;
        _parameters = _parameters + "&t=" + _ev_type;
        _parameters = _parameters + "&ec=" + _ev_category;
        _parameters = _parameters + "&ea=" + _ev_action;

        if(_ev_label!=null)
            _parameters = _parameters + "&el=" + _ev_label;
        if(_ev_value!=null)
            _parameters = _parameters + "&ev=" + _ev_value;


        // For version 1, tracking id T, client C, type event, category Notifications, action A and
        // label Shown, the URL ends in ?v=1&tid=T&cid=C&t=event&ec=Notifications&ea=A&el=Shown.
        final  String final_url = base_url+"?"+_parameters;
        Logger.d("AirSelteVel", "GoogleAnalytics:Url=" + final_url);

        // The request runs off the caller's thread so network I/O never blocks it; each call
        // starts its own thread and nothing joins or limits them.
        Thread thread = new Thread(new Runnable(){
            public void run() {

                try {
                    URL url = null;
                    HttpURLConnection con = null;
                    try {
                        url = new URL(final_url);
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("GET");
                        // getResponseCode sends the request and reads the status line; the
                        // response body is never read.
                        int response_code = con.getResponseCode();
                        Logger.d("AirSelteVel", "GoogleAnalytics:Response code :" + response_code);

                    } catch (MalformedURLException e) {
                        Logger.d("AirSelteVel", "GoogleAnalytics:MalformedURLException: " + e.getMessage());
                    } catch (IOException e) {
                        Logger.d("AirSelteVel", "GoogleAnalytics:IOException: " + e.getMessage());
                    } finally {
                        // Runs whether the request succeeded or failed; con is still null when the
                        // URL could not be built or the connection not opened.
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
                catch (Exception e) {
                    // Catches anything the inner handlers let through, such as a runtime
                    // exception, so the thread ends with a log line instead of an uncaught
                    // exception.
                    Logger.d("AirSelteVel", "GoogleAnalytics:Exception: " + e.getMessage());
                }

            }});
        // Minimum priority only asks the scheduler to favour other threads; it gives no guarantee
        // about when the request runs.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

    }

}
