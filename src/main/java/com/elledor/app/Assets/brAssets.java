/*
 * Passes each asset query and update straight through to a new daAssets instance; it adds no logic
 * of its own beyond filling in defaults.
 */
package com.elledor.app.Assets;

import core.controls.beBinaryResource;

import java.util.ArrayList;

import org.json.JSONArray;

public class brAssets {

	
	public brAssets(){
		
	}

	/*Metodos GET.*/
	public ArrayList<beAsset> GetAssets(Integer CompanyID, String LocationGUID, String AssetTypeGUID, Integer LoadCount, Integer Offset, String FindBy) throws Exception{
		return new daAssets().GetAssets(CompanyID, LocationGUID, AssetTypeGUID, LoadCount, Offset, FindBy);
	}
	
	/**
	 * Shorter overload that passes null for LoadCount, Offset and FindBy, leaving those options
	 * unset in daAssets.
	 */
	public ArrayList<beAsset> GetAssets(Integer CompanyID, String LocationGUID, String AssetTypeGUID) throws Exception{
		return new daAssets().GetAssets(CompanyID, LocationGUID, AssetTypeGUID, null, null, null);
	}

	public beAsset GetAsset(String AssetGUID) throws Exception{
		return new daAssets().GetAsset(AssetGUID);
	}
	
	public ArrayList<beAssetType> GetAssetTypes(int CompanyID) throws Exception{
		return new daAssets().GetAssetTypes(CompanyID);
	}
	
	public beAssetType GetAssetType(String AssetTypeGUID) throws Exception{
		return new daAssets().GetAssetType(AssetTypeGUID);
	}
	
	/* PUT.*/
	public boolean UpdateAsset(beAsset Asset,JSONArray jsAssetFields,boolean IsNew, ArrayList<beBinaryResource> AI, JSONArray jsDescriptors) throws Exception{
		// Returns whatever daAssets reports for the save, and exceptions from it propagate to the
		// caller.
		return new daAssets().UpdateAsset(Asset,jsAssetFields,IsNew, AI, jsDescriptors);
	}
}
