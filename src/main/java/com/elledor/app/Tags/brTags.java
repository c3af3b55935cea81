/*
 * Thin business layer over daTags for tag holders, holder types and actions. Each method builds a
 * fresh daTags and returns its result unchanged, so no state is kept between calls. Exceptions
 * from the data layer reach the caller. SaveScanHistory is the one exception to this: it swallows
 * any failure and reports it as false.
 */
package com.elledor.app.Tags;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.gps.beAddress;

import java.util.ArrayList;

public class brTags {
    public brTags()
    {

    }

    public ArrayList<beHolderType> GetHolderTypes(int iCompanyID) throws Exception
    {
        return new daTags().GetHolderTypes(iCompanyID);
    }

    public beHolderType GetHolderTypeAndFields(String strHolderTypeGUID) throws Exception {
        return new daTags().GetHolderTypeAndFields(strHolderTypeGUID);
    }

    public beHolderType GetHolderTypeAndFields_FromTagHolder(String strTagHolderGUID) throws Exception {
        return new daTags().GetHolderTypeAndFields_FromTagHolder(strTagHolderGUID);
    }

    public ArrayList<beTagHolder> GetTagHolders(int iCompanyID, String strLocationGUID) throws Exception
    {
        return new daTags().GetTagHolders(iCompanyID, strLocationGUID);
    }

    /**
     * The current holder's GUID goes to daTags together with the tag UID; any use of it in the
     * lookup happens there, not here.
     */
    public ArrayList<beTagHolder> GetTagHoldersFromTag(String strTagUID, String strCurrentTagHolderGUID) throws Exception {
        return new daTags().GetTagHoldersFromTag(strTagUID, strCurrentTagHolderGUID);
    }

    public beTagHolder GetTagHolder(String strGUID) throws Exception
    {
        return new daTags().GetTagHolder(strGUID);
    }

    /**
     * All arguments, including the address and the photo list, go to daTags as given. This layer
     * adds no validation, so empty or null values reach the data layer unchanged.
     */
    public boolean SaveTagHolder(String strTagHolderGUID, String strLocationGUID, String strHolderTypeGUID, String strName, String strDescription, String strJSONFields, beAddress address, ArrayList<beBinaryResource> photos, String strTagUID) throws Exception {
        return new daTags().SaveTagHolder(strTagHolderGUID, strLocationGUID, strHolderTypeGUID, strName, strDescription, strJSONFields, address, photos, strTagUID);
    }

    public boolean ReplaceTag(String strTagHolderGUID, String strTagUID) throws Exception {
        return new daTags().ReplaceTag(strTagHolderGUID, strTagUID);
    }

    public boolean ExistsTagHolders(String strLocationGUID) throws Exception {
        return new daTags().ExistsTagHolders(strLocationGUID);
    }

    /**
     * Deletion is delegated whole; the returned boolean is whatever daTags reports.
     */
    public boolean DeleteTagHolder(String strTagHolderGUID) throws Exception
    {
        return new daTags().DeleteTagHolder(strTagHolderGUID);
    }

    public ArrayList<beAction> GetTagHolderActions(String strTagHolderGUID) throws Exception {
        return new daTags().GetTagHolderActions(strTagHolderGUID);
    }

    public ArrayList<beAction> GetEntityActions(enumEntities enEntity, String strEntityGUID) throws Exception {
        return new daTags().GetEntityActions(enEntity, strEntityGUID);
    }

    public beAction GetAction(int iActionID) throws Exception {
        return new daTags().GetAction(iActionID);
    }

    /**
     * Unlike the other methods, this one never throws. Any exception from daTags is discarded and
     * isValid stays false, so false means either a failed save or an error.
     */
    public boolean SaveScanHistory(String strTagUID)
    {
        boolean isValid = false;

        try
        {
            isValid = new daTags().SaveScanHistory(strTagUID);
        }
        catch (Exception ignored)
        {

        }

        return isValid;
    }
}
