/*
 * Handles an install broadcast. Unless Data.isAmazon() reports true, it reads the "referrer" extra
 * and saves it to the default shared preferences under the receiving component's package name. It
 * then reports the referrer and app identifiers to a tracking endpoint in a GET request on a
 * background thread. Last, it creates each receiver class named in its own manifest meta-data and
 * calls that object's onReceive with the same context and intent. Failures at each step are logged
 * rather than rethrown.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

public class InstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		Logger.d("AirSelteVel", "InstallReceiver:onReceive - Started");
		
		if (Data.isAmazon())
		{
			Logger.d("AirSelteVel", "InstallReceiver: On Amazon Install Receiver is disabled");
		}
		else
		{
			// The value is null when the intent has no "referrer" extra or no component;
			// trackInstall then sends ref=null.
			String _install_referrer = getReferrer(_context, _intent);
			
			String _bundle_id = Data.getBundleID(_context);
			String _platform = Data.getPlatformName();
			
			String _build_version = Data.getBuilderVersion(_context);				
			String _app_version = Data.getAppVersion(_context);
						
			String _production_app_id = Data.getProductionID(_context);
			
			trackInstall(_context, _bundle_id, _platform, _install_referrer, _build_version, _app_version, _production_app_id);
	
			// Pass the install intent on to every receiver class listed in this receiver's meta-data
			try 
			{
				// GET_META_DATA is required here, because without it metaData comes back null and
				// nothing is forwarded.
				ActivityInfo _activity_info = _context.getPackageManager().getReceiverInfo(new ComponentName(_context, "com.seltevel.ane.AirSelteVel.receivers.InstallReceiver"), PackageManager.GET_META_DATA);
				Bundle _bundle = _activity_info.metaData;
				
				if (_bundle != null)
				{
					Set<String> _keys = _bundle.keySet();
					Iterator<String> _iterator = _keys.iterator();
					
					while (_iterator.hasNext())
					{
						String _key = _iterator.next();
						// Each value is used as a fully qualified class name, and the key itself
						// is ignored.
						String _class_name = _bundle.getString(_key);
								
						// Forwarding is synchronous and follows the bundle's key order. Any
						// exception not caught inside sendBroadcastToReceiver reaches the catch
						// below and skips the remaining entries.
						sendBroadcastToReceiver(_context, _intent, _class_name);							
					}
				}
			}
			catch(Exception e)
			{
				Logger.d("AirSelteVel", "InstallReceiver:onReceive - Exception at passing install referrers");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a fresh instance through the public no-argument constructor and calls onReceive
	 * directly instead of going through the system. The target therefore gets this exact intent
	 * and context, and it is never looked up among registered receivers.
	 */
	private void sendBroadcastToReceiver(Context _context, Intent _intent, String _class_name)
	{
		if (classExists(_context, _class_name))
		{	
			try 
			{
				BroadcastReceiver _receiver = (BroadcastReceiver)Class.forName(_class_name).newInstance();
				_receiver.onReceive(_context, _intent);
			}
			catch (InstantiationException e)
			{
				Logger.d("AirSelteVel", "InstallReceiver:sendBroadcastToReceiver:InstantiationException");
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				Logger.d("AirSelteVel", "InstallReceiver:sendBroadcastToReceiver:IllegalAccessException");
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				Logger.d("AirSelteVel", "InstallReceiver:sendBroadcastToReceiver:ClassNotFoundException");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Class.forName(String) also initializes the class, so static initializers run here before the
	 * instance is created.
	 */
	public boolean classExists(Context _context, String _class_name)
	{
	    try
	    {
	        Class.forName(_class_name);
	        return true;
	    }
	    catch (ClassNotFoundException e)
	    {
	        return false;
	    }
	}
	
	private String getReferrer(Context _context, Intent _intent) 
	{
		String _referer = null;
		
		try
		{
			// With no explicit component, getComponent() is null. The NullPointerException then
			// skips both the read and the save, and null is returned.
			String _app_package = _intent.getComponent().getPackageName();
			_referer = _intent.getStringExtra("referrer");
			
			SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(_context);
			// apply() writes asynchronously, so onReceive does not wait on disk.
			_preference.edit().putString(_app_package, _referer).apply();
		}
		catch (NullPointerException e)
		{
			Logger.d("AirSelteVel", "InstallReceiver:getReferrer:NullPointerException");
			e.printStackTrace();
		}

		return _referer;
	}
	
	private void trackInstall(Context _context, String _bundle_id, String _platform, String _referer, String _build_version, String _app_version, String _production_app_id)
	{
		// Only the referrer is URL-encoded. The id is always appended, even when null (giving
		// id=null), while the other fields are dropped when null. Example: platform "android",
		// referrer "utm_source=a&b" gives ...&platform=android&ref=utm_source%3Da%26b, and
		// encoding keeps the referrer's & and = from splitting it into extra parameters.
		String _base_url = "https://tracker.example/v1/install?";
		_base_url += "id="+_bundle_id;
		
		if (null != _platform)
		{
			_base_url += "&platform="+_platform;
		}
		
		if (null != _build_version)
		{
			_base_url += "&version="+_build_version;
		}
		
		if (null != _app_version)
		{
			_base_url += "&app_version="+_app_version;
		}
		
		if (null != _production_app_id)
		{
			_base_url += "&production_app_id="+_production_app_id;
		}
		
		if (null != _referer)
		{
			try
			{
				_base_url += "&ref="+URLEncoder.encode(_referer, "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.d("AirSelteVel", "InstallReceiver:trackInstall:UnsupportedEncodingException");
				e.printStackTrace();
			}
		}
		else
		{
			_base_url += "&ref=null";
		}
		
		final String _final_url = _base_url;
		Logger.d("AirSelteVel", "InstallReceiver:trackInstall - track url "+_final_url);

		// Receivers run on the main thread, where Android forbids network calls, so the request
		// runs on its own thread.
		Thread t = new Thread(new Runnable() 
		{
            public void run() 
            {
            	try 
            	{
					URL url = new URL(_final_url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					// Reading the response code forces the request to be sent. The code and body
					// are discarded.
					con.getResponseCode();
				}
            	catch (MalformedURLException e) 
            	{
            		Logger.d("AirSelteVel", "InstallReceiver:trackInstall:MalformedURLException");
					e.printStackTrace();
				} 
            	catch (IOException e) 
            	{
            		Logger.d("AirSelteVel", "InstallReceiver:trackInstall:IOException");
					e.printStackTrace();
				}
            	catch(Exception e)
            	{
            		Logger.d("AirSelteVel", "InstallReceiver:trackInstall:Exception");
    				e.printStackTrace();
            	}
            }
		});
		
		// The thread is not joined, so onReceive returns before the request completes.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
}
