/*
 * Runs a full-screen interstitial ad whose close button unlocks only after a countdown. The ad is
 * a video or a static image, chosen by the shared hardware-codec flag. onCreate reads the ad's
 * files, click URLs, tracking keys and timings from the launching Intent, inflates a phone or
 * tablet layout, and starts one of two Handler runnables that tick the countdown and progress bar.
 * The video path builds an ExoPlayer whose state changes drive the ticks and the end screen, and
 * it falls back to the image path if playback lags badly. closeAd sends the closed and impression
 * events once and deletes the cached files.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;
import java.util.List;

public class TutoAdsInterstitialVideo extends Activity
{
    /**
     * Number of paused ticks allowed while the app reports being in the foreground before the ad
     * gives up with a "Failed to resume" error; at the video runnable's 1000 ms paused interval
     * that is about 150 s, and at the image runnable's 100 ms interval about 15 s.
     */
    private static final int KILL_COUNTER = 150;

	// UI components
	private Handler handler;
	/**
	 * Stays null if inflating the first layout ran out of memory, which is why both setup paths
	 * return early when it is null.
	 */
	private RelativeLayout root_layout;
	private TextView progress_text;
	private ProgressBar progress_bar;
	private ImageView footer_bar;
	private ImageView btn_install;
	private ImageView btn_close_bg;
	private ImageView btn_close;
	private ImageView btn_close_video;
	private ImageView loader;
	/**
	 * Written by the background decode thread; showEndScreen decodes the file again on the main
	 * thread if this is still null.
	 */
	private Bitmap ad_image;

	// Media player
	private PlayerView player_view;
	private SimpleExoPlayer player;

	// Variables
	private Boolean footer_visible;
	/**
	 * Makes closeAd run only once, and stops the video runnable from rescheduling itself after the
	 * ad is closed.
	 */
	private boolean closed = false;
	/**
	 * Set when the close button unlocks, when the end screen is shown and in finish(); back
	 * presses are ignored until it is true.
	 */
	private Boolean completed;
	/**
	 * Guards tryShowCloseButton so the completed event and the button swap happen at most once.
	 */
	private Boolean closeable;
	private Boolean loader_deinitialized;
	/**
	 * Counts paused ticks while in the foreground; reset in both onResume and onPause.
	 */
	private int current_kill_count;
	/**
	 * Wall-clock time of the last tick; each tick adds the gap since then to elapsed_time.
	 */
	private long ad_last_update_timestamp;
	/**
	 * Milliseconds counted toward allow_to_close_after, kept as a double so the progress ratio is
	 * not truncated.
	 */
	private double elapsed_time;
	/**
	 * Milliseconds before closing is allowed; replaced from the Intent in onCreate and capped to
	 * the video length once the player is ready.
	 */
	private long allow_to_close_after = 5000;
	private int duration;

	// Resume video on app focus
	private long paused_position;
	/**
	 * Volume saved in onPause before muting and restored in onResume; starts at 1 so a resume
	 * before any pause restores full volume.
	 */
	private float paused_volume;
	private Boolean paused;

	// Data
	private String link_to_video;
	private String link_to_image;
	private String url_store;
	private String url_web;
	private String event_impression;
	private String event_click;
	private String event_error;
	private String event_video_start;
	private String event_video_first_quartile;
	private String event_video_midpoint;
	private String event_video_third_quartile;
	private String event_video_completed;
	private String event_video_pause;
	private String event_video_mute;
	private String event_video_fullscreen;

    private Boolean is_video_closeable;
    /**
     * -1 means the size is unknown, in which case recalculateVideoFrame leaves the player view's
     * layout unchanged.
     */
    private int video_height;
    private int video_width;

    /**
     * Snapshot of the process-wide flag taken in onCreate; it selects the video or image path and
     * gates the seek and volume handling on pause and resume.
     */
    private boolean supports_hardware_codecs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new Handler();

		footer_visible = true;
		completed = false;
		closeable = false;
		loader_deinitialized = false;
		paused_volume = 1;

		elapsed_time = 0;

	    // Read once here, so clearing the shared preference in videoHasRenderIssue affects only
	    // ads shown later.
	    supports_hardware_codecs = Data.supports_hardware_codecs;

        link_to_video = getIntent().getStringExtra("link_to_video");
		link_to_image = getIntent().getStringExtra("link_to_image");
		url_store = getIntent().getStringExtra("click_through");
		url_web = getIntent().getStringExtra("click_through_alternative");
		duration  = getIntent().getIntExtra("video_duration", 30);
		// The close delay arrives in milliseconds under this key, defaulting to 5000 ms.
		allow_to_close_after = getIntent().getIntExtra("interstitial_video_duration", 5000);

        event_error = getIntent().getStringExtra("event_error");
        event_impression = getIntent().getStringExtra("event_impression");
        event_click = getIntent().getStringExtra("event_click");
        event_video_start = getIntent().getStringExtra("event_video_start");
        event_video_first_quartile = getIntent().getStringExtra("event_video_first_quartile");
        event_video_midpoint = getIntent().getStringExtra("event_video_midpoint");
        event_video_third_quartile = getIntent().getStringExtra("event_video_third_quartile");
        event_video_completed = getIntent().getStringExtra("event_video_completed");
        event_video_pause = getIntent().getStringExtra("event_video_pause");
        event_video_mute = getIntent().getStringExtra("event_video_mute");
        event_video_fullscreen = getIntent().getStringExtra("event_video_fullscreen");

		is_video_closeable = getIntent().getBooleanExtra("is_video_closeable", false);

		video_height = getIntent().getIntExtra("video_height",-1);
		video_width = getIntent().getIntExtra("video_width",-1);

		if (supports_hardware_codecs)
		{
			initLayout(true);
			// initLayout has already reported the error and called finish() when inflation failed.
			if (root_layout == null)
			{
				return;
			}
			// The player view is inserted into root_layout, so this must follow initLayout and
			// come before setContentView.
			initPlayer();

			setContentView(root_layout);

			// These lookups search the content view, so they only work after setContentView above.
			progress_bar = (ProgressBar) findViewById(getResource("interstitial_video_default_progress_bar", "id"));
			progress_text = (TextView) findViewById(getResource("interstitial_video_default_progress_text", "id"));
			footer_bar = (ImageView) findViewById(getResource("interstitial_video_default_footer_bar", "id"));
			btn_install = (ImageView) findViewById(getResource("interstitial_video_default_btn_install", "id"));
			btn_close_video = (ImageView) findViewById(getResource("interstitial_video_default_btn_close_wo_b", "id"));
			loader = (ImageView) findViewById(getResource("interstitial_video_default_loader", "id"));

			// Kept hidden until tryShowCloseButton decides the countdown has passed.
			btn_close_video.setVisibility(View.INVISIBLE);
			progress_bar.setProgress(0);
			progress_text.setText("");
			ad_last_update_timestamp = System.currentTimeMillis();
			
			// Decoded ahead of time so the end screen can show the image without decoding on the
			// main thread.
			decodeAdImage();
			
			startObjPulsate(btn_install);
		}
		else
		{
			initInterstitial();
		}
	}

	/**
	 * initPlayer prepares the player with playWhenReady false, so playback actually begins here.
	 */
	protected void onStart()
	{
		super.onStart();
		// Start video playback
		if(player != null)
			player.setPlayWhenReady(true);
	}

	/**
	 * Hides the loading overlay once the content position moves past 0, meaning frames have
	 * started; the flag makes it a one-shot and also stops it from blocking clicks.
	 */
	private void deinitializeLoader(){
		if(!loader_deinitialized &&  loader != null && player != null && player.getContentPosition() > 0){
			loader_deinitialized = true;
			loader.setClickable(false);
			loader.setFocusable(false);
			loader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unlocks closing when elapsed time is strictly past the delay, or when the delay is 0; with a
	 * 5000 ms delay, 5100 ms elapsed unlocks it but exactly 5000 ms does not.
	 */
	private void tryShowCloseButton(){
		if((allow_to_close_after < elapsed_time || allow_to_close_after == 0) && !closeable){
			EventDispatcher.interstitialVideoCompleted();
			progress_text.setVisibility(View.INVISIBLE);
			btn_close_video.setVisibility(View.VISIBLE);
			closeable = true;
			completed = true;
		}
	}

	/**
	 * Image-only interstitial, used when hardware codecs are off and as the fallback when the
	 * video path detects a render issue. It shows the image file, hides the close controls and
	 * starts the 100 ms countdown runnable.
	 */
	private void initInterstitial()
	{
		initLayout(false);
		if (root_layout == null)
		{
			return;
		}

		setContentView(root_layout);

		ImageView ad_view = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_ad_image", "id"));
		btn_close = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_close", "id"));
		btn_close_bg = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_close_bg", "id"));
		progress_bar = (ProgressBar) findViewById(getResource("interstitial_video_default_progress_bar", "id"));
		progress_text = (TextView) findViewById(getResource("interstitial_video_default_progress_text", "id"));
		btn_install = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_install", "id"));

		startObjPulsate(btn_install);

		// The close button, its background and the progress views are required by the countdown,
		// so if any is missing the ad reports an error and closes.
		if (btn_close != null && btn_close_bg != null && progress_bar != null && progress_text != null)
		{
			progress_bar.setProgress(0);
			btn_close.setVisibility(View.INVISIBLE);
			btn_close_bg.setVisibility(View.INVISIBLE);

			ad_view.setImageBitmap(BitmapFactory.decodeFile(link_to_image));

			ad_last_update_timestamp = System.currentTimeMillis();
			handler.post(update_interstitial_ad_progress);
		}
		else
		{
			EventDispatcher.interstitialVideoError("btn_close, btn_close_bg, progress_bar or progress_text is null");
			finish();
		}
	}

	/**
	 * Picks one of four layouts from the codec flag and the tablet check, and keeps the screen on
	 * for the whole ad. On OutOfMemoryError it reports an error and finishes, leaving root_layout
	 * as it was.
	 */
	private void initLayout(boolean _supports_hardware_codecs)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try
		{
			if (_supports_hardware_codecs)
			{
				if (!Data.isTablet(this))
				{
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_phone_default", "layout"), null);
				}
				else
				{
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_tablet_default", "layout"), null);
				}
			}
			else
			{
				if (!Data.isTablet(this))
				{
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_phone_no_codecs_default", "layout"), null);
				}
				else
				{
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_tablet_no_codecs_default", "layout"), null);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			EventDispatcher.interstitialVideoError("initLayout: Out Of Memory Exception");
			finish();
		}
	}

	/**
	 * Builds an ExoPlayer with adaptive track selection and wraps it in a PlayerView sized to the
	 * video's aspect ratio. It reads link_to_video through an extractor media source and prepares
	 * it paused. The listener turns READY into progress ticks, ENDED into the end screen and any
	 * error into finishing the ad.
	 */
	private void initPlayer()
	{
		// Create bandwidth meter
		BandwidthMeter bandwidth_meter = new DefaultBandwidthMeter();
		TrackSelection.Factory video_track_selection_factory = new AdaptiveTrackSelection.Factory(bandwidth_meter);
		TrackSelector track_selector = new DefaultTrackSelector(video_track_selection_factory);

		// 2. Crete the player
		player = ExoPlayerFactory.newSimpleInstance(this, track_selector);

		// Bind the player to the view.
		player_view = new PlayerView(this);
		recalculateVideoFrame(player_view);
		player_view.setPlayer(player);

		// Index 0 places the video beneath the layout's overlay views, since later RelativeLayout
		// children draw on top.
		root_layout.addView(player_view, 0);

		// Crete data source factory
		DataSource.Factory data_source_factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "CloudinaryExoplayer"));
		ExtractorsFactory extractors_factory = new DefaultExtractorsFactory();
		
		Uri video_uri = Uri.parse(link_to_video);
		MediaSource video_source = new ExtractorMediaSource(video_uri, data_source_factory, extractors_factory, null, null);

		player.addListener(new Player.EventListener()
		{
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
			{
			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
			{
			}

			@Override
			public void onLoadingChanged(boolean isLoading)
			{
			}

			@Override
			public void onPlayerError(ExoPlaybackException error)
			{
				// Any playback error ends the ad rather than retrying.
				EventDispatcher.interstitialVideoError("Player error");
				finish();
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
			{
				if (playbackState == Player.STATE_ENDED)
				{
					showEndScreen();
				}

				if (playbackState == Player.STATE_READY)
				{
					// READY can fire again, for example after the seek in onResume, so any pending
					// tick is removed first to keep a single tick chain.
					handler.removeCallbacks(update_video_ad_progress);
					handler.post(update_video_ad_progress);

					// A video shorter than the delay unlocks at its end; with a 5000 ms delay and
					// a 3000 ms video, the delay becomes 3000 and the text shows "3".
					if (allow_to_close_after > player.getDuration()) {
						allow_to_close_after = player.getDuration();
					}					progress_text.setText(String.valueOf((int) allow_to_close_after / 1000));
					tryShowCloseButton();
                    deinitializeLoader();
				}
			}

			@Override
			public void onRepeatModeChanged(int repeatMode)
			{
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
			{
			}

			@Override
			public void onPositionDiscontinuity(int reason)
			{
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
			{
			}

			@Override
			public void onSeekProcessed()
			{
			}
		});
		
		// Prepare player for playback
		player.prepare(video_source);
		// Playback starts in onStart.
		player.setPlayWhenReady(false);
	}

	/**
	 * Fits the video into the real screen size, system bar area included, while keeping its aspect
	 * ratio, and centres it. It tries scaling to full width and to full height and lets
	 * frameSelector pick the one that overflows the screen less.
	 */
	private void recalculateVideoFrame(PlayerView _video_frame)
    {
        if (video_height < 0 || video_width < 0)
            return;
        // Get screen size
        Point screen_size = new Point();

        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(screen_size);

        double video_aspect = (double) video_width / video_height;
        Point scaled_to_width = new Point(screen_size.x, (int)(screen_size.x / video_aspect));
        Point scaled_to_height = new Point((int)(screen_size.y * video_aspect), screen_size.y);
        Point recalculated_frame = frameSelector(screen_size, scaled_to_width, scaled_to_height);

        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout_params.width = recalculated_frame.x;
        layout_params.height = recalculated_frame.y;
        layout_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        _video_frame.setLayoutParams(layout_params);
    }

    private Point frameSelector(Point screen_size, Point scaled_to_width, Point scaled_to_height)
    {
        int scaled_to_width_score = frameFitScore(screen_size, scaled_to_width);
        int scaled_to_height_score = frameFitScore(screen_size, scaled_to_height);

        // Scores are zero or negative, so the higher score wins; on a tie the full-height frame is
        // used. Example: on a 1080x1920 screen a 1280x720 video gives 1080x607, scoring 0, against
        // 3413x1920, scoring -2333, so the full-width frame is chosen.
        return (scaled_to_width_score <= scaled_to_height_score) ? scaled_to_height : scaled_to_width;
    }

    private int frameFitScore(Point screen_size, Point frame_size)
    {
        // Each axis where the frame is larger than the screen subtracts its overflow in pixels, so
        // a frame that fits scores 0.
        int score = 0;

        if (screen_size.x < frame_size.x) {
            int diff = screen_size.x - frame_size.x;
            score += diff;
        }

        if (screen_size.y < frame_size.y) {
            int diff = screen_size.y - frame_size.y;
            score += diff;
        }

        return score;
    }

    private boolean videoHasRenderIssue(double _elapsed_time, long _player_possition) {
		// Playback lagging far behind wall time means hardware decoding is broken; disable it for later ads
		boolean output = false;
		// Example: after 8000 ms of unpaused wall time the threshold is 2800 ms, so a player
		// position of 2000 ms counts as a render issue; nothing is judged in the first 5000 ms.
		if(!paused && _elapsed_time > 5000 && _elapsed_time * 0.35 > _player_possition){
			Data.setBoolSharedPref("supports_hardware_codecs", false);
			output = true;
		}
		return output;
	}

	/**
	 * Video countdown tick, repeating every 100 ms while playing and every 1000 ms while paused.
	 * It unlocks closing, hides the loader, advances elapsed_time by wall time, updates the
	 * progress views, and switches to the image interstitial if playback falls too far behind.
	 */
	Runnable update_video_ad_progress = new Runnable()
	{
		@Override
		public void run()
		{
			if(player != null){
				if(paused) {
					// Resetting the timestamp while paused keeps time spent in the background out
					// of elapsed_time.
					ad_last_update_timestamp = System.currentTimeMillis();
					if(Data.inForeground(getApplicationContext())) {
						if(current_kill_count >= KILL_COUNTER){
							EventDispatcher.interstitialVideoError("Failed to resume");
							finish();
							return;
						}
						current_kill_count++;
					}
					handler.postDelayed(update_video_ad_progress, 1000);
				} else {
					tryShowCloseButton();
					deinitializeLoader();

					if (!paused) {
						elapsed_time += System.currentTimeMillis() - ad_last_update_timestamp;
					}
					ad_last_update_timestamp = System.currentTimeMillis();

					// Time before the first frame has played is discarded, so buffering neither
					// uses up the countdown nor trips the render check.
					if (player.getContentPosition() == 0) {
						elapsed_time = 0;
					}

					// The player is released and nulled before falling back, which ends this tick
					// chain because this branch does not repost and later runs skip a null player;
					// elapsed_time restarts at 0 for the image countdown.
					if (videoHasRenderIssue(elapsed_time, player.getContentPosition())) {
						elapsed_time = 0;
						player.release();
						player = null;
						initInterstitial();
					} else {
						if (elapsed_time > 0) {
							// Progress is scaled to 0..1000; for example 2500 ms of a 5000 ms
							// delay gives 500, and it is clamped at 1000 once the delay has
							// passed.
							double _progress = (elapsed_time / allow_to_close_after) * 1000;

							if (_progress >= 1000) {
								_progress = 1000;
							}
							progress_bar.setProgress((int) (_progress));
							progress_text.setText(timeLeft(elapsed_time));
						}
						if (!closed) {
							handler.postDelayed(update_video_ad_progress, 100);
						}
					}
				}
			}
		}
	};

	/**
	 * Image countdown tick, running every 100 ms. It adds wall time to elapsed_time, shows the
	 * whole seconds left, and stops rescheduling once the ratio reaches 1, when the close button
	 * appears.
	 */
	Runnable update_interstitial_ad_progress = new Runnable()
	{
		@Override
		public void run()
		{
			if(paused){
				ad_last_update_timestamp = System.currentTimeMillis();
				if(Data.inForeground(getApplicationContext())) {
					if(current_kill_count >= KILL_COUNTER){
						EventDispatcher.interstitialVideoError("Failed to resume");
						finish();
						return;
					}
					current_kill_count++;
				}
				handler.postDelayed(update_interstitial_ad_progress, 100);
			} else {

				elapsed_time += System.currentTimeMillis() - ad_last_update_timestamp;
				ad_last_update_timestamp = System.currentTimeMillis();

				double _progress = (elapsed_time / allow_to_close_after);
				progress_bar.setProgress((int) (_progress * 1000));
				// Adding 1000 before the integer division rounds the remaining seconds up in
				// practice; a 5000 ms delay with 1200 ms elapsed gives (3800 + 1000) / 1000, shown
				// as 4.
				progress_text.setText(String.valueOf((int) (((allow_to_close_after - elapsed_time) + 1000) / 1000)));

				if (_progress >= 1.0F) {
					showCloseButton();
				} else {
					handler.postDelayed(update_interstitial_ad_progress, 100);
				}
			}
		}
	};

	/**
	 * Used only by the image path, whose layout supplies btn_close and btn_close_bg.
	 */
	private void showCloseButton()
	{
		EventDispatcher.interstitialVideoCompleted();
		completed = true;

		progress_bar.setVisibility(View.INVISIBLE);
		progress_text.setVisibility(View.INVISIBLE);

		btn_close.setVisibility(View.VISIBLE);
		btn_close_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the whole content view for the end-screen layout when the video ends, which also
	 * removes the player view from the screen. It then looks up the new install button and image
	 * and starts the pulse on the new button.
	 */
	private void showEndScreen()
	{
		if (footer_visible)
		{
			pulseInAnimation(btn_install, 0, 100);
		}

		completed = true;

		if (!Data.isTablet(this))
		{
			setContentView(getResource("activity_interstitial_video_phone_end_screen_default", "layout"));
		}
		else
		{
			setContentView(getResource("activity_interstitial_video_tablet_end_screen_default", "layout"));
		}

		ImageView ad_view = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_ad_image", "id"));
		btn_install = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_install", "id"));

		startObjPulsate(btn_install);

		// Uses the bitmap from the background decode if it finished; otherwise it decodes the file
		// now on the main thread.
		if (ad_image != null)
		{
			ad_view.setImageBitmap(ad_image);
		}
		else
		{
			ad_view.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
		}
	}

	/**
	 * Decodes the end-screen image off the main thread; an OutOfMemoryError leaves ad_image null,
	 * and the end screen retries then.
	 */
	private void decodeAdImage()
	{
		Thread decode_thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ad_image = BitmapFactory.decodeFile(link_to_image);
				}
				catch (OutOfMemoryError e)
				{
				}
			}
		});

		decode_thread.setPriority(Thread.NORM_PRIORITY);
		decode_thread.start();
	}

	private String timeLeft(double _elapsed_time)
	{
		// The cast truncates toward zero before the +1. With a 5000 ms delay, 1200 ms elapsed
		// shows 4, 5500 ms shows 1 (since -0.5 truncates to 0), and 6100 ms shows 0.
		int time_left = (int) ((allow_to_close_after - _elapsed_time) / 1000) + 1;

		if (time_left <= 0)
		{
			time_left = 0;
		}

		return String.valueOf(time_left);
	}

	/**
	 * Routes taps by view id, resolved by name at runtime. The overlay toggles the footer, and the
	 * install buttons or ad image open the store. The end-screen close controls close at once,
	 * while the video's close controls only act after completed or closeable is set.
	 */
	public void onClick(View _view)
	{
		int res_id = _view.getId();

		if(res_id == getResource("interstitial_video_default_player_overlay", "id")){
			animateFooter();
		}else if (res_id == getResource("interstitial_video_default_btn_install", "id") || res_id == getResource("interstitial_video_end_screen_default_btn_install", "id") || res_id == getResource("interstitial_video_end_screen_default_ad_image", "id"))
		{
			openStore();
		}
		else if (res_id == getResource("interstitial_video_end_screen_default_btn_close_bg", "id") || res_id == getResource("interstitial_video_end_screen_default_btn_close", "id"))
		{
			closeAd();

			finish();
		} else if(res_id == getResource("interstitial_video_default_progress_bar_bg", "id") || res_id == getResource("interstitial_video_default_btn_close_wo_b", "id")){
			if (completed || closeable) {
				closeAd();
				finish();
			}
		}
	}

	/**
	 * Slides the footer and install button down by the footer's measured height to hide them, and
	 * back up to show them. On showing, the install button's pulse restarts after the slide
	 * because the slide replaced its pulse animation.
	 */
	private void animateFooter()
	{
		if (footer_bar != null || btn_install != null)
		{
			int height = footer_bar.getMeasuredHeight();

			if (footer_visible)
			{
				footer_visible = false;
				slideVerticalAnimation(footer_bar, 0, height, 250, false);
				slideVerticalAnimation(btn_install, 0, height, 250, false);
			}
			else
			{
				footer_visible = true;
				slideVerticalAnimation(footer_bar, height, 0, 250, false);
				slideVerticalAnimation(btn_install, height, 0, 250, true);
			}

			// A view animation moves only the drawing, not the touch area, so clickability is
			// switched off while the footer is hidden.
			footer_bar.setClickable(footer_visible);
			btn_install.setClickable(footer_visible);
		}
	}

	/**
	 * Tries the click-through URL first and falls back to the alternative URL when no activity can
	 * handle it; the manual throw routes an unresolvable intent into the same fallback as a failed
	 * startActivity. The click events are sent only when an intent resolves, and a null store URL
	 * skips the fallback entirely.
	 */
	private void openStore()
	{
		try {
			if (url_store != null) {
				final Intent action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));
				if (isCallable(action_intent)) {
					EventDispatcher.interstitialVideoClicked();
					TrackEvent.dispatchEvent(event_click);
					startActivity(action_intent);
				} else {
					throw new ActivityNotFoundException();
				}
			}
		} catch (ActivityNotFoundException e) {
			if (url_web != null) {
				final Intent action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
				if (isCallable(action_intent)) {
					EventDispatcher.interstitialVideoClicked();
					TrackEvent.dispatchEvent(event_click);
					startActivity(action_intent);
				}
			}
		}
	}

	/**
	 * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, which is how
	 * startActivity resolves implicit intents.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public void slideVerticalAnimation(final View _view, int _from_y, int _to_y, int _duration, final boolean _anim_after_end)
	{
		if (_view != null)
		{
			// Offsets are in pixels relative to the view's laid-out position, and fill-after holds
			// the final offset once the animation ends.
			TranslateAnimation animate = new TranslateAnimation(0, 0, _from_y, _to_y);

			animate.setDuration(_duration);
			animate.setFillAfter(true);

			animate.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0)
				{

				}

				@Override
				public void onAnimationRepeat(Animation arg0)
				{

				}

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					if (_anim_after_end)
					{
						startObjPulsate(_view);
					}
				}
			});

			_view.startAnimation(animate);
		}
	}

	/**
	 * Starts an endless grow-and-shrink cycle that lasts until another animation replaces it on
	 * the view.
	 */
	public void pulsateAnimation(final View _view, final float _intensity, final int _duration)
	{
		pulseInAnimation(_view, _intensity, _duration);
	}

	public void pulseInAnimation(final View _view, final float _intensity, final int _duration)
	{
		if (_view != null)
		{
			// Scales around the view's centre; with intensity 0.05 and 500 ms the view grows 5% in
			// half a second, then pulseOutAnimation shrinks it back, and each end starts the
			// other.
			Animation animate = new ScaleAnimation(1.0f, 1.0f + _intensity, 1.0f, 1.0f + _intensity, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animate.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0)
				{

				}

				@Override
				public void onAnimationRepeat(Animation arg0)
				{

				}

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					pulseOutAnimation(_view, _intensity, _duration);
				}
			});

			animate.setDuration(_duration);
			animate.setFillAfter(true);

			_view.startAnimation(animate);
		}
	}

	public void pulseOutAnimation(final View _view, final float _intensity, final int _duration)
	{
		if (_view != null)
		{
			Animation animate = new ScaleAnimation(1.0f + _intensity, 1.0f, 1.0f + _intensity, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animate.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0)
				{

				}

				@Override
				public void onAnimationRepeat(Animation arg0)
				{

				}

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					pulseInAnimation(_view, _intensity, _duration);
				}
			});

			animate.setDuration(_duration);
			animate.setFillAfter(true);

			_view.startAnimation(animate);
		}
	}

	/**
	 * Pulses only when the view's id is one of the two install-button ids, and it animates the
	 * btn_install field, which the callers have just set to that view.
	 */
	private void startObjPulsate(View _view)
	{
		int res_id = _view.getId();

		if (res_id == getResource("interstitial_video_default_btn_install", "id"))
		{
			pulsateAnimation(btn_install, 0.05f, 500);
		}
		else if (res_id == getResource("interstitial_video_end_screen_default_btn_install", "id"))
		{
			pulsateAnimation(btn_install, 0.05f, 500);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// An orientation change swaps the screen's width and height, so the video frame is
		// refitted; both orientations take the same steps, and only when a player view exists.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(player_view != null) {
				recalculateVideoFrame(player_view);
				root_layout.invalidate();
			}
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(player_view != null) {
				recalculateVideoFrame(player_view);
				root_layout.invalidate();
			}
		}
	}

	/**
	 * Also reached from the error paths, so releasing the player here stops playback however the
	 * ad ends.
	 */
	public void finish()
	{
		completed = true;
		if (player != null)
		{
			player.release();
		}

		super.finish();
	}

	@Override
	public void onResume() 
	{
		// A new visit gets the full KILL_COUNTER allowance before the ticks give up.
		current_kill_count = 0;
		super.onResume();
		hideUI();
		paused = false;
		if(supports_hardware_codecs && player != null){
			// Seeks back to the position saved in onPause, which rewinds any audio-less playback
			// that ran while in the background.
			player.seekTo(paused_position);
			player.setVolume(paused_volume);
		}
	}

	@Override
	public void onPause() 
	{
		paused = true;
		current_kill_count=0;

		// Only mutes and records the position; playWhenReady is left as it is, so the player is
		// not paused here.
		if(supports_hardware_codecs && player != null){
			paused_position = player.getCurrentPosition();
			paused_volume = player.getVolume();
			player.setVolume(0);
		}

		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops both tick chains so no callback touches views after destruction; closeAd then does
		// nothing if it already ran.
		handler.removeCallbacks(update_video_ad_progress);
		handler.removeCallbacks(update_interstitial_ad_progress);
		closeAd();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back is swallowed until the ad completes, so the user cannot skip the countdown this
		// way.
		if (completed)
		{
			closeAd();
			super.onBackPressed();
		}
	}

	// Immersive sticky fullscreen: hides status and navigation bars
	private void hideUI() 
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private final int getResource(String _name, String _type)
	{
		// Layouts and ids are resolved by name in the app's package at runtime; getIdentifier
		// returns 0 when no resource has that name.
		return getResources().getIdentifier(_name, _type, getPackageName());
	}
	
	/**
	 * One-shot teardown: it sends the closed event and impression tracking, makes the background
	 * transparent and releases the player. Both cached files are deleted on a background thread,
	 * since link_to_image and link_to_video are local file paths.
	 */
	private void closeAd()
	{
		if (!closed)
		{
			closed = true;

			EventDispatcher.interstitialVideoClosed();
			TrackEvent.dispatchEvent(event_impression);

			if (root_layout != null)
			{
				root_layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}

			// The player is released here on the main thread, as finish() releases it
			if (player != null)
			{
				player.release();
			}

			Thread close_ad_thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					File image = new File(link_to_image);
					image.delete();
					
					File video = new File(link_to_video);
					video.delete();
				}
			});

			close_ad_thread.setPriority(Thread.NORM_PRIORITY);
			close_ad_thread.start();
		}
	}
}
