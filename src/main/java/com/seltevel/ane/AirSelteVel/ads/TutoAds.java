/*
 * Static ad manager for an Android app. It builds request URLs for five ad kinds and downloads and
 * parses VAST XML on background threads. Accepted responses become cached models in per-kind
 * synchronized lists, and for the interstitial and video kinds a display activity is opened with
 * the oldest model's data. Init must run first: it wipes the on-disk ad folder, starts a
 * ten-second foreground check and builds the installed-app list sent with each request. Optional
 * auto pre-cache loops on one shared Handler keep each list topped up to its limit and pause while
 * the app is in the background. Panel ads are delegated to a TutoAdsPanel instance, and playable
 * ads are driven back by JSON messages from their view.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.ads.models.AdBaseModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.PlayableModel;
import com.seltevel.ane.AirSelteVel.ads.models.RewardedVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.StatsTracker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Every member is static, so the lists, flags and limits below form one process-wide state shared
 * by the caller's thread, the Handler loops and the loader threads.
 */
public class TutoAds extends Activity {
    /**
     * Ad kind codes: each one selects a request path in getAdLoadURL and is the key passed to
     * every Capping call for that kind.
     */
    public final static int AD_TYPE_INTERSTITIAL = 0;
    public final static int AD_TYPE_VIDEO = 1;
    public final static int AD_TYPE_PLAYABLE = 2;
    public final static int AD_TYPE_PANEL = 3;
    public final static int AD_TYPE_INTERSTITIAL_VIDEO = 4;
    /**
     * Sent as sdk_major_v and sdk_minor_v in every load URL and in the error event link.
     */
    public final static int ADOLF_MAJOR_VERSION = 2;
    public final static int ADOLF_MINOR_VERSION = 3;
    public static final String TUTO_ADS_TAG = "TutoAds";
    public static final String BASE_ERROR_EVENT = "https://events.example/v2/error";
    /**
     * Built by generateErrorLink during Init and null before that, in which case getErrorEventLink
     * falls back to BASE_ERROR_EVENT.
     */
    private static String error_event_link;
    /**
     * Created in Init; LoadPanel, ShowPanel and HidePanel dereference it, so calling them before
     * Init throws NullPointerException.
     */
    private static TutoAdsPanel panel_ads;


    /**
     * The no-argument constructor binds to the Looper of the thread that initializes this class,
     * so every auto pre-cache loop and the foreground check run on that thread, and
     * pauseAdPreCache can clear everything queued on it at once.
     */
    private static Handler mHandler = new Handler();

    /**
     * Cached, validated models per kind, oldest first: loader threads append, and the Show methods
     * read and then remove index 0. The synchronized wrappers guard each single call, while steps
     * such as size() followed by get(0) are separate calls.
     */
    private static List<InterstitialModel> interstitial_models = Collections.synchronizedList(new ArrayList<InterstitialModel>());
    private static List<InterstitialVideoModel> interstitial_video_models = Collections.synchronizedList(new ArrayList<InterstitialVideoModel>());
    private static List<RewardedVideoModel> rewarded_video_models = Collections.synchronizedList(new ArrayList<RewardedVideoModel>());
    private static List<PlayableModel> playable_models = Collections.synchronizedList(new ArrayList<PlayableModel>());
    /**
     * Set last in Init; every canLoad check requires it, so Load calls made before Init start no
     * request.
     */
    public static boolean initialized = false;

    /**
     * True from the moment a Load call starts its worker thread until that thread finishes on any
     * path. It stops a second request of the same kind from starting while one runs, and it
     * suppresses the immediate loaded report at the end of each Load method.
     */
    private static boolean is_loading_interstitial = false;
    private static boolean is_loading_interstitial_video = false;
    private static boolean is_loading_rewarded_video = false;
    private static boolean is_loading_playable = false;


    /**
     * Whether the caller asked for automatic refilling. The Handler loops read it on each tick and
     * preLoad* read it too, so switching it off ends the loop at its next run and turns the
     * refills triggered by Show into no-ops.
     */
    private static boolean auto_pre_cache_interstitial = false;
    private static boolean auto_pre_cache_interstitial_video = false;
    private static boolean auto_pre_cache_rewarded_video = false;
    private static boolean auto_pre_cache_playable = false;
    private static boolean auto_pre_cache_panel = false;

    /**
     * Whether a loop for that kind is currently posted. resumeAdPreCache starts a loop only while
     * its flag is false, and pauseAdPreCache clears all of them together with the queued
     * runnables; switching auto pre-cache off leaves the flag true.
     */
    private static boolean interstitial_pre_cache_running = false;
    private static boolean interstitial_video_pre_cache_running = false;
    private static boolean rewarded_video_pre_cache_running = false;
    private static boolean playable_pre_cache_running = false;
    private static boolean panel_pre_cache_running = false;

    /**
     * Outcome of the most recent finished load per kind. The auto pre-cache loops read it to
     * choose between the success or idle delay and the longer failure delay.
     */
    private static boolean failed_to_load_interstitial = false;
    private static boolean failed_to_load_interstitial_video = false;
    private static boolean failed_to_load_rewarded_video = false;
    private static boolean failed_to_load_playable = false;

    /**
     * Maximum models kept per kind. canLoad* allows a request only while the list is smaller, so
     * with the default 2 a further request is refused once two models are held, and a limit of 0
     * or less blocks all loads of that kind.
     */
    private static int cache_interstitial_limit = 2;
    private static int cache_interstitial_video_limit = 2;
    private static int cache_rewarded_video_limit = 2;
    private static int cache_playable_limit = 2;
    /**
     * Passed unchanged to every model constructor; setConnectionLimit replaces it for later loads.
     */
    public static int connection_speed_limit = 200;
    /**
     * Milliseconds, applied separately as the connect timeout and as the read timeout of each ad
     * request.
     */
    static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Delays in milliseconds before a loop's next tick: 5 s after starting a load when the last
     * load succeeded, 20 s when the list is already full, 60 s whenever the last load failed.
     */
    private static int auto_cache_delay_success = 5000;
    private static int auto_cache_delay_idle = 20000;
    private static int auto_cache_delay_failed = 60000;
    /**
     * Semicolon-separated, URL-encoded package names and versions of the apps returned by
     * NativeCalls.GetTutoApps, built in Init and sent with every load request.
     */
    private static String game_list = "";
    private static String game_version_list = "";
    /**
     * Forwarded to the rewarded video activity as the is_video_closeable extra; changed by
     * setCloseableVideo.
     */
    private static Boolean is_video_closeable = false;

    /**
     * Milliseconds passed to the interstitial video activity; setInterstitialVideoDuration takes
     * seconds and multiplies by 1000.
     */
    private static int interstitial_video_duration = 5000;

    /**
     * **************************************************************************
     * * Init                                                                 *
     * **************************************************************************
     **/

    public static void Init(Context _context) {
        // Must run before any Load or Show call. Data is prepared first because generateErrorLink
        // and every URL builder below read from it.
        Data.init(_context);
        generateErrorLink(_context);
        //DELETE ALL ADS FROM CACHE
        File _file = new File(_context.getExternalCacheDir(), "Adolf");
        // Everything under the external cache's Adolf folder is removed depth first, so a new run
        // starts with that folder gone.
        DeleteFileRecursive(_file);
        // Starts the ten-second foreground check, which also restarts any auto pre-cache loops
        // already switched on.
        appInForegroundRunnable(_context);
        //INITIALIZE PANEL ADS
        panel_ads = new TutoAdsPanel();
        // Each entry is read for packageName and version. Entries where either is null or the
        // string "null" are skipped, and the rest are URL-encoded into game_list and
        // game_version_list.
        JSONArray _app_list = NativeCalls.GetTutoApps(_context);
        for (int i = 0; i < _app_list.length(); i++) {
            try {
                String _game = _app_list.getJSONObject(i).getString("packageName");
                String _version = _app_list.getJSONObject(i).getString("version");
                if (_game != null && _version != null && !_game.equals("null") && !_version.equals("null")) {
                    try {
                        game_list = game_list + URLEncoder.encode(_game, "UTF-8");
                        game_version_list = game_version_list + URLEncoder.encode(_version, "UTF-8");
                        // A separator follows a kept entry whenever another array element comes
                        // after it, judged by index. Example: apps com.x at version 1 and com.y at
                        // version 2 give game_list "com.x;com.y" and game_version_list "1;2".
                        if (i + 1 < _app_list.length()) {
                            game_list += ";";
                            game_version_list += ";";
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            } catch (JSONException e) {
                // A malformed entry is reported to the error link and the loop moves on to the
                // next app.
                String _stacktrace = Log.getStackTraceString(e);
                String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "getURLParameters", "JSONException", null, null, _stacktrace);
                TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
            }
        }
        // Set only after the app list is complete, so no request goes out with a partial
        // bundle_ids list.
        initialized = true;
    }

    /**
     * **************************************************************************
     * * LoadAd                                                               *
     * **************************************************************************
     **/

    // Ad server responses are parsed without resolving external entities
    static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        // A fresh builder is made on each call, so each loader thread parses with its own
        // instance.
        DocumentBuilder _document_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        _document_builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String _public_id, String _system_id) {
                // Any DTD or entity reference in a response resolves to zero characters, so
                // parsing goes on with that content treated as empty instead of failing.
                return new InputSource(new StringReader(""));
            }
        });
        return _document_builder;
    }

    /**
     * Asynchronous: it returns at once after possibly starting a worker thread, and the outcome
     * arrives through the EventDispatcher interstitial events. When no request is started and
     * models are already cached, it reports interstitialLoaded right away.
     */
    public static void LoadInterstitial(final Context _context) {
        if (canLoadInterstitial()) {
            // Set on the calling thread before the worker starts, so a second call arriving now
            // already sees a load in progress.
            is_loading_interstitial = true;
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    // The URL is built inside the worker, so its capping lists include ids
                    // registered by loads that finished before this one started.
                    String _interstitial_url = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL);
                    VASTModel _vast_model = null;
                    URLConnection _connection;
                    DocumentBuilder _document_builder;
                    Document _document;
                    try {
                        _connection = new URL(_interstitial_url).openConnection();
                        _connection.setConnectTimeout(CONNECTION_TIMEOUT);
                        _connection.setReadTimeout(CONNECTION_TIMEOUT);
                        _document_builder = newDocumentBuilder();
                        // Network and stream failures throw IOException into the first catch;
                        // malformed XML throws SAXException and lands in the general catch.
                        _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();
                        // VASTModel reads the parsed document, and failedToFill decides between a
                        // no-fill report and building a cached model.
                        _vast_model = new VASTModel(_document);
                        if (!_vast_model.failedToFill()) {
                            // Only the model construction is timed, and trackPreLoadTime reports
                            // roughly one in ten of these durations.
                            Long _start_time = System.currentTimeMillis();
                            InterstitialModel _interstitial_model = new InterstitialModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;
                            TutoAds.trackPreLoadTime(_context, "Interstitial", _diff.toString());
                            _interstitial_model.load_link = _interstitial_url;
                            // Validation checks the model's local image file and click link. A
                            // rejected model is dropped after the validator has reported it, and
                            // only the failure flag is set here.
                            if (isInterstitialModelValid(_interstitial_model)) {
                                interstitial_models.add(_interstitial_model);
                                // Creative, campaign and bundle ids are registered with Capping
                                // under this kind, and that state feeds the lists appended to
                                // later load URLs.
                                Capping.addCreative(_interstitial_model.VAST_Model.getCreativeId(), TutoAds.AD_TYPE_INTERSTITIAL);
                                Capping.addCampaign(_interstitial_model.VAST_Model.getCampaignId(), TutoAds.AD_TYPE_INTERSTITIAL);
                                Capping.addGame(_interstitial_model.VAST_Model.getBundleId(), TutoAds.AD_TYPE_INTERSTITIAL);
                                Logger.d(TUTO_ADS_TAG, "Type: " + TutoAds.AD_TYPE_INTERSTITIAL + " cr: " + _interstitial_model.VAST_Model.getCreativeId() + " ca: " + _interstitial_model.VAST_Model.getCampaignId());
                                // The ad_loaded tracking link fires before the app is told, and
                                // only for models that entered the cache.
                                TrackEvent.dispatchEvent(_interstitial_model.tracker.getEventLink("ad_loaded"));
                                EventDispatcher.interstitialLoaded();
                                failed_to_load_interstitial = false;
                            } else {
                                failed_to_load_interstitial = true;
                            }
                        } else {
                            // No-fill is reported to the app without tracking or error reports,
                            // and it counts as a failure when the loop picks its next delay.
                            EventDispatcher.interstitialNoFill();
                            failed_to_load_interstitial = true;
                        }
                        // Cleared on every normal path once the outcome is recorded, so the next
                        // canLoad check can start another request; each catch clears it as well.
                        is_loading_interstitial = false;
                    } catch (IOException e) {
                        // _vast_model is still null when the failure came before parsing finished,
                        // and then the error message carries no VAST text.
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Failed to parse VAST", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.interstitialError("Interstitial Failed to parse VAST");
                        is_loading_interstitial = false;
                        failed_to_load_interstitial = true;
                    } catch (Exception e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Error while loading", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.interstitialError("Interstitial Error while loading");
                        is_loading_interstitial = false;
                        failed_to_load_interstitial = true;
                    }
                }
            });
            _thread.setPriority(Thread.NORM_PRIORITY);
            _thread.start();
        }
        // Runs on the calling thread right after the start. If a worker was started the flag is
        // true and the worker does the reporting; otherwise, for example with the limit of 2
        // already reached, the app is told at once that an interstitial is ready.
        if (!is_loading_interstitial && interstitial_models.size() > 0) {
            EventDispatcher.interstitialLoaded();
        }
    }


    /**
     * Same flow as LoadInterstitial for AD_TYPE_VIDEO, reporting through the rewardedVideo events.
     * Stack traces also go to Logger, and the model must additionally have a local video file.
     */
    public static void LoadRewardedVideo(final Context _context) {
        if (canLoadRewardedVideo()) {
            is_loading_rewarded_video = true;
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    String _rewarded_video_url = getAdLoadURL(_context, AD_TYPE_VIDEO);
                    VASTModel _vast_model = null;
                    URLConnection _connection;
                    DocumentBuilder _document_builder;
                    Document _document;
                    try {
                        _connection = new URL(_rewarded_video_url).openConnection();
                        _connection.setConnectTimeout(CONNECTION_TIMEOUT);
                        _connection.setReadTimeout(CONNECTION_TIMEOUT);
                        _document_builder = newDocumentBuilder();
                        _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();
                        _vast_model = new VASTModel(_document);
                        if (!_vast_model.failedToFill()) {
                            Long _start_time = System.currentTimeMillis();
                            RewardedVideoModel _rewarded_video_model = new RewardedVideoModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;
                            // Load time is reported under the label Video.
                            TutoAds.trackPreLoadTime(_context, "Video", _diff.toString());
                            _rewarded_video_model.load_link = _rewarded_video_url;
                            // Validation requires the video file, the image file and a click link,
                            // and the validator reports whichever check fails first.
                            if (isRewardedVideoModelValid(_rewarded_video_model)) {
                                rewarded_video_models.add(_rewarded_video_model);
                                Capping.addCreative(_rewarded_video_model.VAST_Model.getCreativeId(), TutoAds.AD_TYPE_VIDEO);
                                Capping.addCampaign(_rewarded_video_model.VAST_Model.getCampaignId(), TutoAds.AD_TYPE_VIDEO);
                                Capping.addGame(_rewarded_video_model.VAST_Model.getBundleId(), TutoAds.AD_TYPE_VIDEO);
                                Logger.d(TUTO_ADS_TAG, "Type: " + TutoAds.AD_TYPE_VIDEO + " cr: " + _rewarded_video_model.VAST_Model.getCreativeId() + " ca: " + _rewarded_video_model.VAST_Model.getCampaignId());
                                TrackEvent.dispatchEvent(_rewarded_video_model.tracker.getEventLink("ad_loaded"));
                                EventDispatcher.rewardedVideoLoaded();
                                failed_to_load_rewarded_video = false;
                            } else {
                                failed_to_load_rewarded_video = true;
                            }
                        } else {
                            EventDispatcher.rewardedVideoNoFill();
                            failed_to_load_rewarded_video = true;
                        }
                        is_loading_rewarded_video = false;
                    } catch (IOException e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        Logger.d(TUTO_ADS_TAG, _stacktrace);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Failed to parse VAST", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.rewardedVideoError("Rewarded Video Failed to parse VAST");
                        is_loading_rewarded_video = false;
                        failed_to_load_rewarded_video = true;
                    } catch (Exception e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        Logger.d(TUTO_ADS_TAG, _stacktrace);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Error while loading", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.rewardedVideoError("Rewarded Video Error while loading");
                        is_loading_rewarded_video = false;
                        failed_to_load_rewarded_video = true;
                    }
                }
            });
            _thread.setPriority(Thread.NORM_PRIORITY);
            _thread.start();
        }
        // With no request started and at least one model cached, the app is told at once that a
        // rewarded video is ready.
        if (!is_loading_rewarded_video && rewarded_video_models.size() > 0) {
            EventDispatcher.rewardedVideoLoaded();
        }
    }


    /**
     * Same flow for AD_TYPE_PLAYABLE with one more gate: the model must produce its JSON
     * description, which is what playableLoaded hands to the app.
     */
    public static void LoadPlayable(final Context _context) {
        if (canLoadPlayable()) {
            is_loading_playable = true;
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    String _playable_url = getAdLoadURL(_context, AD_TYPE_PLAYABLE);
                    VASTModel _vast_model = null;
                    URLConnection _connection;
                    DocumentBuilder _document_builder;
                    Document _document;
                    try {
                        _connection = new URL(_playable_url).openConnection();
                        _connection.setConnectTimeout(CONNECTION_TIMEOUT);
                        _connection.setReadTimeout(CONNECTION_TIMEOUT);
                        _document_builder = newDocumentBuilder();
                        _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();
                        _vast_model = new VASTModel(_document);
                        if (!_vast_model.failedToFill()) {
                            Long _start_time = System.currentTimeMillis();
                            PlayableModel _playable_model = new PlayableModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;
                            TutoAds.trackPreLoadTime(_context, "Playable", _diff.toString());
                            _playable_model.load_link = _playable_url;
                            if (isPlayableModelValid(_playable_model)) {
                                // A null JSON keeps the model out of the cache, and the error goes
                                // to the model's own error link rather than the global one.
                                String _model_json = _playable_model.generateModelJSON();
                                if (_model_json != null) {
                                    playable_models.add(_playable_model);
                                    Capping.addCreative(_playable_model.VAST_Model.getCreativeId(), TutoAds.AD_TYPE_PLAYABLE);
                                    Capping.addCampaign(_playable_model.VAST_Model.getCampaignId(), TutoAds.AD_TYPE_PLAYABLE);
                                    Capping.addGame(_playable_model.VAST_Model.getBundleId(), TutoAds.AD_TYPE_PLAYABLE);
                                    Logger.d(TUTO_ADS_TAG, "Type: " + TutoAds.AD_TYPE_PLAYABLE + " cr: " + _playable_model.VAST_Model.getCreativeId() + " ca: " + _playable_model.VAST_Model.getCampaignId());
                                    TrackEvent.dispatchEvent(_playable_model.tracker.getEventLink("ad_loaded"));
                                    EventDispatcher.playableLoaded(_model_json);
                                    failed_to_load_playable = false;
                                } else {
                                    String _vast = null;
                                    if (_vast_model != null) {
                                        _vast = _vast_model.getVastString();
                                    }
                                    String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable model JSONException", _vast, null, null);
                                    TrackEvent.dispatchEventError(_playable_model.tracker.getEventLink("base_ad_error"), _err_msg);
                                    EventDispatcher.playableError("Playable model JSONException");
                                    failed_to_load_playable = true;
                                }
                            } else {
                                failed_to_load_playable = true;
                            }
                        } else {
                            EventDispatcher.playableNofill();
                            failed_to_load_playable = true;
                        }
                        is_loading_playable = false;
                    } catch (IOException e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Failed to parse VAST", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.playableError("Playable Failed to parse VAST");
                        is_loading_playable = false;
                        failed_to_load_playable = true;
                    } catch (Exception e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Error while loading", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.playableError("Playable Error while loading");
                        is_loading_playable = false;
                        failed_to_load_playable = true;
                    }
                }
            });

            _thread.setPriority(Thread.NORM_PRIORITY);
            _thread.start();
        }
        if (!is_loading_playable && playable_models.size() > 0) {
            // The immediate report describes the oldest cached playable at index 0 and regenerates
            // its JSON on the calling thread.
            EventDispatcher.playableLoaded(playable_models.get(0).generateModelJSON());
        }
    }

    /**
     * Builds the panel URL here and leaves fetching, caching and reporting to the panel instance;
     * the auto pre-cache loop passes null for _activity.
     */
    public static void LoadPanel(Activity _activity, Context _context) {
        panel_ads.LoadAd(_activity, _context, getAdLoadURL(_context, AD_TYPE_PANEL));
    }

    /**
     * Same flow for AD_TYPE_INTERSTITIAL_VIDEO with the interstitialVideo events; the model needs
     * a video file, an image file and a click link.
     */
    public static void LoadInterstitialVideo(final Context _context) {
        if (canLoadInterstitialVideo()) {
            is_loading_interstitial_video = true;
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    String _interstitial_video_url = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL_VIDEO);
                    VASTModel _vast_model = null;
                    URLConnection _connection;
                    DocumentBuilder _document_builder;
                    Document _document;
                    try {
                        _connection = new URL(_interstitial_video_url).openConnection();
                        _connection.setConnectTimeout(CONNECTION_TIMEOUT);
                        _connection.setReadTimeout(CONNECTION_TIMEOUT);
                        _document_builder = newDocumentBuilder();
                        _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();
                        _vast_model = new VASTModel(_document);
                        if (!_vast_model.failedToFill()) {
                            Long _start_time = System.currentTimeMillis();
                            InterstitialVideoModel _interstitial_video_model = new InterstitialVideoModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;
                            // Load time is reported under the label interstitial_video.
                            TutoAds.trackPreLoadTime(_context, "interstitial_video", _diff.toString());
                            _interstitial_video_model.load_link = _interstitial_video_url;
                            if (isInterstitialVideoModelValid(_interstitial_video_model)) {
                                interstitial_video_models.add(_interstitial_video_model);
                                Capping.addCreative(_interstitial_video_model.VAST_Model.getCreativeId(), TutoAds.AD_TYPE_INTERSTITIAL_VIDEO);
                                Capping.addCampaign(_interstitial_video_model.VAST_Model.getCampaignId(), TutoAds.AD_TYPE_INTERSTITIAL_VIDEO);
                                Capping.addGame(_interstitial_video_model.VAST_Model.getBundleId(), TutoAds.AD_TYPE_INTERSTITIAL_VIDEO);
                                Logger.d(TUTO_ADS_TAG, "Type: " + TutoAds.AD_TYPE_INTERSTITIAL_VIDEO + " cr: " + _interstitial_video_model.VAST_Model.getCreativeId() + " ca: " + _interstitial_video_model.VAST_Model.getCampaignId());
                                TrackEvent.dispatchEvent(_interstitial_video_model.tracker.getEventLink("ad_loaded"));
                                EventDispatcher.interstitialVideoLoaded();
                                failed_to_load_interstitial_video = false;
                            } else {
                                failed_to_load_interstitial_video = true;
                            }
                        } else {
                            EventDispatcher.interstitialVideoNoFill();
                            failed_to_load_interstitial_video = true;
                        }
                        is_loading_interstitial_video = false;
                    } catch (IOException e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        Logger.d(TUTO_ADS_TAG, _stacktrace);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitialVideo", "Interstitial Video Failed to parse VAST", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.interstitialVideoError("Interstitial Video Failed to parse VAST");
                        is_loading_interstitial_video = false;
                        failed_to_load_interstitial_video = true;
                    } catch (Exception e) {
                        String _vast = null;
                        if (_vast_model != null) {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        Logger.d(TUTO_ADS_TAG, _stacktrace);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitialVideo", "Interstitial Video Error while loading", _vast, null, _stacktrace);
                        TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
                        EventDispatcher.interstitialVideoError("Interstitial Video Error while loading");
                        is_loading_interstitial_video = false;
                        failed_to_load_interstitial_video = true;
                    }
                }
            });
            _thread.setPriority(Thread.NORM_PRIORITY);
            _thread.start();
        }
        // With no request started and a model cached, the app is told at once that an interstitial
        // video is ready.
        if (!is_loading_interstitial_video && interstitial_video_models.size() > 0) {
            EventDispatcher.interstitialVideoLoaded();
        }
    }

    /**
     * Does nothing when canShowInterstitial rejects the head model; that check also drops an
     * invalid head or reports that nothing is loaded.
     */
    public static void ShowInterstitial(Context _context) {
        if (canShowInterstitial()) {
            Intent _interstitial = new Intent(_context, TutoAdsInterstitial.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because _context need not be an Activity.
            _interstitial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every extra is read from index 0, the oldest cached interstitial, and the links are
            // resolved now because the model leaves the list below.
            _interstitial.putExtra("link_to_image", interstitial_models.get(0).getImageLink());
            _interstitial.putExtra("click_through", interstitial_models.get(0).getClickThroughLink());
            _interstitial.putExtra("click_through_alternative", interstitial_models.get(0).getClickThroughAlternativeLink());
            _interstitial.putExtra("event_impression", interstitial_models.get(0).tracker.getEventLink("base_ad_impression"));
            _interstitial.putExtra("event_click", interstitial_models.get(0).tracker.getEventLink("base_ad_click"));
            _interstitial.putExtra("event_error", interstitial_models.get(0).tracker.getEventLink("base_ad_error"));
            // Removed before the activity starts, so a second Show call cannot open the same model
            // and the next load sees the freed slot.
            interstitial_models.remove(0);
            _context.startActivity(_interstitial);
            EventDispatcher.interstitialOpened();
            // With auto pre-cache on, a replacement load starts at once instead of waiting for the
            // next loop tick.
            if (auto_pre_cache_interstitial) {
                preLoadInterstitial(_context);
            }
        }
    }

    /**
     * Opens the head interstitial video with its files, size, display duration and tracking links,
     * then frees its slot and asks for a replacement when auto pre-cache is on.
     */
    public static void ShowInterstitialVideo(final Context _context) {
        if (canShowInterstitialVideo()) {
            Intent _interstitial_video = new Intent(_context, TutoAdsInterstitialVideo.class);
            // CLEAR_TOP is added to NEW_TASK: if that activity is already in the task, the
            // activities above it are closed and it is brought forward.
            _interstitial_video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _interstitial_video.putExtra("link_to_video", interstitial_video_models.get(0).getVideoLink());
            _interstitial_video.putExtra("link_to_image", interstitial_video_models.get(0).getImageLink());
            _interstitial_video.putExtra("video_duration", interstitial_video_models.get(0).getVideoDuration());
            _interstitial_video.putExtra("click_through", interstitial_video_models.get(0).getClickThroughLink());
            _interstitial_video.putExtra("click_through_alternative", interstitial_video_models.get(0).getClickThroughAlternativeLink());
            // Milliseconds: the value given to setInterstitialVideoDuration times 1000, or 5000 by
            // default.
            _interstitial_video.putExtra("interstitial_video_duration", interstitial_video_duration);
            _interstitial_video.putExtra("video_height", interstitial_video_models.get(0).video_height);
            _interstitial_video.putExtra("video_width", interstitial_video_models.get(0).video_width);
            _interstitial_video.putExtra("event_impression", interstitial_video_models.get(0).tracker.getEventLink("base_ad_impression"));
            _interstitial_video.putExtra("event_click", interstitial_video_models.get(0).tracker.getEventLink("base_ad_click"));
            _interstitial_video.putExtra("event_error", interstitial_video_models.get(0).tracker.getEventLink("base_ad_error"));
            // One link is passed for each VAST tracking event: start, firstQuartile, midpoint,
            // thirdQuartile, complete, pause, mute and fullscreen.
            _interstitial_video.putExtra("event_video_start", interstitial_video_models.get(0).tracker.getEventLink("start"));
            _interstitial_video.putExtra("event_video_first_quartile", interstitial_video_models.get(0).tracker.getEventLink("firstQuartile"));
            _interstitial_video.putExtra("event_video_midpoint", interstitial_video_models.get(0).tracker.getEventLink("midpoint"));
            _interstitial_video.putExtra("event_video_third_quartile", interstitial_video_models.get(0).tracker.getEventLink("thirdQuartile"));
            _interstitial_video.putExtra("event_video_completed", interstitial_video_models.get(0).tracker.getEventLink("complete"));
            _interstitial_video.putExtra("event_video_pause", interstitial_video_models.get(0).tracker.getEventLink("pause"));
            _interstitial_video.putExtra("event_video_mute", interstitial_video_models.get(0).tracker.getEventLink("mute"));
            _interstitial_video.putExtra("event_video_fullscreen", interstitial_video_models.get(0).tracker.getEventLink("fullscreen"));

            _context.startActivity(_interstitial_video);

            EventDispatcher.interstitialVideoOpened();

            // Both preLoad calls are no-ops unless auto pre-cache is on. This one runs while the
            // shown model still holds a slot, so with a full list canLoad refuses it; the call
            // after the removal can then start the load, and if this one already started a load
            // the later call is refused by the loading flag.
            preLoadInterstitialVideo(_context);
            interstitial_video_models.remove(0);

            if (auto_pre_cache_interstitial_video) {
                preLoadInterstitialVideo(_context);
            }
        }
    }

    /**
     * Like ShowInterstitialVideo for the head rewarded video, passing is_video_closeable instead
     * of a display duration; here rewardedVideoOpened is dispatched before the activity starts.
     */
    public static void ShowRewardedVideo(Context _context) {
        if (canShowRewardedVideo()) {
            Intent _rewarded_video = new Intent(_context, TutoAdsRewardedVideo.class);
            _rewarded_video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _rewarded_video.putExtra("link_to_video", rewarded_video_models.get(0).getVideoLink());
            _rewarded_video.putExtra("link_to_image", rewarded_video_models.get(0).getImageLink());
            _rewarded_video.putExtra("video_duration", rewarded_video_models.get(0).getVideoDuration());
            _rewarded_video.putExtra("click_through", rewarded_video_models.get(0).getClickThroughLink());
            _rewarded_video.putExtra("click_through_alternative", rewarded_video_models.get(0).getClickThroughAlternativeLink());
            _rewarded_video.putExtra("is_video_closeable", is_video_closeable);
            _rewarded_video.putExtra("video_height", rewarded_video_models.get(0).video_height);
            _rewarded_video.putExtra("video_width", rewarded_video_models.get(0).video_width);
            _rewarded_video.putExtra("event_impression", rewarded_video_models.get(0).tracker.getEventLink("base_ad_impression"));
            _rewarded_video.putExtra("event_click", rewarded_video_models.get(0).tracker.getEventLink("base_ad_click"));
            _rewarded_video.putExtra("event_error", rewarded_video_models.get(0).tracker.getEventLink("base_ad_error"));
            _rewarded_video.putExtra("event_video_start", rewarded_video_models.get(0).tracker.getEventLink("start"));
            _rewarded_video.putExtra("event_video_first_quartile", rewarded_video_models.get(0).tracker.getEventLink("firstQuartile"));
            _rewarded_video.putExtra("event_video_midpoint", rewarded_video_models.get(0).tracker.getEventLink("midpoint"));
            _rewarded_video.putExtra("event_video_third_quartile", rewarded_video_models.get(0).tracker.getEventLink("thirdQuartile"));
            _rewarded_video.putExtra("event_video_completed", rewarded_video_models.get(0).tracker.getEventLink("complete"));
            _rewarded_video.putExtra("event_video_pause", rewarded_video_models.get(0).tracker.getEventLink("pause"));
            _rewarded_video.putExtra("event_video_mute", rewarded_video_models.get(0).tracker.getEventLink("mute"));
            _rewarded_video.putExtra("event_video_fullscreen", rewarded_video_models.get(0).tracker.getEventLink("fullscreen"));
            EventDispatcher.rewardedVideoOpened();
            _context.startActivity(_rewarded_video);

            // Same two-call pattern as for interstitial video: both load only with auto pre-cache
            // on, and only one of them can start a request.
            preLoadRewardedVideo(_context);
            rewarded_video_models.remove(0);
            if (auto_pre_cache_rewarded_video) {
                preLoadRewardedVideo(_context);
            }
        }
    }

    /**
     * Delegates to the panel instance created in Init and passes _animated through unchanged.
     */
    public static void ShowPanel(Activity _activity, Context _context, boolean _animated) {
        panel_ads.ShowAd(_activity, _context, _animated);
    }

    public static void HidePanel(Activity _activity, Context _context, boolean _animated) {
        panel_ads.HideAd(_activity, _context, _animated);
    }

    /**
     * **************************************************************************
     * * PreloadAds                                                           *
     * **************************************************************************
     **/

    private static final int getResource(Context _context, String _name, String _type) {
        return _context.getResources().getIdentifier(_name, _type, _context.getPackageName());
    }

    /**
     * Switches refilling on or off. On posts a loop that, while the flag stays on, starts a load
     * whenever fewer than cache_interstitial_limit models are cached and then reschedules itself;
     * off just lets the loop end at its next run. Each call with true posts a new loop, which is
     * why resumeAdPreCache calls this only when the running flag is false.
     */
    public static void autoPreLoadInterstitials(final Context _context, boolean _state) {
        auto_pre_cache_interstitial = _state;
        if (auto_pre_cache_interstitial) {
            interstitial_pre_cache_running = true;
            Runnable _interstitial_pre_loader = new Runnable() {
                public void run() {
                    if (auto_pre_cache_interstitial) {
                        if (interstitial_models.size() < cache_interstitial_limit) {
                            preLoadInterstitial(_context);
                            // The load runs on its own thread, so this flag still holds the result
                            // of the previous finished load, not of the one just started. Example
                            // with the defaults: last load succeeded, next tick in 5000 ms; last
                            // load failed, 60000 ms.
                            if (!failed_to_load_interstitial) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }

                        } else {
                            // The cache is full, so check again in 20000 ms, or in 60000 ms if the
                            // last load failed.
                            if (!failed_to_load_interstitial) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            // The first tick runs as soon as the Handler's thread reaches it, with no initial
            // delay.
            mHandler.post(_interstitial_pre_loader);
        }
    }

    /**
     * Same loop for interstitial video, bounded by cache_interstitial_video_limit and timed by
     * failed_to_load_interstitial_video.
     */
    public static void autoPreLoadInterstitialVideo(final Context _context, boolean _state) {
        auto_pre_cache_interstitial_video = _state;
        if (auto_pre_cache_interstitial_video) {
            interstitial_video_pre_cache_running = true;
            Runnable _interstitial_video_pre_loader = new Runnable() {
                public void run() {
                    if (auto_pre_cache_interstitial_video) {
                        if (interstitial_video_models.size() < cache_interstitial_video_limit) {
                            preLoadInterstitialVideo(_context);
                            if (!failed_to_load_interstitial_video) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }

                        } else {
                            if (!failed_to_load_interstitial_video) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(_interstitial_video_pre_loader);
        }
    }

    /**
     * Panel loop: the count and limit come from TutoAdsBase, and there is no failure delay, only
     * 5000 ms after a load request and 20000 ms when full.
     */
    public static void autoPreLoadPanel(final Context _context, boolean _state) {
        auto_pre_cache_panel = _state;
        if (auto_pre_cache_panel) {
            panel_pre_cache_running = true;
            Runnable panel_pre_loader = new Runnable() {
                public void run() {
                    if (auto_pre_cache_panel) {
                        if (TutoAdsBase.loaded_models.size() < TutoAdsBase.cache_limit) {
                            // The panel loads without an activity: only showing it needs one
                            LoadPanel(null, _context);
                            mHandler.postDelayed(this, auto_cache_delay_success);
                        } else {
                            mHandler.postDelayed(this, auto_cache_delay_idle);
                        }
                    }
                }
            };
            mHandler.post(panel_pre_loader);
        }
    }

    /**
     * Same loop for rewarded video, bounded by cache_rewarded_video_limit and timed by
     * failed_to_load_rewarded_video.
     */
    public static void autoPreLoadRewardedVideo(final Context _context, boolean _state) {
        auto_pre_cache_rewarded_video = _state;
        if (auto_pre_cache_rewarded_video) {
            rewarded_video_pre_cache_running = true;
            Runnable rewarded_video_pre_loader = new Runnable() {
                public void run() {
                    if (auto_pre_cache_rewarded_video) {
                        if (rewarded_video_models.size() < cache_rewarded_video_limit) {
                            preLoadRewardedVideo(_context);
                            if (!failed_to_load_rewarded_video) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }

                        } else {
                            if (!failed_to_load_rewarded_video) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(rewarded_video_pre_loader);
        }
    }

    /**
     * Same loop for playables, bounded by cache_playable_limit; a playable stays counted until
     * PlayableRelease removes it.
     */
    public static void autoPreLoadPlayable(final Context _context, boolean _state) {
        auto_pre_cache_playable = _state;
        if (auto_pre_cache_playable) {
            playable_pre_cache_running = true;
            Runnable playable_pre_loader = new Runnable() {
                public void run() {
                    if (auto_pre_cache_playable) {
                        if (playable_models.size() < cache_playable_limit) {
                            preLoadPlayable(_context);
                            if (!failed_to_load_playable) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if (!failed_to_load_playable) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(playable_pre_loader);
        }
    }

    /**
     * Every 10000 ms, checks Data.inForeground and resumes or pauses all pre-cache loops to match.
     * Init starts it, and each further call posts another chain of checks.
     */
    public static void appInForegroundRunnable(final Context _context) {
        Runnable appInForeground = new Runnable() {
            public void run() {
                if (Data.inForeground(_context)) {
                    resumeAdPreCache(_context);
                } else {
                    pauseAdPreCache();
                }
                // Re-posted after pauseAdPreCache has emptied the queue, so this check survives
                // that purge and keeps running while the app is in the background.
                mHandler.postDelayed(this, 10000);
            }
        };
        mHandler.post(appInForeground);
    }

    public static void pauseAdPreCache() {
        // Passing null drops every pending runnable on mHandler, the foreground check included,
        // which is why that check re-posts itself afterwards. Loader threads already running are
        // not stopped.
        mHandler.removeCallbacksAndMessages(null);
        // Clearing the running flags lets resumeAdPreCache restart each loop whose auto flag is
        // still on.
        interstitial_pre_cache_running = false;
        interstitial_video_pre_cache_running = false;
        rewarded_video_pre_cache_running = false;
        playable_pre_cache_running = false;
        panel_pre_cache_running = false;
    }

    /**
     * Restarts only loops that are switched on and not already posted, so a foreground tick every
     * 10 s does not stack duplicate loops; each restart begins with an immediate tick.
     */
    public static void resumeAdPreCache(final Context _context) {
        if (auto_pre_cache_interstitial && !interstitial_pre_cache_running) {
            autoPreLoadInterstitials(_context, auto_pre_cache_interstitial);
        }

        if (auto_pre_cache_rewarded_video && !rewarded_video_pre_cache_running) {
            autoPreLoadRewardedVideo(_context, auto_pre_cache_rewarded_video);
        }

        if (auto_pre_cache_playable && !playable_pre_cache_running) {
            autoPreLoadPlayable(_context, auto_pre_cache_playable);
        }

        if (auto_pre_cache_interstitial_video && !interstitial_video_pre_cache_running) {
            autoPreLoadInterstitialVideo(_context, auto_pre_cache_interstitial_video);
        }

        if (auto_pre_cache_panel && !panel_pre_cache_running) {
            autoPreLoadPanel(_context, auto_pre_cache_panel);
        }
    }

    /**
     * **************************************************************************
     * * SetupAdolf                                                           *
     * **************************************************************************
     **/

    public static void setConnectionLimit(int _limit) {
        connection_speed_limit = _limit;
    }

    /**
     * Used by the loops and the Show methods. It starts a load only while auto pre-cache for that
     * kind is on, whereas the public Load methods ignore that flag.
     */
    private static void preLoadInterstitial(Context _context) {
        if (auto_pre_cache_interstitial) {
            LoadInterstitial(_context);
        }
    }

    private static void preLoadInterstitialVideo(Context _context) {
        if (auto_pre_cache_interstitial_video) {
            LoadInterstitialVideo(_context);
        }
    }

    private static void preLoadRewardedVideo(Context _context) {
        if (auto_pre_cache_rewarded_video) {
            LoadRewardedVideo(_context);
        }
    }

    private static void preLoadPlayable(Context _context) {
        if (auto_pre_cache_playable) {
            LoadPlayable(_context);
        }
    }

    /**
     * These three delay setters take milliseconds and affect each loop's next reschedule; a tick
     * already posted keeps its old delay.
     */
    public static void setAutoCacheDelaySuccess(int _delay) {
        auto_cache_delay_success = _delay;
    }

    public static void setAutoCacheDelayIdle(int _delay) {
        auto_cache_delay_idle = _delay;
    }

    public static void setAutoCacheDelayFailed(int _delay) {
        auto_cache_delay_failed = _delay;
    }

    /**
     * A limit at or below the current list size stops new loads but leaves models already cached
     * in place.
     */
    public static void setInterstitialCacheLimit(int _limit) {
        cache_interstitial_limit = _limit;
    }

    public static void setInterstitialVideoDuration(int _duration) {
        interstitial_video_duration = _duration;
        // The input is in seconds: 7 becomes 7000 ms here.
        interstitial_video_duration = interstitial_video_duration * 1000;
    }

    public static void setRewardedVideoCacheLimit(int _limit) {
        cache_rewarded_video_limit = _limit;
    }

    public static void setInterstitialVideoCacheLimit(int _limit) {
        cache_interstitial_video_limit = _limit;
    }

    public static void setPlayableCacheLimit(int _limit) {
        cache_playable_limit = _limit;
    }

    public static void setPanelCacheLimit(int _limit) {
        // Sets the limit the panel loop compares against TutoAdsBase.loaded_models.
        TutoAdsBase.cache_limit = _limit;
    }

    /**
     * **************************************************************************
     * * CanLoadAd                                                            *
     * **************************************************************************
     **/

    private static boolean canLoadInterstitial() {
        // All three must hold: Init done, no request of this kind in flight, and a free slot.
        // Example: limit 2 with one model cached and none loading gives true.
        return (initialized && !is_loading_interstitial && cache_interstitial_limit > interstitial_models.size());
    }

    private static boolean canLoadRewardedVideo() {
        return (initialized && !is_loading_rewarded_video && cache_rewarded_video_limit > rewarded_video_models.size());
    }

    private static boolean canLoadInterstitialVideo() {
        return (initialized && !is_loading_interstitial_video && cache_interstitial_video_limit > interstitial_video_models.size());
    }

    private static boolean canLoadPlayable() {
        return (initialized && !is_loading_playable && cache_playable_limit > playable_models.size());
    }

    /**
     * **************************************************************************
     * * CanShowAd                                                            *
     * **************************************************************************
     **/

    private static boolean canShowInterstitial() {
        // Accepts only while the head model still passes validation, so files removed after
        // loading are caught here. An invalid head is dropped, one per call, after the validator
        // has reported it; an empty list reports that nothing is loaded instead.
        boolean can_show;
        if (interstitial_models.size() > 0 && isInterstitialModelValid(interstitial_models.get(0))) {
            can_show = true;
        } else {
            if (interstitial_models.size() > 0) {
                interstitial_models.remove(0);
            } else {
                EventDispatcher.interstitialError("Interstitial not loaded");
            }
            can_show = false;
        }
        return can_show;
    }

    /**
     * Unlike the interstitial check, the not-loaded error is dispatched both for an empty list and
     * after dropping an invalid head.
     */
    private static boolean canShowRewardedVideo() {
        boolean can_show;
        if (rewarded_video_models.size() > 0 && isRewardedVideoModelValid(rewarded_video_models.get(0))) {
            can_show = true;
        } else {
            if (rewarded_video_models.size() > 0) {
                rewarded_video_models.remove(0);
            }
            EventDispatcher.rewardedVideoError("Rewarded video not loaded");
            can_show = false;
        }
        return can_show;
    }

    /**
     * Same rule as the rewarded check: drop an invalid head and dispatch the not-loaded error in
     * either failing case.
     */
    private static boolean canShowInterstitialVideo() {
        boolean can_show;
        if (interstitial_video_models.size() > 0 && isInterstitialVideoModelValid(interstitial_video_models.get(0))) {
            can_show = true;
        } else {
            if (interstitial_video_models.size() > 0) {
                interstitial_video_models.remove(0);
            }
            EventDispatcher.interstitialVideoError("Interstitial video not loaded");
            can_show = false;
        }
        return can_show;
    }

    /**
     * **************************************************************************
     * * Capping                                                              *
     * **************************************************************************
     **/

    private static String getAdLoadURL(Context _context, int _ad_type) {
        // Data.config_url replaces the default host when it is set and not empty; the path then
        // gets /v2/load/ plus the kind name and a question mark.
        String _url = (Data.config_url != null && !Data.config_url.equals("") ? Data.config_url : "https://adserver.example") + "/v2/load/";
        // An unknown type adds no path segment, leaving the query straight after /v2/load/.
        switch (_ad_type) {
            case AD_TYPE_INTERSTITIAL:
                _url += "interstitial?";
                break;
            case AD_TYPE_VIDEO:
                _url += "video?";
                break;
            case AD_TYPE_PLAYABLE:
                _url += "playable?";
                break;
            case AD_TYPE_PANEL:
                _url += "panel?";
                break;
            case AD_TYPE_INTERSTITIAL_VIDEO:
                _url += "interstitial_video?";
                break;
        }
        // The query is the device and app parameters, followed by whatever Capping appends for
        // this kind's creatives and then campaigns, so those lists come last.
        _url += getURLParameters(_context, _ad_type);
        _url += Capping.getCreativeList(_ad_type);
        _url += Capping.getCampaignList(_ad_type);
        // Cut to 2000 characters by dropping the end, so the tail of the capping lists is lost
        // first. Example: a 2150-character URL keeps its first 2000 characters and loses the last
        // 150, which may split a value in the middle.
        if (_url.length() > 2000) {
            _url = _url.substring(0, 2000);
        }
        Logger.d(TUTO_ADS_TAG, _url);
        return _url;
    }

    private static String getURLParameters(Context _context, int _ad_type) {
        String parameters = "";
        // Values from Data are concatenated as returned, while game_list and game_version_list
        // were already encoded in Init.
        parameters += "bundle_id=" + Data.getBundleID(_context);
        parameters += "&platform=" + Data.getPlatformName();
        parameters += "&app_id=" + Data.getProductionID(_context);
        parameters += "&app_version=" + Data.getAppVersion(_context);
        parameters += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
        parameters += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
        parameters += "&screen_h=" + Data.getScreenHeight(_context);
        parameters += "&screen_w=" + Data.getScreenWidth(_context);
        parameters += "&screen_dpi=" + Data.getScreenDPI(_context);
        parameters += "&bundle_ids=" + game_list;
        // Capping's game list is inserted between bundle_ids and bundle_ids_versions with no
        // separator added here, so any leading ampersand must come from that result.
        parameters += Capping.getGameList(_ad_type);
        parameters += "&bundle_ids_versions=" + game_version_list;
        return parameters;
    }

    /**
     * **************************************************************************
     * * isModelValid                                                         *
     * **************************************************************************
     **/

    private static boolean isInterstitialModelValid(InterstitialModel _model) {
        // Checks in order: an image path is present, it names an existing regular file, and the
        // click link is not empty. The first failure is sent both to the model's error link and to
        // the app, and the result stays false.
        boolean is_valid = false;
        if (_model.getImageLink() != null) {
            File _image = new File(_model.getImageLink());
            // The link is used as a local file path, so validation fails if the cached image was
            // deleted after download.
            if (_image.exists() && _image.exists() && !_image.isDirectory()) {
                if (_model.getClickThroughLink() == null || _model.getClickThroughLink().equals("")) {
                    invalidVastModelError(_model, "isInterstitialModelValid", "Interstitial click link is null or empty");
                    EventDispatcher.interstitialError("Interstitial click link is null or empty");
                } else {
                    is_valid = true;
                }
            } else {
                invalidVastModelError(_model, "isInterstitialModelValid", "Interstitial Image does not exist");
                EventDispatcher.interstitialError("Interstitial Image does not exist");
            }
        } else {
            invalidVastModelError(_model, "isInterstitialModelValid", "Interstitial Image link is null");
            EventDispatcher.interstitialError("Interstitial Image link is null");
        }
        return is_valid;
    }

    /**
     * Checks in order the video path, the video file, the image path, the image file and the click
     * link, stopping at the first failure and reporting it to both the model's error link and the
     * app.
     */
    private static boolean isRewardedVideoModelValid(RewardedVideoModel _model) {
        boolean is_valid = false;
        if (_model.getVideoLink() != null) {
            File _video = new File(_model.getVideoLink());
            if (_video.exists() && _video.exists() && !_video.isDirectory()) {
                if (_model.getImageLink() != null) {
                    File _image = new File(_model.getImageLink());
                    if (_image.exists() && _image.exists() && !_image.isDirectory()) {
                        if (_model.getClickThroughLink() == null || _model.getClickThroughLink().equals("")) {
                            invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video click link is null or empty");
                            EventDispatcher.rewardedVideoError("Rewarded Video click link is null or empty");
                        } else {
                            is_valid = true;
                        }
                    } else {
                        invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video image file does not exist");
                        EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");
                    }
                } else {
                    invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video image link is null");
                    EventDispatcher.rewardedVideoError("Rewarded Video image link is null");
                }
            } else {
                invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video file does not exist");
                EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");
            }

        } else {
            invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video link is null");
            EventDispatcher.rewardedVideoError("Rewarded Video link is null");
        }
        return is_valid;
    }

    /**
     * Same chain as the rewarded check, reported through the interstitialVideo error events.
     */
    private static boolean isInterstitialVideoModelValid(InterstitialVideoModel _model) {
        boolean is_valid = false;
        if (_model.getVideoLink() != null) {
            File _video = new File(_model.getVideoLink());
            if (_video.exists() && _video.exists() && !_video.isDirectory()) {
                if (_model.getImageLink() != null) {
                    File _image = new File(_model.getImageLink());
                    if (_image.exists() && _image.exists() && !_image.isDirectory()) {
                        if (_model.getClickThroughLink() == null || _model.getClickThroughLink().equals("")) {
                            invalidVastModelError(_model, "isInterstitialVideoModelValid", "Interstitial Video click link is null or empty");
                            EventDispatcher.interstitialVideoError("Interstitial Video click link is null or empty");
                        } else {
                            is_valid = true;
                        }
                    } else {
                        invalidVastModelError(_model, "isInterstitialVideoModelValid", "Interstitial Video image file does not exist");
                        EventDispatcher.interstitialVideoError("Interstitial Video image file does not exist");
                    }
                } else {
                    invalidVastModelError(_model, "isInterstitialVideoModelValid", "Interstitial Video image link is null");
                    EventDispatcher.interstitialVideoError("Interstitial Video image link is null");
                }
            } else {
                invalidVastModelError(_model, "isInterstitialVideoModelValid", "Interstitial Video file does not exist");
                EventDispatcher.interstitialVideoError("Interstitial Video file does not exist");
            }

        } else {
            invalidVastModelError(_model, "isInterstitialVideoModelValid", "Interstitial Video link is null");
            EventDispatcher.interstitialVideoError("Interstitial Video link is null");
        }
        return is_valid;
    }

    /**
     * Playables need an existing archive file, a click link and also an alternative click link,
     * which the other kinds do not require.
     */
    private static boolean isPlayableModelValid(PlayableModel _model) {
        boolean is_valid = false;
        if (_model.getPlayableLink() != null) {
            File _playable_zip = new File(_model.getPlayableLink());
            if (_playable_zip.exists() && _playable_zip.exists() && !_playable_zip.isDirectory()) {
                if (_model.getClickThroughLink() == null || _model.getClickThroughLink().equals("")) {
                    invalidVastModelError(_model, "isPlayableModelValid", "Click Link is null or empty");
                    EventDispatcher.playableError("Click Link is null or empty");
                } else {
                    if (_model.getClickThroughAlternativeLink() == null || _model.getClickThroughAlternativeLink().equals("")) {
                        invalidVastModelError(_model, "isPlayableModelValid", "Click Alternative Link is null or empty");
                        EventDispatcher.playableError("Click Alternative Link is null or empty");
                    } else {
                        is_valid = true;
                    }
                }
            } else {
                invalidVastModelError(_model, "isPlayableModelValid", "Playable file does not exist");
                EventDispatcher.playableError("Playable file does not exist");
            }
        } else {
            invalidVastModelError(_model, "isPlayableModelValid", "Playable File link is null");
            EventDispatcher.playableError("Playable File link is null");
        }
        return is_valid;
    }

    /**
     * **************************************************************************
     * * Helper                                                               *
     * **************************************************************************
     **/

    private static void DeleteFileRecursive(File _file) {
        // Children go first because File.delete fails on a directory that still has entries; the
        // results of the deletes are not checked.
        if (_file.isDirectory())
            for (File child : _file.listFiles())
                DeleteFileRecursive(child);
        _file.delete();
    }

    /**
     * **************************************************************************
     * * VIEW CALL                                                            *
     * **************************************************************************
     **/

    public static void PlayableCompleted(JSONObject _message) {
        // Fires the impression link of each cached playable whose id equals the message's id. The
        // id is read inside the loop, so with no cached playables a message lacking an id raises
        // nothing and does nothing.
        try {
            for (int i = 0; i < playable_models.size(); i++) {
                String _id = _message.getString("id");
                if (playable_models.get(i).getID().equals(_id)) {
                    TrackEvent.dispatchEvent(playable_models.get(i).tracker.getEventLink("base_ad_impression"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableCompleted", "JSONException", null, null, _stacktrace);
            TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
        }
    }

    /**
     * Deletes the matching playable's archive on a minimum-priority thread and removes the model
     * from the cache, which frees a slot for the playable loop.
     */
    public static void PlayableRelease(JSONObject _message) {
        try {
            for (int i = 0; i < playable_models.size(); i++) {
                String _id = _message.getString("id");
                if (playable_models.get(i).getID().equals(_id)) {
                    // The path is captured before removal, so the deleting thread does not depend
                    // on the list.
                    final String _file_link = playable_models.get(i).getPlayableLink();
                    Thread _thread = new Thread(new Runnable() {
                        public void run() {
                            File _playable_zip = new File(_file_link);
                            _playable_zip.delete();
                        }
                    });
                    _thread.setPriority(Thread.MIN_PRIORITY);
                    _thread.start();
                    playable_models.remove(i);
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableRelease", "JSONException", null, null, _stacktrace);
            TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
        }
    }

    /**
     * Forwards the view's msg text to the matching model's error link; a missing msg or id sends a
     * JSONException report to the global error link instead.
     */
    public static void PlayableReportError(JSONObject _message) {
        try {
            for (int i = 0; i < playable_models.size(); i++) {
                String _id = _message.getString("id");
                if (playable_models.get(i).getID().equals(_id)) {
                    TrackEvent.dispatchEventError(playable_models.get(i).tracker.getEventLink("base_ad_error"), _message.getString("msg"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableReportError", "JSONException", null, null, _stacktrace);
            TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
        }
    }

    /**
     * Sends the click tracking link of each matching cached playable; opening any click-through is
     * left to the caller.
     */
    public static void PlayableClicked(JSONObject _message) {
        try {
            for (int i = 0; i < playable_models.size(); i++) {
                String _id = _message.getString("id");
                if (playable_models.get(i).getID().equals(_id)) {
                    TrackEvent.dispatchEvent(playable_models.get(i).tracker.getEventLink("base_ad_click"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableClicked", "JSONException", null, null, _stacktrace);
            TrackEvent.dispatchEventError(getErrorEventLink(), _err_msg);
        }
    }

    public static String getErrorEventLink() {
        // Before Init this returns the bare base link, without the app query parameters.
        return error_event_link == null ? BASE_ERROR_EVENT : error_event_link;
    }

    public static void setCloseableVideo(Boolean _status) {
        is_video_closeable = _status;
    }

    private static void generateErrorLink(Context _context) {
        // Appends the production app id, app version, platform and SDK version to the base link,
        // using values from Data as returned.
        error_event_link = BASE_ERROR_EVENT;
        error_event_link += "?production_app_id=" + Data.getProductionID(_context);
        error_event_link += "&app_version=" + Data.getAppVersion(_context);
        error_event_link += "&platform=" + Data.getPlatformName();
        error_event_link += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
        error_event_link += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
    }

    /**
     * Sends the error to the model's own base_ad_error link, with the model's VAST text when
     * present. The model and its tracker must be non-null, since only the VAST lookup is
     * null-guarded.
     */
    private static void invalidVastModelError(final AdBaseModel _model, final String _method, final String _error) {
        String _vast = null;
        if (_model != null && _model.VAST_Model != null) {
            _vast = _model.VAST_Model.getVastString();
        }
        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, _method, _error, _vast, null, null);
        TrackEvent.dispatchEventError(_model.tracker.getEventLink("base_ad_error"), _err_msg);
    }

    private static void trackPreLoadTime(Context _context, String _ad_type, String _time) {
        // Samples about 10 percent of loads: the event is sent when Math.random() returns less
        // than 0.1, so 0.07 sends and 0.35 does not.
        Double track_percent = 0.1;
        if (!(Math.random() >= track_percent)) {
            StatsTracker.trackEvent(Data.getBundleID(_context), "Ads", "Adolf Load Time", _ad_type, _time);
        }
    }


}
