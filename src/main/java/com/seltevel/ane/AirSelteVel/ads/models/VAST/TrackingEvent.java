/*
 * Pairs one VAST tracking event name with the trimmed link read from its Tracking element;
 * VASTModel creates these and passes them to TrackerModel.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

public class TrackingEvent {
	private String event;
	private String track_link;

	public void setEvent(String _event) {
		event = _event;
	}

	public void setTrackingLink(String _tracking_link) {
		track_link = _tracking_link;
	}

	public String getEvent() {
		return event;
	}

	public String getTrackingLink() {
		return track_link;
	}

	public String getDebugValues() {
		return "event: " + event + " track_link: " + track_link;
	}
}
