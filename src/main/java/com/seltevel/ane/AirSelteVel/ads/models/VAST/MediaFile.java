/*
 * Holds the attributes and file link of one VAST media file, filled in through its setters by
 * VASTModel.setMediaFiles while it reads the XML. Fields left unset keep Java defaults: 0, false
 * or null. isImage and isVideo classify the file from its type string. getExtension derives a file
 * extension from the link. The playable flag is not taken from the XML and only changes through
 * setAsPlayable.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

public class MediaFile {
	/**
	 * Starts false and is never set from the XML; it changes only when setAsPlayable is called.
	 */
	private boolean is_playable = false;
	private boolean scalable;
	private boolean maintain_aspect_ratio;
	private int id;
	private int codec;
	private int duration;
	private int bitrate;
	private int width;
	private int height;
	private int min_bitrate;
	private int max_bitrate;
	private String size;
	private String delivery;
	private String type;
	private String link_to_file;

	public void setId(int _id) {
		id = _id;
	}

	public void setSize(String _size) {
		size = _size;
	}

	public void setDelivery(String _delivery) {
		delivery = _delivery;
	}

	public void setType(String _type) {
		type = _type;
	}

	public void setDuration(int _duration) {
		duration = _duration;
	}

	public void setBitrate(int _bitrate) {
		bitrate = _bitrate;
	}

	public void setMinBitrate(int _min_bitrate) {
		min_bitrate = _min_bitrate;
	}

	public void setMaxBitrate(int _max_bitrate) {
		max_bitrate = _max_bitrate;
	}

	public void setWidth(int _width) {
		width = _width;
	}

	public void setHeight(int _height) {
		height = _height;
	}

	public void setScalable(boolean _scalable) {
		scalable = _scalable;
	}

	public void setMaintainAspectRatio(boolean _maintain_aspect_ratio) {
		maintain_aspect_ratio = _maintain_aspect_ratio;
	}

	public void setCodec(int _codec) {
		codec = _codec;
	}

	public void setLinkToFile(String _link_to_file) {
		link_to_file = _link_to_file;
	}

	public int getId() {
		return id;
	}

	public String getSize() {
		return size;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getMinBitrate() {
		return min_bitrate;
	}

	public int getMaxBitrate() {
		return max_bitrate;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean getScalable() {
		return scalable;
	}

	public boolean getMaintainAspectRatio() {
		return maintain_aspect_ratio;
	}

	public int getCodec() {
		return codec;
	}

	public String getLinkToFile() {
		return link_to_file;
	}

	public String getDebugValues() {
		return "id: " + id + " delivery: " + delivery + " type: " + type + " bitrate: " + bitrate + " min_bitrate: " + min_bitrate + " max_bitrate: " + max_bitrate + " width: " + width + " height: " + height + " scalable: " + scalable + " maintain_aspect_ratio: " + maintain_aspect_ratio
				+ " codec: " + codec + " link_to_file: " + link_to_file;
	}

	/**
	 * The check is case-insensitive because type is lowercased first; type must have been set, or
	 * toLowerCase throws NullPointerException.
	 */
	public boolean isImage() {
		return hasSequence(type.toLowerCase(), "image");
	}

	public boolean isVideo() {
		return hasSequence(type.toLowerCase(), "video");
	}

	/**
	 * Substring test: for each start offset it counts the sequence characters that match in place
	 * and succeeds only when all of them match. For example, "video/mp4" with "video" matches at
	 * offset 0. The inner break stops a match that would run past the end of _search_in, so the
	 * count stays short and that offset fails.
	 */
	private static boolean hasSequence(String _search_in, String _sequence) {
		for (int _search_start = 0; _search_start < _search_in.length(); _search_start++) {
			int _chars_found = 0;
			for (int _sequence_start = 0; _sequence_start < _sequence.length(); _sequence_start++) {
				int _index = _search_start + _sequence_start;
				if (_index >= _search_in.length()) {
					break;
				}
				if (_search_in.charAt(_index) == _sequence.charAt(_sequence_start)) {
					_chars_found++;
				}
			}
			if (_chars_found == _sequence.length()) {
				return true;
			}
		}
		return false;
	}

	public boolean isPlayable() {
		return is_playable;
	}

	public void setAsPlayable(boolean _value) {
		is_playable = _value;
	}

	public String getExtension() {
		return (link_to_file == null ? "null" : link_to_file.substring(link_to_file.lastIndexOf(".") + 1));
	}
}
