package core.exceptions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import core.dataaccess.Connection;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.log.LogManager;

import java.util.UUID;

/**
 * Central error reporting: logs every exception and can also persist it to the local Exceptions
 * table.
 */
public class ExceptionsManager {


	/**
	 * Message of the last exception SaveException handled; the same message arriving twice in a
	 * row is not written again.
	 */
	private static String lastReportedMessage = "";

	/**
	 * If publishing itself fails, the original exception is rethrown rather than the publishing
	 * failure.
	 */
	public static void PublishThrow(Exception exc, String className, String methodName) throws Exception{
		try{
			Publish(exc, className, methodName,true,true);
		}
		catch(Exception e)
		{
			throw exc;
		}
	}

	public static void Publish(Exception exc, String className, String methodName) {
		try {
			Publish(exc, className, methodName,true,false);
		} catch (Exception e) {
		}

	}
	
	public static void Publish(Exception exc, String className, String methodName,boolean save) {
		try{
			Publish(exc, className, methodName, save,false);
		}catch (Exception e){
		}
	}
	
	/**
	 * Calls from ExecuteScript or from any method whose name contains "_REST" are only logged and
	 * never saved, whatever save is.
	 */
	public static void Publish(Exception exc, String className, String methodName, boolean save,boolean rethrow) throws Exception {
		
		try {
			if (methodName.equals("ExecuteScript") || methodName.contains("_REST")) {
				LogManager.Publish(className, methodName, exc.getMessage());
			} else {

				if (exc!=null) {
					LogManager.Publish(className, methodName, exc.getMessage());
					Log.e(className,"Method: " + methodName + ", Exc: " + exc.getMessage());
				}
				else
				{
					LogManager.Publish(className, methodName, "Undefined");
					Log.e(className,"Method: " + methodName + ", Exc: " + "Undefined");
				}
				
				// With debug logging active, every exception is saved even when save is false.
				if (save || LogManager.IsDebugActive())
					SaveException(exc, className, methodName);
				
			}
			
		} catch (Exception e){
			if (rethrow)
				throw exc;
		}
	}
	 

	@SuppressWarnings("resource")
	public static boolean SaveException(Exception exc, String className, String methodName) throws Exception 
	{
		
		Connection con = null;
		Cursor c = null;
		boolean saved = false;
		try {
			
			String message = exc.getMessage();
			
			// Repeats are skipped before the database is opened; any different message in between
			// resets this.
			if(message.equals(lastReportedMessage)){
				return saved;	
			}
			
			lastReportedMessage = message;
			
			Registry reg = Registry.GetInstance();
			con = new Connection();
			SQLiteDatabase db = con.GetConnection();
			
			// Only existence matters: a matching method, class and message means no new row.
			c = db.query("Exceptions", null, "Method=? AND ClassName=? AND Message=?", new String[] {methodName,className,exc.getMessage()}, null, null, null, "1");

			boolean exists = false;
	        if(c!=null && (c.moveToNext()) && (c.getCount()>0))
	        	exists = true;
	        
	        c.close();
	        c = null;
	        
	        if (!exists) {
				String UTCNow = DateTimeFunctions.GetUTCDateTimeAsString();
				
				ContentValues cv = new ContentValues();
		        cv.put("GUID", UUID.randomUUID().toString());
		        cv.put("UserID", reg.GetAttributeAsInt("UserID"));
		        cv.put("Source","ObviDex");
		        cv.put("Method", methodName);
		        cv.put("ClassName", className);
		        cv.put("Message", exc.getMessage());
		        cv.put("Uploaded", 0);
		        cv.put("UpdatedOn", UTCNow);
				
		        long id  = db.insert("Exceptions", null, cv);
				// insert returns -1 on failure, so saved is true only when a row was added; any
				// exception leaves it false.
				saved = (id != -1);
				
	        }
		} catch (Exception e){
			
		} finally
		{
			if (con != null)
				con.CloseConnection();
		}
		return saved;

	}

}
