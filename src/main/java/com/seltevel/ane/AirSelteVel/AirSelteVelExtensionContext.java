/*
 * Registers every native function of this AIR extension under the string key ActionScript uses to
 * call it. The AIR runtime calls getFunctions once it has the context and then sends each
 * ActionScript call to the FREFunction stored under the matching key. The keys are grouped by
 * concern: device and app queries, debug mode, notifications, SDK setup, per-format ad loading and
 * caching, analytics ids, install tracking and capping rules. The map is a plain HashMap, so its
 * iteration order is not the registration order and registration implies no call order; any
 * sequence the functions need is up to the calls from ActionScript.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayFailedFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayIdleFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelaySuccessFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePanelFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelAllNotificationsFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelNotificationByIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ConnectionSpeedLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.GetActiveNotificationListFunction;
import com.seltevel.ane.AirSelteVel.functions.GetAllTutoAppsFunction;
import com.seltevel.ane.AirSelteVel.functions.GetInstallReferrer;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationCountFunction;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationIDFunction;
import com.seltevel.ane.AirSelteVel.functions.HidePanelFunction;
import com.seltevel.ane.AirSelteVel.functions.InitAdolfFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialVideoDurationFunction;
import com.seltevel.ane.AirSelteVel.functions.IsInstalledFunction;
import com.seltevel.ane.AirSelteVel.functions.IsSupportedFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPanelFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableClickedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCompletedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReleaseFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReportErrorFunction;
import com.seltevel.ane.AirSelteVel.functions.RequestIDFAFunction;
import com.seltevel.ane.AirSelteVel.functions.RewardedVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.ScheduleNotificationFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignInRowCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignMaxLoadsCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignsCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignsInRowFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerCampaignFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerCreativeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerGameFunction;
import com.seltevel.ane.AirSelteVel.functions.SetClientIdFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCloseableVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.SetConfigUrlFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeInRowCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeInRowLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeMaxLoadsCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetDebugModeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameInRowCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameInRowLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameMaxLoadsCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGamesCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGoogleAnalyticsIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ShareImageFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowPanelFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.TrackInstallFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Context created by AirSelteVelExtension.createContext; it holds no fields of its own, so all
 * behaviour lives in the registered function classes.
 */
public class AirSelteVelExtensionContext extends FREContext {

	/**
	 * Does nothing, so disposing the context releases nothing here; whatever state the function
	 * classes keep is left to them.
	 */
	@Override
	public void dispose() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Built fresh on each call with new function instances; AIR matches keys exactly and
		// case-sensitively, so any key changed here must change on the ActionScript side too.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Keys are PascalCase and mostly equal the class name without its Function suffix; the
		// exceptions are GetInstallReferrer, whose class has no suffix, GetActiveNotificationCount
		// and SetCampaignsInRowLimit.
		functionMap.put("IsSupported", new IsSupportedFunction());
		functionMap.put("RequestIDFA", new RequestIDFAFunction());
        functionMap.put("IsInstalled", new IsInstalledFunction());
        functionMap.put("GetAllTutoApps", new GetAllTutoAppsFunction());
        functionMap.put("ShareImage", new ShareImageFunction());
        // The class GetInstallReferrer lacks the Function suffix the other classes carry, so
        // searching for GetInstallReferrerFunction finds nothing.
        functionMap.put("GetInstallReferrer", new GetInstallReferrer());

		// Registered on its own, outside every group below.
		functionMap.put("SetDebugMode", new SetDebugModeFunction());

		//Notifications
        functionMap.put("ScheduleNotification", new ScheduleNotificationFunction());
        // Note the spelling of ID here against Id in CancelNotificationById; each caller must use
        // the key exactly as written.
        functionMap.put("GetNotificationID", new GetNotificationIDFunction());
        // The key says GetActiveNotificationCount but the class is GetNotificationCountFunction,
        // so the key and class names do not line up.
        functionMap.put("GetActiveNotificationCount", new GetNotificationCountFunction());
        functionMap.put("GetActiveNotificationList", new GetActiveNotificationListFunction());
        functionMap.put("CancelAllNotifications", new CancelAllNotificationsFunction());
        functionMap.put("CancelNotificationById", new CancelNotificationByIdFunction());

		//Adolf
		functionMap.put("SetConfigUrl", new SetConfigUrlFunction());
		// SetConfigUrl is registered before InitAdolf only for readability; the unordered map
		// imposes no sequence between them.
		functionMap.put("InitAdolf", new InitAdolfFunction());
		
		// These four keys carry no ad format in their names, unlike the per-format blocks that
		// follow.
		functionMap.put("AutoCacheDelayFailed", new AutoCacheDelayFailedFunction());
		functionMap.put("AutoCacheDelayIdle", new AutoCacheDelayIdleFunction());
		functionMap.put("AutoCacheDelaySuccess", new AutoCacheDelaySuccessFunction());
		functionMap.put("ConnectionSpeedLimit", new ConnectionSpeedLimitFunction());

		// Interstitials use the basic set of Load, Show, AutoCache and CacheLimit keys that the
		// later format blocks build on.
		functionMap.put("LoadInterstitial", new LoadInterstitialFunction());
		functionMap.put("ShowInterstitial", new ShowInterstitialFunction());
		functionMap.put("AutoCacheInterstitial", new AutoCacheInterstitialFunction());
        functionMap.put("InterstitialCacheLimit", new InterstitialCacheLimitFunction());

        // The interstitial video block repeats the basic set and adds InterstitialVideoDuration.
        functionMap.put("LoadInterstitialVideo", new LoadInterstitialVideoFunction());
        functionMap.put("ShowInterstitialVideo", new ShowInterstitialVideoFunction());
        functionMap.put("AutoCacheInterstitialVideo", new AutoCacheInterstitialVideoFunction());
        functionMap.put("InterstitialVideoCacheLimit", new InterstitialVideoCacheLimitFunction());
        functionMap.put("InterstitialVideoDuration", new InterstitialVideoDurationFunction());

        // The rewarded video block repeats the basic set and adds SetCloseableVideo, whose name
        // carries no rewarded prefix.
        functionMap.put("LoadRewardedVideo", new LoadRewardedVideoFunction());
        functionMap.put("ShowRewardedVideo", new ShowRewardedVideoFunction());
        functionMap.put("AutoCacheRewardedVideo", new AutoCacheRewardedVideoFunction());
        functionMap.put("RewardedVideoCacheLimit", new RewardedVideoCacheLimitFunction());
        functionMap.put("SetCloseableVideo", new SetCloseableVideoFunction());

        // Playables have no Show key, unlike every other format; instead they add Completed,
        // Clicked, Release and ReportError keys.
        functionMap.put("LoadPlayable", new LoadPlayableFunction());
        functionMap.put("AutoCachePlayable", new AutoCachePlayableFunction());
        functionMap.put("PlayableCacheLimit", new PlayableCacheLimitFunction());
        functionMap.put("PlayableCompleted", new PlayableCompletedFunction());
        functionMap.put("PlayableClicked", new PlayableClickedFunction());
        functionMap.put("PlayableRelease", new PlayableReleaseFunction());
        functionMap.put("PlayableReportError", new PlayableReportErrorFunction());

        // Panels are the only format with a Hide key besides Load, Show, AutoCache and CacheLimit.
        functionMap.put("LoadPanel", new LoadPanelFunction());
        functionMap.put("ShowPanel", new ShowPanelFunction());
        functionMap.put("HidePanel", new HidePanelFunction());
        functionMap.put("AutoCachePanel", new AutoCachePanelFunction());
        functionMap.put("PanelCacheLimit", new PanelCacheLimitFunction());

		functionMap.put("SetClientId", new SetClientIdFunction());
		// SetGoogleAnalyticsId is registered next to SetClientId; GoogleAnalytics.TrackEvent takes
		// both a tracking id and a client id as separate arguments.
		functionMap.put("SetGoogleAnalyticsId", new SetGoogleAnalyticsIdFunction());

		functionMap.put("TrackInstall", new TrackInstallFunction());

		//Capping Functions
        functionMap.put("SetCampaignCappingState", new SetCampaignCappingStateFunction());
        // The eighteen capping keys form a grid of six settings, CappingState, InRowCappingState,
        // MaxLoadsCappingState, CappedByAdType, InRowLimit and CappingPer, each for Campaign,
        // Creative and Game, with the plural Campaigns or Games in some keys and the singular in
        // others.
        functionMap.put("SetCreativeCappingState", new SetCreativeCappingStateFunction());
        functionMap.put("SetGameCappingState", new SetGameCappingStateFunction());
        functionMap.put("SetCampaignInRowCappingState", new SetCampaignInRowCappingStateFunction());
        functionMap.put("SetCreativeInRowCappingState", new SetCreativeInRowCappingStateFunction());
        functionMap.put("SetGameInRowCappingState", new SetGameInRowCappingStateFunction());
        functionMap.put("SetCampaignMaxLoadsCappingState", new SetCampaignMaxLoadsCappingStateFunction());
        functionMap.put("SetCreativeMaxLoadsCappingState", new SetCreativeMaxLoadsCappingStateFunction());
        functionMap.put("SetGameMaxLoadsCappingState", new SetGameMaxLoadsCappingStateFunction());
        functionMap.put("SetCampaignsCappedByAdType", new SetCampaignsCappedByAdTypeFunction());
        functionMap.put("SetCreativeCappedByAdType", new SetCreativeCappedByAdTypeFunction());
        functionMap.put("SetGamesCappedByAdType", new SetGamesCappedByAdTypeFunction());
        // The key ends in InRowLimit but the class is SetCampaignsInRowFunction, without Limit.
        functionMap.put("SetCampaignsInRowLimit", new SetCampaignsInRowFunction());
        functionMap.put("SetCreativeInRowLimit", new SetCreativeInRowLimitFunction());
        functionMap.put("SetGameInRowLimit", new SetGameInRowLimitFunction());
        functionMap.put("SetCappingPerCampaign", new SetCappingPerCampaignFunction());
        functionMap.put("SetCappingPerCreative", new SetCappingPerCreativeFunction());
        functionMap.put("SetCappingPerGame", new SetCappingPerGameFunction());

		// All 66 keys are distinct; if two puts ever shared a key, the later one would silently
		// replace the earlier function.
		return functionMap;
	}

}
