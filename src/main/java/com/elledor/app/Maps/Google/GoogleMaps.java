/*
 * Opens MapsActivity as a new task the first time InitializeMaps succeeds on API level 31 or
 * later. Every other map operation returns false without acting.
 */
package com.elledor.app.Maps.Google;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;

import org.json.JSONObject;

public class GoogleMaps implements ICoreMaps 
{
	/**
	 * Set only after a successful launch, so repeated calls return true without opening a second
	 * activity.
	 */
	private boolean initialized = false;
	
	@Override
	public boolean InitializeMaps(JSONObject settings)
	{
		boolean result = true;
		
		try
		{
			// Below API 31 nothing is launched, yet the result stays true.
			if(initialized || Build.VERSION.SDK_INT<31)
				return result;
			
			Context context = Registry.GetInstance().getApplicationContext();
			
			Intent i = new Intent(context, MapsActivity.class);
			// The context comes from the Registry rather than from an Activity, and starting an
			// activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
			initialized = true;
			
		}
		catch (Exception e)
		{
			result = false;
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "Show");
		}
		
		return result;
	}
	
	@Override
	public boolean Show(JSONObject settings) 
	{
		// The settings are ignored, and false is returned even when the activity has just been
		// launched.
		InitializeMaps(null);
		return false;
	}

	@Override
	public boolean Restart(JSONObject settings) {
		return false;
	}

	@Override
	public boolean ShowMarker(JSONObject settings)
	{
		return false;
	}

	@Override
	public boolean ShowRouteTo(JSONObject settings) {
		return false;
	}

	@Override
	public boolean ClearMap() {
		return false;
	}

	@Override
	public boolean NavigateTo(JSONObject settings) {
		return false;
	}

	@Override
	public void CloseMaps(JSONObject settings) {
		
	}

	@Override
	public boolean Command(JSONObject settings) {
		return false;
	}
}
