/*
 * Business layer for map data. Raw tracking reads and deletes pass straight to a new daMaps each
 * call. GetTeamLocation builds a JSON request with the stored token and device ID and asks the
 * remote Devices API for team positions.
 */
package com.elledor.app.Maps;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumDataType;
import core.sync.MobileSync;
import core.sync.beApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class brMaps 
{
	public ArrayList<beRawData> GetRawData() throws Exception
	{
		daMaps daMaps_ = new daMaps();
		return daMaps_.GetRawData();
	}

	/**
	 * This function will delete data on local DB for this module
	 */
	public boolean DeleteRawData() throws Exception
	{
		daMaps daMaps_ = new daMaps();
		return daMaps_.DeleteRawData();
	}

	public JSONArray GetTeamLocation(String deviceID) throws Exception
	{
		JSONArray locations = null;

		try
		{
			Registry registry_ = Registry.GetInstance();

			//Full schema object
			JSONObject objSchema_ = new JSONObject();
			// The token comes from the Registry attributes under the name Token; key, f1 and id
			// fix which module info the API returns, and lan carries the device ID.
			objSchema_.put("tkn", registry_.GetAttributeAsString("Token"));
			objSchema_.put("key", "TEAM_LOCATION");
			objSchema_.put("f1", "");
			objSchema_.put("id", "-1");
			objSchema_.put("lan", deviceID);

			MobileSync mobile = new MobileSync();
			beApiResponse apiResult = mobile.RestCall("Devices", "GetModuleInfo", objSchema_, enumDataType.JSONArrayValue);
			// Any response code other than Ok leaves locations null, so callers must handle null
			// as well as an array.
			if (apiResult.Code == beApiResponse.enumResponseCode.Ok)
			{
				// The cast relies on the JSONArrayValue type requested above; a different Data
				// type throws ClassCastException into the catch.
				locations = (JSONArray)apiResult.Data;
			}
		}
		catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetTeamLocation");
		}
		
		return locations;
	}
}
