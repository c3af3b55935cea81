/*
 * A serializable record for one location, with lowercase search text and a field-by-field copy.
 */
package com.elledor.app.Locations;

import core.gps.beAddress;

import java.io.Serializable;

public class beLocation implements Serializable {
	/**
	 * The fixed version keeps earlier serialized forms readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public String GUID;
    public int CompanyID;
    public int WorkZoneID;
    public String LocationTypeGUID;
    public String Name;
    public String ContactName;
    public beAddress Address = null;
    public String Phone;
    public String Fax;
    public String Email;
    public String Title;
    public String JSONValues;
    public String JSONPaths = "";
    public String TagUID;
    public int Uploaded = 0;
    public int AnswersQtty;

    //INSTANCE METHODS
    public String FilterBy(){
    	// Lowercase name, Address1 and contact name are joined with no separator, and null parts
    	// become "". For example, "Cafe", "Main St" and null give "cafemain st", so a query can
    	// match across the join.
    	return (Name != null ? Name.toLowerCase() : "") + (Address != null ? Address.Address1.toLowerCase() : "") + (ContactName != null ? ContactName.toLowerCase() : "");
    }
    
	//METODO PUBLICO QUE COPIA LOS VALORES DEL OBJETO RECIBIDO AL OBJETO ACTUAL
	public void CopyFrom(beLocation ObjectToCopy){
		//ENTIDAD PRINCIPAL
		this.GUID = ObjectToCopy.GUID;
        // Copies every field except Address, which keeps this object's own value.
        this.CompanyID = ObjectToCopy.CompanyID;
        this.WorkZoneID = ObjectToCopy.WorkZoneID;
        this.LocationTypeGUID = ObjectToCopy.LocationTypeGUID;
        this.Name = ObjectToCopy.Name;
        this.ContactName = ObjectToCopy.ContactName;
        this.Email = ObjectToCopy.Email;
        this.Phone = ObjectToCopy.Phone;
        this.Fax = ObjectToCopy.Fax;
        this.Title = ObjectToCopy.Title;
        this.JSONValues = ObjectToCopy.JSONValues;
        this.JSONPaths = ObjectToCopy.JSONPaths;
        this.TagUID = ObjectToCopy.TagUID;
        this.Uploaded = ObjectToCopy.Uploaded;
        this.AnswersQtty = ObjectToCopy.AnswersQtty;
	}
}
