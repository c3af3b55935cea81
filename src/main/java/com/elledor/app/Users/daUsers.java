/*
 * Reads and writes user data in the local SQLite database. Rows are mapped into beUser objects or
 * JSON. Each method opens its own Connection, runs one query (or, for ChangeStatus, an update plus
 * an insert), closes the cursor where one exists, and closes the connection in finally. Calls
 * share no state apart from the Registry attributes UserID and CompanyID, which several queries
 * read. Failures go to ExceptionsManager.PublishThrow in the methods declared to throw, and to
 * Publish in the boolean and password lookups; if that call returns, those lookups return their
 * initial value of false or the empty string.
 */
package com.elledor.app.Users;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elledor.app.General.enumEntities;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.gps.beAddress;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class daUsers {

    /**
     * Returns the active, non-deleted UsersList rows whose OwnerID equals the logged-in user's
     * Registry UserID, sorted by first name and then last name. The Client argument is not used by
     * the query. The list stays null when the cursor is null, and is empty when no row matches.
     */
    public ArrayList<beUser> GetUsersList(Integer Client) throws Exception{

        Connection cnn = null;
        ArrayList<beUser> lstUsers = null;

        try{

            // The owner filter comes from the Registry, so the result depends on who is logged in,
            // not on the argument passed in.
            String userId = Registry.GetInstance().GetAttributeAsString("UserID");

            cnn = new Connection();
            Cursor cursor = cnn.GetConnection().rawQuery("SELECT usr.UserID, usr.FirstName, usr.LastName, usr.Email, usr.UTCCode, "+
                    "usr.OffsetTime, usr.DefaultLanguage, usr.GUID " +
                    " FROM UsersList usr WHERE usr.OwnerID = " + userId +" AND usr.Active = 1 AND usr.IsDeleted <> 1 ORDER BY FirstName, LastName", null);
            if (cursor != null) {

                //Scan all collection and fill Users List
                lstUsers = new ArrayList<>();
                while (cursor.moveToNext()){

                    beUser objUser = new beUser();
                    // getColumnIndex looks columns up by the names in the SELECT list, so renaming
                    // a selected column means updating these lookups too.
                    objUser.UserID = cursor.getInt(cursor.getColumnIndex("UserID"));
                    objUser.FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                    objUser.LastName = cursor.getString(cursor.getColumnIndex("LastName"));
                    objUser.Email = cursor.getString(cursor.getColumnIndex("Email"));
                    objUser.UTCCode = cursor.getString(cursor.getColumnIndex("UTCCode"));
                    objUser.OffsetTime = cursor.getInt(cursor.getColumnIndex("OffsetTime"));
                    objUser.DefaultLanguage = cursor.getString(cursor.getColumnIndex("DefaultLanguage"));
                    objUser.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    
                    lstUsers.add(objUser);

                }
                // Closed only inside this branch, since a null cursor has nothing to close.
                cursor.close();
            }

        } catch (Exception ex) {

            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetUsersList");

        } finally {
            // Runs on success and on failure alike, so each call releases the connection it
            // opened.
            cnn.CloseConnection();
        }

        return lstUsers;

    }

    /**
     * Looks up a UsersList row by its ID column and maps the same fields as GetUsersList. Returns
     * null when no row matches. Only the first row is read, so if several rows share the ID, the
     * ORDER BY decides which one is returned.
     */
    public beUser GetUser(Integer UserID) throws Exception{

        Connection cnn = null;
        beUser objUser = null;

        try{

            Registry.GetInstance().GetAttributeAsString("UserID");

            cnn = new Connection();
            Cursor cursor = cnn.GetConnection().rawQuery("SELECT usr.UserID, usr.FirstName, usr.LastName, usr.Email, usr.UTCCode, "+
                    "usr.OffsetTime, usr.DefaultLanguage, usr.GUID " +
                    " FROM UsersList usr WHERE usr.ID = " + UserID + " ORDER BY FirstName, LastName", null);
            // moveToFirst returns false on an empty result, which leaves objUser null.
            if (cursor != null && cursor.moveToFirst()) {
                objUser = new beUser();
                objUser.UserID = cursor.getInt(cursor.getColumnIndex("UserID"));
                objUser.FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                objUser.LastName = cursor.getString(cursor.getColumnIndex("LastName"));
                objUser.Email = cursor.getString(cursor.getColumnIndex("Email"));
                objUser.UTCCode = cursor.getString(cursor.getColumnIndex("UTCCode"));
                objUser.OffsetTime = cursor.getInt(cursor.getColumnIndex("OffsetTime"));
                objUser.DefaultLanguage = cursor.getString(cursor.getColumnIndex("DefaultLanguage"));
                objUser.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception ex){
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetUser");
        } finally {
            cnn.CloseConnection();
        }

        return objUser;

    }

    /**
     * Tells whether any non-deleted Users row has this login, compared case-insensitively. The
     * Active flag is not checked here, so an inactive user's login still counts as existing.
     */
    public boolean ExistsUser(String strLogin){

        Connection cnn = null;
        boolean blnExists = false;

        try {

            cnn = new Connection();

            //Validate stored login with current one using COLLATE NOCASE
            Cursor cursor = cnn.GetConnection().rawQuery("SELECT Count(1) Qtty FROM Users WHERE " +
                            "Login = ? COLLATE NOCASE AND IsDeleted <> 1", new String[] {strLogin});
            // Count(1) returns a single row, e.g. Qtty = 0 when no login matches, so blnExists
            // stays false.
            if (cursor != null && cursor.moveToNext()) {
                int intQtty = cursor.getInt(cursor.getColumnIndex("Qtty"));
                if (intQtty > 0) {
                    blnExists = true;
                }
            }

            cursor.close();

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ExistsUsers");
        } finally {
            cnn.CloseConnection();
        }

        return blnExists;

    }

    /**
     * Loads the full profile of the logged-in user: the Users row whose ID equals the Registry
     * UserID, including login, token, user type, distance unit, status and GUID. Returns null when
     * no row matches. The Registry value is passed as a bound argument.
     */
    public beUser GetAuthenticatedUser() throws Exception{

        Connection cnn = null;
        beUser objUser = null;

        try{

            cnn = new Connection();

            Cursor cursor = cnn.GetConnection().rawQuery("SELECT ID, CompanyID, FirstName, LastName, Email, Login, UTCCode, OffsetTime, DefaultLanguage, Token, "+
                    "UserType, DistanceUnit, StatusID, GUID FROM Users WHERE ID = ?",
                    new String[] {Registry.GetInstance().GetAttributeAsString("UserID")});
            if (cursor != null && cursor.moveToFirst()) {
                objUser = new beUser();
                objUser.UserID = cursor.getInt(cursor.getColumnIndex("ID"));
                objUser.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                objUser.FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                objUser.LastName = cursor.getString(cursor.getColumnIndex("LastName"));
                objUser.Email = cursor.getString(cursor.getColumnIndex("Email"));
                objUser.Login = cursor.getString(cursor.getColumnIndex("Login"));
                objUser.UTCCode = cursor.getString(cursor.getColumnIndex("UTCCode"));
                objUser.OffsetTime = cursor.getInt(cursor.getColumnIndex("OffsetTime"));
                objUser.DefaultLanguage = cursor.getString(cursor.getColumnIndex("DefaultLanguage"));
                objUser.Token = cursor.getString(cursor.getColumnIndex("Token"));
                // fromInteger maps any stored value other than 1 to REGULAR; e.g. a UserType of 5
                // becomes REGULAR.
                objUser.UserType = enumUserType.fromInteger(cursor.getInt(cursor.getColumnIndex("UserType")));
                objUser.DistanceUnit = cursor.getString(cursor.getColumnIndex("DistanceUnit"));
                objUser.StatusID = cursor.getInt(cursor.getColumnIndex("StatusID"));
                objUser.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
            }

            cursor.close();

        } catch (Exception ex){
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetAuthenticatedUser");
        }finally {
            cnn.CloseConnection();
        }

        return objUser;

    }

    /**
     * Counts rows with this ID that are both active and not deleted. For example, a user with
     * Active = 0 gives Qtty = 0, so the method returns false.
     */
    public boolean IsActiveUser(int UserID){

        Connection cnn = null;
        boolean blnIsActive = false;

        try {
            cnn = new Connection();

            //Count active, not deleted users with this ID
            Cursor cursor = cnn.GetConnection().rawQuery("SELECT Count(1) Qtty FROM Users WHERE " +
                    "ID = '" + UserID + "' AND Active = 1 AND IsDeleted <> 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int intQtty = cursor.getInt(cursor.getColumnIndex("Qtty"));
                if (intQtty > 0) {
                    blnIsActive = true;
                }
            }

            cursor.close();

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "IsActiveUser");
        } finally {
            cnn.CloseConnection();
        }

        return blnIsActive;

    }

    /**
     * Returns the stored Password for the login, matched case-insensitively and without checking
     * Active or IsDeleted. Returns the empty string when no row matches. If several logins differ
     * only by case, only the first row returned is read.
     */
    public String GetUserPassword(String strLogin) {

        Connection cnn = null;
        String strPassword = "";

        try {

            cnn = new Connection();

            Cursor cursor = cnn.GetConnection().rawQuery("SELECT Password FROM Users WHERE " +
                            "Login = ? COLLATE NOCASE", new String[] {strLogin});
            if (cursor != null && cursor.moveToNext()) {
                strPassword = cursor.getString(cursor.getColumnIndex("Password"));
            }

            cursor.close();

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GetUserPassword");
        } finally {
            cnn.CloseConnection();
        }

        return strPassword;

    }

    /**
     * Returns the active, non-deleted user whose login and password both match with case ignored;
     * null means no row matched. Both sides are upper-cased, upper() in SQL and toUpperCase() in
     * Java, so a stored abc1 and an entered ABC1 match. A null strPassword fails at toUpperCase
     * inside the try and goes to PublishThrow.
     */
    public beUser Authenticate(String strLogin, String strPassword) throws Exception{

        Connection cnn = null;
        beUser objUser = null;

        try {

            cnn = new Connection();

            Cursor cursor = cnn.GetConnection().rawQuery("SELECT u.ID, u.CompanyID, u.FirstName, u.LastName, u.Email, u.Login, u.UTCCode, u.OffsetTime, "+
                    "u.DefaultLanguage, u.Token, u.UserType, u.DistanceUnit, u.StatusID FROM Users u WHERE " +
                    "u.Login = ? COLLATE NOCASE AND upper(u.Password) = ? AND " +
                    "u.Active = 1 AND u.IsDeleted <> 1",
                    new String[] {strLogin, strPassword.toUpperCase()});
            // GUID is not selected by this query, so it is left unset on the returned object,
            // unlike in GetAuthenticatedUser.
            if (cursor != null && cursor.moveToFirst()) {

                objUser = new beUser();
                objUser.UserID = cursor.getInt(cursor.getColumnIndex("ID"));
                objUser.CompanyID = cursor.getInt(cursor.getColumnIndex("CompanyID"));
                objUser.FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                objUser.LastName = cursor.getString(cursor.getColumnIndex("LastName"));
                objUser.Email = cursor.getString(cursor.getColumnIndex("Email"));
                objUser.Login = cursor.getString(cursor.getColumnIndex("Login"));
                objUser.UTCCode = cursor.getString(cursor.getColumnIndex("UTCCode"));
                objUser.OffsetTime = cursor.getInt(cursor.getColumnIndex("OffsetTime"));
                objUser.DefaultLanguage = cursor.getString(cursor.getColumnIndex("DefaultLanguage"));
                objUser.Token = cursor.getString(cursor.getColumnIndex("Token"));
                objUser.UserType = enumUserType.fromInteger(cursor.getInt(cursor.getColumnIndex("UserType")));
                objUser.DistanceUnit = cursor.getString(cursor.getColumnIndex("DistanceUnit"));
                objUser.StatusID = cursor.getInt(cursor.getColumnIndex("StatusID"));

            }

            cursor.close();

        } catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "Authenticate");
        } finally {
            cnn.CloseConnection();
        }

        return objUser;

    }

    /**
     * Builds a JSON array of ID, Name and IconID objects for the non-deleted statuses of the
     * Registry CompanyID. The array is created before the query runs, so a query with no rows
     * returns an empty array rather than null.
     */
    public JSONArray GetUserStatus() throws Exception {

        Connection cnn = null;
        JSONArray arrUserStatus = new JSONArray();

        try{

            cnn = new Connection();

            Cursor cursor = cnn.GetConnection().rawQuery("SELECT ID, Name, IconID FROM UserStatus WHERE "+
                    "CompanyID = ? AND IsDeleted <> 1 ORDER BY Name",
                    new String[] {Registry.GetInstance().GetAttributeAsString("CompanyID")});
            if (cursor != null) {

                JSONObject jdbUserStatus;
                // Rows are appended in the ORDER BY Name order, and the array keeps that order.
                while (cursor.moveToNext()){

                    jdbUserStatus = new JSONObject();

                    jdbUserStatus.put("ID", cursor.getInt(cursor.getColumnIndex("ID")));
                    jdbUserStatus.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
                    jdbUserStatus.put("IconID", cursor.getInt(cursor.getColumnIndex("IconID")));

                    arrUserStatus.put(jdbUserStatus);

                }

                cursor.close();

            }

        } catch (Exception ex) {

            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetUserStatus");

        } finally {
            cnn.CloseConnection();
        }

        return arrUserStatus;

    }

    /**
     * Sets the user's StatusID, resets Uploaded to 0 and stamps UpdatedOn with the current UTC
     * time. If that update succeeds, it appends a ChangesLog row recording the old and new status.
     * The result is true only when the update changed at least one row and the insert then
     * succeeded. An update that matches no ID returns false and writes no history.
     */
    public boolean ChangeStatus(int UserID, int OldStatusID, int NewStatusID, beAddress objAddress) throws Exception{

        Connection cnn = null;
        boolean blnUpdated = false;

        try{

            cnn = new Connection();

            SQLiteDatabase db = cnn.GetConnection();

            // A single timestamp is used for both rows, so the status change and its history entry
            // carry the same UpdatedOn.
            String currentDate = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues cvUser = new ContentValues();
            cvUser.put("StatusID", NewStatusID);
            cvUser.put("Uploaded", 0);
            cvUser.put("UpdatedOn", currentDate);
            int updater = db.update("Users", cvUser, "ID=?", new String[]{String.valueOf(UserID)});
            // update returns the number of rows changed, e.g. 0 when no user has this ID.
            blnUpdated = updater > 0;

            if (blnUpdated){

                // The same ContentValues is reused for the log row, so it must be cleared first;
                // otherwise StatusID from the Users update would be carried into the ChangesLog
                // insert.
                cvUser.clear();

                // Each history row gets its own random GUID.
                UUID guid = UUID.randomUUID();

                //Record History
                cvUser.put("GUID", guid.toString());
                cvUser.put("UserID", UserID);
                cvUser.put("Entity", enumEntities.UserStatus.getValue());
                cvUser.put("EntityID", UserID);
                cvUser.put("ColumnName", "StatusID");
                // An OldStatusID of -1 leaves OldValue out of the row entirely rather than storing
                // -1.
                if (OldStatusID != -1) {
                    cvUser.put("OldValue", OldStatusID);
                }
                cvUser.put("NewValue", NewStatusID);

                //Store the location of the status change when known
                if (objAddress != null) {
                    cvUser.put("Latitude", objAddress.Latitude);
                    cvUser.put("Longitude", objAddress.Longitude);
                    cvUser.put("GpsTime", objAddress.GpsTime);
                    cvUser.put("Provider", objAddress.Provider);
                    cvUser.put("Accuracy", objAddress.Accuracy);
                }
                cvUser.put("Uploaded", 0);
                cvUser.put("UpdatedOn", currentDate);

                // insert returns -1 on failure. A failed log write therefore turns the result to
                // false even though the Users row has already been updated.
                blnUpdated = db.insert("ChangesLog", null, cvUser) != -1;

            }

        } catch (Exception ex){
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "ChangeStatus");
        } finally {
            cnn.CloseConnection();
        }

        return blnUpdated;

    }

    /**
     * Returns the logged-in user's StatusID together with the IconID, Name and BaseStatusID of the
     * matching UserStatus row. The inner join yields no row, and so the method returns null, when
     * the user is missing or the user's StatusID matches no UserStatus entry.
     */
    public JSONObject GetCurrentStatus() throws Exception {

        Connection cnn = null;
        JSONObject objUserStatus = null;

        try{

            cnn = new Connection();

            Cursor cursor = cnn.GetConnection().rawQuery("SELECT u.StatusID, s.IconID, s.Name, s.BaseStatusID " +
                            "FROM Users u INNER JOIN UserStatus s ON s.ID = u.StatusID WHERE u.ID = ?",
                    new String[] {Registry.GetInstance().GetAttributeAsString("UserID")});
            if (cursor != null && cursor.moveToFirst()) {

                objUserStatus = new JSONObject();

                objUserStatus.put("StatusID", cursor.getInt(cursor.getColumnIndex("StatusID")));
                objUserStatus.put("IconID", cursor.getInt(cursor.getColumnIndex("IconID")));
                objUserStatus.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
                objUserStatus.put("BaseStatusID", cursor.getInt(cursor.getColumnIndex("BaseStatusID")));

            }

            cursor.close();

        } catch (Exception ex){
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetCurrentStatus");
        }finally {
            cnn.CloseConnection();
        }

        return objUserStatus;

    }
    
}
