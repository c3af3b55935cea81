/*
 * Thin pass-through layer. Each method creates a new daMessaging and returns its result unchanged,
 * so query rules and error handling live there.
 */
package core.messaging;

import core.gps.beAddress;

import java.util.ArrayList;

import org.json.JSONArray;

public class brMessaging { 

	/**
	 * Messages for current user (as json array)
	 */
	public JSONArray GetMessagesJSON(int userID, boolean unreadOnly) throws Exception {
		
		daMessaging da = new daMessaging();

		return da.GetMessagesJSON(userID, unreadOnly);
	}
	
	/**
	 * Messages to current user
	 */
	public ArrayList<beMessage> GetMessages(int curUserID, boolean unreadOnly) throws Exception {

		daMessaging da = new daMessaging();

		return da.GetMessages(curUserID, unreadOnly);
	}

	/**
	 * guid is stored as the GUID of the message being answered; address may be null, which leaves
	 * the position empty.
	 */
	public boolean SaveResponse(int userID, String guid, int responseTypeID, String msg, beAddress address) throws Exception { 

		daMessaging da = new daMessaging();

		return da.SaveResponse(userID, guid, responseTypeID, msg, address);
	}
}
