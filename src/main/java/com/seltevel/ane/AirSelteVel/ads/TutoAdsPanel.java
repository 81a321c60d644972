package com.seltevel.ane.AirSelteVel.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.ane.AirSelteVel.ads.models.PanelModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;

public class TutoAdsPanel extends TutoAdsBase {
	
	// reference to ui component
	private static ViewGroup ui_panel_group;
	private static ImageView ui_panel_background;
	private static ImageView ui_panel_icon;
	private static TextView ui_panel_top_title;
	private static TextView ui_panel_bottom_title;
	private static ImageView ui_panel_click_area;
	
	// show / hide related
	private static boolean show_when_ready = false;
	private static boolean hide_when_ready = false;
	private static boolean is_animated;
	private static boolean is_hidden = false;
	
	private static AnimatorSet anim_set_idle;
	private static AnimatorSet anim_set_slide_in;
	private static AnimatorSet anim_set_slide_out;
	
	/**
	* Constructor TutoAdsPanel
	**/
	public TutoAdsPanel() {
		super();
		this.type = "panel";
		// These flags are static and shared, so constructing a panel resets any pending show or
		// hide.
		show_when_ready = false;
		hide_when_ready = false;
		is_hidden = false;
	}
	
	/**
	* Load the next available Panel add. Does not display the add
	* 
	* Dispatched events: PANEL_LOADED, PANEL_ERROR, PANEL_NOFILL.
	* @param _activity		The activity in which the Panel will be loaded.
	* @param _context		The context to reference when access assets.
	* @param _vast_url		The url of the vast template.
	*/
	public static void LoadAd(final Activity _activity, final Context _context, final String _vast_url) {
		
		// Check we can load an ad
		if (!CanLoadAd()) {
			
			// Dispatch loaded event as the panel already exist
			if ((loaded_models != null) && (loaded_models.size() >= 1)) {
				// When a load is refused but a model is already cached, callers still receive
				// PANEL_LOADED. This also happens when the refusal is due to a load in progress or
				// the cache being full.
				EventDispatcher.panelLoaded();
			}
			return;
		}
		
		// is_loading is set before the thread starts and cleared on every exit path inside it, so
		// CanLoadAd refuses overlapping loads.
		is_loading = true;
		Thread _thread = new Thread(new Runnable() {
			public void run() {
				
				try {
					// Load VAST
					VASTModel _vast_model = TutoAdsBase.LoadVAST(_activity, _context, _vast_url);
					
					// A missing or unfilled VAST response is reported as no-fill, not as an error.
					if (_vast_model == null || _vast_model.failedToFill()) {
						is_loading = false;
						EventDispatcher.panelNofill();
						return;
					} else {
						
						// Prepare to load model
						final PanelModel _panel_model = new PanelModel(_context, _vast_model, TutoAds.connection_speed_limit);
						
						// Make sure model is valid
						if (PanelModelIsValid(_panel_model)) {
							// Models are appended; ShowAd and the click handler always use the
							// first one.
							loaded_models.add(_panel_model);
							is_loading = false;
							EventDispatcher.panelLoaded();
							
							TrackEvent.dispatchEvent(_panel_model.tracker.getEventLink("ad_loaded"));
						} else {
							is_loading = false;
						}
					}
					
				} catch (Exception _e) {
					// Any exception during loading or model creation is reported as a panel error.
					EventDispatcher.panelError("Failed to load panel");
					is_loading = false;
				}
			}
		});
		_thread.setPriority(Thread.NORM_PRIORITY);
		_thread.start();
	}
	
	/**
	* Show the next available panel ad if loaded
	* 
	* @param _activity		The activity in which the Panel will be loaded.
	* @param _context		The context to reference when access assets.
	* @param _animated		Whether the panel add is animated when show/hide.
	**/
	public static void ShowAd(final Activity _activity, final Context _context, final boolean _animated) {
		
		// Make as wanted and store anim parameter
		show_when_ready = true;
		hide_when_ready = false;
		is_animated = _animated;
		
		// Make sure we can show panel
		if (!CanShowAd(_activity, _context)) {
			return;
		}
		// The show request is cleared only once CanShowAd passes. If a panel is still in the
		// content view, for example while sliding out, the request stays pending and
		// RemovePanelAssets replays it.
		show_when_ready = false;
		
		// Load asset from apk
		LayoutInflater _layout_inflater = _activity.getLayoutInflater();
		View _view_panel = null;
		if (Data.isTablet(_activity)) {
			_view_panel = _layout_inflater.inflate(getResource(_context, "activity_panel_button_tablet_default", "layout"), null, false);
		} else {
			_view_panel = _layout_inflater.inflate(getResource(_context, "activity_panel_button_phone_default", "layout"), null, false);
		}
		// The panel covers the whole content view; IsPanelInScene detects it through the
		// panel_background id.
		_activity.addContentView(_view_panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Store ref to area of interest
		ui_panel_background = (ImageView)_view_panel.findViewById(getResource(_context, "panel_background", "id"));
		ui_panel_icon = (ImageView)_view_panel.findViewById(getResource(_context, "panel_icon", "id"));
		ui_panel_top_title = (TextView)_view_panel.findViewById(getResource(_context, "panel_top_title", "id"));
		ui_panel_bottom_title = (TextView)_view_panel.findViewById(getResource(_context, "panel_top_bottom", "id"));
		ui_panel_click_area = (ImageView)_view_panel.findViewById(getResource(_context, "panel_click_area", "id"));
		
		// Store ref to group container
		ui_panel_group = (ViewGroup)ui_panel_background.getParent();
		
		// Assign image to icon
		ui_panel_icon.setImageBitmap(BitmapFactory.decodeFile(loaded_models.get(0).file_dir_image));
		
		// Assign listener to click area
		ui_panel_click_area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The model is read from the list at click time, not captured when the panel was
				// shown.
				OpenStore(_context, loaded_models.get(0).click_through, loaded_models.get(0).click_through_alternative, loaded_models.get(0).tracker.getEventLink("base_ad_click"));
				EventDispatcher.panelClick();
			};
		});
		
		// Everything went fine, dispatch event
		EventDispatcher.panelShow();
		
		// Dispatch ad impression if it was actually show
		TrackEvent.dispatchEvent(loaded_models.get(0).tracker.getEventLink("base_ad_impression"));
		
		// Check animation requirement; the panel counts as hidden until it has slid in
		if (_animated) {
			// HideAd returns early while is_hidden is true, leaving hide_when_ready set. The
			// slide-in end listener then clears is_hidden and calls HideAd, so a hide requested
			// mid-slide runs once the panel has arrived.
			is_hidden = true;
			AnimatePanelIn(_activity, _context);
		} else {
			is_hidden = false;
		}
	}
	
	/**
	* Hide the currently shown panel ad
	**/
	public static void HideAd(final Activity _activity, final Context _context, final boolean _animated) {
		
		// Mark as wanted and store anim parameter
		hide_when_ready = true;
		show_when_ready = false;
		is_animated = _animated;
		if (is_hidden) {
			return;
		}
		
		// Mark as hidden and clear pending requests
		is_hidden = true;
		show_when_ready = false;
		hide_when_ready = false;
		
		// Check animation is required
		if (_animated) {
			AnimatePanelOut(_activity, _context);
		} else {
			RemovePanelAssets(_activity, _context);
		}
	}
	
	/**
	* Check if another panel ad can be cached
	**/
	private static boolean CanLoadAd() {
		// A load is allowed only while the cache has room. For example, cache_limit 2 with 1
		// cached model allows one more.
		if ((TutoAds.initialized) && (!is_loading) && (loaded_models != null) && (cache_limit > loaded_models.size())) {
			return true;
		}
		
		return false;
	}
	
	/**
	* Check if a panel model is valid and can be shown
	* @param _model		An object based on the PanelModel class.
	**/
	private static boolean PanelModelIsValid(PanelModel _model) {
		// Make sure provided model has an icon
		if (_model.getImageLink() != null) {
			// Make sure icon is cached and is a file
			File _image = new File(_model.getImageLink());
			if (_image.exists() && _image.exists() && !_image.isDirectory()) {
				// Make sure amoung click through link is valid
				if ((_model.getClickThroughLink() != null) && !_model.getClickThroughLink().equals("")) {
					return true;
				} else {
					EventDispatcher.panelError("Interstitial click link is null or empty");
				}
				
			} else {
				EventDispatcher.panelError("Panel icon not cached");
			}
		} else {
			EventDispatcher.panelError("link to panel icon is null");
		}
		
		// If not valid, it mean it encountered an error
		return false;
	}
	
	private static void RemovePanelAssets(Activity _activity, Context _context) {
		
		// Find root view group
		ViewGroup _view_group = (ViewGroup)_activity.findViewById(android.R.id.content);
		ViewGroup _panel_group = null;
		ImageView _panel_background = (ImageView)_view_group.findViewById(getResource(_context, "panel_background", "id"));
		ImageView _panel_icon = (ImageView)_view_group.findViewById(getResource(_context, "panel_icon", "id"));
		TextView _panel_top_title = (TextView)_view_group.findViewById(getResource(_context, "panel_top_title", "id"));
		TextView _panel_top_bottom = (TextView)_view_group.findViewById(getResource(_context, "panel_top_bottom", "id"));
		ImageView _panel_click_area = (ImageView)_view_group.findViewById(getResource(_context, "panel_click_area", "id"));
		
		if (_panel_icon != null) {
			_panel_icon.clearAnimation();
			((ViewManager)_panel_icon.getParent()).removeView(_panel_icon);
		}
		if (_panel_top_title != null) {
			_panel_top_title.clearAnimation();
			((ViewManager)_panel_top_title.getParent()).removeView(_panel_top_title);
		}
		if (_panel_top_bottom != null) {
			_panel_top_bottom.clearAnimation();
			((ViewManager)_panel_top_bottom.getParent()).removeView(_panel_top_bottom);
		}
		if (_panel_background != null) {
			_panel_background.clearAnimation();
			// The group is captured before the background is removed, because getParent() no
			// longer returns the group afterwards. The group itself is removed last.
			_panel_group = (ViewGroup)_panel_background.getParent();
			((ViewManager)_panel_background.getParent()).removeView(_panel_background);
		}
		if (_panel_click_area != null) {
			_panel_click_area.clearAnimation();
			((ViewManager)_panel_click_area.getParent()).removeView(_panel_click_area);
		}
		if (_panel_group != null) {
			_panel_group.clearAnimation();
			((ViewManager)_panel_group.getParent()).removeView(_panel_group);
		}
		
		// Clear link to assets
		ui_panel_background  = null;
		ui_panel_icon = null;
		ui_panel_top_title = null;
		ui_panel_bottom_title = null;
		ui_panel_click_area = null;
		ui_panel_group = null;
		
		// Delete animations
		if (anim_set_idle != null) {
			anim_set_idle.removeAllListeners();
			// Listeners are removed before end() so the idle end listener does not restart the
			// loop or call AnimatePanelIdle while the views are being torn down.
			anim_set_idle.end();
			anim_set_idle.cancel();
			anim_set_idle = null;
		}
		if (anim_set_slide_out != null) {
			anim_set_slide_out.removeAllListeners();
			anim_set_slide_out.end();
			anim_set_slide_out.cancel();
			anim_set_slide_out = null;
		}
		
		// Check user just want to re show the add
		if (show_when_ready) {
			// This replays a ShowAd that was refused because the previous panel was still on
			// screen. It uses the animation flag stored by the latest show or hide call.
			ShowAd(_activity, _context, is_animated);
		}
	}
	
	
	private static boolean CanShowAd(Activity _activity, Context _context) {
		// Make sure there is a panel to show
		if ((loaded_models == null) || (loaded_models.size() == 0)) {
			return false;
		}
		
		// Make sure panel is not displayed
		if (IsPanelInScene(_activity, _context)) {
			return false;
		}
		return true;
	}
	
	private static boolean IsPanelInScene(Activity _activity, Context _context) {
		
		// Find root view group
		ViewGroup _view_group = (ViewGroup)_activity.findViewById(android.R.id.content);
		ImageView _panel_background = (ImageView)_view_group.findViewById(getResource(_context, "panel_background", "id"));
		
		// Check if panel can be found on this view group recursively
		if (_panel_background != null) {
			return true;
		}
		
		return false;
	}
	
	private static void AnimatePanelIn(final Activity _activity, final Context _context) {
		// Make sure assets are valid
		if (ui_panel_group == null || ui_panel_background == null) {
			return;
		}
		
		final float _panel_slide_in_start_pos_y = ConvertDpToPx(220, _context);
		// This slides up from 220 dp below, overshoots to -50, bounces to 20 and settles at 0,
		// taking 1000 + 260 + 150 = 1410 ms. Only the start offset is converted from dp; -50 and
		// 20 are raw pixels.
		ObjectAnimator _animation_1 = ObjectAnimator.ofFloat(ui_panel_group, "translationY", _panel_slide_in_start_pos_y, -50);
		_animation_1.setRepeatCount(0);
		_animation_1.setDuration(1000);
		
		ObjectAnimator _animation_2 = ObjectAnimator.ofFloat(ui_panel_group, "translationY", 20);
		_animation_2.setRepeatCount(0);
		_animation_2.setDuration(260);
		
		ObjectAnimator _animation_3 = ObjectAnimator.ofFloat(ui_panel_group, "translationY", 0);
		_animation_3.setRepeatCount(0);
		_animation_3.setDuration(150);
		
		anim_set_slide_in = new AnimatorSet();
		anim_set_slide_in.play(_animation_1).before(_animation_2);
		anim_set_slide_in.play(_animation_2).before(_animation_3);
		anim_set_slide_in.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				anim_set_slide_in.removeAllListeners();
				anim_set_slide_in.end();
				anim_set_slide_in.cancel();
				anim_set_slide_in = null;
				is_hidden = false;
				
				if (hide_when_ready) {
					HideAd(_activity, _context, is_animated);
				} else {
					PreAnimatePanelIdle();
				}
			};
		});
		anim_set_slide_in.start();
	}
	
	private static void PreAnimatePanelIdle() {
		// Make sure assets are valid
		if (ui_panel_group == null || ui_panel_background == null || ui_panel_bottom_title == null) {
			return;
		}
		
		// Rotation pivots on the background's pivot, offset by its position inside the group, so
		// the whole group swings around the background.
		ui_panel_group.setPivotX(ui_panel_background.getX() + ui_panel_background.getPivotX());
		ui_panel_group.setPivotY(ui_panel_background.getY() + ui_panel_background.getPivotY());
		
		// A single 0 to 10 swing leads into the repeating idle loop.
		ObjectAnimator _animation_1 = ObjectAnimator.ofFloat(ui_panel_group, "rotation", 0, 10);
		_animation_1.setInterpolator(new LinearInterpolator());
		_animation_1.setRepeatCount(0);
		_animation_1.setDuration(400);
		
		// Create Animation Set to play multiple at a time
		anim_set_idle = new AnimatorSet();
		anim_set_idle.play(_animation_1);
		anim_set_idle.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				anim_set_idle.removeAllListeners();
				anim_set_idle.end();
				anim_set_idle.cancel();
				anim_set_idle = null;
				
				AnimatePanelIdle();
			};
		});
		anim_set_idle.start();
	}
	
	private static void AnimatePanelIdle() {
		// Make sure assets are valid
		if (ui_panel_group == null || ui_panel_background == null || ui_panel_bottom_title == null) {
			return;
		}
		
		ui_panel_group.setPivotX(ui_panel_background.getX() + ui_panel_background.getPivotX());
		ui_panel_group.setPivotY(ui_panel_background.getY() + ui_panel_background.getPivotY());
		
		// A single value animates from the current rotation. The first pass starts at 10 left by
		// PreAnimatePanelIdle, later passes at 10 left by _animation_2, so the panel swings 10 to
		// -10 to 10.
		ObjectAnimator _animation_1 = ObjectAnimator.ofFloat(ui_panel_group, "rotation", -10);
		_animation_1.setInterpolator(new LinearInterpolator());
		_animation_1.setRepeatCount(0);
		_animation_1.setDuration(800);
		
		ObjectAnimator _animation_2 = ObjectAnimator.ofFloat(ui_panel_group, "rotation", 10);
		_animation_2.setInterpolator(new LinearInterpolator());
		_animation_2.setRepeatCount(0);
		_animation_2.setDuration(800);
		
		ObjectAnimator _animation_3 = ObjectAnimator.ofFloat(ui_panel_bottom_title, "alpha", 0.0f, 1.0f);
		_animation_3.setInterpolator(new DecelerateInterpolator());
		_animation_3.setRepeatCount(1);
		_animation_3.setDuration(800);
		
		// Create Animation Set to play multiple at a time
		anim_set_idle = new AnimatorSet();
		anim_set_idle.playTogether(_animation_1, _animation_3);
		// _animation_1 and _animation_3 start together, then _animation_2 follows. _animation_3
		// repeats once, so the title fades in twice: 800 ms + 800 ms = 1600 ms, matching the two
		// 800 ms swings.
		anim_set_idle.play(_animation_1).before(_animation_2);
		anim_set_idle.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!is_hidden) {
					// The idle loop restarts itself after every pass until is_hidden is set.
					// HideAd sets is_hidden before sliding out, so the loop stops at the end of
					// the current pass.
					anim_set_idle.start();
				}
			};
		});
		anim_set_idle.start();
	}
	
	private static void AnimatePanelOut(final Activity _activity, final Context _context) {
		// Make sure assets are valid
		if (ui_panel_group == null || ui_panel_background == null) {
			// Without view references there is nothing to animate, so the assets are removed at
			// once.
			RemovePanelAssets(_activity, _context);
			return;
		}
		
		final float _panel_slide_out_start_pos_y = ConvertDpToPx(220, _context);
		// The panel slides down 220 dp over 1000 ms, back to the slide-in start offset, before
		// removal.
		ObjectAnimator _animation_1 = ObjectAnimator.ofFloat(ui_panel_group, "translationY", 0, _panel_slide_out_start_pos_y);
		_animation_1.setRepeatCount(0);
		_animation_1.setDuration(1000);
		
		anim_set_slide_out = new AnimatorSet();
		anim_set_slide_out.play(_animation_1);
		anim_set_slide_out.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				RemovePanelAssets(_activity, _context);
			};
		});
		anim_set_slide_out.start();
	}
}
