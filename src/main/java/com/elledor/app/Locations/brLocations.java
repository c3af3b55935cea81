/*
 * A thin layer over daLocations for location and location type data. Each method creates a new
 * daLocations, passes its arguments through unchanged and lets any exception propagate.
 */
package com.elledor.app.Locations;

import core.controls.beBinaryResource;
import core.gps.beAddress;

import java.util.ArrayList;

import org.json.JSONArray;

public class brLocations {
	
	public ArrayList<beLocation> GetLocations(Integer CompanyID,String LocationTypeGUID) throws Exception{
		// Short form of the overload below, with limit, offset and query all passed as null.
		return new daLocations().GetLocations(CompanyID, LocationTypeGUID,null,null,null);
	}

	public ArrayList<beLocation> GetLocations(Integer CompanyID,String LocationTypeGUID,Integer limit, Integer offset, String query) throws Exception{
		return new daLocations().GetLocations(CompanyID, LocationTypeGUID,limit,offset,query);
	}

	public beLocation GetLocation(String GUID) throws Exception{
		return new daLocations().GetLocation(GUID);
	}

	public beLocationType GetLocationType(String GUID) throws Exception{
		return new daLocations().GetLocationType(GUID);
	}

	public ArrayList<beLocationType> GetLocationTypes(int companyID) throws Exception{
		return new daLocations().GetLocationTypes(companyID);
	}
	
	
    /**
     * The new flag, address and documents are all passed through together with the location and
     * its JSON values.
     */
    public boolean UpdateLocation(beLocation aLocation, JSONArray aJSONValues,boolean isNew, beAddress aAddress,ArrayList<beBinaryResource> aDocuments) throws Exception{
    	return new daLocations().UpdateLocation(aLocation,aJSONValues,isNew, aAddress, aDocuments);
    }
    
    public boolean DeleteLocation(String GUID) throws Exception{
    	return new daLocations().DeleteLocation(GUID);
    }
    
	/**
	 * Returns plain Objects for the generic list adapter in POISelector, which casts each one to
	 * beLocation.
	 */
	public ArrayList<Object> GetPOIs(Integer CompanyID,String LocationTypeGUID) throws Exception{
		return new daLocations().GetPOIs(CompanyID, LocationTypeGUID);
	}
}
