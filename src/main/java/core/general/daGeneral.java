/*
 * Database access for a permission check and for queuing an action record for upload. Each method
 * opens its own Connection, reads the user and company identity from the Registry singleton,
 * closes the connection in finally, and publishes exceptions to ExceptionsManager, returning false
 * on any failure.
 */
package core.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;

import java.util.UUID;

import org.json.JSONObject;

public class daGeneral {

    /**
     * Returns true when ModulePermissions holds at least one row with IsDeleted <> 1 for ModuleKey
     * and the registry's UserID; an empty PermissionCode matches any permission of the module,
     * otherwise it must match too. A null PermissionCode throws inside the try and yields false.
     */
    public boolean HasPermissions(String ModuleKey, String PermissionCode ) {

        SQLiteDatabase oSqlConn;
        Connection oConnection = null;
        boolean result = false;
        try {
            oConnection = new Connection();
            oSqlConn = oConnection.GetConnection();

            // UserID is appended as text from the Registry, while ModuleKey and PermissionCode are
            // bound as ? parameters.
            String strQuery =
                "SELECT 1 as hasPermissions, ID FROM ModulePermissions" +
                        " WHERE ModuleKey = ? " +
                        " AND UserID = " + Registry.GetInstance().GetAttributeAsString("UserID");
            String[] queryArgs;
            // queryArgs must list values in placeholder order: ModuleKey first, then
            // PermissionCode only when its clause is appended.
            if (!PermissionCode.equals("")) {
                strQuery += " AND PermissionCode = ?";
                queryArgs = new String[] { ModuleKey, PermissionCode };
            } else {
                queryArgs = new String[] { ModuleKey };
            }
            // LIMIT 1 suffices because only whether a row exists matters, not which row.
            strQuery +=
                " AND IsDeleted <> 1 " +
                " LIMIT 1";

            Cursor c = oSqlConn.rawQuery(strQuery, queryArgs);
            if (c != null) {
                // moveToFirst succeeds only when a row exists, and that alone is the answer; no
                // column is read.
                if (c.moveToFirst()) {
                    result = true;
                }
            }
            c.close();
            return result;


        } catch (SQLiteException ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "HasPermissions");
        }catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "HasPermissions");
        }finally {
            oConnection.CloseConnection();
        }
        return false;
    }

    /**
     * Inserts one MobileActions row stamped with a new random GUID, the application, company, user
     * and device IDs, and a UTC UpdatedOn, marked Uploaded = 0. Returns true when SQLite reports a
     * row ID other than -1.
     */
    public boolean MobileActionInsert(int ActionID, JSONObject oData) {

        SQLiteDatabase oDB = null;
        Connection oConnection = null;


        try {
            oConnection = new Connection();
            oDB = oConnection.GetConnection();
            Registry oRegistry = Registry.GetInstance();
            int CompanyID = oRegistry.GetAttributeAsInt("CompanyID");
            int UserID = oRegistry.GetAttributeAsInt("UserID");
            String strDeviceID = oRegistry.GetDeviceIdentification();
            String strUpdatedOn = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues oRegistro = new ContentValues();
            oRegistro = new ContentValues();
            oRegistro.put("GUID", UUID.randomUUID().toString());
            oRegistro.put("AppID", oRegistry.coreAppInfo.GetApplicationID());
            oRegistro.put("CompanyID", CompanyID);
            oRegistro.put("UserID", UserID);
            oRegistro.put("DeviceID", strDeviceID);
            // ActionID 3 is stored as 7 with its JSON encrypted by Security.EncryptData; every
            // other ID is stored unchanged with plain JSON. E.g. ActionID 3 with {"a":1} saves
            // ActionID 7 and Base64 ciphertext. When oData is null, JSONAction is left out of the
            // row.
            if (ActionID == 3) {
                oRegistro.put("ActionID", 7);
                if (oData != null) {
                    oRegistro.put("JSONAction", Security.EncryptData(oData.toString()));
                }
            } else {
                oRegistro.put("ActionID", ActionID);
                if (oData != null) {
                    oRegistro.put("JSONAction", oData.toString());
                }
            }
            // Uploaded starts at 0 and UpdatedBy repeats the acting UserID.
            oRegistro.put("Uploaded", 0);
            oRegistro.put("UpdatedOn", strUpdatedOn);
            oRegistro.put("UpdatedBy", UserID);
            return oDB.insert("MobileActions", null, oRegistro) != -1;

        } catch (SQLiteException ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "HasPermissions");
        }catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "HasPermissions");
        }finally {
            oConnection.CloseConnection();
        }
        return false;
    }


}
