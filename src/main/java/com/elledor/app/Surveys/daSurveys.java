/*
 * Stores and reads survey forms, their answers, list items, attachments, search tags, dispatch
 * statuses and a change log in the app's local SQLite database. Most methods open their own
 * Connection, run raw SQL or ContentValues inserts and updates, map cursor rows into bean objects
 * or JSON, and close the connection in a finally block. The Registry singleton supplies the
 * current UserID and CompanyID that scope most queries and stamp most writes. The save methods
 * write an IsDraft flag on the answer and its dependent rows, and RemoveDraftDependencies later
 * clears that flag on the dependents. Status changes made through DeleteAnswer, UpdateAnswerStatus
 * and ChangeCompanyStatus each append a ChangesLog row once their update has run.
 */
package com.elledor.app.Surveys;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.controls.enumBinaryType;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.gps.beAddress;
import core.log.LogManager;
import core.settings.beSetting;
import core.settings.daSettings;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has no fields, so every call depends only on its arguments, the database and the
 * Registry values it reads at call time; a new instance can be created wherever one is needed.
 */
public class daSurveys {
    /**
     * Returns the company's surveys that the current user is assigned to through FormsAssignments,
     * each with a count of that user's live answers. An empty locationTypeGUID or categoryGUID
     * turns that filter off, and neither argument may be null. The result is an empty list when
     * nothing matches and null only when the cursor is null.
     */
    public ArrayList<beSurvey> GetSurveys(Integer companyID, String locationTypeGUID, String categoryGUID) throws Exception
    {
        Connection oConnection = null;
        ArrayList<beSurvey> oListSurveys = null;
        try
        {
            // The user ID is inserted into the SQL as text, so it has to be the plain number kept
            // in the Registry.
            String sUserID = Registry.GetInstance().GetAttributeAsString("UserID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            // COALESCE turns missing location and asset types into '' and a missing category into
            // '-99', the same value GetSurveysCategories uses for its unassigned entry. The answer
            // count comes from a grouped subquery joined with LEFT JOIN, so a survey without
            // answers still appears, with a NULL Qtty. Answers count only when they are assigned
            // to or created by the user, not forwarded and not deleted.
            String sSQL = "SELECT s.GUID, s.CompanyID, COALESCE(s.LocationTypeGUID, '') as LocationTypeGUID, COALESCE(c.GUID, '-99') as CategoryGUID, s.HasAsset, COALESCE(s.AssetTypeGUID, '') as AssetTypeGUID, s.Title, s.Description, a.Qtty " +
                    "FROM Surveys s " +
                    "LEFT JOIN SurveysCategories c ON c.GUID = s.CategoryGUID " +
                    "LEFT JOIN (SELECT SurveyGUID, Count(1) Qtty FROM SurveysAnswers WHERE CompanyID = " + companyID.toString() + " AND (AssignedTo = " + sUserID + " OR CreatedBy = " + sUserID + ") AND ForwardTo IS NULL AND IsDeleted <> 1 GROUP BY SurveyGUID) a ON a.SurveyGUID = s.GUID " +
                    "WHERE s.CompanyID = " + companyID.toString() + " " +
                    "AND s.IsDeleted <> 1";
            // Values for '?' placeholders are collected in the order their clauses are appended,
            // which is the order rawQuery binds them.
            ArrayList<String> oArgs = new ArrayList<>();
            // Surveys with no location type also pass this filter, so general surveys show up for
            // every location type while typed surveys show only for their own type.
            if(!locationTypeGUID.equals("")) { sSQL += " AND (LocationTypeGUID IS NULL OR LocationTypeGUID = ?)"; oArgs.add(locationTypeGUID); }
            // The filter compares against the coalesced category, so passing '-99' selects surveys
            // that have no category.
            if(!categoryGUID.equals("")) { sSQL += " AND COALESCE(c.GUID, '-99') = ?"; oArgs.add(categoryGUID); }
            // This restriction is appended after the optional filters and adds no placeholder, so
            // the order of the bound arguments is unchanged.
            sSQL += " AND s.GUID IN(SELECT fa.SurveyGUID FROM FormsAssignments fa WHERE fa.UserID = " + sUserID + " AND fa.IsDeleted <> 1)";
            sSQL += " ORDER BY Title";
            oCursor = oDb.rawQuery(sSQL, oArgs.toArray(new String[0]));
            if (oCursor != null)
            {
                beSurvey oSurvey;
                oListSurveys = new ArrayList<>();
                while (oCursor.moveToNext())
                {
                    oSurvey = new beSurvey();
                    oSurvey.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oSurvey.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oSurvey.LocationTypeGUID = oCursor.getString(oCursor.getColumnIndex("LocationTypeGUID"));
                    oSurvey.CategoryGUID = oCursor.getString(oCursor.getColumnIndex("CategoryGUID"));
                    oSurvey.Title = oCursor.getString(oCursor.getColumnIndex("Title"));
                    oSurvey.Description = oCursor.getString(oCursor.getColumnIndex("Description"));
                    oSurvey.AnswersQtty = oCursor.getInt(oCursor.getColumnIndex("Qtty"));
                    // HasAsset is stored as an integer and only the value 1 reads as true.
                    oSurvey.HasAsset = oCursor.getInt(oCursor.getColumnIndex("HasAsset")) == 1;
                    oSurvey.AssetTypeGUID = oCursor.getString(oCursor.getColumnIndex("AssetTypeGUID"));

                    oListSurveys.add(oSurvey);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            // Any failure in the query or the mapping is handed to ExceptionsManager under this
            // method's name.
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetSurveys");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListSurveys;
    }

    /**
     * Builds a JSON array of the company's categories, plus shared categories stored with
     * CompanyID -1, and adds a synthetic '[UNASSIGNED]' entry with GUID '-99'. Each entry carries
     * its survey count and answer count. Real categories have Priority 0 and the synthetic one
     * Priority 1, so real categories A and B come out as A, B, [UNASSIGNED].
     */
    public JSONArray GetSurveysCategories() throws Exception{
        JSONArray oListCategories = new JSONArray();
        Connection oConnection = null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");

            // Both counts match surveys by COALESCE(CategoryGUID, '-99'), so the '-99' row counts
            // uncategorised surveys. The answer count covers every user's answers, not only the
            // current user's. Rows are tested with IsDeleted = 0, so a NULL IsDeleted is not
            // counted here.
            String sSQL = "SELECT c.GUID, c.Name, " +
                    "(SELECT COUNT(1) FROM Surveys s WHERE s.CompanyID = " + sCompanyID + " AND s.IsDeleted = 0 AND COALESCE(s.CategoryGUID, '-99')  = c.GUID) as Surveys, " +
                    "(SELECT COUNT(1) FROM SurveysAnswers sa LEFT JOIN Surveys s ON s.GUID = sa.SurveyGUID WHERE s.CompanyID = " + sCompanyID + " AND sa.IsDeleted = 0 AND s.IsDeleted = 0 AND COALESCE(s.CategoryGUID, '-99')  = c.GUID) as SurveysAnswers " +
                    "FROM (SELECT GUID, Name, 0 as Priority FROM SurveysCategories c WHERE c.CompanyID IN(-1, " + sCompanyID + ") AND c.IsDeleted = 0 " +
                    "UNION " +
                    "SELECT '-99' as GUID, '[UNASSIGNED]' as Name, 1 as Priority" +
                    ") as c " +
                    "ORDER BY Priority, Name";
            // No arguments are bound because the company ID is already inside the SQL text.
            oCursor = oDb.rawQuery(sSQL, null);
            if (oCursor != null)
            {
                while (oCursor.moveToNext())
                {
                    // Columns are read by position, so the order GUID, Name, Surveys,
                    // SurveysAnswers in the SELECT has to stay as it is.
                    String cuid = oCursor.getString(0);
                    String cname = oCursor.getString(1);
                    int qtty = oCursor.getInt(2);
                    int qttyanswers = oCursor.getInt(3);
                    JSONObject oCategory = new JSONObject();
                    oCategory.put("guid", cuid);
                    oCategory.put("name", cname);
                    oCategory.put("surveys", qtty);
                    oCategory.put("surveysanswers", qttyanswers);
                    oListCategories.put(oCategory);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            // Failures go to ExceptionsManager; oListCategories was created before the try, so it
            // holds whatever rows were added before the failure.
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetSurveysCategories");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListCategories;
    }

    /**
     * Finds surveys that fit an asset. The asset's location type must equal the survey's
     * LocationTypeGUID, the asset type must equal the survey's AssetTypeGUID, and the survey must
     * have HasAsset = 1. Because both joins are inner joins, an asset without a matching location
     * returns no surveys. Unlike GetSurveys there is no FormsAssignments check, and CategoryGUID
     * and AnswersQtty are left unset.
     */
    public ArrayList<beSurvey> GetSurveysByAsset(Integer companyID, String assetGUID) throws Exception
    {
        Connection oConnection = null;
        ArrayList<beSurvey> oListSurveys = null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT s.GUID, s.CompanyID, COALESCE(s.LocationTypeGUID, '') as LocationTypeGUID, s.HasAsset, COALESCE(s.AssetTypeGUID, '') as AssetTypeGUID, s.Title, s.Description " +
                    "FROM Assets a " +
                    "INNER JOIN Locations l ON l.GUID = a.LocationGUID " +
                    "INNER JOIN Surveys s ON s.LocationTypeGUID = l.LocationTypeGUID AND s.AssetTypeGUID = a.AssetTypeGUID AND s.HasAsset = 1 " +
                    "WHERE a.GUID = ? " +
                    "AND a.CompanyID = " + companyID.toString() + " " +
                    "AND s.IsDeleted <> 1 " +
                    "ORDER BY Title";


            // Only the asset GUID is bound; the company ID is already in the SQL text.
            oCursor = oDb.rawQuery(sSQL, new String[] { assetGUID });

            if (oCursor != null)
            {
                beSurvey oSurvey;
                oListSurveys = new ArrayList<>();
                while (oCursor.moveToNext())
                {
                    oSurvey = new beSurvey();
                    oSurvey.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oSurvey.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                    oSurvey.LocationTypeGUID = oCursor.getString(oCursor.getColumnIndex("LocationTypeGUID"));
                    oSurvey.Title = oCursor.getString(oCursor.getColumnIndex("Title"));
                    oSurvey.Description = oCursor.getString(oCursor.getColumnIndex("Description"));
                    oSurvey.HasAsset = oCursor.getInt(oCursor.getColumnIndex("HasAsset")) == 1;
                    oSurvey.AssetTypeGUID = oCursor.getString(oCursor.getColumnIndex("AssetTypeGUID"));
                    oListSurveys.add(oSurvey);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetSurveysByAsset");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListSurveys;
    }

    /**
     * Loads the full definition of one survey, including its question, property, descriptor and
     * branding JSON and its ZPL template. The survey must belong to the Registry's company and not
     * be deleted; otherwise the result is null.
     */
    public beSurvey GetSurvey(String surveyGUID) throws Exception
    {
        Connection oConnection = null;
        beSurvey oSurvey = null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT s.GUID, s.CompanyID, COALESCE(LocationTypeGUID, '') as LocationTypeGUID, s.Title, s.Description, s.JSONQuestions, s.JSONProperties, s.JSONDescriptors, s.HasAsset, COALESCE(s.AssetTypeGUID, '') as AssetTypeGUID, COALESCE(s.ZPLTemplate, '') as ZPLTemplate, JsonBranding " +
                    "FROM Surveys s " +
                    "WHERE s.GUID = ? " +
                    "AND s.CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " " +
                    "AND s.IsDeleted <> 1";
            oCursor = oDb.rawQuery(sSQL, new String[] { surveyGUID });
            // Only the first row is read; a GUID matches at most one survey in normal data.
            if (oCursor != null && oCursor.moveToFirst())
            {
                oSurvey = new beSurvey();
                oSurvey.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                oSurvey.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                oSurvey.LocationTypeGUID = oCursor.getString(oCursor.getColumnIndex("LocationTypeGUID"));
                oSurvey.Title = oCursor.getString(oCursor.getColumnIndex("Title"));
                oSurvey.Description = oCursor.getString(oCursor.getColumnIndex("Description"));
                oSurvey.JSONQuestions = oCursor.getString(oCursor.getColumnIndex("JSONQuestions"));
                oSurvey.JSONProperties = oCursor.getString(oCursor.getColumnIndex("JSONProperties"));
                oSurvey.JSONDescriptors = oCursor.getString(oCursor.getColumnIndex("JSONDescriptors"));
                oSurvey.HasAsset = oCursor.getInt(oCursor.getColumnIndex("HasAsset")) == 1;
                oSurvey.AssetTypeGUID = oCursor.getString(oCursor.getColumnIndex("AssetTypeGUID"));
                oSurvey.ZPLTemplate = oCursor.getString(oCursor.getColumnIndex("ZPLTemplate"));
                // getColumnIndex is given "JsonBranding", the exact result column name written in
                // the SELECT, even though the bean field is spelled JSONBranding.
                oSurvey.JSONBranding = oCursor.getString(oCursor.getColumnIndex("JsonBranding"));

                oCursor.getString(oCursor.getColumnIndex("JsonBranding"));

            }
            // The cursor is closed whether or not a row was found.
            if (oCursor != null) oCursor.close();
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetSurvey");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oSurvey;
    }

    /**
     * Returns only the ZPL template of one survey. The result is '' when the survey is missing,
     * deleted or in another company, or when its template is NULL (COALESCE).
     */
    public String GetZPLTemplate(String surveyGUID) throws Exception{
        String sZPLTemplate="";
        Connection oConnection = null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT COALESCE(s.ZPLTemplate, '') as ZPLTemplate " +
                    "FROM Surveys s " +
                    "WHERE s.GUID = ? " +
                    "AND s.CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " " +
                    "AND s.IsDeleted <> 1";
            oCursor = oDb.rawQuery(sSQL, new String[] { surveyGUID });
            if (oCursor != null && oCursor.moveToFirst())
            {

                sZPLTemplate = oCursor.getString(oCursor.getColumnIndex("ZPLTemplate"));
            }
            if (oCursor != null) oCursor.close();
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetZPLTemplate");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return sZPLTemplate;
    }

    /**
     * Removes an answer, either physically or as a soft delete, then records the status change in
     * ChangesLog. It returns true only when a row was affected and the log insert succeeded. A
     * statusID of -1 leaves OldValue out of the log row. Errors go to ExceptionsManager.Publish
     * rather than PublishThrow, and the method declares no checked exceptions.
     */
    public boolean DeleteAnswer(String surveyAnswerGUID, int statusID, int statusIDFinal, beAddress oAddress)
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            int iUserID = Registry.GetInstance().GetAttributeAsInt("UserID");
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();

            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String[] whereValues = new String[] { surveyAnswerGUID };
            int iRet = 0;

            ContentValues oValues = new ContentValues();
            //Status 6 removes the row physically, any other status marks it as deleted
            if(statusIDFinal == 6)
            {
                iRet = oDb.delete("SurveysAnswers", "GUID=?", whereValues);
            }
            else
            {
                // The soft delete also clears IsDraft and sets Uploaded to 0, so a deleted draft
                // is stored as a final change.
                oValues.put("IsDeleted", 1);
                oValues.put("DeletedOn", sNowDateUTC);
                oValues.put("DeletedBy", iUserID);
                oValues.put("Uploaded", 0);
                oValues.put("IsDraft", 0);
                iRet = oDb.update("SurveysAnswers", oValues, "GUID=?", whereValues);
            }

            // When the GUID matches no row, iRet is 0, no log row is written and the method
            // returns false.
            if(iRet > 0)
            {
                bOK=true;
                // Clearing the values stops the update columns (IsDeleted, DeletedOn and so on)
                // from being written into the ChangesLog insert.
                oValues.clear();
                String ChangeLogGUID = UUID.randomUUID().toString();

                oValues.put("GUID", ChangeLogGUID);
                oValues.put("UserID", iUserID);
                oValues.put("Entity", enumEntities.SurveysAnswers.getValue());
                // EntityID is written as 0 here, while UpdateAnswerStatus and ChangeCompanyStatus
                // write -1; the answer is identified through EntityGUID.
                oValues.put("EntityID", 0);
                oValues.put("EntityGUID", surveyAnswerGUID);
                oValues.put("ColumnName", "StatusID");
                if (statusID != -1) oValues.put("OldValue", statusID);
                oValues.put("NewValue", statusIDFinal);
                if (oAddress != null)
                {
                    oValues.put("Latitude", oAddress.Latitude);
                    oValues.put("Longitude", oAddress.Longitude);
                    oValues.put("GpsTime", oAddress.GpsTime);
                    oValues.put("Provider", oAddress.Provider);
                    oValues.put("Accuracy", oAddress.Accuracy);
                }
                oValues.put("Uploaded", 0);
                oValues.put("UpdatedOn", sNowDateUTC);
                long lRegDet = oDb.insert("ChangesLog", null, oValues);
                // The final result depends on the log insert, since insert returns -1 when it
                // fails.
                bOK = (lRegDet != -1);
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.Publish(oException, this.getClass().getSimpleName(), "DeleteAnswer");
        }
        finally{
            oConnection.CloseConnection();
        }
        return bOK;
    }

    /**
     * Creates or updates one answer row, then rewrites its MetaSearch keys and stores its pending
     * binaries. The automatic dispatch status is worked out first, because it can change
     * companyStatusID and sets the DispatchStatusID that the row will carry. Only SQLiteException
     * is caught at the outer level, so a JSONException from a malformed jsonMetaSearch entry
     * leaves the method, while the finally block still closes the connection. locationGUID,
     * assetGUID, tagUID and the three JSON arguments must not be null.
     */
    public boolean SaveAnswers(String surveyAnswerGUID,
                               int iEntity,
                               String sRefID1,
                               String sRefID2,
                               String surveyGUID,
                               String locationGUID,
                               String assetGUID,
                               String tagUID,
                               JSONArray jsonAnswers,
                               JSONObject jsonActions,
                               JSONArray jsonMetaSearch,
                               int statusID,
                               beAddress oAddress,
                               ArrayList<beBinaryResource> listPendingBinaries,
                               JSONArray jsonTitle,
                               long timerDateIni,
                               long timerUsedSecs,
                               int companyStatusID,
                               String parentGUID,
                               enumEntities parentEntity,
                               boolean bUseDispatch,
                               boolean IsDraft) throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iUserID = oRegistry.GetAttributeAsInt("UserID");

            // The company ID is read once here and used for the row, its MetaSearch entries and
            // its binaries.
            int iCompanyID = oRegistry.GetAttributeAsInt("CompanyID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();


            // -1 means no automatic status; only a positive value is later written to
            // DispatchStatusID.
            int iAutomaticDispatchStatus = -1;
             /*Calculo de status Finalizado*/
            try
            {


                daSettings oda = new daSettings();
                // Automatic status is on only when the company setting exists and its Value is
                // exactly "1"; a missing setting leaves it off.
                beSetting oBeSettigns = oda.GetSetting("AUTOMATIC_DISPATCH_STATUS", iCompanyID, -1);

                boolean bResultAutomaticStatus = false;
                if(oBeSettigns != null)
                {
                    bResultAutomaticStatus = oBeSettigns.Value.equals("1");
                }

                if(bResultAutomaticStatus)
                {
                    if (bUseDispatch)
                    {
                        //Con despacho el estatus automatico es siempre 3
                        iAutomaticDispatchStatus = 3;
                        boolean bChange = false;
                        //Si el estatus de la compania ya es final, no buscar otro
                        if (companyStatusID > 0)
                        {
                            int iCompanyStatusIDDispatch = -1;
                            String sSQLFinalStatus = "SELECT ID, BaseStatusID, SAStatusID FROM DispatchStatus WHERE ID = ? AND CompanyID = ? AND IsDeleted <> 1 AND IsCompleted = 1";
                            Cursor oCursor = oDb.rawQuery(sSQLFinalStatus, new String[]{String.valueOf(companyStatusID), String.valueOf(iCompanyID)});

                            if (oCursor != null && oCursor.moveToNext())
                            {
                                iCompanyStatusIDDispatch = oCursor.getInt(oCursor.getColumnIndex("ID"));
                            }
                            oCursor.close();
                            if (iCompanyStatusIDDispatch != -1)
                            {
                                bChange = true;
                            }
                        }


                        // When the caller's status is not completed, the first completed status
                        // the query returns is taken; there is no ORDER BY, so which row comes
                        // first is up to SQLite. For example, companyStatusID 0 and a first
                        // completed ID of 12 call ChangeCompanyStatus(guid, 0, 12, 3, address) and
                        // then save CompanyStatusID 12.
                        if (!bChange)
                        {
                            int iStatusIDDispatch = -1;
                            String sSQLFinalStatus = "SELECT ID, BaseStatusID, SAStatusID FROM DispatchStatus WHERE IsCompleted = 1 AND CompanyID = ? AND IsDeleted <> 1";
                            Cursor oCursor = oDb.rawQuery(sSQLFinalStatus, new String[]{String.valueOf(iCompanyID)});

                            if (oCursor != null && oCursor.moveToNext())
                            {
                                //actualizar el valor para agregarlo como CompanyStatusID automatico
                                iStatusIDDispatch = oCursor.getInt(oCursor.getColumnIndex("ID"));
                                if (iStatusIDDispatch != companyStatusID)
                                {
                                    // ChangeCompanyStatus opens its own connection and runs before
                                    // this method writes the answer row. For a brand-new answer
                                    // its update touches no row, but it still writes its
                                    // ChangesLog entry because it only tests for -1.
                                    ChangeCompanyStatus(surveyAnswerGUID, companyStatusID, iStatusIDDispatch, 3, oAddress);
                                    companyStatusID = iStatusIDDispatch;
                                }
                            }
                            oCursor.close();
                        }
                    }
                    else
                    {
                        // Without dispatch, the automatic status is the BaseStatusID of the
                        // caller's company status; for example, status 7 with BaseStatusID 2 gives
                        // DispatchStatusID 2. If no such status row exists the value goes back to
                        // -1.
                        if (companyStatusID > 0)
                        {
                            String sSQL = "SELECT ID, BaseStatusID, SAStatusID FROM DispatchStatus WHERE ID = ? AND CompanyID = ? AND IsDeleted <> 1";
                            Cursor oCursor = oDb.rawQuery(sSQL, new String[]{String.valueOf(companyStatusID), String.valueOf(iCompanyID)});
                            if (oCursor != null && oCursor.moveToNext())
                            {
                                iAutomaticDispatchStatus = oCursor.getInt(oCursor.getColumnIndex("BaseStatusID"));
                            }
                            else
                            {
                                iAutomaticDispatchStatus = -1;
                            }
                            oCursor.close();
                        }
                    }
                }

            }
            catch (Exception oException)
            {
                // Failures in the automatic-status step are reported under the label
                // "AutomaticStatusChange".
                ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "AutomaticStatusChange");
            }

            //Grabar informacion del registro
            ContentValues oValues = new ContentValues();
            oValues.put("CompanyID", iCompanyID);
            oValues.put("Entity", iEntity);
            oValues.put("RefID1", sRefID1);
            oValues.put("RefID2", sRefID2);
            oValues.put("SurveyGUID", surveyGUID);
            // Empty GUIDs leave their columns out of the values, so an insert stores the column
            // default and an update keeps the stored value.
            if (!locationGUID.equals("")) oValues.put("LocationGUID", locationGUID);
            if (!assetGUID.equals("")) oValues.put("AssetGUID", assetGUID);
            if (!tagUID.equals("")) oValues.put("TagHolderGUID", tagUID);
            // toString is called on the JSON arguments, so jsonAnswers, jsonActions and jsonTitle
            // have to be non-null.
            oValues.put("JSONAnswers", jsonAnswers.toString());
            oValues.put("JSONActions", jsonActions.toString());
            oValues.put("JSONTitle", jsonTitle.toString());
            oValues.put("StatusID", statusID);
            oValues.put("TimerDateIni", timerDateIni);
            oValues.put("TimerUsedSecs", timerUsedSecs);
            // A company status of 0 or less is not written, so an existing row keeps its current
            // CompanyStatusID.
            if (companyStatusID > 0) oValues.put("CompanyStatusID", companyStatusID);
            // DispatchStatusID is the automatic status when it is positive, otherwise 3 when
            // dispatch is used, otherwise not written. For example, with the setting off and
            // bUseDispatch true, the row gets 3.
            if (iAutomaticDispatchStatus > 0)
            {
                oValues.put("DispatchStatusID", iAutomaticDispatchStatus);
            }
            else
            {
                if (bUseDispatch) oValues.put("DispatchStatusID", 3);
            }
            if (oAddress != null)
            {
                oValues.put("Latitude", oAddress.Latitude);
                oValues.put("Longitude", oAddress.Longitude);
                oValues.put("Accuracy", oAddress.Accuracy);
                oValues.put("Provider", oAddress.Provider);
                oValues.put("Address1", oAddress.Address1);
                oValues.put("City", oAddress.City);
                oValues.put("State", oAddress.State);
                oValues.put("PostalCode", oAddress.PostalCode);
                oValues.put("CountryCode", oAddress.CountryCode);
                oValues.put("GpsTime", oAddress.GpsTime);
            }
            // The Boolean is bound as 1 or 0 in SQLite, matching the IsDraft == 1 test in
            // GetSurveyAnswers.
            oValues.put("IsDraft", IsDraft);

            // parentEntity is read only when parentGUID is non-null, and it must then be non-null
            // too.
            if (parentGUID!=null){
                oValues.put("ParentGUID",parentGUID);
                oValues.put("ParentEntity",parentEntity.getValue());
            }


            /*Verificar si ya existe el registro*/
            int iRet = 0;


            String sWhere = "GUID = ?";
            String[] sWhereArgs = new String[] { surveyAnswerGUID };
            // Insert versus update is chosen by counting rows with this GUID rather than by
            // relying on an insert conflict.
            String sSQL = "SELECT Count(1) rows FROM SurveysAnswers WHERE " + sWhere;
            Cursor oCursor = oDb.rawQuery(sSQL, sWhereArgs);
            boolean bExiste = (oCursor != null && oCursor.moveToNext() && oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
            oCursor.close();

            // A new row gets both created and updated stamps and Uploaded 0 together with its
            // GUID.
            if(!bExiste){
                oValues.put("CreatedOn", sNowDateUTC);
                oValues.put("CreatedBy", iUserID);
                oValues.put("UpdatedBy", iUserID);
                oValues.put("Uploaded", 0);
                oValues.put("UpdatedOn", sNowDateUTC);
                oValues.put("GUID", surveyAnswerGUID);
                long lRegDet = oDb.insert("SurveysAnswers", null, oValues);
                if (lRegDet != -1) bOK = true;
            }else{
                // Re-saving a draft leaves Uploaded, UpdatedOn and UpdatedBy as they were; only a
                // non-draft save marks the row as changed.
                if (!IsDraft)
                {
                    oValues.put("UpdatedBy", iUserID);
                    oValues.put("Uploaded", 0);
                    oValues.put("UpdatedOn", sNowDateUTC);
                }

                iRet = oDb.update("SurveysAnswers", oValues, sWhere, sWhereArgs);
                bOK = (iRet != -1);

                /*Posterior a guardar la respuesta, eliminar las metasearch preexistentes*/
                if (bOK)
                {
                    try
                    {
                        // Before new keys are written, the answer's existing MetaSearch rows are
                        // soft-deleted, except Type 1 rows, which AssignTag writes for tags. This
                        // cleanup runs only when the answer already existed.
                        oValues = new ContentValues();
                        oValues.put("IsDeleted", 1);
                        oValues.put("Uploaded", 0);
                        oValues.put("UpdatedOn", sNowDateUTC);
                        oValues.put("UpdatedBy", iUserID);
                        oValues.put("IsDraft", IsDraft);
                        oValues.put("SurveyAnswerGUID",surveyAnswerGUID);
                        sWhere = "Entity = " + String.valueOf(enumEntities.SurveysAnswers.getValue()) + " AND EntityGUID = ? AND Type <> 1";
                        oDb.update("MetaSearch", oValues, sWhere, new String[] { surveyAnswerGUID });
                    }
                    catch (SQLiteException oException)
                    {
                        ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "SaveAnswers");
                        // Returning here still runs the finally block, so the connection is
                        // closed.
                        return bOK;
                    }
                }
            }


            /*Grabar Metasearch*/
            if (bOK)
            {
                // Each element needs "ske" and "typ". Rows are matched by company, entity, answer
                // GUID and search key, and IsDeleted is set to 0, which revives keys soft-deleted
                // just above. For example, old keys A and B with new keys A and C leave A revived,
                // B deleted and C inserted.
                if (jsonMetaSearch != null)
                {
                    for(int i=0;i<jsonMetaSearch.length();i++)
                    {
                        JSONObject tagdet = jsonMetaSearch.getJSONObject(i);
                        oValues = new ContentValues();
                        oValues.put("CompanyID", iCompanyID);
                        oValues.put("Entity", enumEntities.SurveysAnswers.getValue());
                        oValues.put("EntityGUID", surveyAnswerGUID);
                        oValues.put("SearchKey", tagdet.getString("ske"));
                        oValues.put("Type", tagdet.getString("typ"));
                        oValues.put("IsDeleted", 0);
                        oValues.put("IsDraft", IsDraft);
                        oValues.put("SurveyAnswerGUID",surveyAnswerGUID);
                        sWhere = "CompanyID = " + String.valueOf(iCompanyID) + " AND Entity = " + enumEntities.SurveysAnswers.getValue() + " AND EntityGUID = ? AND SearchKey = ?";
                        String[] sTagArgs = new String[] { surveyAnswerGUID, tagdet.getString("ske") };

                        sSQL = "SELECT Count(1) rows FROM MetaSearch WHERE " + sWhere;
                        oCursor = oDb.rawQuery(sSQL, sTagArgs);
                        boolean bExisteTag = (oCursor != null && oCursor.moveToNext() && oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
                        oCursor.close();
                        if (bExisteTag)
                        {
                            // As with the answer row, a draft save does not change Uploaded or the
                            // update stamps of existing keys.
                            if (!IsDraft)
                            {
                                oValues.put("Uploaded", 0);
                                oValues.put("UpdatedOn", sNowDateUTC);
                                oValues.put("UpdatedBy", iUserID);
                            }
                            oDb.update("MetaSearch", oValues, sWhere, sTagArgs);
                        }
                        else
                        {
                            oValues.put("Uploaded", 0);
                            oValues.put("UpdatedOn", sNowDateUTC);
                            oValues.put("UpdatedBy", iUserID);
                            oValues.put("GUID", UUID.randomUUID().toString());
                            oDb.insert("MetaSearch", null, oValues);
                        }
                    }
                }

                // The number of pending binaries is logged, or "NULL" when no list was passed.
                String size = (listPendingBinaries == null) ? "NULL" : String.valueOf(listPendingBinaries.size());
                LogManager.WriteToFile("Saving Binaries: " + size);
                // When LogManager.showToast is set, the calling thread pauses for four seconds
                // here.
                if(LogManager.showToast ) SystemClock.sleep(4000);
                if (listPendingBinaries != null)
                {
                    for (beBinaryResource oBin : listPendingBinaries)
                    {
                        // Only binaries that have a local path and are not yet uploaded are
                        // written; others are skipped without affecting the result. LocalPath must
                        // not be null.
                        if (!oBin.LocalPath.equals("") && oBin.Uploaded==0)
                        {
                            oValues = new ContentValues();
                            oValues.put("GUID", oBin.GUID);
                            oValues.put("CompanyID", iCompanyID);
                            oValues.put("Entity", oBin.Entity);
                            // RefID1 always gets the answer GUID, whatever the binary held before;
                            // GetBinariesStatus counts binaries through this column.
                            oValues.put("RefID1", surveyAnswerGUID);
                            oValues.put("RefID2", oBin.RefID2);

                            oValues.put("LocalPath", oBin.LocalPath);
                            oValues.put("FileName",oBin.FileName);
                            oValues.put("Extension", oBin.Extension);
                            oValues.put("RepositoryFolder", oBin.RepositoryFolder);
                            oValues.put("SurveyAnswerGUID",oBin.AnswerGUID);
                            oValues.put("Exported",oBin.Exported);
                            oValues.put("TypeID",oBin.Type.getValue());
                            oValues.put("AddInfo1", oBin.AddInfo1);
                            oValues.put("Latitude",oBin.Latitude);
                            oValues.put("Longitude",oBin.Longitude);
                            oValues.put("Provider",oBin.Provider);
                            oValues.put("Accuracy",oBin.Accuracy);
                            oValues.put("GpsDate",oBin.GpsTime);
                            oValues.put("IsDraft", IsDraft);

                            // Each binary is upserted by its own GUID, so saving the same list
                            // twice updates the rows instead of duplicating them.
                            sWhere = "GUID = ?";
                            String[] sBinArgs = new String[] { oBin.GUID };
                            sSQL = "SELECT Count(1) rows FROM BinaryResources WHERE " + sWhere;
                            oCursor = oDb.rawQuery(sSQL, sBinArgs);
                            boolean bExiste2 = (oCursor != null && oCursor.moveToNext() && oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
                            oCursor.close();
                            long lRegDet=0;

                            if(!bExiste2){
                                oValues.put("CreatedOn", sNowDateUTC);
                                oValues.put("CreatedBy", iUserID);
                                oValues.put("Uploaded", 0);
                                oValues.put("UpdatedOn", sNowDateUTC);
                                lRegDet = oDb.insert("BinaryResources", null, oValues);
                            }else{
                                if (!IsDraft)
                                {
                                    oValues.put("Uploaded", 0);
                                    oValues.put("UpdatedOn", sNowDateUTC);
                                }
                                lRegDet = oDb.update("BinaryResources", oValues, sWhere, sBinArgs);
                            }

                            // insert returns a row ID and update returns a row count, so a value
                            // of 0 or less covers both a failed insert and an update that changed
                            // nothing. Binaries written before the failure stay written.
                            if (lRegDet <= 0)
                            {
                                LogManager.WriteToFile("No se grabo el binario, GUID = '" + oBin.GUID + "'");
                                bOK = false;
                                break;} //Si Falla el guardado de un binario abortar el envio de todos los binarios.
                        }
                    }
                }else{
                    LogManager.WriteToFile("No Hay binarios");
                }
            }
        }
        catch (SQLiteException oException)
        {
            // Only SQLite errors are caught here; other exceptions leave the method after the
            // finally block.
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "SaveAnswers");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return bOK;
    }

    /**
     * Clears IsDraft on the MetaSearch, BinaryResources and ListsDet rows linked to an answer GUID
     * through SurveyAnswerGUID. The answer row itself is not changed here. The method returns true
     * once the three updates have run, even when they matched no rows.
     */
    public boolean RemoveDraftDependencies(String guid)throws Exception{
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            oRegistry.GetAttributeAsInt("UserID");
            oRegistry.GetAttributeAsInt("CompanyID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            //Quitar la marca de borrador de los registros dependientes
            ContentValues oValues = new ContentValues();
            oValues.put("IsDraft", 0);
            oDb.update("MetaSearch",oValues, "SurveyAnswerGUID = ?", new String[] { guid });
            oDb.update("BinaryResources",oValues, "SurveyAnswerGUID = ?", new String[] { guid });
            oDb.update("ListsDet",oValues, "SurveyAnswerGUID = ?", new String[] { guid });
            bOK = true;
        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "UpdateDraftDependencies");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return bOK;
    }

    /**
     * Sets an answer's StatusID and logs the change in ChangesLog with EntityID -1. An
     * iStatusIDIni of -1 leaves OldValue out. The answer's Uploaded flag is not touched; only the
     * log row is marked Uploaded 0. The result is true only when the answer existed and the log
     * insert succeeded.
     */
    public boolean UpdateAnswerStatus(String ansGUID, int iStatusIDIni, int iStatusIDFin, beAddress qAddress) throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iUserID = oRegistry.GetAttributeAsInt("UserID");
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();

            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            ContentValues oValues = new ContentValues();
            oValues.put("StatusID", iStatusIDFin);
            int iRet = oDb.update("SurveysAnswers", oValues, "GUID = ?", new String[] { ansGUID });
            if (iRet > 0) bOK = true;
            if (bOK)
            {
                oValues.clear();
                String ChangeLogGUID = UUID.randomUUID().toString();

                oValues.put("GUID", ChangeLogGUID);
                oValues.put("UserID", iUserID);
                oValues.put("Entity", enumEntities.SurveysAnswers.getValue());
                oValues.put("EntityID", -1);
                oValues.put("EntityGUID", ansGUID);
                oValues.put("ColumnName", "StatusID");
                if (iStatusIDIni != -1) oValues.put("OldValue", iStatusIDIni);
                oValues.put("NewValue", iStatusIDFin);
                if (qAddress != null)
                {
                    oValues.put("Latitude", qAddress.Latitude);
                    oValues.put("Longitude", qAddress.Longitude);
                    oValues.put("GpsTime", qAddress.GpsTime);
                    oValues.put("Provider", qAddress.Provider);
                    oValues.put("Accuracy", qAddress.Accuracy);
                }
                oValues.put("Uploaded", 0);
                oValues.put("UpdatedOn", sNowDateUTC);
                long lRegDet = oDb.insert("ChangesLog", null, oValues);
                bOK = (lRegDet != -1);
            }
        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "UpdateAnswersStatus");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return bOK;
    }

    /**
     * Loads one answer with its location and asset names, which are joined within the current
     * company. The answer row is matched by GUID alone, so deleted or other-company answers are
     * still returned. The result is null when no row matches.
     */
    public beSurveyAnswer GetSurveyAnswer(String surveyAnswerGUID) throws Exception{
        Connection oConnection = null;
        beSurveyAnswer oAnswer=null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;

            String sCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            // COALESCE fills NULL columns with '' or 0, and JSONAnswers with '[]', so the mapped
            // fields avoid nulls except TagHolderGUID, AssetJSONTitle and the raw Scheduled,
            // Uploaded and CreatedOn values.
            String sSQL = "SELECT a.GUID, a.SurveyGUID, COALESCE(a.LocationGUID, '') as LocationGUID, " +
                    "COALESCE(l.Name,'') as LocationName, COALESCE(a.AssetGUID, '') as AssetGUID, ass.JSONTitle as AssetJSONTitle, COALESCE(ass.Name, '') as AssetName, " +
                    "a.TagHolderGUID, COALESCE(a.JSONAnswers, '[]') as JSONAnswers, COALESCE(a.JSONActions, '') as JSONActions, COALESCE(a.StatusID, 0) as StatusID, COALESCE(a.DurationMins, 0) as DurationMins, COALESCE(a.CompanyStatusID, 0) as CompanyStatusID, COALESCE(a.DueDate, '') as DueDate, COALESCE(a.DueTime, '') as DueTime, a.Scheduled, a.Uploaded, a.CreatedOn " +
                    "FROM SurveysAnswers a " +
                    "LEFT JOIN Locations l ON l.GUID = a.LocationGUID AND l.CompanyID =  " + sCompanyID + " " +
                    "LEFT JOIN Assets ass ON ass.GUID = a.AssetGUID AND ass.CompanyID = " + sCompanyID + " "
                    + "WHERE a.GUID = ?";

            oCursor = oDb.rawQuery(sSQL, new String[] { surveyAnswerGUID });
            if (oCursor != null && oCursor.moveToFirst())
            {
                oAnswer = new beSurveyAnswer();
                oAnswer.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                oAnswer.SurveyGUID = oCursor.getString(oCursor.getColumnIndex("SurveyGUID"));
                oAnswer.LocationGUID = oCursor.getString(oCursor.getColumnIndex("LocationGUID"));
                oAnswer.LocationName = oCursor.getString(oCursor.getColumnIndex("LocationName"));
                oAnswer.AssetGUID = oCursor.getString(oCursor.getColumnIndex("AssetGUID"));
                oAnswer.TagHolderGUID = oCursor.getString(oCursor.getColumnIndex("TagHolderGUID"));
                oAnswer.JSONAnswers = oCursor.getString(oCursor.getColumnIndex("JSONAnswers"));
                oAnswer.JSONActions = oCursor.getString(oCursor.getColumnIndex("JSONActions"));
                oAnswer.StatusID = oCursor.getInt(oCursor.getColumnIndex("StatusID"));
                oAnswer.DurationMins = oCursor.getInt(oCursor.getColumnIndex("DurationMins"));
                oAnswer.CompanyStatusID = oCursor.getInt(oCursor.getColumnIndex("CompanyStatusID"));
                oAnswer.DueDate = oCursor.getString(oCursor.getColumnIndex("DueDate"));
                oAnswer.DueTime = oCursor.getString(oCursor.getColumnIndex("DueTime"));
                oAnswer.Scheduled = oCursor.getInt(oCursor.getColumnIndex("Scheduled")) == 1;
                oAnswer.Uploaded = oCursor.getInt(oCursor.getColumnIndex("Uploaded"));
                oAnswer.CreatedOn = DateTimeFunctions.StringDateToDate(oCursor.getString(oCursor.getColumnIndex("CreatedOn")));


                String sTmpJson = oCursor.getString(oCursor.getColumnIndex("AssetJSONTitle"));
                String assetTitle = oCursor.getString(oCursor.getColumnIndex("AssetName"));
                // With byQuestion set to true, a leading "[DEF]" title entry adds nothing, so the
                // asset name is built from the later entries, or falls back to the asset's Name.
                oAnswer.AssetName = GetTitleFromJSON(assetTitle, sTmpJson, true);

                //Corregir JSONAnswers vacio
                if(oAnswer.JSONAnswers.equals("")) oAnswer.JSONAnswers="[]";
            }
            oCursor.close();
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetSurveyAnswer");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oAnswer;
    }

    /**
     * Loads one BinaryResources row by GUID, with no company filter. COALESCE makes the missing
     * text fields read as '' and the missing GPS numbers as 0. The result is null when the GUID is
     * not found.
     */
    public beBinaryResource GetBinaryResource(String binaryResourceGUID) throws Exception{
        Connection oConnection = null;
        beBinaryResource oBinaryResource=null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT GUID, Entity, RefID1, RefID2, COALESCE(LocalPath,'') as LocalPath, COALESCE(FileName,'') as FileName, COALESCE(Extension,'') as Extension, COALESCE(RepositoryFolder,'') as RepositoryFolder, Exported, TypeID, " +
                    "AddInfo1, Uploaded, COALESCE(Latitude,0) as Latitude, COALESCE(Longitude,0) as Longitude, COALESCE(Provider,'') as Provider, COALESCE(Accuracy,0) as Accuracy, COALESCE(GpsDate,0) as GpsDate, COALESCE(SurveyAnswerGUID,'') as SurveyAnswerGUID  FROM BinaryResources WHERE GUID = ?";
            oCursor = oDb.rawQuery(sSQL, new String[] { binaryResourceGUID });
            if (oCursor != null && oCursor.moveToFirst())
            {
                oBinaryResource = new beBinaryResource();
                oBinaryResource.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                oBinaryResource.Entity = oCursor.getString(oCursor.getColumnIndex("Entity"));
                oBinaryResource.RefID1 = oCursor.getString(oCursor.getColumnIndex("RefID1"));
                oBinaryResource.RefID2 = oCursor.getString(oCursor.getColumnIndex("RefID2"));
                oBinaryResource.LocalPath = oCursor.getString(oCursor.getColumnIndex("LocalPath"));
                oBinaryResource.FileName = oCursor.getString(oCursor.getColumnIndex("FileName"));
                oBinaryResource.Extension = oCursor.getString(oCursor.getColumnIndex("Extension"));
                oBinaryResource.RepositoryFolder = oCursor.getString(oCursor.getColumnIndex("RepositoryFolder"));
                oBinaryResource.AnswerGUID = oCursor.getString(oCursor.getColumnIndex("SurveyAnswerGUID"));
                oBinaryResource.Exported=oCursor.getInt(oCursor.getColumnIndex("Exported"));
                // TypeID is turned into enumBinaryType through fromInteger, the reverse of the
                // getValue() used by the save methods.
                oBinaryResource.Type= enumBinaryType.fromInteger(oCursor.getInt(oCursor.getColumnIndex("TypeID")));
                oBinaryResource.AddInfo1 = oCursor.getString(oCursor.getColumnIndex("AddInfo1"));
                oBinaryResource.Uploaded = oCursor.getInt(oCursor.getColumnIndex("Uploaded"));
                oBinaryResource.Latitude=oCursor.getDouble(oCursor.getColumnIndex("Latitude"));
                oBinaryResource.Longitude=oCursor.getDouble(oCursor.getColumnIndex("Longitude"));
                oBinaryResource.Provider=oCursor.getString(oCursor.getColumnIndex("Provider"));
                oBinaryResource.Accuracy=oCursor.getFloat(oCursor.getColumnIndex("Accuracy"));
                oBinaryResource.GpsTime=oCursor.getLong(oCursor.getColumnIndex("GpsDate"));
            }
            oCursor.close();
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetBinaryResource");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oBinaryResource;
    }

    /**
     * Returns true when the current user has at least one live, non-forwarded answer in the
     * company, optionally limited to one survey and one location. surveyGUID and locationGUID must
     * not be null; an empty value turns that filter off.
     */
    public boolean HasAnswers(String surveyGUID, String locationGUID)throws Exception{
        boolean bRet = false;
        Connection oConnection = null;
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Registry oRegistry = Registry.GetInstance();
            String sUserID =oRegistry.GetAttributeAsString("UserID");
            String sCompanyID =oRegistry.GetAttributeAsString("CompanyID");
            // Empty Registry values are replaced with -1 because they are inserted into the SQL as
            // text; "AssignedTo = " with nothing after it would be invalid SQL.
            if (sUserID.equals("")) sUserID = "-1";
            if (sCompanyID.equals("")) sCompanyID = "-1";
            String sSQL = "SELECT Count(1) Qtty " +
                    "FROM SurveysAnswers " +
                    "WHERE CompanyID = " + sCompanyID + " " +
                    "AND (AssignedTo = " + sUserID + " OR CreatedBy = " + sUserID + ") " +
                    "AND ForwardTo IS NULL " +
                    "AND IsDeleted <> 1";
            ArrayList<String> oArgs = new ArrayList<>();
            if (!surveyGUID.equals("")) { sSQL = sSQL + " AND SurveyGUID = ?"; oArgs.add(surveyGUID); }
            if (!locationGUID.equals("")) { sSQL = sSQL + " AND LocationGUID = ?"; oArgs.add(locationGUID); }
            Cursor oCursor = oDb.rawQuery(sSQL, oArgs.toArray(new String[0]));
            if (oCursor != null && oCursor.moveToFirst())
            {
                if ( oCursor.getInt(oCursor.getColumnIndex("Qtty"))>0) bRet = true;
            }
            oCursor.close();
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "HasAnswers");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return bRet;
    }

    /**
     * Lists the current user's live, non-forwarded answers with their survey title, location,
     * address, coordinates, asset name and timer fields. surveyGUID, locationGUID and orderField
     * must not be null. The result is empty when nothing matches and null only when the cursor is
     * null.
     */
    public ArrayList<beSurveyAnswer> GetSurveyAnswers(String surveyGUID, String locationGUID, boolean bScheduled, boolean bForSync, boolean bUploaded, String orderDirection, String orderField)throws Exception{
        Connection oConnection = null;
        ArrayList<beSurveyAnswer> oListAnswers = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            String sUserID = oRegistry.GetAttributeAsString("UserID");
            String sCompanyID = oRegistry.GetAttributeAsString("CompanyID");
            if (sUserID.equals("")) {
                sUserID = "-1";
            }
            if (sCompanyID.equals("")) {
                sCompanyID = "-1";
            }

            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            // The INNER JOIN drops answers whose survey is missing from the company. Coordinates
            // come from the location, then the answer, then 0. In SQLite, || with any NULL part
            // gives NULL, so one missing address part turns the whole FullAddress into ''.
            String sSQL = "SELECT a.GUID, a.SurveyGUID, COALESCE(a.LocationGUID, '') as LocationGUID, COALESCE(a.AssetGUID, '') as AssetGUID, ass.JSONTitle as AssetJSONTitle, COALESCE(ass.Name, '') as AssetName, a.StatusID, COALESCE(s.Title, a.GUID) as Title, a.Uploaded, a.UpdatedOn, a.CreatedOn, a.JSONAnswers, s.JSONDescriptors, a.JSONTitle, COALESCE(l.Name,'') as LocationName, COALESCE((l.Address1 || ' ' || l.Address2 || ', ' || l.City || ', ' || l.State || ' ' || l.PostalCode),'') as FullAddress,COALESCE(l.Latitude, a.Latitude, 0) as Latitude, " +
                    "COALESCE(l.Longitude, a.Longitude, 0) as Longitude, COALESCE(a.DueDate, '') as DueDate, COALESCE(a.DueTime, '') as DueTime, COALESCE(a.CompanyStatusID, 0) as CompanyStatusID, " +
                    " COALESCE(TimerDateIni, 0) as TimerDateIni, " +
                    " COALESCE(TimerUsedSecs, 0) as TimerUsedSecs, a.IsDraft " +
                    " FROM SurveysAnswers a " +
                    " INNER JOIN Surveys s ON s.GUID = a.SurveyGUID AND s.CompanyID = " + sCompanyID + " " +
                    "LEFT JOIN Locations l ON l.GUID = a.LocationGUID AND l.CompanyID = " + sCompanyID + " " +
                    "LEFT JOIN Assets ass ON ass.GUID = a.AssetGUID AND ass.CompanyID = " + sCompanyID + " "
                    + "WHERE a.CompanyID = " + sCompanyID + " "
                    + "AND (a.AssignedTo = " + sUserID + " OR a.CreatedBy = " + sUserID + ") "
                    + "AND a.ForwardTo IS NULL "
                    + "AND a.IsDeleted <> 1";

            ArrayList<String> oArgs = new ArrayList<>();
            boolean bFilterBySurvey=false;
            if (!surveyGUID.equals("")) {
                sSQL = sSQL + " AND a.SurveyGUID = ?";
                oArgs.add(surveyGUID);
                bFilterBySurvey=true;
            }

            if (!locationGUID.equals("")) { sSQL = sSQL + " AND a.LocationGUID = ?"; oArgs.add(locationGUID); }
            // Scheduled answers additionally have to be assigned to the user; answers the user
            // only created are excluded.
            if (bScheduled) sSQL = sSQL + " AND a.Scheduled = 1 AND a.AssignedTo = " + sUserID;
            // bForSync and bUploaded add opposite conditions, so passing both returns no rows.
            if (bForSync) sSQL = sSQL + " AND a.Uploaded = 0";
            if (bUploaded) sSQL = sSQL + " AND a.Uploaded = 1";
            // Any direction other than "DESC", ignoring case and surrounding spaces, becomes ASC.
            String sDirection = (orderDirection != null && orderDirection.trim().equalsIgnoreCase("DESC")) ? "DESC" : "ASC";
            if ("DueDate".equals(orderField)) {
                sSQL += " ORDER BY DueDate " + sDirection + ", DueTime " + sDirection;
            } else if(!orderField.equals("")){
                // orderField is placed into the ORDER BY as given, so it has to name a result
                // column such as Title or CreatedOn.
                sSQL += " ORDER BY " + orderField + " " + sDirection;
            }else{
                // With no order field the list is newest due date first and orderDirection is
                // ignored.
                sSQL=sSQL + " ORDER BY DueDate DESC, DueTime DESC";
            }

            Cursor oCursor = oDb.rawQuery(sSQL, oArgs.toArray(new String[0]));
            if (oCursor != null)
            {
                beSurveyAnswer oAnswer;
                oListAnswers = new ArrayList<beSurveyAnswer>();
                // Answers are numbered from 1 in result order; the fallback title is the survey
                // title plus this number, for example "Inspection 3".
                int iAnswer = 1;
                while (oCursor.moveToNext())
                {
                    oAnswer = new beSurveyAnswer();
                    oAnswer.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oAnswer.SurveyGUID = oCursor.getString(oCursor.getColumnIndex("SurveyGUID"));
                    oAnswer.LocationGUID = oCursor.getString(oCursor.getColumnIndex("LocationGUID"));
                    oAnswer.StatusID = oCursor.getInt(oCursor.getColumnIndex("StatusID"));
                    oAnswer.UpdatedOn = DateTimeFunctions.StringDateToDate(oCursor.getString(oCursor.getColumnIndex("UpdatedOn")));
                    oAnswer.CreatedOn = DateTimeFunctions.StringDateToDate(oCursor.getString(oCursor.getColumnIndex("CreatedOn")));
                    oAnswer.Uploaded = oCursor.getInt(oCursor.getColumnIndex("Uploaded"));
                    oAnswer.JSONAnswers = oCursor.getString(oCursor.getColumnIndex("JSONAnswers"));
                    oAnswer.JSONDescriptors = oCursor.getString(oCursor.getColumnIndex("JSONDescriptors"));
                    oAnswer.LocationName = oCursor.getString(oCursor.getColumnIndex("LocationName"));
                    oAnswer.FullAddress = oCursor.getString(oCursor.getColumnIndex("FullAddress"));
                    oAnswer.Latitude = oCursor.getDouble(oCursor.getColumnIndex("Latitude"));
                    oAnswer.Longitude = oCursor.getDouble(oCursor.getColumnIndex("Longitude"));
                    oAnswer.AssetGUID = oCursor.getString(oCursor.getColumnIndex("AssetGUID"));

                    String assetTitle = oCursor.getString(oCursor.getColumnIndex("AssetName"));
                    String sTmpJson = oCursor.getString(oCursor.getColumnIndex("AssetJSONTitle"));
                    oAnswer.AssetName = GetTitleFromJSON(assetTitle, sTmpJson, false);


                    oAnswer.DueDate = oCursor.getString(oCursor.getColumnIndex("DueDate"));
                    oAnswer.DueTime = oCursor.getString(oCursor.getColumnIndex("DueTime"));
                    oAnswer.CompanyStatusID = oCursor.getInt(oCursor.getColumnIndex("CompanyStatusID"));
                    oAnswer.TimerDateIni = oCursor.getLong(oCursor.getColumnIndex("TimerDateIni"));
                    oAnswer.TimeUsedSecs = oCursor.getLong(oCursor.getColumnIndex("TimerUsedSecs"));
                    oAnswer.IsDraft=(oCursor.getInt(oCursor.getColumnIndex("IsDraft")) == 1);



                    String title = oCursor.getString(oCursor.getColumnIndex("Title")) + " " + String.valueOf(iAnswer);
                    String tmpjson = oCursor.getString(oCursor.getColumnIndex("JSONTitle"));
                    // When the list is limited to one survey, a leading "[DEF]" entry is dropped.
                    // For [{"lab":"[DEF]","val":"Pump 4"},{"lab":"Zone","val":"North"}] the title
                    // is "Zone North" in that case and "Pump 4" and "Zone North" on two lines
                    // otherwise.
                    oAnswer.Title = GetTitleFromJSON(title, tmpjson, bFilterBySurvey);



                    oListAnswers.add(oAnswer);
                    iAnswer++;
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetSurveyAnswers");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListAnswers;
    }

    /**
     * Loads one list header of the current company and reads three keys from its JSONProperties.
     * "opt" equal to "1" makes list details optional, "ent" chooses the entity (Lists when absent)
     * and "lst" gives the base list GUID ('' when absent). The result is null when the list is
     * missing or deleted.
     */
    public beList GetList(String listGUID) throws Exception
    {
        Connection oConnection = null;
        beList oList = null;
        Cursor oCursor = null;

        try
        {
            int iCompanyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sSQL = "SELECT GUID, CompanyID, Name, COALESCE(JSONFields, '') as JSONFields, COALESCE(JSONDescriptors, '') as JSONDescriptors, " +
                    "JSONProperties, ParentID " +
                    "FROM Lists " +
                    "WHERE GUID = ? " +
                    "AND CompanyID = " + iCompanyID + " AND IsDeleted <> 1";
            oCursor = oDb.rawQuery(sSQL, new String[] { listGUID });
            if (oCursor != null && oCursor.moveToFirst())
            {
                JSONObject oJSON;
                oList = new beList();
                oList.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                oList.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                oList.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                oList.JSONFields = oCursor.getString(oCursor.getColumnIndex("JSONFields"));
                oList.JSONDescriptors = oCursor.getString(oCursor.getColumnIndex("JSONDescriptors"));
                oList.JSONProperties = oCursor.getString(oCursor.getColumnIndex("JSONProperties"));
                oList.ParentID = oCursor.getInt(oCursor.getColumnIndex("ParentID"));

                // An empty properties string is treated as an empty object, so all three keys take
                // their defaults.
                if (oList.JSONProperties.equals("")) oJSON = new JSONObject();
                else oJSON = new JSONObject(oList.JSONProperties);
                oList.OptionalListDet = (oJSON.has("opt") ? oJSON.getString("opt") : "0").equals("1");
                oList.Entity = (oJSON.has("ent") ? enumEntities.fromInteger(oJSON.getInt("ent")) : enumEntities.Lists);
                oList.BaseListGUID = (oJSON.has("lst") ? oJSON.getString("lst") : "");
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetList");
        }
        finally
        {
            // The cursor is closed here if no row was found or an exception came before the close
            // inside the try.
            if (oCursor != null && !oCursor.isClosed()) oCursor.close();
            oConnection.CloseConnection();
        }

        return oList;
    }

    /**
     * Returns the non-deleted list items saved under an answer, sorted by name, optionally limited
     * to one question through FieldID. There is no company filter. SurveyQuestionGUID must not be
     * null; an empty value returns the items of every field.
     */
    public ArrayList<beListDet> GetListItems_SurveyAnswer(String SurveyAnswerGUID,String SurveyQuestionGUID)throws Exception
    {
        Connection oConnection = null;
        ArrayList<beListDet> oListDet = null;

        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT d.GUID, d.Name, d.TagUID, d.ListDetGUID, d.ListDetName, d.JSONValues " +
                    "FROM ListsDet d " +
                    "WHERE d.IsDeleted <> 1 " +
                    "AND SurveyAnswerGUID = ?";
            ArrayList<String> oArgs = new ArrayList<>();
            oArgs.add(SurveyAnswerGUID);
            if (!SurveyQuestionGUID.equals(""))
            {
                sSQL += " AND FieldID = ?";
                oArgs.add(SurveyQuestionGUID);
            }
            sSQL += " ORDER BY Name";
            oCursor = oDb.rawQuery(sSQL, oArgs.toArray(new String[0]));

            if (oCursor != null)
            {
                beListDet oDet;
                oListDet = new ArrayList<beListDet>();
                while (oCursor.moveToNext())
                {
                    oDet = new beListDet();
                    oDet.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oDet.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oDet.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                    oDet.JSONValues = oCursor.getString(oCursor.getColumnIndex("JSONValues"));
                    oDet.BaseListDetGUID = oCursor.getString(oCursor.getColumnIndex("ListDetGUID"));
                    oDet.BaseListDetName = oCursor.getString(oCursor.getColumnIndex("ListDetName"));
                    oListDet.add(oDet);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetListItems");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oListDet;
    }

    /**
     * Returns a list's non-deleted items in the current company, sorted by name and optionally
     * limited to a location. Each item's Title comes from its JSONTitle, with Name as the
     * fallback.
     */
    public ArrayList<beListDet> GetListItems(String listGUID, String locGUID)throws Exception
    {
        Connection oConnection = null;
        ArrayList<beListDet> oListDet = null;

        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT d.GUID, d.Name, d.TagUID, COALESCE(d.JSONTitle, '') as JSONTitle " +
                    "FROM ListsDet d " +
                    "WHERE d.ListGUID = ? " +
                    "AND d.CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " " +
                    "AND d.IsDeleted <> 1";
            ArrayList<String> oArgs = new ArrayList<>();
            oArgs.add(listGUID);
            if (!locGUID.equals("")) { sSQL += " AND d.LocationGUID = ?"; oArgs.add(locGUID); }
            sSQL += " ORDER BY Name";
            oCursor = oDb.rawQuery(sSQL, oArgs.toArray(new String[0]));
            if (oCursor != null)
            {
                beListDet oDet;
                oListDet = new ArrayList<beListDet>();
                while (oCursor.moveToNext())
                {
                    oDet = new beListDet();
                    oDet.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                    oDet.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                    oDet.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                    String tmpjson = oCursor.getString(oCursor.getColumnIndex("JSONTitle"));
                    oDet.Title = GetTitleFromJSON(oDet.Name, tmpjson, false);

                    oListDet.add(oDet);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetListItems");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oListDet;
    }

    /**
     * Loads a list header and its items for one page of a picker. If the list's JSONProperties has
     * no "gro" field ID, items are read with the location, parent, base-value, name and paging
     * filters. Otherwise items are read the same way and each item's value for that field is
     * collected into TempGroups, whose distinct sorted values become JSONGroups. The result is
     * null when the list is not found.
     */
    public beList GetListItemsAndGroups(String BaseGUID, String LocationGUID, String ParentGUID, String FieldValue, Integer Limit, Integer Offset, String filter)throws Exception
    {
        Connection oConnection = null;
        beList oList = null;

        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            Cursor oCursor;
            String sSQL ="SELECT GUID, CompanyID, Name, COALESCE(JSONFields, '') as JSONFields, COALESCE(JSONDescriptors, '') as JSONDescriptors, " +
                    "COALESCE(JSONProperties, '') as JSONProperties, ParentID " +
                    "FROM Lists " +
                    "WHERE GUID = ? " +
                    "AND CompanyID = " + sCompanyID + " AND IsDeleted <> 1 " +
                    "ORDER BY Name";

            oCursor = oDb.rawQuery(sSQL, new String[] { BaseGUID });
            if (oCursor != null && oCursor.moveToFirst())
            {
                oList = new beList();
                oList.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                oList.CompanyID = oCursor.getInt(oCursor.getColumnIndex("CompanyID"));
                oList.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                oList.JSONFields = oCursor.getString(oCursor.getColumnIndex("JSONFields"));
                oList.JSONDescriptors = oCursor.getString(oCursor.getColumnIndex("JSONDescriptors"));
                oList.JSONProperties = oCursor.getString(oCursor.getColumnIndex("JSONProperties"));
                oList.ParentID = oCursor.getInt(oCursor.getColumnIndex("ParentID"));

                String sGroupBase = "";
                JSONObject oJSON = null;
                if (!oList.JSONProperties.equals(""))
                {
                    oJSON = new JSONObject(oList.JSONProperties);
                    // "gro" names the field ID whose value groups the items; an empty or missing
                    // value selects the ungrouped branch.
                    sGroupBase = (oJSON.has("gro") ? oJSON.getString("gro") : "");
                }

                if (sGroupBase.equals(""))
                {
                    String sBaseSQL = "SELECT d.GUID, d.Name, d.TagUID " +
                            "FROM ListsDet d " +
                            "WHERE d.ListGUID = ? " +
                            "AND d.CompanyID = " + sCompanyID + " AND d.IsDeleted <> 1";
                    ArrayList<String> oBaseArgs = new ArrayList<>();
                    oBaseArgs.add(BaseGUID);

                    //Filtrar la busqueda por Localizacion solo si la lista define un tipo de localizacion
                    if (!LocationGUID.equals("") && oJSON != null)
                    {
                        if (oJSON.has("lty") && !oJSON.getString("lty").equals("")) { sBaseSQL += " AND d.LocationGUID = ?"; oBaseArgs.add(LocationGUID); }
                    }

                    // ParentGUID must not be null; an empty value turns the parent filter off.
                    if (!ParentGUID.equals("")) { sBaseSQL += " AND d.ParentGUID = ?"; oBaseArgs.add(ParentGUID); }

                    //Filtrar si el catalogo fue invocado por otro y si se seteo el valor base a correr en la lista
                    if (FieldValue != null && !FieldValue.equals(""))
                    {
                        if (oJSON != null && oJSON.has("ent"))
                        {
                            enumEntities oEntity = enumEntities.fromInteger(oJSON.getInt("ent"));
                            switch (oEntity)
                            {
                                case Assets:
                                    sBaseSQL += " AND d.AssetGUID = ?";
                                    oBaseArgs.add(FieldValue);
                                    break;
                                default:
                                    break;

                            }
                        }
                        else
                        {
                            sBaseSQL += " AND d.ListDetGUID = ?";
                            oBaseArgs.add(FieldValue);
                        }
                    }
                    else
                    {
                            // Without a FieldValue only items with no base item (NULL or '') are
                            // returned.
                            sBaseSQL += " AND COALESCE(d.ListDetGUID, '') = ''";
                    }

                    // The match ignores case because both sides are upper-cased. Filter "val"
                    // becomes "%VAL%" and matches "Valve A"; a % or _ typed in the filter also
                    // acts as a LIKE wildcard.
                    if(filter!=null) if(!filter.equals(""))
                    {
                        sBaseSQL += " AND UPPER(d.Name) LIKE ?";
                        oBaseArgs.add("%" + filter.toUpperCase() + "%");
                    }
                    sBaseSQL += " ORDER BY Name";

                    // Paging is added only when both values are set and Limit is positive. Limit
                    // 20 with Offset 40 returns the third page of twenty.
                    if (Limit == null || Offset == null) ;
                    else if (Limit > 0)
                    {
                        sBaseSQL += " LIMIT " + Limit + " OFFSET " + Offset;
                    }
                    oCursor = oDb.rawQuery(sBaseSQL, oBaseArgs.toArray(new String[0]));
                    if (oCursor != null)
                    {
                        beListDet oDet;
                        oList.Details = new ArrayList<beListDet>();
                        while (oCursor.moveToNext())
                        {
                            oDet = new beListDet();
                            oDet.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                            oDet.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                            oDet.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                            oList.Details.add(oDet);
                        }
                        oCursor.close();
                    }

                }
                else
                {
                    // An empty where clause removes every TempGroups row, not only this list's
                    // rows, so the table only holds groups from the current call.
                    oDb.delete("TempGroups", "", null);
                    String sBaseSQL = "SELECT d.GUID, d.Name, d.TagUID, d.JSONValues " +
                        "FROM ListsDet d " +
                        "WHERE d.ListGUID = ? " +
                        "AND d.CompanyID = " + sCompanyID + " AND d.IsDeleted <> 1";
                    ArrayList<String> oBaseArgs = new ArrayList<>();
                    oBaseArgs.add(BaseGUID);

                    //Filtrar la busqueda por Localizacion
                    if (!LocationGUID.equals("")) { sBaseSQL += " AND d.LocationGUID = ?"; oBaseArgs.add(LocationGUID); }

                    if (!ParentGUID.equals("")) { sBaseSQL += " AND d.ParentGUID = ?"; oBaseArgs.add(ParentGUID); }

                    if (FieldValue != null && !FieldValue.equals(""))
                    {
                        sBaseSQL += " AND d.ListDetGUID = ?";
                        oBaseArgs.add(FieldValue);
                    }
                    else
                    {
                        sBaseSQL += " AND COALESCE(d.ListDetGUID, '') = ''";
                    }

                    if (filter != null && !filter.equals("")) { sBaseSQL += " AND UPPER(d.Name) LIKE ?"; oBaseArgs.add("%" + filter.toUpperCase() + "%"); }

                    sBaseSQL += " ORDER BY Name";

                    if (Limit == null || Offset == null) ;
                    else if (Limit > 0)
                    {
                        sBaseSQL += " LIMIT " + Limit + " OFFSET " + Offset;
                    }
                    oCursor = oDb.rawQuery(sBaseSQL, oBaseArgs.toArray(new String[0]));
                    if (oCursor != null)
                    {
                        beListDet oDet;
                        oList.Details = new ArrayList<beListDet>();
                        ContentValues oValues;
                        oList.JSONGroups =  new JSONArray();
                        while (oCursor.moveToNext())
                        {
                            oDet = new beListDet();
                            oDet.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                            oDet.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                            oDet.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                            // The item is added to Details before its JSONValues are read, so
                            // items without a group value still appear in the list.
                            oList.Details.add(oDet);


                            try
                            {
                                String temp_JSONValues =  oCursor.getString(oCursor.getColumnIndex("JSONValues"));
                                // Items with empty JSONValues skip grouping. A NULL or malformed
                                // value throws inside this try and is skipped the same way.
                                if(temp_JSONValues.equals("")) continue;
                                JSONObject RootJSON = new JSONObject(temp_JSONValues);
                                JSONArray GroupJSONArray = RootJSON.getJSONArray("fie");
                                try
                                {
                                    // The group value is the "val" of the first "fie" entry whose
                                    // "id" equals the group field ID.
                                    int iObj = JSONExistsObj(GroupJSONArray, "id",sGroupBase);
                                    if(iObj!=-1){
                                            JSONObject val = GroupJSONArray.getJSONObject(iObj);
                                            oDet.GroupValue = val.getString("val");
                                            // Blank group values are not stored, so they never
                                            // show up as a group.
                                            if(!oDet.GroupValue.trim().equals("")){
                                                oValues = new ContentValues();
                                                oValues.put("Entity",oList.GUID);
                                                oValues.put("Value",oDet.GroupValue);
                                                oDb.insert("TempGroups", null, oValues);
                                            }
                                    }

                                }
                                catch (Exception ex)
                                { }
                            } catch (Exception ex)
                            {

                            }

                        }
                        oCursor.close();
                        // GROUP BY removes duplicates and ORDER BY sorts them; item values North,
                        // South and North give [{"Value":"North"},{"Value":"South"}].
                        oCursor = oDb.rawQuery("SELECT Value FROM TempGroups GROUP BY Value ORDER BY Value", null);
                        if (oCursor != null)
                        {
                            while (oCursor.moveToNext())
                            {

                                oList.JSONGroups.put(new JSONObject().put("Value", oCursor.getString(oCursor.getColumnIndex("Value"))));
                            }
                            oCursor.close();
                        }
                    }
                    // Closes the current cursor if it was left open on the way out of this branch.
                    if (!oCursor.isClosed()) oCursor.close();
                }




            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetListItemsAndGroups");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oList;
    }

    /**
     * Returns the index of the first element of Obj whose field equals value, or -1 when Obj is
     * null or nothing matches. Elements that are not objects or lack the field throw inside the
     * inner try and are skipped, so one bad element does not end the scan.
     */
    protected int JSONExistsObj(JSONArray Obj, String field, String value)
    {
        int iRet = -1;
        try
        {
            if (Obj != null)
            {
                for (int i = 0; i < Obj.length(); i++)
                    try
                    {
                        if (Obj.getJSONObject(i).getString(field).equals(value))
                        {
                            iRet = i;
                            break;
                        }
                    } catch (Exception ex)
                    {

                    }
            }
        } catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "JSONExistsObj");
        }

        return iRet;
    }

    /**
     * Returns a list's non-deleted items in the current company as JSON objects with GUID, Name,
     * TagUID, JSONValues, ListDetGUID, ListDetName, JSONTitle and AssetGUID. Location, answer and
     * field filters are optional, and an empty string turns each one off. Rows come in database
     * order, since the query has no ORDER BY.
     */
    public JSONArray GetListItemsJSON(String listGUID, String locGUID, String sSurveyAnswerGUID, String sFieldID)throws Exception
    {
        Connection oConnection = null;
        JSONArray oListDet = new JSONArray();
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT d.GUID, d.Name, d.TagUID, d.ListDetGUID, d.ListDetName, d.JSONValues, COALESCE(d.JSONTitle, '') as JSONTitle, COALESCE(d.AssetGUID, '') as AssetGUID " +
                    "FROM ListsDet d " +
                    "WHERE d.ListGUID = ? " +
                    "AND d.CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " " +
                    "AND d.IsDeleted <> 1";
            ArrayList<String> oArgs = new ArrayList<>();
            oArgs.add(listGUID);
            if (!locGUID.equals("")) { sSQL += " AND d.LocationGUID = ?"; oArgs.add(locGUID); }
            if (!sSurveyAnswerGUID.equals("")) { sSQL += " AND d.SurveyAnswerGUID = ?"; oArgs.add(sSurveyAnswerGUID); }
            if (!sFieldID.equals("")) { sSQL += " AND d.FieldID = ?"; oArgs.add(sFieldID); }
            oCursor = oDb.rawQuery(sSQL, oArgs.toArray(new String[0]));
            if (oCursor != null)
            {
                while (oCursor.moveToNext())
                {
                    JSONObject oPointGIS = new JSONObject();
                    oPointGIS.put("GUID", oCursor.getString(oCursor.getColumnIndex("GUID")));
                    oPointGIS.put("Name", oCursor.getString(oCursor.getColumnIndex("Name")));
                    oPointGIS.put("TagUID", oCursor.getString(oCursor.getColumnIndex("TagUID")));
                    String sTmpJSONValues=oCursor.getString(oCursor.getColumnIndex("JSONValues"));
                    // JSONValues is always sent as an array. A stored '' or '[]' gives an empty
                    // array, an object with "fie" gives that array, and any other object gives an
                    // empty array.
                    if (sTmpJSONValues.equals(""))
                    {
                        oPointGIS.put("JSONValues", new JSONArray());
                    }else if(sTmpJSONValues.equals("[]")) {
                        oPointGIS.put("JSONValues", new JSONArray());
                    }  else{
                        JSONObject oTmpValues = new JSONObject( sTmpJSONValues);
                        if (oTmpValues.has("fie"))
                        {
                            oPointGIS.put("JSONValues", oTmpValues.getJSONArray("fie"));
                        }
                        else
                        {
                            oPointGIS.put("JSONValues", new JSONArray());
                        }
                    }

                    oPointGIS.put("ListDetGUID", oCursor.getString(oCursor.getColumnIndex("ListDetGUID")));

                    String sTmpDetName="";
                    sTmpDetName=oCursor.getString(oCursor.getColumnIndex("ListDetName"));
                    // When the item has no base-item name, its own Name is used as ListDetName.
                    if(sTmpDetName==null){
                        sTmpDetName=oCursor.getString(oCursor.getColumnIndex("Name"));
                    }

                    oPointGIS.put("ListDetName", sTmpDetName);

                    //Agregar el JSONTitle
                    String sJSONTitle=oCursor.getString(oCursor.getColumnIndex("JSONTitle"));
                    // A stored title is parsed as a JSON array; a malformed one aborts the whole
                    // call into the catch below.
                    if(!sJSONTitle.equals("")){
                        JSONArray oJSONTitle=new JSONArray(sJSONTitle);
                        oPointGIS.put("JSONTitle", oJSONTitle);
                    }else{
                        oPointGIS.put("JSONTitle", new JSONArray());
                    }

                    oPointGIS.put("AssetGUID", oCursor.getString(oCursor.getColumnIndex("AssetGUID")));


                    oListDet.put(oPointGIS);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetListItemsJSON");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oListDet;
    }

    /**
     * Loads one list item by GUID in the current company, with its base item GUID and name. There
     * is no IsDeleted filter, so soft-deleted items are returned too; the result is null when none
     * matches.
     */
    public beListDet GetListItem(String sListDetGUID) throws Exception
    {
        Connection oConnection = null;
        beListDet oDet = null;

        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT d.GUID, d.ListGUID, d.Name, d.TagUID, d.JSONValues, d.ListDetGUID, d.ListDetName " +
                    "FROM ListsDet d " +
                    "WHERE d.GUID = ? " +
                    "AND d.CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID");

            oCursor = oDb.rawQuery(sSQL, new String[] { sListDetGUID });
            if (oCursor != null && oCursor.moveToFirst())
            {
                oDet = new beListDet();
                oDet.GUID = oCursor.getString(oCursor.getColumnIndex("GUID"));
                oDet.ListGUID = oCursor.getString(oCursor.getColumnIndex("ListGUID"));
                oDet.Name = oCursor.getString(oCursor.getColumnIndex("Name"));
                oDet.JSONValues = oCursor.getString(oCursor.getColumnIndex("JSONValues"));
                oDet.TagUID = oCursor.getString(oCursor.getColumnIndex("TagUID"));
                oDet.BaseListDetGUID = oCursor.getString(oCursor.getColumnIndex("ListDetGUID"));
                oDet.BaseListDetName = oCursor.getString(oCursor.getColumnIndex("ListDetName"));
            }
            if (oCursor != null) oCursor.close();
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetListItem");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oDet;
    }

    /**
     * Soft-deletes an answer's items for one field whose GUIDs are not in NotInGUIDs, stamping
     * deletion and update times and setting Uploaded 0. NotInGUIDs is inserted into IN(...) as raw
     * SQL, so it has to be a comma-separated list of quoted literals such as 'a1','b2'. An empty
     * NotInGUIDs soft-deletes every item of that field. Items already deleted are stamped again.
     */
    public boolean DeleteNotExistingItems(String sAnswerGUID, String sFieldID, String NotInGUIDs)throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            int iUserID = Registry.GetInstance().GetAttributeAsInt("UserID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues oValues = new ContentValues();
            String sWhere = "SurveyAnswerGUID = ? AND FieldID = ?";
            if(!NotInGUIDs.equals("")) sWhere += " AND NOT GUID IN(" + NotInGUIDs + ")";
            oValues.put("IsDeleted", 1);
            oValues.put("DeletedOn", sNowDateUTC);
            oValues.put("DeletedBy", iUserID);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", sNowDateUTC);
            int iRet = oDb.update("ListsDet", oValues, sWhere, new String[] { sAnswerGUID, sFieldID });
            // update returns a row count and does not return -1, so any call that raises no
            // SQLiteException returns true, even when no row matched.
            if (iRet != -1) bOK = true;

        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "DeleteListItem");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return bOK;
    }

    /**
     * Creates or updates one list item (ListsDet) and then, in order, soft-deletes its existing
     * non-tag MetaSearch keys, writes the new keys and stores its pending binaries with RefID1 set
     * to the item GUID. Every string argument must be non-null; an empty one leaves its optional
     * column out of the values.
     */
    public boolean SaveListItem(String listDetGUID,
                                String listGUID,
                                String locGUID,
                                String name,
                                JSONArray jsonMetaSearch,
                                JSONObject jsonValues,
                                ArrayList<beBinaryResource> listPendingBinaries,
                                String answerGUID,
                                String sFieldID,
                                String sListDetGUID,
                                String sListDetName,
                                JSONArray jsonTitle,
                                String sAssetGUID,
                                String sTagHolderGUID,
                                String sParentGUID,
                                boolean isDraft)throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iUserID = oRegistry.GetAttributeAsInt("UserID");
            int iCompanyID = oRegistry.GetAttributeAsInt("CompanyID");

            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues oValues;

            //Grabar informacion del registro
            oValues = new ContentValues();
            oValues.put("CompanyID", iCompanyID);
            oValues.put("ListGUID", listGUID );
            if (!locGUID.equals("")) oValues.put("LocationGUID", locGUID);
            oValues.put("Name", name);
            oValues.put("JSONValues", jsonValues.toString());
            oValues.put("JSONTitle", jsonTitle.toString());
            // IsDraft is written on every save, so saving a draft item as final clears it.
            oValues.put("IsDraft", isDraft);
            if (!answerGUID.equals("")) oValues.put("SurveyAnswerGUID", answerGUID);
            if (!sFieldID.equals("")) oValues.put("FieldID", sFieldID);

            if(!sListDetGUID.equals("")) oValues.put("ListDetGUID", sListDetGUID);
            if(!sListDetName.equals("")) oValues.put("ListDetName", sListDetName);
            if(!sAssetGUID.equals("")) oValues.put("AssetGUID", sAssetGUID);
            if(!sTagHolderGUID.equals("")) oValues.put("TagUID", sTagHolderGUID);
            if(!sParentGUID.equals("")) oValues.put("ParentGUID", sParentGUID);



            /*Verificar si ya existe el registro*/
            int iRet = 0;
            // The existence check also matches on CompanyID, so the same GUID under another
            // company is inserted as a new row.
            String sWhere= "GUID = ? AND CompanyID = " + String.valueOf(iCompanyID);
            String[] sWhereArgs = new String[] { listDetGUID };
            String sSQL = "SELECT Count(1) rows FROM ListsDet WHERE " + sWhere;
            Cursor oCursor = oDb.rawQuery(sSQL, sWhereArgs);
            boolean bExists = (oCursor != null && oCursor.moveToNext() && oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
            oCursor.close();

            if(bExists){
                // Re-saving a draft leaves Uploaded and the update stamps unchanged, as in
                // SaveAnswers.
                if (!isDraft)
                {
                    oValues.put("Uploaded", 0);
                    oValues.put("UpdatedOn", sNowDateUTC);
                    oValues.put("UpdatedBy", iUserID);
                }
                iRet = oDb.update("ListsDet", oValues, sWhere, sWhereArgs);
                bOK = (iRet != -1);

            }else{
                oValues.put("CreatedOn", sNowDateUTC);
                oValues.put("CreatedBy", iUserID);
                oValues.put("Uploaded", 0);
                oValues.put("UpdatedOn", sNowDateUTC);
                oValues.put("UpdatedBy", iUserID);
                oValues.put("GUID", listDetGUID);
                long lRegDet = oDb.insert("ListsDet", null, oValues);
                if (lRegDet != -1) bOK = true;
            }

                /*Posterior a guardar el registro, eliminar las metasearch preexistentes*/
                if (bOK){
                    try
                    {
                        oValues = new ContentValues();
                        oValues.put("IsDeleted", 1);
                        oValues.put("Uploaded", 0);
                        oValues.put("UpdatedOn", sNowDateUTC);
                        oValues.put("UpdatedBy", iUserID);
                        oValues.put("IsDraft", isDraft);
                        if (!answerGUID.equals("")) oValues.put("SurveyAnswerGUID", answerGUID);
                        sWhere = "CompanyID = " + String.valueOf(iCompanyID) + " AND Entity = " + String.valueOf(enumEntities.ListsDet.getValue()) + " AND EntityGUID = ? AND Type <> 1";
                        oDb.update("MetaSearch", oValues, sWhere, new String[] { listDetGUID });
                    }
                    catch (SQLiteException oException)
                    {
                        ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "SaveListItem");
                        return bOK;
                    }
                }



            if (bOK){
                //Grabar Metasearch
                if (jsonMetaSearch != null)
                {
                    // Keys are matched by company, entity, item GUID and search key; setting
                    // IsDeleted 0 revives keys removed by the cleanup, while keys left out of the
                    // new set stay deleted.
                    for(int i=0;i<jsonMetaSearch.length();i++)
                    {
                        JSONObject tagdet = jsonMetaSearch.getJSONObject(i);

                        oValues = new ContentValues();
                        oValues.put("CompanyID", iCompanyID);
                        oValues.put("Entity", enumEntities.ListsDet.getValue());
                        oValues.put("EntityGUID", listDetGUID);
                        oValues.put("SearchKey", tagdet.getString("ske"));
                        oValues.put("Type", tagdet.getString("typ"));
                        oValues.put("IsDeleted", 0);
                        oValues.put("IsDraft", isDraft);
                        if (!answerGUID.equals("")) oValues.put("SurveyAnswerGUID", answerGUID);
                        sWhere = "CompanyID = " + String.valueOf(iCompanyID) + " AND Entity = " + enumEntities.ListsDet.getValue() + " AND EntityGUID = ? AND SearchKey = ?";
                        String[] sTagArgs = new String[] { listDetGUID, tagdet.getString("ske") };
                        sSQL = "SELECT Count(1) rows FROM MetaSearch WHERE " + sWhere;
                        oCursor = oDb.rawQuery(sSQL, sTagArgs);
                        boolean bExistsTag = (oCursor != null && oCursor.moveToNext() && oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
                        oCursor.close();
                        if (bExistsTag)
                        {
                            if (!isDraft)
                            {
                                oValues.put("Uploaded", 0);
                                oValues.put("UpdatedOn", sNowDateUTC);
                                oValues.put("UpdatedBy", iUserID);
                            }
                            oDb.update("MetaSearch", oValues, sWhere, sTagArgs);
                        }
                        else
                        {
                            oValues.put("Uploaded", 0);
                            oValues.put("UpdatedOn", sNowDateUTC);
                            oValues.put("UpdatedBy", iUserID);
                            oValues.put("GUID", UUID.randomUUID().toString());
                            oDb.insert("MetaSearch", null, oValues);
                        }
                    }
                }
            }else{
                // A failed item save returns false before any binary is written; the finally block
                // still closes the connection.
                return bOK;
            }


            if (bOK){
                if (listPendingBinaries != null)
                {
                    for (beBinaryResource oBin : listPendingBinaries)
                    {
                        // Same rules as in SaveAnswers: binaries with no local path or already
                        // uploaded are skipped, and each saved binary is upserted by its own GUID.
                        if (!oBin.LocalPath.equals("") && oBin.Uploaded==0)
                        {
                            oValues = new ContentValues();
                            oValues.put("GUID", oBin.GUID);
                            oValues.put("CompanyID", iCompanyID);
                            oValues.put("Entity", oBin.Entity);
                            oValues.put("RefID1", listDetGUID);
                            oValues.put("RefID2", oBin.RefID2);

                            oValues.put("LocalPath", oBin.LocalPath);
                            oValues.put("FileName",oBin.FileName);
                            oValues.put("Extension", oBin.Extension);
                            oValues.put("RepositoryFolder", oBin.RepositoryFolder);
                            oValues.put("SurveyAnswerGUID",oBin.AnswerGUID);
                            oValues.put("Exported",oBin.Exported);
                            oValues.put("TypeID",oBin.Type.getValue());
                            oValues.put("AddInfo1", oBin.AddInfo1);
                            oValues.put("Latitude",oBin.Latitude);
                            oValues.put("Longitude",oBin.Longitude);
                            oValues.put("Provider",oBin.Provider);
                            oValues.put("Accuracy",oBin.Accuracy);
                            oValues.put("GpsDate",oBin.GpsTime);
                            oValues.put("IsDraft", isDraft);

                            //Verificar si ya existe el binario,
                            String sWhereData= "GUID = ?";
                            String[] sBinArgs = new String[] { oBin.GUID };
                            String sSQLData = "SELECT Count(1) rows FROM BinaryResources WHERE " + sWhereData;
                            Cursor oCursorData = oDb.rawQuery(sSQLData, sBinArgs);
                            boolean bExists2 = (oCursorData != null && oCursorData.moveToNext() && oCursorData.getInt(oCursorData.getColumnIndex("rows")) > 0);
                            oCursorData.close();
                            long lRegDet=0;
                            if(bExists2){
                                if (!isDraft)
                                {
                                    oValues.put("Uploaded", 0);
                                    oValues.put("UpdatedOn", sNowDateUTC);
                                }
                                lRegDet = oDb.update("BinaryResources", oValues, sWhereData, sBinArgs);
                            }else{
                                oValues.put("CreatedOn", sNowDateUTC);
                                oValues.put("CreatedBy", iUserID);
                                oValues.put("Uploaded", 0);
                                oValues.put("UpdatedOn", sNowDateUTC);
                                lRegDet = oDb.insert("BinaryResources", null, oValues);
                            }
                            // On the first binary that cannot be written, the method stops and
                            // returns false; binaries written before it remain.
                            if (lRegDet <= 0) {bOK = false; break;} //Si Falla el guardado de un binario abortar el envio de todos los binarios.



                        }
                    }
                }
            }else{
                return bOK;
            }
        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "SaveListItem");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return bOK;
    }

    /**
     * Upserts a list of pending attachments for an answer, using the same rules as the binary step
     * of SaveAnswers. bOK starts true, so a null or empty list, or a list where every binary is
     * skipped, returns true. The connection is opened only for a non-null list, which is why the
     * finally block checks it for null.
     */
    public boolean SaveBinaries(String sAnswerGUID, ArrayList<beBinaryResource> arrBinaries, boolean isDraft)throws Exception{
        boolean bOK = true;
        Connection oConnection = null;
        try
        {
            if (arrBinaries != null){
                Registry oRegistry = Registry.GetInstance();
                int iUserID = oRegistry.GetAttributeAsInt("UserID");
                int iCompanyID = oRegistry.GetAttributeAsInt("CompanyID");
                oConnection = new Connection();
                SQLiteDatabase oDb = oConnection.GetConnection();
                long lRegDet=0;
                String sWhereData = "", sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();
                ContentValues oValues;
                for (beBinaryResource oBin : arrBinaries){
                    if (!oBin.LocalPath.equals("") && oBin.Uploaded==0)
                    {
                        oValues = new ContentValues();
                        oValues.put("GUID", oBin.GUID);
                        oValues.put("CompanyID", iCompanyID);
                        oValues.put("Entity", oBin.Entity);
                        // RefID1 gets sAnswerGUID, while SurveyAnswerGUID keeps the value held by
                        // each binary.
                        oValues.put("RefID1", sAnswerGUID);
                        oValues.put("RefID2", oBin.RefID2);
                        oValues.put("LocalPath", oBin.LocalPath);
                        oValues.put("FileName",oBin.FileName);
                        oValues.put("Extension", oBin.Extension);
                        oValues.put("Exported", oBin.Exported);
                        oValues.put("RepositoryFolder", oBin.RepositoryFolder);
                        oValues.put("SurveyAnswerGUID",oBin.AnswerGUID);
                        oValues.put("TypeID",oBin.Type.getValue());
                        oValues.put("AddInfo1", oBin.AddInfo1);
                        oValues.put("Latitude",oBin.Latitude);
                        oValues.put("Longitude",oBin.Longitude);
                        oValues.put("Provider",oBin.Provider);
                        oValues.put("Accuracy",oBin.Accuracy);
                        oValues.put("GpsDate",oBin.GpsTime);
                        oValues.put("IsDraft", isDraft);


                        //Verificar si ya existe el binario,
                        sWhereData= "GUID = ?";
                        String[] sBinArgs = new String[] { oBin.GUID };
                        String sSQLData = "SELECT Count(1) rows FROM BinaryResources WHERE " + sWhereData;
                        Cursor oCursorData = oDb.rawQuery(sSQLData, sBinArgs);
                        boolean bExists2 = (oCursorData != null && oCursorData.moveToNext() && oCursorData.getInt(oCursorData.getColumnIndex("rows")) > 0);
                        oCursorData.close();

                        if(bExists2){
                            if (!isDraft)
                            {
                                oValues.put("Uploaded", 0);
                                oValues.put("UpdatedOn", sNowDateUTC);
                            }
                            lRegDet = oDb.update("BinaryResources", oValues, sWhereData, sBinArgs);
                        }else{
                            oValues.put("CreatedOn", sNowDateUTC);
                            oValues.put("CreatedBy", iUserID);
                            oValues.put("Uploaded", 0);
                            oValues.put("UpdatedOn", sNowDateUTC);
                            lRegDet = oDb.insert("BinaryResources", null, oValues);
                        }
                        // The loop stops at the first binary that is neither inserted nor changed,
                        // and earlier writes are kept.
                        if (lRegDet <= 0) {bOK=false;break;} //Si Falla el guardado de un binario abortar el envio de todos los binarios.
                    }
                }
            }
        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "SaveBinaries");
        }
        finally
        {
            if (oConnection != null) oConnection.CloseConnection();
        }

        return bOK;
    }

    /**
     * Soft-deletes one list item in the current company, clears its draft flag and sets Uploaded
     * 0. The result is true whenever the update runs without a SQLiteException, including when no
     * row matched.
     */
    public boolean DeleteListItem(String listDetGUID)throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iUserID = oRegistry.GetAttributeAsInt("UserID");
            String sCompanyID = oRegistry.GetAttributeAsString("CompanyID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();
            String sWhere = "GUID = ? AND CompanyID = " + sCompanyID;
            ContentValues oValues = new ContentValues();
            oValues.put("IsDeleted", 1);
            oValues.put("DeletedOn", sNowDateUTC);
            oValues.put("DeletedBy", iUserID);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", sNowDateUTC);
            oValues.put("IsDraft", 0);
            int iRet = oDb.update("ListsDet", oValues, sWhere, new String[] { listDetGUID });
            if (iRet != -1) bOK = true;

        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "DeleteListItem");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return bOK;
    }

    /**
     * Links a tag UID to an entity row in three steps. Other Type 1 (tag) MetaSearch rows of that
     * entity are soft-deleted, the tag's row is upserted, and TagUID is written onto the entity's
     * own table when it differs. The result reflects only the last step: it is false when the
     * entity already had this tag or when iEntity is not Locations, Assets, SurveysAnswers,
     * ListsDet or Items, even though the MetaSearch writes have been done.
     */
    public boolean AssignTag(int iEntity, String dataGUID, String tagUID)throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iUserID = oRegistry.GetAttributeAsInt("UserID");
            int iCompanyID = oRegistry.GetAttributeAsInt("CompanyID");
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();

            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            ContentValues oValues;
            String sWhere;

            //Delete all previous tags for this entity
            oValues = new ContentValues();
            oValues.put("IsDeleted", 1);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", sNowDateUTC);
            oValues.put("UpdatedBy", iUserID);
            // "SearchKey <> ?" keeps the row for the tag being assigned, so assigning the same tag
            // twice does not delete it.
            sWhere = "CompanyID = " + String.valueOf(iCompanyID) + " AND Entity = " + String.valueOf(iEntity) + " AND EntityGUID = ? AND SearchKey <> ? AND Type = 1";
            // The same two arguments, in the same order, fit all three later statements:
            // EntityGUID/SearchKey here and in the count, and GUID/TagUID in the entity update.
            String[] sWhereArgs = new String[] { dataGUID, tagUID };
            oDb.update("MetaSearch", oValues, sWhere, sWhereArgs);


            //Add the new tag to the MetaSearch table
            oValues = new ContentValues();
            oValues.put("CompanyID", iCompanyID);
            oValues.put("Entity", iEntity);
            oValues.put("EntityGUID", dataGUID);
            oValues.put("SearchKey", tagUID);
            oValues.put("Type", 1); //TAG
            oValues.put("IsDeleted", 0);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", sNowDateUTC);
            oValues.put("UpdatedBy", iUserID);
            sWhere = "CompanyID = " + String.valueOf(iCompanyID) + " AND Entity = " + iEntity + " AND EntityGUID = ? AND SearchKey = ?";
            String sSQL = "SELECT Count(1) rows FROM MetaSearch WHERE " + sWhere;
            int iRet = 0;
            Cursor oCursor = oDb.rawQuery(sSQL, sWhereArgs);
            boolean bExists = (oCursor != null && oCursor.moveToNext() && oCursor.getInt(oCursor.getColumnIndex("rows")) > 0);
            oCursor.close();
            if (!bExists)
            {
                oValues.put("GUID", UUID.randomUUID().toString());
                long lRegDet = oDb.insert("MetaSearch", null, oValues);
                if (lRegDet != -1) bOK = true;
            } else
            {
                iRet = oDb.update("MetaSearch", oValues, sWhere, sWhereArgs);
                if (iRet != 0) bOK = true;
            }

            //update the specified entity with the new tag
            oValues = new ContentValues();
            oValues.put("TagUID", tagUID);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", sNowDateUTC);
            oValues.put("UpdatedBy", iUserID);
            // COALESCE lets a NULL TagUID count as different, so an untagged row is updated; a row
            // already carrying the tag gives 0 affected rows.
            sWhere = "GUID = ? AND COALESCE(TagUID, '') <> ?";
            if (iEntity == enumEntities.Locations.getValue()) {
                iRet = oDb.update("Locations", oValues, sWhere, sWhereArgs);
            } else if (iEntity == enumEntities.Assets.getValue()) {
                iRet = oDb.update("Assets", oValues, sWhere, sWhereArgs);
            } else if (iEntity == enumEntities.SurveysAnswers.getValue()) {
                iRet = oDb.update("SurveysAnswers", oValues, sWhere, sWhereArgs);
            } else if (iEntity == enumEntities.ListsDet.getValue()) {
                iRet = oDb.update("ListsDet", oValues, sWhere, sWhereArgs);
            } else if (iEntity == enumEntities.Items.getValue()) {
                iRet = oDb.update("Items", oValues, sWhere, sWhereArgs);
            } else {
                // Returning from inside the try still runs the finally block, so the connection is
                // closed.
                return false;
            }

            if (iRet > 0){
                bOK = true;
            } else{
                bOK = false;
            }
        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "AssignTag");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return bOK;
    }

    /**
     * Lists the answers that hold list items pointing at a given base item (ListDetGUID), with
     * survey title, location, full address and status, for the current company. GROUP BY collapses
     * several items in the same answer and location into one row. Titles fall back to the survey
     * title followed by a 1-based row number.
     */
    public JSONArray GetListDetActions(String sListDetGUID) throws Exception{
        Connection oConnection = null;
        JSONArray oListActions = new JSONArray();
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;

            String sCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            // The INNER JOINs drop items whose answer or survey is missing; the location is joined
            // on the item's LocationGUID, not the answer's.
            String sSQL = "SELECT d.SurveyAnswerGUID, d.LocationGUID, s.JSONDescriptors, a.JSONTitle, a.JSONAnswers, COALESCE(s.Title, '') as Title, COALESCE(l.Name, '') as LocationName, a.StatusID, " +
                    "COALESCE((l.Address1 || ' ' || l.Address2 || ', ' || l.City || ', ' || l.State || ' ' || l.PostalCode),'') as FullAddress " +
                    "FROM ListsDet d " +
                    "INNER JOIN SurveysAnswers a ON a.GUID = d.SurveyAnswerGUID " +
                    "INNER JOIN Surveys s ON s.GUID = a.SurveyGUID AND s.CompanyID = " + sCompanyID + " " +
                    "LEFT JOIN Locations l ON l.GUID = d.LocationGUID " +
                    "WHERE d.ListDetGUID = ? " +
                    "AND d.CompanyID = " + sCompanyID + " " +
                    "AND d.IsDeleted <> 1 " +
                    "GROUP BY d.SurveyAnswerGUID, d.LocationGUID, s.JSONDescriptors, a.JSONAnswers, s.Title, l.Name, a.StatusID, l.Address1, l.Address2, l.City, l.State, l.PostalCode";

            oCursor = oDb.rawQuery(sSQL, new String[] { sListDetGUID });
            if (oCursor != null)
            {
                int iAnswer=1;
                while (oCursor.moveToNext())
                {
                    beSurveyAnswer oAnswer = new beSurveyAnswer();
                    oAnswer.JSONAnswers = oCursor.getString(oCursor.getColumnIndex("JSONAnswers"));
                    oAnswer.JSONDescriptors = oCursor.getString(oCursor.getColumnIndex("JSONDescriptors"));

                    String title = oCursor.getString(oCursor.getColumnIndex("Title")) + " " + String.valueOf(iAnswer);
                    String tmpjson = oCursor.getString(oCursor.getColumnIndex("JSONTitle"));

                    JSONObject oActionData = new JSONObject();
                    oActionData.put("AnswerGUID", oCursor.getString(oCursor.getColumnIndex("SurveyAnswerGUID")));
                    oActionData.put("LocationGUID", oCursor.getString(oCursor.getColumnIndex("LocationGUID")));
                    oActionData.put("LocationName", oCursor.getString(oCursor.getColumnIndex("LocationName")));
                    oActionData.put("FullAddress", oCursor.getString(oCursor.getColumnIndex("FullAddress")));
                    oActionData.put("StatusID", oCursor.getInt(oCursor.getColumnIndex("StatusID")));
                    oActionData.put("Title", GetTitleFromJSON(title, tmpjson, false));

                    oListActions.put(oActionData);
                    iAnswer++;
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetListDetActions");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListActions;
    }

    /**
     * Lists the answers recorded at a location for surveys assigned to the current user, with
     * titles, address and status. The location and survey must not be deleted, but the answers are
     * not filtered by IsDeleted, ForwardTo or assignee, so other users' answers are included.
     */
    public JSONArray GetLocationActions(String locationGUID) throws Exception{
        Connection oConnection = null;
        JSONArray oListActions = new JSONArray();
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;

            Registry oReg = Registry.GetInstance();
            int iUserID = oReg.GetAttributeAsInt("UserID");

            String sCompanyID = oReg.GetAttributeAsString("CompanyID");
            String sSQL = "SELECT a.GUID as SurveyAnswerGUID, a.SurveyGUID, COALESCE(a.LocationGUID, '') as LocationGUID, COALESCE(a.AssetGUID, '') as AssetGUID, s.JSONDescriptors, a.JSONAnswers, a.JSONTitle, COALESCE(s.Title, '') as Title, COALESCE(l.Name, '') as LocationName, a.StatusID, " +
                    "COALESCE((l.Address1 || ' ' || l.Address2 || ', ' || l.City || ', ' || l.State || ' ' || l.PostalCode),'') as FullAddress " +
                    "FROM SurveysAnswers a " +
                    "INNER JOIN Surveys s ON s.GUID = a.SurveyGUID AND s.CompanyID = " + sCompanyID + " " +
                    "INNER JOIN Locations l ON l.GUID = a.LocationGUID " +
                    "WHERE a.LocationGUID = ? AND l.IsDeleted <> 1 AND s.IsDeleted <> 1 AND s.GUID IN(SELECT fa.SurveyGUID FROM FormsAssignments fa WHERE fa.UserID = " + String.valueOf(iUserID) + " AND fa.IsDeleted <> 1)";
            oCursor = oDb.rawQuery(sSQL, new String[] { locationGUID });
            if (oCursor != null)
            {
                int iAnswer=1;
                while (oCursor.moveToNext())
                {
                    beSurveyAnswer oAnswer = new beSurveyAnswer();
                    oAnswer.JSONAnswers = oCursor.getString(oCursor.getColumnIndex("JSONAnswers"));
                    oAnswer.JSONDescriptors = oCursor.getString(oCursor.getColumnIndex("JSONDescriptors"));

                    String title = oCursor.getString(oCursor.getColumnIndex("Title")) + " " + String.valueOf(iAnswer);
                    String tmpjson = oCursor.getString(oCursor.getColumnIndex("JSONTitle"));

                    JSONObject oActionData = new JSONObject();
                    oActionData.put("AnswerGUID", oCursor.getString(oCursor.getColumnIndex("SurveyAnswerGUID")));
                    oActionData.put("SurveyGUID", oCursor.getString(oCursor.getColumnIndex("SurveyGUID")));
                    oActionData.put("LocationGUID", oCursor.getString(oCursor.getColumnIndex("LocationGUID")));
                    oActionData.put("AssetGUID", oCursor.getString(oCursor.getColumnIndex("AssetGUID")));
                    oActionData.put("LocationName", oCursor.getString(oCursor.getColumnIndex("LocationName")));
                    oActionData.put("FullAddress", oCursor.getString(oCursor.getColumnIndex("FullAddress")));
                    oActionData.put("StatusID", oCursor.getInt(oCursor.getColumnIndex("StatusID")));
                    oActionData.put("Title", GetTitleFromJSON(title, tmpjson, false));

                    oListActions.put(oActionData);
                    iAnswer++;
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetLocationActions");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListActions;
    }

    /**
     * Lists the live answers in the current company that either point directly at an asset or
     * contain a list item whose AssetGUID is that asset. UNION removes identical rows, so an
     * answer matched both ways appears once. Each result carries AnswerGUID, a title and StatusID.
     */
    public JSONArray GetAssetActions(String assetGUID) throws Exception{
        Connection oConnection = null;
        JSONArray oListActions = new JSONArray();
        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;

            String sCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            String sSQLPartition = "SELECT ans.GUID as SurveyAnswerGUID, ans.JSONTitle as JSONTitle, COALESCE(sur.Title, '') as Title, ans.StatusID as StatusID " +
                    "FROM SurveysAnswers ans " +
                    "INNER JOIN Surveys sur ON sur.GUID = ans.SurveyGUID AND sur.CompanyID = " + sCompanyID + " " +
                    "WHERE ans.AssetGUID = ? AND ans.CompanyID = " + sCompanyID + " " +
                    "AND ans.IsDeleted <> 1 ";

            String sSQL = "UNION SELECT ans.GUID as SurveyAnswerGUID, ans.JSONTitle, COALESCE(sur.Title, '') as Title, ans.StatusID " +
                    "FROM SurveysAnswers ans " +
                    "INNER JOIN Surveys sur ON sur.GUID = ans.SurveyGUID AND sur.CompanyID = " + sCompanyID + " " +
                    "WHERE ans.CompanyID = " + sCompanyID + " AND ans.IsDeleted <> 1 " +
                    "AND EXISTS(SELECT 1 FROM ListsDet lde WHERE lde.AssetGUID = ? AND lde.SurveyAnswerGUID = ans.GUID)";

            // The partition string ends with a space, so concatenating it with "UNION SELECT…"
            // gives valid SQL. The asset GUID is bound twice, once for each placeholder in order.
            oCursor = oDb.rawQuery(sSQLPartition + sSQL, new String[] { assetGUID, assetGUID });
            if (oCursor != null)
            {
                int iAnswer=1;
                while (oCursor.moveToNext())
                {
                    String title = oCursor.getString(oCursor.getColumnIndex("Title")) + " " + String.valueOf(iAnswer);
                    String tmpjson = oCursor.getString(oCursor.getColumnIndex("JSONTitle"));

                    JSONObject oActionData = new JSONObject();
                    oActionData.put("AnswerGUID", oCursor.getString(oCursor.getColumnIndex("SurveyAnswerGUID")));
                    oActionData.put("Title", GetTitleFromJSON(title, tmpjson, false));
                    oActionData.put("StatusID", oCursor.getInt(oCursor.getColumnIndex("StatusID")));
                    oListActions.put(oActionData);
                    iAnswer++;
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetAssetActions");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListActions;
    }

    /**
     * Builds a display title from a JSON array of {"lab", "val"} entries and returns defTitle when
     * JSONTitle is null, '', '{}' or an empty array, when parsing fails, or when the built title
     * is empty. '{}' is checked separately because it is an object and would fail to parse as an
     * array. Every "{}" substring is removed from values. For
     * [{"lab":"Unit","val":"7"},{"lab":"[DEF]","val":"North"}] the result is "Unit 7" and "North"
     * on two lines.
     */
    public String GetTitleFromJSON(String defTitle, String JSONTitle, boolean byQuestion){
        String sTitle="";
        try
        {
            if (JSONTitle == null || JSONTitle.equals("") || JSONTitle.equals("{}")) return defTitle;
            JSONArray oJSON = new JSONArray(JSONTitle);
            if(oJSON.length()>0)
            {
                JSONObject oObj = oJSON.getJSONObject(0);
                String sLabel = oObj.getString("lab");
                if (sLabel.equals("[DEF]"))
                {
                    // A first entry labelled "[DEF]" shows its value alone without a label, or
                    // nothing at all when byQuestion is true.
                    if (!byQuestion) sTitle = oObj.getString("val");
                    sTitle = sTitle.replace("{}", "");
                }
                else
                {
                    sTitle = sLabel + " " + oObj.getString("val").replace("{}", "");
                }

                for (int i=1; i<oJSON.length(); i++)
                {
                    oObj = oJSON.getJSONObject(i);
                    sLabel = oObj.getString("lab");
                    // Later entries go on new lines, but no line break is added while the title is
                    // still empty; "[DEF]" labels are left out and only their value is shown.
                    sTitle += (sTitle.equals("") ? "" : "\n") + (sLabel.equals("[DEF]") ? "" : sLabel + " ") + oObj.getString("val").replace("{}", "");
                }
            }
            else
            {
                sTitle = defTitle;
            }

        }
        catch (Exception oException)
        {
            // A failure is logged with Publish and the default title is used, so a broken title
            // never stops a list from loading.
            ExceptionsManager.Publish(oException, this.getClass().getSimpleName(), "GetTitleFromJSON");
            sTitle = defTitle;
        }
        if (sTitle == null || sTitle.equals("")) sTitle = defTitle;
        return sTitle;
    }

    /**
     * Looks up a tag UID in Locations, Assets, ListsDet and Items of the current company and
     * returns one {"gui", "ent", "lab"} object per match. "ent" is the constant written next to
     * each table in the SELECT. The query is bound four times in order. There is no IsDeleted
     * filter, and UNION removes rows that are identical in all three columns.
     */
    public JSONArray MetaSearch(String query) throws Exception
    {
        Connection oConnection = null;
        JSONArray oListMS = new JSONArray();

        try
        {
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sCompanyID = Registry.GetInstance().GetAttributeAsString("CompanyID");
            Cursor oCursor;
            String sSQL = "SELECT loc.GUID, 1 as Entity, Name FROM Locations loc WHERE loc.TagUID=? AND CompanyID = " + sCompanyID + " ";
            sSQL += "UNION SELECT ass.GUID, 12 as Entity, Name FROM Assets ass WHERE ass.TagUID=? AND CompanyID = " + sCompanyID+ " ";
            sSQL += "UNION SELECT lde.GUID, 8 as Entity, Name FROM ListsDet lde WHERE lde.TagUID=? AND CompanyID = " + sCompanyID+ " ";
            sSQL += "UNION SELECT ite.GUID, 14 as Entity, Name FROM Items ite WHERE ite.TagUID=? AND CompanyID = " + sCompanyID;
            oCursor = oDb.rawQuery(sSQL, new String[] { query, query, query, query });

            if (oCursor != null)
            {
                while (oCursor.moveToNext())
                {

                    String sGUID = oCursor.getString(0);
                    int iEntity = oCursor.getInt(1);
                    String sLabel = oCursor.getString(2);
                    JSONObject oMS = new JSONObject();
                    oMS.put("gui", sGUID);
                    oMS.put("ent", iEntity);
                    oMS.put("lab", sLabel);
                    oListMS.put(oMS);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "MetaSearch");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oListMS;
    }

    /**
     * Returns the company's non-deleted dispatch statuses sorted by name, optionally limited to
     * the IDs in iCompletedFilter; a null or empty array adds no filter. getLong reads each ID as
     * a number, so [3,7] adds "AND d.ID IN(3,7) ". The icon name comes from the ICONS_LIBRARY
     * master with ".png" removed and is turned into a drawable resource ID.
     */
    public ArrayList<beDispatchStatus> GetDispatchStatus(JSONArray iCompletedFilter )throws Exception{
        Connection oConnection = null;
        ArrayList<beDispatchStatus> oListStatus=null;
        try
        {

            Registry oRegistry = Registry.GetInstance();
            int iCompanyID = oRegistry.GetAttributeAsInt("CompanyID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sSQL ="SELECT d.ID, d.CompanyID, COALESCE(d.Name, '') as Name, d.BaseStatusID, COALESCE(d.IconID, 0) as IconID, COALESCE(m.Value1, '') as IconName, COALESCE(d.Color,'') as Color, IsCompleted FROM DispatchStatus d LEFT JOIN GenericsMasters m ON m.MasterID = 'ICONS_LIBRARY' AND m.Value = d.IconID " +
                    "WHERE d.CompanyID = " + String.valueOf(iCompanyID) + " AND d.IsDeleted <> 1 ";

            if(iCompletedFilter!=null){
                if(iCompletedFilter.length()>0){
                    StringBuilder sIDs = new StringBuilder();
                    for (int i = 0; i < iCompletedFilter.length(); i++) {
                        if (i > 0) sIDs.append(",");
                        sIDs.append(iCompletedFilter.getLong(i));
                    }
                    // The SQL pieces end with a trailing space, so the appended clauses join
                    // without one.
                    sSQL = sSQL + "AND d.ID IN(" + sIDs.toString() + ") ";
                }
            }
            sSQL = sSQL + "ORDER BY Name";


            Cursor oCursor = oDb.rawQuery(sSQL, null);
            if (oCursor != null)
            {
                beDispatchStatus oStatus=null;
                oListStatus = new ArrayList<beDispatchStatus>();
                while (oCursor.moveToNext())
                {
                    oStatus = new beDispatchStatus();
                    oStatus.ID=oCursor.getInt(oCursor.getColumnIndex("ID"));
                    oStatus.CompanyID=iCompanyID;
                    oStatus.IconID=oCursor.getInt(oCursor.getColumnIndex("IconID"));
                    oStatus.IconName=oCursor.getString(oCursor.getColumnIndex("IconName")).replace(".png","");
                    oStatus.Name =oCursor.getString(oCursor.getColumnIndex("Name"));
                    oStatus.BaseStatusID=oCursor.getInt(oCursor.getColumnIndex("BaseStatusID"));
                    oStatus.IsCompleted =(oCursor.getInt(oCursor.getColumnIndex("IsCompleted")) == 1);

                    int ResID=oRegistry.getResourceId(oStatus.IconName, "drawable", oRegistry.getPackageName());
                    // getResourceId returns 0 for an unknown name, and in that case ResID keeps
                    // its default value.
                    if (ResID != 0) oStatus.ResID = ResID;

                    int colIndex = oCursor.getColumnIndex("Color");
                    if (colIndex != -1) {
                        oStatus.Color = oCursor.getString(colIndex);
                    }

                    oListStatus.add(oStatus);
                }
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetDispatchStatus");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return oListStatus;
    }

    /**
     * Sets an answer's CompanyStatusID, DispatchStatusID and UpdatedOn, then logs the company
     * status change in ChangesLog; the DispatchStatusID change is not logged. The answer's
     * Uploaded flag is not changed. An iCompanyStatusIni of -1 leaves OldValue out. SaveAnswers
     * calls this method before it writes the answer.
     */
    public boolean ChangeCompanyStatus(String sAnswerGUID,int iCompanyStatusIni, int iCompanyStatusFin, int iDispatchStatusFin, beAddress oAddress)throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iUserID = oRegistry.GetAttributeAsInt("UserID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues oValues = new ContentValues();
            oValues.put("CompanyStatusID",iCompanyStatusFin);
            oValues.put("DispatchStatusID",iDispatchStatusFin);
            oValues.put("UpdatedOn", sNowDateUTC);
            String whereClause = "GUID=?";
            String [] whereArgs = new String[] { sAnswerGUID  };
            int iRet = oDb.update("SurveysAnswers", oValues, whereClause, whereArgs);
            // Any update count other than -1 counts as success, so the log row is written even
            // when the answer does not exist yet.
            if (iRet != -1) bOK = true;
            if(bOK){
                oValues.clear();
                String ChangeLogGUID = UUID.randomUUID().toString();

                oValues.put("GUID", ChangeLogGUID);
                oValues.put("UserID", iUserID);
                oValues.put("Entity",  enumEntities.SurveysAnswers.getValue());
                oValues.put("EntityID", -1 );
                oValues.put("EntityGUID", sAnswerGUID );
                oValues.put("ColumnName", "CompanyStatusID" );
                if(iCompanyStatusIni!=-1) oValues.put("OldValue", iCompanyStatusIni );
                oValues.put("NewValue", iCompanyStatusFin );
                if(oAddress!=null){
                    oValues.put("Latitude", oAddress.Latitude );
                    oValues.put("Longitude", oAddress.Longitude );
                    oValues.put("GpsTime", oAddress.GpsTime );
                    oValues.put("Provider", oAddress.Provider );
                    oValues.put("Accuracy", oAddress.Accuracy );
                }
                oValues.put("Uploaded", 0 );
                oValues.put("UpdatedOn", sNowDateUTC );
                long lRegDet = oDb.insert("ChangesLog", null, oValues);
                bOK = (lRegDet != -1);
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "ChangeStatus");
        }
        finally
        {
            oConnection.CloseConnection();
        }
        return bOK;
    }

    /**
     * Hands an answer over to another user by setting both AssignedTo and ForwardTo. Because the
     * list and count queries require ForwardTo IS NULL, a forwarded answer then drops out of
     * HasAnswers, GetSurveyAnswers and the counts in GetSurveys. The result is true only when a
     * row changed.
     */
    public boolean ForwardTo(String answerGUID, int iUserID)throws Exception
    {
        boolean bOK = false;
        Connection oConnection = null;
        try
        {
            Registry oRegistry = Registry.GetInstance();
            int iCurrentUserID = oRegistry.GetAttributeAsInt("UserID");
            oRegistry.GetAttributeAsInt("CompanyID");
            String sNowDateUTC = DateTimeFunctions.GetUTCDateTimeAsString();

            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            ContentValues oValues = new ContentValues();
            oValues.put("AssignedTo", iUserID);
            oValues.put("ForwardTo", iUserID);
            oValues.put("Uploaded", 0);
            oValues.put("UpdatedOn", sNowDateUTC);
            oValues.put("UpdatedBy", iCurrentUserID);


            // A NULL AssignedTo is treated as -1, so an unassigned answer can be forwarded;
            // forwarding to the user it is already assigned to changes nothing and returns false.
            String sWhere = "GUID = ? AND COALESCE(AssignedTo, -1) <> " + String.valueOf(iUserID);
            int iRet = oDb.update("SurveysAnswers", oValues, sWhere, new String[] { answerGUID });
            if (iRet > 0)
            {
                bOK=true;
            }
        }
        catch (SQLiteException oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "ForwardTo");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return bOK;
    }

    /**
     * Counts all binaries, and the exported ones (Exported = 1), whose RefID1 is in sAnswers.
     * SaveAnswers and SaveBinaries put answer GUIDs in RefID1 and SaveListItem puts item GUIDs
     * there, so item attachments are counted only if their item GUIDs are in the list. sAnswers is
     * inserted into IN(...) as raw SQL and has to be a comma-separated list of quoted GUID
     * literals.
     */
    public JSONObject GetBinariesStatus(String sAnswers) throws Exception
    {
        Connection oConnection = null;
        JSONObject oStatus = null;
        try
        {
            Registry.GetInstance().GetAttributeAsInt("CompanyID");
            oConnection = new Connection();
            SQLiteDatabase oDb = oConnection.GetConnection();
            Cursor oCursor;
            String sSQL = "SELECT (SELECT COUNT(1) FROM BinaryResources WHERE RefID1 IN(" + sAnswers + ")) as Binaries, " +
                    "(SELECT COUNT(1) FROM BinaryResources WHERE RefID1 IN(" + sAnswers + ") AND Exported = 1) as Exported";

            oCursor = oDb.rawQuery(sSQL, null);
            // A query made only of scalar subqueries returns exactly one row, so the object is
            // built whenever the query runs, with zeros when nothing matches.
            if (oCursor != null && oCursor.moveToFirst())
            {
                oStatus = new JSONObject();
                oStatus.put("Binaries", oCursor.getInt(oCursor.getColumnIndex("Binaries")) );
                oStatus.put("Exported", oCursor.getInt(oCursor.getColumnIndex("Exported")) );
                oCursor.close();
            }
        }
        catch (Exception oException)
        {
            ExceptionsManager.PublishThrow(oException, this.getClass().getSimpleName(), "GetBinariesStatus");
        }
        finally
        {
            oConnection.CloseConnection();
        }

        return oStatus;
    }

}
