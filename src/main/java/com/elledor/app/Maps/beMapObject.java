package com.elledor.app.Maps;

import org.json.JSONObject;

/**
 * Pairs a drawn map object with its type, ID, layer and source JSON; ID, layer and JSON may be
 * absent.
 */
public class beMapObject 
{
	public enumMapObjectType ObjectType;
	public Object MapObject;
	public String MapObjectID;
	public String LayerName;
	public JSONObject JSONMarker;

	public beMapObject(enumMapObjectType pObjectType, String pMapObjectID, Object pMapObject, String pLayerName, JSONObject pJSONMarker)
	{
		//Save master object (either polyline or marker object)
		ObjectType = pObjectType;
		MapObject = pMapObject;

		//Save marker (if any) objectID
		MapObjectID = pMapObjectID;
		//Save layer name (if any)
		LayerName = pLayerName;

		JSONMarker = pJSONMarker;
	}

	public enum enumMapObjectType 
	{
		MARKER(0),
		POLYLINE(1);

	    // Private int field and constructor for values
	    private int id;
	    private enumMapObjectType( final int id ){
	    	this.id = id;
	    }
	    public String getID_AsString()
	    {
	    	// Same id as getID, returned as text.
	    	return String.valueOf(this.id);
	    }
	    public int getID()
	    {
	    	return this.id;
	    }
	    
	 // Map ints to underlying enum 
	    public static enumMapObjectType fromInteger( int idLookUp )
	    {
	          // Unknown ids fall back to MARKER instead of failing.
	          switch ( idLookUp )
	          {
	               case 0 : return enumMapObjectType.MARKER;
	               case 1 : return enumMapObjectType.POLYLINE;
	               default   : return enumMapObjectType.MARKER;
	          }
	    }
	}
}
