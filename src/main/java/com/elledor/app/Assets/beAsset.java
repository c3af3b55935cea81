/*
 * Holds one asset's fields as a serializable record; FilterBy builds a lowercase search key and
 * CopyFrom copies every field from another asset.
 */
package com.elledor.app.Assets;

import java.io.Serializable;

public class beAsset implements Serializable  {
	private static final long serialVersionUID = 1L;
	/*Properties.************************************************/
	/* Entity Properties.*/
	public String GUID;
	public int CompanyID;
	public String AssetTypeGUID;
	public String AssetTypeName;
	public String LocationGUID;
	public String LocationName;
	public String Name;
	public String Make;
	public String Model;
	public String SerialNumber;
	public String Title;
	/**
	 * Coordinates start at 0.0, and PathID and Path start empty, so an asset that is never given
	 * them reads as zero or empty rather than null.
	 */
	public double Latitude = 0.0;
	public double Longitude = 0.0;
	public String JSONValues;
	public String TagUID;
	public String PathID="";
	public String Path="";
    public int Uploaded = 0;

	/** Entity Filterable Properties.*/
	public String FilterBy() {
		// Joins the lowercase Title, Name and LocationName with no separator, skipping null or
		// empty ones; Title "Pump" and Name "P1" give "pumpp1", and all three missing give "".
		String v = "";
		if (Title != null && !Title.equals("")) v += Title.toLowerCase();
		if (Name != null && !Name.equals("")) v += Name.toLowerCase();
		if (LocationName != null && !LocationName.equals("")) v += LocationName.toLowerCase();
		return v;
	}

	public void CopyFrom(beAsset p) {
		// Copies field by field; p must not be null.
		this.GUID = p.GUID;
		this.CompanyID = p.CompanyID;
		this.AssetTypeGUID = p.AssetTypeGUID;
		this.AssetTypeName = p.AssetTypeName;
		this.LocationGUID = p.LocationGUID;
		this.LocationName = p.LocationName;
		this.Name = p.Name;
		this.Make = p.Make;
		this.Model = p.Model;
		this.SerialNumber = p.SerialNumber;		
		this.Title = p.Title;
		this.Latitude = p.Latitude;
		this.Longitude = p.Longitude;
		this.JSONValues = p.JSONValues;
		this.TagUID = p.TagUID;

		this.PathID = p.PathID;
		this.Path = p.Path;
        this.Uploaded = p.Uploaded;
	}

	
}
