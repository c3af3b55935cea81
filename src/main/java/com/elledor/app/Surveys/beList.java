/*
 * Plain data holder for a list. The constructor sets the base GUIDs and the entity GUID to empty
 * strings, OptionalListDet to false and Entity to Lists, and leaves JSONGroups and Details null.
 */
package com.elledor.app.Surveys;

import com.elledor.app.General.enumEntities;

import java.util.ArrayList;

import org.json.JSONArray;

public class beList {
	public int ParentID, CompanyID;
	public String GUID, BaseListGUID, JSONFields, JSONProperties, JSONDescriptors, Name;
	public boolean OptionalListDet;
	public String BaseListDetGUID;
	public enumEntities Entity;
	public String EntityGUID;
	
	public JSONArray JSONGroups;
	public ArrayList<beListDet> Details;
	
	public beList() {
		BaseListGUID = "";
		BaseListDetGUID = "";
		OptionalListDet = false;
		Entity = enumEntities.Lists;
		EntityGUID = "";
		JSONGroups = null;
		Details = null;
	}  
}
