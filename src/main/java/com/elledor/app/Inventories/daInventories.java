/*
 * Reads and writes inventory rows in the SQLite Inventories table through Connection. GetInventory
 * builds a query filtered by whichever location, answer and field IDs are non-empty, maps the
 * first matching non-deleted row to a beInventory, and can roll its counts forward.
 * UpdateInventory looks up the row by GUID, then updates it or inserts a new one. Each method
 * opens its own connection and closes it in finally, and passes errors to
 * ExceptionsManager.PublishThrow.
 */
package com.elledor.app.Inventories;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class daInventories
{
    /**
     *  Get inventory GUID and Values JSON
     * @return
     */
    public beInventory GetInventory(String locationGUID, String answerGUID, String fieldID, boolean resetValues) throws Exception
    {
        Connection dbi = null;
        beInventory inventory = null;
        Cursor cursorSQL = null;

        try
        {
            dbi = new Connection();

            SQLiteDatabase db = dbi.GetConnection();
            // Rows flagged IsDeleted = 1 are always excluded.
            String sql = "SELECT i.GUID, i.LocationGUID, i.AnswerGUID, i.FieldID, i.JSONValues FROM Inventories i WHERE i.IsDeleted <> 1";
            List<String> args = new ArrayList<String>();

            // An empty argument means no filter on that column. For example, location "", answer
            // "A" and field "F" add two clauses, with args ["A", "F"] bound in the same order.
            if (!locationGUID.equals(""))
            {
                sql += " AND i.LocationGUID = ?";
                args.add(locationGUID);
            }
            if (!answerGUID.equals(""))
            {
                sql += " AND i.AnswerGUID = ?";
                args.add(answerGUID);
            }
            if (!fieldID.equals(""))
            {
                sql += " AND i.FieldID = ?";
                args.add(fieldID);
            }

            cursorSQL = db.rawQuery(sql, args.toArray(new String[0]));
            // Only the first matching row is used; with no match the method returns null.
            if (cursorSQL != null && cursorSQL.moveToFirst())
            {
                inventory = new beInventory();
                inventory.GUID = cursorSQL.getString(cursorSQL.getColumnIndex("GUID"));
                inventory.LocationGUID = cursorSQL.getString(cursorSQL.getColumnIndex("LocationGUID"));
                inventory.AnswerGUID = cursorSQL.getString(cursorSQL.getColumnIndex("AnswerGUID"));
                inventory.FieldID = cursorSQL.getString(cursorSQL.getColumnIndex("FieldID"));

                //  Convert Json string to JSONArray
                String jsonTms = cursorSQL.getString(cursorSQL.getColumnIndex("JSONValues"));
                // An empty stored string becomes an empty array instead of a parse error.
                if(jsonTms.equals(""))
                {
                    inventory.JSONValues = new JSONArray();
                }
                else
                {
                    inventory.JSONValues = new JSONArray(jsonTms);

                    //--- Reset values
                    if (resetValues)
                    {
                        // Rolls each item forward: the last "new" count becomes both previous and
                        // current, while returned, sold and delivered are zeroed. For example, new
                        // 12 gives pre 12 and cur 12. Since "new" stays 12 and del is 0,
                        // ConsignmentEdit hides the updated marker.
                        for (int i = 0; i < inventory.JSONValues.length(); i++)
                        {
                            JSONObject jsonItem = inventory.JSONValues.getJSONObject(i);
                            jsonItem.put("pre", jsonItem.getInt("new"));
                            jsonItem.put("ret", 0);
                            jsonItem.put("cur", jsonItem.getInt("new"));

                            jsonItem.put("sol", 0);
                            jsonItem.put("del", 0);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.PublishThrow(ex, getClass().getSimpleName(), "GetInventories");
        }
        finally
        {
            if (cursorSQL != null)
                cursorSQL.close();
            dbi.CloseConnection();
        }

        return inventory;
    }

    /**
     * Update inventory data
     * @return
     */
    public boolean UpdateInventory(beInventory inventory) throws Exception
    {
        Connection dbi = null;
        boolean updated = false;

        try
        {
            Registry registry = Registry.GetInstance();
            // User and company come from the Registry at save time, not from the inventory object.
            int idUser = registry.GetAttributeAsInt("UserID");
            int idCompany = registry.GetAttributeAsInt("CompanyID");

            dbi = new Connection();

            SQLiteDatabase db = dbi.GetConnection();
            String updatedOn = DateTimeFunctions.GetUTCDateTimeAsString();

            int count = 0;
            long id = 0;
            ContentValues values = new ContentValues();
            values.put("GUID", inventory.GUID);
            // CompanyID comes from the registry, not from inventory.
            values.put("CompanyID", idCompany);

            // An empty LocationGUID is not written, so an update keeps the stored value.
            if (!inventory.LocationGUID.equals(""))
                values.put("LocationGUID", inventory.LocationGUID);

            values.put("AnswerGUID", inventory.AnswerGUID);
            values.put("FieldID", inventory.FieldID);
            values.put("JSONValues", inventory.JSONValues.toString());
            // Every save resets Uploaded to 0 and stamps the UTC time and user.
            values.put("Uploaded", 0);
            values.put("UpdatedOn", updatedOn);
            values.put("UpdatedBy", idUser);

            String whereClause = "GUID = ?";
            String[] whereArgs = new String[]{String.valueOf(inventory.GUID)};
            // Counts the rows with this GUID to decide between update and insert.
            Cursor cursorSQL = db.rawQuery("SELECT Count(1) rows FROM Inventories WHERE " + whereClause, whereArgs);
            if (cursorSQL != null && cursorSQL.moveToNext())
            {
                count = cursorSQL.getInt(cursorSQL.getColumnIndex("rows"));
            }
            cursorSQL.close();

            //  Insert JSON
            id = count > 0 ?
                    db.update("Inventories", values, whereClause, whereArgs) :
                    db.insert("Inventories", null, values);

            updated = id > 0;
        }
        catch (Exception ex)
        {
            ExceptionsManager.PublishThrow(ex, getClass().getSimpleName(), "UpdateInventory");
        }
        finally
        {
            dbi.CloseConnection();
        }

        return updated;
    }

}
