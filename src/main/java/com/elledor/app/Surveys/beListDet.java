/*
 * Data holder for one list entry, with a field-by-field copy and a lowercase search key.
 */
package com.elledor.app.Surveys;

public class beListDet {
	public int CompanyID;
	public String GUID, ListGUID, Name, JSONValues, Title;
	public String TagUID, BaseListDetGUID, BaseListDetName, GroupValue;
	public boolean Checked;
	
	public beListDet() {
		GUID = "";
		TagUID = "";
		BaseListDetGUID = "";
		BaseListDetName = "";
		Checked = false;
	}
	
	/**
	 * Copies every field except GroupValue, which keeps this object's own value. The source must
	 * not be null, because it is dereferenced directly.
	 */
	public void CopyFrom(beListDet beListDetCopy) { 
		this.GUID = beListDetCopy.GUID;
		this.CompanyID = beListDetCopy.CompanyID;
		this.ListGUID = beListDetCopy.ListGUID;
		this.Name = beListDetCopy.Name;
		this.JSONValues = beListDetCopy.JSONValues;
		this.Title = beListDetCopy.Title;
		
		this.TagUID = beListDetCopy.TagUID;
		this.BaseListDetGUID = beListDetCopy.BaseListDetGUID;
		this.BaseListDetName = beListDetCopy.BaseListDetName;
	    this.Checked = beListDetCopy.Checked;
	}
	
	/**
	 * Joins the lowercased Title and Name with no separator, with null parts counting as empty:
	 * Title "Ab" and Name "Cd" give "abcd".
	 */
	public String FilterBy() {
		StringBuilder sb = new StringBuilder();
		sb.append(Title!=null?Title.toLowerCase():"");
		sb.append(Name!=null?Name.toLowerCase():"");
		return sb.toString();
	}
}
