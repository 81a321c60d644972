/*
 * Plays a full-screen rewarded video ad from local files with ExoPlayer, or shows a still image
 * with a 15-second countdown when Data.supports_hardware_codecs is false or playback falls too far
 * behind wall-clock time. onCreate reads file paths, click-through URLs and tracking strings from
 * the launching Intent and picks one of the two paths. Handler runnables then tick the progress
 * bar and countdown text, reading state that the lifecycle and UI callbacks write: paused,
 * is_pop_up_visible, completed, elapsed_time and ad_last_update_timestamp. When the video ends it
 * swaps to an end screen, and when the countdown ends it reveals the close button. The close
 * button reports completion only after one of these has set completed; closeAd reports the close
 * once and deletes both ad files.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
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

public class TutoAdsRewardedVideo extends Activity {

	/**
	 * Length of the image countdown in milliseconds; update_interstitial_ad_progress compares
	 * elapsed_time against it.
	 */
	private static final int DEFAULT_INTERSTITIAL_TIME = 15000;
	/**
	 * Number of one-second ticks the ad may stay paused while Data.inForeground reports true
	 * before it gives up with an error. That is about 150 seconds, and onPause and onResume reset
	 * the count.
	 */
	private static final int KILL_COUNTER = 150;

	private SimpleExoPlayer player;
	private PlayerView player_view;
	private RelativeLayout root_layout;
	ImageView btn_close, btn_close_bg;
	private ImageView btn_install, loader, btn_close_wob, footer_bar, pop_up_bg, pop_up, pop_up_btn_close, pop_up_btn_continue;
	private ProgressBar progress_bar;
	private TextView progress_text;
	private String link_to_image, link_to_video, url_store, url_web;
	private Boolean is_video_closeable, footer_visible, completed, paused;
	private String event_impression, event_click, event_video_start, event_video_first_quartile, event_video_midpoint, event_video_third_quartile,
						event_video_completed, event_video_pause, event_video_mute, event_video_fullscreen, event_error;
	private Bitmap ad_image;
	private int duration, video_height, video_width, current_kill_count;
	private Handler handler;
	/**
	 * closed makes closeAd run its side effects only once, even though onDestroy, the close
	 * buttons and back press all call it.
	 */
	private boolean closed = false, supports_hardware_codecs, loader_deinitialized;
	private boolean is_pop_up_visible = false;
	/**
	 * paused_position and paused_volume are saved in onPause and restored in onResume, so playback
	 * resumes at the same spot with the same volume.
	 */
	private long ad_last_update_timestamp, paused_position;
	/**
	 * Milliseconds of wall-clock time the ad has been shown unpaused and without the pop-up. It is
	 * built from the gap since ad_last_update_timestamp on each tick.
	 */
	private double elapsed_time;
	private float paused_volume;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Created before either path starts, because both runnables and the player listener post
		// to it.
		handler = new Handler();
		footer_visible = true;
		loader_deinitialized = false;
		completed = false;
		paused_volume = 1.0f;
		elapsed_time = 0.0; 

		// The path is chosen once here; videoHasRenderIssue can still switch a running video to
		// the image path later.
		supports_hardware_codecs = Data.supports_hardware_codecs;	

		link_to_video =  getIntent().getStringExtra("link_to_video");
		link_to_image =  getIntent().getStringExtra("link_to_image");
		url_store =  getIntent().getStringExtra("click_through");
		url_web =  getIntent().getStringExtra("click_through_alternative");
		duration   = getIntent().getIntExtra("video_duration", 30);
		event_error   = getIntent().getStringExtra("event_error");
		
		//Tracking events
		event_impression   = getIntent().getStringExtra("event_impression");
		event_click   = getIntent().getStringExtra("event_click");
		event_video_start   = getIntent().getStringExtra("event_video_start");
		event_video_first_quartile   = getIntent().getStringExtra("event_video_first_quartile");
		event_video_midpoint   = getIntent().getStringExtra("event_video_midpoint");
		event_video_third_quartile   = getIntent().getStringExtra("event_video_third_quartile");
		event_video_completed   = getIntent().getStringExtra("event_video_completed");
		event_video_pause   = getIntent().getStringExtra("event_video_pause");
		event_video_mute   = getIntent().getStringExtra("event_video_mute");
		event_video_fullscreen   = getIntent().getStringExtra("event_video_fullscreen");
		
		is_video_closeable   = getIntent().getBooleanExtra("is_video_closeable", false);
		// A value of -1 makes recalculateVideoFrame return early, so the player view keeps the
		// default layout PlayerView is created with.
		video_height   = getIntent().getIntExtra("video_height", -1);
		video_width   = getIntent().getIntExtra("video_width", -1);
	
		// Order matters here. initPlayer adds the player view to root_layout before
		// setContentView, and the views are only looked up after it. progress_text must be found
		// before initCloseableVideo, which hides it.
		if(supports_hardware_codecs) {
			initLayout(true);
			// initLayout leaves root_layout null after an OutOfMemoryError, having already
			// reported it and called finish.
			if(root_layout == null)
				return;
			initPlayer();
			setContentView(root_layout);
			progress_bar = (ProgressBar)findViewById(getResource("rewarded_video_default_progress_bar", "id"));
			progress_text = (TextView)findViewById(getResource("rewarded_video_default_progress_text", "id"));	
			footer_bar = (ImageView)findViewById(getResource("rewarded_video_default_footer_bar", "id"));
			btn_install = (ImageView)findViewById(getResource("rewarded_video_default_btn_install", "id"));	
			loader = (ImageView)findViewById(getResource("rewarded_video_default_loader", "id"));
			initCloseableVideo();
			progress_bar.setProgress(0);
			ad_last_update_timestamp = System.currentTimeMillis();
			// Decodes the end-screen image on a background thread so that showEndScreen can
			// usually use it without decoding it then.
			decodeAdImage();
			startObjPulsate(btn_install);
		} else {			
			initRewardedInterstitial();
		}
	}

	@Override protected void onStart() {
		
		super.onStart();
		// initPlayer prepares with playWhenReady false; playback begins here, after onCreate has
		// finished building the views.
		if(player != null)
			player.setPlayWhenReady(true);
	}
	
	/**
	 * Hides the loading overlay once, the first time the player has a content position past zero.
	 * The loader_deinitialized flag makes later ticks return at once.
	 */
	private void deinitializeLoader() {
		if (loader_deinitialized || loader == null || player == null || player.getContentPosition() <= 0)
			return;
		
		loader_deinitialized = true;	
		loader.setClickable(false);
		loader.setFocusable(false);
		loader.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Video tick. It runs every 100 ms while playing and every second while paused.
	 * onPlayerStateChanged restarts it each time the player becomes ready.
	 */
	Runnable update_video_ad_progress = new Runnable() {      	     
		@Override public void run() {

			if(player == null)
				return;
			
			// While paused, the timestamp keeps moving so the paused time is never added to
			// elapsed_time later.
			if(paused) {
				ad_last_update_timestamp = System.currentTimeMillis();
				if(Data.inForeground(getApplicationContext())) {
					// Once this limit is reached, the ad reports an error and finishes instead of
					// waiting any longer to resume.
					if(current_kill_count >= KILL_COUNTER) {
						EventDispatcher.rewardedVideoError("Failed to resume");
						finish();
						return;
					} else {
						current_kill_count++;
					}
				}
				handler.postDelayed(update_video_ad_progress, 1000);
			} else {
				
				// Time with the pop-up open is not counted, but the timestamp below still
				// advances, so that time is dropped rather than deferred.
				if(!paused && !is_pop_up_visible)
					elapsed_time += (System.currentTimeMillis() - ad_last_update_timestamp);
		
		    	ad_last_update_timestamp = System.currentTimeMillis();
		    	deinitializeLoader();
		    	
		    	// A position of zero means playback has not really started, so time spent
		    	// buffering is not held against the codec check.
		    	if(player.getContentPosition() == 0)
		    		elapsed_time = 0;
				
				// When playback lags, the player is released and nulled before switching. Ticks
				// already queued then return at the null check. elapsed_time is reset so the image
				// countdown starts from zero.
				if(videoHasRenderIssue(elapsed_time, player.getContentPosition())) {
					elapsed_time = 0;
					player.release();
					player = null;
					initRewardedInterstitial();
				} else {	        		
					if(elapsed_time > 0) {
						// Progress is in thousandths of the video. For example, position 7500 ms
						// of 30000 ms gives 0.25 × 1000 = 250.
						double _progress = player.getCurrentPosition()/(double)player.getDuration()*1000;
						progress_bar.setProgress((int)_progress);
        	    		progress_text.setText(timeLeft());
					}	
					
					// Once completed is set by showEndScreen or finish, the loop stops posting
					// itself.
					if(!completed)	
		    			handler.postDelayed(update_video_ad_progress, 100);	
				}
			}
      	}
	};

	/**
	 * Image countdown tick, once a second. It stops posting itself when the countdown reaches its
	 * end.
	 */
	Runnable update_interstitial_ad_progress = new Runnable() {      	     
		@Override public void run() {	
			
			if(paused) {
				ad_last_update_timestamp = System.currentTimeMillis();
				if(Data.inForeground(getApplicationContext())) {	
					if(current_kill_count >= KILL_COUNTER) {
						EventDispatcher.rewardedVideoError("Failed to resume");
						finish();
						return;
					} else {
						current_kill_count++;
					}
				}
				handler.postDelayed(update_interstitial_ad_progress, 1000);	
			} else {
				elapsed_time += (System.currentTimeMillis() - ad_last_update_timestamp);
	    		ad_last_update_timestamp = System.currentTimeMillis();
				// Example: elapsed_time 4000 gives 4000 / 15000 ≈ 0.267, so the bar shows 266 and
				// the text shows (15000 − 4000 + 1000) / 1000 = 12.
				double _progress = elapsed_time/(double)DEFAULT_INTERSTITIAL_TIME;	
				progress_bar.setProgress((int)(_progress * 1000));
	    		progress_text.setText(String.valueOf((int)((DEFAULT_INTERSTITIAL_TIME - elapsed_time + 1000)/1000.0))); 
	    		// When progress reaches 1, showCloseButton sets completed, and the loop ends here
	    		// without posting again.
	    		if(_progress >= 1)
	    			showCloseButton();
	    		else
	    			handler.postDelayed(update_interstitial_ad_progress, 1000);
			}
		}
	};
	
	/**
	 * Builds the still-image layout, either at startup or after a playback lag, and starts the
	 * countdown. Views missing from the layout end the activity with an error.
	 */
	private void initRewardedInterstitial() {
		
		initLayout(false);
		if(root_layout == null)
			return;
		setContentView(root_layout);
		
		ImageView _ad_view = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_ad_image", "id"));
		btn_close = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_btn_close", "id"));
		btn_close_bg = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_btn_close_bg", "id"));
		progress_bar = (ProgressBar)findViewById(getResource("rewarded_video_default_progress_bar", "id"));
		progress_text = (TextView)findViewById(getResource("rewarded_video_default_progress_text", "id"));	

		// getResource returns 0 for a name it cannot find, and findViewById then returns null, so
		// this catches a layout without these ids.
		if(btn_close == null || btn_close_bg == null || progress_bar == null || progress_text == null) {	
			EventDispatcher.rewardedVideoError("btn_close, btn_close_bg, progress_bar or progress_text is null");
			finish();
		} else {	
			progress_bar.setProgress(0);
			btn_close.setVisibility(View.INVISIBLE);
			btn_close_bg.setVisibility(View.INVISIBLE);		
			_ad_view.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
			// The timestamp is set just before the first tick, so the first interval counts only
			// from this point.
			ad_last_update_timestamp = System.currentTimeMillis();
			handler.post(update_interstitial_ad_progress);
		}
	}
	
	/**
	 * Inflates one of four layouts: phone or tablet, each in a video or an image-only variant. The
	 * screen is kept on for the whole ad.
	 */
	private void initLayout(boolean _supports_hardware_codecs) {
		
		LayoutInflater layout_inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
			
			if(_supports_hardware_codecs) {
				if(!Data.isTablet(this))
					root_layout = (RelativeLayout)layout_inflater.inflate(getResource("activity_rewarded_video_phone_default", "layout"), null);
				else
					root_layout = (RelativeLayout)layout_inflater.inflate(getResource("activity_rewarded_video_tablet_default", "layout"), null);
			} else	{
				if(!Data.isTablet(this))
					root_layout = (RelativeLayout)layout_inflater.inflate(getResource("activity_rewarded_video_phone_no_codecs_default", "layout"), null);
				else
					root_layout = (RelativeLayout)layout_inflater.inflate(getResource("activity_rewarded_video_tablet_no_codecs_default", "layout"), null);
			}
		} catch (OutOfMemoryError e) {
			EventDispatcher.rewardedVideoError("initLayout: Out Of Memory Exception");
			finish();
		}
	}
	
	/**
	 * Sets up the close button and pop-up for the video path. The pop-up parts start hidden, and
	 * the close button shows only when the Intent allows closing early; in that case it replaces
	 * the countdown text.
	 */
	private void initCloseableVideo() {
		
		btn_close_wob = (ImageView)findViewById(getResource("rewarded_video_default_btn_close_wo_b", "id"));
		pop_up_bg = (ImageView)findViewById(getResource("rewarded_video_default_pop_up_bg", "id"));
		pop_up = (ImageView)findViewById(getResource("rewarded_video_default_pop_up", "id"));
		pop_up_btn_close = (ImageView)findViewById(getResource("rewarded_video_default_pop_up_btn_close", "id"));
		pop_up_btn_continue = (ImageView)findViewById(getResource("rewarded_video_default_pop_up_btn_continue", "id"));
		
		btn_close_wob.setVisibility(View.INVISIBLE);
		pop_up_bg.setVisibility(View.INVISIBLE);
		pop_up.setVisibility(View.INVISIBLE);
		pop_up_btn_close.setVisibility(View.INVISIBLE);
		pop_up_btn_continue.setVisibility(View.INVISIBLE);
		
		btn_close_wob.setClickable(false);
		
		if(is_video_closeable) {
			progress_text.setVisibility(View.INVISIBLE);
			btn_close_wob.setVisibility(View.VISIBLE);
			btn_close_wob.setClickable(true);
		}	
	}	
	
	/**
	 * Pauses playback and slides the confirmation pop-up in from one screen height above. Only the
	 * continue button starts pulsing, and only once its slide ends. The install button's pulse is
	 * replaced by a zero-intensity one.
	 */
	private void showPopUp() {
		
		is_pop_up_visible = true;
		player.setPlayWhenReady(false);

		Animation _animation = new AlphaAnimation(0, 1);
		_animation.setInterpolator(new DecelerateInterpolator());
		_animation.setDuration(250);
		pop_up_bg.startAnimation(_animation);
		pop_up_bg.setVisibility(View.VISIBLE);
		
		pop_up.setVisibility(View.VISIBLE);
		pop_up_btn_close.setVisibility(View.VISIBLE);
		pop_up_btn_continue.setVisibility(View.VISIBLE);
		
		pop_up_bg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				closePopUp();
			}
		});
		
		pop_up_btn_close.setOnClickListener(new View.OnClickListener() {
			// Closes without dispatching rewardedVideoCompleted, so leaving through the pop-up
			// does not report the ad as completed.
			@Override public void onClick(View v) {
				closeAd();
				finish();
			}
		});	
		
		pop_up_btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				closePopUp();
			}
		});	
		
		slideVerticalAnimation(pop_up, -Data.getScreenHeight(this), 0, 300, false);
		slideVerticalAnimation(pop_up_btn_close, -Data.getScreenHeight(this), 0, 300, false);
		slideVerticalAnimation(pop_up_btn_continue, -Data.getScreenHeight(this), 0, 300, true);
		
		pop_up_bg.setClickable(true);
		pop_up.setClickable(true);
		pop_up_btn_close.setClickable(true);
		pop_up_btn_continue.setClickable(true);
		
		if(footer_visible)
			pulseInAnimation(btn_install, 0, 100);
	}
	
	/**
	 * Reverses showPopUp. The background fades out and is hidden only when the fade ends. The
	 * pop-up slides back up, playback resumes, and the install pulse restarts if the footer is
	 * shown.
	 */
	private void closePopUp() {
		
		if(is_pop_up_visible) {
			
			Animation _animation = new AlphaAnimation(1, 0);
			_animation.setInterpolator(new DecelerateInterpolator());
			_animation.setDuration(250);
			_animation.setAnimationListener(new AnimationListener() {			
				@Override public void onAnimationStart(Animation arg0) {}			
				@Override public void onAnimationRepeat(Animation arg0) {}		
				@Override public void onAnimationEnd(Animation arg0) {
					pop_up_bg.setVisibility(View.INVISIBLE);
				}
			});
			pop_up_bg.startAnimation(_animation);
		
			slideVerticalAnimation(pop_up, 0, -Data.getScreenHeight(this), 300, false);
			slideVerticalAnimation(pop_up_btn_close, 0, -Data.getScreenHeight(this), 300, false);
			slideVerticalAnimation(pop_up_btn_continue, 0, -Data.getScreenHeight(this), 300, false);
			
			pop_up.setOnClickListener(null);
			pop_up_btn_close.setOnClickListener(null);
			pop_up_btn_continue.setOnClickListener(null);
			
			player.setPlayWhenReady(true);
			
			pop_up_bg.setClickable(false);
			pop_up.setClickable(false);
			pop_up_btn_close.setClickable(false);
			pop_up_btn_continue.setClickable(false);
			
			is_pop_up_visible = false;
			
			if(footer_visible)
				startObjPulsate(btn_install);
		}
	}
	
	/**
	 * Creates the player and view, sizes the view to the video, and inserts it at index 0 so the
	 * overlay views from the layout draw on top. It prepares the local file without starting
	 * playback.
	 */
	private void initPlayer() {
		
		BandwidthMeter _bandwidth_meter = new DefaultBandwidthMeter();
		TrackSelection.Factory _video_track_selection_factory = new AdaptiveTrackSelection.Factory(_bandwidth_meter);
		TrackSelector _track_selector = new DefaultTrackSelector(_video_track_selection_factory);

		player = ExoPlayerFactory.newSimpleInstance(this, _track_selector);

		player_view = new PlayerView(this);
		recalculateVideoFrame(player_view);

		player_view.setPlayer(player);
		root_layout.addView(player_view, 0);

		DataSource.Factory _data_source_factory = new DefaultDataSourceFactory(this,
				Util.getUserAgent(this, "CloudinaryExoplayer"));
		
		ExtractorsFactory _extractors_factory = new DefaultExtractorsFactory();

		Uri _video_uri = Uri.parse(link_to_video);
		MediaSource _video_source = new ExtractorMediaSource(_video_uri, _data_source_factory, _extractors_factory, null, null);

		player.addListener(new Player.EventListener() {
			@Override public final void onLoadingChanged(boolean isLoading) {}
			@Override public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
			@Override public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
			// Any playback error ends the ad with an error event instead of falling back to the
			// image.
			@Override public final void onPlayerError(ExoPlaybackException error) {
				EventDispatcher.rewardedVideoError("Player error");
				finish();
			}
			@Override public final void onSeekProcessed() {}
			@Override public final void onPositionDiscontinuity(int reason) {}
			@Override public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
			@Override public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				
				if (playbackState == Player.STATE_ENDED)
					showEndScreen();
				
				if (playbackState == Player.STATE_READY) {
					// Removes the pending tick before posting, so going back to READY after a
					// buffering pause never starts a second loop.
					handler.removeCallbacks(update_video_ad_progress);
					handler.post(update_video_ad_progress);
				}
			}
			@Override public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
			@Override public final void onRepeatModeChanged(int repeatMode) {}
		});

		player.prepare(_video_source);
		player.setPlayWhenReady(false);
		
	}
	
	/**
	 * Fits the video to the real screen size without distortion, centred. It builds a frame scaled
	 * to the screen width and one scaled to the screen height, then lets frameSelector pick one.
	 */
	private void recalculateVideoFrame(PlayerView _video_frame) {
		
		if(video_height < 0 || video_width < 0)
			return;
		
		Point _screen_size = new Point();
		Display _display = getWindowManager().getDefaultDisplay(); 		
		_display.getRealSize(_screen_size); 	
		
	    double _video_aspect = video_width / (double) video_height;	
	    Point _scaled_to_width = new Point(_screen_size.x, (int) (_screen_size.x / _video_aspect));
	    Point _scaled_to_height = new Point((int) (_screen_size.y * _video_aspect), _screen_size.y);	    
	    Point _recalculated_frame = frameSelector(_screen_size, _scaled_to_width, _scaled_to_height);
	    
		RelativeLayout.LayoutParams _layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		_layout_params.width = _recalculated_frame.x;
		_layout_params.height = _recalculated_frame.y;
		_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		_video_frame.setLayoutParams(_layout_params);
	}
	
	/**
	 * Keeps the frame that overflows the screen less. On a tie it keeps the height-scaled one.
	 * Example, 2340×1080 screen with 1920×1080 video: width-scaled is 2340×1316 with score −236,
	 * height-scaled is 1920×1080 with score 0, and −236 ≤ 0 picks 1920×1080.
	 */
	private Point frameSelector(Point _screen_size, Point _scaled_to_width, Point _scaled_to_height) {
		
		int _scaled_to_width_score = frameFitScore(_screen_size, _scaled_to_width);
		int _scaled_to_height_score = frameFitScore(_screen_size, _scaled_to_height);
		
		return _scaled_to_width_score <= _scaled_to_height_score ? _scaled_to_height : _scaled_to_width;
	}
	
	/**
	 * Returns 0 when the frame fits. Otherwise it returns a negative sum of the pixels by which it
	 * exceeds the screen in each dimension, so a higher score means a better fit.
	 */
	private int frameFitScore(Point _screen_size, Point _frame_size) {
		
		int _score = 0;
		
		if(_screen_size.x < _frame_size.x) {
			int _diff = _screen_size.x - _frame_size.x;
			_score += _diff;
		}
		
		if(_screen_size.y < _frame_size.y) {
			int _diff = _screen_size.y - _frame_size.y;
			_score += _diff;
		}
		
		return _score;
	}
	
	// Playback lagging far behind wall-clock time marks hardware codecs as unsupported
	private boolean videoHasRenderIssue(double _elapsed_time, long _player_possition) {
		
		// A paused ad or an open pop-up stops the player on purpose, so neither counts as lag.
		if(paused || is_pop_up_visible) 
			return false;
		
		// Needs more than 5 s shown and a position below 35% of that time. For example, 6000 ms
		// shown with position 2000 gives 0.35 × 6000 = 2100 > 2000, which is a render issue. The
		// saved preference affects later launches.
		if(_elapsed_time > 5000 && 0.35 * _elapsed_time > _player_possition) {
			Data.setBoolSharedPref("supports_hardware_codecs", false);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ends the image countdown. Setting completed here lets the close button and back press report
	 * completion.
	 */
	private void showCloseButton() {

		completed = true;
		progress_bar.setVisibility(View.INVISIBLE);
		progress_text.setVisibility(View.INVISIBLE);	
		btn_close.setVisibility(View.VISIBLE);
		btn_close_bg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Replaces the whole content view with the end-screen layout, so earlier view fields no longer
	 * point at visible views. btn_install is looked up again from the new layout before it pulses.
	 */
	private void showEndScreen() {

		if(footer_visible)
			pulseInAnimation(btn_install, 0, 100);
		
		completed = true;	
		
		if(!Data.isTablet(this)) 
			setContentView(getResource("activity_rewarded_video_phone_end_screen_default", "layout"));
		else 
			setContentView(getResource("activity_rewarded_video_tablet_end_screen_default", "layout"));

		ImageView _ad_view = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_ad_image", "id"));
		btn_install = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_btn_install", "id"));	
		startObjPulsate(btn_install);

		// Uses the bitmap from decodeAdImage if that thread has finished. Otherwise it decodes the
		// file on the main thread.
		if(ad_image != null) 
			_ad_view.setImageBitmap(ad_image);
		else 
			_ad_view.setImageBitmap(BitmapFactory.decodeFile(link_to_image));	
	}
	
	private void decodeAdImage() {
	
		// Writes ad_image from a background thread, and showEndScreen reads it without
		// synchronisation. An OutOfMemoryError just leaves it null.
		Thread _thread = new Thread(new Runnable() {
			@Override public void run() {
				try {
					ad_image = BitmapFactory.decodeFile(link_to_image);		 			
				} catch(OutOfMemoryError E) {}
			}
		});
		
		_thread.setPriority(Thread.NORM_PRIORITY);
		_thread.start();	
	}
	
	/**
	 * Rounds the seconds left up by adding one after truncating. Example: 22500 ms left gives
	 * 22.5, which becomes 22 + 1 = 23.
	 */
	private String timeLeft() {
		
		double _diff = (player.getDuration() - player.getCurrentPosition())/1000.0;
		int _time_left = (int)(_diff) + 1;
		return String.valueOf(_time_left);
	}
	
	/**
	 * Dispatches clicks by comparing the view id with ids looked up by name. The overlay toggles
	 * the footer, the install button or ad image opens the store, the close buttons close, and the
	 * early-close button opens the pop-up.
	 */
	public void onClick(View _view) {
		
		int _res_id = _view.getId();	
		
		if (_res_id == getResource("rewarded_video_default_player_overlay", "id")) {
			animateFooter();
		} else if(_res_id == getResource("rewarded_video_default_btn_install", "id")
				|| _res_id == getResource("rewarded_video_end_screen_default_btn_install", "id")
				|| _res_id == getResource("rewarded_video_end_screen_default_ad_image", "id")) { 	
			openStore();	
		} else if (_res_id == getResource("rewarded_video_end_screen_default_btn_close_bg", "id")
				|| _res_id == getResource("rewarded_video_end_screen_default_btn_close", "id")) {	
			// Reports completion only after the video end screen or the image countdown has set
			// completed.
			if(completed)
				EventDispatcher.rewardedVideoCompleted();
			closeAd();
			finish();
		} else if (_res_id == getResource("rewarded_video_default_btn_close_wo_b", "id")) {
			showPopUp();
		}
	}
	
	/**
	 * Slides the footer and install button down by the footer's measured height, or back up. They
	 * are clickable only while shown, and the install button pulses again once it slides back in.
	 */
	private void animateFooter() {
			
		if(footer_bar != null && btn_install != null) {					
			int _height = footer_bar.getMeasuredHeight();
			
			if(footer_visible) {		
				footer_visible = false;
				slideVerticalAnimation(footer_bar, 0, _height, 250, false);
				slideVerticalAnimation(btn_install, 0, _height, 250, false);	
			} else {					
				footer_visible = true;	
				slideVerticalAnimation(footer_bar, _height, 0, 250, false);
				slideVerticalAnimation(btn_install, _height, 0, 250, true);
			}	
			footer_bar.setClickable(footer_visible);
			btn_install.setClickable(footer_visible);
		}
	}
	
	/**
	 * Opens the store URL if an app can handle it, and otherwise the web URL. The web fallback is
	 * reached only through the catch, so it runs only when url_store is set but cannot be opened.
	 * The click is reported only when an activity is about to start.
	 */
	private void openStore() {
				
		try {
			
			if(url_store != null) {
				
				Intent _action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));		
				if(isCallable(_action_intent)) {
					EventDispatcher.rewardedVideoClicked();
					TrackEvent.dispatchEvent(event_click);
					startActivity(_action_intent);
				} else {
					throw new ActivityNotFoundException();
				}
			}
			
		} catch (ActivityNotFoundException activityNotFound) {
			
			if(url_web != null) {
				
				Intent _action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));		
				if(isCallable(_action_intent)) {
					EventDispatcher.rewardedVideoClicked();
					TrackEvent.dispatchEvent(event_click);
					startActivity(_action_intent);
				}
			}
		}
	}
	
	/**
	 * True when at least one activity can handle the intent as a default action.
	 */
	private boolean isCallable(Intent intent) {
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Moves the view vertically by the given offsets. fillAfter keeps it drawn at the end
	 * position, since the animation does not move the view itself. Callers toggle clickability
	 * themselves, and the last flag starts the view's pulse when the slide ends.
	 */
	public void slideVerticalAnimation(final View _view, int _from_y, int _to_y, int _duration, final boolean _anim_after_end) {

		if(_view != null) {
			
			TranslateAnimation animate = new TranslateAnimation(0, 0, _from_y, _to_y);
			animate.setDuration(_duration);	
			animate.setFillAfter(true);	
								
			animate.setAnimationListener(new AnimationListener() {			
				@Override public void onAnimationStart(Animation arg0) {}			
				@Override public void onAnimationRepeat(Animation arg0) {}		
				@Override public void onAnimationEnd(Animation arg0) {
								
					if(_anim_after_end)
						startObjPulsate(_view);
					
				}
			});
			_view.startAnimation(animate);		
		}
	}
	
	public void pulsateAnimation(View _view, float _intensity, int _duration) {
		
		pulseInAnimation(_view, _intensity, _duration);
	}
	
	/**
	 * Scales the view about its centre from 1 to 1 + intensity, for example 1.0 to 1.05 over 500
	 * ms. It then calls pulseOutAnimation, which calls back here. The loop runs until another
	 * animation is started on the view.
	 */
	public void pulseInAnimation(final View _view, final float _intensity, final int _duration) {
		
		if(_view != null) {
			
			Animation animate = new ScaleAnimation(1.0f, 1.0f + _intensity, 1.0f, 1.0f + _intensity, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									
			animate.setAnimationListener(new AnimationListener() {			
				@Override public void onAnimationStart(Animation arg0) {}			
				@Override public void onAnimationRepeat(Animation arg0) {}		
				@Override public void onAnimationEnd(Animation arg0) {
								
					pulseOutAnimation(_view, _intensity, _duration);
					
				}
			});
			
			animate.setDuration(_duration);	
			animate.setFillAfter(true);	
			_view.startAnimation(animate);		
		}
	}
	
	public void pulseOutAnimation(final View _view, final float _intensity, final int _duration) {
		
		if(_view != null) {
			
			Animation animate = new ScaleAnimation(1.0f + _intensity, 1.0f, 1.0f + _intensity, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									
			animate.setAnimationListener(new AnimationListener() {			
				@Override public void onAnimationStart(Animation arg0) {}			
				@Override public void onAnimationRepeat(Animation arg0) {}		
				@Override public void onAnimationEnd(Animation arg0) {
								
					pulseInAnimation(_view, _intensity, _duration);
					
				}
			});
			
			animate.setDuration(_duration);	
			animate.setFillAfter(true);	
			_view.startAnimation(animate);		
		}
	}
	
	
	/**
	 * Picks which field to pulse from the view's id rather than pulsing the passed view. Both
	 * install-button ids resolve to the current btn_install field, and any other id does nothing.
	 */
	private void startObjPulsate(View _view) {
		
		int _res_id = _view.getId();	
		
		if(_res_id == getResource("rewarded_video_default_btn_install", "id")) {
			pulsateAnimation(btn_install, 0.05f, 500);
		} else if(_res_id == getResource("rewarded_video_default_pop_up_btn_continue", "id")) {
			pulsateAnimation(pop_up_btn_continue, 0.05f, 500);
		} else if(_res_id == getResource("rewarded_video_end_screen_default_btn_install", "id")) {
			pulsateAnimation(btn_install, 0.05f, 500);
		}
	}
	
	/**
	 * Resizes the video frame for the new screen shape. It only does this on the video path, where
	 * player_view exists.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			if(player_view != null) {
				recalculateVideoFrame(player_view);
				root_layout.invalidate();
			}
		} else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {	
			if(player_view != null) {
				recalculateVideoFrame(player_view);
				root_layout.invalidate();
			}
		}  
	}
	
	@Override public void finish() {

		// Setting completed here also stops the video tick from posting itself again.
		completed = true;
		if(player != null)
			player.release();
		super.finish();
	}
	
    @Override public void onResume() {
    
        // A fresh resume restarts the count of the wait-while-paused limit.
        current_kill_count = 0;
        super.onResume();
        
        hideUI();
        
        paused = false;
        if(supports_hardware_codecs && player != null) {
        	// Restores the position and volume saved in onPause. On the first resume
        	// paused_position is still 0.
        	player.seekTo(paused_position);
        	player.setVolume(paused_volume);
        }
        
        // onStart has just set playWhenReady to true, so an open pop-up needs playback stopped
        // again here.
        if(is_pop_up_visible)
			player.setPlayWhenReady(false);
    }

    @Override public void onPause() {
        
    	// The ticks read paused to stop counting time, and the player is muted until onResume
    	// restores the saved volume.
    	paused = true;
        current_kill_count = 0;
        if(supports_hardware_codecs && player != null) {
        	paused_position = player.getCurrentPosition();
        	paused_volume = player.getVolume();
        	player.setVolume(0);
        }
        super.onPause();
    }
    
	@Override protected void onDestroy() {
		
		// Removes both tick loops so no runnable runs against the destroyed activity.
		handler.removeCallbacks(update_video_ad_progress);
		handler.removeCallbacks(update_interstitial_ad_progress);
		closeAd();
		super.onDestroy();
	}
	
	@Override public void onBackPressed() {
		
		// Back does nothing until the ad is completed; after that it reports completion and
		// closes.
		if(completed) {
		  	EventDispatcher.rewardedVideoCompleted();	
		  	closeAd();
			super.onBackPressed();
		}
	}
	
	@SuppressLint("InlinedApi")
	private void hideUI() {	
		
	    // Immersive sticky mode hides the status and navigation bars; they return only briefly
	    // when the user swipes from an edge.
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/**
	 * Looks up resource ids by name at run time within this app's package; an unknown name gives
	 * 0.
	 */
	private final int getResource(String _name, String _type) {
		
		return getResources().getIdentifier(_name, _type, getPackageName());
	}
	
	/**
	 * Reports the close and the impression, then deletes both ad files. The deletion runs on a
	 * low-priority thread so the main thread does not wait on file I/O.
	 */
	private void closeAd() {
		
		if(closed)
			return;
					
		closed = true;
		EventDispatcher.rewardedVideoClosed();	
		TrackEvent.dispatchEvent(event_impression);
		
		// The player is released here on the main thread, as finish() releases it
		if (player != null) {
			player.release();
		}
					
		Thread _thread = new Thread(new Runnable() {
			@Override public void run() {
				
				File _image = new File(link_to_image);
				_image.delete();

				File _video = new File(link_to_video);
				_video.delete();

			}
		});
		
		_thread.setPriority(Thread.MIN_PRIORITY);
		_thread.start();
	}
}
