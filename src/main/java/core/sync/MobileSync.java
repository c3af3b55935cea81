package core.sync;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumDataType;
import core.utils.Utilities;

/**
 * Client of the app's backend. Every call is POST {RESTURL}{controller}/{method} with a JSON body,
 * answered by {"Code": int, "Message": string, "Data": value}. A call never throws to its caller
 * because of the network: a connection that fails or is refused comes back as ConnectionError.
 */
public class MobileSync {

    /**
     * Milliseconds for connecting and for reading, when the caller gives none.
     */
    public static int DEFAULT_TIMEOUT = 30000;

    public MobileSync() {
    }

    //region REST

    public beApiResponse RestCall(String controller, String method, JSONObject params, enumDataType dataType) {
        return RestCall(controller, method, params, dataType, DEFAULT_TIMEOUT);
    }

    public beApiResponse RestCall(String controller, String method, JSONObject params, enumDataType dataType, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            conn = OpenConnection(controller, method, null, timeoutMs);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = (params == null ? "{}" : params.toString()).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return ReadResponse(conn, dataType);
        } catch (IOException ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "RestCall_REST - " + controller + "/" + method, false);
            return new beApiResponse(beApiResponse.enumResponseCode.ConnectionError, String.valueOf(ex.getMessage()));
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "RestCall_REST - " + controller + "/" + method, false);
            return new beApiResponse(beApiResponse.enumResponseCode.GenericError, String.valueOf(ex.getMessage()));
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private HttpURLConnection OpenConnection(String controller, String method, ArrayList<beRestParam> query, int timeoutMs) throws IOException {
        String url = Registry.GetInstance().coreAppInfo.GetRestUrl() + controller + "/" + method;
        if (query != null && query.size() > 0) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (beRestParam param : query)
                builder.appendQueryParameter(param.Name, param.Value);
            url = builder.build().toString();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Reads the answer envelope. Data comes back as the type asked for: a JSONArray object for
     * JSONArrayValue, a JSONObject for JSONObjectValue, Boolean, Integer, or the String itself.
     */
    private beApiResponse ReadResponse(HttpURLConnection conn, enumDataType dataType) throws Exception {
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK)
            return new beApiResponse(beApiResponse.enumResponseCode.HttpConnectionCode, "HTTP " + status);

        String text = Utilities.convertInputStreamToString(conn.getInputStream());
        JSONObject envelope;
        try {
            envelope = new JSONObject(text);
        } catch (Exception ex) {
            return new beApiResponse(beApiResponse.enumResponseCode.JsonFormatError, String.valueOf(ex.getMessage()));
        }

        beApiResponse.enumResponseCode code = beApiResponse.enumResponseCode.fromInteger(envelope.optInt("Code", beApiResponse.enumResponseCode.Undefined.getValue()));
        String message = envelope.isNull("Message") ? "" : envelope.optString("Message", "");
        Object data = null;
        if (envelope.has("Data") && !envelope.isNull("Data")) {
            String raw = dataType.fromJSON(envelope, "Data");
            switch (dataType) {
                case JSONArrayValue:
                    data = raw.equals("") ? null : new JSONArray(raw);
                    break;
                case JSONObjectValue:
                    data = raw.equals("") ? null : new JSONObject(raw);
                    break;
                case BooleanValue:
                    data = Boolean.valueOf(raw);
                    break;
                case IntValue:
                    data = raw.equals("") ? null : Integer.valueOf(raw);
                    break;
                default:
                    data = raw;
                    break;
            }
        }
        return new beApiResponse(code, message, data, dataType);
    }

    //endregion

    //region Sync

    public beApiResponse FirstSynchronization(String DeviceID, int UserID) throws Exception {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceID);
        params.put("userID", UserID);
        return RestCall("Sync", "FirstSynchronization", params, enumDataType.JSONArrayValue);
    }

    public beApiResponse GetNewData(String DeviceID, int UserID) throws Exception {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceID);
        params.put("userID", UserID);
        return RestCall("Sync", "GetNewData", params, enumDataType.JSONArrayValue);
    }

    public beApiResponse SendTxACK(int ID, String DeviceID, beSyncInfo.enumACK ACK) throws Exception {
        JSONArray rows = new JSONArray();
        rows.put(ID);
        return SendTxACK(rows, DeviceID, ACK);
    }

    public beApiResponse SendTxACK(JSONArray Rows, String DeviceID, beSyncInfo.enumACK ACK) throws Exception {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceID);
        params.put("rows", Rows);
        params.put("ack", ACK.getValue());
        return RestCall("Sync", "SendTxACK", params, enumDataType.BooleanValue);
    }

    public beApiResponse SendData(String DeviceID, int UserID, String Content) throws Exception {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceID);
        params.put("userID", UserID);
        params.put("content", Content);
        return RestCall("Sync", "SendData", params, enumDataType.StringValue);
    }

    public beApiResponse SendTracker(String DeviceID, int UserID, int Version, String Message) throws Exception {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceID);
        params.put("userID", UserID);
        params.put("version", Version);
        params.put("message", Message);
        return RestCall("Sync", "SendTracker", params, enumDataType.StringValue);
    }

    //endregion

    //region Files

    /**
     * Sends the file's bytes as the request body of Sync/UploadFile; folder and file name go in
     * the query string. The server stores it under folder + fileName.
     */
    public beApiResponse uploadFile(String RemoteFolder, String LocalPath, String FileName) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            ArrayList<beRestParam> query = new ArrayList<>();
            query.add(new beRestParam("folder", RemoteFolder == null ? "" : RemoteFolder));
            query.add(new beRestParam("fileName", FileName));
            query.add(new beRestParam("deviceID", Registry.GetInstance().GetDeviceIdentification()));

            File file = new File(LocalPath);
            conn = OpenConnection("Sync", "UploadFile", query, DEFAULT_TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(file.length());
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            Utilities.CopyStream(in, out);
            out.close();
            return ReadResponse(conn, enumDataType.StringValue);
        } catch (IOException ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "uploadFile_REST", false);
            return new beApiResponse(beApiResponse.enumResponseCode.ConnectionError, String.valueOf(ex.getMessage()));
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "uploadFile_REST", false);
            return new beApiResponse(beApiResponse.enumResponseCode.GenericError, String.valueOf(ex.getMessage()));
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ignored) {
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Plain GET of the url into the destination file. True only when the whole body was written.
     */
    public boolean downloadFile(String Url, String DestinationPath) {
        HttpURLConnection conn = null;
        boolean result = false;
        try {
            conn = (HttpURLConnection) new URL(Url).openConnection();
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(DestinationPath);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1)
                        out.write(buf, 0, len);
                    result = true;
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "downloadFile_REST", false);
            result = false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    //endregion

    //region Device

    public beApiResponse RegisterToPushNotification(String Token) throws Exception {
        Registry registry = Registry.GetInstance();
        JSONObject params = new JSONObject();
        params.put("applicationID", registry.coreAppInfo.GetApplicationID());
        params.put("deviceID", registry.GetDeviceIdentification());
        params.put("token", Token);
        return RestCall("Devices", "RegisterToPushNotification", params, enumDataType.BooleanValue);
    }

    public beApiResponse UpdateDeviceVersion(int ApplicationID, String DeviceID, int VersionCode) throws Exception {
        JSONObject params = new JSONObject();
        params.put("applicationID", ApplicationID);
        params.put("deviceID", DeviceID);
        params.put("appVersion", VersionCode);
        return RestCall("Devices", "UpdateDeviceVersion", params, enumDataType.BooleanValue);
    }

    public beApiResponse SendEmail(String DeviceID, int UserID, int CompanyID, String Token, String To, String Cc, String Bcc, String Subject, String Body) throws Exception {
        JSONObject params = new JSONObject();
        params.put("deviceID", DeviceID);
        params.put("userID", UserID);
        params.put("companyID", CompanyID);
        params.put("tkn", Token);
        params.put("to", To);
        params.put("cc", Cc);
        params.put("bcc", Bcc);
        params.put("subject", Subject);
        params.put("body", Body);
        return RestCall("Devices", "SendEmail", params, enumDataType.BooleanValue);
    }

    //endregion
}
