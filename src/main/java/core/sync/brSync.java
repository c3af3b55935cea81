/*
 * Pushes locally stored SQLite data to remote services and marks what was sent.
 * SendNewDataToServer turns each pending row of a configured table into an XML message for
 * MobileSync. SendNewDataToDDB turns each row into a DynamoDB Document instead. After a successful
 * send, both flag or delete the row with a statement limited to rows not updated since a UTC
 * snapshot. UploadBinaries walks pending BinaryResources rows through UploadBinary, which uses
 * either the API or S3 TransferUtility; UploadListener writes S3 transfer outcomes back through
 * daSync. Tracker messages leave over HTTP or UDP, and every path updates the counters of the
 * shared SyncAgent singleton.
 */
package core.sync;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Xml;

import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import core.controls.beBinaryResource;
import core.controls.enumBinaryType;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.general.enumAWSRepositories;
import core.gps.GpsAgent;
import core.log.LogManager;

import java.io.File;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no instance state. The only shared state is the static socket settings and the
 * SOCKET_SENDING flag used by SendTrackingByUDP, plus the SyncAgent and Registry singletons that
 * the methods read and update.
 */
public class brSync {

    //region Public Methods

    //region Sync - Operations

    public ArrayList<beSyncObject> GetSyncObjects(String mobileDeviceID) throws Exception{
        // Reading the sync definitions is left entirely to daSync. Any exception it raises reaches
        // the caller unchanged.
        return new daSync().GetSyncObjects(mobileDeviceID);
    }

    /**
     * Reads at most 100 rows of syncObject.TableName, optionally restricted by FilterToApply, and
     * sends each row as its own XML message. Key columns become attributes of an element named
     * after the table, and mapped columns become child elements. Rows are processed until the
     * cursor ends or a send returns ConnectionError; other failures move on to the next row.
     * Returns the response of the last send, or the initial response if nothing was sent or the
     * method failed before any send.
     */
    @SuppressLint("DefaultLocale")
    public beApiResponse SendNewDataToServer(String mobileDeviceID, int userID, beSyncObject syncObject){
        Connection conn = null;
        Cursor cursor = null;

        beApiResponse ans = new beApiResponse();
        // The step number is put into every published exception text, so a logged failure shows
        // how far the method got, for example "SendNewDataToServer - 3" for a failed query.
        int step = 1;
        try {
            conn = new Connection();

            SQLiteDatabase db = conn.GetConnection();

            step = 2;
            // Each call handles one batch of at most 100 rows. Rows that were sent no longer match
            // the filter once they are flagged, so repeated calls work through the rest.
            String keyFrom = "SELECT * FROM " + syncObject.TableName + " LIMIT 100;";
            if (!"".equals(syncObject.FilterToApply)){
                keyFrom = "SELECT * FROM " + syncObject.TableName + " WHERE " + syncObject.FilterToApply + " LIMIT 100;";
            }

            // Taken before the rows are read and used to bound every later update. A row edited
            // while its message is in flight gets a newer UpdatedOn, fails the "UpdatedOn <=
            // snapshot" test and stays pending for the next batch.
            String utcNowStr = DateTimeFunctions.GetUTCDateTimeAsString();

            step = 3;
            cursor = db.rawQuery(keyFrom, null);

            step = 4;
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    MobileSync msync = null;
                    daSync dasync = null;
                    SyncAgent agent = null;

                    step = 5;
                    // MappedColumns is a comma-separated list, and each entry is trimmed where it
                    // is used. For example, "ID, Name" yields "ID" and " Name", and the second is
                    // read as "Name".
                    String[] aCols = syncObject.MappedColumns.split(",");
                    step = 6;
                    // Both passes emit a mapped column only when its entry in the matching schema
                    // table exists and is non-empty. This map decides the child elements of the
                    // second pass.
                    Hashtable<String, String> hsKeys = conn.GetFieldsSchema(syncObject.TableName);
                    step = 7;
                    // This map decides which mapped columns are key columns. Key columns become
                    // attributes and also form the filter used to mark the row as uploaded.
                    Hashtable<String, String> hsKeyFields = conn.GetKeyFieldsSchema(syncObject.TableName);

                    step = 8;
                    msync = new MobileSync();
                    dasync = new daSync();

                    step = 9;
                    agent = SyncAgent.GetInstance();
                    step = 10;

                    String content = "";
                    // ans is replaced by each send result. A ConnectionError stops the batch after
                    // the current row, while any other non-Ok code only counts as a failure.
                    while (cursor.moveToNext() && (ans.Code != beApiResponse.enumResponseCode.ConnectionError)){
                        step = 11;
                        String strField = "";
                        byte[] blob;
                        String sFilter = "";

                        // A new serializer and writer are created for each row, so every message
                        // holds exactly one row.
                        XmlSerializer xmlSerializer = Xml.newSerializer();
                        StringWriter writer = new StringWriter();

                        // Clears the message left by the previous row's response, so the failure
                        // log below only reports text produced for this row.
                        ans.Message = "";

                        step = 12;
                        xmlSerializer.setOutput(writer);

                        xmlSerializer.startDocument("UTF-8", true);
                        xmlSerializer.startTag("", "Upload");

                        step = 13;
                        // This writes the stripped name back into the caller's syncObject. The
                        // name used in element tags, in the SQL below and in later calls is
                        // therefore the one without "{}".
                        syncObject.TableName = syncObject.TableName.replace("{}","");
                        xmlSerializer.startTag("",syncObject.TableName);

                        step = 14;
                        // First pass: key columns only. Each becomes an attribute, and each
                        // non-null value is added to sFilter.
                        for(int i = 0; i < aCols.length; i++){
                            step = 15;
                            try{
                                strField = aCols[i].trim();
                                // Starts as the literal text "null". That text is what gets
                                // written when a Signature blob has fewer than two bytes, while a
                                // column whose SQL type is NULL is skipped.
                                String strValue = "null";

                                step = 16;
                                String vd = hsKeyFields.get(strField);
                                if (vd != null && !vd.equals("")){
                                    step = 17;
                                    int idxField = cursor.getColumnIndex(strField);
                                    if (idxField > -1){
                                        step = 18;
                                        // The Signature column is always read as a blob, whatever
                                        // its stored type, and sent Base64-encoded.
                                        if (strField.equals("Signature")){
                                            step = 19;
                                            blob = cursor.getBlob(idxField);

                                            step = 20;
                                            // Blobs of 0 or 1 bytes are not encoded. In that case
                                            // strValue keeps its initial text.
                                            if (blob.length > 1){
                                                strValue = Base64.encodeToString(blob, Base64.DEFAULT);
                                            }
                                        }
                                        else{
                                            step = 22;
                                            // Converts the column to text according to its storage
                                            // type. Integers go through getLong and reals through
                                            // getDouble, so 3 is sent as "3" and 2.5 as "2.5".
                                            switch (cursor.getType(idxField)){
                                                case Cursor.FIELD_TYPE_INTEGER:
                                                    step = 24;
                                                    strValue = String.valueOf(cursor.getLong(idxField));
                                                    break;
                                                case Cursor.FIELD_TYPE_FLOAT:
                                                    step = 25;
                                                    strValue = String.valueOf(cursor.getDouble(idxField));
                                                    break;
                                                case Cursor.FIELD_TYPE_STRING:
                                                    step = 23;
                                                    strValue = cursor.getString(idxField);
                                                    break;
                                                case Cursor.FIELD_TYPE_BLOB:
                                                    step = 26;
                                                    blob = cursor.getBlob(idxField);
                                                    if (blob.length > 1){
                                                        strValue = Base64.encodeToString(blob, Base64.DEFAULT);
                                                    }
                                                    break;
                                                case Cursor.FIELD_TYPE_NULL:
                                                    step = 27;
                                                    strValue = null;
                                                    break;
                                                default:
                                                    step = 28;
                                                    strValue = cursor.getString(idxField);
                                                    break;
                                            }
                                        }

                                        // A null value adds neither an attribute nor a filter
                                        // term, so a key column that is NULL does not narrow the
                                        // update statement.
                                        if (strValue != null){
                                            step = 30;
                                            xmlSerializer.attribute("",strField,strValue);

                                            // Key columns also build the filter for marking the row as uploaded
                                            if (sFilter.equals("")){
                                                // sqlEscapeString wraps the value in single quotes
                                                // and doubles any quote inside it. For example, key
                                                // ID with value 42 gives ID='42', and a second key
                                                // adds " AND Code='A1'".
                                                sFilter = strField + "=" + DatabaseUtils.sqlEscapeString(strValue);
                                            }
                                            else{
                                                sFilter += " AND " + strField + "=" + DatabaseUtils.sqlEscapeString(strValue);
                                            }
                                        }
                                        else{
                                            step = 29;
                                        }
                                    }
                                }
                            }
                            catch(Exception ex){
                                // A failure in one column is published with the step and field
                                // name, and the loop continues with the next column. The rest of
                                // the row is still sent.
                                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendNewDataToServer.KeyColumns -" + String.valueOf(step) + " - " + strField, false);
                            }
                        }

                        step = 31;
                        // Second pass: every mapped column found in the field schema becomes a
                        // child element. Its text has emojis removed, and the serializer escapes
                        // it.
                        for(int i = 0; i < aCols.length; i++){
                            step = 32;

                            try{
                                strField = aCols[i].trim();
                                String strValue = "null";

                                String vd = hsKeys.get(strField);
                                if (vd != null && !vd.equals("")){
                                    step = 33;
                                    int idxField = cursor.getColumnIndex(strField);
                                    if (idxField > -1){

                                        if (strField.equals("Signature")){
                                            blob = cursor.getBlob(idxField);
                                            if (blob.length > 1){
                                                strValue = Base64.encodeToString(blob, Base64.DEFAULT);
                                            }
                                        }
                                        else{
                                            step = 35;
                                            switch (cursor.getType(idxField)){
                                                case Cursor.FIELD_TYPE_INTEGER:
                                                    step = 37;
                                                    strValue = String.valueOf(cursor.getLong(idxField));
                                                    break;
                                                case Cursor.FIELD_TYPE_FLOAT:
                                                    step = 38;
                                                    strValue = String.valueOf(cursor.getDouble(idxField));
                                                    break;
                                                case Cursor.FIELD_TYPE_STRING:
                                                    step = 36;
                                                    strValue = cursor.getString(idxField);
                                                    break;
                                                case Cursor.FIELD_TYPE_BLOB:
                                                    step = 39;
                                                    blob = cursor.getBlob(idxField);
                                                    if (blob.length > 1){
                                                        strValue = Base64.encodeToString(blob, Base64.DEFAULT);
                                                    }
                                                    break;
                                                case Cursor.FIELD_TYPE_NULL:
                                                    step = 41;
                                                    strValue = null;
                                                    break;
                                                default:
                                                    step = 41;
                                                    strValue = cursor.getString(idxField);
                                                    break;
                                            }
                                        }

                                        if (strValue != null){
                                            step = 43;
                                            xmlSerializer.startTag("",strField);
                                            step = 44;
                                            // eraseEmojis runs before the text goes into XML, so
                                            // matching characters never reach the server payload.
                                            xmlSerializer.text(this.eraseEmojis(strValue));

                                            step = 45;
                                            xmlSerializer.endTag("",strField);
                                        }
                                        else{
                                            step = 42;
                                        }
                                    }
                                }
                            }
                            catch(Exception ex){
                                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendNewDataToServer.Elements - " + String.valueOf(step) + " - " + strField, true);
                            }
                        }

                        step = 46;
                        // The name was already stripped before the start tag, so this replace
                        // leaves it unchanged. The closing tag therefore matches the opening one.
                        syncObject.TableName = syncObject.TableName.replace("{}","");
                        step = 47;
                        xmlSerializer.endTag("",syncObject.TableName);

                        step = 48;
                        xmlSerializer.endTag("","Upload");

                        step = 49;
                        xmlSerializer.endDocument();

                        content = writer.toString();
                        // Drops everything up to and including the first '>', which is the XML
                        // declaration written by startDocument. The content sent begins at the
                        // Upload element.
                        content = content.substring(content.indexOf(">") + 1, content.length());

                        step = 50;
                        // Sends one row per request and keeps the response. The loop condition and
                        // the returned value both depend on it.
                        ans = msync.SendData(mobileDeviceID, userID, content);
                        step = 52;
                        // SyncFails is reset on every success, so it counts consecutive failed
                        // sends, while the Total counters keep growing.
                        if (ans.Code == beApiResponse.enumResponseCode.Ok){
                            agent.TotalMessagesSent++;
                            agent.SyncFails = 0;

                            String sql="";
                            // Rows of these two tables are deleted once sent. Rows of every other
                            // table are updated with the SetAsUploaded assignment.
                            if (syncObject.TableName.equals("Exceptions") || syncObject.TableName.equals("MobileData")){
                                sql = "DELETE FROM " + syncObject.TableName;
                            }
                            else{
                                sql = "UPDATE " + syncObject.TableName + " SET " + syncObject.SetAsUploaded;
                            }
                            // When key values were found, the statement is limited to this row,
                            // then to FilterToApply and the snapshot. With no key values, it
                            // applies to every row matching FilterToApply that is not newer than
                            // the snapshot.
                            if (!sFilter.equals("")){
                                sql += " WHERE " + sFilter;
                                if (!syncObject.FilterToApply.equals("")){
                                    sql += " AND " + syncObject.FilterToApply + " AND UpdatedOn <= '" + utcNowStr + "'";
                                }
                                else{
                                    sql += " AND UpdatedOn <= '" + utcNowStr + "'";
                                }
                            }
                            else{
                                if (!syncObject.FilterToApply.equals("")){
                                    sql += " WHERE " + syncObject.FilterToApply + " AND UpdatedOn <= '" + utcNowStr + "'";
                                }
                                else{
                                    sql += " WHERE UpdatedOn <= '" + utcNowStr + "'";
                                }
                            }

                            dasync.ExecuteQuery(sql);
                        }
                        else{
                            // A failed send leaves the row unflagged, so it is selected again by a
                            // later batch. The failure is logged only when the response carries a
                            // message.
                            agent.TotalMessagesFailed++;
                            agent.SyncFails++;

                            if (ans.Message != null && !ans.Message.equals("")) {
                                LogManager.WriteToFile("Sync Failed: " + ans.Code.toString() + ", " + ans.Message);
                                LogManager.Publish("Sync Failed, Code: " + ans.Code.toString() + ", Msg: " + ans.Message);
                            }
                        }

                        step = 52;
                    }
                }
            }
        }
        catch(Exception ex){
            // An exception outside the per-column handlers ends the whole batch. Rows already
            // flagged stay flagged, and ans keeps the last send result.
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendNewDataToServer - " + String.valueOf(step), true);
        }
        finally {
            // Runs on every exit, so the cursor and the connection are released even when the
            // query or a send throws.
            if (cursor != null){
                cursor.close();
            }
            if (conn != null){
                conn.CloseConnection();
            }
        }

        return ans;
    }

    /**
     * Same row selection as the XML path, but each row becomes a DynamoDB Document. It holds every
     * mapped column present in GetAllFieldsSchema, plus DDBID, Sync_DeviceID and Sync_UserID, and
     * is written with putItem. A put that does not throw counts as success and leads to the same
     * flag-or-delete step. The response created at the start is returned; only its Message is
     * cleared for each row.
     */
    public beApiResponse SendNewDataToDDB(final String mobileDeviceID, final int userID, final beSyncObject syncObject){

        Connection conn = null;
        Cursor cursor = null;

        beApiResponse ans = new beApiResponse();
        int step = 1;
        try {
            conn = new Connection();

            SQLiteDatabase db = conn.GetConnection();

            step = 2;
            String keyFrom = "SELECT * FROM " + syncObject.TableName + " LIMIT 100;";
            if (!"".equals(syncObject.FilterToApply)){
                keyFrom = "SELECT * FROM " + syncObject.TableName + " WHERE " + syncObject.FilterToApply + " LIMIT 100;";
            }

            String utcNowStr = DateTimeFunctions.GetUTCDateTimeAsString();

            step = 3;
            cursor = db.rawQuery(keyFrom, null);

            step = 4;
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    MobileSync msync = null;
                    daSync dasync = null;
                    SyncAgent agent = null;

                    step = 5;
                    String[] aCols = syncObject.MappedColumns.split(",");
                    step = 6;
                    // Only one schema map is used here, since there is no separate key pass. Key
                    // fields appear only as ordinary Document entries.
                    Hashtable<String, String> hsKeys = conn.GetAllFieldsSchema(syncObject.TableName);

                    msync = new MobileSync();
                    dasync = new daSync();

                    step = 9;
                    agent = SyncAgent.GetInstance();
                    step = 10;

                    while (cursor.moveToNext() && (ans.Code != beApiResponse.enumResponseCode.ConnectionError)){
                        step = 11;
                        String strField = "";
                        byte[] blob;

                        // A new Document per row, so each putItem writes exactly one row.
                        Document dItem = new Document();
                        ans.Message = "";

                        step = 12;
                        // Strips "{}" from the shared syncObject, as in the XML path. DDBID and
                        // the SQL below therefore use the stripped name.
                        syncObject.TableName = syncObject.TableName.replace("{}","");

                        step = 31;
                        for(int i = 0; i < aCols.length; i++){
                            step = 32;

                            try{
                                strField = aCols[i].trim();
                                String strValue = "null";

                                String vd = hsKeys.get(strField);
                                if (vd != null && !vd.equals("")){
                                    step = 33;
                                    int idxField = cursor.getColumnIndex(strField);
                                    if (idxField > -1){

                                        if (strField.equals("Signature")){
                                            blob = cursor.getBlob(idxField);
                                            if (blob.length > 1){
                                                strValue = Base64.encodeToString(blob, Base64.DEFAULT);
                                            }
                                        }
                                        else{
                                            step = 35;
                                            switch (cursor.getType(idxField)){
                                                case Cursor.FIELD_TYPE_INTEGER:
                                                    step = 37;
                                                    strValue = String.valueOf(cursor.getLong(idxField));
                                                    break;
                                                case Cursor.FIELD_TYPE_FLOAT:
                                                    step = 38;
                                                    strValue = String.valueOf(cursor.getDouble(idxField));
                                                    break;
                                                case Cursor.FIELD_TYPE_STRING:
                                                    step = 36;
                                                    strValue = cursor.getString(idxField);
                                                    break;
                                                case Cursor.FIELD_TYPE_BLOB:
                                                    step = 39;
                                                    blob = cursor.getBlob(idxField);
                                                    if (blob.length > 1){
                                                        strValue = Base64.encodeToString(blob, Base64.DEFAULT);
                                                    }
                                                    break;
                                                case Cursor.FIELD_TYPE_NULL:
                                                    step = 41;
                                                    strValue = null;
                                                    break;
                                                default:
                                                    step = 41;
                                                    strValue = cursor.getString(idxField);
                                                    break;
                                            }
                                        }

                                        if (strValue != null){
                                            step = 43;

                                            //Generate Emojis-Free String
                                            dItem.put(strField, this.eraseEmojis(strValue));

                                            step = 45;
                                        }
                                        else{
                                            step = 42;
                                        }
                                    }
                                }
                            }
                            catch(Exception ex){
                                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendNewDataToDDB.Elements - " + String.valueOf(step) + " - " + strField, true);
                            }
                        }

                        //Upload to DynamoDB: Elledor-Main
                        boolean bCont = true;
                        // DDBID is the table name, an underscore and the GUID, falling back to ID.
                        // For example, table Orders with GUID abc gives "Orders_abc". A row with
                        // neither column gets no DDBID.
                        if (dItem.containsKey("GUID")){
                            dItem.put("DDBID", syncObject.TableName + "_" + dItem.get("GUID").asString());
                        }
                        else if (dItem.containsKey("ID")){
                            dItem.put("DDBID", syncObject.TableName + "_" + dItem.get("ID").asString());
                        }

                        dItem.put("Sync_DeviceID", mobileDeviceID);
                        // The user stored under "UserID" in the Registry is recorded here. The
                        // userID parameter is not used.
                        dItem.put("Sync_UserID", Registry.GetInstance().GetAttributeAsInt("UserID"));
                        step = 50;

                        // The table handle is loaded again for each row, using the DynamoDB client
                        // held by Registry.
                        Table table = Table.loadTable(Registry.getDDBClient(), "Elledor-Main");
                        try{
                            // Any exception from the put marks the row as failed without
                            // publishing it. The row stays pending for a later batch.
                            table.putItem(dItem);
                        }
                        catch(Exception ex){
                            bCont = false;
                        }

                        step = 52;
                        if (bCont){
                            agent.TotalMessagesSent++;
                            agent.SyncFails = 0;

                            String sql="";
                            if (syncObject.TableName.equals("Exceptions") || syncObject.TableName.equals("MobileData")){
                                sql = "DELETE FROM " + syncObject.TableName;
                            }
                            else{
                                sql = "UPDATE " + syncObject.TableName + " SET " + syncObject.SetAsUploaded;
                            }

                            // The statement is narrowed to the row just put through its GUID or
                            // ID, then to FilterToApply and the snapshot time.
                            String sKey = "";
                            if (dItem.containsKey("GUID")){
                                // Narrows the statement to the row that was just put, using the
                                // same GUID-then-ID priority as DDBID. For example, GUID abc gives
                                // "GUID='abc' AND ".
                                sKey = "GUID=" + DatabaseUtils.sqlEscapeString(dItem.get("GUID").asString()) + " AND ";
                            }
                            else if (dItem.containsKey("ID")){
                                sKey = "ID=" + DatabaseUtils.sqlEscapeString(dItem.get("ID").asString()) + " AND ";
                            }
                            if (!syncObject.FilterToApply.equals("")){
                                // FilterToApply is wrapped in parentheses so that an OR inside it
                                // stays inside. For example, "A=1 OR B=2" becomes "GUID='abc' AND
                                // (A=1 OR B=2) AND UpdatedOn <= ...". Without GUID or ID, sKey is
                                // empty and every matching row up to the snapshot is affected.
                                sql += " WHERE " + sKey + "(" + syncObject.FilterToApply + ") AND UpdatedOn <= '" + utcNowStr + "'";
                            }
                            else{
                                sql += " WHERE " + sKey + "UpdatedOn <= '" + utcNowStr + "'";
                            }

                            dasync.ExecuteQuery(sql);
                        }
                        else{
                            // A failed put only raises the failure counters. The loop goes on with
                            // the next row.
                            agent.TotalMessagesFailed++;
                            agent.SyncFails++;

                            if (ans.Message != null && !ans.Message.equals("")) {
                                LogManager.WriteToFile("Sync Failed: " + ans.Code.toString() + ", " + ans.Message);
                                LogManager.Publish("Sync Failed, Code: " + ans.Code.toString() + ", Msg: " + ans.Message);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendNewDataToDDB - " + String.valueOf(step), true);
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
            if (conn != null){
                conn.CloseConnection();
            }
        }

        return ans;
    }

    /**
     * Picks pending BinaryResources rows and hands them one by one to UploadBinary, stopping at
     * the first one that returns false. Returns false only when this method itself throws.
     * SyncAgent.SyncBinaries_lastTransferOn works as a watermark between calls, so successive
     * calls move past rows already tried.
     */
    @SuppressLint("DefaultLocale")
    public boolean UploadBinaries(String mobileDeviceID, int userID){
        Connection conn = null;
        Cursor cursor = null;
        boolean ans1 = true;

        try {
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();

            // In lock-step mode one file is handled per call. The next call is triggered through
            // StartTimer_SyncBinaries once that file's outcome is known.
            int takeFirst = 100;
            if (Registry.AWSRepository.useLockStep()) {
                takeFirst = 1;
            }

            SyncAgent agent = SyncAgent.GetInstance();
            // COALESCE turns NULL text columns into empty strings, because UploadBinary calls
            // equals on Extension and FileName. Rows with TransferStateOn 0 are always eligible;
            // other rows need a value above the watermark. For example, with a watermark of 1000,
            // values 0 and 1500 are selected and 800 is skipped. Ordering by Attempts tries the
            // least-retried files first.
            String keyFrom = "SELECT GUID, COALESCE(LocalPath,'') as LocalPath, COALESCE(FileName,'') as FileName, COALESCE(Extension,'') as Extension, "
                    + "COALESCE(RepositoryFolder,'') as RepositoryFolder, TypeID, Attempts, COALESCE(TransferID, 0) as TransferID, TransferStateOn "
                    + "FROM BinaryResources WHERE Exported = 0 AND IsDeleted = 0 AND IsDraft = 0 AND (TransferStateOn = 0 OR TransferStateOn > " + String.valueOf(agent.SyncBinaries_lastTransferOn) + ") "
                    + "ORDER BY Attempts, TransferStateOn LIMIT " + String.valueOf(takeFirst) + ";";
            cursor = db.rawQuery(keyFrom, null);

            if (cursor != null && cursor.getCount() > 0) {
                beBinaryResource binEx = new beBinaryResource();
                boolean bUploaded = true;
                while (cursor.moveToNext() && bUploaded) {
                    binEx = new beBinaryResource();
                    binEx.GUID = cursor.getString(cursor.getColumnIndex("GUID"));
                    binEx.LocalPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
                    binEx.FileName = cursor.getString(cursor.getColumnIndex("FileName"));
                    binEx.Extension = cursor.getString(cursor.getColumnIndex("Extension"));
                    binEx.RepositoryFolder = cursor.getString(cursor.getColumnIndex("RepositoryFolder"));
                    binEx.Type = enumBinaryType.fromInteger(cursor.getInt(cursor.getColumnIndex("TypeID")));
                    binEx.Attempts = cursor.getInt(cursor.getColumnIndex("Attempts"));
                    binEx.TransferID = cursor.getInt(cursor.getColumnIndex("TransferID"));
                    binEx.TransferStateOn = cursor.getLong(cursor.getColumnIndex("TransferStateOn"));
                    // The watermark is set to each row's TransferStateOn before its upload.
                    // UploadBinary may then raise it to the current time when it starts or fails a
                    // transfer.
                    agent.SyncBinaries_lastTransferOn = binEx.TransferStateOn;

                    // The batch ends as soon as an upload attempt throws, which is when
                    // UploadBinary returns false. Remaining rows wait for the next call.
                    bUploaded = UploadBinary(binEx);
                }
            } else {
                // With nothing eligible, the watermark returns to 0, so the next call reconsiders
                // every pending row, including those skipped before.
                agent.SyncBinaries_lastTransferOn = 0;
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "UploadBinaries", true);
            ans1 = false;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
            if (conn != null){
                conn.CloseConnection();
            }
        }

        return ans1;
    }

    @SuppressLint("DefaultLocale")
    public int BinariesPending(){
        Connection conn = null;
        Cursor cursor = null;

        int count = -1;
        try {
            conn = new Connection();
            SQLiteDatabase db = conn.GetConnection();

            String keyFrom = "SELECT Count(1) Qtty FROM BinaryResources WHERE Exported = 0 AND IsDeleted = 0 AND IsDraft = 0";
            cursor = db.rawQuery(keyFrom, null);
            if (cursor != null){
                if (cursor.moveToNext()){
                    count = cursor.getInt(cursor.getColumnIndex("Qtty"));
                }
            }
            //Close Cursor
            cursor.close();
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "BinariesPending");
        }
        finally{
            conn.CloseConnection();
        }
        return count;
    }
    //endregion

    private boolean UploadBinary(beBinaryResource binRes){
        // Uploads one binary and records progress through daSync. Returns true whenever no
        // exception escapes, including when the API reports a failure, the file is missing or an
        // S3 transfer is only started. S3 outcomes arrive later through UploadListener.
        boolean ans = false;
        try{
            @SuppressWarnings("unused")
            Registry _regtry = Registry.GetInstance();

            // Missing names are derived before upload. Extension comes from GetExtension, and
            // FileName becomes GUID plus extension, for example "a1" and "jpg" give "a1.jpg".
            if (binRes.Extension.equals("")){
                binRes.Extension = binRes.GetExtension();
            }

            if (binRes.FileName.equals("")){
                binRes.FileName = binRes.GUID + "." + binRes.Extension;
            }

            daSync dasync = new daSync();
            try{
                SyncAgent agent = SyncAgent.GetInstance();

                File fSource = new File(binRes.LocalPath);
                // A local file that no longer exists is recorded with UpdateBinaryDeleted instead
                // of being uploaded.
                if (fSource.exists()){

                    // Folder and file name are joined with nothing between them. For example,
                    // "photos/" and "a1.jpg" give the object key "photos/a1.jpg".
                    String keyName = binRes.RepositoryFolder + binRes.FileName;

                    // The ANDAPI repository uploads synchronously through MobileSync, so the
                    // result is known before this method returns.
                    if (Registry.AWSRepository == enumAWSRepositories.ANDAPI){
                        MobileSync ms = new MobileSync();
                        beApiResponse ans1 = ms.uploadFile(binRes.RepositoryFolder, fSource.getPath(), fSource.getName());

                        // On success the export is recorded together with the file's current size
                        // in bytes.
                        if (ans1.Code == beApiResponse.enumResponseCode.Ok) {
                            long length = fSource.length();
                            dasync.UpdateBinaryExport(binRes, binRes.RepositoryFolder, binRes.FileName, binRes.Extension, length);

                        } else {
                            // On failure the watermark moves to now. The transfer id is cleared
                            // with a "FAILED-" state carrying the API message, and Attempts goes
                            // up so the row sorts later.
                            agent.SyncBinaries_lastTransferOn = System.currentTimeMillis();
                            dasync.UpdateBinaryTransfer(binRes.GUID, 0, "FAILED-" + ans1.Message, 0, 0);

                            binRes.Attempts++;
                            dasync.UpdateBinaryAttempts(binRes);
                        }

                        // In lock-step mode the timer is restarted after each single file, so the
                        // next call processes the following file.
                        if (Registry.AWSRepository.useLockStep()) {
                            SyncAgent.GetInstance().StartTimer_SyncBinaries();
                        }

                    } else {

                        //Upload binary File to S3 Repository
                        TransferUtility tu = Registry.getTransferUtility(Registry.GetInstance().getApplicationContext());
                        // The listener keeps the resolved folder, file name and extension, so a
                        // later completion records the same values used for the key.
                        UploadListener uListener = new UploadListener(binRes, binRes.RepositoryFolder, binRes.FileName, binRes.Extension);

                        // A stored TransferID means an S3 transfer was already started, so it is
                        // looked up and resumed rather than started again.
                        if (binRes.TransferID > 0) { //continue uploading
                            TransferObserver te= tu.getTransferById(binRes.TransferID);
                            if (te != null) {
                                te.setTransferListener(uListener);

                                TransferState ts = te.getState();
                                // A transfer that already ended will not fire a new state change
                                // for a listener attached now. Its final state is therefore passed
                                // to onStateChanged directly.
                                if (ts == TransferState.COMPLETED || ts == TransferState.FAILED || ts == TransferState.CANCELED){
                                    uListener.onStateChanged(te.getId(), ts);
                                }
                                else{
                                    //Timed-Out
                                    if ((System.currentTimeMillis() - binRes.TransferStateOn) >= (2 * 60 * 1000)){
                                        tu.cancel(binRes.TransferID); //Cancel transfer.
                                    }
                                }
                            } else {
                                // When TransferUtility no longer knows the id, the attempt is
                                // counted and the transfer id is reset to 0. The next call then
                                // starts a fresh upload.
                                binRes.Attempts++;
                                dasync.UpdateBinaryAttempts(binRes);

                                agent.SyncBinaries_lastTransferOn = System.currentTimeMillis();
                                dasync.UpdateBinaryTransfer(binRes.GUID, 0, "", 0, 0);

                                if (Registry.AWSRepository.useLockStep()) {
                                    SyncAgent.GetInstance().StartTimer_SyncBinaries();
                                }
                            }
                        } else {
                            // Starts a new upload to the bucket of the current repository. The
                            // observer's id, state and byte counts are stored at once, so a later
                            // call can resume it through TransferID.
                            TransferObserver transferObserver = tu.upload(Registry.AWSRepository.bucketName(), keyName, fSource);

                            transferObserver.setTransferListener(uListener);

                            agent.SyncBinaries_lastTransferOn = System.currentTimeMillis();
                            dasync.UpdateBinaryTransfer(binRes.GUID, transferObserver.getId(), transferObserver.getState().toString(), transferObserver.getBytesTransferred(),transferObserver.getBytesTotal());
                        }
                    }
                }
                else{
                    dasync.UpdateBinaryDeleted(binRes);

                    if (Registry.AWSRepository.useLockStep()) {
                        SyncAgent.GetInstance().StartTimer_SyncBinaries();
                    }
                }

                // Reached by every path that did not throw, so the caller keeps going through the
                // batch.
                ans=true;
            }
            catch(Exception ex){
                // A failure after daSync exists counts as an attempt before being published. The
                // outer handler only covers failures before that point.
                binRes.Attempts++;
                dasync.UpdateBinaryAttempts(binRes);

                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "UploadBinary1", true);
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "UploadBinary", true);
        }

        return ans;
    }

    /**
     * Receives S3 transfer callbacks for one binary and writes each outcome through daSync. The
     * export is recorded with the folder, file name and extension captured when the upload was
     * started.
     */
    private class UploadListener implements TransferListener {
        private beBinaryResource resource;
        private String remoteFolder;
        private String fileName;
        private String extension;
        private long transferStateOn;

        public UploadListener(beBinaryResource res, String remFolder, String fName, String format){
            resource = res;
            remoteFolder = remFolder;
            fileName = fName;
            extension = format;
        }

        @Override
        public void onError(int id, Exception e) {
            try{
                resource.Attempts++;
                daSync dSync = new daSync();
                dSync.UpdateBinaryAttempts(resource);

                if (e.getMessage().contains("Unable to resolve host")){
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "UploadBinary.onError - GUID: " + resource.GUID + ", AnsGUID: " + resource.AnswerGUID, false);
                }
                else{
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "UploadBinary.onError - GUID: " + resource.GUID + ", AnsGUID: " + resource.AnswerGUID, false);
                }
            }
            catch(Exception ex){
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            try{
                SyncAgent agent = SyncAgent.GetInstance();

                if (state == TransferState.COMPLETED){
                    long length = 0;
                    try{
                        File f = new File(resource.LocalPath);
                        if (f.exists()){
                            length = f.length();
                        }
                    }
                    catch(Exception ex){
                    }
                    // Recording the export is what removes the row from the pending query, which
                    // requires Exported = 0.
                    new daSync().UpdateBinaryExport(resource, remoteFolder, fileName, extension, length);

                    if (Registry.AWSRepository.useLockStep()) {
                        agent.StartTimer_SyncBinaries();
                    }
                }
                else if (state == TransferState.FAILED || state == TransferState.CANCELED){
                    daSync dSync = new daSync();
                    dSync.UpdateBinaryTransfer(resource.GUID, 0, state.toString(), 0, 0);

                    resource.Attempts++;
                    dSync.UpdateBinaryAttempts(resource);
                    // In lock-step mode both terminal outcomes restart the timer, so the
                    // single-file cycle continues whatever the result.
                    if (Registry.AWSRepository.useLockStep()) {
                        agent.StartTimer_SyncBinaries();
                    }
                }
                else{
                    daSync dSync = new daSync();
                    try{
                        TransferUtility tu = Registry.getTransferUtility(Registry.GetInstance().getApplicationContext());
                        TransferObserver transferObserver = tu.getTransferById(id);
                        dSync.UpdateBinaryTransfer(resource.GUID, id, state.toString(), transferObserver.getBytesTransferred(),transferObserver.getBytesTotal());
                    }
                    catch(Exception ex){
                        dSync.UpdateBinaryTransfer(resource.GUID, id, state.toString(), 0, 0);
                    }
                }
            }
            catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "UploadListener.onStateChanged", true);
            }
        }
    }

    /**
     * Removes every character matched by the five character classes and returns the rest. Null is
     * returned as is, and on any exception the original text is returned after the error is
     * published. Java's regex engine reads each surrogate pair in the classes as one code point,
     * so the first three classes are ranges of supplementary characters.
     */
    public String eraseEmojis(String message){
        if (message != null && message != ""){
            try{
                Pattern pUnicode = Pattern.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");
                Matcher m = pUnicode.matcher(message);

                //Remove all the emojis in the text
                StringBuffer result = new StringBuffer();
                // appendReplacement with an empty replacement copies the text before each match
                // and drops the match. appendTail then adds what follows the last one, so a string
                // with two matches keeps only the surrounding text.
                while(m.find()) {
                    m.appendReplacement(result, "");
                }

                m.appendTail(result);
                message = result.toString();
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "eraseEmojis", false);
            }
        }

        return message;
    }

    /**
     * Sends up to 100 Tracker rows one at a time through MobileSync.SendTracker and sets Uploaded
     * = 1 on each Ok response. Non-Ok responses only raise the failure counters. Three thrown
     * exceptions without an Ok in between end the batch; nothing is returned and outer errors are
     * only published.
     */
    public void SendTrackingToServer(final String mobileDeviceID, final int userID, final beSyncObject syncObject){
        Connection conn = null;
        Cursor cursor = null;

        try {
            conn = new Connection();

            SQLiteDatabase db = conn.GetConnection();

            // A NULL UpdatedBy is replaced by the userID argument. Each message is then sent under
            // its own stored user, or this one as a fallback.
            String sSQL = "SELECT ID, Message, COALESCE(UpdatedBy, " + String.valueOf(userID) + ") as UpdatedBy FROM Tracker WHERE Uploaded = 0 LIMIT 100;";
            if (syncObject != null && !"".equals(syncObject.FilterToApply)){
                sSQL = "SELECT ID, Message, COALESCE(UpdatedBy, " + String.valueOf(userID) + ") as UpdatedBy FROM Tracker WHERE " + syncObject.FilterToApply + " LIMIT 100;";
            }
            cursor = db.rawQuery(sSQL, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    MobileSync msync = new MobileSync();
                    daSync dasync = new daSync();
                    SyncAgent agent = SyncAgent.GetInstance();

                    beApiResponse ans = null;

                    int retries = 0;
                    while (cursor.moveToNext()) {
                        try {
                            ans = null;
                            // Columns are read by position, so they depend on the SELECT order:
                            // ID, Message, UpdatedBy.
                            String ID = cursor.getString(0);
                            String Message = cursor.getString(1);
                            int userId = cursor.getInt(2);

                            ans = msync.SendTracker(mobileDeviceID, userId, GpsAgent.TRACKERVERSION, Message);

                            if (ans.Code == beApiResponse.enumResponseCode.Ok) {
                                agent.TotalMessagesSent++;
                                agent.SyncFails = 0;

                                // The ID is inserted without quoting, so this relies on the stored
                                // ID being a plain numeric literal.
                                String sql = "UPDATE Tracker SET Uploaded = 1 WHERE ID = " + ID;
                                dasync.ExecuteQuery(sql);
                                retries = 0;
                            } else {
                                //Did not uploaded
                                agent.TotalMessagesFailed++;
                                agent.SyncFails++;
                            }
                        } catch (Exception ex) {
                            // retries is reset only by an Ok response. For example, exception,
                            // non-Ok, exception, exception ends the loop on the third exception.
                            if ((++retries) >= 3) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendTrackingToServer");
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
            if (conn != null){
                conn.CloseConnection();
            }
        }
    }

    //Datagram Socket Contants
    public static int BUFFER_SIZE = 2048; //Default BufferSize = 2048
    /**
     * Milliseconds; applied to the socket before the first send of a run.
     */
    public static int SOCKET_TIMEOUT_SENDING = 6000; //Default Timeout = 6 secs
    /**
     * Milliseconds that receive waits for each reply before throwing a timeout.
     */
    public static int SOCKET_TIMEOUT_RECEIVING = 6000; //Default Timeout = 6 secs
    /**
     * True while a UDP run is active. It is read and written only under the brSync.class lock, so
     * across all instances at most one run sends at a time.
     */
    public static boolean SOCKET_SENDING = false;

    /**
     * Sends up to 100 Tracker messages as UDP datagrams to the server set in GpsAgent.Settings,
     * one at a time. Each message waits for a reply, and any reply marks its row uploaded. A call
     * made while another run holds SOCKET_SENDING returns at once. Three exceptions such as
     * receive timeouts, without a reply in between, end the run.
     */
    public void SendTrackingByUDP(final String mobileDeviceID, final int userID, beSyncObject syncObject){
        try{
            synchronized (brSync.class) {
                // The check and the set happen under one lock, so two threads cannot both see
                // false and both start sending.
                if (SOCKET_SENDING == false){
                    SOCKET_SENDING = true;
                }
                else{
                    return;
                }
            }
        }
        catch (Exception ex){
            return;
        }

        Connection conn = null;
        Cursor cursor = null;

        try {
            conn = new Connection();

            SQLiteDatabase db = conn.GetConnection();

            String strSQL = "SELECT ID, Message FROM Tracker WHERE Uploaded = 0 LIMIT 100;";
            if (syncObject != null && !"".equals(syncObject.FilterToApply)){
                strSQL = "SELECT ID, Message FROM Tracker WHERE " + syncObject.FilterToApply + " LIMIT 100;";
            }
            cursor = db.rawQuery(strSQL, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    daSync dasync = new daSync();
                    SyncAgent agent = SyncAgent.GetInstance();
                    InetAddress gAddress = InetAddress.getByName(GpsAgent.Settings.ServerIP);
                    int ipPort = GpsAgent.Settings.ServerPort;

                    // One socket is used for the whole batch and closed in the inner finally, even
                    // when the loop breaks or throws.
                    DatagramSocket udpSocket = new DatagramSocket();
                    try{
                        //sending a packet
                        udpSocket.setSoTimeout(SOCKET_TIMEOUT_SENDING);

                        int retries = 0;
                        while (cursor.moveToNext()) {
                            try {
                                String guid = cursor.getString(0);
                                String msg = cursor.getString(1);

                                //send content
                                byte[] buf = msg.getBytes();
                                // Initialize a datagram packet with data and address
                                DatagramPacket packet = new DatagramPacket(buf, buf.length, gAddress, ipPort);
                                // The message bytes use the platform default charset. The datagram
                                // goes to the address resolved once before the loop.
                                udpSocket.send(packet);

                                // Create a packet to receive data into the buffer
                                byte[] inBuf = new byte[BUFFER_SIZE];
                                DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);

                                //now receive reply
                                udpSocket.setSoTimeout(SOCKET_TIMEOUT_RECEIVING);
                                // Blocks until a reply arrives or SOCKET_TIMEOUT_RECEIVING ms
                                // pass. A timeout throws and is handled as a failed send.
                                udpSocket.receive(inPacket);

                                byte[] data = inPacket.getData();
                                // getData returns the receive buffer itself, whose length is
                                // BUFFER_SIZE, so any received datagram counts as an
                                // acknowledgement regardless of its content.
                                if (data != null && data.length > 0) { //We've received the ack
                                    dasync.ExecuteQuery("UPDATE Tracker SET Uploaded = 1 WHERE ID = " + guid);
                                    retries = 0;
                                    agent.TotalUDPMessagesSent++;
                                    agent.SyncUDPFails = 0;
                                } else {
                                    agent.TotalUDPMessagesFailed++;
                                    agent.SyncUDPFails++;
                                }
                            } catch (Exception ex) {
                                // Counts the exception toward the limit of three and toward the
                                // UDP failure counters. The row stays not uploaded.
                                retries++;
                                agent.TotalUDPMessagesFailed++;
                                agent.SyncUDPFails++;
                                if (retries >= 3) {
                                    break;
                                }
                            }
                        }
                    }
                    catch(Exception ex){
                    }
                    finally{
                        if(udpSocket != null && !udpSocket.isClosed()){
                            udpSocket.close();
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendTrackingByUDP", false);
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
            if (conn != null){
                conn.CloseConnection();
            }
            // Runs on every path after the flag was taken, so a failed run never blocks later
            // ones.
            synchronized (brSync.class) {
                SOCKET_SENDING = false;
            }
        }
    }

    /**
     * Starts a background thread and returns without waiting. Registration errors are published
     * from that thread and never reach the caller.
     */
    public void RegisterToPushNotification(final String gcmToken){
        try{
            Thread parallel = new Thread(new Runnable() {
                public void run() {
                    try{
                        MobileSync msync = new MobileSync();
                        msync.RegisterToPushNotification(gcmToken);
                    }
                    catch(Exception ex){
                        // Inside the Runnable, getClass() is the anonymous class, so the reported
                        // source name is that class's simple name, not brSync.
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "RegisterToPushNotifications.Runnable");
                    }
                }
            });

            parallel.start();
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "RegisterToPushNotification", false);
        }
    }
     //endregion

    //region Tasks - Operations
    public boolean Maintenance(){
        // Delegates the maintenance work to daSync and returns its result unchanged.
        daSync dasync = new daSync();
        return dasync.Maintenance();
    }
    //endregion

    //region Mobile Data - Get Data
    public boolean UpdateMobileData(beMobileData mobData) throws Exception {
        // Delegates to daSync. Exceptions propagate to the caller, as the throws clause declares.
        daSync dasync = new daSync();
        return dasync.UpdateMobileData(mobData);
    }
    //endregion

    //endregion

}
