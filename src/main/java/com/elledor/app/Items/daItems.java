/*
 * Reads and writes items, item types, their search keys and attached binary resources in a local
 * SQLite database through Android's SQLiteDatabase. Each public method opens its own Connection,
 * runs its statements and closes the connection in finally, so no connection is shared across
 * calls. Most methods read the company id from the Registry singleton and use it to limit rows to
 * that company; GetItemTypes takes it as an argument instead. The read methods map cursor columns
 * onto beItem or beItemType and turn the stored JSON title into display text through
 * GetTitleFromJSON. UpdateItem writes the item row first and, only if that succeeded, its
 * MetaSearch rows and binary resources.
 */
package com.elledor.app.Items;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class daItems {

    public daItems() { }

    // READ:
    public ArrayList<beItem> GetItems(String itemType, Integer paginationLimit, Integer paginationOffset, String searchKey) throws Exception {
        // Stays null unless the query returns a cursor; a query that matches no rows gives an
        // empty list instead.
        ArrayList<beItem> result = null;
        Connection conn = null;
        try {
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();

            Registry reg = Registry.GetInstance();
            String currentCompanyID = reg.GetAttributeAsString("CompanyID");
            // The LEFT JOIN keeps items whose type row is missing for this company, giving them an
            // empty ItemTypeName. COALESCE turns a null title, price, cost or tag into '' or 0, so
            // the cursor getters below read defined values. Items with IsDeleted = 1 are excluded.
            String statementText = "SELECT a.[GUID], a.CompanyID, a.ItemTypeGUID, COALESCE(t.Name, '') as ItemTypeName, a.Name, COALESCE(a.JSONTitle, '') as JSONTitle, COALESCE(a.Price, 0) as Price, COALESCE(a.Cost, 0) as Cost, COALESCE(a.TagUID, '') as TagUID, a.Uploaded FROM Items a " +
                    "LEFT JOIN ItemsTypes t ON t.GUID = a.ItemTypeGUID AND t.CompanyID = " + currentCompanyID +
                    " WHERE a.ItemTypeGUID = ?" +
                    " AND a.CompanyID = " + currentCompanyID +
                    " AND a.IsDeleted <> 1";
            // Bind values must follow placeholder order: the item type first, then the two search
            // patterns when a search key is given.
            ArrayList<String> args = new ArrayList<>();
            args.add(itemType);

            // Search by key:
            if (searchKey != null && !searchKey.equals("")) {
                // Case-insensitive substring match on the name or on the raw JSON title text, not
                // on the formatted Title. For example, searchKey "ab" binds "%AB%" twice and
                // matches a name such as "Cab".
                statementText += " AND (UPPER(a.Name) LIKE ?" +
                        " OR UPPER(a.JSONTitle) LIKE ?)";
                args.add("%" + searchKey.toUpperCase() + "%");
                args.add("%" + searchKey.toUpperCase() + "%");
            }

            // Order:
            statementText += " ORDER BY a.Name";

            // Pagination:
            if (paginationLimit != null && paginationOffset != null)
                if (paginationLimit > 0)
                    statementText += " LIMIT " + paginationLimit + " OFFSET " + paginationOffset;

            Cursor cursor = db.rawQuery(statementText, args.toArray(new String[0]));
            if (cursor != null) {
                result = new ArrayList<>();

                while (cursor.moveToNext()) {
                    beItem item = new beItem();
                    item.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    item.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                    item.ItemTypeGUID = cursor.getString(cursor.getColumnIndex("ItemTypeGUID"));
                    item.ItemTypeName = cursor.getString(cursor.getColumnIndex("ItemTypeName"));
                    item.Name = cursor.getString(cursor.getColumnIndex("Name"));
                    item.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
                    item.Cost = cursor.getDouble(cursor.getColumnIndex("Cost"));
                    item.TagUID = cursor.getString(cursor.getColumnIndex("TagUID"));
                    item.Uploaded = cursor.getInt(cursor.getColumnIndex("Uploaded"));

                    String jsonTitle = cursor.getString(cursor.getColumnIndex("JSONTitle"));
                    // Title is built from up to three JSON title lines and falls back to Name when
                    // JSONTitle is '' or cannot be parsed.
                    item.Title = GetTitleFromJSON(item.Name, jsonTitle);

                    result.add(item);
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            // The failure is handed to ExceptionsManager together with the class and method name.
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetItems");
        }
        finally {
            conn.CloseConnection();
        }
        return result;
    }

    public beItem GetItem(String guid) throws Exception {
        beItem result = null;
        Connection conn = null;
        try {
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();

            Registry reg = Registry.GetInstance();
            String currentCompanyID = reg.GetAttributeAsString("CompanyID");
            // Same columns as GetItems plus JSONValues, which only this single-item read loads.
            // There is no IsDeleted condition here, so an item with IsDeleted = 1 is still found
            // by its GUID.
            String statementText = "SELECT a.[GUID], a.CompanyID, a.ItemTypeGUID, COALESCE(t.Name, '') as ItemTypeName, a.Name, COALESCE(a.JSONTitle, '') as JSONTitle, COALESCE(a.Price, 0) as Price, COALESCE(a.Cost, 0) as Cost, COALESCE(a.JSONValues, '') as JSONValues, COALESCE(a.TagUID, '') as TagUID, a.Uploaded FROM Items a " +
                    "LEFT JOIN ItemsTypes t ON t.GUID = a.ItemTypeGUID AND t.CompanyID = " + currentCompanyID +
                    " WHERE a.GUID = ?" +
                    " AND a.CompanyID = " + currentCompanyID;

            Cursor cursor = db.rawQuery(statementText, new String[] { guid });
            if (cursor != null) {

                // Only the first row is read; result stays null when no item of the current
                // company has this GUID.
                if (cursor.moveToFirst()) {
                    result = new beItem();
                    result.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    result.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                    result.ItemTypeGUID = cursor.getString(cursor.getColumnIndex("ItemTypeGUID"));
                    result.ItemTypeName = cursor.getString(cursor.getColumnIndex("ItemTypeName"));
                    result.Name = cursor.getString(cursor.getColumnIndex("Name"));
                    result.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
                    result.Cost = cursor.getDouble(cursor.getColumnIndex("Cost"));
                    result.JSONValues = cursor.getString(cursor.getColumnIndex("JSONValues"));
                    result.TagUID = cursor.getString(cursor.getColumnIndex("TagUID"));
                    result.Uploaded = cursor.getInt(cursor.getColumnIndex("Uploaded"));

                    String jsonTitle = cursor.getString(cursor.getColumnIndex("JSONTitle"));
                    result.Title = GetTitleFromJSON(result.Name, jsonTitle);

                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetItem");
        }
        finally {
            conn.CloseConnection();
        }
        return result;
    }

    /**
     * Lists every type row of the given company in name order, with no IsDeleted condition. It
     * maps only GUID, CompanyID and Name; the JSON columns are loaded only by GetItemType.
     */
    public ArrayList<beItemType> GetItemTypes(Integer companyID) throws Exception {
        ArrayList<beItemType> result = null;
        Connection conn = null;
        try {
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();

            String statementText = "SELECT GUID, CompanyID, Name FROM ItemsTypes";
            statementText += " WHERE CompanyID = " + companyID.toString();

            statementText += " ORDER BY Name";

            Cursor cursor = db.rawQuery(statementText, null);
            if (cursor != null) {
                result = new ArrayList<>();

                while (cursor.moveToNext()) {
                    beItemType itemType = new beItemType();
                    itemType.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    itemType.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                    itemType.Name = cursor.getString(cursor.getColumnIndex("Name"));

                    result.add(itemType);
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetItemTypes");
        }
        finally {
            conn.CloseConnection();
        }
        return result;
    }

    public beItemType GetItemType(String guid) throws Exception {
        beItemType result = null;
        Connection conn = null;
        try {
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();

            Registry reg = Registry.GetInstance();
            String currentCompanyID = reg.GetAttributeAsString("CompanyID");
            // Loads the type's JSON field, descriptor and property texts, each '' when null. Types
            // with IsDeleted = 1 are excluded, so such a GUID yields null.
            String statementText = "SELECT [GUID], CompanyID, Name, COALESCE(JSONFields, '') as JSONFields, COALESCE(JSONDescriptors, '') as JSONDescriptors, COALESCE(JSONProperties, '') as JSONProperties FROM ItemsTypes" +
                                    " WHERE GUID = ?" +
                                    " AND CompanyID = " + currentCompanyID +
                                    " AND IsDeleted <> 1";

            Cursor cursor = db.rawQuery(statementText, new String[] { guid });
            if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        result = new beItemType();
                        result.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                        result.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                        result.Name = cursor.getString(cursor.getColumnIndex("Name"));
                        result.JSONFields = cursor.getString(cursor.getColumnIndex("JSONFields"));
                        result.JSONDescriptors = cursor.getString(cursor.getColumnIndex("JSONDescriptors"));
                        result.JSONProperties = cursor.getString(cursor.getColumnIndex("JSONProperties"));

                    }
                    cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetLocationType");
        }
        finally {
            conn.CloseConnection();
        }
        return result;
    }


    // WRITE:
    public boolean UpdateItem(beItem item
            , JSONArray metaSearches
            , boolean isNew
            , ArrayList<beBinaryResource> resources
            , JSONArray jsonTitle) throws Exception
    {
        int currentUserID;
        Long insertResult;
        Integer updateResult;
        Cursor cursor;
        Connection conn = null;
        // Ends true only when the item row was written and no binary resource write failed;
        // MetaSearch writes never change it.
        boolean result = false;

        try {
            Registry reg = Registry.GetInstance();
            int currentCompanyID = reg.GetAttributeAsInt("CompanyID");
            currentUserID = reg.GetAttributeAsInt("UserID");
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();
            // One UTC timestamp is shared by every row written in this call, so the item, its
            // search keys and its resources all carry the same UpdatedOn.
            String currentDateTime = DateTimeFunctions.GetUTCDateTimeAsString();

            // Items
            result = false;
            ContentValues iValues = new ContentValues();
            iValues.put("GUID", item.GUID);
            iValues.put("CompanyID", currentCompanyID);
            iValues.put("ItemTypeGUID", item.ItemTypeGUID);
            iValues.put("Name", item.Name);
            iValues.put("Price", item.Price);
            iValues.put("Cost", item.Cost);
            iValues.put("JSONValues", item.JSONValues);
            // jsonTitle must be non-null. Its JSON text is stored as JSONTitle, which
            // GetTitleFromJSON later turns into Title.
            iValues.put("JSONTitle", jsonTitle.toString());
            iValues.put("TagUID", item.TagUID);
            // Uploaded is reset to 0 on every write, here and for the MetaSearch and resource rows
            // below.
            iValues.put("Uploaded", 0);
            iValues.put("UpdatedOn", currentDateTime);
            iValues.put("UpdatedBy", currentUserID);

            // A new item is inserted, and insert returns -1 on failure. An existing item is
            // updated only where both GUID and current company match. A GUID held by another
            // company therefore updates 0 rows, and the call returns false without touching search
            // keys or resources.
            if (isNew) {
                result = db.insert("Items", null, iValues) != -1;
            }
            else {
                updateResult = db.update("Items", iValues, "GUID = ? AND CompanyID = " + String.valueOf(currentCompanyID), new String[] { item.GUID });
                result = updateResult > 0;
            }

            // On an edit, this item's existing search keys are soft-deleted first, apart from Type
            // 1 rows. The loop below then revives or inserts each key still supplied, so keys
            // missing from metaSearches stay deleted.
            if (result && !isNew) {
                // MetaSearch: mark previous entries (except type 1) as deleted
                iValues = new ContentValues();
                iValues.put("IsDeleted", 1);
                iValues.put("Uploaded", 0);
                iValues.put("UpdatedOn", currentDateTime);
                iValues.put("UpdatedBy", currentUserID);

                db.update("MetaSearch", iValues, "CompanyID = " + String.valueOf(currentCompanyID) + " AND Entity = " + String.valueOf(enumEntities.Items.getValue()) + " AND EntityGUID = ? AND Type <> 1", new String[] { item.GUID });
            }

            if (result) {
                if (metaSearches != null) {
                    for (int i = 0; i < metaSearches.length(); i++) {
                        // Each entry needs the string keys "ske" (the search key) and "typ" (its
                        // type). A missing key throws out of the loop into the catch, after
                        // earlier entries were already written.
                        JSONObject meta = metaSearches.getJSONObject(i);

                        iValues = new ContentValues();
                        iValues.put("CompanyID", currentCompanyID);
                        iValues.put("Entity", enumEntities.Items.getValue());
                        iValues.put("EntityGUID", item.GUID);
                        iValues.put("SearchKey", meta.getString("ske"));
                        iValues.put("Type", meta.getString("typ"));
                        iValues.put("IsDeleted", 0);
                        iValues.put("Uploaded", 0);
                        iValues.put("UpdatedOn", currentDateTime);
                        iValues.put("UpdatedBy", currentUserID);

                        // A search key is matched by company, entity, item GUID and key text. A
                        // match is updated in place, which sets IsDeleted back to 0 and overwrites
                        // Type; otherwise a new row with a random GUID is inserted. Example with
                        // no Type 1 rows: keys A and B are stored and an edit supplies B and C; A
                        // stays deleted, B is revived and C is inserted.
                        String strWhere = "CompanyID = " + String.valueOf(currentCompanyID) + " AND Entity = " + enumEntities.Items.getValue() +
                                " AND EntityGUID = ? AND SearchKey = ?";
                        String[] whereArgs = new String[] { item.GUID, meta.getString("ske") };
                        boolean exists = false;
                        cursor = db.rawQuery("SELECT Count(1) rows FROM MetaSearch WHERE " + strWhere, whereArgs);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                exists = cursor.getInt(cursor.getColumnIndex("rows")) > 0;
                                break;
                            }
                        }
                        cursor.close();

                        if (exists) {
                            db.update("MetaSearch", iValues, strWhere, whereArgs);
                        } else {
                            iValues.put("GUID", UUID.randomUUID().toString());
                            db.insert("MetaSearch", null, iValues);
                        }
                    }
                }

                // Resources:
                if (resources != null) {
                    for (beBinaryResource r : resources) {
                        // Only resources with a non-empty local path and Uploaded 0 are written;
                        // others are skipped. LocalPath must be non-null because equals is called
                        // on it.
                        if (!r.LocalPath.equals("") && r.Uploaded == 0) {
                            iValues = new ContentValues();
                            iValues.put("GUID", r.GUID);
                            iValues.put("CompanyID", currentCompanyID);
                            iValues.put("Entity", enumEntities.Items.getValue());
                            // The resource is tied to this item through RefID1 under the Items
                            // entity value.
                            iValues.put("RefID1", item.GUID);
                            iValues.put("RefID2", r.RefID2);
                            iValues.put("LocalPath", r.LocalPath);
                            iValues.put("Exported", r.Exported);
                            iValues.put("TypeID", r.Type.getValue());
                            iValues.put("AddInfo1", r.AddInfo1);
                            iValues.put("Uploaded", 0);
                            iValues.put("UpdatedOn", currentDateTime);

                            // Existence is checked by resource GUID alone. An existing row is
                            // updated and keeps its CreatedOn and CreatedBy, while a new row gets
                            // them set to this call's time and user.
                            String strWhere = "GUID = ?";
                            String[] whereArgs = new String[] { r.GUID };
                            boolean exists = false;
                            cursor = db.rawQuery("SELECT Count(1) rows FROM BinaryResources WHERE " + strWhere, whereArgs);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    exists = cursor.getInt(cursor.getColumnIndex("rows")) > 0;
                                    break;
                                }
                            }
                            cursor.close();


                            if (exists) {
                                updateResult = db.update("BinaryResources", iValues, strWhere, whereArgs);
                                result = updateResult != 0;
                            }
                            else {
                                iValues.put("CreatedOn", currentDateTime);
                                iValues.put("CreatedBy", currentUserID);
                                insertResult = db.insert("BinaryResources", null, iValues);
                                result = insertResult != -1;
                            }

                            // The first failed resource write stops the loop and makes the call
                            // return false, even though the item row and search keys were already
                            // written.
                            if (!result) break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "UpdateItem");
        } finally {
            conn.CloseConnection();
        }
        return result;
    }

    /**
     * Builds display text from a JSON array of objects with "lab" and "val": up to three lines,
     * each "lab val", or just val when lab is "[DEF]". For example, entries Size/XL, [DEF]/Red,
     * Brand/Acme and Ref/9 give "Size XL", "Red" and "Brand Acme" on separate lines, and the
     * fourth entry is ignored.
     */
    public String GetTitleFromJSON(String title, String jsonTitle) {
        try {
            // An empty string or an empty array keeps the given name. A null jsonTitle throws here
            // and lands in the catch like a parse error; the read queries COALESCE it to ''.
            if (!jsonTitle.equals("")) {
                JSONArray title3 = new JSONArray(jsonTitle);
                if (title3.length() > 0) {
                    // Title:
                    JSONObject content = title3.getJSONObject(0);
                    String contentLabel = content.getString("lab");

                    String newTitle = (contentLabel.equals("[DEF]") ? "" : contentLabel + " ") + content.getString("val");
                    for (int i = 1; i < title3.length() && i < 3; i++) {
                        content = title3.getJSONObject(i);
                        contentLabel = content.getString("lab");
                        newTitle += "\n" + (contentLabel.equals("[DEF]") ? "" : contentLabel + " ") + content.getString("val");
                    }
                    // title is replaced only after all lines are built, so a parse or missing-key
                    // error part way through leaves the original name in title.
                    title = newTitle;
                }
            }
        }
        catch (Exception ex) {
            // A malformed title is reported through ExceptionsManager.Publish, not through
            // PublishThrow as the data methods use.
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GetTitleFromJSON");
        }
        return title;
    }
}
