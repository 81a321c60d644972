/*
 * Reads a parsed VAST XML document once, in the constructor, into fields that the getters then
 * return. It first keeps a serialized copy of the document. If no-fill is detected, it stops
 * there, leaving the lists and tracker null. Otherwise it collects tracking events, builds a
 * TrackerModel from them plus the error, click and impression links, and then reads the speed
 * test, click-through, media file and campaign values. Every lookup uses getElementsByTagName,
 * which matches descendants at any depth and is case-sensitive. Where several elements match, the
 * last one processed overwrites earlier values, except in getNodeValue, which returns the first.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import com.seltevel.ane.AirSelteVel.ads.models.TrackerModel;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VASTModel {
	private boolean error;
	private int campaign_id;
	private int creative_id;
	private int campaign_priority;
	private String creative_title;
	/**
	 * Read from the InLine "size" attribute; falls back to 100 * 1024 = 102400 when the attribute
	 * is absent or unparsable.
	 */
	private long speed_test_package_size;
	private String campaign_title;
	private String click_through;
	private String speed_test_link;
	private String click_through_alternative;
	private String data_string;
	
	private Document data;
	/**
	 * Both lists and tracker stay null when the response is a no-fill, so callers must check
	 * failedToFill first.
	 */
	private ArrayList<MediaFile> media_files;
	private ArrayList<TrackingEvent> tracking_events;	
	private TrackerModel tracker;	
	
	/**
	 * The XML is serialized before the no-fill check, so getVastString works for no-fill responses
	 * too.
	 */
	public VASTModel(Document _data) {
		data = _data;
		data_string = documentToString(data);
		if (!noFillCheck()) {
			media_files = new ArrayList<MediaFile>();
			tracking_events = new ArrayList<TrackingEvent>();
			// Must run before the TrackerModel is built, because the tracker receives the filled
			// tracking_events list.
			setTrackingEvents();
			tracker = new TrackerModel(tracking_events);
			// Any of these three links can be null when its element is absent, since getNodeValue
			// returns null then.
			tracker.addErrorEvent(getErrorLink());
			tracker.addClickEvent(getClickLink());
			tracker.addImpressionEvent(getImpressionLink());
			
			setSpeedTestLink();
			setClickThroughLinks();
			setMediaFiles();
			setCampaignParams();
		}
	}
	
	
	/**
	 * An AdCampaignId, AdCampaignPriority or AdCreativeId that is not a whole number makes
	 * Integer.valueOf throw NumberFormatException, which is not caught here and leaves the
	 * constructor. Values that are absent stay 0 or null.
	 */
	private void setCampaignParams(){
		NodeList _node_list = data.getElementsByTagName("InLine");
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _elements = (Element) _node;
				if(_elements.getElementsByTagName("AdCampaignTitle").item(0) != null){
					campaign_title = _elements.getElementsByTagName("AdCampaignTitle").item(0).getTextContent();
				}
				if(_elements.getElementsByTagName("AdCampaignId").item(0) != null){
					campaign_id = Integer.valueOf(_elements.getElementsByTagName("AdCampaignId").item(0).getTextContent());
				}
				if(_elements.getElementsByTagName("AdCampaignPriority").item(0) != null){
					campaign_priority = Integer.valueOf(_elements.getElementsByTagName("AdCampaignPriority").item(0).getTextContent());
				}
				if(_elements.getElementsByTagName("AdCreativeTitle").item(0) != null){
					creative_title = _elements.getElementsByTagName("AdCreativeTitle").item(0).getTextContent();
				}
				if(_elements.getElementsByTagName("AdCreativeId").item(0) != null){
					creative_id = Integer.valueOf(_elements.getElementsByTagName("AdCreativeId").item(0).getTextContent());
				}
			}
		}
	}
	
	private void setSpeedTestLink() {
		NodeList _node_list = data.getElementsByTagName("InLine");
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _elements = (Element) _node;
				// DOM getAttribute returns "" for a missing attribute, so the empty check means
				// "attribute absent".
				if(!_elements.getAttribute("size").equals("")) {
					try {
						speed_test_package_size = Long.parseLong(_elements.getAttribute("size"));
					} catch (Exception e) {
						Logger.d("TutoAds", "Exception parsing speed package size");
						// Catches a non-numeric or out-of-range size, such as "abc", and uses the
						// same 102400-byte default as a missing attribute.
						speed_test_package_size = 100 * 1024;
					}
				}else{
					speed_test_package_size = 100 * 1024;
				}
				if(_elements.getElementsByTagName("SpeedTest").item(0) != null){
					speed_test_link = _elements.getElementsByTagName("SpeedTest").item(0).getTextContent();
				}
			}
		}
	}

	// An <error> element inside <VAST> means the server had no ad to fill
	private boolean noFillCheck() {
		NodeList _node_list = data.getElementsByTagName("VAST");
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _elements = (Element) _node;
				// The tag name is matched case-sensitively, so the VAST "Error" link element
				// inside InLine does not trigger this; only a lowercase "error" descendant does.
				if(_elements.getElementsByTagName("error").item(0) != null){
					error = true;
					return true;
				}
			}
		}
		return false;
	}

	private void setTrackingEvents() {
		NodeList _node_list = data.getElementsByTagName("TrackingEvents");
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _elements = (Element) _node;
				for (int j = 0; j < _elements.getElementsByTagName("Tracking").getLength(); j++) {
					Element _element = (Element) _elements.getElementsByTagName("Tracking").item(j);
					TrackingEvent _tracking_event = new TrackingEvent();
					// With no event attribute, the event name stays null, but the event is still
					// added with its link.
					if(!_element.getAttribute("event").equals("")){
						_tracking_event.setEvent(_element.getAttribute("event"));
					}
					// Trimming removes the whitespace and newlines around the URL text in indented
					// XML.
					_tracking_event.setTrackingLink(_element.getTextContent().trim());
					tracking_events.add(_tracking_event);
				}
			}
		}
	}

	private void setMediaFiles() {
		NodeList _node_list = data.getElementsByTagName("MediaFiles");
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _elements = (Element) _node;
				// Each attribute is parsed on its own. A bad value is logged and leaves that field
				// at its default of 0 instead of dropping the media file.
				for (int j = 0; j < _elements.getElementsByTagName("MediaFile").getLength(); j++) {
					Element _element = (Element) _elements.getElementsByTagName("MediaFile").item(j);
					MediaFile _media_file = new MediaFile();
					if(!_element.getAttribute("id").equals("")){
						try {
							_media_file.setId(Integer.parseInt(_element.getAttribute("id")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing ID");
						}
					}
					if(!_element.getAttribute("size").equals("")){
						_media_file.setSize(_element.getAttribute("size"));
					}
					if(!_element.getAttribute("delivery").equals("")){
						_media_file.setDelivery(_element.getAttribute("delivery"));
					}
					if(!_element.getAttribute("type").equals("")){
						_media_file.setType(_element.getAttribute("type"));
					}
					if(!_element.getAttribute("duration").equals("")){
						try{
							_media_file.setDuration(Integer.parseInt(_element.getAttribute("duration")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing duration");
						}
					}
					if(!_element.getAttribute("bitrate").equals("")){
						try{
							_media_file.setBitrate(Integer.parseInt(_element.getAttribute("bitrate")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing bitrate");
						}
					}
					if(!_element.getAttribute("minBitrate").equals("")){
						try{
							_media_file.setMinBitrate(Integer.parseInt(_element.getAttribute("minBitrate")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing min_bitrate");
						}
					}
					if(!_element.getAttribute("maxBitrate").equals("")){
						try{
							_media_file.setMaxBitrate(Integer.parseInt(_element.getAttribute("maxBitrate")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing max_bitrate");
						}
					}
					if(!_element.getAttribute("width").equals("")){
						try{
							_media_file.setWidth(Integer.parseInt(_element.getAttribute("width")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing width");
						}
					}
					if(!_element.getAttribute("height").equals("")){
						try{
							_media_file.setHeight(Integer.parseInt(_element.getAttribute("height")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing height");
						}
					}
					if(!_element.getAttribute("scalable").equals("")){
						try{
							// Boolean.parseBoolean never throws: "true" in any letter case gives
							// true and every other value gives false, so this catch never fires.
							_media_file.setScalable(Boolean.parseBoolean(_element.getAttribute("scalable")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing scalable");
						}
					}
					if(!_element.getAttribute("maintainAspectRatio").equals("")){
						try{
							_media_file.setMaintainAspectRatio(Boolean.parseBoolean(_element.getAttribute("maintainAspectRatio")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing maintainAspectRatio");
						}
					}
					if(!_element.getAttribute("codec").equals("")){
						try{
							_media_file.setCodec(Integer.parseInt(_element.getAttribute("codec")));
						} catch (Exception e) {
							Logger.d("TutoAds", "Exception parsing codec");
						}
					}
					// Every MediaFile element is added, even one whose trimmed text is empty.
					_media_file.setLinkToFile(_element.getTextContent().trim());
					media_files.add(_media_file);
				}
			}
		}
	}

	private void setClickThroughLinks() {
		NodeList _node_list = data.getElementsByTagName("VideoClicks");
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _elements = (Element) _node;
				// Unlike the tracking and media links, these texts are not trimmed, so surrounding
				// whitespace in the XML is kept.
				if(_elements.getElementsByTagName("ClickThrough").item(0) != null){
					click_through = _elements.getElementsByTagName("ClickThrough").item(0).getTextContent();
				}
				if(_elements.getElementsByTagName("ClickThroughAlternative").item(0) != null){
					click_through_alternative = _elements.getElementsByTagName("ClickThroughAlternative").item(0).getTextContent();
				}
			}
		}
	}

	public String getClickThroughLink() {
		return click_through;
	}

	public String getClickThroughAlternativeLink() {
		return click_through_alternative;
	}

	public ArrayList<MediaFile> getMediaFiles() {
		return media_files;
	}

	public ArrayList<TrackingEvent> getTrackingEvents() {
		return tracking_events;
	}

	/**
	 * True only when noFillCheck found an "error" element during construction.
	 */
	public boolean failedToFill() {
		return error;
	}

	public String getAdTitle() {
		return getNodeValue("InLine", "AdTitle");
	}
	public String getSpeedTestLink(){
		return speed_test_link;
	}
	public long getSpeedTestSize(){
		return speed_test_package_size;
	}
	private String getErrorLink() {
		return getNodeValue("InLine", "Error");
	}

	public String getImpressionLink() {
		return getNodeValue("InLine", "Impression");
	}

	public String getClickLink() {
		return getNodeValue("VideoClicks", "ClickTracking");
	}

	public String getVastString() {
		return data_string;
	}

	public TrackerModel getEventTracker() {
		return tracker;
	}
	public String getCampaignTitle(){
		return campaign_title;
	}
	
	public int getCampaignId(){
		return campaign_id;
	}
	
	public int getCampaignPriority(){
		return campaign_priority;
	}

	public String getCreativeTitle(){
		return creative_title;
	}
	
	public int getCreativeId(){
		return creative_id;
	}
	/**
	 * Scans the _parent_node elements in document order and returns the untrimmed text of the
	 * first _node_name descendant found. For example, ("VideoClicks", "ClickTracking") returns the
	 * first ClickTracking text under any VideoClicks. It returns null when no parent contains one.
	 */
	private String getNodeValue(String _parent_node, String _node_name) {
		NodeList _node_list = data.getElementsByTagName(_parent_node);
		for (int i = 0; i < _node_list.getLength(); i++) {
			Node _node = _node_list.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE) {
				Element _element = (Element) _node;
				if(_element.getElementsByTagName(_node_name).item(0) != null){
					return _element.getElementsByTagName(_node_name).item(0).getTextContent();
				}
			}
		}
		return null;
	}

	/**
	 * Uses an identity Transformer to write the DOM as indented UTF-8 XML with a declaration. On
	 * TransformerException it logs the error and returns the literal string "null", not null.
	 */
	private String documentToString(Document _document) {
		try {
			StringWriter _string_writer = new StringWriter();
			TransformerFactory _transformer_factory = TransformerFactory.newInstance();
			Transformer _transformer = _transformer_factory.newTransformer();
			_transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			_transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			_transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			_transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			_transformer.transform(new DOMSource(_document), new StreamResult(_string_writer));
			return _string_writer.toString();
		} catch (TransformerException e) {
			Logger.d("TutoAds", "TransformerException");
			return "null";
		}
	}
	
	public String getBundleId(){
		// Returns null when no InLine contains AdCampaignBundleID; the log line then prints
		// "Bundle: null".
		String _bundle_id = getNodeValue("InLine", "AdCampaignBundleID");
		Logger.d("TutoAds", "Bundle: " + _bundle_id);
		return _bundle_id;
	}
	
}
