/*
 * Serializable record of one tag holder, with a lowercase key for list filtering and a
 * field-by-field copy that overwrites an existing instance in place.
 */
package com.elledor.app.Tags;

import java.io.Serializable;

public class beTagHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    public String GUID;
    public int CompanyID;
    public String HolderTypeGUID;
    public String LocationGUID;
    public String Name;
    public String Description;
    public String TagUID;
    public String JSONFields;

    public int Uploaded;

    /**
     * New holders start with an empty tag UID and empty JSON fields instead of null, and with
     * Uploaded set to 1.
     */
    public beTagHolder()
    {
        TagUID = "";
        JSONFields = "";
        Uploaded = 1;
    }

    /**
     * Returns the lowercased Name, or "" when Name is null, so callers can compare without null
     * checks; for example "Pump A" gives "pump a".
     */
    public String FilterBy()
    {
        String strValue = "";

        if (Name != null) strValue += Name.toLowerCase();

        return strValue;
    }

    /**
     * Copies every field, Uploaded included, from beItem01; a null argument throws
     * NullPointerException on the first assignment.
     */
    public void CopyFrom(beTagHolder beItem01) {
        this.GUID = beItem01.GUID;
        this.CompanyID = beItem01.CompanyID;
        this.HolderTypeGUID = beItem01.HolderTypeGUID;
        this.LocationGUID = beItem01.LocationGUID;
        this.Name = beItem01.Name;
        this.Description = beItem01.Description;
        this.TagUID = beItem01.TagUID;
        this.JSONFields = beItem01.JSONFields;
        this.Uploaded = beItem01.Uploaded;
    }
}
