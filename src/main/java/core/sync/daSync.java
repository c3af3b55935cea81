/*
 * Provides local SQLite reads and writes for sync definitions, mobile data and binary resource
 * records. Each public method opens its own Connection, takes the SQLiteDatabase from it, does one
 * query or write, and closes the connection in finally. Calls share no fields; they share only the
 * database and the Registry singleton. Write methods return a boolean success flag. Exceptions go
 * to ExceptionsManager and the method returns its default result, except in GetSyncObjects, which
 * rethrows through PublishThrow. Upserts count matching rows first, then choose insert or update,
 * and BinaryResources rows are always matched on GUID.
 */
package core.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import core.controls.beBinaryResource;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;

import java.util.ArrayList;
import java.util.UUID;

public class daSync
{
    /**
     * Generic upsert on TableName. It counts the rows matching WhereClause, updates them with
     * Values if any exist, and otherwise inserts Values as a new row. WhereClause is concatenated
     * into both statements with no bind arguments, so it must be a complete SQL condition with
     * literal values. Example: with "ID = 5" and one such row, the update touches 1 row and the
     * method returns true.
     */
    public boolean ExecuteStatements(String TableName, ContentValues Values, String WhereClause)
    {
        boolean blnTransExecuted = false;
        boolean blnTableExists = false;
        Connection objConnection = null;
        try
        {
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //detectar la existencia de filas usando el criterio: TableName y WhereClause
            String strSQL = "SELECT Count(1) rows FROM " + TableName + " WHERE " + WhereClause;
            Cursor objCursor = database.rawQuery(strSQL, null);
            // If the cursor is null or the result is empty, blnTableExists stays false and the
            // code falls through to the insert branch.
            if (objCursor != null && objCursor.moveToNext()) {
                int intCount = objCursor.getInt(objCursor.getColumnIndex("rows"));
                if (intCount > 0)
                    blnTableExists = true;
            }
            objCursor.close();

            //procedo segun la existencia del registro
            if (blnTableExists){
                //si ya existe es un UPDATE
                long lngRowsAffected = database.update(TableName, Values, WhereClause , null);
                if (lngRowsAffected > 0 )
                    blnTransExecuted = true;
            }
            else{
                //registro nuevo
                long lngNewRowNumber = database.insert(TableName, null , Values);
                if (lngNewRowNumber > 0 )
                    blnTransExecuted = true;
            }
        }
        catch (Exception ex){
            // The error is published and not rethrown, so the caller sees only a false result.
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "ExecuteStatements");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnTransExecuted;
    }

    /**
     * Runs Query through execSQL, which returns no rows, so this suits schema or write statements
     * rather than SELECTs. The result is true once execSQL returns without throwing. Any exception
     * is published and gives false.
     */
    public boolean ExecuteScript(String Script, String Query)
    {
        boolean blnTransExecuted = false;
        Connection objConnection = null;
        try
        {
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();
            database.execSQL(Query);

            //si no generó excepcion, dejo la marca de ejecutado
            blnTransExecuted = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "ExecuteScript");
        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnTransExecuted;
    }

    /**
     * Same flow as ExecuteScript but takes only the statement. On failure it calls the
     * four-argument Publish overload with false as the last argument.
     */
    public boolean ExecuteQuery(String Query)
    {
        boolean blnTransExecuted = false;
        Connection objConnection = null;
        try
        {
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();
            database.execSQL(Query);

            //si no generó excepcion, dejo la marca de ejecutado
            blnTransExecuted = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "ExecuteQuery", false);
        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnTransExecuted;
    }

    public boolean SaveACK(int SyncObjectID, String ServerDate)
    {
        boolean blnSaveResults = false;
        Connection objConnection = null;
        try
        {
            objConnection = new Connection();
            blnSaveResults = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "SaveACK");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnSaveResults;
    }

    /**
     * Loads sync definitions from MOB_SyncObjects into beSyncObject instances. TableName must be
     * non-null, because equals is called on it. An empty string returns every row except Tracker,
     * ordered by ExecOrder. Any other value returns only rows with that exact TableName, bound as
     * a parameter and with no ORDER BY. The list is null only if rawQuery returns no cursor.
     * Errors are rethrown through PublishThrow, so callers get an exception rather than an empty
     * list.
     */
    public ArrayList<beSyncObject> GetSyncObjects(String TableName) throws Exception
    {
        ArrayList<beSyncObject> objResults = null;
        Connection objConnection = null;

        try
        {
            Boolean.valueOf(Registry.GetInstance().GetAttributeAsString("WiFiEnabled"));
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            // COALESCE turns a NULL RepositoryID into 0, so a row with no repository reads as 0
            // below.
            String strSQL = "SELECT ID, TableName, MappedColumns, FilterToApply, ExecOrder, COALESCE(RepositoryID, 0) as RepositoryID, SetAsUploaded FROM MOB_SyncObjects WHERE NOT TableName IN('Tracker') ORDER BY ExecOrder";
            String[] arrArgs = null;
            // Example: "" keeps the full ordered query with null args, while "Orders" swaps in the
            // filtered query and binds ? to "Orders".
            if (!TableName.equals("")) {
                strSQL = "SELECT ID, TableName, MappedColumns, FilterToApply, ExecOrder, COALESCE(RepositoryID, 0) as RepositoryID, SetAsUploaded FROM MOB_SyncObjects WHERE TableName = ?";
                arrArgs = new String[] { TableName };
            }

            Cursor objCursor = database.rawQuery(strSQL, arrArgs);
            if (objCursor != null)
            {
                //create the array
                objResults = new ArrayList<beSyncObject>();
                while (objCursor.moveToNext()) {
                    beSyncObject objSyncObject = new beSyncObject();
                    // Each column is located by name, which relies on the names and aliases in the
                    // SELECT above.
                    objSyncObject.ID = objCursor.getInt(objCursor.getColumnIndex("ID"));
                    objSyncObject.TableName = objCursor.getString(objCursor.getColumnIndex("TableName"));
                    objSyncObject.MappedColumns = objCursor.getString(objCursor.getColumnIndex("MappedColumns"));
                    objSyncObject.FilterToApply = objCursor.getString(objCursor.getColumnIndex("FilterToApply"));
                    objSyncObject.ExecOrder = objCursor.getInt(objCursor.getColumnIndex("ExecOrder"));
                    objSyncObject.RepositoryID = objCursor.getInt(objCursor.getColumnIndex("RepositoryID"));
                    objSyncObject.SetAsUploaded = objCursor.getString(objCursor.getColumnIndex("SetAsUploaded"));

                    //add the object to the array
                    objResults.add(objSyncObject);
                }
                objCursor.close();
            }
        }
        catch (Exception ex){
            ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(), "GetSyncObjects");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return objResults;

    }
    
    /**
     * Delegates to Connection.Maintenance and returns its result. It returns false if constructing
     * the connection or the maintenance itself throws.
     */
    public boolean Maintenance()
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            objConnection = new Connection();
            blnOperationResult = objConnection.Maintenance();
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "Maintenance");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }

    /**
     * Appends one row to MobileData on every call and never updates an existing row. Each row gets
     * a fresh random UUID as GUID, the current UserID from Registry, Uploaded reset to 0, and
     * UpdatedOn as a UTC string from DateTimeFunctions. The result is true when insert does not
     * return -1.
     */
    public boolean UpdateMobileData(beMobileData MobileData)
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            //local variables
            int intUserID = Registry.GetInstance().GetAttributeAsInt("UserID");

            //obtener el objeto de Connection
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //Fecha actual
            String strNow = DateTimeFunctions.GetUTCDateTimeAsString();

            //crear el objeto de insercion
            ContentValues arrValues = new ContentValues();
            arrValues.put("GUID", UUID.randomUUID().toString());
            arrValues.put("UserID", intUserID);
            // TypeID stores the numeric value from getValue() of the data's Type.
            arrValues.put("TypeID", MobileData.Type.getValue());
            arrValues.put("Value", MobileData.Value);
            arrValues.put("Value1", MobileData.Value1);
            arrValues.put("Uploaded", 0);
            arrValues.put("UpdatedOn", strNow);

            long newRowId = database.insert("MobileData", null, arrValues);
            if (newRowId != -1){
                blnOperationResult = true;
            }
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "UpdateMobileData");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }

    /**
     * Marks an existing BinaryResources row, matched on Resource.GUID, as exported. It sets
     * Exported to 1, TransferState to COMPLETED, a transfer timestamp, and the repository
     * location, name, extension and size. This is update-only, so an unknown GUID inserts nothing
     * and returns false.
     */
    public boolean UpdateBinaryExport(beBinaryResource Resource, String RepositoryFolder, String FileName, String Extension, long FileSize)
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            //obtener el objeto de Connection
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //crear el objeto Values para editar/insertar
            ContentValues Values = new ContentValues();
            // GUID is written back with the same value used in the WHERE clause, so the key does
            // not change.
            Values.put("GUID", Resource.GUID);
            Values.put("Exported", 1);
            Values.put("TransferState", "COMPLETED");
            // TransferStateOn holds epoch milliseconds from System.currentTimeMillis, whereas
            // UpdatedOn elsewhere holds a UTC date string.
            Values.put("TransferStateOn", System.currentTimeMillis());
            // The repository id comes from the Registry.AWSRepository constant, not from the
            // resource passed in.
            Values.put("RepositoryID", Registry.AWSRepository.getValue());
            Values.put("RepositoryFolder", RepositoryFolder);
            Values.put("FileName", FileName);
            Values.put("Extension", Extension);
            Values.put("SizeBytes", FileSize);

            String strWhereClause = "GUID = ?";
            long lngRowsAffected = database.update("BinaryResources", Values, strWhereClause, new String[] { Resource.GUID });
            if (lngRowsAffected > 0)
                blnOperationResult = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "UpdateBinaryExport");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }
    
    /**
     * Marks the resource's row as deleted instead of removing it: IsDeleted becomes 1, Uploaded
     * goes back to 0, and UpdatedOn is refreshed. The result is false when no row has that GUID.
     */
    public boolean UpdateBinaryDeleted(beBinaryResource Resource)
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            //obtener el objeto de Connection
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //Fecha actual
            String strNow = DateTimeFunctions.GetUTCDateTimeAsString();

            //crear el objeto de encabezado
            ContentValues Values = new ContentValues();
            Values.put("IsDeleted", 1);
            Values.put("Uploaded", 0);
            Values.put("UpdatedOn", strNow);

            String strWhereClause = "GUID = ?";
            long lngRowsAffected = database.update("BinaryResources", Values, strWhereClause, new String[] { Resource.GUID });
            if (lngRowsAffected > 0)
                blnOperationResult = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "UpdateBinaryDeleted");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }

    /**
     * Overwrites the transfer progress of the row with this GUID: transfer id, state,
     * epoch-millisecond timestamp, and byte counts. Values are stored exactly as passed. Example:
     * 512 and 2048 are saved as BytesTransferred 512 and BytesTotal 2048. No ratio is derived
     * here.
     */
    public boolean UpdateBinaryTransfer(String GUID, int TransferID, String TransferState, long BytesTransferred, long BytesTotal)
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            //obtener el objeto de Connection
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //crear el objeto de update
            ContentValues Values = new ContentValues();
            Values.put("TransferID", TransferID);
            Values.put("TransferState", TransferState);
            Values.put("TransferStateOn", System.currentTimeMillis());
            Values.put("BytesTransferred", BytesTransferred);
            Values.put("BytesTotal", BytesTotal);

            String strWhereClause = "GUID = ?";
            long lngRowsAffected = database.update("BinaryResources", Values, strWhereClause, new String[] { GUID });
            if (lngRowsAffected > 0)
                blnOperationResult = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "UpdateBinaryTransfer");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }
    
    /**
     * Stores Resource.Attempts as given and does not increment it, so any counting must happen on
     * the object before this call. The result is false if no row matches the GUID.
     */
    public boolean UpdateBinaryAttempts(beBinaryResource Resource)
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            //obtener el objeto de Connection
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //crear el objeto Values para editar/insertar
            ContentValues Values = new ContentValues();
            Values.put("GUID", Resource.GUID);
            Values.put("Attempts", Resource.Attempts);

            String strWhereClause = "GUID = ?";
            long lngRowsAffected = database.update("BinaryResources", Values, strWhereClause, new String[] { Resource.GUID });
            if (lngRowsAffected > 0)
                blnOperationResult = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "UpdateBinaryAttempts");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }
    
    /**
     * Upserts a BinaryResources row keyed by BinaryResource.GUID. It first counts rows with that
     * GUID, then builds one value set from the resource plus CompanyID and UserID from Registry.
     * CreatedOn and CreatedBy are added only when inserting, so an update keeps the original
     * creator and creation time. Every save resets Uploaded to 0 and stamps UpdatedOn with the
     * current UTC string.
     */
    public boolean SaveBinary(beBinaryResource BinaryResource)
    {
        boolean blnOperationResult = false;
        Connection objConnection = null;

        try
        {
            //obtener el objeto de Connection
            objConnection = new Connection();
            SQLiteDatabase database = objConnection.GetConnection();

            //crear el objeto de update
            ContentValues Values = new ContentValues();

            //leer desde el registry
            Registry objRegistry = Registry.GetInstance();

            //Local variables
            int intUserID = objRegistry.GetAttributeAsInt("UserID");
            int intCompanyID = objRegistry.GetAttributeAsInt("CompanyID");
            String strNow = DateTimeFunctions.GetUTCDateTimeAsString();

            //detectar la existencia de filas usando el criterio: GUID
            boolean blnInsert = true;
            // The GUID is bound as a parameter, and the count decides between insert and update
            // below.
            String strSQL = "SELECT Count(1) rows FROM BinaryResources WHERE GUID = ?";
            Cursor objCursor = database.rawQuery(strSQL, new String[] { BinaryResource.GUID });
            // A null cursor or empty result keeps blnInsert true, so the row is inserted.
            if (objCursor != null && objCursor.moveToNext()) {
                int intCount = objCursor.getInt(objCursor.getColumnIndex("rows"));
                if (intCount > 0)
                    blnInsert = false;
            }
            objCursor.close();

            //crear el objeto Values para editar/insertar
            Values = new ContentValues();
            Values.put("GUID", BinaryResource.GUID);
            Values.put("CompanyID", intCompanyID);
            Values.put("Entity", BinaryResource.Entity);
            Values.put("RefID1", BinaryResource.RefID1);
            Values.put("RefID2", BinaryResource.RefID2);
            Values.put("LocalPath", BinaryResource.LocalPath);
            Values.put("FileName", BinaryResource.FileName);
            Values.put("Extension", BinaryResource.Extension);
            Values.put("RepositoryFolder", BinaryResource.RepositoryFolder);
            Values.put("Exported", BinaryResource.Exported);
            Values.put("TypeID", BinaryResource.Type.getValue());
            Values.put("AddInfo1", BinaryResource.AddInfo1);
            Values.put("Latitude", BinaryResource.Latitude);
            Values.put("Longitude", BinaryResource.Longitude);
            Values.put("Provider", BinaryResource.Provider);
            Values.put("Accuracy", BinaryResource.Accuracy);
            // The resource's GpsTime field is stored in the GpsDate column.
            Values.put("GpsDate", BinaryResource.GpsTime);
            if (blnInsert) {
                Values.put("CreatedOn", strNow);
                Values.put("CreatedBy", intUserID);
            }
            Values.put("Uploaded", 0);
            Values.put("UpdatedOn", strNow);

            // insert yields a row id and update yields a row count. Both are tested with > 0, so
            // an insert failure of -1 or an update that matched nothing returns false.
            long lngRowsAffected = 0;
            if (blnInsert){
                //registro nuevo
                lngRowsAffected = database.insert("BinaryResources", null, Values);
            }
            else {
                //si ya existe es un UPDATE
                lngRowsAffected = database.update("BinaryResources", Values, "GUID = ?", new String[] { BinaryResource.GUID });
            }
            if (lngRowsAffected > 0)
                blnOperationResult = true;
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "SaveBinary");

        } finally {
            //cerrar la conexion
            objConnection.CloseConnection();
        }
        return blnOperationResult;

    }

}
