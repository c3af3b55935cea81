/*
 * Owns the app's local SQLite database. The SQLiteOpenHelper callbacks build the full schema on a
 * new install. On a version bump they either drop and rebuild every table (installs below 39) or
 * add missing columns and tables step by step, then log the upgrade as a MobileActions row.
 * Maintenance purges rows and files that are uploaded, deleted, expired or orphaned, registers
 * unknown files found in the binaries directory and trims the Tracker queue. ExportDatabase and
 * ImportDatabase copy the raw database file out to disk or back in. Context, user, company and
 * device identity all come from the Registry singleton, so Registry must be ready before any of
 * this runs.
 */
package com.elledor.app.Application;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.elledor.app.Surveys.daSurveys;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.ICoreDB;
import core.general.Registry;
import core.gps.GpsAgent;
import core.log.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ICoreDB so that core code can reach the writable database and run maintenance,
 * rebuild, export and import through the interface. SQLiteOpenHelper decides when onCreate and
 * onUpgrade run: on the first getWritableDatabase call after the stored schema version differs
 * from the one passed to the constructor.
 */
public class DBConstructor extends SQLiteOpenHelper implements ICoreDB {

    /**
     * Used both as the helper's database name and, through getDatabasePath, as the file that
     * ExportDatabase and ImportDatabase copy, so all three point at the same file.
     */
    private static final String dbName = "Elledor";
    private static final int version = 62;

    /**
     * Opens the database named Elledor at schema version 62, using the application context from
     * Registry. Raising the version is what triggers onUpgrade on existing installs.
     */
    public DBConstructor() {
        // Building the helper opens nothing; the file is opened, created or upgraded lazily on the
        // first getWritableDatabase call. Registry must already hold an application context at
        // this point.
        super(Registry.GetInstance().getApplicationContext(), dbName, null, version);
    }

    /**
     * Exposes the framework's getWritableDatabase under the capitalised name ICoreDB declares. The
     * first call may run onCreate or onUpgrade before it returns.
     */
    @Override
    public SQLiteDatabase GetWritableDatabase() {
        return this.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction only when the stored version is below
     * 62, so oldVersion is always lower than newVersion here. Every block whose threshold is at or
     * above oldVersion runs, in ascending order. For example, oldVersion 50 runs the preference
     * cleanup and then each block from 51 onward. Every exception is caught, so the helper still
     * commits and stores version 62 even if a step failed.
     */
    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Installs below 39 lose all local data through a full drop and recreate. Version 39
            // itself takes the incremental path below and receives the Attempts column.
            if (oldVersion < 39)
                rebuildDatabase(db);
            else {
                // Only exactly 39 reaches this test as true, because every lower version took the
                // rebuild branch above.
                if (oldVersion <= 39) {
                    // Each statement has its own try so that one error does not stop later
                    // statements. For example, a "duplicate column" error on a database that
                    // already has the column is swallowed.
                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [Attempts] INTEGER DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 40) {
                    try {
                        String sql = "ALTER TABLE Settings ADD COLUMN [DeviceID] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 41) {
                    try {
                        String sql = "ALTER TABLE Users ADD COLUMN [GUID] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    // Only the stored path strings are rewritten, and REPLACE changes every
                    // occurrence. For example, ".../Binaries/a.jpg" becomes ".../.Binaries/a.jpg".
                    // No file is moved here.
                    try {
                        String sql = "UPDATE BinaryResources SET LocalPath = REPLACE(LocalPath, '/Binaries/','/.Binaries/')";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // Uses the same threshold as the block above, so both blocks run together for
                // every install at 39, 40 or 41.
                if (oldVersion <= 41) {
                    try {
                        // CREATE TABLE throws if UsersList already exists; the catch turns that
                        // into a no-op.
                        String sql = "CREATE TABLE [UsersList] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL, [OwnerID] INTEGER NOT NULL, [FirstName] TEXT NOT NULL, [LastName] TEXT NOT NULL, [Email] TEXT NOT NULL DEFAULT '', [UTCCode] TEXT NOT NULL, [OffsetTime] INTEGER NOT NULL DEFAULT 0, [DefaultLanguage] TEXT NOT NULL, [Active] INTEGER DEFAULT 1, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE SurveysAnswers ADD COLUMN [ForwardTo] INTEGER NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // Adds the four upload-progress columns that the current BinaryResources schema in
                // onCreate also defines. Existing rows get NULL in each of them.
                if (oldVersion <= 42) {
                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [TransferID] INTEGER NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [TransferState] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [BytesTransferred] NUMERIC(10, 0) NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [BytesTotal] NUMERIC(10, 0) NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 43) {
                    try {
                        String sql = "ALTER TABLE Surveys ADD COLUMN [ZPLTemplate] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 44) {
                    try {
                        String sql = "CREATE TABLE [ModulePermissions] ([ID] INTEGER PRIMARY KEY NOT NULL, [ModuleID] INTEGER NOT NULL, [UserID] TEXT NOT NULL, [ModuleKey] TEXT NOT NULL, [PermissionCode] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 45) {
                    try {
                        // MobileActions is created before the ModulePermissions check on the next
                        // line, because that check logs into MobileActions when it recreates the
                        // permissions table.
                        String sql = "CREATE TABLE [MobileActions] ([GUID] TEXT PRIMARY KEY NOT NULL, [AppID] INTEGER NOT NULL, [CompanyID] INTEGER NULL, [UserID] INTEGER NULL, [DeviceID] TEXT NOT NULL, [ActionID] INTEGER NOT NULL, [JSONAction] TEXT NULL, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    // Runs for every install at 45 or below. It drops and recreates
                    // ModulePermissions only when the probe query on that table fails.
                    this.fixIssue_Permissions(db);
                }
                if (oldVersion <= 46) {
                    try {
                        String sql = "ALTER TABLE Users ADD COLUMN [ForceOnlineLogin] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 47) {
                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [TransferStateOn] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // There is no block for 48, so an install at 47 or 48 picks up the next change
                // here.
                if (oldVersion <= 49) {
                    try {
                        String sql = "ALTER TABLE Surveys ADD COLUMN [JsonBranding] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // Changes no table. It removes one key from the default SharedPreferences for
                // every install at 50 or below. commit writes synchronously before the upgrade
                // continues.
                if (oldVersion <= 50) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("pref_serverPort");
                    editor.commit();
                }
                if (oldVersion <= 51) {
                    try {
                        String sql = "ALTER TABLE ListsDet ADD COLUMN [ParentGUID] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE DispatchStatus ADD COLUMN [Color] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // SQLite requires a non-NULL default when adding a NOT NULL column, so existing
                // Assets rows receive '' for Make, Model and SerialNumber.
                if (oldVersion <= 52) {
                    try {
                        String sql = "ALTER TABLE Assets ADD COLUMN [Make] TEXT NOT NULL DEFAULT ''";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE Assets ADD COLUMN [Model] TEXT NOT NULL DEFAULT ''";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE Assets ADD COLUMN [SerialNumber] TEXT NOT NULL DEFAULT ''";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 53) {
                    try {
                        String sql = "CREATE TABLE [SurveysCategories] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NULL, [Name] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 54) {
                    try {
                        String sql = "ALTER TABLE DispatchStatus ADD COLUMN [IsCompleted] INTEGER DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 55) {
                    try {
                        String sql = "ALTER TABLE ListsDet ADD COLUMN [ParentFieldID] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE ListsDet ADD COLUMN [ParentValue] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 56) {
                    try {
                        String sql = "ALTER TABLE MOB_SyncObjects ADD COLUMN [RepositoryID] INTEGER NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 57) {
                    try {
                        String sql = "ALTER TABLE MOB_SyncObjects ADD COLUMN [SetAsUploaded] TEXT NOT NULL DEFAULT ''";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // Adds the same IsDraft flag, defaulting to 0, to answers and to the three tables
                // whose rows hang off an answer. Existing rows therefore count as non-draft.
                if (oldVersion <= 58) {
                    try {
                        String sql = "ALTER TABLE SurveysAnswers ADD COLUMN [IsDraft] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [IsDraft] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE MetaSearch ADD COLUMN [IsDraft] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                if (oldVersion <= 59) {
                    try {
                        String sql = "ALTER TABLE ListsDet ADD COLUMN [IsDraft] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // Adds SurveyAnswerGUID to BinaryResources and MetaSearch. The current ListsDet
                // definition in onCreate already carries that column.
                if (oldVersion <= 60) {
                    try {
                        String sql = "ALTER TABLE BinaryResources ADD COLUMN [SurveyAnswerGUID] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }

                    try {
                        String sql = "ALTER TABLE MetaSearch ADD COLUMN [SurveyAnswerGUID] TEXT NULL";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
                // oldVersion is always below 62 here, so this block runs on every incremental
                // upgrade. A repeat ALTER fails on the existing column and the catch swallows it.
                if (oldVersion <= 62) {
                    try {
                        String sql = "ALTER TABLE Companies ADD COLUMN [Enabled2FA] INTEGER NOT NULL DEFAULT 0";
                        db.execSQL(sql);
                    } catch (Exception ignore) { }
                }
            }

            // Registers DB Update Operation in Mobile Actions
            // ---------------------------------------------------------------------------------------------
            Registry registry = Registry.GetInstance();
            // Identity is read from Registry at upgrade time. On a device where nobody has logged
            // in yet, these are whatever Registry returns for missing attributes.
            int companyID = registry.GetAttributeAsInt("CompanyID");
            int userID = registry.GetAttributeAsInt("UserID");
            String deviceID = registry.GetDeviceIdentification();
            String utcNow = DateTimeFunctions.GetUTCDateTimeAsString();

            // Records the span of the upgrade. For example, a device moving from 45 ends up with
            // {"OldVersion":45,"NewVersion":62}.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("OldVersion", oldVersion);
            jsonObj.put("NewVersion", newVersion);

            // Builds the audit row with ActionID 2, as opposed to the 1 used by the
            // ModulePermissions recreation. Uploaded starts at 0 so Maintenance, which deletes
            // only uploaded MobileActions, keeps it until the sync marks it sent.
            ContentValues cv = new ContentValues();
            cv = new ContentValues();
            cv.put("GUID", UUID.randomUUID().toString());
            cv.put("AppID", registry.coreAppInfo.GetApplicationID());
            cv.put("CompanyID", companyID);
            cv.put("UserID", userID);
            cv.put("DeviceID", deviceID);
            cv.put("ActionID", 2);
            cv.put("JSONAction", jsonObj.toString());
            cv.put("Uploaded", 0);
            cv.put("UpdatedOn", utcNow);
            cv.put("UpdatedBy", userID);

            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so a
            // failed audit row still lets the log line below be written.
            db.insert("MobileActions", null, cv);

            LogManager.PublishAndWrite(getClass().getSimpleName(), "onUpgrade", "*** Database has been updated from: " + String.valueOf(oldVersion) + " to " + String.valueOf(newVersion) + " version");

        } catch (Exception exNUpgrade) {
            // Published and not rethrown, so the framework treats the upgrade as successful and
            // does not call onUpgrade again for the same versions.
            ExceptionsManager.Publish(exNUpgrade, getClass().getSimpleName(), "onUpgrade");
        }
    }

    /**
     * Execute an Alter Sentence (so when the column/table name is bad it won't crash)
     *
     * @param db
     * @param sql
     */
    private void executeAlter(SQLiteDatabase db, String sql) {
        // Swallows every exception, not only ones caused by a bad column or table name. onCreate
        // uses it for SurveysCategories and MobileActions so that their CREATE cannot abort the
        // remaining table creation.
        try {
            db.execSQL(sql);
        } catch (Exception e) { }
    }

    /**
     * Drops each table that onCreate creates, plus ExternalFiles, then calls onCreate, which also
     * clears the default SharedPreferences. IF EXISTS keeps missing tables from raising errors. An
     * error in any DROP skips the remaining drops and onCreate; the error is only published.
     */
    @Override
    public void rebuildDatabase(SQLiteDatabase db) {
        try{

            // Drops all Existing Tables
            // ---------------------------------------------------------------------------------------------
            db.execSQL("DROP TABLE IF EXISTS [MOB_SyncObjects]");

            db.execSQL("DROP TABLE IF EXISTS [Companies]");
            db.execSQL("DROP TABLE IF EXISTS [Users]");
            db.execSQL("DROP TABLE IF EXISTS [UsersList]");
            db.execSQL("DROP TABLE IF EXISTS [Settings]");

            db.execSQL("DROP TABLE IF EXISTS [SurveysCategories]");
            db.execSQL("DROP TABLE IF EXISTS [Surveys]");
            db.execSQL("DROP TABLE IF EXISTS [SurveysAnswers]");
            db.execSQL("DROP TABLE IF EXISTS [BinaryResources]");

            db.execSQL("DROP TABLE IF EXISTS [Lists]");
            db.execSQL("DROP TABLE IF EXISTS [ListsDet]");
            db.execSQL("DROP TABLE IF EXISTS [MetaSearch]");

            db.execSQL("DROP TABLE IF EXISTS [LocationsTypes]");
            db.execSQL("DROP TABLE IF EXISTS [Locations]");
            db.execSQL("DROP TABLE IF EXISTS [TagsHistory]");

            db.execSQL("DROP TABLE IF EXISTS [Requests]");
            db.execSQL("DROP TABLE IF EXISTS [RequestsDetails]");

            db.execSQL("DROP TABLE IF EXISTS [GenericsMasters]");

            db.execSQL("DROP TABLE IF EXISTS [Inventories]");
            db.execSQL("DROP TABLE IF EXISTS [InventoriesTrans]");

            db.execSQL("DROP TABLE IF EXISTS [TempGroups]");

            db.execSQL("DROP TABLE IF EXISTS [AssetsTypes]");
            db.execSQL("DROP TABLE IF EXISTS [Assets]");

            db.execSQL("DROP TABLE IF EXISTS [ItemsTypes]");
            db.execSQL("DROP TABLE IF EXISTS [Items]");

            db.execSQL("DROP TABLE IF EXISTS [Messages]");
            db.execSQL("DROP TABLE IF EXISTS [Responses]");

            db.execSQL("DROP TABLE IF EXISTS [Exceptions]");
            db.execSQL("DROP TABLE IF EXISTS [MobileData]");
            db.execSQL("DROP TABLE IF EXISTS [ChangesLog]");

            db.execSQL("DROP TABLE IF EXISTS [UserStatus]");
            db.execSQL("DROP TABLE IF EXISTS [Friends]");
            db.execSQL("DROP TABLE IF EXISTS [DispatchStatus]");

            db.execSQL("DROP TABLE IF EXISTS [UsersWorkZones]");
            db.execSQL("DROP TABLE IF EXISTS [FormsAssignments]");
            db.execSQL("DROP TABLE IF EXISTS [ExternalFiles]");

            db.execSQL("DROP TABLE IF EXISTS [ModulePermissions]");

            db.execSQL("DROP TABLE IF EXISTS [MobileActions]");

            // Tracker
            db.execSQL("DROP TABLE IF EXISTS [Tracker]");
            db.execSQL("DROP TABLE IF EXISTS [TrackerSettings]");

            // Creates All Tables
            // ---------------------------------------------------------------------------------------------
            this.onCreate(db);

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "rebuildDatabase");
        }
    }

    /**
     * Called by the helper on a brand-new database file and by rebuildDatabase. All statements
     * share one try, so the first failing execSQL skips the remaining tables and the preference
     * clearing. Because that exception is only published, the helper still records version 62.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // Creates all objects Used During Sync Operations
            // ---------------------------------------------------------------------------------------------
            String sql = "CREATE TABLE [MOB_SyncObjects] ([ID] INTEGER PRIMARY KEY NOT NULL, [TableName] TEXT NOT NULL, [MappedColumns] TEXT NOT NULL, [FilterToApply] TEXT NOT NULL DEFAULT '', [SetAsUploaded] TEXT NOT NULL DEFAULT '', [ExecOrder] INTEGER NOT NULL DEFAULT 0, [ExecuteOn] TEXT NOT NULL DEFAULT '', [RepositoryID] INTEGER NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER NOT NULL DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            // Holds the sync configuration rows: which table, which mapped columns, filter and
            // execution order. Its columns match what onUpgrade adds for RepositoryID and
            // SetAsUploaded.
            db.execSQL(sql);

            // Creates Tables Used for Init/Login
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Companies] ([ID] INTEGER PRIMARY KEY NOT NULL, [Name] TEXT NOT NULL, [Enabled2FA] INTEGER NOT NULL DEFAULT 0, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER NOT NULL DEFAULT 1, [UpdatedOn] TEXT NOT NULL)";
            // Enabled2FA is present from the start here, which is why the 62 block in onUpgrade is
            // needed only for older files.
            db.execSQL(sql);

            sql = "CREATE TABLE [Users] ([ID] INTEGER PRIMARY KEY NOT NULL, [GUID] TEXT NULL, [CompanyID] INTEGER NOT NULL, [FirstName] TEXT NOT NULL, [LastName] TEXT NOT NULL DEFAULT '', [Email] TEXT NOT NULL DEFAULT '', [Login] TEXT NOT NULL DEFAULT '', [Password] TEXT NOT NULL DEFAULT '', [Token] TEXT NOT NULL DEFAULT '', [UserType] INTEGER NOT NULL, [UTCCode] TEXT NOT NULL, [OffsetTime] INTEGER NOT NULL DEFAULT 0, [DefaultLanguage] TEXT NOT NULL, [DistanceUnit] TEXT NULL, [StatusID] INTEGER NULL, [GroupID] INTEGER DEFAULT 0, [DivisionID] INTEGER DEFAULT 0, [Active] INTEGER DEFAULT 1, [WorkZoneID] INTEGER NULL, [ForceOnlineLogin] INTEGER NOT NULL DEFAULT 0, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            sql = "CREATE TABLE [UsersList] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL, [OwnerID] INTEGER NOT NULL, [FirstName] TEXT NOT NULL, [LastName] TEXT NOT NULL, [Email] TEXT NOT NULL DEFAULT '', [Token] TEXT NOT NULL DEFAULT '', [UTCCode] TEXT NOT NULL, [OffsetTime] INTEGER NOT NULL DEFAULT 0, [DefaultLanguage] TEXT NOT NULL, [DistanceUnit] TEXT NULL, [Active] INTEGER DEFAULT 1, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // The composite key (SettingID, CompanyID, UserID) allows one value per setting per
            // company and user. For example, FIRSTSYNC with 0 and 0 can exist only once.
            sql = "CREATE TABLE [Settings]" +
                    "([SettingID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL, [UserID] INTEGER NOT NULL, [DeviceID] TEXT NULL" +
                    ", [Value] TEXT NULL, [Value1] TEXT NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL" +
                    ",PRIMARY KEY (SettingID, CompanyID, UserID))";
            db.execSQL(sql);

            // Registers Initial FirstSync Operation
            // ---------------------------------------------------------------------------------------------
            this.RequestFirstSync(db);

            // Creates Tables Used for Forms/Answers/Resources
            // ---------------------------------------------------------------------------------------------

            sql = "CREATE TABLE [SurveysCategories] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NULL, [Name] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            // Goes through executeAlter, so a failure here is swallowed instead of aborting the
            // Surveys and later tables.
            this.executeAlter(db, sql);

            // Keyed by (GUID, CompanyID). DeviceMaintType and DeviceMaintValue drive the timed
            // removal of answers in Maintenance.
            sql = "CREATE TABLE [Surveys] ([GUID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL, [LocationTypeGUID] TEXT NULL, [HasAsset] INTEGER DEFAULT 0, [AssetTypeGUID] TEXT NULL, [CategoryGUID] TEXT NULL, [JSONProperties] TEXT NOT NULL DEFAULT '', [JsonBranding] TEXT NULL, [Title] TEXT NOT NULL DEFAULT '', [Description] TEXT NULL, [JSONQuestions] TEXT NULL, [JSONDescriptors] TEXT NULL, [VersionID] INTEGER NULL, [DeviceMaintType] INTEGER NULL, [DeviceMaintValue] INTEGER NULL, [ZPLTemplate] TEXT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL,PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            // Uploaded defaults to 0, so new answers start as pending upload. Maintenance removes
            // them only after something sets Uploaded to 1.
            sql = "CREATE TABLE [SurveysAnswers] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [SurveyGUID] TEXT NOT NULL, [SurveyVersionID] INTEGER NULL, [LocationGUID] TEXT NULL, [AssetGUID] TEXT NULL" +
                    ", [AssignedTo] INTEGER NULL, [ForwardTo] INTEGER NULL, [Scheduled] INTEGER NULL, [Entity] INTEGER NULL" +
                    ", [RefID1] TEXT NULL, [RefID2] TEXT NULL" +
                    ", [TagHolderGUID] TEXT NULL, [JSONAnswers] TEXT NOT NULL DEFAULT '[]', [JSONActions] TEXT NULL, [JSONTitle] TEXT NULL, [TagUID] TEXT NOT NULL DEFAULT ''" +
                    ", [StatusID] INTEGER NULL, [DispatchStatusID] INTEGER NOT NULL DEFAULT 0, [DurationMins] INTEGER NULL" +
                    ", [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL, [Accuracy] NUMERIC(10,2) NULL, [Provider] TEXT NULL" +
                    ", [Address1] TEXT NULL, [City] TEXT NULL, [State] TEXT NULL, [PostalCode] TEXT NULL, [CountryCode] TEXT NULL" +
                    ", [GpsTime] TEXT NULL, [DueDate] TEXT NULL, [DueTime] TEXT NULL" +
                    ", [CompanyStatusID] INTEGER NULL, [TimerDateIni] TEXT NULL, [TimerUsedSecs] TEXT NULL" +
                    ", [ParentGUID] TEXT NULL, [ParentEntity] INTEGER NULL, [IsDraft] INTEGER NOT NULL DEFAULT 0" +
                    ", [CreatedOn] TEXT NULL, [CreatedBy] INTEGER NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 0" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Carries every column that onUpgrade adds to BinaryResources from 39 through 60. A
            // fresh install therefore ends up with the same columns as a fully upgraded one.
            sql = "CREATE TABLE [BinaryResources] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [Binary] TEXT NULL, [LocalPath] TEXT NULL, [TypeID] INTEGER NOT NULL" +
                    ", [Entity] TEXT NOT NULL, [RefID1] TEXT NOT NULL, [RefID2] TEXT NULL, [AddInfo1] TEXT NULL" +
                    ", [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL, [Accuracy] NUMERIC(10,2) NULL, [Provider] TEXT NULL" +
                    ", [GpsDate] TEXT NULL, [Exported] INTEGER DEFAULT 0" +
                    ", [RepositoryID] INTEGER NULL, [RepositoryFolder] TEXT NULL, [FileName] TEXT NULL, [Extension] TEXT NULL, [SizeBytes] NUMERIC(10, 0) NULL" +
                    ", [Attempts] INTEGER DEFAULT 0, [TransferID] INTEGER NULL, [TransferState] TEXT NULL, [TransferStateOn] INTEGER DEFAULT 0, [BytesTransferred] NUMERIC(10, 0) NULL, [BytesTotal] NUMERIC(10, 0) NULL" +
                    ", [IsDraft] INTEGER NOT NULL DEFAULT 0, [SurveyAnswerGUID] TEXT NULL" +
                    ", [CreatedOn] INTEGER NOT NULL, [CreatedBy] INTEGER NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 0" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for Generic Lists
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Lists] ([GUID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [Name] TEXT NULL" +
                    ", [JSONProperties] TEXT NOT NULL DEFAULT '', [JSONFields] TEXT NULL, [JSONDescriptors] TEXT NULL" +
                    ", [ParentID] INTEGER NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL" +
                    ",PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            // ListsDet rows can point back at an answer through SurveyAnswerGUID. Maintenance uses
            // that link to remove uploaded rows whose answer no longer exists.
            sql = "CREATE TABLE [ListsDet] ([GUID] TEXT NOT NULL, [ListGUID] TEXT NOT NULL, [LocationGUID] TEXT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [Name] TEXT NOT NULL DEFAULT '', [JSONValues] TEXT NULL" +
                    ", [JSONTitle] TEXT NULL, [TagUID] TEXT NOT NULL DEFAULT '', [ParentGUID] TEXT NULL, [ParentFieldID] TEXT NULL, [ParentValue] TEXT NULL, [AssetGUID] TEXT NULL, [ItemGUID] TEXT NULL" +
                    ", [ListDetGUID] TEXT NULL, [ListDetName] TEXT NULL" +
                    ", [SurveyAnswerGUID] TEXT NULL, [FieldID] TEXT NULL" +
                    ", [IsDraft] INTEGER NOT NULL DEFAULT 0, [CreatedOn] TEXT NULL, [CreatedBy] INTEGER DEFAULT 0" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 1" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL, PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            // Creates Tables Used for MetaSearch
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [MetaSearch]" +
                    "([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [Entity] INTEGER NOT NULL, [EntityGUID] TEXT NOT NULL, [SearchKey] TEXT NOT NULL, [Type] TEXT NOT NULL" +
                    ", [CreatedOn] TEXT NULL, [CreatedBy] INTEGER DEFAULT 0" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [IsDraft] INTEGER NOT NULL DEFAULT 0, [SurveyAnswerGUID] TEXT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for Locations Module
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [LocationsTypes] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [Name] TEXT NOT NULL, [EntityType] INTEGER NULL, [JSONFields] TEXT NULL, [JSONDescriptors] TEXT NULL, [JSONProperties] TEXT NULL, [IsDeleted] INTEGER NOT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            sql = "CREATE TABLE [Locations] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [LocationTypeGUID] TEXT NULL, [WorkZoneID] INTEGER NULL, [Name] TEXT NOT NULL" +
                    ", [ContactName] TEXT NULL, [Email] TEXT NULL, [Phone] TEXT NULL, [Fax] TEXT NULL" +
                    ", [Address1] TEXT NOT NULL DEFAULT '', [Address2] TEXT NOT NULL DEFAULT '', [City] TEXT NOT NULL DEFAULT '', [State] TEXT NOT NULL DEFAULT '', [PostalCode] TEXT NOT NULL DEFAULT '', [CountryCode] TEXT NOT NULL DEFAULT ''" +
                    ", [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL, [Accuracy] NUMERIC(10,2) NULL, [Provider] TEXT NULL" +
                    ", [DeviceLat] NUMERIC(10,8) NULL, [DeviceLng] NUMERIC(10,8) NULL, [DeviceAcc] NUMERIC(10,2) NULL, [DeviceProv] TEXT NULL" +
                    ", [JSONValues] TEXT NULL, [JSONPaths] TEXT NULL" +
                    ", [CosLat] REAL NULL, [CosLng] REAL NULL, [SinLat] REAL NULL, [SinLng] REAL NULL" +
                    ",[TagUID] TEXT NULL, [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 1" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            sql = "CREATE TABLE [TagsHistory] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL, [TagUID] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for Requests Module
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Requests] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [Number] TEXT NOT NULL, [Status] INTEGER NOT NULL DEFAULT 0, [JSONFields] TEXT NOT NULL DEFAULT '', [CreatedBy] INTEGER NULL, [CreatedOn] TEXT NULL, [IsDeleted] INTEGER NOT NULL DEFAULT 0, [DeletedBy] INTEGER NULL, [DeletedOn] TEXT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            sql = "CREATE TABLE [RequestsDetails] ([GUID] TEXT PRIMARY KEY NOT NULL, [RequestGUID] TEXT NOT NULL, [EntryType] INTEGER NOT NULL DEFAULT 0, [Location] TEXT NULL, [Description] TEXT NULL, [TagUID] TEXT NULL, [IsDeleted] INTEGER DEFAULT 0, [DeletedBy] INTEGER NULL, [DeletedOn] TEXT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for Generic Masters
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [GenericsMasters]" +
                    "([ID] INTEGER PRIMARY KEY NOT NULL" +
                    ", [MasterID] TEXT NOT NULL" +
                    ", [CompanyID] INTEGER NOT NULL DEFAULT 0" +
                    ", [Value] TEXT NULL" +
                    ", [PropertyName] TEXT NULL, [Value1] TEXT NULL, [Value2] TEXT NULL, [Value3] TEXT NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for Inventories
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Inventories] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [LocationGUID] TEXT NULL, [AnswerGUID] TEXT NULL, [FieldID] TEXT NULL, [JSONValues] TEXT NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 1" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            sql = "CREATE TABLE [InventoriesTrans] ([GUID] TEXT PRIMARY KEY NOT NULL" +
                    ", [AnswerGUID] TEXT NULL, [FieldID] TEXT NULL, [ListDetGUID] TEXT NULL" +
                    ", [JSONTrans] INTEGER NULL, [CreatedOn] TEXT NULL, [CreatedBy] INTEGER DEFAULT 0" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL" +
                    ", [Uploaded] INTEGER DEFAULT 1" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Temp Groups Table
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [TempGroups] ([Entity] TEXT NULL, [EntityGUID] TEXT NULL, [Value] TEXT NULL)";
            db.execSQL(sql);

            // Creates Assets/Items Tables
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [AssetsTypes] ([GUID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL, [Name] TEXT NOT NULL, [JSONFields] TEXT NULL, [JSONDescriptors] TEXT NULL, [JSONProperties] TEXT NULL, [IsDeleted] INTEGER NOT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL, PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            sql = "CREATE TABLE [Assets] ([GUID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [AssetTypeGUID] TEXT NOT NULL, [LocationGUID] TEXT NULL, [Name] TEXT NOT NULL" +
                    ", [Make] TEXT NOT NULL DEFAULT '', [Model] TEXT NOT NULL DEFAULT '', [SerialNumber] TEXT NOT NULL DEFAULT ''" +
                    ", [Description] TEXT NULL" +
                    ", [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL" +
                    ", [JSONValues] TEXT NULL, [JSONTitle] TEXT NULL, [TagUID] TEXT NULL" +
                    ", [PathID] TEXT NULL, [Path] TEXT NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 1" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL, PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            sql = "CREATE TABLE [ItemsTypes] ([GUID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL, [Name] TEXT NOT NULL, [JSONFields] TEXT NULL, [JSONDescriptors] TEXT NULL, [JSONProperties] TEXT NULL, [IsDeleted] INTEGER NOT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL, PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            sql = "CREATE TABLE [Items] ([GUID] TEXT NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [ItemTypeGUID] TEXT NOT NULL, [Name] TEXT NOT NULL, [Price] NUMERIC(18,2) NULL, [Cost] NUMERIC(18,2) NULL, [Description] TEXT NULL" +
                    ", [JSONValues] TEXT NULL, [JSONTitle] TEXT NULL, [TagUID] TEXT NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 1" +
                    ",[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL, PRIMARY KEY (GUID, CompanyID))";
            db.execSQL(sql);

            // Creates Tables Used for User's Live
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [DispatchStatus] ([ID] INTEGER PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [Name] TEXT NULL, [BaseStatusID] INTEGER NOT NULL, [SAStatusID] INTEGER NULL, [IconID] INTEGER NULL, [Color] TEXT NULL, [IsCompleted] INTEGER DEFAULT 0, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Logs Tables Used for Exceptions
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Exceptions] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL" +
                    ", [ErrorCode] TEXT NULL, [Source] TEXT NULL, [Method] TEXT NULL, [ClassName] TEXT NULL, [Message] TEXT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tracker Tables Used for Queue Process/Settings
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Tracker] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NULL" +
                    ", [EventID] INTEGER NOT NULL, [Speed] NUMERIC(10, 2) NULL, [Heading] NUMERIC(10, 2) NULL" +
                    ", [Latitude] NUMERIC(10, 8) NOT NULL, [Longitude] NUMERIC(10, 8) NOT NULL, [Accuracy] NUMERIC(10, 2) NULL, [Provider] INTEGER NOT NULL" +
                    ", [EventDate] NUMERIC(10, 0) NULL, [Message] TEXT NOT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [CreatedOn] TEXT NOT NULL) ";
            db.execSQL(sql);

            sql = "CREATE TABLE [TrackerSettings]" +
                    "([SettingID] TEXT NOT NULL, [Value] TEXT NULL, [Value1] TEXT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL,PRIMARY KEY (SettingID))";
            db.execSQL(sql);

            // Creates Tables Used for Extra Info / External Files
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [MobileData] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL" +
                    ", [TypeID] INTEGER NOT NULL, [Value] TEXT NOT NULL, [Value1] TEXT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for User-Status
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [UserStatus]" +
                    "([ID] INTEGER PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL" +
                    ", [Name] TEXT NOT NULL, [IconID] INTEGER NULL, [BaseStatusID] INTEGER NOT NULL" +
                    ", [IsDeleted] INTEGER NOT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Table Used for Changes Log
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [ChangesLog]" +
                    "([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL" +
                    ", [Entity] INTEGER NULL, [EntityID] INTEGER NOT NULL, [EntityGUID] TEXT NULL, [ColumnName] TEXT NOT NULL" +
                    ", [OldValue] TEXT NULL, [NewValue] TEXT NULL" +
                    ", [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL, [Accuracy] NUMERIC(10,2) NULL, [Provider] TEXT NULL" +
                    ", [GpsTime] TEXT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for User's Friends
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Friends]" +
                    "([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL, [FriendID] INTEGER NOT NULL, [FriendName] TEXT NULL, [StatusID] INTEGER NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [DeletedOn] TEXT NULL, [DeletedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Tables Used for Messaging (messages received, and the user's responses)
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [Messages] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [MessageTypeID] INTEGER NOT NULL DEFAULT 0" +
                    ", [FromUserID] INTEGER NULL, [FromUserName] TEXT NOT NULL, [ToUserID] INTEGER NOT NULL, [Subject] TEXT NULL, [Message] TEXT NOT NULL DEFAULT '', [StatusID] INTEGER NOT NULL DEFAULT 0" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            sql = "CREATE TABLE [Responses] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NOT NULL, [MessageGUID] TEXT NOT NULL, [TypeID] INTEGER NOT NULL, [Message] TEXT NULL" +
                    ", [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL, [Accuracy] NUMERIC(10,2) NULL, [Provider] TEXT NULL, [GpsTime] TEXT NULL" +
                    ", [Uploaded] INTEGER DEFAULT 0,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Table Used for UsersWorkZones
            sql = "CREATE TABLE [UsersWorkZones] ([ID] INTEGER PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [UserID] INTEGER NULL" +
                    ", [WorkZoneID] INTEGER NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Creates Table Used for Forms'/Users' Assignments
            sql = "CREATE TABLE [FormsAssignments] ([GUID] TEXT PRIMARY KEY NOT NULL, [SurveyGUID] NULL, [UserID] INTEGER NULL" +
                    ", [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
                db.execSQL(sql);

            // Creates Table Used for Module Permissions
            // ---------------------------------------------------------------------------------------------
            sql = "CREATE TABLE [ModulePermissions] ([ID] INTEGER PRIMARY KEY NOT NULL, [ModuleID] INTEGER NOT NULL, [UserID] TEXT NOT NULL, [ModuleKey] TEXT NOT NULL, [PermissionCode] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            db.execSQL(sql);

            // Like SurveysCategories, goes through executeAlter so a failure cannot skip the
            // preference clearing that follows.
            sql = "CREATE TABLE [MobileActions] ([GUID] TEXT PRIMARY KEY NOT NULL, [AppID] INTEGER NOT NULL, [CompanyID] INTEGER NULL, [UserID] INTEGER NULL, [DeviceID] TEXT NOT NULL, [ActionID] INTEGER NOT NULL, [JSONAction] TEXT NULL, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            this.executeAlter(db, sql);

            // Cleans Settings
            // ---------------------------------------------------------------------------------------------
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();

        }catch (Exception eCreate) {
            ExceptionsManager.Publish(eCreate, getClass().getSimpleName(), "onCreate");
        }
    }

    /**
     * Registers initial sync process for a new installation
     * @param db
     * @return
     */
    private boolean RequestFirstSync(SQLiteDatabase db) {
        // Inserts a FIRSTSYNC setting with Value "0", CompanyID 0 and UserID 0. It returns true
        // only when insert gives a row id rather than -1. An existing FIRSTSYNC row for 0 and 0
        // breaks the Settings primary key and yields false; any other exception is swallowed and
        // also yields false.
        boolean result = false;
        try{
            String utcNow = DateTimeFunctions.GetUTCDateTimeAsString();

            ContentValues cv = new ContentValues();
            cv.put("SettingID", "FIRSTSYNC");
            cv.put("CompanyID", 0);
            cv.put("UserID", 0);
            cv.put("Value", "0");
            cv.put("Uploaded", 1);
            cv.put("UpdatedOn", utcNow);

            if (db.insert("Settings", null, cv) != -1)
                result = true;

        } catch ( Exception ignore) {
        }
        return result;
    }

    /**
     * Each cleanup section has its own try, so one failing section does not skip the others. The
     * method returns false only when something outside those sections throws, such as the Registry
     * or time lookups at the top. Sections run in order: old exceptions, timed answer removal,
     * purging of deleted and orphaned rows, exported binaries, registration of unknown files, then
     * the tracker trim.
     */
    @Override
    public boolean Maintenance(SQLiteDatabase db) {
        boolean result = true;
        try{

            // Gets current user, company and time
            // ----------------------------------------------------------------------------------
            Registry registry = Registry.GetInstance();
            int userID = registry.GetAttributeAsInt("UserID");
            int companyID = registry.GetAttributeAsInt("CompanyID");

            String utcNow = DateTimeFunctions.GetUTCDateTimeAsString();

            // Removes logged exceptions older than 8 hours
            // ----------------------------------------------------------------------------------
            try{
                // 8 hours is 480 minutes, which is 480 * 60 * 1000 = 28,800,000 ms, well within
                // int range. Rows whose UpdatedOn is at or before that instant are removed.
                int cutoffMinutes = 8 * 60;
                db.delete("Exceptions", "Datetime(UpdatedOn) <= Datetime(?)", new String[] {DateTimeFunctions.GetDateAsString(System.currentTimeMillis() - cutoffMinutes * 60 * 1000) });
            } catch (Exception e2) {
            }

            // Removes Surveys Answers Based on Device-Autocancel Configuration
            // ----------------------------------------------------------------------------------
            try {
                // Picks answers that are uploaded, not deleted and have DispatchStatusID 3, and
                // whose survey has a positive DeviceMaintValue. The unit comes from
                // DeviceMaintType: 1 is minutes, 2 is hours and 3 is days; any other type never
                // matches. For example, type 2 with value 24 selects an answer last updated more
                // than 24 hours ago. datetime('now') is UTC, so UpdatedOn is compared as UTC.
                String sqlQ = "SELECT GUID, StatusID FROM SurveysAnswers WHERE GUID IN(" +
                        "SELECT sa.GUID FROM Surveys s" +
                        " INNER JOIN SurveysAnswers sa ON sa.SurveyGUID = s.GUID" +
                        " WHERE sa.Uploaded = 1 AND sa.DispatchStatusID = 3 AND s.DeviceMaintValue > 0 AND sa.IsDeleted = 0 AND (" +
                        "(s.DeviceMaintType = 1 AND datetime(sa.UpdatedOn, '+'|| s.DeviceMaintValue ||' minutes'  ) < datetime('now'))" +
                        " OR(s.DeviceMaintType = 2 AND datetime(sa.UpdatedOn, '+'|| s.DeviceMaintValue ||' hours'  ) < datetime('now'))" +
                        " OR(s.DeviceMaintType = 3 AND datetime(sa.UpdatedOn, '+'|| s.DeviceMaintValue ||' days'  ) < datetime('now'))" +
                        "))";

                Cursor cur = db.rawQuery(sqlQ, null);
                if (cur != null) {
                    // Results are copied into a JSON array and the cursor is closed before any
                    // delete. DeleteAnswer therefore never changes SurveysAnswers while a cursor
                    // on it is still open.
                    JSONArray jarrResults = new JSONArray();
                    while (cur.moveToNext()) {
                        JSONObject Item = new JSONObject();
                        Item.put("GUID", cur.getString(cur.getColumnIndex("GUID")));
                        Item.put("StatusID", cur.getString(cur.getColumnIndex("StatusID")));
                        jarrResults.put(Item);
                    }
                    cur.close();

                    if (jarrResults.length() > 0) {
                        daSurveys daSurveys = new daSurveys();

                        for (int i = 0; i < jarrResults.length(); i++) {
                            JSONObject Item = jarrResults.getJSONObject(i);
                            // StatusID is read as a string and converted by getInt. A NULL
                            // StatusID leaves the key out, so getInt throws, the catch below ends
                            // the loop, and the remaining answers wait for the next run. The value
                            // 6 is passed as the third argument of DeleteAnswer for every answer.
                            daSurveys.DeleteAnswer(Item.getString("GUID"), Item.getInt("StatusID"), 6, null);
                        }
                    }
                }

            } catch (Exception policyEx) {
                ExceptionsManager.Publish(policyEx, getClass().getSimpleName(), "Maintenance.Policy", false);
            }

            // Removes Marked As Deleted Data That has been Uploaded
            // ----------------------------------------------------------------------------------
            try {
                // Removes answers only after they are uploaded: those marked deleted, and those
                // that have a ForwardTo target.
                db.delete("SurveysAnswers", "IsDeleted = 1 AND Uploaded = 1", null);
                db.delete("SurveysAnswers", "Uploaded = 1 AND ForwardTo IS NOT NULL", null);
                db.delete("FormsAssignments", "IsDeleted = 1", null);

                // The survey purge runs only when both the user and the company ID differ from -1.
                if (userID != -1 && companyID != -1) {
                    // Keeps only this company's surveys that appear in a non-deleted assignment
                    // for a non-deleted user. Under SQL NOT IN rules, a NULL SurveyGUID among
                    // qualifying assignments makes the test NULL for every survey, and nothing is
                    // deleted.
                    db.execSQL("DELETE FROM Surveys WHERE CompanyID = " + String.valueOf(companyID) + " AND NOT GUID IN(SELECT fa.SurveyGUID FROM FormsAssignments fa WHERE fa.UserID IN(SELECT u.ID FROM Users u WHERE u.IsDeleted <> 1) AND fa.IsDeleted <> 1)");
                }

                // Removes Answers whose Survey does not Exist, and Answers-Children whose Answer does not Exist
                // ----------------------------------------------------------------------------------
                db.execSQL("DELETE FROM SurveysAnswers WHERE Uploaded = 1 AND NOT SurveyGUID IN(SELECT GUID FROM Surveys)");

                // Parents are removed first: surveys, then answers whose survey is gone. Children
                // of answers deleted earlier in this same run are therefore caught now and not
                // left for the next run.
                db.execSQL("DELETE FROM MetaSearch WHERE Uploaded = 1 AND Entity = 9 AND NOT EntityGUID IN(SELECT GUID FROM SurveysAnswers)");
                // COALESCE(..., '') <> '' keeps rows with a NULL or empty link out of the purge.
                // Only rows that name an answer, and that answer is missing, are removed.
                db.execSQL("DELETE FROM Inventories WHERE Uploaded = 1 AND COALESCE(AnswerGUID, '') <> '' AND NOT AnswerGUID IN(SELECT GUID FROM SurveysAnswers)");
                db.execSQL("DELETE FROM ListsDet WHERE Uploaded = 1 AND COALESCE(SurveyAnswerGUID, '') <> '' AND NOT SurveyAnswerGUID IN(SELECT GUID FROM SurveysAnswers)");
                // Removes every uploaded MobileData row, with no age or owner condition.
                db.execSQL("DELETE FROM MobileData WHERE Uploaded = 1");

                db.delete("UsersWorkZones", "IsDeleted = 1", null);
                db.delete("Locations", "IsDeleted = 1", null);
                db.delete("UsersList", "IsDeleted = 1", null);

                // Removes uploaded MobileActions, including upgrade and permission audit rows once
                // the sync has marked them sent.
                db.execSQL("DELETE FROM MobileActions WHERE Uploaded = 1");

            } catch (Exception noError){
                ExceptionsManager.Publish(noError, getClass().getSimpleName(), "Maintenance.SurveysAnswers", false);
            }

            // Removes exported binary resources
            // ----------------------------------------------------------------------------------
            try {
                // Targets rows that are both uploaded and exported, and whose UpdatedOn is more
                // than 15 days old. For example, a row updated on the 1st at noon qualifies after
                // noon on the 16th.
                int cutoffDays = 15; // Days

                // COALESCE turns a NULL LocalPath into '', which lets the equals("") test below
                // skip the file step for such rows.
                String sqlQ = "SELECT GUID, COALESCE(LocalPath, '') as LocalPath"
                        + " FROM BinaryResources"
                        + " WHERE Uploaded = 1 AND Exported = 1"
                        + " AND datetime(UpdatedOn, '+'|| " + cutoffDays + " ||' days'  ) < datetime('now') ";

                Cursor cur = db.rawQuery(sqlQ, null);
                if (cur != null) {
                    JSONArray jarrResults = new JSONArray();
                    while (cur.moveToNext()) {
                        JSONObject Item = new JSONObject();
                        Item.put("GUID", cur.getString(cur.getColumnIndex("GUID")));
                        Item.put("LocalPath", cur.getString(cur.getColumnIndex("LocalPath")));
                        jarrResults.put(Item);
                    }
                    cur.close();

                    if (jarrResults.length() > 0) {
                        for (int i = 0; i < jarrResults.length(); i++) {
                            JSONObject Item = jarrResults.getJSONObject(i);

                            // Removes Item
                            db.delete("BinaryResources", "GUID = ?", new String[] { Item.getString("GUID") });

                            // Deletes File
                            if (!Item.getString("LocalPath").equals("")) {
                                // The database row is deleted first, and the file only if its path
                                // is non-empty and exists. A file that cannot be deleted stays on
                                // disk with no row pointing at it.
                                File file = new File(Item.getString("LocalPath"));
                                if (file.exists())
                                    file.delete();
                            }
                        }
                    }
                }

            } catch (Exception ignore) { }

            // Search and Registers as Resources files that not exists in table
            // ----------------------------------------------------------------------------------
            try {
                // listFiles returns null when the directory is missing or unreadable. The length
                // access then throws, the catch swallows it, and no files are registered.
                File directory = new File(Registry.BINARIES_DIR);
                File[] files = directory.listFiles();

                String sql;
                JSONArray jarrResults = new JSONArray();
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getName();

                    // LIKE '%name%' counts any row whose path contains the file name as a
                    // substring, so "a.jpg" is also matched by a path ending in "ba.jpg". Any '%'
                    // or '_' in a file name acts as a wildcard.
                    sql = "SELECT COUNT(1) Qtty FROM BinaryResources WHERE [LocalPath] LIKE ?";

                    Cursor cur = db.rawQuery(sql, new String[] { "%" + fileName + "%" });
                    try {
                    if (cur != null && cur.moveToNext()) {

                        // Only unregistered files whose name contains a dot are taken. The GUID is
                        // the text before the first dot and the extension the text after it. For
                        // example, "abc.tar.gz" yields GUID "abc" and extension "tar", while
                        // "README" is skipped.
                        if (cur.getInt(cur.getColumnIndex("Qtty")) == 0 && fileName.split("\\.").length > 1){
                            String[] fparts = fileName.split("\\.");

                            JSONObject Item = new JSONObject();
                            Item.put("GUID", fparts[0]);

                            // The match ignores case, so "MP4" also maps to 3 and "amr" maps to 5.
                            // Every other extension keeps TypeID 1.
                            int typeID = 1;
                            switch (fparts[1].toLowerCase()) {
                                case "mp4":
                                    typeID = 3;
                                    break;

                                case "amr":
                                    typeID = 5;
                                    break;
                            }

                            Item.put("Extension", fparts[1]);
                            Item.put("FileName", fileName);
                            Item.put("LocalPath", files[i].getPath());
                            Item.put("TypeID", typeID);

                            jarrResults.put(Item);
                        }
                    }

                    } finally {
                        cur.close();
                    }
                }

                // Register data in DB
                // ----------------------------------------------------------------------------------
                if (jarrResults.length() > 0) {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < jarrResults.length(); i++) {
                        JSONObject Item = jarrResults.getJSONObject(i);

                        // Rows are registered with Entity "Undefined", empty references and
                        // Uploaded 0, so they queue for upload. GUID is the primary key, so a
                        // second file with the same base name, such as "x.jpg" after "x.png",
                        // fails and insert returns -1.
                        cv = new ContentValues();
                        cv.put("GUID", Item.getString("GUID"));
                        cv.put("CompanyID", companyID);
                        cv.put("Entity", "Undefined");
                        cv.put("RefID1", "");
                        cv.put("RefID2", "");
                        cv.put("LocalPath", Item.getString("LocalPath"));
                        cv.put("Extension", Item.getString("Extension"));
                        cv.put("FileName", Item.getString("FileName"));
                        cv.put("RepositoryFolder", "");
                        cv.put("Exported", 0);
                        cv.put("TypeID", Item.getInt("TypeID"));
                        cv.put("AddInfo1", "");
                        cv.put("CreatedOn", utcNow);
                        cv.put("CreatedBy", userID);
                        cv.put("Uploaded", 0);
                        cv.put("UpdatedOn", utcNow);

                        if (db.insert("BinaryResources", null, cv) > 0)
                            Item.put("Processed", true);
                    }
                }

            } catch (Exception ignore) { }

            // Executes Maintenance on Resources
            // ----------------------------------------------------------------------------------
            // Tracker
            // ----------------------------------------------------------------------------------
            try {
                // Keeps at most MaxCircularBuffer tracker rows behind the agent's last message ID.
                // For example, if lastMessageID were 1200 and the buffer 1000, rows with ID below
                // 200 would go. Nothing is deleted when the difference is zero or negative, or
                // when there is no agent or no message yet.
                GpsAgent gpsAgent = GpsAgent.GetInstance();

                if (gpsAgent != null && gpsAgent.lastMessageID > 0) {
                    // Keeps only the last MaxCircularBuffer tracker records
                    long lastMessageIDOnQueueToDelete = gpsAgent.lastMessageID - GpsAgent.Settings.MaxCircularBuffer;

                    if (lastMessageIDOnQueueToDelete > 0)
                        db.delete("Tracker", "ID < ?", new String[] {String.valueOf(lastMessageIDOnQueueToDelete)});
                }

            } catch (Exception e) {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "Maintenance.Tracker", false);
            }

        } catch (Exception e) {
            // Reached only when something outside the per-section tries throws. The result becomes
            // false, but the exception is published and not rethrown.
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Maintenance", false);
            result = false;
        }

        return result;
    }

    /**
     * Copies the live database file byte for byte into TEMP_DIR as
     * Elledor_<deviceID>_<millis>.sqlite and returns the copy's absolute path. An IOException is
     * printed and leaves the result as "". Any other exception goes to PublishThrow.
     */
    @Override
    public String ExportDatabase(SQLiteDatabase db) throws Exception {
        String result = "";
        try{
            Registry registry = Registry.GetInstance();
            String deviceID = registry.GetDeviceIdentification();

            // The database file of this user of the device (/data/data/<package>/databases/Elledor
            // for the device's first user).
            File currentDB = registry.getDatabasePath(dbName);
            File exportDB = new File(Registry.TEMP_DIR, dbName + "_" + deviceID + "_" + String.valueOf(System.currentTimeMillis()) + ".sqlite");

            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(currentDB).getChannel();
                dst = new FileOutputStream(exportDB).getChannel();

                // Transfers src.size() bytes starting at position 0 of the destination. The
                // destination is a new, empty file, so the copy starts at its beginning.
                dst.transferFrom(src, 0, src.size());

                // The channels are closed before the path is recorded so the copy is complete when
                // returned. Closing them again in finally has no effect on a channel that is
                // already closed.
                src.close();
                dst.close();

                result = exportDB.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (src != null) try { src.close(); } catch (IOException ignore) { }
                if (dst != null) try { dst.close(); } catch (IOException ignore) { }
            }

        } catch (Exception uncaught){
            ExceptionsManager.PublishThrow(uncaught, getClass().getSimpleName(), "ExportDB");
        }

        return result;

    }

    /**
     * Closes the given connection first so no handle is open on the file while it is overwritten.
     * FileOutputStream truncates the current database before the source bytes are copied in.
     * Opening and closing the helper afterwards makes SQLiteOpenHelper read the imported file's
     * version and run onUpgrade when that version is below 62. The method returns true only when
     * both the copy and that reopen succeed; an IOException leaves it false.
     */
    @Override
    public boolean ImportDatabase(SQLiteDatabase db, String sourceDBFile) throws Exception {
        boolean result = false;

        try {
            db.close();

            Environment.getExternalStorageDirectory();
            Registry registry = Registry.GetInstance();

            File currentDB = registry.getDatabasePath(dbName);
            File importDB = new File(sourceDBFile);

            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(importDB).getChannel();
                dst = new FileOutputStream(currentDB).getChannel();

                dst.transferFrom(src, 0, src.size());

                src.close();
                dst.close();

                // Running this reopen after the copy means any schema upgrade for an older
                // imported file happens now, before the method reports success.
                this.getWritableDatabase().close();

                result = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (src != null) try { src.close(); } catch (IOException ignore) { }
                if (dst != null) try { dst.close(); } catch (IOException ignore) { }
            }

        } catch (Exception uncaught){
            ExceptionsManager.PublishThrow(uncaught, getClass().getSimpleName(), "ImportDatabase");
        }

        return result;
    }

    /**
     * Fix Permissions Table Issue
     */
    public void fixIssue_Permissions(SQLiteDatabase db) {
        // Checks that ModulePermissions can be queried by ID. If the table is missing or has no ID
        // column, rawQuery fails while compiling the statement and the catch recreates the table.
        // An existing table that has the column passes whether or not it holds rows, and is left
        // as it is.
        Cursor cur = null;
        try{
            cur = db.rawQuery("SELECT 1 as hasPermissions FROM ModulePermissions WHERE ID = 0 LIMIT 1", null);
            if (cur != null) cur.moveToFirst();

        } catch (Exception err) {

            try {
                // The cursor is non-null here only if moveToFirst threw. It is closed before its
                // table is dropped.
                if (cur != null) cur.close();

                String sql;

                // Dropping the table discards any permission rows it held. They reappear only
                // through whatever later fills the table again.
                executeAlter(db, "DROP TABLE IF EXISTS [ModulePermissions]");

                sql = "CREATE TABLE [ModulePermissions] ([ID] INTEGER PRIMARY KEY NOT NULL, [ModuleID] INTEGER NOT NULL, [UserID] TEXT NOT NULL, [ModuleKey] TEXT NOT NULL, [PermissionCode] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
                executeAlter(db, sql);

                // Registers DB Operation in Mobile Actions
                // ---------------------------------------------------------------------------------------------
                Registry registry = Registry.GetInstance();
                int companyID = registry.GetAttributeAsInt("CompanyID");
                int userID = registry.GetAttributeAsInt("UserID");
                String deviceID = registry.GetDeviceIdentification();
                String utcNow = DateTimeFunctions.GetUTCDateTimeAsString();

                // Logs the recreation in MobileActions with ActionID 1 and
                // {"Code":"ModulePermissionsIssue"}. The row stays queued until an upload sets
                // Uploaded to 1.
                ContentValues cv = new ContentValues();
                cv = new ContentValues();
                cv.put("GUID", UUID.randomUUID().toString());
                cv.put("AppID", registry.coreAppInfo.GetApplicationID());
                cv.put("CompanyID", companyID);
                cv.put("UserID", userID);
                cv.put("DeviceID", deviceID);
                cv.put("ActionID", 1);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("Code", "ModulePermissionsIssue");

                cv.put("JSONAction", jsonObj.toString());
                cv.put("Uploaded", 0);
                cv.put("UpdatedOn", utcNow);
                cv.put("UpdatedBy", userID);

                // insert returns -1 if MobileActions does not exist. In onUpgrade that table is
                // created just before this method is called, so the row can be written there.
                db.insert("MobileActions", null, cv);


            } catch (Exception resolveEx) { }

        } finally {
            if (cur != null) cur.close();
        }
    }

}
