/*
 * Exposes static entry points that pass their arguments straight to NativeCalls, and static
 * callbacks that report ad events back into Unity through UnityPlayer.UnitySendMessage. The four
 * set*Events methods store a receiver object name plus one method name per event in static fields.
 * Each On* callback sends only when both the object name and its own method name are non-null, and
 * returns whether it sent. All four groups write the same event_object_name, so the last
 * set*Events call picks the receiver for every ad type, and callbacks fired before any
 * registration send nothing and return false.
 */
package com.seltevel.ane.AirSelteVel.unity;

import android.app.Activity;
import android.content.Context;

import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.unity3d.player.UnityPlayer;

/* ANDROID ONLY
 *
 */
public final class UnityBridge
{
	//**************************** API CALLS ****************************//
	public UnityBridge(Context _context)
	{
	}

	/**
	 * Builds a fresh UnityBridge on every call, so two calls never return the same object; the
	 * constructor ignores the context and all state here lives in static fields, so the instance
	 * carries nothing.
	 */
	public static UnityBridge getInstance(Context _context)
	{
		return new UnityBridge(_context);
	}

	/**
	 * Delegates to NativeCalls.InitAdolf with the given context; no other method in this class
	 * checks that this ran first, so any required ordering is enforced, if at all, inside
	 * NativeCalls.
	 */
	public static void Init(Context _context)
	{
		NativeCalls.InitAdolf(_context);
	}

	/**
	 * The three AutoCacheDelay methods forward the integer unchanged; no range check happens here,
	 * so zero or negative delays reach NativeCalls exactly as given.
	 */
	public static void AutoCacheDelayFailed(Context _context, int _delay)
	{
		NativeCalls.AutoCacheDelayFailed(_context, _delay);
	}

	public static void AutoCacheDelayIdle(Context _context, int _delay)
	{
		NativeCalls.AutoCacheDelayIdle(_context, _delay);
	}

	public static void AutoCacheDelaySuccess(Context _context, int _delay)
	{
		NativeCalls.AutoCacheDelaySuccess(_context, _delay);
	}

	/**
	 * Like the delay setters, the limit is passed through without validation or clamping.
	 */
	public static void ConnectionSpeedLimit(Context _context, int _limit)
	{
		NativeCalls.ConnectionSpeedLimit(_context, _limit);
	}

	/**
	 * Unlike the other setters this one does not go through NativeCalls: it sets the static
	 * Logger.print_debug_logs flag directly, so it needs no context and affects every later Logger
	 * use in the process.
	 */
	public static void SetDebugMode(boolean _status)
	{
		Logger.print_debug_logs = _status;
	}

	public static void LoadInterstitial(Context _context)
	{
		NativeCalls.LoadInterstitial(_context);
	}

	public static void ShowInterstitial(Context _context)
	{
		NativeCalls.ShowInterstitial(_context);
	}

	public static void AutoCacheInterstitial(Context _context, boolean _state)
	{
		NativeCalls.AutoCacheInterstitial(_context, _state);
	}

	public static void InterstitialCacheLimit(Context _context, int _limit)
	{
		NativeCalls.InterstitialCacheLimit(_context, _limit);
	}

	public static void LoadInterstitialVideo(Context _context)
	{
		NativeCalls.LoadInterstitialVideo(_context);
	}

	public static void ShowInterstitialVideo(Context _context)
	{
		NativeCalls.ShowInterstitialVideo(_context);
	}

	public static void AutoCacheInterstitialVideo(Context _context, boolean _state)
	{
		NativeCalls.AutoCacheInterstitialVideo(_context, _state);
	}

	public static void InterstitialVideoCacheLimit(Context _context, int _limit)
	{
		NativeCalls.InterstitialVideoCacheLimit(_context, _limit);
	}

	/**
	 * Takes no context, unlike the sibling cache-limit setters, and passes the duration untouched
	 * to NativeCalls.SetInterstitialVideoDuration.
	 */
	public static void InterstitialVideoDuration(int _duration)
	{
		NativeCalls.SetInterstitialVideoDuration(_duration);
	}

	public static void LoadRewardedVideo(Context _context)
	{
		NativeCalls.LoadRewardedVideo(_context);
	}

	public static void ShowRewardedVideo(Context _context)
	{
		NativeCalls.ShowRewardedVideo(_context);
	}

	public static void AutoCacheRewardedVideo(Context _context, boolean _state)
	{
		NativeCalls.AutoCacheRewardedVideo(_context, _state);
	}

	public static void RewardedVideoCacheLimit(Context _context, int _limit)
	{
		NativeCalls.RewardedVideoCacheLimit(_context, _limit);
	}

	public static void SetCloseableVideo(Context _context, boolean _state)
	{
		NativeCalls.SetCloseableVideo(_context, _state);
	}

	/**
	 * Runs NativeCalls.LoadPanel on whatever thread calls it; only ShowPanel and HidePanel are
	 * moved onto the UI thread.
	 */
	public static void LoadPanel(final Activity _activity, final Context _context)
	{
		NativeCalls.LoadPanel(_activity, _context);
	}

	/**
	 * Schedules the show on the UI thread of UnityPlayer.currentActivity, not of the passed
	 * activity; the passed activity and context only travel on to NativeCalls.ShowPanel. Called
	 * from another thread, runOnUiThread queues the work, so this method can return before the
	 * panel has been shown.
	 */
	public static void ShowPanel(final Activity _activity, final Context _context, final boolean _animated)
	{
		// runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
		// posts it; the parameters are final so the anonymous Runnable can capture them.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				NativeCalls.ShowPanel(_activity, _context, _animated);
			}
		});
	}

	/**
	 * Mirrors ShowPanel: hiding is posted to the same UI thread, so a HidePanel issued right after
	 * ShowPanel from one thread runs after it, in the order the calls were made.
	 */
	public static void HidePanel(final Activity _activity, final Context _context, final boolean _animated)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				NativeCalls.HidePanel(_activity, _context, _animated);
			}
		});
	}

	public static void AutoCachePanel(Context _context, boolean _state)
	{
		NativeCalls.AutoCachePanel(_context, _state);
	}

	public static void PanelCacheLimit(Context _context, int _limit)
	{
		NativeCalls.PanelCacheLimit(_context, _limit);
	}

	/**
	 * The id string is forwarded as is; null or empty values are not filtered here.
	 */
	public static void SetClientId(Context _context, String _id) {
		NativeCalls.SetClientId(_context, _id);
	}

	public static void SetGoogleAnalyticsId(Context _context, String _id)
	{
		NativeCalls.SetGoogleAnalyticsId(_context, _id);
	}

	public static void TrackInstall(Context _context)
	{
		NativeCalls.TrackInstall(_context);
	}

	//Capping Feature
	public static void SetCampaignCappingState(boolean _status)
	{
		// The capping setters from here to SetGamesCappedByAdType take only a flag and no context
		// and write it through to the NativeCalls method of the same name; this class keeps no
		// copy of these settings.
		NativeCalls.SetCampaignCappingState(_status);
	}

	public static void SetCreativeCappingState(boolean _status)
	{
		NativeCalls.SetCreativeCappingState(_status);
	}

	public static void SetGameCappingState(boolean _status)
	{
		NativeCalls.SetGameCappingState(_status);
	}

	public static void SetCampaignInRowCappingState(boolean _status)
	{
		NativeCalls.SetCampaignInRowCappingState(_status);
	}

	public static void SetCreativeInRowCappingState(boolean _status)
	{
		NativeCalls.SetCreativeInRowCappingState(_status);
	}

	public static void SetGameInRowCappingState(boolean _status)
	{
		NativeCalls.SetGameInRowCappingState(_status);
	}

	public static void SetCampaignMaxLoadsCappingState(boolean _status)
	{
		NativeCalls.SetCampaignMaxLoadsCappingState(_status);
	}

	public static void SetCreativeMaxLoadsCappingState(boolean _status)
	{
		NativeCalls.SetCreativeMaxLoadsCappingState(_status);
	}

	public static void SetGameMaxLoadsCappingState(boolean _status)
	{
		NativeCalls.SetGameMaxLoadsCappingState(_status);
	}

	public static void SetCampaignsCappedByAdType(boolean _status)
	{
		NativeCalls.SetCampaignsCappedByAdType(_status);
	}

	public static void SetCreativeCappedByAdType(boolean _status)
	{
		NativeCalls.SetCreativeCappedByAdType(_status);
	}

	public static void SetGamesCappedByAdType(boolean _status)
	{
		NativeCalls.SetGamesCappedByAdType(_status);
	}

	/**
	 * The in-row limit and per-campaign, per-creative and per-game setters likewise forward the
	 * raw int, with no bounds check, to the matching NativeCalls method.
	 */
	public static void SetCampaignsInRowLimit(int _limit)
	{
		NativeCalls.SetCampaignsInRowLimit(_limit);
	}

	public static void SetCreativeInRowLimit(int _limit)
	{
		NativeCalls.SetCreativeInRowLimit(_limit);
	}

	public static void SetGameInRowLimit(int _limit)
	{
		NativeCalls.SetGameInRowLimit(_limit);
	}

	public static void SetCappingPerCampaign(int _limit)
	{
		NativeCalls.SetCappingPerCampaign(_limit);
	}

	public static void SetCappingPerCreative(int _limit)
	{
		NativeCalls.SetCappingPerCreative(_limit);
	}

	public static void SetCappingPerGame(int _limit)
	{
		NativeCalls.SetCappingPerGame(_limit);
	}
	//============================= API CALLS =============================//


	//**************************** BRIDGE *****************************//
	/*
	 *******************
	 * GENERAL BRIDGED *
	 *******************
	 */
	private static String event_object_name = null;
	/*
	 **********************
	 * INTERSTITIAL ADS *
	 **********************
	 */
	private static String method_name_interstitial_loaded = null;
	/**
	 * Each method_name_* field holds the name of a method on the receiver named by
	 * event_object_name; null means that event is not reported, and each On* callback reads
	 * exactly one of these fields.
	 */
	private static String method_name_interstitial_opened = null;
	private static String method_name_interstitial_clicked = null;
	private static String method_name_interstitial_closed = null;
	private static String method_name_interstitial_no_fill = null;
	private static String method_name_interstitial_error = null;
/*
	****************************
	* INTERSTITIAL VIDEOS ADS *
	****************************
	*/

	private static String method_name_interstitial_video_loaded = null;
	/**
	 * Interstitial video events add a completed callback that the plain interstitial group has no
	 * field for.
	 */
	private static String method_name_interstitial_video_opened = null;
	private static String method_name_interstitial_video_closed = null;
	private static String method_name_interstitial_video_completed = null;
	private static String method_name_interstitial_video_clicked = null;
	private static String method_name_interstitial_video_no_fill = null;
	private static String method_name_interstitial_video_error = null;
  /*
	* REWARDED VIDEOS ADS *
	***********************
   */

	private static String method_name_rewarded_video_loaded = null;
	/**
	 * Rewarded video keeps the same seven events as interstitial video, in its own fields, so the
	 * two groups can target different method names on the shared receiver.
	 */
	private static String method_name_rewarded_video_opened = null;
	private static String method_name_rewarded_video_closed = null;
	private static String method_name_rewarded_video_completed = null;
	private static String method_name_rewarded_video_clicked = null;
	private static String method_name_rewarded_video_no_fill = null;
	private static String method_name_rewarded_video_error = null;
  /*
	*******************
	* PANEL ADS *
	*******************
	 */

	private static String method_name_panel_loaded = null;
	/**
	 * The panel group has five events and no closed or completed entry.
	 */
	private static String method_name_panel_show = null;
	private static String method_name_panel_click = null;
	private static String method_name_panel_no_fill = null;
	private static String method_name_panel_error = null;


	//============================= BRIDGE =============================//

	/*
     *******************
     * GENERAL BRIDGED *
     *******************
     */

	public static void setInterstitialEvents(String _object,
	                                         String _interstitialLoadedMethodName,
	                                         String _interstitialOpenedMethodName,
	                                         String _interstitialClickedMethodName,
	                                         String _interstitialClosedMethodName,
	                                         String _interstitialNoFillMethodName,
	                                         String _interstitialErrorMethodName)
	{
		// Overwrites the shared event_object_name, so registering interstitial events after, say,
		// rewarded video events redirects rewarded callbacks to this object too. Passing null for
		// any method name switches off only that event.
		event_object_name = _object;
		method_name_interstitial_loaded = _interstitialLoadedMethodName;
		method_name_interstitial_opened = _interstitialOpenedMethodName;
		method_name_interstitial_clicked = _interstitialClickedMethodName;
		method_name_interstitial_closed = _interstitialClosedMethodName;
		method_name_interstitial_no_fill = _interstitialNoFillMethodName;
		method_name_interstitial_error = _interstitialErrorMethodName;
	}

	public static void setInterstitialVideoEvents(String _object,
	                                              String _interstitialVideoLoadedMethodName,
	                                              String _interstitialVideoOpenedMethodName,
	                                              String _interstitialVideoClosedMethodName,
	                                              String _interstitialVideoCompletedMethodName,
	                                              String _interstitialVideoClickedMethodName,
	                                              String _interstitialVideoNoFillMethodName,
	                                              String _interstitialVideoErrorMethodName)
	{
		// Arguments are assigned by position, and here closed comes before completed and clicked,
		// whereas setInterstitialEvents takes clicked before closed; a caller copying the other
		// order would swap those callbacks.
		event_object_name = _object;
		method_name_interstitial_video_loaded = _interstitialVideoLoadedMethodName;
		method_name_interstitial_video_opened = _interstitialVideoOpenedMethodName;
		method_name_interstitial_video_closed = _interstitialVideoClosedMethodName;
		method_name_interstitial_video_completed = _interstitialVideoCompletedMethodName;
		method_name_interstitial_video_clicked = _interstitialVideoClickedMethodName;
		method_name_interstitial_video_no_fill = _interstitialVideoNoFillMethodName;
		method_name_interstitial_video_error = _interstitialVideoErrorMethodName;
	}

	public static void setRewardedVideoEvents(String _object,
	                                          String _rewardedVideoLoadedMethodName,
	                                          String _rewardedVideoOpenedMethodName,
	                                          String _rewardedVideoClosedMethodName,
	                                          String _rewardedVideoCompletedMethodName,
	                                          String _rewardedVideoClickedMethodName,
	                                          String _rewardedVideoNoFillMethodName,
	                                          String _rewardedVideoErrorMethodName)
	{
		// Same shape as setInterstitialVideoEvents: seven names in the order loaded, opened,
		// closed, completed, clicked, no-fill, error, and again it replaces the shared receiver
		// name.
		event_object_name = _object;
		method_name_rewarded_video_loaded = _rewardedVideoLoadedMethodName;
		method_name_rewarded_video_opened = _rewardedVideoOpenedMethodName;
		method_name_rewarded_video_closed = _rewardedVideoClosedMethodName;
		method_name_rewarded_video_completed = _rewardedVideoCompletedMethodName;
		method_name_rewarded_video_clicked = _rewardedVideoClickedMethodName;
		method_name_rewarded_video_no_fill = _rewardedVideoNoFillMethodName;
		method_name_rewarded_video_error = _rewardedVideoErrorMethodName;
	}

	public static void setPanelEvents(String _object,
	                                  String _panelLoaded,
	                                  String _panelShow,
	                                  String _panelClick,
	                                  String _panelNoFill,
	                                  String _panelError)
	{
		// Panel registration takes five names with show and click in place of opened and clicked,
		// and it too replaces the shared event_object_name.
		event_object_name = _object;
		method_name_panel_loaded = _panelLoaded;
		method_name_panel_show = _panelShow;
		method_name_panel_click = _panelClick;
		method_name_panel_no_fill = _panelNoFill;
		method_name_panel_error = _panelError;
	}

	/*****************************
	 * INTERSTITIAL ADS CALLBACKS
	 *****************************/

	public static boolean OnInterstitialLoaded()
	{
		// Starts false so the method reports failure when nothing is registered for this event.
		boolean success = false;

		// Both names must be set: for example, if only setRewardedVideoEvents has run,
		// event_object_name is non-null but method_name_interstitial_loaded is still null, so this
		// returns false without sending.
		if (event_object_name != null && method_name_interstitial_loaded != null)
		{
			// Events without data send an empty string as the message argument, since
			// UnitySendMessage always takes a string payload.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_loaded, "");

			// true only means the message was handed to UnitySendMessage; it does not confirm that
			// the receiver exists or that its method ran.
			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialOpened()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_opened != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_opened, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialClicked()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_clicked != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_clicked, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialClosed()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_closed != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_closed, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialNoFill()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_no_fill != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_no_fill, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialError(String _error)
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_error != null)
		{
			// The error callbacks are the only ones with a payload: the error text passes through
			// unchanged as the message argument, including null if that is what the caller gives.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_error, _error);

			success = true;
		}

		return success;
	}

	/********************************
	 * INTERSTITIAL VIDEO ADS CALLBACKS
	 *********************************/

	public static boolean OnInterstitialVideoLoaded()
	{
		boolean success = false;

		// Same check as the interstitial callbacks but against the video fields, so registering
		// plain interstitial events alone leaves every interstitial video callback returning
		// false.
		if (event_object_name != null && method_name_interstitial_video_loaded != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_loaded, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialVideoOpened()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_video_opened != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_opened, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialVideoClosed()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_video_closed != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_closed, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialVideoCompleted()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_video_completed != null)
		{
			// Completed is reported separately from closed; this class sends each when it is
			// invoked and does not enforce any order between them.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_completed, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialVideoClicked()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_video_clicked != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_clicked, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialVideoNoFill()
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_video_no_fill != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_no_fill, "");

			success = true;
		}

		return success;
	}

	public static boolean OnInterstitialVideoError(String _error)
	{
		boolean success = false;

		if (event_object_name != null && method_name_interstitial_video_error != null)
		{
			// Error text is forwarded unchanged, as in OnInterstitialError.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_interstitial_video_error, _error);

			success = true;
		}

		return success;
	}

	/*****************************
	 * REWARDED VIDEO ADS CALLBACKS
	 *****************************/

	public static boolean OnRewardedVideoLoaded()
	{
		boolean success = false;

		// Reads only the rewarded fields, so a registration made through
		// setInterstitialVideoEvents, even with identical method names, does not enable this
		// callback.
		if (event_object_name != null && method_name_rewarded_video_loaded != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_loaded, "");

			success = true;
		}

		return success;
	}

	public static boolean OnRewardedVideoOpened()
	{
		boolean success = false;

		if (event_object_name != null && method_name_rewarded_video_opened != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_opened, "");

			success = true;
		}

		return success;
	}

	public static boolean OnRewardedVideoClosed()
	{
		boolean success = false;

		if (event_object_name != null && method_name_rewarded_video_closed != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_closed, "");

			success = true;
		}

		return success;
	}

	public static boolean OnRewardedVideoCompleted()
	{
		boolean success = false;

		if (event_object_name != null && method_name_rewarded_video_completed != null)
		{
			// A receiver that grants a reward would hook this method; it is sent independently of
			// the closed event, which has its own field.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_completed, "");

			success = true;
		}

		return success;
	}

	public static boolean OnRewardedVideoClicked()
	{
		boolean success = false;

		if (event_object_name != null && method_name_rewarded_video_clicked != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_clicked, "");

			success = true;
		}

		return success;
	}

	public static boolean OnRewardedVideoNoFill()
	{
		boolean success = false;

		if (event_object_name != null && method_name_rewarded_video_no_fill != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_no_fill, "");

			success = true;
		}

		return success;
	}

	public static boolean OnRewardedVideoError(String _error)
	{
		boolean success = false;

		if (event_object_name != null && method_name_rewarded_video_error != null)
		{
			// Forwards the error text unchanged, following the same rule as the other error
			// callbacks.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_rewarded_video_error, _error);

			success = true;
		}

		return success;
	}

	/**************************
	 * PANEL ADS CALLBACKS
	 **************************/
	public static boolean OnPanelLoaded()
	{
		boolean success = false;

		// Panel callbacks check the panel fields, which only setPanelEvents fills.
		if (event_object_name != null && method_name_panel_loaded != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_loaded, "");

			success = true;
		}

		return success;
	}

	public static boolean OnPanelShow()
	{
		boolean success = false;

		if (event_object_name != null && method_name_panel_show != null)
		{
			// Uses the name registered as _panelShow; the panel group has no closed callback to
			// pair with this one, so a receiver cannot learn of hiding through this class.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_show, "");

			success = true;
		}

		return success;
	}

	public static boolean OnPanelClick()
	{
		boolean success = false;

		if (event_object_name != null && method_name_panel_click != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_click, "");

			success = true;
		}

		return success;
	}

	public static boolean OnPanelNoFill()
	{
		boolean success = false;

		if (event_object_name != null && method_name_panel_no_fill != null)
		{
			UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_no_fill, "");

			success = true;
		}

		return success;
	}

	public static boolean OnPanelError(String _error)
	{
		boolean success = false;

		if (event_object_name != null && method_name_panel_error != null)
		{
			// Last of the error callbacks: the text goes through unchanged, and false comes back
			// whenever the panel error name or the receiver name is still null.
			UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_error, _error);

			success = true;
		}

		return success;
	}
	//============================= CALLBACK =============================//
}
