/*
 * Keeps one ad's tracking events as a list of event names paired with links. A caller can append
 * impression, click or error links and later look up the link for a name. The constants hold the
 * names searched for, including the standard VAST video progress names such as firstQuartile and
 * complete.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.TrackingEvent;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.ArrayList;

public class TrackerModel {
    /**
     * Names looked up with getEventLink alongside the VAST ones.
     */
    public final static String AD_LOAD = "ad_loaded";
    public final static String AD_INSTALL = "ad_install";

    public final static String AD_VIDEO_MIDPOINT = "midpoint";
    public final static String AD_VIDEO_FIRST_QUARTILE = "firstQuartile";
    public final static String AD_VIDEO_COMPLETED = "complete";
    public final static String AD_VIDEO_THIRD_QUARTILE = "thirdQuartile";
    public final static String AD_VIDEO_MUTE = "mute";
    public final static String AD_VIDEO_FULLSCREEN = "fullscreen";
    public final static String AD_VIDEO_START = "start";
    public final static String AD_VIDEO_PAUSE = "pause";
    public final static String AD_OPEN = "open";
    public final static String AD_CLOSE = "close";

    /**
     * Names given to events appended by the add methods below.
     */
    public final static String BASE_AD_IMPRESSION = "base_ad_impression";
    public final static String BASE_AD_CLICK = "base_ad_click";
    public final static String BASE_AD_ERROR = "base_ad_error";
    
    private ArrayList<TrackingEvent> tracking_events;

    /**
     * A null list is replaced with an empty one, so the other methods can always iterate and
     * append.
     */
    public TrackerModel(ArrayList<TrackingEvent> _tracking_events)
    {
        tracking_events = _tracking_events;

        if(tracking_events==null)
            tracking_events = new ArrayList<TrackingEvent>();
    }

    /**
     * Appends, so any earlier event with the same name still wins in getEventLink.
     */
    public void addImpressionEvent(String _url)
    {
        TrackingEvent event = new TrackingEvent();
        event.setTrackingLink(_url);
        event.setEvent(BASE_AD_IMPRESSION);
        tracking_events.add(event);
    }
    public void addClickEvent(String _url)
    {
        TrackingEvent event = new TrackingEvent();
        event.setTrackingLink(_url);
        event.setEvent(BASE_AD_CLICK);
        tracking_events.add(event);
    }

    public void addErrorEvent(String _url)
    {
        TrackingEvent event = new TrackingEvent();
        event.setTrackingLink(_url);
        event.setEvent(BASE_AD_ERROR);
        tracking_events.add(event);
    }

    public void printAll()
    {
        for(int i=0;i<tracking_events.size();i++)
            Logger.d("TutoAds", "Event: "+tracking_events.get(i).getEvent()+" Link: "+tracking_events.get(i).getTrackingLink());
    }

    /**
     * Returns the link of the first event whose name equals _event, so with duplicates the
     * earliest added one is used.
     */
    public String getEventLink(String _event)
    {
        for(int i=0;i<tracking_events.size();i++)
        {
            if(tracking_events.get(i).getEvent().equals(_event))
                return tracking_events.get(i).getTrackingLink();
        }
        // An empty string, not null, means no event matched, so callers can test with isEmpty().
        return "";
    }
}
