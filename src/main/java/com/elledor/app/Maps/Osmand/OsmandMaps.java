/*
 * Routes ICoreMaps requests to an OsmAndHelper, which the constructor builds from the Registry's
 * current Activity. Marker, route and navigation calls read coordinates and names from the
 * settings JSON and pass them on to the helper. ShowRouteTo first turns a list of points into GPX
 * text. Each call catches its own exceptions and reports failure as false. The class is also the
 * helper's missing-app listener and responds with a dialog that offers the OsmAnd store page.
 */
package com.elledor.app.Maps.Osmand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;

import org.json.JSONArray;
import org.json.JSONObject;

public class OsmandMaps implements ICoreMaps, OsmAndHelper.OnOsmandMissingListener
{
	private OsmAndHelper mOsmAndHelper = null;
	private int REQUEST_OSMAND_API = 1001;
	private int REQUEST_NAVIGATE_GPX_RAW_DATA = 1002;
	private int REQUEST_SHOW_GPX_RAW_DATA = 1003;
	private int REQUEST_NAVIGATE_GPX_URI = 1004;
	private int REQUEST_SHOW_GPX_URI = 1005;
	private String AUTHORITY = "net.osmand.osmandapidemo.fileprovider";


	public OsmandMaps()
	{
		try{
			// The helper is built only when CurrentContext holds an Activity. Otherwise
			// mOsmAndHelper stays null, so each later helper call throws, is caught, and returns
			// false. Exceptions thrown here are swallowed.
			Object c = Registry.GetInstance().GetAttribute("CurrentContext");
			if(c!=null && c instanceof Activity){
				mOsmAndHelper = new OsmAndHelper((Activity) c, REQUEST_OSMAND_API, this);
			}
		}
		catch(Exception e){
		}
	}



	@Override
	public boolean InitializeMaps(JSONObject settings) {
		return false;
	}

	@Override
	public boolean Show(JSONObject settings) 
	{
		boolean result = false;
		
		try
		{
			// The settings are ignored, and the result is true whenever startNavigation returns
			// without throwing.
			mOsmAndHelper.startNavigation();
			result = true;
		}
		catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean Restart(JSONObject settings) {
		// Reports success without touching the helper.
		return true;
	}
	
	@Override
	public void CloseMaps(JSONObject settings) {}

	@Override
	public boolean ShowMarker(JSONObject settings)
	{
		boolean result = false;
		
		try
		{
			// Latitude, Longitude and Name are all required. A missing key makes getDouble or
			// getString throw JSONException, so the method returns false and no marker is added.
			mOsmAndHelper.addMapMarker(settings.getDouble("Latitude"), settings.getDouble("Longitude"), settings.getString("Name"));
			result = true;
		}
		catch (Exception e) 
		{
		}
		
		return result;
	}

	@Override
	public boolean ShowRouteTo(JSONObject settings) 
	{
		boolean result = false;
		
		try
		{
			// A null settings object returns false without calling the helper. A missing Points
			// key throws in getJSONArray and also gives false.
			if(settings!=null){
				JSONArray points = settings.getJSONArray("Points");
				String gpx = "";
				if(points!=null){
					String rpt = "";
					for(int i = 0; i<points.length(); i++)
					{
						JSONObject point = points.getJSONObject(i);
						// Each point becomes one rtept, with coordinates written by Java's double
						// formatting. For example, Latitude 40.5, Longitude -3.25 and Name "A&B"
						// give <rtept lat="40.5" lon="-3.25"><name>A&amp;B</name></rtept>.
						rpt+="<rtept lat=\""+point.getDouble("Latitude")+"\" lon=\""+point.getDouble("Longitude")+"\"><name>"+escapeXml(point.getString("Name"))+"</name></rtept>";
					}
					
					// The route name is optional: without a Name key the GPX holds an empty name
					// element. An empty Points array yields a route that has a name and no rtept
					// entries.
					gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.0\"><name>Markers</name><rte><name>"+(settings.has("Name")?escapeXml(settings.getString("Name")):"")+"</name>"+rpt+"</rte></gpx>";
				}
				// The assembled GPX goes straight to the helper as raw text, and no file is
				// written.
				mOsmAndHelper.navigateRawGpx(false, gpx);
				result = true;
			}
		}
		catch (Exception e) {
		}
		
		return result;
	}

	// Escapes text placed inside GPX elements so names cannot break the XML
	private static String escapeXml(String text)
	{
		if(text==null)
			return text;
		// "&" must be replaced first, or the "&" inside "&lt;" and "&gt;" would be escaped a
		// second time. Only element text goes through here, so quotes are left as is.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public boolean ClearMap() {
		return false;
	}

	@Override
	public boolean NavigateTo(JSONObject settings) 
	{
		boolean result = false;
		
		try
		{
			// The start point is labelled "My Location" at MyLatitude/MyLongitude, and the
			// destination uses Name, Latitude and Longitude with the car profile. All five keys
			// must be present, or the call fails and false is returned.
			mOsmAndHelper.navigate("My Location", settings.getDouble("MyLatitude"), settings.getDouble("MyLongitude"), settings.getString("Name"), 
					settings.getDouble("Latitude"), settings.getDouble("Longitude"), "car", false);
			result = true;
		}
		catch (Exception e) 
		{
		}
		
		return result;
	}
	
	@Override
	public void osmandMissing() {
		try
		{
			Registry reg = Registry.GetInstance();
			// show dialog to ask user to get OsmAnd from Google Play
			new AlertDialog.Builder((Context) reg.GetAttribute("MainContext"))
					.setTitle(reg.getString(R.string.osmand_unavailable_title))
					.setMessage(reg.getString(R.string.osmand_unavailable_message))
					.setPositiveButton(reg.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						// OK opens the OsmAnd listing through a market URI, using the Registry's
						// MainContext.
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setData(Uri.parse("market://details?id=net.osmand"));
							Registry reg = Registry.GetInstance();
							// With no app able to handle the market URI, startActivity throws, and
							// the error is published instead of crashing the dialog callback.
							try
							{
								((Context) reg.GetAttribute("MainContext")).startActivity(i);
							}
							catch (Exception e)
							{
								ExceptionsManager.Publish(e, OsmandMaps.class.getSimpleName(), "osmandMissing");
							}
						}
					})
					.setNegativeButton(reg.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog and installs nothing.
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.show();
		}
		catch (Exception e) 
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "osmandMissing");
		}
		
	}

	@Override
	public boolean Command(JSONObject settings) {
		return false;
	}

}
