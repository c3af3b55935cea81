/*
 * Reads and writes asset rows in a local SQLite database through a Connection wrapper, and maps
 * query rows onto beAsset and beAssetType objects. Each method opens its own Connection, runs its
 * SQL and closes the connection in a finally block, so no database state is shared between calls.
 * The read methods build each asset's display Title with GetTitleFromJSON, falling back to the
 * asset Name. UpdateAsset writes the asset row first and only touches MetaSearch and
 * BinaryResources if that write succeeded, marking every row it writes with Uploaded = 0. The
 * company comes from a parameter in the list queries and from the Registry elsewhere.
 */
package com.elledor.app.Assets;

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

/**
 * Data access for assets and asset types; every public method reports errors through
 * ExceptionsManager, passing its own method name as the label.
 */
public class daAssets {

    /**
     * Lists a location's non-deleted assets, ordered by name. AssetTypeGUID must not be null: an
     * empty string turns the type filter off. A null or empty SearchKey turns the text filter off.
     * Returns an empty list when nothing matches and null only when the cursor itself is null.
     */
    public ArrayList<beAsset> GetAssets(Integer CompanyID, String LocationGUID, String AssetTypeGUID, Integer Limit, Integer Offset, String SearchKey) throws Exception {
        Connection oConnection = null;

        ArrayList<beAsset> oAssets = null;
        ArrayList<String> oParams = new ArrayList<String>();

        try {
            oConnection = new Connection();
            SQLiteDatabase db = oConnection.GetConnection();

            // The LEFT JOIN keeps assets whose type row is missing, and COALESCE turns the absent
            // name into ''. Under SQL comparison rules a row whose IsDeleted is NULL fails
            // "IsDeleted <> 1", so it is excluded along with the rows marked 1.
            String strQuery = "SELECT a.[GUID], a.CompanyID, a.AssetTypeGUID, " +
                            "COALESCE(t.Name, '') as AssetTypeName, a.LocationGUID, a.Name, COALESCE(a.JSONTitle, '') as JSONTitle, " +
                            "COALESCE(a.TagUID, '') as TagUID, COALESCE(a.PathID, '') as PathID, a.Uploaded " +
                            "FROM Assets a " +
                            "LEFT JOIN AssetsTypes t ON t.GUID = a.AssetTypeGUID AND t.CompanyID = " + CompanyID.toString() + " " +
                            "WHERE a.CompanyID = " + CompanyID.toString() + " AND a.IsDeleted <> 1 ";

            // Values in oParams must be appended in the same order as their "?" placeholders are
            // appended to strQuery, because rawQuery binds them by position.
            strQuery += "AND a.LocationGUID = ?";
            oParams.add(LocationGUID);

            if (!AssetTypeGUID.equals("")) {
                strQuery += " AND a.AssetTypeGUID = ?";
                oParams.add(AssetTypeGUID);
            }

            if (SearchKey!=null && !SearchKey.equals("")) {
                // The same pattern is added twice because Name and JSONTitle each take a
                // placeholder. A SearchKey of "pump" becomes "%PUMP%" and matches any name
                // containing it in any case. A % or _ typed into SearchKey acts as a LIKE
                // wildcard.
                strQuery += " AND (UPPER(a.Name) LIKE ? OR UPPER(a.JSONTitle) LIKE ?)";
                String strPattern = "%" + SearchKey.toUpperCase() + "%";
                oParams.add(strPattern);
                oParams.add(strPattern);
            }

            // ORDER BY comes before LIMIT so that each page is cut from the same name order.
            strQuery += " ORDER BY a.Name";

            //Limit Clause:
            if (Limit!=null && Offset!=null) {
                // Paging applies only when Limit and Offset are both non-null and Limit > 0. For
                // example, Limit 20 with Offset 40 returns the 41st to 60th assets by name. A
                // Limit of 0 returns every match.
                if (Limit > 0) {
                    strQuery += " LIMIT " + Limit + " OFFSET " + Offset;
                }
            }


            Cursor cursor = db.rawQuery(strQuery, oParams.toArray(new String[0]));

            // The list is created only here, so the caller gets null rather than an empty list if
            // rawQuery yields no cursor.
            if (cursor != null) {
                oAssets = new ArrayList<beAsset>();

                while (cursor.moveToNext()) {
                    beAsset oAsset = new beAsset();

                    oAsset.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    oAsset.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                    oAsset.AssetTypeGUID = cursor.getString(cursor.getColumnIndex("AssetTypeGUID"));
                    oAsset.AssetTypeName = cursor.getString(cursor.getColumnIndex("AssetTypeName"));
                    oAsset.LocationGUID = cursor.getString(cursor.getColumnIndex("LocationGUID"));
                    oAsset.Name = cursor.getString(cursor.getColumnIndex("Name"));
                    oAsset.PathID = cursor.getString(cursor.getColumnIndex("PathID"));
                    oAsset.TagUID = cursor.getString(cursor.getColumnIndex("TagUID"));
                    oAsset.Uploaded = cursor.getInt(cursor.getColumnIndex("Uploaded"));

                    // JSONTitle is coalesced to '' in the query, so GetTitleFromJSON receives a
                    // non-null string and uses Name for assets without a title definition.
                    String JSONTitle = cursor.getString(cursor.getColumnIndex("JSONTitle"));
                    oAsset.Title = GetTitleFromJSON(oAsset.Name, JSONTitle);

                    oAssets.add(oAsset);
                }

                cursor.close();
            }
        } catch (Exception e) {
            // Hands the error to ExceptionsManager with the class and method name.
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetAssets");
        } finally {
            // Runs on both success and failure, so the connection opened above is always released.
            oConnection.CloseConnection();
        }

        return oAssets;
    }

    /**
     * Loads one asset with its type and location names, scoped to the Registry's current
     * CompanyID. Returns null if no row matches the GUID in that company.
     */
    public beAsset GetAsset(String AssetGUID) throws Exception {
        Connection oConnection = null;

        beAsset oAsset = null;

        try {
            oConnection = new Connection();
            SQLiteDatabase db = oConnection.GetConnection();

            String CompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");

            // The Locations join is not limited by company; the company limit comes from the
            // asset's own CompanyID in the WHERE clause.
            String strQuery = "SELECT a.[GUID], a.CompanyID, a.AssetTypeGUID, " +
                            "COALESCE(t.Name, '') as AssetTypeName, " +
                            "a.LocationGUID, COALESCE(l.Name, '') as LocationName, " +
                            "a.Name, COALESCE(a.Make, '') as Make, COALESCE(a.Model, '') as Model, COALESCE(a.SerialNumber, '') as SerialNumber, " +
                            " COALESCE(a.JSONTitle, '') as JSONTitle, COALESCE(a.JSONValues, '') as JSONValues, " +
                            "COALESCE(a.PathID, '') as PathID, COALESCE(a.Path, '') as Path, COALESCE(a.TagUID, '') as TagUID, a.Uploaded " +
                            "FROM Assets a " +
                            "LEFT JOIN AssetsTypes t ON t.GUID = a.AssetTypeGUID AND t.CompanyID = " + CompanyID + " " +
                            "LEFT JOIN Locations l ON l.GUID = a.LocationGUID " +
                            "WHERE a.GUID = ? AND a.CompanyID =" + CompanyID;

            Cursor cursor = db.rawQuery(strQuery, new String[] { AssetGUID });

            // moveToFirst reads only the first matching row; when it returns false, oAsset stays
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                oAsset = new beAsset();
                oAsset.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                oAsset.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                oAsset.AssetTypeGUID = cursor.getString(cursor.getColumnIndex("AssetTypeGUID"));
                oAsset.AssetTypeName = cursor.getString(cursor.getColumnIndex("AssetTypeName"));
                oAsset.LocationGUID = cursor.getString(cursor.getColumnIndex("LocationGUID"));
                oAsset.LocationName = cursor.getString(cursor.getColumnIndex("LocationName"));
                oAsset.Name = cursor.getString(cursor.getColumnIndex("Name"));
                oAsset.Make = cursor.getString(cursor.getColumnIndex("Make"));
                oAsset.Model = cursor.getString(cursor.getColumnIndex("Model"));
                oAsset.SerialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                oAsset.JSONValues = cursor.getString(cursor.getColumnIndex("JSONValues"));
                oAsset.TagUID = cursor.getString(cursor.getColumnIndex("TagUID"));
                oAsset.PathID = cursor.getString(cursor.getColumnIndex("PathID"));
                oAsset.Path = cursor.getString(cursor.getColumnIndex("Path"));
                oAsset.Uploaded = cursor.getInt(cursor.getColumnIndex("Uploaded"));

                String JSONTitle = cursor.getString(cursor.getColumnIndex("JSONTitle"));
                oAsset.Title = GetTitleFromJSON(oAsset.Name, JSONTitle);
            }

            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetAsset");
        } finally {
            oConnection.CloseConnection();
        }

        return oAsset;
    }

    /**
     * Lists the non-deleted asset types of a company, ordered by name, for use as a type filter or
     * picker.
     */
    public ArrayList<beAssetType> GetAssetTypes(Integer CompanyID) throws Exception {
        Connection oConnection = null;

        ArrayList<beAssetType> oAssetsTypes = null;

        try {
            oConnection = new Connection();
            SQLiteDatabase db = oConnection.GetConnection();

            // No selection arguments are passed because the only variable value, CompanyID, is
            // concatenated into the SQL.
            Cursor cursor = db.rawQuery("SELECT GUID, CompanyID, Name " +
                                        "FROM AssetsTypes " +
                                        "WHERE CompanyID = " + CompanyID.toString() + " AND IsDeleted <> 1 " +
                                        "ORDER BY Name", null);

            if (cursor != null) {
                oAssetsTypes = new ArrayList<beAssetType>();

                while (cursor.moveToNext()) {
                    beAssetType oAssetType = new beAssetType();
                    oAssetType.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    oAssetType.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                    oAssetType.Name = cursor.getString(cursor.getColumnIndex("Name"));

                    oAssetsTypes.add(oAssetType);
                }

                cursor.close();
            }
        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetAssetTypes");
        } finally {
            oConnection.CloseConnection();
        }

        return oAssetsTypes;
    }

    /**
     * Loads one non-deleted asset type together with its JSON field, descriptor and property
     * definitions, which come back as '' when the columns are NULL. Returns null when the GUID is
     * unknown, belongs to another company or is soft-deleted.
     */
    public beAssetType GetAssetType(String AssetTypeGUID) throws Exception {
        Connection oConnection = null;

        beAssetType oAssetType = null;

        try {
            oConnection = new Connection();
            SQLiteDatabase db = oConnection.GetConnection();

            String strQuery = "SELECT [GUID], CompanyID, Name, " +
                                "COALESCE(JSONFields, '') as JSONFields, COALESCE(JSONDescriptors, '') as JSONDescriptors, " +
                                "COALESCE(JSONProperties, '') as JSONProperties  " +
                                "FROM AssetsTypes " +
                                "WHERE GUID = ? AND CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " " +
                                "AND IsDeleted <> 1";

            Cursor cursor = db.rawQuery(strQuery, new String[] { AssetTypeGUID });

            if (cursor != null && cursor.moveToFirst()) {

                oAssetType = new beAssetType();
                oAssetType.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                oAssetType.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                oAssetType.Name = cursor.getString(cursor.getColumnIndex("Name"));
                oAssetType.JSONFields = cursor.getString(cursor.getColumnIndex("JSONFields"));
                oAssetType.JSONDescriptors = cursor.getString(cursor.getColumnIndex("JSONDescriptors"));
                oAssetType.JSONProperties = cursor.getString(cursor.getColumnIndex("JSONProperties"));
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetLocationType");
        } finally {
            oConnection.CloseConnection();
        }

        return oAssetType;
    }

    /**
     * Saves an asset and its dependent rows. When Create is true the row is inserted, otherwise
     * the existing row is updated. CompanyID and UpdatedBy are taken from the Registry, not from
     * Asset. JSONTitle must not be null because it is stored through toString(). Returns true only
     * if the asset write and every resource write succeeded.
     */
    public boolean UpdateAsset(beAsset Asset, JSONArray SearchKeys, boolean Create, ArrayList<beBinaryResource> Resources, JSONArray JSONTitle) throws Exception {
        Connection oConnection = null;
        boolean bResult = false;


        try {
            Registry oRegistry = Registry.GetInstance();
            int companyID = oRegistry.GetAttributeAsInt("CompanyID");
            int userID = oRegistry.GetAttributeAsInt("UserID");

            oConnection = new Connection();
            SQLiteDatabase db = oConnection.GetConnection();
            String CurrentDate = DateTimeFunctions.GetUTCDateTimeAsString();

            ContentValues cvAsset = new ContentValues();
            cvAsset.put("GUID", Asset.GUID);
            cvAsset.put("CompanyID", companyID);
            cvAsset.put("AssetTypeGUID", Asset.AssetTypeGUID);
            cvAsset.put("LocationGUID", Asset.LocationGUID);
            cvAsset.put("Name", Asset.Name);
            cvAsset.put("Make", Asset.Make);
            cvAsset.put("Model", Asset.Model);
            cvAsset.put("SerialNumber", Asset.SerialNumber);
            cvAsset.put("JSONValues", Asset.JSONValues);
            cvAsset.put("JSONTitle", JSONTitle.toString());
            cvAsset.put("PathID", Asset.PathID);
            cvAsset.put("Path", Asset.Path);
            // Uploaded = 0 flags the row as changed locally; the same flag is set on every search
            // key and resource written below.
            cvAsset.put("Uploaded", 0);
            cvAsset.put("UpdatedOn", CurrentDate);
            cvAsset.put("UpdatedBy", userID);

            if (Create) {
                // insert returns -1 on failure; any other value is the new row id.
                bResult = (db.insert("Assets", null, cvAsset) != -1);
            }
            else {
                // update returns the number of rows changed, so an unknown GUID or one from
                // another company gives 0, and the search-key and resource steps are skipped.
                bResult = (db.update("Assets", cvAsset, "GUID = ? AND CompanyID = " +  String.valueOf(companyID), new String[] { Asset.GUID }) > 0);
            }

            if (bResult) {
                //Mark previous Search Keys as Deleted:
                ContentValues cvSK = new ContentValues();
                // Soft-deletes every existing search key of this asset except those with Type 1.
                // This must run before the loop below: keys still present in SearchKeys are
                // revived there, because their update sets IsDeleted back to 0, while dropped keys
                // stay deleted.
                cvSK.put("IsDeleted", 1);
                cvSK.put("Uploaded", 0);
                cvSK.put("UpdatedOn", CurrentDate);
                cvSK.put("UpdatedBy", userID);

                db.update("MetaSearch", cvSK, "CompanyID = " + String.valueOf(companyID) + " AND Entity = " +
                        String.valueOf(enumEntities.Assets.getValue()) + " AND EntityGUID = ? AND Type <> 1", new String[] { Asset.GUID });
            }

            //MetaSearch
            if (bResult) {
                // If SearchKeys is null, the keys soft-deleted above stay deleted. Each element
                // needs "ske" (key text) and "typ" (type); getString throws when either is
                // missing, which ends the method through the catch block.
                if (SearchKeys != null) {
                    for (int i = 0; i < SearchKeys.length(); i++) {
                        JSONObject SearchKey = SearchKeys.getJSONObject(i);

                        ContentValues oValues = new ContentValues();
                        oValues.put("CompanyID", companyID);
                        oValues.put("Entity", enumEntities.Assets.getValue());
                        oValues.put("EntityGUID", Asset.GUID);
                        oValues.put("SearchKey", SearchKey.getString("ske"));
                        oValues.put("Type", SearchKey.getString("typ"));
                        oValues.put("IsDeleted", 0);
                        oValues.put("Uploaded", 0);
                        oValues.put("UpdatedOn", CurrentDate);
                        oValues.put("UpdatedBy", userID);

                        //Check if record exists:
                        String strWhere = "CompanyID = " + String.valueOf(companyID) + " AND Entity = " + enumEntities.Assets.getValue() + " AND EntityGUID = ? AND SearchKey = ?";
                        String[] oWhereArgs = new String[] { Asset.GUID, SearchKey.getString("ske") };

                        // Count(1) always yields exactly one row, aliased "rows", so the result is
                        // read from its first row.
                        Cursor cursor = db.rawQuery("SELECT Count(1) rows FROM MetaSearch WHERE " + strWhere, oWhereArgs);

                        //Search Keys
                        boolean bRecordExists = (cursor != null) && (cursor.moveToNext()) && (cursor.getInt(cursor.getColumnIndex("rows")) > 0);

                        cursor.close();

                        if (bRecordExists) {
                            //UPDATE
                            db.update("MetaSearch", oValues, strWhere, oWhereArgs);
                        }
                        else {
                            //INSERT:
                            oValues.put("GUID", UUID.randomUUID().toString());

                            db.insert("MetaSearch", null, oValues);
                        }
                    }
                }

                //Binary Resources
                if (Resources != null) {
                    // Only resources with a non-empty LocalPath and Uploaded == 0 are written;
                    // ones already uploaded are left untouched. LocalPath must not be null.
                    for (beBinaryResource Resource : Resources) {
                        if ((Resource.LocalPath.equals("")==false)) {
                            if (Resource.Uploaded==0) {
                                ContentValues oValues = new ContentValues();
                                oValues.put("GUID", Resource.GUID);
                                oValues.put("CompanyID", companyID);
                                oValues.put("Entity", enumEntities.Assets.getValue());
                                // RefID1 ties the resource to this asset's GUID, and Entity marks
                                // it as an asset resource.
                                oValues.put("RefID1", Asset.GUID);
                                oValues.put("RefID2", Resource.RefID2);
                                oValues.put("LocalPath", Resource.LocalPath);
                                oValues.put("Exported", Resource.Exported);
                                oValues.put("TypeID", Resource.Type.getValue());
                                oValues.put("AddInfo1", Resource.AddInfo1);
                                oValues.put("Uploaded", 0);
                                oValues.put("UpdatedOn", CurrentDate);

                                long lResult;

                                // Resources are matched by their own GUID alone, so a resource
                                // saved before is updated in place.
                                String strWhere = "GUID = ?";
                                String[] oWhereArgs = new String[] { Resource.GUID };

                                //Check if record exists:
                                Cursor cursor = db.rawQuery("SELECT Count(1) rows FROM BinaryResources WHERE " + strWhere, oWhereArgs);

                                boolean bRecordExists = (cursor != null) && (cursor.moveToNext()) && (cursor.getInt(cursor.getColumnIndex("rows")) > 0);

                                cursor.close();

                                if (bRecordExists) {
                                    //UPDATE:
                                    lResult = db.update("BinaryResources", oValues, strWhere, oWhereArgs);
                                }
                                else {
                                    //Insert
                                    oValues.put("CreatedOn", CurrentDate);
                                    oValues.put("CreatedBy", userID);

                                    lResult = db.insert("BinaryResources", null, oValues);
                                }

                                // Both update (rows changed) and insert (row id, or -1) give a
                                // value above 0 on success. The first failure sets the result to
                                // false and skips the remaining resources.
                                if (lResult <= 0) {
                                    bResult = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "UpdateAsset");
        } finally {
            oConnection.CloseConnection();
        }

        return bResult;
    }

    /**
     * Builds a display title from a JSON array of objects that each hold "lab" and "val". Each
     * item becomes "label value", or just the value when the label is "[DEF]". At most the first
     * three items are used, joined by newlines. For example,
     * [{"lab":"SN","val":"12"},{"lab":"[DEF]","val":"Pump"}] gives "SN 12" and "Pump" on two
     * lines. An empty string or empty array returns DefaultTitle.
     */
    public String GetTitleFromJSON(String DefaultTitle, String JSONTitle) {
        String strResult = DefaultTitle;

        try {
            if (JSONTitle.equals("")==false) {
                JSONArray oJSONTitle = new JSONArray(JSONTitle);

                if (oJSONTitle.length() > 0 ) {
                    JSONObject Item = oJSONTitle.getJSONObject(0);
                    String strLabel = Item.getString("lab");
                    // Built separately so a parse failure keeps the default title
                    String strTitle = ((strLabel.equals("[DEF]")) ? "" : strLabel + " " ) + Item.getString("val");

                    // The i <= 2 bound stops after index 2, so any items past the third are
                    // ignored.
                    for (int i=1; (i<oJSONTitle.length() && (i<=2)); i++) {
                        Item = oJSONTitle.getJSONObject(i);
                        strLabel = Item.getString("lab");
                        strTitle += "\n" + ((strLabel.equals("[DEF]")) ? "" : strLabel + " ") + Item.getString("val");
                    }

                    strResult = strTitle;
                }
            }
        } catch (Exception e) {
            // Unlike the other methods, this only publishes the error (a null JSONTitle also ends
            // up here) and returns DefaultTitle, so one bad title does not fail the whole asset
            // list.
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "GetTitleFromJSON");
        }

        return strResult;
    }
}
