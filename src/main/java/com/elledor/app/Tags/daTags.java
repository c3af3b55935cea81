/*
 * Reads and writes tag holders, holder types, actions and tag scan history in a local SQLite
 * database. Each public method opens its own Connection, runs SQL on the database handle it
 * returns, maps cursor rows onto entity objects or writes ContentValues, and closes the connection
 * in a finally block. Errors are passed to ExceptionsManager.PublishThrow with the class name and
 * a method label. Company and user IDs come from the Registry singleton wherever they are not
 * passed in. Before SaveTagHolder or ReplaceTag assigns a non-empty tag UID to a holder, they
 * first clear that UID from every other holder row.
 */
package com.elledor.app.Tags;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.gps.beAddress;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The class has no fields, so one instance can serve any number of calls. Each method gets and
 * releases its own connection, and no state is carried between calls.
 */
public class daTags {

    /**
     * Returns the company's holder types that are not soft-deleted, sorted by name. The list is
     * created once the cursor exists, so an empty list means no rows matched.
     */
    public ArrayList<beHolderType> GetHolderTypes(Integer CompanyID) throws Exception {

        Connection oConn = null;
        ArrayList<beHolderType> arrReturn = null;

        String strSQL = "";

        try {

            oConn = new Connection();

            // CompanyID is written into the text as an integer, so a null CompanyID throws at
            // toString and goes to the catch block. IsDeleted <> 1 also drops rows whose IsDeleted
            // is NULL, because a comparison with NULL is never true in SQL.
            strSQL = "SELECT GUID, CompanyID, Name, SurveyGUID FROM HolderTypes " +
                     "WHERE CompanyID = " + CompanyID.toString() + " " +
                     "AND IsDeleted <> 1 " +
                     "ORDER BY Name";
            // No selection arguments are passed because the only value is already in the SQL text.
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, null);
            if (oCursor != null) {
                arrReturn = new ArrayList<>();
                while (oCursor.moveToNext()) {

                    beHolderType oHolderType = new beHolderType();
                    // Columns are looked up by name for each row, so these names must match the
                    // SELECT list. getColumnIndex returns -1 for a name the cursor lacks.
                    oHolderType.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oHolderType.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oHolderType.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oHolderType.SurveyGUID = oCursor.getString(oCursor.getColumnIndex("SurveyGUID"));
                    arrReturn.add(oHolderType);

                }
            }

            // Only the cursor is closed here. The connection is closed in finally whether or not
            // the query succeeded.
            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetHolderTypes");
        } finally {
            // The null check covers a failure inside the Connection constructor, where oConn was
            // never assigned.
            if (oConn != null)
                oConn.CloseConnection();
        }

        return arrReturn;

    }

    /**
     * Looks up one holder type by GUID with no IsDeleted filter, so a soft-deleted type is still
     * returned. The result is null when no row matches.
     */
    public beHolderType GetHolderTypeAndFields(String HolderTypeGUID) throws Exception {

        Connection oConn = null;
        beHolderType oReturn = null;

        String strSQL = "";

        try {

            oConn = new Connection();
            // The handle is kept in oDB so that every query in this method runs on the same open
            // connection until finally closes it.
            SQLiteDatabase oDB = oConn.GetConnection();

            strSQL = "SELECT GUID, CompanyID, Name, SurveyGUID FROM HolderTypes " +
                    "WHERE GUID = ?";
            // String.valueOf on a null reference yields the text "null", so a null GUID is bound
            // as that literal and normally matches no row.
            Cursor oCursor = oDB.rawQuery(strSQL, new String[]{String.valueOf(HolderTypeGUID)});
            if (oCursor != null) {
                // When there is no row, the cursor is closed here and oReturn stays null. Any rows
                // after the first are ignored.
                if (!oCursor.moveToFirst()) {
                    oCursor.close();
                } else {

                    oReturn = new beHolderType();
                    oReturn.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oReturn.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oReturn.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oReturn.SurveyGUID = oCursor.getString(oCursor.getColumnIndex("SurveyGUID"));

                    // The cursor is closed before the oCursor variable is reused for the next
                    // query.
                    oCursor.close();

                    strSQL = "SELECT GUID, SurveyGUID, PageNum, FieldName, QuestionOrder, QuestionText, QuestionTypeID, QuestionOptions, IsRequired " +
                            "FROM SurveysQuestions " +
                            "WHERE SurveyGUID = ? " +
                            "AND IsDeleted <> 1 " +
                            "ORDER BY QuestionOrder";
                    oCursor = oDB.rawQuery(strSQL, new String[]{String.valueOf(oReturn.SurveyGUID)});
                    if (oCursor != null) {

                        while (oCursor.moveToNext()) {
                        }

                    }
                    oCursor.close();

                }
            }

        } catch (Exception ex) {
            // Errors from this method are reported under the label "GetHolderTypes".
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetHolderTypes");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return oReturn;


    }

    /**
     * Finds the holder type through the tag holder's HolderTypeGUID with an inner join. The result
     * is null when the holder is missing or its HolderTypeGUID matches no type. Neither table's
     * IsDeleted column is checked.
     */
    public beHolderType GetHolderTypeAndFields_FromTagHolder(String TagHolderGUID) throws Exception {

        Connection oConn = null;
        beHolderType oReturn = null;

        String strSQL = "";

        try {

            oConn = new Connection();
            SQLiteDatabase oDB = oConn.GetConnection();

            // Every selected column comes from alias h, so GUID, CompanyID and Name are the holder
            // type's values, not the tag holder's.
            strSQL = "Select h.GUID, h.CompanyID, h.Name, h.SurveyGUID From TagHolders t " +
                    "INNER JOIN HolderTypes h ON t.HolderTypeGUID = h.GUID " +
                    "WHERE t.GUID = ?";
            Cursor oCursor = oDB.rawQuery(strSQL, new String[]{String.valueOf(TagHolderGUID)});
            if (oCursor != null) {
                if (!oCursor.moveToFirst()) {
                    oCursor.close();
                } else {

                    oReturn = new beHolderType();
                    oReturn.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oReturn.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oReturn.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oReturn.SurveyGUID = oCursor.getString(oCursor.getColumnIndex("SurveyGUID"));

                    oCursor.close();

                    strSQL = "SELECT GUID, SurveyGUID, PageNum, FieldName, QuestionOrder, QuestionText, QuestionTypeID, QuestionOptions, IsRequired " +
                            "FROM SurveysQuestions " +
                            "WHERE SurveyGUID = ? " +
                            "AND IsDeleted <> 1 " +
                            "ORDER BY QuestionOrder";
                    oCursor = oDB.rawQuery(strSQL, new String[]{String.valueOf(oReturn.SurveyGUID)});
                    if (oCursor != null) {

                        while (oCursor.moveToNext()) {
                        }

                    }
                    oCursor.close();

                }
            }

        } catch (Exception ex) {
            // Errors from this method are also reported under "GetHolderTypes".
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetHolderTypes");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return oReturn;


    }

    /**
     * Returns a company's tag holders at one location that are not soft-deleted, sorted by name.
     * JSONFields is not selected, so it keeps its default in these objects; only GetTagHolder
     * loads it.
     */
    public ArrayList<beTagHolder> GetTagHolders(Integer CompanyID, String LocationGUID) throws Exception {

        Connection oConn = null;
        ArrayList<beTagHolder> arrReturn = null;

        String strSQL = "";

        try {

            oConn = new Connection();

            // CompanyID is inlined as an integer, while LocationGUID is bound to the single
            // placeholder.
            strSQL = "SELECT GUID, CompanyID, HolderTypeGUID, LocationGUID, Name, Description, TagUID, Uploaded FROM TagHolders " +
                    "WHERE CompanyID = " + CompanyID.toString() + " " +
                    "AND LocationGUID = ? " +
                    "AND IsDeleted <> 1 " +
                    "ORDER BY Name";
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, new String[]{String.valueOf(LocationGUID)});
            if (oCursor != null) {
                arrReturn = new ArrayList<>();
                while (oCursor.moveToNext()) {

                    beTagHolder oTagHolder = new beTagHolder();
                    oTagHolder.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oTagHolder.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oTagHolder.HolderTypeGUID = oCursor.getString(oCursor.getColumnIndex("HolderTypeGUID"));
                    oTagHolder.LocationGUID = oCursor.getString(oCursor.getColumnIndex("LocationGUID"));
                    oTagHolder.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oTagHolder.Description = oCursor.getString(oCursor.getColumnIndex("Description"));
                    oTagHolder.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                    // Uploaded is read as an int. Every write in this class sets it to 0.
                    oTagHolder.Uploaded = oCursor.getInt(oCursor.getColumnIndex("Uploaded"));
                    arrReturn.add(oTagHolder);
                }
            }

            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetTagHolders");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return arrReturn;

    }

    /**
     * Lists the holders in the Registry's company that carry a given tag UID, optionally leaving
     * out one holder. Soft-deleted holders are not filtered out. CurrentTagHolderGUID must not be
     * null, because isEmpty on null throws NullPointerException, which goes to the catch block.
     */
    public ArrayList<beTagHolder> GetTagHoldersFromTag(String TagUID, String CurrentTagHolderGUID) throws Exception {

        Connection oConn = null;
        ArrayList<beTagHolder> arrReturn = null;

        String strSQL = "";

        try {

            // The company comes from the Registry, not from a parameter as in GetTagHolders.
            Integer CompanyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");

            oConn = new Connection();

            strSQL = "SELECT GUID, CompanyID, HolderTypeGUID, LocationGUID, Name, Description, TagUID, Uploaded FROM TagHolders " +
                    "WHERE CompanyID = " + CompanyID.toString() + " " +
                    "AND TagUID = ?";
            // With TagUID "A1" and an empty current GUID, the SQL ends "TagUID = ? ORDER BY Name"
            // with args {"A1"}. With current GUID "X", it gains "AND GUID <> ?" and the args
            // become {"A1", "X"}, whose order must follow the placeholders.
            String[] arrArgs = new String[]{String.valueOf(TagUID)};
            if (!CurrentTagHolderGUID.isEmpty()) {
                strSQL += " AND GUID <> ?";
                arrArgs = new String[]{String.valueOf(TagUID), CurrentTagHolderGUID};
            }
            // ORDER BY is appended last so that the optional condition stays inside the WHERE
            // clause.
            strSQL += " ORDER BY Name";
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, arrArgs);
            if (oCursor != null) {
                arrReturn = new ArrayList<>();
                while (oCursor.moveToNext()) {

                    beTagHolder oTagHolder = new beTagHolder();
                    oTagHolder.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oTagHolder.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oTagHolder.HolderTypeGUID = oCursor.getString(oCursor.getColumnIndex("HolderTypeGUID"));
                    oTagHolder.LocationGUID = oCursor.getString(oCursor.getColumnIndex("LocationGUID"));
                    oTagHolder.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oTagHolder.Description = oCursor.getString(oCursor.getColumnIndex("Description"));
                    oTagHolder.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                    oTagHolder.Uploaded = oCursor.getInt(oCursor.getColumnIndex("Uploaded"));
                    arrReturn.add(oTagHolder);
                }
            }

            oCursor.close();

        } catch (Exception ex) {
            // Errors from this method are reported under the label "GetTagHolders".
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetTagHolders");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return arrReturn;

    }

    /**
     * Loads one holder by GUID, including JSONFields, with no IsDeleted filter. The result is null
     * when no row matches.
     */
    public beTagHolder GetTagHolder(String GUID) throws Exception {

        Connection oConn = null;
        beTagHolder oReturn = null;

        String strSQL = "";

        try {

            oConn = new Connection();

            strSQL = "SELECT GUID, CompanyID, HolderTypeGUID, LocationGUID, Name, Description, TagUID, JSONFields, Uploaded FROM TagHolders " +
                    "WHERE GUID = ?";
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, new String[]{String.valueOf(GUID)});
            if (oCursor != null) {
                // When no row exists, oReturn stays null. Because GUID is the lookup key, only the
                // first row is read.
                if (oCursor.moveToFirst()) {

                    oReturn = new beTagHolder();
                    oReturn.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oReturn.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oReturn.HolderTypeGUID = oCursor.getString(oCursor.getColumnIndex("HolderTypeGUID"));
                    oReturn.LocationGUID = oCursor.getString(oCursor.getColumnIndex("LocationGUID"));
                    oReturn.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oReturn.Description = oCursor.getString(oCursor.getColumnIndex("Description"));
                    oReturn.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                    oReturn.JSONFields = oCursor.getString(oCursor.getColumnIndex("JSONFields"));
                    oReturn.Uploaded = oCursor.getInt(oCursor.getColumnIndex("Uploaded"));


                }
            }

            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetTagHolder");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return oReturn;

    }

    /**
     * Upserts a tag holder and then its photos. If TagUID is non-empty, it is first cleared from
     * other holders. Next, a count query decides between update and insert for the full holder
     * row. Only if that write reports success is each photo upserted into BinaryResources by its
     * own GUID. The return value reflects the holder write alone, because photo write results are
     * not checked.
     */
    public boolean SaveTagHolder(String GUID, String LocationGUID, String HolderTypeGUID, String Name, String Description, String JSONFields, beAddress oLocation, ArrayList<beBinaryResource> arrPhotos, String TagUID) throws Exception {

        Connection oConn = null;
        boolean blnReturn = false;

        try {

            Registry oReg = Registry.GetInstance();

            Integer UserID = oReg.GetAttributeAsInt("UserID");
            Integer CompanyID = oReg.GetAttributeAsInt("CompanyID");

            oConn = new Connection();

            SQLiteDatabase oDB = oConn.GetConnection();

            // One timestamp is taken for the whole call, so the holder, the cleared holders and
            // the photos all carry the same UpdatedOn value.
            String strUTCDateTimeNow = DateTimeFunctions.GetUTCDateTimeAsString();

            long lngReturn = 0;

            ContentValues contValues = new ContentValues();
            // TagUID must not be null, because equals on null throws. An empty TagUID skips the
            // clearing step, so a holder saved without a tag leaves other holders unchanged.
            if (!TagUID.equals("")) {

                contValues = new ContentValues();
                //Se elimina asignaci√≥n de TAG a otro Holder si es diferente al actual
                contValues.put("TagUID", "");
                // Clearing the tag also marks each affected holder as not uploaded and stamps it,
                // as every write here does.
                contValues.put("Uploaded", 0);
                contValues.put("UpdatedOn", strUTCDateTimeNow);
                // GUID <> ? keeps the holder being saved out of the clearing. For example, if H1
                // holds tag T and H2 is saved with T, H1's TagUID becomes "" and H2 is then
                // written with T. The count stored in lngReturn is overwritten below.
                lngReturn = oDB.update("TagHolders", contValues, "TagUID=? AND GUID <> ?", new String[]{TagUID, String.valueOf(GUID)});

            }
            contValues = new ContentValues();
            contValues.put("GUID", GUID);
            contValues.put("CompanyID", CompanyID);
            contValues.put("HolderTypeGUID", HolderTypeGUID);
            contValues.put("LocationGUID", LocationGUID);
            contValues.put("Name", Name);
            contValues.put("Description", Description);
            contValues.put("JSONFields", JSONFields);
            contValues.put("TagUID", TagUID);
            contValues.put("CreatedOn", strUTCDateTimeNow);
            contValues.put("CreatedBy", UserID);
            contValues.put("Uploaded", 0);
            contValues.put("UpdatedOn", strUTCDateTimeNow);
            // Count(1) is aliased as rows and read back by that name. An aggregate without GROUP
            // BY always yields exactly one row.
            String strSQLCount = "SELECT Count(1) rows FROM TagHolders WHERE GUID = ?";
            Cursor oCursor = oDB.rawQuery(strSQLCount, new String[]{String.valueOf(GUID)});
            boolean blnExist = false;
            if (oCursor != null) {
                if (oCursor.moveToNext()) {
                    // Any count above zero counts as existing, so a duplicated GUID still takes
                    // the update path, which rewrites every matching row.
                    blnExist = (oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
                }
            }
            oCursor.close();
            if (blnExist) {
                //Update
                lngReturn = oDB.update("TagHolders", contValues, "GUID=?", new String[]{String.valueOf(GUID)});
                if (lngReturn != -1)
                    blnReturn = true;
            } else {
                //Insert
                lngReturn = oDB.insert("TagHolders", null, contValues);
                // SQLiteDatabase.insert returns -1 on failure, which leaves blnReturn false and
                // skips the photos.
                if (lngReturn != -1)
                    blnReturn = true;
            }

            // Photos are written only after the holder row succeeded. A holder write that fails
            // therefore leaves BinaryResources untouched.
            if (blnReturn) {
                //Grabar Fotos
                for (beBinaryResource oPhoto : arrPhotos) {
                    // Each photo gets fresh values. arrPhotos must not be null when the holder
                    // write succeeds, or the loop throws into the catch block.
                    contValues = new ContentValues();
                    contValues.put("GUID", oPhoto.GUID);
                    contValues.put("CompanyID", CompanyID);
                    contValues.put("Entity", oPhoto.Entity);
                    contValues.put("RefID1", oPhoto.RefID1);
                    contValues.put("RefID2", oPhoto.RefID2);
                    contValues.put("LocalPath", oPhoto.LocalPath);
                    contValues.put("Exported", oPhoto.Exported);
                    contValues.put("AddInfo1", oPhoto.AddInfo1);
                    contValues.put("CreatedOn", strUTCDateTimeNow);
                    contValues.put("CreatedBy", UserID);
                    contValues.put("Uploaded", 0);
                    contValues.put("UpdatedOn", strUTCDateTimeNow);
                    // The same WHERE text and arguments serve both the count query and the update,
                    // so both address the same photo row.
                    String strWhere = "GUID = ?";
                    String[] arrWhereArgs = new String[]{String.valueOf(oPhoto.GUID)};
                    strSQLCount = "SELECT Count(1) rows FROM BinaryResources WHERE " + strWhere;
                    oCursor = oDB.rawQuery(strSQLCount, arrWhereArgs);
                    blnExist = false;
                    if (oCursor != null) {
                        if (oCursor.moveToNext()) {
                            blnExist = (oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
                        }
                    }
                    oCursor.close();
                    // A photo whose GUID already exists is updated in place, otherwise it is
                    // inserted. Its Entity, RefID and path fields are copied as given.
                    if (blnExist)
                        oDB.update("BinaryResources", contValues, strWhere, arrWhereArgs);
                    else
                        oDB.insert("BinaryResources", null, contValues);
                }
            }


        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "SaveTagHolder");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return blnReturn;
    }

    /**
     * Moves a tag UID onto an existing holder, touching only TagUID, Uploaded and UpdatedOn, with
     * no Registry lookup. A non-empty UID is first cleared from every other holder. An empty UID
     * just removes the tag from this holder. If TagHolderGUID matches no row, the final update
     * changes nothing, but other holders have already lost the UID.
     */
    public boolean ReplaceTag(String TagHolderGUID, String TagUID) throws Exception {

        Connection oConn = null;
        boolean blnReturn = false;

        try {

            oConn = new Connection();

            SQLiteDatabase oDB = oConn.GetConnection();

            String strUTCDateTimeNow = DateTimeFunctions.GetUTCDateTimeAsString();

            long lngReturn = 0;

            ContentValues contValues = new ContentValues();
            if (!TagUID.equals("")) {
                //Se elimina el valor del TAG en otro Holder
                contValues = new ContentValues();
                contValues.put("TagUID", "");
                contValues.put("Uploaded", 0);
                contValues.put("UpdatedOn", strUTCDateTimeNow);
                // The same GUID <> ? exclusion as in SaveTagHolder keeps the target holder from
                // being cleared before it is assigned.
                lngReturn = oDB.update("TagHolders", contValues, "TagUID=? AND GUID <> ?", new String[]{TagUID, String.valueOf(TagHolderGUID)});
            }
            //Asignar el TAG al Holder seleccionado
            contValues = new ContentValues();
            // GUID is set to the same value used in the WHERE clause, so the key is rewritten to
            // itself.
            contValues.put("GUID", TagHolderGUID);
            contValues.put("TagUID", TagUID);
            contValues.put("Uploaded", 0);
            contValues.put("UpdatedOn", strUTCDateTimeNow);
            // Only this update's outcome sets blnReturn. The count of cleared rows is overwritten.
            lngReturn = oDB.update("TagHolders", contValues, "GUID=?", new String[]{String.valueOf(TagHolderGUID)});
            if (lngReturn != -1)
                blnReturn = true;

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "ReplaceTag");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return blnReturn;

    }

    /**
     * Counts every holder row at the location, with no company or IsDeleted filter. It can
     * therefore return true while GetTagHolders returns an empty list for that location.
     */
    public boolean ExistsTagHolders(String LocationGUID) throws Exception {

        Connection oConn = null;
        boolean blnReturn = false;

        try {

            oConn = new Connection();

            SQLiteDatabase oDB = oConn.GetConnection();

            String strSQL = "SELECT Count(1) rows FROM TagHolders WHERE LocationGUID = ?";
            Cursor oCursor = oDB.rawQuery(strSQL, new String[]{String.valueOf(LocationGUID)});
            if (oCursor != null) {
                // A count query yields one row, so blnReturn is true exactly when the count is at
                // least one.
                if (oCursor.moveToNext())
                    blnReturn = (oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
            }
            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "ExistsTagHolders");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return blnReturn;

    }

    /**
     * Soft-deletes a holder: the row stays, but it gets IsDeleted, the time and the Registry user.
     * Readers that filter IsDeleted <> 1 then skip it. Returns true only when at least one row
     * matched, so an unknown GUID gives false.
     */
    public boolean DeleteTagHolder(String GUID) throws Exception {

        Connection oConn = null;
        boolean blnReturn = false;

        try {

            Registry oReg = Registry.GetInstance();

            Integer UserID = oReg.GetAttributeAsInt("UserID");
            String strUTCDateTimeNow = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues oValues = new ContentValues();
            // IsDeleted and Uploaded are put as the strings "1" and "0" here, while other writes
            // put Uploaded as an integer.
            oValues.put("IsDeleted", "1");
            oValues.put("DeletedOn", strUTCDateTimeNow);
            oValues.put("DeletedBy", UserID);
            oValues.put("Uploaded", "0");
            oValues.put("UpdatedOn", strUTCDateTimeNow);

            oConn = new Connection();
            // update returns the number of affected rows, which the > 0 test turns into the
            // result.
            long lngReturn = oConn.GetConnection().update("TagHolders", oValues, "GUID = ?", new String[]{String.valueOf(GUID)});
            if (lngReturn > 0)
                blnReturn = true;

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "DeleteTagHolder");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return blnReturn;

    }

    /**
     * Returns the actions linked to a holder's type. The joins go from the holder to its holder
     * type, then to the EntityActions rows whose Entity is 2 and whose EntityGUID is that type's
     * GUID, then to Actions. Links or actions marked deleted are skipped, and the results are
     * sorted by action name.
     */
    public ArrayList<beAction> GetTagHolderActions(String TagHolderGUID) throws Exception {

        Connection oConn = null;
        ArrayList<beAction> arrReturn = null;

        String strSQL = "";

        try {

            // CompanyID is read as a string because it is only concatenated into the SQL.
            String strCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            oConn = new Connection();

            strSQL = "SELECT eac.ActionID, act.Name, act.Entity, act.EntityGUID " +
                    "FROM TagHolders tag " +
                    "INNER JOIN HolderTypes hol ON tag.HolderTypeGUID = hol.GUID " +
                    "INNER JOIN EntityActions eac ON eac.Entity = 2 AND eac.EntityGUID = hol.[GUID] " +
                    "INNER JOIN Actions act ON eac.ActionID = act.ID " +
                    "WHERE tag.CompanyID = " + strCompanyID + " " +
                    "AND tag.GUID = ? " +
                    "AND eac.IsDeleted <> 1 " +
                    "AND act.IsDeleted <> 1 " +
                    "ORDER BY act.Name";
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, new String[]{String.valueOf(TagHolderGUID)});
            if (oCursor != null) {
                arrReturn = new ArrayList<>();
                while (oCursor.moveToNext()) {

                    beAction oAction = new beAction();
                    // ID comes from eac.ActionID, the join key that equals act.ID.
                    oAction.ID = oCursor.getInt(oCursor.getColumnIndex("ActionID"));
                    oAction.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    // The stored integer is turned into an enumEntities value with fromInteger.
                    oAction.Entity = enumEntities.fromInteger(oCursor.getInt(oCursor.getColumnIndex("Entity")));
                    oAction.EntityGUID = oCursor.getString(oCursor.getColumnIndex("EntityGUID"));

                    arrReturn.add(oAction);

                }
            }

            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetTagHolderActions");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return arrReturn;

    }

    /**
     * Loads one action by numeric ID with no IsDeleted filter, and returns null when none matches.
     * ActionID is an int, so the concatenated text is always plain digits.
     */
    public beAction GetAction(int ActionID) throws Exception {

        Connection oConn = null;
        beAction oReturn = null;

        String strSQL = "";

        try {

            oConn = new Connection();

            strSQL = "SELECT ID, Name, Entity, EntityGUID " +
                    "FROM Actions " +
                    "WHERE ID = " + String.valueOf(ActionID);
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, null);
            if (oCursor != null) {
                if (oCursor.moveToFirst()) {

                    oReturn = new beAction();
                    oReturn.ID = oCursor.getInt(oCursor.getColumnIndex("ID"));
                    oReturn.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oReturn.Entity = enumEntities.fromInteger(oCursor.getInt(oCursor.getColumnIndex("Entity")));
                    oReturn.EntityGUID = oCursor.getString(oCursor.getColumnIndex("EntityGUID"));
                }
            }

            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetAction");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return oReturn;

    }

    /**
     * Returns the active actions linked to any entity kind and GUID, sorted by name. Unlike
     * GetTagHolderActions, it filters on the link row's CompanyID and takes the entity kind from
     * Entity.getValue().
     */
    public ArrayList<beAction> GetEntityActions(enumEntities Entity, String EntityGUID) throws Exception {

        Connection oConn = null;
        ArrayList<beAction> arrReturn = null;

        String strSQL = "";

        try {

            String strCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            oConn = new Connection();

            strSQL = "SELECT eac.ActionID, act.Name, act.Entity, act.EntityGUID " +
                    "FROM EntityActions eac " +
                    "INNER JOIN Actions act ON eac.ActionID = act.ID " +
                    "WHERE eac.CompanyID = " + strCompanyID + " " +
                    "AND eac.Entity = " + String.valueOf(Entity.getValue()) + " " +
                    "AND eac.EntityGUID = ? " +
                    "AND eac.IsDeleted <> 1 " +
                    "AND act.IsDeleted <> 1 " +
                    "ORDER BY act.Name";
            Cursor oCursor = oConn.GetConnection().rawQuery(strSQL, new String[]{String.valueOf(EntityGUID)});
            if (oCursor != null) {
                arrReturn = new ArrayList<>();
                while (oCursor.moveToNext()) {

                    beAction oAction = new beAction();
                    oAction.ID = oCursor.getInt(oCursor.getColumnIndex("ActionID"));
                    oAction.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oAction.Entity = enumEntities.fromInteger(oCursor.getInt(oCursor.getColumnIndex("Entity")));
                    oAction.EntityGUID = oCursor.getString(oCursor.getColumnIndex("EntityGUID"));

                    arrReturn.add(oAction);

                }
            }

            oCursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetEntityActions");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return arrReturn;

    }

    /**
     * Appends one scan record for a tag under the Registry user, marked not uploaded. Returns true
     * when insert yields a positive row ID; a failed insert returns -1, giving false.
     */
    public boolean SaveScanHistory(String TagUID) throws Exception {

        Connection oConn = null;
        boolean blnReturn = false;

        try {

            Registry oReg = Registry.GetInstance();

            Integer UserID = oReg.GetAttributeAsInt("UserID");

            ContentValues oValues = new ContentValues();
            // A fresh random GUID for each call means repeated scans of the same tag each add a
            // separate row, not an update.
            oValues.put("GUID", UUID.randomUUID().toString());
            oValues.put("UserID", UserID);
            oValues.put("TagUID", TagUID);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", DateTimeFunctions.GetUTCDateTimeAsString());

            oConn = new Connection();
            long lngReturn = oConn.GetConnection().insert("TagsHistory", null, oValues);
            if (lngReturn > 0)
                blnReturn = true;

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "SaveScanHistory");
        } finally {
            if (oConn != null)
                oConn.CloseConnection();
        }

        return blnReturn;

    }

}
