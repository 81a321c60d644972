/*
 * Builds a rewarded video ad. It selects an image and a video from the VAST media list, records
 * the video's size and duration, and caches both files under AdofRewardedVideo. Each selection
 * runs its own speed test during construction.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

public class RewardedVideoModel extends AdBaseModel
{
    public int video_width;
    public int video_height;

    public RewardedVideoModel(Context _context, VASTModel _vast_model, int _speed)
    {
        context = _context;
        VAST_Model = _vast_model;
        connection_speed_limit = _speed;

        click_through = VAST_Model.getClickThroughLink();
        click_through_alternative = VAST_Model.getClickThroughAlternativeLink();

        tracker = VAST_Model.getEventTracker();

        media_file_image = getImageMedia(VAST_Model.getMediaFiles(), context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());
        media_file_video = getVideoMedia(VAST_Model.getMediaFiles(), context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());

        // Requires media_file_video to be non-null, so the media list must offer a video labelled
        // "small" or "large".
        video_height = media_file_video.getHeight();
        video_width = media_file_video.getWidth();
        video_duration = media_file_video.getDuration();

        file_dir_video = cacheFile(_context, media_file_video, "AdofRewardedVideo");
        // Same folder as the video; the file name prefixes keep the two apart.
        file_dir_image = cacheFile(_context, media_file_image, "AdofRewardedVideo");
    }
}
