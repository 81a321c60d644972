/*
 * Full-screen Activity that shows one image ad, with the image file path, store and web
 * click-through URLs and tracking links passed as intent extras. It looks up its layout and views
 * by name at run time and sends an impression when created. A tap on the image opens the store. On
 * close or back, it notifies listeners once and deletes the image file on a background thread.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

import java.io.File;

public class TutoAdsInterstitial extends Activity
{
	// Data
	private String link_to_image;
	private String url_store;
	private String url_web;
	private String event_impression;
	private String event_click;

	/**
	 * Makes closeAd act only once, so the close event and the file deletion do not repeat if both
	 * the close button and back are used.
	 */
	private boolean closed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		closed = false;

		link_to_image = getIntent().getStringExtra("link_to_image");
		url_store = getIntent().getStringExtra("click_through");
		url_web = getIntent().getStringExtra("click_through_alternative");
		event_impression = getIntent().getStringExtra("event_impression");
		event_click = getIntent().getStringExtra("event_click");

		// A name missing from the host app's resources resolves to 0, and setContentView(0) throws
		// a resource-not-found error.
		setContentView(getResource("activity_interstitial_default", "layout"));
		ImageView ad_image = (ImageView) findViewById(getResource("interstitial_default_ad_image", "id"));
		// decodeFile returns null for an unreadable path, which leaves the image view empty.
		ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));

		TrackEvent.dispatchEvent(event_impression);
	}

	/**
	 * A public method taking a View is the form that a layout's android:onClick attribute binds
	 * to; each branch compares the view's id with an id resolved by name.
	 */
	public void onClick(View _view)
	{
		int res_id = _view.getId();

		if (res_id == getResource("interstitial_default_ad_image", "id"))
		{
			// The store is opened and the click tracking link passed on before listeners hear of
			// the click.
			TutoAdsBase.OpenStore(this, url_store, url_web, event_click);
			EventDispatcher.interstitialClicked();
		}
		else if (res_id == getResource("interstitial_default_btn_close", "id"))
		{
			closeAd();
			// closeAd runs before finish, so the close event is sent even though the activity is
			// going away.
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		closeAd();
		// closeAd runs before super, which finishes the activity.
		super.onBackPressed();
	}

	private final int getResource(String _name, String _type)
	{
		// getIdentifier returns 0 when no resource has that name and type.
		return getResources().getIdentifier(_name, _type, getPackageName());
	}

	private void closeAd()
	{
		if (!closed)
		{
			closed = true;

			EventDispatcher.interstitialClosed();

			Thread close_ad_thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The path comes from the intent extra; the result of delete is not checked.
					File image = new File(link_to_image);
					image.delete();
				}
			});

			close_ad_thread.setPriority(Thread.NORM_PRIORITY);
			close_ad_thread.start();
		}
	}
}
