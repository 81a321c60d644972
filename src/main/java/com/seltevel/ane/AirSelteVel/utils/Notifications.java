package com.seltevel.ane.AirSelteVel.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.seltevel.ane.AirSelteVel.NotificationAction;

import java.util.HashMap;
import java.util.Map;

public class Notifications {

    private static int notification_id = 0;
    /**
     * The keys are numeric ids written as strings, and key "0" is the fallback.
     */
    public static Map<String, String> keywords = new HashMap<String, String>();

    static{
        keywords.put("0", "not_defined");
        keywords.put("1", "inactive_24_hours");
        keywords.put("3", "tutoplay_weekly");
    }

    public static String getKeywordByID(int _id){
        // Unknown ids map to the value stored under "0". For example, id 2 has no entry and gives
        // "not_defined".
        return (keywords.get(String.valueOf(_id)) != null) ? keywords.get(String.valueOf(_id)) : keywords.get("0");
    }

    public static void setNotification(Context _context, Intent _intent, int _id, String _title, String _message, long _timestamp, String _ga_id, String _cid, String _tracker_path, String _tracker_prefix) {

        Intent _notification_intent = new Intent(_context, NotificationAction.class);
        _notification_intent.putExtra("id", _id);
        _notification_intent.putExtra("ga_id", _ga_id);
        _notification_intent.putExtra("cid", _cid);
        _notification_intent.putExtra("tracker_path", _tracker_path);
        _notification_intent.putExtra("tracker_prefix", _tracker_prefix);

        // The request code is _id. With flags 0, Android returns any existing PendingIntent with
        // the same request code and target intent unchanged, and the extras are not part of that
        // match.
        PendingIntent _content_intent = PendingIntent.getActivity(_context, _id, _notification_intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context)
                .setContentTitle(parseText(_title))
                .setContentText(parseText(_message))
                .setSmallIcon(Data.getResource(_context,"default_small_icon", "drawable"))
                .setAutoCancel(true)
                .setWhen(_timestamp)
                .setContentIntent(_content_intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(parseText(_message)));


        try {
            // The large icon is the icon of the package named by Data.getBundleID. When that
            // package is not found, the notification is posted without a large icon.
            Bitmap largeIconBitmap = drawableToBitmap(_context.getPackageManager().getApplicationIcon(Data.getBundleID(_context)));
            builder.setLargeIcon(largeIconBitmap);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Notification _notification = builder.build();
        NotificationManager _notification_manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting uses the counter, not _id, so notifications with the same _id still appear side
        // by side.
        _notification_manager.notify(notification_id, _notification);

        notification_id++;
    }

    /**
     * Splits the text on single spaces, converts each word and appends a space after every word,
     * including the last. For example, "Hi there" becomes "Hi there ".
     */
    private static String parseText(String _text){
        String _final_text = "";
        String[] _text_words = _text.split(" ");
        for (int _i = 0; _i < _text_words.length; _i++) {
            _final_text += parseWord(_text_words[_i]) + " ";
        }
        return _final_text;
    }

    // Converts literal "\\uXXXX" escapes inside a word into their characters
    private static String parseWord(String _word){
        String _final_word = "";
        if(_word.indexOf("\\u") != -1){
            try {
                String[] _words = _word.replace("\\u", "/u").split("/u");
                String _word_converted = _words[0];
                for (int _i = 1; _i < _words.length; _i++) {
                    _word_converted += (char)Integer.parseInt(_words[_i].substring(0, 4), 16);
                    if(_words[_i].length() > 4) {
                        _word_converted += _words[_i].substring(4, _words[_i].length());
                    }
                }
                _final_word = _word_converted;
            } catch (Exception e) {
                Logger.d("AirSelteVel", "CreateNotificationTask:Exception e: " + e);
                Logger.d("AirSelteVel", "CreateNotificationTask:Message: " + e.getMessage());
                _final_word = "";
            }
        } else {
            _final_word = _word;
        }
        return _final_word;
    }

    /**
     * Returns the bitmap already held by a BitmapDrawable. Any other drawable is rendered onto a
     * new ARGB_8888 bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable _drawable) {
        Bitmap _bitmap = null;
        if (_drawable instanceof BitmapDrawable) {
            BitmapDrawable _bitmap_drawable = (BitmapDrawable) _drawable;
            if(_bitmap_drawable.getBitmap() != null) {
                return _bitmap_drawable.getBitmap();
            }
        }
        // Drawables with no intrinsic size, such as color drawables that report -1, get a 1x1
        // bitmap so that createBitmap never receives a zero or negative size.
        if(_drawable.getIntrinsicWidth() <= 0 || _drawable.getIntrinsicHeight() <= 0) {
            _bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            _bitmap = Bitmap.createBitmap(_drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas _canvas = new Canvas(_bitmap);
        _drawable.setBounds(0, 0, _canvas.getWidth(), _canvas.getHeight());
        _drawable.draw(_canvas);
        return _bitmap;
    }
}
