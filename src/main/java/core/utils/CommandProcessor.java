/*
 * Executes remote commands on the device. ProcessCommand maps a command's type ID to an
 * enumCommandType and runs the matching case. Cases change settings held in static GpsAgent,
 * LogManager and Registry fields and mirror them into the default SharedPreferences, run scripts,
 * log out, or call the database and diagnostic helpers below. Those helpers do their work
 * synchronously. Most then email a report from a background thread through MobileSync, using the
 * device ID, UserID, CompanyID and Token read from the Registry singleton. Each case's outcome is
 * written to command.Processed, which ProcessCommand logs and returns. ExportDatabase and
 * ReloadBinaries register files as binary resources and then ask SyncAgent to upload binaries.
 */
package core.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import core.controls.beBinaryResource;
import core.controls.enumBinaryType;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.GCMNotification;
import core.general.ICoreCommandProcessor;
import core.general.Registry;
import core.general.beCommand;
import core.general.enumAWSRepositories;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.log.LogManager;
import core.settings.beSetting;
import core.settings.brSettings;
import core.sync.MobileSync;
import core.sync.SyncAgent;
import core.sync.beApiResponse;
import core.sync.beMobileData;
import core.sync.brSync;
import core.sync.daSync;

import java.io.File;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no fields of its own. Every method reaches shared state through Registry.GetInstance() and
 * static members of GpsAgent, LogManager, SyncAgent and Registry, so separate instances behave
 * identically.
 */
public class CommandProcessor {

    /**
     * Returns command.Processed, which a case sets only when it succeeds. An exception inside a
     * case, such as Integer.parseInt on a non-numeric Command or a malformed JSON payload, is
     * caught by the inner try and printed. Processed then keeps the value it arrived with, and the
     * command is still logged before that value is returned.
     */
    public boolean ProcessCommand(beCommand command) {
        try {
            Registry cloudmobileregistry = Registry.GetInstance();

            // Fetched once and reused by most cases to open an editor. Every write below uses
            // apply(), so preferences are committed asynchronously while the in-memory values
            // change at once.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cloudmobileregistry);

            enumCommandType cmdType = enumCommandType.fromInteger(command.CommandTypeID);
            // An unknown type ID returns straight away with a toast. It skips the
            // LogManager.Publish call that every defined type reaches.
            if (cmdType == enumCommandType.UNDEFINED) {
                Registry.ShowToast("The command type " + command.CommandTypeID + "=" + command.Command + " is undefined");
                return command.Processed;
            }

            try {
                switch (cmdType) {
                    /*Command Sequence 1*/
                    case DB_SCRIPT:
                        // An empty script counts as processed without touching the database.
                        if (command.Command.equals(""))
                            command.Processed = true;
                        else {
                            daSync obj = new daSync();
                            // The script's success from ExecuteScript becomes the processed flag
                            // directly.
                            command.Processed = obj.ExecuteScript("", command.Command);
                        }
                        break;
                    /*Command Sequence 2*/
                    case TRACKING_PARAMS:
                        GpsAgent gpsAgent = GpsAgent.GetInstance();
                        // If the GPS agent has not been created, Processed stays as received.
                        // Otherwise the agent's own parse of the Command string decides it.
                        if (gpsAgent != null)
                            command.Processed = gpsAgent.setTrackingParams(command.Command);
                        break;
                    /*Command Sequence 3*/
                    case LOGOUT:
                        // Command carries the target user ID. A non-numeric value throws here,
                        // before any logout work, and leaves Processed unchanged.
                        int userID = Integer.parseInt(command.Command);
                        int currentUserId = cloudmobileregistry.GetAttributeAsInt("UserID");

                        // A local logout happens only when the command targets the signed-in user,
                        // or when the UserID attribute reads -1. In every case
                        // ForceOnlineLogin(userID) still runs afterwards, so a command for another
                        // user only flags that user.
                        if (currentUserId == userID || currentUserId == -1) {
                            // The application's own command processor, named by the
                            // AppCommandClass attribute, gets a chance to act before logout. Any
                            // failure there is printed and swallowed so the logout still proceeds.
                            try {
                                String cmdClassName = cloudmobileregistry.GetAttributeAsString("AppCommandClass");
                                if (!cmdClassName.equals("")) {
                                    ICoreCommandProcessor cmdProcessorObj = (ICoreCommandProcessor) cloudmobileregistry.GetModule(cmdClassName);
                                    cmdProcessorObj.BeforeLogoutCommand();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The ForceOnlineLogin preference is set before Logout is called, and
                            // Logout receives extras carrying LoggedToOtherDevice=true.
                            SharedPreferences.Editor sharedPrefEditor7 = sharedPref.edit();
                            sharedPrefEditor7.putBoolean("ForceOnlineLogin", true);
                            sharedPrefEditor7.apply();

                            JSONObject oExtras = new JSONObject();
                            oExtras.put("LoggedToOtherDevice", true);
                            cloudmobileregistry.Logout(oExtras);
                        }
                        cloudmobileregistry.ForceOnlineLogin(userID);

                        command.Processed = true;
                        break;
                    /*Command Sequence 4*/
                    case UPDATE_APP:
                        // Stores the announced version together with the current time under
                        // PublishedVersion. For example, Command "2.3" is stored as
                        // {"AppVersion":"2.3","NextCheck":<now in ms>}.
                        SharedPreferences.Editor sharedPrefEditor4 = PreferenceManager.getDefaultSharedPreferences(cloudmobileregistry).edit();

                        JSONObject jvalue = new JSONObject();

                        jvalue.put("AppVersion", command.Command);
                        jvalue.put("NextCheck", System.currentTimeMillis());

                        sharedPrefEditor4.putString("PublishedVersion", jvalue.toString());
                        sharedPrefEditor4.apply();

                        command.Processed = true;
                        break;

                    /*Command Sequence 5*/
                    case GENERAL_DIAGNOSTICS:
                        JSONObject oData;
                        // An empty Command gives empty options. The diagnostic is still collected
                        // and stored, but no email is sent because there is no Email key.
                        if (command.Command.equals("")) {
                            oData = new JSONObject();
                        } else {
                            oData = new JSONObject(command.Command);
                        }

                        command.Processed = GeneralDiagnostic(oData);

                        break;

                    /*Command Sequence 6*/
                    case DELETE_DATABASE:
                        // Deletion runs only when Command equals this device's identification
                        // string. A command meant for another device leaves the database and
                        // Processed untouched.
                        if (command.Command.equals(cloudmobileregistry.GetDeviceIdentification())) {

                            command.Processed = DeleteDatabase();

                            // Logout and the forced online login happen only after the delete
                            // reports success, so a failed delete leaves the session in place.
                            if (command.Processed) {
                                SharedPreferences.Editor sharedPrefEditor5 = sharedPref.edit();
                                sharedPrefEditor5.putBoolean("ForceOnlineLogin", true);
                                sharedPrefEditor5.apply();

                                JSONObject oExtras = new JSONObject();
                                oExtras.put("LoggedToOtherDevice", true);

                                cloudmobileregistry.Logout(oExtras);
                            }

                        }
                        break;

                    /*Command Sequence 7*/
                    case EXPORT_DATABASE:
                        JSONObject oDatabaseOptions;
                        // As with diagnostics, an empty Command means no options, so the export
                        // runs without an email.
                        if (command.Command.equals("")) {
                            oDatabaseOptions = new JSONObject();
                        } else {
                            oDatabaseOptions = new JSONObject(command.Command);
                        }

                        command.Processed = ExportDatabase(oDatabaseOptions);

                        break;

                    /*Command Sequence 8*/
                    case IMPORT_DATABASE:
                        JSONObject oImportDatabaseOptions;
                        // Without a Url key in the options, ImportDatabase downloads nothing and
                        // returns false.
                        if (command.Command.equals("")) {
                            oImportDatabaseOptions = new JSONObject();
                        } else {
                            oImportDatabaseOptions = new JSONObject(command.Command);
                        }

                        command.Processed = ImportDatabase(oImportDatabaseOptions);

                        break;

                    /*Command Sequence 9*/
                    case SERVER_IP:
                        // The new address is applied to the in-memory GPS settings and saved as
                        // the string preference pref_serverIP.
                        GpsAgent.Settings.ServerIP = command.Command;

                        SharedPreferences.Editor sharedPrefEditor9 = sharedPref.edit();
                        sharedPrefEditor9.putString("pref_serverIP", command.Command);
                        sharedPrefEditor9.apply();

                        command.Processed = true;

                        Registry.ShowToast("Server IP was changed to: " + command.Command);
                        break;

                    /*Command Sequence 10*/
                    case SERVER_PORT:
                        // The port is parsed before anything is saved. A non-numeric value throws
                        // here, so neither the in-memory setting nor the pref_serverPort string is
                        // changed.
                        GpsAgent.Settings.ServerPort = Integer.parseInt(command.Command);

                        SharedPreferences.Editor sharedPrefEditor10 = sharedPref.edit();
                        sharedPrefEditor10.putString("pref_serverPort", command.Command);
                        sharedPrefEditor10.apply();

                        Registry.ShowToast("Server Port was changed to: " + command.Command);

                        command.Processed = true;
                        break;

                    /*Command Sequence 11*/
                    case TRACKING_ON:
                        // Only the exact string "1" turns tracking on. Any other value, including
                        // "", means off.
                        boolean isTracking = command.Command.equals("1");

                        // GPS is started or stopped only when the requested state differs from the
                        // current one. The toast and Processed=true happen in both cases.
                        if (isTracking != GpsAgent.Settings.TrackingOn) {
                            GpsAgent.Settings.TrackingOn = isTracking;

                            SharedPreferences.Editor sharedPrefEditor11 = sharedPref.edit();
                            sharedPrefEditor11.putBoolean("pref_tracking", GpsAgent.Settings.TrackingOn);
                            sharedPrefEditor11.apply();

                            if (GpsAgent.Settings.TrackingOn) {
                                // Turning tracking on goes through Registry.startUpGPS. Turning it
                                // off stops the existing agent instance, if there is one.
                                Registry.GetInstance().startUpGPS();
                            } else {
                                GpsAgent gpsagent = GpsAgent.GetInstance();

                                if (gpsagent != null)
                                    gpsagent.stopGPS();
                            }
                        }

                        Registry.ShowToast("Tracking has been changed to " + String.valueOf(command.Command.equals("1")));
                        command.Processed = true;
                        break;

                    /*Command Sequence 12*/
                    case ACCELEROMETER:
                        boolean useAccel = command.Command.equals("1");

                        // A changed accelerometer flag restarts GPS with stopGPS and then
                        // startUpGPS. This happens only while tracking is on and an agent instance
                        // exists; otherwise just the flag changes.
                        if (useAccel != GpsAgent.Settings.UseAccelerometerWhenAvailable) {
                            GpsAgent.Settings.UseAccelerometerWhenAvailable = useAccel;

                            if (GpsAgent.Settings.TrackingOn) {
                                GpsAgent gpsagent = GpsAgent.GetInstance();
                                if (gpsagent != null) {
                                    gpsagent.stopGPS();
                                    cloudmobileregistry.startUpGPS();
                                }
                            }
                        }

                        Registry.ShowToast("Use accelerometer has been changed to " + String.valueOf(command.Command.equals("1")));
                        command.Processed = true;
                        break;

                    /*Command Sequence 13*/
                    case SHOW_TOAST:
                        // Only "0" or "1" are accepted. Any other value shows a format toast and
                        // leaves Processed as received.
                        if (command.Command.equals("0") || command.Command.equals("1")) {
                            LogManager.showToast = command.Command.equals("1");

                            SharedPreferences.Editor sharedPrefEditor13 = sharedPref.edit();
                            sharedPrefEditor13.putBoolean("pref_showLog", LogManager.showToast);
                            sharedPrefEditor13.apply();

                            Registry.ShowToast("Show Toast changed to " + String.valueOf(LogManager.showToast));
                            command.Processed = true;
                        } else
                            Registry.ShowToast("Wrong format on command " + cmdType.toString() + " " + command.Command);
                        break;

                    /*Command Sequence 14*/
                    case APP_COMMAND:
                        // Application-specific commands go to the module named by the
                        // AppCommandClass attribute, and that module's result becomes Processed.
                        // When the attribute is empty, only a toast is shown.
                        String cmdClass = cloudmobileregistry.GetAttributeAsString("AppCommandClass");

                        if (cmdClass.equals(""))
                            Registry.ShowToast("The application does not have command class defined, Command: " + command.Command);
                        else {
                            ICoreCommandProcessor cmdProcessorObj = (ICoreCommandProcessor) cloudmobileregistry.GetModule(cmdClass);
                            command.Processed = cmdProcessorObj.ProcessCommand(command);
                        }
                        break;

                    /*Command Sequence 15*/
                    case TEST:
                        Registry.ShowToast("Testing SMS receiver: " + command.Command);
                        command.Processed = true;
                        break;

                    /*Command Sequence 16*/
                    case QUERY:
                        // The payload must be a JSON object. ProcessQueryCommand requires its
                        // Query and Email keys, and the command ID appears in the email subject.
                        JSONObject oParams = new JSONObject(command.Command);
                        command.Processed = ProcessQueryCommand(command.ID, oParams);
                        break;

                    /*Command Sequence 17*/
                    case PUSH_NOTIFICATION:
                        // The payload must contain title and msg. getString throws if either is
                        // missing, which skips starting the service.
                        JSONObject oConfig = new JSONObject(command.Command);

                        // The intent is made explicit with setComponent, so it reaches the
                        // GCMNotification component with typ "1", title and msg extras.
                        Intent intent = new Intent();
                        intent.putExtra("typ", String.valueOf(1));
                        intent.putExtra("title", oConfig.getString("title"));
                        intent.putExtra("msg", oConfig.getString("msg"));

                        //Create a Wake Lock event (enable the CPU)
                        ComponentName comp = new ComponentName(Registry.GetInstance(), GCMNotification.class.getName());
                        WakefulBroadcastReceiver.startWakefulService(Registry.GetInstance(), (intent.setComponent(comp)));
                        command.Processed = true;
                        break;

                    case SAVE_DRAFT:
                        // Same strict "0"/"1" check as SHOW_TOAST.
                        if (command.Command.equals("0") || command.Command.equals("1")) {
                            cloudmobileregistry.coreAppInfo.SetSaveDraft(command.Command.equals("1"));
                            // The flag is kept in three places: coreAppInfo, the SaveDraft
                            // registry attribute, and the pref_saveDraft preference.
                            Registry.GetInstance().SetAttribute("SaveDraft",
                                    cloudmobileregistry.coreAppInfo.GetSaveDraft());

                            SharedPreferences.Editor sharedPrefEditor23 = sharedPref.edit();
                            sharedPrefEditor23.putBoolean("pref_saveDraft", command.Command.equals("1"));
                            sharedPrefEditor23.apply();

                            Registry.ShowToast("Save Draft changed to " + String.valueOf(cloudmobileregistry.coreAppInfo.GetSaveDraft()));
                            command.Processed = true;
                        } else
                            Registry.ShowToast("Wrong format on command " + cmdType.toString() + " " + command.Command);
                        break;

                    case ENABLE_DEBUG:
                        // An empty Command does nothing and leaves Processed as received.
                        if (!command.Command.equals("")) {
                            // The value is a duration in milliseconds.
                            int timeToDebug = Integer.parseInt(command.Command);

                            //debug time is capped at 5 hours
                            if (timeToDebug > 18000000)
                                timeToDebug = 18000000;

                            SharedPreferences.Editor sharedPrefEditor21 = PreferenceManager.getDefaultSharedPreferences(cloudmobileregistry).edit();

                            // A positive value starts a debug window from now. For example,
                            // "3600000" sets debugTimeMs=3600000 and debugStartedAt to the current
                            // time. Zero or a negative value clears both fields. debugStartedAt is
                            // saved as a long, while debugTimeMs is saved as a string.
                            if (timeToDebug > 0) {
                                LogManager.debugTimeMs = timeToDebug;
                                LogManager.debugStartedAt = System.currentTimeMillis();

                                sharedPrefEditor21.putLong("pref_debugStartedAt", LogManager.debugStartedAt);
                                sharedPrefEditor21.putString("pref_debugTimeMs", String.valueOf(LogManager.debugTimeMs));
                                sharedPrefEditor21.apply();
                            } else {
                                LogManager.debugStartedAt = 0;
                                LogManager.debugTimeMs = 0;

                                sharedPrefEditor21.putLong("pref_debugStartedAt", LogManager.debugStartedAt);
                                sharedPrefEditor21.putString("pref_debugTimeMs", String.valueOf(LogManager.debugTimeMs));
                                sharedPrefEditor21.apply();
                            }
                            command.Processed = true;
                        }
                        break;
                    case USERID_REMOVE:
                        Registry.GetInstance().SetAttribute("UserID", null);
                        break;
                    case REPOSITORY:
                        // Only 0, 1 and 2 change the repository and its pref_repository
                        // preference. Other numbers leave it unchanged, yet Processed is still set
                        // to true. A non-numeric value throws before either step.
                        int repFlag = Integer.parseInt(command.Command);

                        if (repFlag >= 0 && repFlag <= 2) {
                            Registry.AWSRepository = enumAWSRepositories.fromInteger(repFlag);

                            SharedPreferences.Editor sharedPrefEditor18 = sharedPref.edit();
                            sharedPrefEditor18.putString("pref_repository", command.Command);
                            sharedPrefEditor18.apply();

                            Registry.ShowToast("Repository was changed to: " + Registry.AWSRepository.toString());
                        }

                        command.Processed = true;
                        break;
                    case RELOADBINARY:
                        JSONObject binOptions;
                        // An empty Command yields no Binaries list, so ReloadBinaries does no
                        // database work.
                        if (command.Command.equals("")) {
                            binOptions = new JSONObject();
                        } else {
                            binOptions = new JSONObject(command.Command);
                        }

                        command.Processed = ReloadBinaries(binOptions);

                        break;

                    case SYNCNOW:
                        // Starts the UDP sync, the binary sync and the general sync, each on its
                        // own thread and in that order. When no SyncAgent instance exists, nothing
                        // happens.
                        SyncAgent syncagent = SyncAgent.GetInstance();

                        if (syncagent != null) {
                            syncagent.SyncUDPInThread();
                            syncagent.SyncBinariesInThread();
                            syncagent.SyncNowInThread();
                        }
                        break;
                    default:
                        // Reached by enum values that have no case here.
                        Registry.ShowToast("The command " + cmdType.toString() + " " + command.Command + ", is not implemented");
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Logged for every defined command type, whether or not the case succeeded.
            LogManager.Publish(this.getClass().getName(), "ProcessCommand", "Command: " + command.AppCommand +
                    ", Type: " + String.valueOf(command.CommandTypeID) + ", Source: " + String.valueOf(command.Source));
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "ProcessCommand");
        }

        return command.Processed;
    }

    /**
     * Downloads a SQLite file from options.Url, hands it to Connection.ImportDatabase, optionally
     * emails the outcome, and logs out after a successful import. Returns true only when both the
     * download and the import succeed.
     */
    public boolean ImportDatabase(JSONObject oOptions) {
        boolean results = false;
        String url = "";
        try {
            Registry cloudmobileregistry = Registry.GetInstance();

            final String guid = UUID.randomUUID().toString();
            String email = "";

            // Missing or unreadable options leave email and url as empty strings instead of
            // aborting the import.
            try {
                if (oOptions.has("Email"))
                    email = oOptions.getString("Email");

                if (oOptions.has("Url"))
                    url = oOptions.getString("Url");
            } catch (Exception ex1) {
                ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
            }

            if (!url.equals("")) {
                // The download always goes to the fixed name import_db.sqlite inside
                // Registry.TEMP_DIR.
                File fileOfflineDB = new File(Registry.TEMP_DIR, "import_db.sqlite");

                MobileSync mobileSync = new MobileSync();
                results = mobileSync.downloadFile(url, fileOfflineDB.getAbsolutePath());

                // The import is attempted only after downloadFile reports success. Both outcomes
                // of the import are shown as a toast.
                if (results) {
                    Connection oConn = new Connection();
                    results = oConn.ImportDatabase(fileOfflineDB.getAbsolutePath());

                    if (results)
                        Registry.ShowToast("The database was imported!!!");
                    else
                        Registry.ShowToast("Error importing database");
                }
            }

            // Java requires captured locals to be effectively final, so the thread works from
            // these copies taken before it starts.
            final String finalEmail = email;
            final boolean finalResult = results;
            final String finalUrl = url;
            try {
                if (oOptions.has("Email")) {
                    email = oOptions.getString("Email");

                    if (!email.equals("")) {
                        // The email is sent on its own thread and not awaited. Its success does
                        // not affect the returned result, and it is sent even when no Url was
                        // given.
                        new Thread() {
                            public void run() {
                                try {
                                    Registry cloudmobileregistry = Registry.GetInstance();

                                    MobileSync mobileSync = new MobileSync();
                                    String deviceID = cloudmobileregistry.GetDeviceIdentification();

                                    String subject;
                                    if (finalResult)
                                        subject = "DB imported successfully to device " + deviceID;
                                    else
                                        subject = "DB import failed to device " + deviceID;

                                    mobileSync.SendEmail(deviceID, cloudmobileregistry.GetAttributeAsInt("UserID"),
                                            cloudmobileregistry.GetAttributeAsInt("CompanyID"),
                                            cloudmobileregistry.GetAttributeAsString("Token"),
                                            finalEmail, "", "",
                                            /*Subject*/ subject,
                                            /*Message*/ "DB to import url: " + finalUrl + "<br>" +
                                                    "Results: " + String.valueOf(finalResult));

                                } catch (Exception ex) {
                                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ImportDatabase_Email");
                                }
                            }

                        }.start();
                    }
                }

            } catch (Exception ex1) {
                ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
            }

            // A successful import ends the session with no extras. This runs right after the email
            // thread is started, not after the email finishes.
            if (results)
                cloudmobileregistry.Logout(null);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ImportDatabase");
        }

        return results;
    }

    /**
     * Exports the database to a file, moves it into Registry.BINARIES_DIR, and records it as a
     * FILE binary resource with the current GPS position when one is known. It can email where the
     * upload will appear and then starts a binary sync. Returns true only when the binary record
     * was saved.
     */
    public boolean ExportDatabase(JSONObject oOptions) {
        boolean results = false;
        try {
            Connection oConn = new Connection();
            String strPath = oConn.ExportDatabase();

            // An empty path means the export failed. Returning here skips the move, the email and
            // the sync.
            if (strPath.equals("")) {
                Registry.ShowToast("Error exporting database");
                return false;
            }

            final String guid = UUID.randomUUID().toString();
            String email = "";

            try {
                if (oOptions.has("Email"))
                    email = oOptions.getString("Email");
            } catch (Exception ex1) {
                ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
            }

            String awsDBFileName = "";

            try {
                //Database is moved to the binaries folder, then registered as a binary to upload
                File fromFile = new File(strPath);
                awsDBFileName = fromFile.getName();

                Registry cloudmobileregistry = Registry.GetInstance();
                // Takes the text after the last dot. For example, "backup.sqlite" gives "sqlite".
                // A name with no dot gives the whole name, because lastIndexOf returns -1 and the
                // substring then starts at 0.
                String extension = awsDBFileName.substring(awsDBFileName.lastIndexOf(".") + 1, awsDBFileName.length());
                File toFile = new File(Registry.BINARIES_DIR, awsDBFileName);

                // renameTo signals failure by returning false. Throwing turns that into the catch
                // below, so no binary is registered and results stays false.
                if (!fromFile.renameTo(toFile))
                    throw new Exception("Database file could not be moved to the binaries folder");
                daSync daSyncObj = new daSync();

                //attach the current address
                beBinaryResource resourceObj = new beBinaryResource();
                beAddress gpsAddress = null;
                // The address lookup is skipped when no GPS agent exists. The location fields are
                // then left unset further down.
                if (GpsAgent.GetInstance() != null) {
                    gpsAddress = GpsAgent.GetInstance().GetAddress(false);
                }

                resourceObj.GUID = guid;
                resourceObj.LocalPath = toFile.getAbsolutePath();
                resourceObj.Type = enumBinaryType.FILE;
                resourceObj.FileName = awsDBFileName;
                resourceObj.Extension = extension;

                // The record is tagged with Entity "DBFile", the device identification as RefID1,
                // and the requesting email (possibly empty) as RefID2.
                resourceObj.Entity = "DBFile";
                resourceObj.RefID1 = cloudmobileregistry.GetDeviceIdentification();
                resourceObj.RefID2 = email;

                resourceObj.RepositoryFolder = resourceObj.GetRemoteFolder();

                if (gpsAddress != null) {
                    resourceObj.Longitude = gpsAddress.Longitude;
                    resourceObj.Latitude = gpsAddress.Latitude;
                    resourceObj.Accuracy = gpsAddress.Accuracy;
                    resourceObj.Provider = gpsAddress.Provider;
                    resourceObj.GpsTime = gpsAddress.GpsTime;
                }

                // results becomes true only once SaveBinary has returned without throwing.
                daSyncObj.SaveBinary(resourceObj);
                fromFile.delete();
                results = true;
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "Copy Database to Binaries");
            }

            // Effectively final copies for the email thread. The file name is empty if the move
            // failed before it was read.
            final String finalEmail = email;
            final String finalAwsDBFileName = awsDBFileName;
            try {
                if (oOptions.has("Email")) {
                    email = oOptions.getString("Email");

                    if (!email.equals("")) {
                        new Thread() {
                            public void run() {
                                try {
                                    Registry cloudmobileregistry = Registry.GetInstance();

                                    String url = "https://resources.example/WebResource.aspx?e=DBFILE&id=" + guid;
                                    // Builds the link in the email from the current repository's
                                    // endpoint, its bucket name and the exported file name, as
                                    // endpoint/bucket/filename.
                                    String awsUrl = Registry.AWSRepository.endPoint() + "/" + Registry.AWSRepository.bucketName() + "/" + finalAwsDBFileName;

                                    MobileSync mobileSync = new MobileSync();
                                    String deviceID = cloudmobileregistry.GetDeviceIdentification();

                                    mobileSync.SendEmail(deviceID, cloudmobileregistry.GetAttributeAsInt("UserID"),
                                            cloudmobileregistry.GetAttributeAsInt("CompanyID"),
                                            cloudmobileregistry.GetAttributeAsString("Token"),
                                            finalEmail, "", "",
                                            /*Subject*/ "DB Exported " + deviceID,
                                            /*Message*/ "The Database will be available once the device sync the binaries. AWS URL: " + awsUrl);

                                } catch (Exception ex) {
                                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ReverseGeocoding1");
                                }
                            }

                        }.start();
                    }
                }

            } catch (Exception ex1) {
                ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
            }

            SyncAgent syncAgent = SyncAgent.GetInstance();
            // A binary sync is requested even when registration failed. Any exception here falls
            // to the outer catch, which leaves the result already computed.
            syncAgent.SyncBinariesInThread();
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ExportDatabase");
        }
        return results;
    }

    /**
     * Any exception from the connection is published and reported as false, so callers such as
     * DELETE_DATABASE skip their logout.
     */
    public boolean DeleteDatabase() {
        try {
            return new Connection().DeleteDatabase();
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "DeleteDatabase");
        }
        return false;
    }

    /**
     * Collects a JSON snapshot covering app version, NFC, GPS state and last fix, memory, battery,
     * data usage, a tracking-logout setting, sync counters and pending binaries. It stores the
     * snapshot as GeneralDiagnostic mobile data through brSync. The result is UpdateMobileData's
     * result, overridden to true once an email thread starts.
     */
    public boolean GeneralDiagnostic(JSONObject oOptions) {
        boolean results = false;

        // Created outside the try, so values gathered before an exception are still emailed.
        JSONObject oData = new JSONObject();
        try {
            Registry cloudmobileregistry = Registry.GetInstance();

            oData.put("UserID", cloudmobileregistry.GetAttribute("UserID"));
            oData.put("DeviceID", cloudmobileregistry.GetAttribute("DeviceID"));

            //Application
            PackageInfo pInfo = cloudmobileregistry.getPackageManager().getPackageInfo(cloudmobileregistry.getPackageName(), 0);
            oData.put("VersionCode", pInfo.versionCode);
            oData.put("VersionName", pInfo.versionName);

            boolean isNFCEnabled = false;
            // The NFC service is queried only on devices that declare the feature. A null adapter
            // counts as disabled.
            if (cloudmobileregistry.getPackageManager().hasSystemFeature("android.hardware.nfc")) {
                NfcManager manager = (NfcManager) cloudmobileregistry.getSystemService(Context.NFC_SERVICE);
                NfcAdapter adapter = manager.getDefaultAdapter();
                if (adapter != null) {
                    isNFCEnabled = adapter.isEnabled();
                }
            }

            oData.put("NFCEnabled", isNFCEnabled);

            //GPS
            oData.put("TrackingOn", GpsAgent.Settings.TrackingOn);
            oData.put("TrackingSave", GpsAgent.Settings.TrackingSave);
            oData.put("TrackingChannel", GpsAgent.Settings.TrackingChannel);
            oData.put("IsGpsAvailabled", GpsAgent.IsGPSAvailable());

            GpsAgent gpsAgent = GpsAgent.GetInstance();

            oData.put("GPSStatus", (gpsAgent == null ? "GPS Instance is NULL" : "Started: " + String.valueOf(gpsAgent.gpsStarted)));

            // Without a best location, Latitude, Longitude and GpsTime are reported as 0.
            if (GpsAgent.currentBestLocation != null) {
                oData.put("Latitude", GpsAgent.currentBestLocation.getLatitude());
                oData.put("Longitude", GpsAgent.currentBestLocation.getLongitude());
                oData.put("GpsTime", GpsAgent.currentBestLocation.getTime());
            } else {
                oData.put("Latitude", 0);
                oData.put("Longitude", 0);
                oData.put("GpsTime", 0);
            }

            if (gpsAgent != null && gpsAgent.lastGPSEvent != null)
                oData.put("LastEventID", gpsAgent.lastGPSEvent.getEventID());
            else
                oData.put("LastEventID", -1);

            // -1 marks a missing GPS agent. The true argument gives the pending count and false
            // the stored count.
            oData.put("GpsMsgsPending", gpsAgent == null ? -1 : gpsAgent.getMessagesCount(true));
            oData.put("GpsMsgsStored", gpsAgent == null ? -1 : gpsAgent.getMessagesCount(false));

            //Memory
            ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)
                    cloudmobileregistry.getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.getMemoryInfo(mem);

            // Converts bytes to MiB with integer division. For example, 3221225472 bytes becomes
            // 3072.
            long megAvailable = mem.availMem / 1048576L;

            oData.put("TotalMemory", mem.totalMem / 1048576L);
            oData.put("AvailableMemory", megAvailable);

            //Battery Life
            oData.put("BatteryLevel", batteryLevel(cloudmobileregistry));

            //How much we've used our data
            double received = TrafficStats.getUidRxBytes(pInfo.applicationInfo.uid) / (1024.0 * 1024.0);
            double sent = TrafficStats.getUidTxBytes(pInfo.applicationInfo.uid) / (1024.0 * 1024.0);

            oData.put("DataUsageRx", String.format("%.2f", received));
            oData.put("DataUsageTx", String.format("%.2f", sent));

            brSettings settingsObj = new brSettings();
            beSetting debugSetting = settingsObj.GetSetting("DEVMOD_TRACKLOGOUT", cloudmobileregistry.GetAttributeAsInt("CompanyID"), cloudmobileregistry.GetAttributeAsInt("UserID"));
            // True only when the DEVMOD_TRACKLOGOUT setting exists for this company and user and
            // its value is exactly "1".
            oData.put("TrackingLogout", (debugSetting != null && debugSetting.Value.equals("1")));

            SyncAgent syncAgent = SyncAgent.GetInstance();

            if (syncAgent != null) {
                oData.put("Sync_Status", syncAgent.SYNCSTATUS.toString());
                oData.put("Sync_TotalMessagesSent", syncAgent.TotalMessagesSent);
                oData.put("Sync_TotalMessagesFailed", syncAgent.TotalMessagesFailed);
                oData.put("Sync_UDP_TotalMessagesSent", syncAgent.TotalUDPMessagesSent);
                oData.put("Sync_UDP_TotalMessagesFailed", syncAgent.TotalUDPMessagesFailed);
                oData.put("Sync_Fails", syncAgent.SyncFails);
                oData.put("Sync_UDP_Fails", syncAgent.SyncFails);

                // The message counters are reset after being read, so each diagnostic reports
                // activity since the previous one. SyncFails is reported but not reset.
                syncAgent.TotalMessagesSent = 0;
                syncAgent.TotalMessagesFailed = 0;
                syncAgent.TotalUDPMessagesSent = 0;
                syncAgent.TotalUDPMessagesFailed = 0;
            } else {
                oData.put("Sync_Status", "Instance is NULL");
            }

            brSync syncObj = new brSync();
            oData.put("Binaries_Pending", syncObj.BinariesPending());
            oData.put("Repository", Registry.AWSRepository.toString());

            beMobileData oMobData = new beMobileData();
            oMobData.Type = beMobileData.enumType.GeneralDiagnostic;
            oMobData.Value = oData.toString();

            // The snapshot is persisted as a beMobileData row, and its success is the result when
            // no email is sent.
            results = syncObj.UpdateMobileData(oMobData);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GeneralDiagnostic");
        }

        final JSONObject fData = oData;
        try {
            if (oOptions.has("Email")) {
                final String email = oOptions.getString("Email");

                if (!email.equals("")) {
                    new Thread() {
                        public void run() {
                            try {
                                Registry cloudmobileregistry = Registry.GetInstance();

                                MobileSync mobileSync = new MobileSync();
                                String deviceID = cloudmobileregistry.GetDeviceIdentification();
                                mobileSync.SendEmail(deviceID, cloudmobileregistry.GetAttributeAsInt("UserID"),
                                        cloudmobileregistry.GetAttributeAsInt("CompanyID"),
                                        cloudmobileregistry.GetAttributeAsString("Token"),
                                        email, "", "",
                                        /*Subject*/ "Query Command - Device " + deviceID,
                                        /*Message*/ fData.toString(2));
                            } catch (Exception ex) {
                                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ReverseGeocoding1");
                            }
                        }

                    }.start();
                    // Set as soon as the thread starts, independent of whether the email is
                    // delivered.
                    results = true;
                }
            }
        } catch (Exception ex1) {
            ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
        }

        return results;
    }

    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. The percentage uses integer math: level 45 with scale 50 gives "90%".
     * A null intent or a scale of 0 throws and yields "".
     */
    protected String batteryLevel(Context c) {
        try {
            Intent batteryIntent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            return String.valueOf(100 * level / scale) + "%";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Runs the raw SQL in options.Query and turns each row into a JSON object keyed by column
     * name, with every value read as a string. It emails the array to options.Email. Returns true
     * only when the email API answers Ok.
     */
    private boolean ProcessQueryCommand(int CommandID, JSONObject oOptions) {
        boolean results = false;

        Connection conn = null;

        Cursor c = null;
        String exText = "";
        JSONArray jsonCursors = new JSONArray();

        try {
            conn = new Connection();

            c = conn.GetConnection().rawQuery(oOptions.getString("Query"), null);

            if (c != null) {
                // The column index-to-name map is built once per query and reused for every row.
                Hashtable columns = new Hashtable(10, 0.3F);

                for (int i = 0; i < c.getColumnCount(); i++) {
                    columns.put(i, c.getColumnName(i));
                }

                while (c.moveToNext()) {
                    JSONObject oRow = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Every column is read with getString. For example, a row (1, "a") with
                        // columns id and name becomes {"id":"1","name":"a"}.
                        oRow.put((String) columns.get(i), c.getString(i));
                    }

                    jsonCursors.put(oRow);
                }
            }
        } catch (Exception e) {
            // The error text is kept so the email still goes out, prefixed with the exception
            // message, together with any rows read before the failure.
            exText = e.getMessage();
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "ProcessQueryCommand");
        } finally {
            // The cursor and connection are closed in finally, so both are released after a failed
            // query too.
            if (c != null)
                c.close();
            conn.CloseConnection();
        }

        try {
            Registry cloudmobileregistry = Registry.GetInstance();

            MobileSync mobileSync = new MobileSync();
            // Email is mandatory here. A missing key throws, is published, and leaves results
            // false.
            String email = oOptions.getString("Email");

            beApiResponse oResponse = mobileSync.SendEmail(cloudmobileregistry.GetDeviceIdentification(), cloudmobileregistry.GetAttributeAsInt("UserID"),
                    cloudmobileregistry.GetAttributeAsInt("CompanyID"),
                    cloudmobileregistry.GetAttributeAsString("Token"),
                    email, "", "",
                    /*Subject*/ "Query Command - " + String.valueOf(CommandID),
                    /*Message*/ (!exText.equals("") ? ", Exception: " + exText + ". s" : "") + jsonCursors.toString(2));

            if (oResponse.Code == beApiResponse.enumResponseCode.Ok)
                results = true;
        } catch (Exception ex1) {
            ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
        }

        return results;
    }

    /**
     * Returns the first entry in folder whose lower-cased name starts with the lower-cased
     * fileName. For example, "ABC" matches "abc.png". Returns null when listFiles gives null or
     * nothing matches. Which match comes first follows the order returned by listFiles.
     */
    private File findFile(File folder, String fileName) {
        File file = null;
        try {
            String searchedFile = fileName.toLowerCase();

            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (int i = 0; i < listOfFiles.length; i++) {
                    String currentFile = listOfFiles[i].getName().toLowerCase();

                    if (currentFile.startsWith(searchedFile)) {
                        return listOfFiles[i];
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "findFile");
        }
        return file;
    }

    /**
     * For each GUID in options.Binaries, finds a file in BINARIES_DIR whose name begins with it.
     * It then updates or inserts that file's BinaryResources row with Exported and Uploaded set to
     * 0 and records a result message per GUID. It then emails the messages when requested and
     * starts a binary sync. Returns true if at least one row was written.
     */
    public boolean ReloadBinaries(JSONObject oOptions) {
        boolean results = false;

        final JSONArray jsonResults = new JSONArray();
        String strEmailTo = "";
        String guid = "";
        try {
            try {
                if (oOptions.has("Email"))
                    strEmailTo = oOptions.getString("Email");
            } catch (Exception ex1) {
                ExceptionsManager.Publish(ex1, this.getClass().getSimpleName(), "ProcessQueryCommand.SendEmail");
            }

            JSONArray oBinaries = new JSONArray();
            try {
                if (oOptions.has("Binaries"))
                    oBinaries = oOptions.getJSONArray("Binaries");
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "loadBinaries requested");
            }

            // An empty or missing list skips all database work. An email with an empty array and a
            // sync request still follow.
            if (oBinaries.length() > 0) {
                ContentValues cvals = new ContentValues();
                File file;
                File directory = new File(Registry.BINARIES_DIR);

                Registry cloudmobileRegistry = Registry.GetInstance();
                int userID = cloudmobileRegistry.GetAttributeAsInt("UserID");
                int companyID = cloudmobileRegistry.GetAttributeAsInt("CompanyID");

                String lastUpdatedOnUtc = DateTimeFunctions.GetUTCDateTimeAsString();
                // One database connection is opened and shared by every GUID in the loop. The
                // UpdatedOn and CreatedOn timestamps are also computed once for all of them.
                SQLiteDatabase db = new Connection().GetConnection();

                for (int i = 0; i < oBinaries.length(); i++) {
                    guid = oBinaries.getString(i);

                    file = findFile(directory, guid);

                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put("GUID", guid);

                    if (file != null) {
                        String exceptionText = "";

                        try {
                            //File found locally, mark it to be uploaded again
                            String name = file.getName();

                            // Splits on literal dots. For example, "abc.tar.gz" gives GUID "abc"
                            // and extension "tar". A name without a dot throws when index 1 is
                            // read, and that message becomes this GUID's result.
                            String[] arrFile = name.split("\\.");

                            new JSONObject().put("GUID", arrFile[0]);

                            String extension = arrFile[1].toLowerCase();
                            int typeId = 1; //Image

                            // png maps to 1, mp4 to 3 and amr to 5. Any other extension keeps the
                            // initial 1.
                            switch (extension) {
                                case "png":
                                    typeId = 1;
                                    break;
                                case "mp4":
                                    typeId = 3;
                                    break;
                                case "amr":
                                    typeId = 5;
                                    break;
                            }

                            // A fresh ContentValues for each file keeps insert-only columns added
                            // for an earlier file out of a later update.
                            cvals = new ContentValues();
                            cvals.put("GUID", arrFile[0]);
                            cvals.put("CompanyID", companyID);
                            cvals.put("LocalPath", file.getPath());
                            cvals.put("Extension", arrFile[1]);
                            cvals.put("FileName", file.getName());
                            cvals.put("RepositoryFolder", "");
                            cvals.put("Exported", 0);
                            cvals.put("Uploaded", 0);

                            cvals.put("UpdatedOn", lastUpdatedOnUtc);
                            cvals.put("TransferID", 0);

                            long lngres = 0;
                            String strCondition = "GUID = ?";
                            String[] conditionArgs = new String[]{arrFile[0]};
                            // The GUID is bound as a parameter. The count is read through the
                            // alias rows to decide between update and insert.
                            String strQuery = "SELECT Count(1) rows FROM BinaryResources WHERE " + strCondition;

                            Cursor c = db.rawQuery(strQuery, conditionArgs);

                            boolean exists = false;
                            if (c != null && c.moveToNext()) {
                                if (c.getInt(c.getColumnIndex("rows")) > 0) {
                                    exists = true;

                                    // An existing row is updated in place, which resets its export
                                    // and upload flags and its local path.
                                    lngres = db.update("BinaryResources", cvals, strCondition, conditionArgs);
                                    exceptionText = "File found locally and exists in DB. Marked to be uploaded again. ";
                                }
                            }
                            c.close();

                            // Only new rows get the creation fields, an Undefined entity, empty
                            // references and the TypeID derived from the extension.
                            if (!exists) {
                                cvals.put("Entity", "Undefined");
                                cvals.put("RefID1", "");
                                cvals.put("RefID2", "");

                                cvals.put("TypeID", typeId);
                                cvals.put("AddInfo1", "");
                                cvals.put("CreatedOn", lastUpdatedOnUtc);
                                cvals.put("CreatedBy", userID);

                                lngres = db.insert("BinaryResources", null, cvals);

                                exceptionText = "File found locally and registered to upload";
                            }

                            //nothing written: report it for this binary
                            if (lngres <= 0)
                                exceptionText = "File found locally but could not be registered to upload";
                            else
                                results = true;
                        } catch (Exception exx) {
                            exceptionText = exx.getMessage();
                        }
                        // Every requested GUID gets exactly one result entry: a status message, an
                        // exception message, or "File not found locally".
                        jsonResult.put("Result", exceptionText);
                    } else {
                        jsonResult.put("Result", "File not found locally");
                    }

                    jsonResults.put(jsonResult);
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ReloadBinaries");
            // An unexpected failure outside the per-file try returns false at once, with no email
            // and no sync.
            return false;
        }

        try {
            if (!strEmailTo.equals("")) {
                // Reads Email again from the options, which holds the same value as strEmailTo.
                final String finalStrEmailTo = oOptions.getString("Email");

                // The email is sent on its own thread with the collected results and does not
                // affect the return value.
                new Thread() {
                    public void run() {
                        try {
                            Registry cloudmobileRegistry = Registry.GetInstance();
                            MobileSync mobileSync = new MobileSync();
                            String deviceID = cloudmobileRegistry.GetDeviceIdentification();
                            mobileSync.SendEmail(deviceID, cloudmobileRegistry.GetAttributeAsInt("UserID"),
                                    cloudmobileRegistry.GetAttributeAsInt("CompanyID"),
                                    cloudmobileRegistry.GetAttributeAsString("Token"),
                                    finalStrEmailTo, "", "",
                                    /*Subject*/ "ReloadBinaries " + deviceID,
                                    /*Message*/ jsonResults.toString());
                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ReloadBinaries.mobileSync");
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ReloadBinaries.SendEmail");
        }

        try {
            // A binary sync is requested regardless of how many rows were written. Failures here
            // are published but do not change the result.
            SyncAgent syncAgent = SyncAgent.GetInstance();
            syncAgent.SyncBinariesInThread();
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ReloadBinaries");
        }

        return results;
    }

}
