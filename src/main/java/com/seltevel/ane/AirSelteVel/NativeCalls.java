/*
 * Static operations called by the AIR extension's functions, grouped into device queries and
 * settings, local notifications, ad loading and display, and capping switches. Settings are
 * written into static fields of Data, Logger and Capping, so they last for the life of the
 * process. Notifications are scheduled through AlarmManager as broadcasts to NotificationReceiver,
 * and their ids are remembered in the default SharedPreferences under "notification_ids". The
 * count, list and cancel methods check each remembered id against the live PendingIntent. Ad and
 * capping methods return true unconditionally, except the Playable ones, which return false when
 * the model string is not valid JSON.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.InstallTracker;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCalls {

	//------------------------------------------------------------------------
	//--------------------------- DEVICE -------------------------------------
	//------------------------------------------------------------------------

	public static JSONArray GetTutoApps(Context _context) {
		// Keeps only packages whose name contains "com.seltevel" anywhere and that report a
		// versionName; each becomes an object with packageName and version. A JSON error skips
		// only that package.
		JSONArray _apps = new JSONArray();
		// On Android 11 and later, this list is limited by the platform's package visibility
		// rules.
		List<PackageInfo> _packages = _context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo _package : _packages) {
			if (_package.packageName.contains("com.seltevel") && _package.versionName != null) {
				try {
					JSONObject _app = new JSONObject();
					_app.put("packageName", _package.packageName);
					_app.put("version", _package.versionName);
					_apps.put(_app);
				} catch (JSONException e) {
					Logger.d("AirSelteVel", "NativeCalls:GetTutoApps:JSONException");
				}
			}
		}
		return _apps;
	}

	public static boolean IsInstalled(Context _context, String _package_name) {
		try {
			// The return value is not used; getPackageInfo throwing NameNotFoundException for an
			// unknown package is the only path to false.
			_context.getPackageManager().getPackageInfo(_package_name, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean ShareImage(Activity _activity, String _path, String _title, String _text) {
		// A missing file returns false before any intent is built; otherwise the method returns
		// true once the chooser has been started.
		File _image = new File(_path);
		if (!_image.exists()) {
			return false;
		}
		Intent _share = new Intent(Intent.ACTION_SEND);
		_share.setType("image/*");
		// The image is sent as EXTRA_STREAM and _text as EXTRA_TEXT, while _title labels the
		// chooser.
		_share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(_image));
		_share.putExtra(Intent.EXTRA_TEXT, _text);
		_activity.startActivity(Intent.createChooser(_share, _title));
		return true;
	}

	public static String GetInstallReferrer(Context _context) {
		// Reads the value stored under the app's own package name in the default shared
		// preferences, and returns the literal "No referrer found" when nothing is stored there.
		return PreferenceManager.getDefaultSharedPreferences(_context).getString(_context.getPackageName(), "No referrer found");
	}

	public static boolean TrackInstall(Context _context) {
		// The result is whatever InstallTracker.trackInstall reports.
		return InstallTracker.trackInstall(_context);
	}

	public static boolean SetDebugMode(boolean _state) {
		// Switches Logger's debug output for the whole process; it always returns true.
		Logger.print_debug_logs = _state;
		return true;
	}

	public static boolean SetClientId(Context _context, String _client_id) {
		// Stores the id in the static Data.client_id for the rest of the process; nothing is
		// validated, so null or empty is stored as given.
		Data.client_id = _client_id;
		return true;
	}

	public static boolean SetGoogleAnalyticsId(Context _context, String _google_analytics_id) {
		// Same pattern as SetClientId, writing to Data.google_analytics_id.
		Data.google_analytics_id = _google_analytics_id;
		return true;
	}

	public static boolean SetConfigUrl(Context _context, String _config_url) {
		// Same pattern again, writing to Data.config_url.
		Data.config_url = _config_url;
		return true;
	}

	//------------------------------------------------------------------------
	//--------------------------- NOTIFICATIONS ------------------------------
	//------------------------------------------------------------------------

	public static boolean ScheduleNotification(Context _app_context, Activity _activity, int _id, String _title, String _message, int _seconds, String _ga_id, String _cid, String _tracker_path, String _tracker_prefix) {
		// Rejects a null or empty title or message and any delay of zero or less, returning false
		// before anything is scheduled.
		if (_title == null || _title.equals("") || _message == null || _message.equals("") || _seconds <= 0) {
			return false;
		}
		// The payload travels as extras. Extras do not take part in PendingIntent matching, which
		// is why getScheduledNotification can rebuild the intent without them.
		Intent _intent = new Intent(_app_context, NotificationReceiver.class);
		_intent.putExtra("id", _id);
		_intent.putExtra("title", _title);
		_intent.putExtra("message", _message);
		_intent.putExtra("ga_id", _ga_id);
		_intent.putExtra("cid", _cid);
		_intent.putExtra("tracker_path", _tracker_path);
		_intent.putExtra("tracker_prefix", _tracker_prefix);
		// The id is also the request code, so scheduling the same id again matches the existing
		// PendingIntent and FLAG_UPDATE_CURRENT replaces its extras. FLAG_ONE_SHOT lets it be sent
		// only once.
		PendingIntent _pending_intent = PendingIntent.getBroadcast(_app_context, _id, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
		AlarmManager _alarm_manager = (AlarmManager) _app_context.getSystemService(Context.ALARM_SERVICE);
		// Seconds become an absolute wall-clock time, and the 1000L keeps the product in long,
		// e.g. 3600 seconds fires 3,600,000 ms after now. RTC_WAKEUP wakes the device if it is
		// asleep.
		_alarm_manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _seconds * 1000L, _pending_intent);
		SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(_app_context);
		// The stored set is copied before adding to it, because the set returned by getStringSet
		// must not be modified. For example, stored {"3"} plus id 7 writes {"3","7"}, and a
		// repeated id collapses in the set.
		Set<String> _ids = new HashSet<String>(_preferences.getStringSet("notification_ids", new HashSet<String>()));
		_ids.add(String.valueOf(_id));
		// apply writes the preferences asynchronously and returns at once.
		_preferences.edit().putStringSet("notification_ids", _ids).apply();
		return true;
	}

	public static int GetNotificationID(Context _context) {
		// Returns the current value of the static Data.notification_id; _context is not consulted.
		return Data.notification_id;
	}

	public static int GetActiveNotificationCount(Context _context) {
		// Counts only remembered ids whose PendingIntent still exists. A notification that has
		// fired or been cancelled no longer counts, even though its id stays in preferences.
		return getScheduledNotificationIds(_context).size();
	}

	public static String GetActiveNotificationList(Context _context) {
		String _list = "";
		for (Integer _id : getScheduledNotificationIds(_context)) {
			// Joins the live ids with commas and no trailing comma, e.g. ids 3 and 7 give "3,7",
			// and none gives the empty string; the order follows HashSet iteration, so it is not
			// sorted.
			_list += (_list.equals("") ? "" : ",") + _id;
		}
		return _list;
	}

	public static boolean CancelNotificationById(Context _context, int _id) {
		// The lookup never creates an intent, so null means nothing with that id is pending, and
		// the method returns false.
		PendingIntent _pending_intent = getScheduledNotification(_context, _id);
		if (_pending_intent == null) {
			return false;
		}
		AlarmManager _alarm_manager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is removed, and cancelling the PendingIntent makes later FLAG_NO_CREATE
		// lookups return null, which drops the id from the count and the list.
		_alarm_manager.cancel(_pending_intent);
		_pending_intent.cancel();
		return true;
	}

	public static boolean CancelAllNotifications(Context _context) {
		// Walks only the ids that are still live and returns true no matter how many were
		// cancelled, including none.
		for (Integer _id : getScheduledNotificationIds(_context)) {
			CancelNotificationById(_context, _id);
		}
		return true;
	}

	private static PendingIntent getScheduledNotification(Context _context, int _id) {
		Intent _intent = new Intent(_context, NotificationReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating an intent; a match needs the same
		// receiver component and a request code equal to the id used when scheduling.
		return PendingIntent.getBroadcast(_context, _id, _intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
	}

	private static List<Integer> getScheduledNotificationIds(Context _context) {
		List<Integer> _ids = new ArrayList<Integer>();
		for (String _key : PreferenceManager.getDefaultSharedPreferences(_context).getStringSet("notification_ids", new HashSet<String>())) {
			// Keys are written by ScheduleNotification with String.valueOf(int), which parseInt
			// reverses.
			int _id = Integer.parseInt(_key);
			if (getScheduledNotification(_context, _id) != null) {
				_ids.add(_id);
			}
		}
		return _ids;
	}

	//------------------------------------------------------------------------
	//--------------------------- ADOLF --------------------------------------
	//------------------------------------------------------------------------

	public static boolean InitAdolf(Context _context) {
		// Gives TutoAds the application context it was handed, and reports true whatever happens
		// inside.
		TutoAds.Init(_context);
		return true;
	}

	public static boolean AutoCacheDelayFailed(Context _context, int _delay) {
		// This and the next three setters pass the value to TutoAds unchanged, with no range check
		// here.
		TutoAds.setAutoCacheDelayFailed(_delay);
		return true;
	}

	public static boolean AutoCacheDelayIdle(Context _context, int _delay) {
		TutoAds.setAutoCacheDelayIdle(_delay);
		return true;
	}

	public static boolean AutoCacheDelaySuccess(Context _context, int _delay) {
		TutoAds.setAutoCacheDelaySuccess(_delay);
		return true;
	}

	public static boolean ConnectionSpeedLimit(Context _context, int _limit) {
		TutoAds.setConnectionLimit(_limit);
		return true;
	}

	public static boolean LoadInterstitial(Context _context) {
		TutoAds.LoadInterstitial(_context);
		return true;
	}

	public static boolean ShowInterstitial(Context _context) {
		TutoAds.ShowInterstitial(_context);
		return true;
	}

	public static boolean AutoCacheInterstitial(Context _context, boolean _state) {
		// Turns automatic preloading of interstitials on or off in TutoAds; the video, rewarded
		// video, playable and panel variants below follow the same pattern.
		TutoAds.autoPreLoadInterstitials(_context, _state);
		return true;
	}

	public static boolean InterstitialCacheLimit(Context _context, int _limit) {
		TutoAds.setInterstitialCacheLimit(_limit);
		return true;
	}

	public static boolean LoadInterstitialVideo(Context _context) {
		TutoAds.LoadInterstitialVideo(_context);
		return true;
	}

	public static boolean ShowInterstitialVideo(Context _context) {
		TutoAds.ShowInterstitialVideo(_context);
		return true;
	}

	public static boolean AutoCacheInterstitialVideo(Context _context, boolean _state) {
		TutoAds.autoPreLoadInterstitialVideo(_context, _state);
		return true;
	}

	public static boolean InterstitialVideoCacheLimit(Context _context, int _limit) {
		TutoAds.setInterstitialVideoCacheLimit(_limit);
		return true;
	}

	public static boolean SetInterstitialVideoDuration(int _duration) {
		TutoAds.setInterstitialVideoDuration(_duration);
		return true;
	}

	public static boolean LoadRewardedVideo(Context _context) {
		TutoAds.LoadRewardedVideo(_context);
		return true;
	}

	public static boolean ShowRewardedVideo(Context _context) {
		TutoAds.ShowRewardedVideo(_context);
		return true;
	}

	public static boolean AutoCacheRewardedVideo(Context _context, boolean _state) {
		TutoAds.autoPreLoadRewardedVideo(_context, _state);
		return true;
	}

	public static boolean RewardedVideoCacheLimit(Context _context, int _limit) {
		TutoAds.setRewardedVideoCacheLimit(_limit);
		return true;
	}

	public static boolean SetCloseableVideo(Context _context, boolean _state) {
		TutoAds.setCloseableVideo(_state);
		return true;
	}

	public static boolean LoadPlayable(Context _context) {
		TutoAds.LoadPlayable(_context);
		return true;
	}

	public static boolean AutoCachePlayable(Context _context, boolean _state) {
		TutoAds.autoPreLoadPlayable(_context, _state);
		return true;
	}

	public static boolean PlayableCacheLimit(Context _context, int _limit) {
		TutoAds.setPlayableCacheLimit(_limit);
		return true;
	}

	public static boolean PlayableCompleted(String _model) {
		try {
			// The model arrives as a JSON string; invalid JSON returns false before TutoAds is
			// called, e.g. "{" fails while "{}" passes an empty object. The other three Playable
			// methods behave the same way.
			TutoAds.PlayableCompleted(new JSONObject(_model));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean PlayableClicked(String _model) {
		try {
			TutoAds.PlayableClicked(new JSONObject(_model));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean PlayableRelease(String _model) {
		try {
			TutoAds.PlayableRelease(new JSONObject(_model));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean PlayableReportError(String _model) {
		try {
			TutoAds.PlayableReportError(new JSONObject(_model));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean LoadPanel(Activity _activity, Context _context) {
		// The panel methods pass both the activity and a context to TutoAds, and ShowPanel and
		// HidePanel also forward _animated unchanged.
		TutoAds.LoadPanel(_activity, _context);
		return true;
	}

	public static boolean ShowPanel(Activity _activity, Context _context, boolean _animated) {
		TutoAds.ShowPanel(_activity, _context, _animated);
		return true;
	}

	public static boolean HidePanel(Activity _activity, Context _context, boolean _animated) {
		TutoAds.HidePanel(_activity, _context, _animated);
		return true;
	}

	public static boolean AutoCachePanel(Context _context, boolean _state) {
		TutoAds.autoPreLoadPanel(_context, _state);
		return true;
	}

	public static boolean PanelCacheLimit(Context _context, int _limit) {
		TutoAds.setPanelCacheLimit(_limit);
		return true;
	}

	//------------------------------------------------------------------------
	//--------------------------- CAPPING ------------------------------------
	//------------------------------------------------------------------------

	public static boolean SetCampaignCappingState(boolean _state) {
		// Each capping setter writes directly into a static field of Capping, so the change
		// applies to the whole process for as long as it runs.
		Capping.campaign_capping_enabled = _state;
		return true;
	}

	public static boolean SetCreativeCappingState(boolean _state) {
		Capping.creative_capping_enabled = _state;
		return true;
	}

	public static boolean SetGameCappingState(boolean _state) {
		Capping.game_capping_enabled = _state;
		return true;
	}

	public static boolean SetCampaignInRowCappingState(boolean _state) {
		Capping.campaigns_in_a_row_capping_enabled = _state;
		return true;
	}

	public static boolean SetCreativeInRowCappingState(boolean _state) {
		Capping.creative_in_a_row_capping_enabled = _state;
		return true;
	}

	public static boolean SetGameInRowCappingState(boolean _state) {
		Capping.game_in_a_row_capping_enabled = _state;
		return true;
	}

	public static boolean SetCampaignMaxLoadsCappingState(boolean _state) {
		Capping.max_campaigns_per_session_capping_enabled = _state;
		return true;
	}

	public static boolean SetCreativeMaxLoadsCappingState(boolean _state) {
		Capping.max_creative_per_session_capping_enabled = _state;
		return true;
	}

	public static boolean SetGameMaxLoadsCappingState(boolean _state) {
		Capping.max_game_per_session_capping_enabled = _state;
		return true;
	}

	public static boolean SetCampaignsCappedByAdType(boolean _state) {
		Capping.campaigns_capped_by_ad_type = _state;
		return true;
	}

	public static boolean SetCreativeCappedByAdType(boolean _state) {
		Capping.creatives_capped_by_ad_type = _state;
		return true;
	}

	public static boolean SetGamesCappedByAdType(boolean _state) {
		Capping.games_capped_by_ad_type = _state;
		return true;
	}

	public static boolean SetCampaignsInRowLimit(int _limit) {
		// Limits are stored with no range check, so zero or a negative number is kept as given,
		// like every limit setter below.
		Capping.campaign_in_a_row = _limit;
		return true;
	}

	public static boolean SetCreativeInRowLimit(int _limit) {
		Capping.creative_in_a_row = _limit;
		return true;
	}

	public static boolean SetGameInRowLimit(int _limit) {
		Capping.games_in_a_row = _limit;
		return true;
	}

	public static boolean SetCappingPerCampaign(int _limit) {
		Capping.max_campaign_loads = _limit;
		return true;
	}

	public static boolean SetCappingPerCreative(int _limit) {
		Capping.max_creative_loads = _limit;
		return true;
	}

	public static boolean SetCappingPerGame(int _limit) {
		Capping.max_game_loads = _limit;
		return true;
	}
}
