/*
 * Data access for the local Tracker table. GetRawData opens a Connection, reads the newest rows by
 * descending ID into beRawData objects and closes the connection. DeleteRawData removes the
 * table's rows the same way, and both report errors through ExceptionsManager.PublishThrow.
 */
package com.elledor.app.Maps;

import android.database.Cursor;
import android.os.Debug;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;

import java.util.ArrayList;

public class daMaps
{
    /***
     * This function is called to read raw tracking data saved on local DB
     */
	public ArrayList<beRawData> GetRawData() throws Exception
	{
        Connection connection_ = null;
        ArrayList<beRawData> arrResults_ = null;
        try
        {
            //Open database connection
            connection_ = new Connection();
            String strQuery = "";
            // With a debugger attached only the 10 newest rows are read, otherwise the 100 newest;
            // both queries order by ID descending.
            if (Debug.isDebuggerConnected())
            {
                strQuery = "SELECT ID, EventID, Latitude, Longitude, Speed, Heading, Provider, Accuracy, Message, Uploaded, CreatedOn FROM Tracker ORDER BY ID DESC LIMIT 10;";
            }
            else
            {
                strQuery = "SELECT ID, EventID, Latitude, Longitude, Speed, Heading, Provider, Accuracy, Message, Uploaded, CreatedOn FROM Tracker ORDER BY ID DESC LIMIT 100;";
            };

            Cursor cur = connection_.GetConnection().rawQuery(strQuery, null);
            // A null cursor leaves the result null rather than empty; RawData then keeps its
            // current list.
            if (cur != null)
            {
                //Initialize storage array
                arrResults_ = new ArrayList<beRawData>();

                while (cur.moveToNext())
                {
                    beRawData rawData_ = new beRawData();
                    // Columns are looked up by name, so the order of the SELECT list can change
                    // without breaking the mapping.
                    rawData_.ID = cur.getInt(cur.getColumnIndex("ID"));
                    rawData_.EventID = cur.getInt(cur.getColumnIndex("EventID"));
                    rawData_.Latitude = cur.getDouble(cur.getColumnIndex("Latitude"));
                    rawData_.Longitude = cur.getDouble(cur.getColumnIndex("Longitude"));
                    rawData_.Speed = cur.getFloat(cur.getColumnIndex("Speed"));
                    rawData_.Heading = cur.getFloat(cur.getColumnIndex("Heading"));
                    rawData_.Accuracy = cur.getFloat(cur.getColumnIndex("Accuracy"));
                    rawData_.Provider = cur.getInt(cur.getColumnIndex("Provider"));
                    rawData_.Message = cur.getString(cur.getColumnIndex("Message"));
                    // Uploaded is stored as an integer, and only the value 1 counts as true; 0, 2
                    // or any other value reads as false.
                    rawData_.Uploaded = cur.getInt(cur.getColumnIndex("Uploaded")) == 1;
                    rawData_.CreatedOn = cur.getString(cur.getColumnIndex("CreatedOn"));

                    arrResults_.add(rawData_);
                }

                cur.close();
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetRawData");
        }
        finally
        {
            // Runs after success or failure, so the connection is released whenever it was opened.
            connection_.CloseConnection();
        }
	    return arrResults_;
	}

    /***
     * This function is called to delete all raw tracking data saved on local DB
     */
    public boolean DeleteRawData() throws Exception
    {
        boolean isDeleted = false;
        Connection connection_ = null;
        try
        {
            //Open database connection
            connection_ = new Connection();
            // isDeleted is set only if this call returns without throwing. The removed-row count
            // is ignored, so an already empty table also gives true.
            connection_.GetConnection().delete("Tracker", "", null);

            //Everything went well
            isDeleted = true;
        }
        catch (Exception ex)
        {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "DeleteRawData");
        }
        finally
        {
            connection_.CloseConnection();
        }
        return isDeleted;
    }
}
