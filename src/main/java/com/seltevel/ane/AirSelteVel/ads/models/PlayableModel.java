/*
 * Builds a playable ad. It flags every VAST media file as playable, selects one by speed and
 * screen shape, and caches it under AdofPlayable. It also tags the model with a random
 * 10-character id and can serialise the id, the cached path and the click links to a JSON string
 * for a caller.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayableModel extends AdBaseModel
{
    /**
     * Same 62-character alphabet as the base class, used for the model id.
     */
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private String model_id;

    public PlayableModel(final Context _context, VASTModel _vast_model, int _speed)
    {
        // Assigned first, so the id exists even if later steps fail.
        model_id = generateID(10);

        context = _context;
        VAST_Model = _vast_model;
        connection_speed_limit = _speed;

        click_through = VAST_Model.getClickThroughLink();
        click_through_alternative = VAST_Model.getClickThroughAlternativeLink();

        tracker = VAST_Model.getEventTracker();

        ArrayList<MediaFile> _media_playable_list = VAST_Model.getMediaFiles();
        // Flags each file in the list from getMediaFiles before getPlayableMedia filters on
        // isPlayable().
        for(MediaFile file : _media_playable_list) file.setAsPlayable(true);

        media_playable = getPlayableMedia(_media_playable_list, context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());

        file_dir_playable = cacheFile(_context, media_playable, "AdofPlayable");
    }

    public String getID()
    {
        return model_id;
    }

    private String generateID(int _length)
    {
        StringBuilder randStr = new StringBuilder(_length);
        for (int i = 0; i < _length; i++) {
            int randomChar =(int)(Math.random() * CHAR_SEQUENCE.length());
            randStr.append(CHAR_SEQUENCE.charAt(randomChar));
        }
        return randStr.toString();
    }

    /**
     * Produces a JSON string with keys id, file, click and click_alternative. With org.json,
     * putting a null value removes the key, so a failed cache leaves "file" out instead of writing
     * null.
     */
    public String generateModelJSON()
    {
        JSONObject _model = new JSONObject();
        try {
            _model.put("id", model_id);
            _model.put("file", file_dir_playable);
            _model.put("click", click_through);
            _model.put("click_alternative", click_through_alternative);
        } catch (JSONException e) {
            // A JSONException yields null instead of a partial object.
            return null;
        }
        return _model.toString();
    }
}
