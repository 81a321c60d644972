/*
 * Static helpers for the ad classes. LoadVAST fetches a VAST XML document over a URL and builds a
 * VASTModel from it. OpenStore opens a store link, falls back to a web link, and then tracks the
 * click. Two small helpers resolve resources through Data and convert dp to pixels.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.models.PanelModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class TutoAdsBase {
	
	public String type;
	
	// shared by every ad of this kind
	protected static ArrayList<PanelModel> loaded_models = new ArrayList<PanelModel>();
	protected static boolean is_loading = false;
	protected static int cache_limit = 2;
	
	/**
	* Load and parse a VAST document
	* @return the VAST model, or null when it could not be loaded
	**/
	public static VASTModel LoadVAST(Activity _activity, Context _context, String _url) {
		try {
			URLConnection _connection = new URL(_url).openConnection();
			// Both connect and read use TutoAds.CONNECTION_TIMEOUT, so a stalled server ends in
			// the catch below instead of blocking.
			_connection.setConnectTimeout(TutoAds.CONNECTION_TIMEOUT);
			_connection.setReadTimeout(TutoAds.CONNECTION_TIMEOUT);
			Document _document = TutoAds.newDocumentBuilder().parse(_connection.getInputStream());
			_document.getDocumentElement().normalize();
			return new VASTModel(_document);
		} catch (Exception _e) {
			// Any failure, from opening the URL to building the model, is reported through
			// TrackEvent with its stack trace, and the caller gets null.
			String _err_msg = TrackEvent.buildErrorMessage(TutoAds.TUTO_ADS_TAG, "LoadVAST", "Failed to load VAST", null, _url, Log.getStackTraceString(_e));
			TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
			return null;
		}
	}
	
	protected static int getResource(Context _context, String _name, String _type) {
		return Data.getResource(_context, _name, _type);
	}
	
	/**
	* Open the store link, else the web link when nothing handles it, and track the click
	**/
	public static void OpenStore(Context _context, String _store_link, String _web_link, String _click_event) {
		try {
			// Only an ActivityNotFoundException from the store link falls back to the web link; if
			// that also fails, the exception leaves the method and the click event is not
			// dispatched.
			startView(_context, _store_link);
		} catch (ActivityNotFoundException _e) {
			startView(_context, _web_link);
		}
		TrackEvent.dispatchEvent(_click_event);
	}
	
	private static void startView(Context _context, String _link) {
		Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_link));
		// NEW_TASK is needed because _context may be an application context rather than an
		// activity.
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(_intent);
	}
	
	protected static float ConvertDpToPx(float _dp, Context _context) {
		// For example, 48 dp at density 2.0 gives 96 px.
		return _dp * _context.getResources().getDisplayMetrics().density;
	}
}
