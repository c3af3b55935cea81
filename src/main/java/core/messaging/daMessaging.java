/*
 * Reads and writes the local SQLite message store. Both readers run the same query for one
 * recipient's non-deleted messages, newest first, optionally limited to status 0; one returns JSON
 * objects and the other returns beMessage objects. SaveResponse inserts a reply row into
 * Responses. Each call opens its own Connection and closes it in finally, and passes failures to
 * ExceptionsManager.PublishThrow.
 */
package core.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.gps.beAddress;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class daMessaging {

	public daMessaging(){}
	
	/**
	 * JSONArray of the user's messages
	 * @return JSONArray
	 */
	public JSONArray GetMessagesJSON(int curUserID, boolean unreadOnly) throws Exception { 

		JSONObject data;
		JSONArray msgJson = new JSONArray();
		Connection dbCon = null;
		
		try{
			dbCon = new Connection();
			SQLiteDatabase con = dbCon.GetConnection();

			// IsDeleted <> 1 also excludes rows whose IsDeleted is NULL, because a comparison with
			// NULL is not true in SQLite.
			String query = "SELECT m.GUID, m.MessageTypeID, m.FromUserName, m.Subject, m.Message, m.StatusID, m.UpdatedOn " +
					 "FROM Messages m " +
					 "WHERE m.IsDeleted <> 1 AND m.ToUserID = ?";

			if (unreadOnly){
				// Status 0 is the value enumMessageStatus maps to UNREAD.
				query += " AND m.StatusID = 0";
			}
			
			query += " ORDER BY m.UpdatedOn DESC";
			
			// The user ID is bound as a query parameter instead of being concatenated into the SQL
			// text.
			Cursor csr = con.rawQuery(query, new String[]{String.valueOf(curUserID)});

			if (csr != null) {

				while(csr.moveToNext()) {

					data = new JSONObject();

					// Column indexes are looked up by name on every row, so the JSON keys match
					// the selected column names.
					data.put("GUID", csr.getString(csr.getColumnIndex("GUID")));
					data.put("MessageTypeID",csr.getInt(csr.getColumnIndex("MessageTypeID")));
					data.put("FromUserName",csr.getString(csr.getColumnIndex("FromUserName")));
					data.put("Subject",csr.getString(csr.getColumnIndex("Subject")));
					data.put("Message",csr.getString(csr.getColumnIndex("Message")));
					data.put("StatusID",csr.getInt(csr.getColumnIndex("StatusID")));
					// UpdatedOn is stored as text and is converted through DateTimeFunctions
					// before it is put in the object.
					data.put("UpdatedOn", DateTimeFunctions.StringDateToDate(csr.getString(csr.getColumnIndex("UpdatedOn"))));

					msgJson.put(data);
				}
				
				csr.close();
			}
		}
		catch(Exception ex){			
			ExceptionsManager.PublishThrow(ex, getClass().getSimpleName(), "GetMessagesJSON");
		}
		finally{			
			// Runs on both success and failure, so the connection is released by every call.
			dbCon.CloseConnection();			
		}

		// Holds an empty array when no rows match.
		return msgJson; 
	}		
	
	/**
	 * Same query as GetMessagesJSON, but each row is mapped into a beMessage. Unknown type or
	 * status IDs become UNDEFINED through fromInteger. CompanyID, FromUserID and ToUserID are not
	 * selected, so they stay 0.
	 */
	public ArrayList<beMessage> GetMessages(int curUserID, boolean unreadOnly) throws Exception { 

		ArrayList<beMessage> messages = new ArrayList<beMessage>();
		Connection dbCon = null;

		try{
		
			dbCon = new Connection();
			SQLiteDatabase con = dbCon.GetConnection();
			
			String query = "SELECT m.GUID, m.MessageTypeID, m.FromUserName, m.Subject, m.Message, m.StatusID, m.UpdatedOn " +
					 "FROM Messages m " +
					 "WHERE m.IsDeleted <> 1 AND m.ToUserID = ?";

			if (unreadOnly){
				query += " AND m.StatusID = 0";
			}
			
			query += " ORDER BY m.UpdatedOn DESC";		 
			
			Cursor csr = con.rawQuery(query, new String[]{String.valueOf(curUserID)});

			if (csr != null) {

				while(csr.moveToNext()) {

					beMessage msg = new beMessage();
					msg.GUID = csr.getString(csr.getColumnIndex("GUID")); 
					msg.MessageType = enumMessageType.fromInteger(csr.getInt(csr.getColumnIndex("MessageTypeID")));
					msg.FromUserName = csr.getString(csr.getColumnIndex("FromUserName"));
					msg.Subject =csr.getString(csr.getColumnIndex("Subject"));
					msg.Message =csr.getString(csr.getColumnIndex("Message"));
					msg.Status = enumMessageStatus.fromInteger(csr.getInt(csr.getColumnIndex("StatusID")));
					msg.UpdatedOn = DateTimeFunctions.StringDateToDate(csr.getString(csr.getColumnIndex("UpdatedOn")));

					messages.add(msg); 
				}
				
				csr.close();
			}
		}
		catch(Exception ex){
			ExceptionsManager.PublishThrow(ex, getClass().getSimpleName(), "GetMessages");
		}
		finally{
			
			dbCon.CloseConnection();
		}

		return messages; 
	}

	/**
	 * Inserts one Responses row with a fresh random GUID and Uploaded set to 0. A null address
	 * (no position yet) leaves the position columns empty.
	 */
	public boolean SaveResponse(int userID, String messageGuid, int responseTypeID, String msg, beAddress address) throws Exception {

		boolean result = false;
		Connection dbCon = null;

		try{
		
			dbCon = new Connection();
			SQLiteDatabase con = dbCon.GetConnection();
	
			// One UTC timestamp string is taken per call and used for UpdatedOn.
			String updatedOn = DateTimeFunctions.GetUTCDateTimeAsString();
			ContentValues values = new ContentValues();
			
			// Each response gets its own random GUID, independent of the GUID of the message it
			// answers.
			values.put("GUID", UUID.randomUUID().toString());
			values.put("UserID", userID);
			values.put("MessageGUID", messageGuid);
			values.put("TypeID", responseTypeID);
			values.put("Message", msg);
			if (address != null) {
				values.put("Latitude", address.Latitude);
				values.put("Longitude", address.Longitude);
				values.put("GpsTime", address.GpsTime);
				values.put("Provider", address.Provider);
				values.put("Accuracy", address.Accuracy);
			}
			values.put("Uploaded", 0);
			values.put("UpdatedOn", updatedOn);
	
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so result stays
			// false in that case.
			if (con.insert("Responses", null, values) != -1) result = true;
		}
		catch(Exception ex){
		
			ExceptionsManager.PublishThrow(ex, getClass().getSimpleName(), "SaveResponse");
		}
		finally{
			
			dbCon.CloseConnection();
		}

		return result;
	}
}
