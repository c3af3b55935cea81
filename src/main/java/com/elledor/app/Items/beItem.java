/*
 * Serializable row data for one item. FilterBy gives the text the list filter searches, and
 * CopyFrom refreshes an existing object from another one.
 */
package com.elledor.app.Items;

import java.io.Serializable;

public class beItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String GUID;
	public int CompanyID;
	public String ItemTypeGUID;
    public String ItemTypeName;
	public String Name;
	public String Title;
    public double Price = 0;
    public double Cost = 0;
	public double Latitude = 0;
	public double Longitude = 0;
    public String JSONValues;
    public String TagUID;
    public int Uploaded = 0;

    public String FilterBy()
    {
        // Lowercased Title, or an empty string when Title is null, so callers never get null.
        if(Title != null)
            return Title.toLowerCase();
        return "";
    }

    /**
     * Copies every field except Price and Cost, which keep their current values; objAux must not
     * be null.
     */
    public void CopyFrom(beItem objAux)
    {
        this.GUID = objAux.GUID;
        this.CompanyID = objAux.CompanyID;
        this.ItemTypeGUID = objAux.ItemTypeGUID;
        this.ItemTypeName = objAux.ItemTypeName;
        this.Name = objAux.Name;
        this.Title = objAux.Title;
        this.Latitude = objAux.Latitude;
        this.Longitude = objAux.Longitude;
        this.JSONValues = objAux.JSONValues;
        this.TagUID = objAux.TagUID;
        this.Uploaded = objAux.Uploaded;
    }
}
