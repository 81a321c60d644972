/*
 * Builds an image interstitial ad. The constructor copies links and the tracker from the VAST
 * model, then synchronously selects a screen-fitting image and caches it under AdofInterstitial.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

public class InterstitialModel extends AdBaseModel
{
    public InterstitialModel(final Context _context, VASTModel _vast_model, int _speed)
    {
        VAST_Model = _vast_model;
        context = _context;
        // Must be set before getImageMedia, whose speed test compares against this limit.
        connection_speed_limit = _speed;

        click_through = VAST_Model.getClickThroughLink();
        click_through_alternative = VAST_Model.getClickThroughAlternativeLink();

        tracker = VAST_Model.getEventTracker();

        media_file_image = getImageMedia(VAST_Model.getMediaFiles(), context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());

        file_dir_image = cacheFile(_context, media_file_image, "AdofInterstitial");
    }
}
