/*
 * Sends tracking URLs as fire-and-forget GET requests, each on its own background thread. An error
 * report can be added to a link as a msg query parameter. buildErrorMessage joins error details
 * into one newline-separated text.
 */
package com.seltevel.ane.AirSelteVel.ads;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TrackEvent {

    public static void dispatchEvent(final String _link) {
        // A null or empty link is skipped without any request.
        if (_link == null || _link.equals("")) {
            return;
        }
        sendRequest(_link);
    }

    public static void dispatchEventError(final String _link, final String _message) {
        if (_link == null || _link.equals("")) {
            return;
        }
        try {
            // Appends with "&" when the link already has a "?", else with "?". For example, a link
            // ending in "?a=1" and the message "bad x" give "?a=1&msg=bad+x", since URLEncoder
            // turns spaces into "+".
            sendRequest(_link + (_link.contains("?") ? "&" : "?") + "msg=" + URLEncoder.encode(_message, "UTF-8"));
        } catch (IOException e) {
            // UnsupportedEncodingException from encode is an IOException, which is why this catch
            // compiles; UTF-8 is a charset every JVM supports.
            Logger.d(TutoAds.TUTO_ADS_TAG, "TrackEvent:dispatchEventError:IOException");
        }
    }

    public static String buildErrorMessage(String _tag, String _method, String _error, String _vast, String _link, String _stacktrace) {
        String _message = "";
        String[] _parts = {_tag, _method, _error, _vast, _link, _stacktrace};
        // Null parts are skipped and the rest are joined by newlines, e.g. tag "T", a null method
        // and error "E" give "T\nE"; all nulls give "".
        for (String _part : _parts) {
            if (_part != null) {
                _message += (_message.equals("") ? "" : "\n") + _part;
            }
        }
        return _message;
    }

    private static void sendRequest(final String _link) {
        Thread _thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Reading the response code makes the request complete; the body is never
                    // read. A malformed URL is also an IOException and is only logged.
                    HttpURLConnection _connection = (HttpURLConnection) new URL(_link).openConnection();
                    _connection.setRequestMethod("GET");
                    _connection.getResponseCode();
                    _connection.disconnect();
                } catch (IOException e) {
                    Logger.d(TutoAds.TUTO_ADS_TAG, "TrackEvent:sendRequest:IOException " + _link);
                }
            }
        });
        // Every request starts its own thread at minimum priority; the caller never waits for it.
        _thread.setPriority(Thread.MIN_PRIORITY);
        _thread.start();
    }
}
