/*
 * Business layer for users. Most methods create a new daUsers and hand the call straight to it, so
 * their results and failures are those of daUsers. Three methods instead build a JSON body and
 * call the server through MobileSync.RestCall. Authenticate_Remotely and SignUp catch any
 * exception and return a beApiResponse with GenericError and the exception message rather than
 * throwing, while GetUsersListRealLocation hands failures to ExceptionsManager.PublishThrow.
 */
package com.elledor.app.Users;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.Security;
import core.general.enumDataType;
import core.gps.beAddress;
import core.security.Encryption;
import core.sync.MobileSync;
import core.sync.beApiResponse;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class brUsers 
{
	public ArrayList<beUser> GetUsersList(Integer CompanyID) throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.GetUsersList(CompanyID);
	}

	public beUser GetUser(Integer UserID) throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.GetUser(UserID);
	}

	public boolean ExistsUser(String Login) 
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.ExistsUser(Login);
	}
	
	public boolean IsActiveUser(int UserID) 
	{
		daUsers dUsers = new daUsers();
		return dUsers.IsActiveUser(UserID);
	}

	public beUser GetAuthenticatedUser() throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.GetAuthenticatedUser();
	}

	public String GetUserPassword(String Email) 
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.GetUserPassword(Email);
	}

	/**
	 * Sends the login request to Authentication/AuthenticateRegister; the device info is encrypted
	 * with Security.EncryptData and "encrypted" is set to 1 alongside it, while the other fields
	 * go as given.
	 */
	public beApiResponse Authenticate_Remotely(String MobileDeviceID, String DeviceID, String Login, String Password, boolean FirstLoad, String Language, int AppVersion, String DeviceInfo) throws Exception
	{
		beApiResponse result = new beApiResponse();
		try
		{
			JSONObject json = new JSONObject();
			json.put("applicationID",  Registry.GetInstance().coreAppInfo.GetApplicationID());
			json.put("deviceID", MobileDeviceID);
			json.put("uniqueDID", DeviceID);
			json.put("login", Login);
			json.put("password", Password);
			json.put("firstSync", FirstLoad);
			json.put("lan", Language);
			json.put("appVersion", AppVersion);
			json.put("jsonDevInfo", Security.EncryptData(DeviceInfo));
			json.put("encrypted", 1);								
	
			MobileSync oSync = new MobileSync();
			// Only this call passes the extra 80000 argument; the other RestCall uses here take
			// the shorter form.
			result = oSync.RestCall("Authentication", "AuthenticateRegister", json, enumDataType.StringValue, 80000);
		}
		catch (Exception e)
		{
			// The response object created above is reused, so failures surface as GenericError
			// with the exception's message instead of as a thrown exception.
			result.Code = beApiResponse.enumResponseCode.GenericError;
			result.Message = e.getMessage();
		}
		
		return result;
	}

	public beUser Authenticate_Locally(String Login, String Password) throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.Authenticate(Login, Password);
	}

	public beApiResponse SignUp(String DeviceID, String FirstName, String LastName, String Email, String Phone, String CompanyName, String JobTitle, String PostalCode) throws Exception
	{
		beApiResponse result = new beApiResponse();
		
		try
		{
			// Password is the first letter of FirstName plus the first letter of LastName plus the
			// random suffix, all lower-cased; for Ann Lee and suffix "k3x9q" it is "alk3x9q". An
			// empty first or last name throws here and ends as a GenericError response.
			String Part1 = FirstName.subSequence(0, 1).toString();
			String Part2 = LastName.substring(0, 1).toString();
			// A random non-negative long written in base 36, so the suffix is lowercase letters
			// and digits with no zero padding.
			String Part3 = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
			String Password = Part1 + Part2 + Part3;
			Password = Password.toLowerCase();
			
		    // The plain password and its Encryption.Encrypt form are both put in the request.
		    Encryption encr = new Encryption();
			String encPassword = encr.Encrypt(Password);
		    
			JSONObject json = new JSONObject();
			json.put("applicationID", Registry.GetInstance().coreAppInfo.GetApplicationID()); 
			json.put("deviceID", DeviceID);
			json.put("firstName", FirstName);						
			json.put("lastName", LastName);
			json.put("email", Email);						
			json.put("phone", Phone);								
			json.put("company", CompanyName);								
			json.put("jobTitle", JobTitle);								
			json.put("postalCode", PostalCode);								
			json.put("pwd", Password);
			json.put("encryptedPwd", encPassword);
			
			MobileSync oSync = new MobileSync();
			result = oSync.RestCall("Sync", "SignUp", json, enumDataType.BooleanValue);
		}
		catch (Exception e)
		{
			result.Code = beApiResponse.enumResponseCode.GenericError;
			result.Message = e.getMessage();
		}
		
		return result;
	}

	public JSONArray GetUserStatus() throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.GetUserStatus();
	}
	
	public JSONObject GetCurrentStatus() throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.GetCurrentStatus();		
	}

	public boolean ChangeStatus(int UserID, int OldStatusID, int NewStatusID, beAddress address) throws Exception
	{
    	daUsers dUsers = new daUsers();
    	return dUsers.ChangeStatus(UserID, OldStatusID, NewStatusID, address);
	}
	
	/**
	 * Asks Devices/GetModuleInfo for the "POILIST_USERS" list near the given point, in the
	 * registry's distance unit, and maps each returned object to a beUser with a filled beAddress
	 * and its DistanceMeters. Returns null when the response code is not Ok, and an empty list
	 * when the array is empty.
	 */
	public ArrayList<Object> GetUsersListRealLocation(double latitude, double longitude, String Language) throws Exception
	{
		ArrayList<Object> items = null;
		
		try
		{
			Registry registry = Registry.GetInstance();
			
			JSONObject json = new JSONObject();
			json.put("tkn", registry.GetAttributeAsString("Token"));
			json.put("key", "POILIST_USERS");

			// Eight decimals with any comma turned into a dot, so a locale that uses comma
			// decimals still sends e.g. 40.12345678 rather than 40,12345678.
			json.put("f1", String.format("%.8f", latitude).replace(",", "."));
			json.put("f2", String.format("%.8f", longitude).replace(",", "."));
			json.put("f3", registry.GetAttributeAsString("DistanceUnit"));

			json.put("id", "-1");

			json.put("lan", Language);
			
			MobileSync oSync = new MobileSync();
			beApiResponse res = oSync.RestCall("Devices", "GetModuleInfo", json, enumDataType.JSONArrayValue);
			if (res.Code == beApiResponse.enumResponseCode.Ok)
			{
				items = new ArrayList<Object>();
				JSONArray result = (JSONArray)res.Data;
				for (int i = 0; i < result.length(); i++)
				{ 
					// Every key read below must be present; getString or getDouble throws on a
					// missing one, and the exception goes to PublishThrow.
					JSONObject element = result.getJSONObject(i);
					
					beUser item = new beUser();
					
					item.UserID = element.getInt("ID");
					item.CompanyID = element.getInt("CompanyID");
					item.FirstName = element.getString("FirstName");
					item.LastName = element.getString("LastName");

					item.Email = element.getString("Email");
					item.Login = element.getString("Login");

					item.Address = new beAddress();
					item.Address.Address1 = element.getString("Address1");
					item.Address.Address2 = element.getString("Address2");
					item.Address.City = element.getString("City");
					item.Address.State = element.getString("State");
					item.Address.PostalCode = element.getString("PostalCode");
							
					item.Address.CountryCode = element.getString("CountryCode");
					item.Address.Latitude = element.getDouble("Latitude");
					item.Address.Longitude = element.getDouble("Longitude");
					
					item.Address.Distance = element.getDouble("DistanceMeters");

					items.add(item);
				}
			}
		}
		catch (Exception ex)
		{
		    ExceptionsManager.PublishThrow(ex, getClass().getSimpleName(), "GetUsersListRealLocation");
		}
		return items;
	}
}
