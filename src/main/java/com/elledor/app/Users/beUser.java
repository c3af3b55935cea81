/*
 * Plain data holder for one user: identity, contact, login and session fields, type, NFC tag id,
 * status and an optional address. FilterBy returns the lower-cased full name that list search
 * matches against.
 */
package com.elledor.app.Users;

import core.gps.beAddress;

public class beUser
{
	public int UserID;
	public String GUID;
	public int CompanyID;
	public String FirstName;
	public String LastName;
	public String Email;
	public String Login;
	public String Password;
	public String Token;
	public String UTCCode;
	public int OffsetTime = 0;
	public String DefaultLanguage;
	public String DistanceUnit = "M";
	
	public enumUserType UserType;
	public String TagUID;

	public int StatusID = 0;
	public beAddress Address = null;
	
	public String FilterBy()
    {
		return getFullName().toLowerCase();
    }
	
	public String getFullName() { return FirstName + " " + LastName; }
}
