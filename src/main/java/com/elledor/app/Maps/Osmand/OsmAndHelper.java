package com.elledor.app.Maps.Osmand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends commands to an installed OsmAnd through its URI API: each command is an intent on
 * osmand.api://<command>?<params>, started for a result with the request code given at
 * construction. When neither OsmAnd nor OsmAnd+ is installed nothing is started and the listener's
 * osmandMissing is called instead.
 */
public class OsmAndHelper
{
	public interface OnOsmandMissingListener
	{
		void osmandMissing();
	}

	private static final String PREFIX = "osmand.api://";

	// OsmAnd+ is checked first, since it is the default map plug-in.
	private static final String[] OSMAND_PACKAGES = { "net.osmand.plus", "net.osmand" };

	private static final String ADD_MAP_MARKER = "add_map_marker";
	private static final String NAVIGATE = "navigate";
	private static final String NAVIGATE_GPX = "navigate_gpx";
	private static final String RESUME_NAVIGATION = "resume_navigation";

	// Raw GPX content travels as an intent extra, since it does not fit in a URI.
	private static final String PARAM_DATA = "data";

	private final Activity mActivity;
	private final int mRequestCode;
	private final OnOsmandMissingListener mOsmandMissingListener;

	public OsmAndHelper(Activity activity, int requestCode, OnOsmandMissingListener listener)
	{
		this.mActivity = activity;
		this.mRequestCode = requestCode;
		this.mOsmandMissingListener = listener;
	}

	/**
	 * Adds a map marker named name at lat/lon and shows it.
	 */
	public void addMapMarker(double lat, double lon, String name)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("lat", String.valueOf(lat));
		params.put("lon", String.valueOf(lon));
		params.put("name", name);
		sendRequest(ADD_MAP_MARKER, params, null);
	}

	/**
	 * Navigates from the start point to the destination with the given profile ("car",
	 * "bicycle", "pedestrian"). With force false OsmAnd asks before replacing a running route.
	 */
	public void navigate(String startName, double startLat, double startLon, String destName, double destLat, double destLon, String profile, boolean force)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("start_lat", String.valueOf(startLat));
		params.put("start_lon", String.valueOf(startLon));
		params.put("start_name", startName);
		params.put("dest_lat", String.valueOf(destLat));
		params.put("dest_lon", String.valueOf(destLon));
		params.put("dest_name", destName);
		params.put("profile", profile);
		params.put("force", String.valueOf(force));
		sendRequest(NAVIGATE, params, null);
	}

	/**
	 * Navigates along the route of the GPX document given as text.
	 */
	public void navigateRawGpx(boolean force, String data)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("force", String.valueOf(force));
		Map<String, String> extras = new LinkedHashMap<String, String>();
		extras.put(PARAM_DATA, data);
		sendRequest(NAVIGATE_GPX, params, extras);
	}

	/**
	 * Brings OsmAnd up and starts (resumes) the navigation it holds.
	 */
	public void startNavigation()
	{
		sendRequest(RESUME_NAVIGATION, null, null);
	}

	private void sendRequest(String command, Map<String, String> params, Map<String, String> extras)
	{
		String osmandPackage = getInstalledOsmandPackage();
		if (osmandPackage == null)
		{
			mOsmandMissingListener.osmandMissing();
			return;
		}

		Uri.Builder uri = Uri.parse(PREFIX + command).buildUpon();
		if (params != null)
		{
			for (Map.Entry<String, String> param : params.entrySet())
				uri.appendQueryParameter(param.getKey(), param.getValue());
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
		if (extras != null)
		{
			for (Map.Entry<String, String> extra : extras.entrySet())
				intent.putExtra(extra.getKey(), extra.getValue());
		}
		intent.setPackage(osmandPackage);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mActivity.startActivityForResult(intent, mRequestCode);
	}

	private String getInstalledOsmandPackage()
	{
		PackageManager pm = mActivity.getPackageManager();
		for (String packageName : OSMAND_PACKAGES)
		{
			try
			{
				pm.getPackageInfo(packageName, 0);
				return packageName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed, try the next one
			}
		}
		return null;
	}
}
