/*
 * Stores and reads rows of a SQLite Settings table, where each row is keyed by SettingID,
 * CompanyID and UserID. Each public method opens its own Connection, runs one operation and closes
 * the connection in finally, so calls share no state. Saving counts matching rows and then updates
 * or inserts. Reading falls back to rows whose CompanyID or UserID is -1. Both exceptions caught
 * by each method are handed to ExceptionsManager.PublishThrow with the class and method name.
 */
package core.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;

public class daSettings {

    public daSettings() {
    }

    /**
     * Acts as an upsert: the result is true when the update or insert does not report -1.
     */
    public boolean SaveSetting(beSetting setting) throws Exception {
        boolean ret = false;
        Connection con = null;

        try {

            con = new Connection();
            SQLiteDatabase db = con.GetConnection();

            // The timestamp is taken fresh on every save, so re-saving an unchanged value still
            // moves UpdatedOn forward.
            String updatedOn = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues values = new ContentValues();

            values.put("SettingID", setting.SettingID);
            values.put("CompanyID", setting.CompanyID);
            values.put("UserID", setting.UserID);

            values.put("DeviceID", setting.DeviceID);
            values.put("Value", setting.Value);
            values.put("Value1", setting.Value1);

            // SQLite has no boolean column type, so the flag is stored as the integer 1 or 0.
            values.put("Uploaded", setting.Uploaded == true ? 1 : 0);
            values.put("UpdatedOn", updatedOn);

            boolean exists = false;
            // The count query and the update share this clause and its arguments, so the update
            // touches exactly the rows that were counted. SettingID is bound as a parameter, while
            // the two ids are written into the text.
            String where = "SettingID = ? AND CompanyID = " + setting.CompanyID + " AND UserID = " + setting.UserID;
            String[] whereArgs = new String[]{String.valueOf(setting.SettingID)};

            String sql = "SELECT Count(1) rows FROM Settings WHERE " + where;
            Cursor c = db.rawQuery(sql, whereArgs);

            if (c != null && c.moveToNext()) {
                // "rows" is the alias given to COUNT(1). Any count above zero selects the update
                // branch.
                exists = (c.getInt(c.getColumnIndex("rows")) > 0);
            }
            c.close();

            // Example: if a row already exists for SettingID "X", company 3 and user 7, saving
            // "X", 3, 7 updates it. Saving "X", 3, 8 inserts a second row.
            if (exists) { // update
                ret = ((db.update("Settings", values, where, whereArgs) != -1));
            } else { // insert
                ret = ((db.insert("Settings", null, values) != -1));
            }

            return ret;

        } catch (SQLiteException e) {

            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "SaveSetting");

        } catch (Exception e) {

            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "SaveSetting");

        } finally {
            con.CloseConnection();
        }
        return ret;
    }

    /**
     * Removes only rows whose three keys match exactly. If no row matches, delete returns 0, which
     * is not -1, so the result is still true.
     */
    public boolean DeletePermanent(String settingID, int companyID, int userID) throws Exception {
        boolean ret = false;
        Connection con = null;

        try {

            con = new Connection();
            SQLiteDatabase db = con.GetConnection();
            ContentValues values = new ContentValues();

            values.put("SettingID", settingID);
            values.put("CompanyID", companyID);
            values.put("UserID", userID);

            String sql = "SettingID = ? AND CompanyID = " + companyID + " AND UserID = " + userID;
            ret = ((db.delete("Settings", sql, new String[]{String.valueOf(settingID)}) != -1));

        } catch (SQLiteException e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "DeleteSetting");

        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "DeleteSetting");

        } finally {
            con.CloseConnection();
        }
        return ret;
    }

    /**
     * Rows with CompanyID or UserID -1 act as defaults. Sorting both ids descending with LIMIT 1
     * picks the most specific row, provided the given ids are above -1. Example: for user 7 and
     * company 3, rows (7,3), (-1,3) and (-1,-1) return (7,3). Without that row, (-1,3) wins
     * because the UserIDs tie and 3 sorts above -1.
     */
    public beSetting GetSetting(String settingID, int companyID, int userID) throws Exception {
        Connection con = null;
        beSetting ret = null;

        try {
            con = new Connection();
            SQLiteDatabase db = con.GetConnection();

            String sql = "SELECT SettingID, CompanyID, UserID, Value, Value1 FROM Settings WHERE SettingID = ? AND (CompanyID = " + companyID + " OR CompanyID = -1) AND (UserID = " + userID + " OR UserID = -1) ORDER BY UserID DESC, CompanyID DESC LIMIT 1 ";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(settingID)});

            // When no row matches, the method returns null. Only the five selected columns are
            // filled; DeviceID and Uploaded keep their defaults.
            if (c != null && c.moveToFirst()) {

                ret = new beSetting();
                ret.SettingID = c.getString(c.getColumnIndex("SettingID"));
                ret.CompanyID = c.getInt(c.getColumnIndex("CompanyID"));
                ret.UserID = c.getInt(c.getColumnIndex("UserID"));
                ret.Value = c.getString(c.getColumnIndex("Value"));
                ret.Value1 = c.getString(c.getColumnIndex("Value1"));

            }

            c.close();

            return ret;

        } catch (SQLiteException e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetSetting");

        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetSetting");

        } finally {
            con.CloseConnection();
        }
        return ret;
    }

    /**
     * Matches the Value exactly, across every company and user, since no id filter is applied.
     */
    public boolean ExistsSettingWithValue(String settingID, String value) throws Exception {
        boolean ret = false;
        Connection con = null;

        try {

            con = new Connection();
            SQLiteDatabase db = con.GetConnection();

            String sql = "SELECT COUNT(1) Rows FROM Settings WHERE SettingID=? AND Value=?";
            String[] argument = new String[]{settingID, value};
            Cursor c = db.rawQuery(sql, argument);

            if (c != null && c.moveToFirst()) {
                // Column 0 is the single COUNT(1) value.
                int count = c.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
            c.close();
            return ret;

        } catch (SQLiteException e) {

            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "ExistsSettingWithValue");

        } catch (Exception e) {

            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "ExistsSettingWithValue");

        } finally {

            con.CloseConnection();

        }
        return ret;
    }

    /**
     * Wraps the value in % so it matches anywhere in Value; "ab" matches "xaby". Any % or _ inside
     * the value also act as LIKE wildcards, and SQLite's LIKE ignores ASCII case by default.
     */
    public boolean ExistsSettingLikeValue(String settingID, String value) throws Exception {
        boolean ret = false;
        Connection con = null;

        try {

            con = new Connection();
            SQLiteDatabase db = con.GetConnection();

            String sql = "SELECT COUNT(1) Rows FROM Settings WHERE SettingID=? AND Value LIKE ?";
            String[] argument = new String[]{String.valueOf(settingID), "%" + value + "%"};
            Cursor c = db.rawQuery(sql, argument);

            if (c != null && c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
            c.close();
            return ret;

        } catch (SQLiteException e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "ExistsSettingWithValue");

        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "ExistsSettingWithValue");

        } finally {

            con.CloseConnection();
        }
        return ret;
    }

    /**
     * Returns true only when Connection.DeleteDatabase returns without throwing. No database
     * handle is opened first.
     */
    public boolean DeleteDatabase() throws Exception {
        boolean ret = false;
        Connection con = null;

        try {

            con = new Connection();
            con.DeleteDatabase();
            ret = true;

        } catch (SQLiteException e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "DeleteDatabase");

        } catch (Exception e) {
            ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "DeleteDatabase");

        } finally {

            con.CloseConnection();

        }
        return ret;
    }
}
