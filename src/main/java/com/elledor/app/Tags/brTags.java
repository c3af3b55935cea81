package com.elledor.app.Tags;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.gps.beAddress;

import java.util.ArrayList;

/**
 * Every call creates a fresh daTags. No state is kept between calls.
 */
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

    public ArrayList<beTagHolder> GetTagHolders(int iCompanyID, String strHolderTypeGUID) throws Exception
    {
        return new daTags().GetTagHolders(iCompanyID, strHolderTypeGUID);
    }

    public ArrayList<beTagHolder> GetTagHoldersFromTag(String strTagUID, String strLocationGUID) throws Exception {
        return new daTags().GetTagHoldersFromTag(strTagUID, strLocationGUID);
    }

    public beTagHolder GetTagHolder(String strGUID) throws Exception
    {
        return new daTags().GetTagHolder(strGUID);
    }

    public boolean SaveTagHolder(String strTagHolderGUID, String strHolderTypeGUID, String strLocationGUID, String strName, String strDescription, String strTagUID, beAddress beItem01, ArrayList<beBinaryResource> aItems02, String strJSONFields) throws Exception {
        return new daTags().SaveTagHolder(strTagHolderGUID, strHolderTypeGUID, strLocationGUID, strName, strDescription, strTagUID, beItem01, aItems02, strJSONFields);
    }

    public boolean ReplaceTag(String strOldTagUID, String strNewTagUID) throws Exception {
        return new daTags().ReplaceTag(strOldTagUID, strNewTagUID);
    }

    public boolean ExistsTagHolders(String strTagUID) throws Exception {
        return new daTags().ExistsTagHolders(strTagUID);
    }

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
     * This is the only method here that swallows exceptions. Any failure returns false instead of
     * throwing.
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
