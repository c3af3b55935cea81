/*
 * Acts as the app's process-wide singleton, an Application subclass that keeps a Hashtable
 * "session" of attributes and also caches module instances created by reflection. onCreate
 * publishes the instance, resolves storage directories and notification channels, and restores a
 * saved login from default SharedPreferences. InitializeApp, reached directly or through LoggedIn,
 * loads the saved values into the session, starts sync, registers connectivity and
 * location-provider watchers, and then turns server-side settings read through brSettings into
 * GpsAgent.Settings flags and preference copies. The rest wraps wake locks, permission checks and
 * dialogs, toasts, login and logout, and lazily built AWS clients that share one settings-backed
 * credentials provider. GetInstance returns null until onCreate has run.
 */
package core.general;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.alvatix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import core.controls.PermissionsFragment;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.gps.GpsAgent;
import core.gps.GpsSettings;
import core.log.LogManager;
import core.settings.beSetting;
import core.settings.brSettings;
import core.sync.SyncAgent;
import core.sync.brSync;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Registry extends Application
{
    /**
     * Absolute paths set by initializeDirectories during onCreate; they stay empty strings until
     * then, and also if every attempt fails.
     */
    public static String TEMP_DIR = "";
    public static String BINARIES_DIR = "";
    public static String CACHE_DIR = "";
    public static boolean hideNotifications = false;

    public static final String BUCKET_NAME = "bin.vendor.example";
    /**
     * Default repository until EvaluateRepository replaces it from settings or preferences.
     * getS3Client reads its endpoint only when it first builds the cached client, so a later
     * change does not move a client that already exists.
     */
    public static enumAWSRepositories AWSRepository = enumAWSRepositories.BINEAST;

    /**
     * Channel ids registered by initChannel on API 26 and above; notifications posted to these
     * channels need the channels to exist first.
     */
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.obvidex.service";
    public static final String NOTIFICATION_CHANNEL_ID_INFO = "com.obvidex.download_info";

    /**
     * Set in onCreate and returned by GetInstance; every static helper that calls GetInstance
     * depends on onCreate having run first.
     */
    private static Registry registry;
    /**
     * Set to true at the very start of InitializeApp, so it stays true even when later startup
     * steps fail.
     */
    public boolean initialized = false;
    /**
     * Guards the network callback and the provider-change receiver so that repeated InitializeApp
     * calls, one per LoggedIn for example, register them only once. It becomes true only after
     * both registrations succeed, so a failed attempt is tried again on the next call.
     */
    private boolean networkWatchersRegistered = false;
    /**
     * Resolved in onCreate by loading a fixed class name through GetModule. InitializeApp reads it
     * to decide whether to set up push notifications.
     */
    public ICoreAppInfo coreAppInfo = null;

    /**
     * Built lazily by their getters and shared by the whole process; each one is created at most
     * once unless the process restarts.
     */
    private static AmazonDynamoDBClient ddbClient;
    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;

    /**
     * Resolves the three working directories with falling preference: app-specific external
     * storage first, then the app's internal files dir, then public external storage. Only
     * BINARIES_DIR decides whether a fallback runs, and the fallbacks never touch CACHE_DIR. For
     * example, if the external ".Binaries" dir is null but "Temp" is not, TEMP_DIR is first set to
     * the external path and then overwritten with the internal "temp" path.
     */
    private void initializeDirectories()
    {
        try
        {
            File externalSystemCacheDir = getExternalFilesDir(".Cache");
            File externalSystemTempDir = getExternalFilesDir("Temp");
            File externalSystemBinariesDir = getExternalFilesDir(".Binaries");

            // getExternalFilesDir returns null when external storage is not available, so each
            // null becomes an empty string and the fallback checks below can run.
            CACHE_DIR = externalSystemCacheDir == null ? "" : externalSystemCacheDir.getAbsolutePath();
            TEMP_DIR = externalSystemTempDir == null ? "" : externalSystemTempDir.getAbsolutePath();
            BINARIES_DIR = externalSystemBinariesDir == null ? "" : externalSystemBinariesDir.getAbsolutePath();

            if(BINARIES_DIR.isEmpty())
            {
                LogManager.Publish(this.getClass().getSimpleName(), "initializeDirectories", "mCurrentPath==null - Attempt 2");
                // Constructing a File only forms a path; unlike getExternalFilesDir, it does not
                // create the directory on disk.
                File internalTempDir = new File(getApplicationContext().getFilesDir(), "temp");
                File internalBinariesDir = new File(getApplicationContext().getFilesDir(), "binaries");

                TEMP_DIR = internalTempDir.getAbsolutePath();
                BINARIES_DIR = internalBinariesDir.getAbsolutePath();
            }

            if(BINARIES_DIR == null || BINARIES_DIR.isEmpty())
            {
                LogManager.Publish(this.getClass().getSimpleName(), "initializeDirectories2", "mCurrentPath==null - Attempt 3");
                // Last attempt uses the shared public external storage directories named "temp"
                // and "binaries".
                File defaultTempDir = Environment.getExternalStoragePublicDirectory("temp");
                File defaultBinariesDir = Environment.getExternalStoragePublicDirectory("binaries");

                TEMP_DIR = defaultTempDir.getAbsolutePath();
                BINARIES_DIR = defaultBinariesDir.getAbsolutePath();
            }

            if(BINARIES_DIR == null || BINARIES_DIR.isEmpty())
            {
                LogManager.Publish(this.getClass().getSimpleName(), "initializeDirectories3", "mCurrentPath==null - All attempts failed");
            }
        }
        catch (Exception ex)
        {
            Log.d("Registry.initializeDirectories", ex.getMessage());
        }
    }

    /**
     * Startup runs in order: crash handler, singleton and app-info module, VM policy, directories,
     * notification channels, power manager, a Wi-Fi snapshot, and then restoring the saved login
     * from preferences. A failure at any step skips the steps after it but only reaches the debug
     * log.
     */
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // Installed before anything else, so an uncaught exception on any thread from here on
            // goes to DefaultExceptionHandler.
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());

            // Must come before GetModule and the registry.SetAttribute calls below, because they
            // go through this static field.
            registry = this;
            // GetModule instantiates the class by reflection and caches it in the session under
            // its own class name, so later lookups of the same name return this same instance.
            coreAppInfo = (ICoreAppInfo) registry.GetModule("com.elledor.app.Application.ApplicationInfo");
            // A failure while changing the VM policy is published and does not stop the rest of
            // onCreate.
            try
            {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "StrictMode.VmPolicy.detectFileUriExposure");
            }

            initializeDirectories();
            initChannel();

            // The wake-lock methods use this static PowerManager, so they only work after onCreate
            // has set it.
            mPowerManager = (PowerManager) this.getApplicationContext().getSystemService(this.POWER_SERVICE);

            // WiFiEnabled is a snapshot taken at startup only: true when the active network is
            // connected over Wi-Fi or WiMAX, and false for mobile data or no network. Nothing in
            // this class refreshes it later.
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo actNw = cm.getActiveNetworkInfo();
            if (actNw != null && actNw.isConnected() && (actNw.getType() == ConnectivityManager.TYPE_WIFI || actNw.getType() == ConnectivityManager.TYPE_WIMAX))
            {
                registry.SetAttribute("WiFiEnabled", true);
            }
            else
            {
                registry.SetAttribute("WiFiEnabled", false);
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The saved login is restored only when a DeviceID was saved before. Without a
            // DeviceID the session starts with no user data.
            if(sharedPref.contains("DeviceID"))
            {
                SetAttribute("DeviceID", sharedPref.getString("DeviceID", ""));

                if(sharedPref.contains("LoggedIn"))
                {
                    // -1 is the "missing" marker for both ids. For example, a saved CompanyID of
                    // 12 with no UserID gives userID -1, so the LoggedIn flag is removed and both
                    // isAuthenticated checks later return false.
                    int companyID = sharedPref.getInt("CompanyID", -1);
                    int userID = sharedPref.getInt("UserID", -1);

                    if(companyID != -1 && userID != -1)
                    {
                        SetAttribute("UserID", userID);
                        SetAttribute("Token", sharedPref.getString("Token", ""));
                        SetAttribute("CompanyID", companyID);
                    }
                    else
                    {
                        // apply writes to disk asynchronously, but later reads of the in-memory
                        // preferences already see the flag as gone.
                        sharedPref.edit().remove("LoggedIn").apply();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.d("Registry.onCreate", ex.getMessage());
        }
    }

    /**
     * Registers the service channel at low importance and the download-info channel at default
     * importance, only on API 26 and above where channels exist. Running it again with the same
     * ids leaves the existing channels in place.
     */
    public void initChannel()
    {
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= 26)
            {
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                NotificationChannel nChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, "VT Mobile Serv", NotificationManager.IMPORTANCE_LOW);
                nManager.createNotificationChannel(nChannel);

                nChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_INFO, "VT Mobile Download", NotificationManager.IMPORTANCE_DEFAULT);
                nManager.createNotificationChannel(nChannel);
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "initChannel");
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        try
        {
            // Clears every notification this app has posted, including any left on the service
            // channel.
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nManager.cancelAll();
        }
        catch (Exception ex)
        {
            Log.d("CoreLibrary.onTerminate", ex.getMessage());
        }
    }

    /**
     * Holds both plain attributes and CoreClass module entries in one synchronized table.
     * Hashtable rejects null keys and values, which is why SetAttribute treats a null value as
     * removal.
     */
    private Hashtable<Object, Object> session;
    public Registry()
    {
        try
        {
            // An initial capacity of 10 with load factor 0.3 means the table rehashes once it
            // holds more than 3 entries (10 × 0.3 = 3).
            session = new Hashtable<>(10, (float) 0.3);
        }
        catch(Exception ex)
        {
            Log.d("CoreLibrary.Registry", ex.getMessage());
        }
    }

    /**
     * Sets an attribute to the registry
     * @param key
     * @param value
     */
    public void SetAttribute(Object key, Object value)
    {
        // Replaces or removes a value: an existing key is always removed first, and a new value is
        // stored only when it is non-null. For example, SetAttribute("DEV_MIN_VERSION", null)
        // deletes any earlier value. A null key makes Hashtable throw NullPointerException, which
        // the empty catch swallows without a trace.
        try
        {
            if(session.containsKey(key))
            {
                session.remove(key);
                if(value != null)
                {
                    session.put(key, value);
                }
            }
            else
            {
                if(value != null)
                {
                    session.put(key, value);
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Retrieves an attribute from the registry
     * @param key
     * @return
     */
    public Object GetAttribute(Object key)
    {
        // Returns null both when the key is absent and when the stored value itself is null, so
        // callers cannot tell these two cases apart.
        Object obj = null;
        if(session.containsKey(key))
        {
            obj = session.get(key);
        }
        return obj;
    }

    /**
     * Retrieves an attribute from the registry and return it as a string, if it is not find it
     * returns an empty string
     * @param key
     * @return String
     */
    public String GetAttributeAsString(Object key)
    {
        // Converts through toString, so an Integer 42 stored under "CompanyID" comes back as "42".
        // A key that holds a CoreClass module entry returns that object's toString instead.
        String result = "";
        if(session.containsKey(key))
        {
            result = session.get(key).toString();
        }
        return result;
    }

    /**
     * Retrieves an attribute from the registry and return it as a Int, if it is not find it
     * returns an -1
     * @param key
     * @return Integer
     */
    public int GetAttributeAsInt(Object key)
    {
        // Parses the toString form. An absent key gives -1, the same marker this class uses for
        // "no user/company". A stored value such as "abc" throws NumberFormatException out to the
        // caller.
        int result = -1;
        if(session.containsKey(key))
        {
            result = Integer.parseInt(session.get(key).toString());
        }
        return result;
    }

    /**
     * Retrieves an attribute from the registry and return it as a Boolean, if it is not find it
     * returns false
     * @param key
     * @return Boolean
     */
    public boolean GetAttributeAsBoolean(Object key)
    {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a stored "1" or
        // Integer 1 comes back as false.
        boolean result = false;
        if(session.containsKey(key))
        {
            result = Boolean.parseBoolean(session.get(key).toString());
        }
        return result;
    }

    /**
     * Gets an instance of a class using the value of the specified key
     * @param key
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public ICoreModule GetModuleFromAttribute(Object key) throws InstantiationException, IllegalAccessException, Exception
    {
        // Resolves in two steps: the attribute under key holds a class name, and GetValue turns
        // that name into a cached instance. It throws when the key is absent or maps to an empty
        // string, and returns null when the instance does not implement ICoreModule.
        String className = "";
        ICoreModule result = null;

        className = GetAttributeAsString(key);
        if(className.equals(""))
        {
            throw new Exception("The key " + key + " is not defined in the Registry.");
        }

        Object obj = GetValue(className);
        if(obj != null && obj instanceof ICoreModule)
        {
            result = (ICoreModule) obj;
        }

        return result;
    }
    /**
     * Gets an instance of a class and register the instance on the registry
     * @param className
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public ICoreModule GetModule(String className) throws InstantiationException, IllegalAccessException
    {
        // Same as GetModuleFromAttribute but starts from the class name itself. It returns null
        // both when the class cannot be loaded and when it does not implement ICoreModule.
        ICoreModule result = null;
        Object obj = GetValue(className);
        if(obj != null  && obj instanceof ICoreModule)
        {
            result = (ICoreModule) obj;
        }
        return result;
    }

    /**
     * Gets value of the specified key, if it is not found it will instanciate the object using
     * the className
     * @param className
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public Object GetValue(String className) throws InstantiationException, IllegalAccessException
    {
        // Uses the session as a module cache keyed by class name, with each entry wrapped in a
        // CoreClass. A cached entry whose Value is null, for example after an earlier
        // ClassNotFoundException, is instantiated again on the next call. If a plain attribute was
        // stored under the same string key, the cast throws ClassCastException.
        CoreClass coreClass = null;

        if (session.containsKey(className))
        {
            coreClass = (CoreClass) session.get(className);
            if (coreClass.Value == null)
            {
                coreClass.Value = CreateInstance(coreClass);
            }
        }
        else
        {
            coreClass = new CoreClass();
            coreClass.Class = className;
            coreClass.Key = className;
            coreClass.Value = CreateInstance(coreClass);

            // The entry is stored even when instantiation returned null, so the next call takes
            // the cached branch and retries CreateInstance.
            session.put(className, coreClass);

        }
        return coreClass.Value;
    }

    public Object CreateInstance(CoreClass coreClass) throws InstantiationException, IllegalAccessException
    {
        Object result = null;
        try
        {
            // Needs a class with an accessible no-argument constructor. ClassNotFoundException is
            // printed and gives null, while InstantiationException and IllegalAccessException pass
            // through to the caller.
            result = Class.forName(coreClass.Class).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        return result;
    }






    /**
     * Static, so every lock is shared process-wide. The accelerometer lock and the GPS lock are
     * separate and are toggled independently.
     */
    protected static PowerManager mPowerManager;
    protected static PowerManager.WakeLock mWakeLockAcc;
    protected static PowerManager.WakeLock mWakeLockGPS;
    protected static PowerManager.WakeLock mWakeLockScreen;

    /**
     * Requests the Accelerometer WakeLock
     * @param turnOn
     */
    public void wakeLockAcc(boolean turnOn)
    {
        // Idempotent toggle: turning on while the lock is already held does nothing, and turning
        // off releases the lock if held and drops the reference. The lock is acquired without a
        // timeout, so the CPU stays awake until this method is called with false.
        try
        {
            if (turnOn)
            {
                if (mWakeLockAcc == null || !mWakeLockAcc.isHeld())
                {
                    mWakeLockAcc = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock:Accelerometer");
                    mWakeLockAcc.acquire();
                }
            }
            else
            {
                if (mWakeLockAcc != null)
                {
                    if (mWakeLockAcc.isHeld())
                    {
                        mWakeLockAcc.release();
                    }
                    mWakeLockAcc = null;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "wakeLockAcc");
        }
    }

    /**
     * Requests the GPS WakeLock
     * @param turnOn
     */
    public void wakeLockGPS(boolean turnOn)
    {
        // Same pattern as wakeLockAcc with its own partial wake lock. Releasing one of the two
        // locks never affects the other.
        try
        {
            if (turnOn)
            {
                if (mWakeLockGPS == null || !mWakeLockGPS.isHeld())
                {
                    mWakeLockGPS = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock:GPS");
                    mWakeLockGPS.acquire();
                }
            }
            else
            {
                if (mWakeLockGPS != null)
                {
                    if (mWakeLockGPS.isHeld())
                    {
                        mWakeLockGPS.release();
                    }
                    mWakeLockGPS = null;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "wakeLockGPS");
        }
    }

    public static void toggleState(boolean turnOn)
    {
        try
        {
            // Acts only on a real change of state. For example, TrackingOn true with turnOn true
            // does nothing. On enable, GPS is started only when a GpsAgent instance already
            // exists; otherwise only the flag changes.
            if(GpsAgent.Settings.TrackingOn)
            {//If its already on we turn it off
                if(turnOn == false)
                {
                    GpsAgent.Settings.TrackingOn = false;

                    if(GpsAgent.GetInstance()!= null)
                    {
                        GpsAgent.GetInstance().stopGPS();
                    }
                }
            }
            else
            {//Its off, that's why we press it
                if(turnOn == true)
                {
                    GpsAgent.Settings.TrackingOn = true;

                    if(GpsAgent.GetInstance() != null)
                    {
                        Registry.GetInstance().startUpGPS();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, "Registry", "toggleState");
        }
    }

    public void startUpGPS()
    {
        try
        {
            // Checks without prompting, since activity is null and askFor is false, against the
            // application context. permissionsGranted trims this pair to FINE only below API 29
            // and to BACKGROUND only on API 29 and above. When the check fails the method returns
            // quietly and GPS is not started.
            if (!Registry.GetInstance().permissionsGranted(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, null, false, false))
            {
                return;
            }

            // startService returns null when the service component cannot be found; in that case
            // the failure is only logged.
            Intent gpsIntent = new Intent(this, GpsAgent.class);
            if (startService(gpsIntent) == null)
            {
                LogManager.Publish("GpsAgent was not started, the service was not found");
            }

        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, "Registry", "startUpGPS");
        }
    }

    /**
     * Starts the Sync Service
     */
    public void startupSync()
    {
        try
        {
            // Reuses the live SyncAgent or constructs one directly. It then calls the agent's own
            // no-argument onStartCommand rather than starting it through the Android service
            // lifecycle.
            SyncAgent syncAgent = SyncAgent.GetInstance();
            if(syncAgent == null)
            {
                syncAgent = new SyncAgent();
            }

            if(syncAgent != null)
            {
                syncAgent.onStartCommand();
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, "Registry", "startupSync");
        }
    }

    public String GetCompanyName()
    {
        String result = "";
        Connection dbHelper = null;
        Cursor cursor = null;

        try
        {
            // The session caches the name. Only a non-empty result is cached, so an empty name
            // makes every call query the database again.
            result = GetAttributeAsString("CompanyName");
            if(!result.equals(""))
            {
                return result;
            }

            dbHelper = new Connection();
            try
            {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT c.Name as CompanyName FROM Companies c");
                // CompanyID is put into the SQL as text. When it is absent the clause ends after
                // "=", the query throws, and after the exception is published the method returns
                // an empty string.
                sql.append(" WHERE c.ID = " + GetAttributeAsString("CompanyID"));
                cursor = dbHelper.GetConnection().rawQuery(sql.toString(), null);
                if(cursor != null && cursor.moveToFirst())
                {
                    result = cursor.getString(cursor.getColumnIndex("CompanyName"));
                    if(!result.equals(""))
                    {
                        registry.SetAttribute("CompanyName", result);
                    }
                }
            }
            catch(Exception ex)
            {
                throw ex;
            }
            finally
            {
                // The cursor is closed in its own try so that a failure there cannot stop the
                // connection from being closed.
                try
                {
                    cursor.close();
                }
                catch(Exception ex)
                {
                }

                dbHelper.CloseConnection();
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, "Registry", "GetCompanyName");
        }
        return result;
    }

    public String GetUserIDAsString() throws Exception
    {
        int userID = -1;
        try
        {
            // Gives "-1" when no user is in the session, because GetAttributeAsInt returns -1 for
            // an absent key.
            userID = GetAttributeAsInt("UserID");
        }
        catch(Exception ex)
        {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetUserIDAsString");
        }
        return String.valueOf(userID);
    }

    /**
     * Creates the id once and persists it under "UniqueDID", so later calls return the stored
     * value without working it out again. An ANDROID_ID different from the fixed value it is
     * compared with becomes a name-based UUID. Otherwise the telephony device id is used, and a
     * random UUID when that is null. Empty or placeholder results fall back to Build.SERIAL.
     * Removing dashes turns a 36-character UUID into 32 hex characters.
     */
    public String GetUniqueDID() throws Exception
    {
        String uniqueDID = null;
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedPref.contains("UniqueDID"))
            {
                uniqueDID = sharedPref.getString("UniqueDID", "");
            }
            else
            {
                String androidID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
                try
                {
                    if(!"9774d56d682e549c".equals(androidID))
                    {
                        uniqueDID = UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString();
                    }
                    else
                    {
                        uniqueDID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
                        // A random UUID differs on each computation, but because the result is
                        // saved below it stays stable from then on.
                        if(uniqueDID == null){uniqueDID = UUID.randomUUID().toString();}
                    }
                }
                catch(UnsupportedEncodingException ex){ throw new RuntimeException(ex);}

                if(uniqueDID == null || uniqueDID.equals("") || uniqueDID.equals("unknown") || uniqueDID.equals("desconocido"))
                {
                    uniqueDID = android.os.Build.SERIAL;
                }
                // Runs after the Build.SERIAL fallback, so if that value is null this call throws
                // and the error goes through PublishThrow.
                uniqueDID = uniqueDID.replace("-", "");

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("UniqueDID", uniqueDID);
                editor.apply();
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetUniqueDID");
        }
        return uniqueDID;
    }

    public String GetDeviceIdentification()
    {
        String result = "";
        try
        {
            // Checks the session first, then preferences. A non-empty value found in preferences
            // is copied into the session so later calls skip the preferences lookup.
            result = GetAttributeAsString("DeviceID");
            if (result.equals(""))
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                if(sharedPref.contains("DeviceID"))
                {
                    result = sharedPref.getString("DeviceID", "");
                    if(!result.equals(""))
                    {
                        registry.SetAttribute("DeviceID", result);
                    }
                }

            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GetDeviceIdentification");
        }
        return result;
    }

    public void SetDeviceIdentification(String DeviceID)
    {
        try
        {
            // Writes in three places, preferences, session and the running SyncAgent, so the agent
            // picks up the new id without a restart. When no agent exists yet, the next one has to
            // read the id from elsewhere.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("DeviceID", DeviceID);
            editor.apply();
            registry.SetAttribute("DeviceID", DeviceID);

            SyncAgent syncAgent = SyncAgent.GetInstance();
            if(syncAgent != null)
            {
                syncAgent.DeviceID = DeviceID;
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SetDeviceIdentification");
        }
    }

    public boolean isAuthenticated(Context context)
    {
        boolean result = false;
        try
        {
            // Has side effects: it reloads every login attribute into the session and stores the
            // context under "CurrentContext", then returns whether a logged-in user exists.
            result = InitializeAttributes(GetDeviceIdentification(), context);
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "isAuthenticated");
        }

        return result;
    }

    public boolean isAuthenticated()
    {
        boolean result = false;
        try
        {
            // Read-only check against preferences: true only when LoggedIn is true and a UserID
            // other than -1 is saved. The session is left unchanged.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            int userID = sharedPref.getInt("UserID", -1);

            if(sharedPref.getBoolean("LoggedIn", false) && userID != -1)
            {
                result = true;
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitializeAttributes", false);
        }

        return result;
    }

    public void InitializeApp(Context context)
    {
        try
        {
            // Startup order matters: the session attributes are loaded before startupSync and
            // before the settings steps, because those steps read UserID and CompanyID from the
            // session.
            this.initialized = true;

            try
            {
                // Opens and closes one database connection up front. A failure is only printed and
                // does not stop the rest of the startup.
                Connection dbHelper = new Connection();
                dbHelper.GetConnection();
                dbHelper.CloseConnection();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            String deviceID = GetDeviceIdentification();
            InitializeAttributes(deviceID, context);
            startupSync();

            if(!networkWatchersRegistered) try
            {
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();

                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // The callback fires for any network with internet capability. Each event asks
                // SyncAgent to re-check its connection state, and onAvailable also starts the
                // agent's connection-check timer while the agent reports that it is not connected.
                conMan.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback()
                {
                    @Override
                    public void onAvailable(Network network)
                    {
                        try
                        {
                            LogManager.Publish("Connection onAvailable");
                            SetConnectivityValues();
                            SyncAgent syncAgent = SyncAgent.GetInstance();
                            if(syncAgent != null)
                            {
                                if(!syncAgent.isConnected)
                                {
                                    syncAgent.StartTimer_CheckConnection();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onAvailable");
                        }
                    }

                    @Override
                    public void onNetworkResumed(Network network)
                    {
                        try
                        {
                            LogManager.Publish("Connection onNetworkResumed");
                            SetConnectivityValues();
                        }
                        catch (Exception ex)
                        {
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onNetworkResumed");
                        }
                    }

                    @Override
                    public void onLost(Network network)
                    {
                        try
                        {
                            LogManager.Publish("Connection onLost");
                            SetConnectivityValues();
                        }
                        catch (Exception ex)
                        {
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onLost");
                        }
                    }

                    public void SetConnectivityValues()
                    {
                        try
                        {
                            SyncAgent syncAgent = SyncAgent.GetInstance();
                            if(syncAgent != null)
                            {
                                boolean oldValue = syncAgent.isConnected;
                                // Connected() is called for its result, and the log line is
                                // written only when the returned state equals the previous
                                // isConnected value.
                                if(syncAgent.Connected() == oldValue)
                                {//Am I connected?
                                    LogManager.Publish("CONNECTIVITY_ACTION: The device remain " + (syncAgent.isConnected ? "CONNECTED": "DISCONNECTED"));
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SetConnectivityValues");
                        }
                    }
                });

                // The receiver is registered for LocationManager.PROVIDERS_CHANGED_ACTION, so it
                // is notified when a location provider such as GPS is switched on or off.
                registerReceiver(new GeneralBroadcastReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                networkWatchersRegistered = true;

            } catch (Exception ex) {}

            GpsSettings settings = new GpsSettings();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Builds the GPS preference defaults first, then refreshes the summary for every
            // stored preference key.
            settings.CreatePreferences(sharedPref);

            Map<String, ?> keys = sharedPref.getAll();
            for(Map.Entry<String, ?> entry : keys.entrySet())
            {//Initialize summary
                settings.SetSummary(sharedPref, entry.getKey(), true, false);
            }

            // Each step reads a per-company, per-user setting while logged in and persists it, or
            // falls back to the stored preference otherwise. The tracking channel and save flags
            // are set before EvaluateTrackingAgent may start the GPS service.
            EvaluateRepository();
            EvaluateTrackingChannel();
            EvaluateTrackingSave();
            EvaluateTrackingAgent();
            EvaluateMaps();
            EvaluateMessaging();
            EvaluateBarcode();
            beSetting minVersion = new brSettings().GetSetting("DEV_MIN_VERSION", GetAttributeAsInt("CompanyID"), GetAttributeAsInt("UserID"));
            // A missing setting passes null, which removes any earlier DEV_MIN_VERSION from the
            // session.
            SetAttribute("DEV_MIN_VERSION", minVersion == null ? null : minVersion.Value);

            LogManager.Publish("Registry Start UP");

            // Push registration needs a known device id, and coreAppInfo must report that push
            // notifications are enabled.
            if(!deviceID.equals(""))
            {
                if(coreAppInfo.EnabledPushNotifications())
                {
                    FirebaseApp.initializeApp(this);
                    RegisterToPushNotifications();
                }
            }

        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "StartApp");
        }
    }

    /**
     * Copies the login state from preferences into the session using fixed defaults: -1 for the
     * ids, "" for the strings, "M" for DistanceUnit and 0 for UserStatusID. UserID is forced to -1
     * unless LoggedIn is true. The returned value matches isAuthenticated().
     */
    public boolean InitializeAttributes(String deviceID, Context context)
    {
        boolean result = false;
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // The session keeps a strong reference to the passed context until it is overwritten.
            registry.SetAttribute("CurrentContext", context);

            registry.SetAttribute("DeviceID", deviceID);

            int userID = sharedPref.getBoolean("LoggedIn", false) ? sharedPref.getInt("UserID", -1) : -1;
            registry.SetAttribute("UserID", userID);

            registry.SetAttribute("CompanyID", sharedPref.getInt("CompanyID", -1));
            registry.SetAttribute("CompanyName", sharedPref.getString("CompanyName", ""));
            registry.SetAttribute("Token", sharedPref.getString("Token", ""));
            registry.SetAttribute("DistanceUnit", sharedPref.getString("DistanceUnit", "M"));
            registry.SetAttribute("UserStatusID", sharedPref.getInt("UserStatusID", 0));

            if(sharedPref.getBoolean("LoggedIn", false) && userID != -1)
            {
                result = true;
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitializeAttributes", false);
        }

        return result;
    }

    public void LoggedIn(int userID, int companyID, String token, Context context)
    {
        try
        {
            // apply updates the in-memory preferences at once, so the InitializeApp call right
            // after it already sees the new user, company, token and LoggedIn flag.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("UserID", userID);
            editor.putInt("CompanyID", companyID);
            editor.putString("Token", token);
            editor.putBoolean("LoggedIn", true);
            editor.apply();

            InitializeApp(context);

        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "LoggedIn");
        }
    }

    private void RegisterToPushNotifications()
    {
        try
        {
            // Runs only when Google Play services are available. Otherwise the method returns
            // silently with no registration.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS)
            {
                SharedPreferences sharedPrefCT = PreferenceManager.getDefaultSharedPreferences(this);
                // Without a stored "CloudMessagingToken", the FCM token is fetched asynchronously;
                // on success it is saved under "GCMToken" and sent through brSync. A failed fetch
                // is only logged and nothing is registered.
                if(!sharedPrefCT.contains("CloudMessagingToken"))
                {
                    FirebaseMessaging fm = FirebaseMessaging.getInstance();
                    fm.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            try {
                                if (!task.isSuccessful()) {
                                    Log.w("FIREBASE", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(GetInstance());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("GCMToken", token);
                                editor.apply();

                                brSync brSync = new brSync();
                                brSync.RegisterToPushNotification(token);
                            } catch (Exception ex) {
                                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "RegisterToPushNotifications.Runnable");
                            }
                        }
                    });
                }
                else
                {
                    brSync brSync = new brSync();
                    // A stored token is sent again on every call, with no new fetch.
                    brSync.RegisterToPushNotification(sharedPrefCT.getString("CloudMessagingToken", ""));
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "RegisterToPushNotifications");
        }
    }

    public void Logout(JSONObject jsAction)
    {
        try
        {
            // Logout order: record the mobile action, send a GPS LOGOUT event, clear
            // notifications, stop sync, drop the saved password and the LoggedIn flag, then
            // relaunch the launcher activity. DeviceID, CompanyID and Token stay in preferences,
            // so the next onCreate keeps the device id but restores no user.
            LogManager.Publish("Logout Start");

            daGeneral dal = new daGeneral();
            dal.MobileActionInsert(5, null);

            GpsAgent gpsAgent = GpsAgent.GetInstance();
            if (gpsAgent != null)
            {
                gpsAgent.GenerateEvent(GpsAgent.enumGPSEvent.LOGOUT);
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();

            SyncAgent syncAgent = SyncAgent.GetInstance();
            if(syncAgent != null)
            {
                syncAgent.UserID = -1;
                syncAgent.ClearProgress();
                // The stop delay is Frequency_Sync multiplied by 10.
                syncAgent.StopService(SyncAgent.Frequency_Sync * 10);
            }



            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("Pwd");
            editor.remove("LoggedIn");
            editor.apply();
            // Sets the session to the same -1 marker that InitializeAttributes uses for "no user",
            // so the settings steps take their logged-out branch.
            SetAttribute("UserID", -1);

            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // CLEAR_TOP clears activities above the launcher entry. The optional JSON action goes
            // along as the "JSONParams" string extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(jsAction != null)
            {
                intent.putExtra("JSONParams", jsAction.toString());
            }
            startActivity(intent);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "Logout");
        }
        finally
        {
            LogManager.Publish("Logout End");
        }
    }

    /**
     * Marks the user row so the next login is forced online. The id is bound as a query argument;
     * an id that matches no row changes nothing and raises no error.
     */
    public void ForceOnlineLogin(int UserID)
    {
        Connection connection = null;
        try
        {
            connection = new Connection();
            SQLiteDatabase db = connection.GetConnection();
            ContentValues values = new ContentValues();
            values.put("ForceOnlineLogin", "1");
            db.update("Users", values, "ID=?", new String[] { String.valueOf(UserID) });
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ForceOnlineLogin");
        }
        finally
        {
            connection.CloseConnection();
        }
    }

    public void EvaluateTrackingAgent()
    {
        try
        {
            int userID = GetAttributeAsInt("UserID");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            brSettings brSettings = new brSettings();
            // A settings lookup with userID -1 or without a saved LoggedIn key takes the
            // logged-out branch and reads DEVMOD_TRACKLOGOUT. When that setting is missing, the
            // saved pref_tracking value is kept, defaulting to the current flag.
            if(userID == -1 || !sharedPref.contains("LoggedIn"))
            {//Either we didn't have any user id and/or user was not already loggedin, hence this is the manager setting, so either 1 or zero in case the manager wants to automatically prevent the user for activating tracking agent
                beSetting setting = brSettings.GetSetting("DEVMOD_TRACKLOGOUT", GetAttributeAsInt("CompanyID"), userID);
                if(setting != null)
                {
                    GpsAgent.Settings.TrackingOn = setting.Value.equals("1");
                }
                else
                {
                    GpsAgent.Settings.TrackingOn = sharedPref.getBoolean("pref_tracking", GpsAgent.Settings.TrackingOn);
                }
            }
            else
            {//If we have a userID and it was logged in we use the tracking setting and store it in the preferences
                // While logged in, DEVMOD_TRACKING decides, defaulting to true when missing, and
                // the result is persisted to pref_tracking. For example, a value of "0" sets
                // TrackingOn false and stops a running agent's GPS and accelerometer.
                beSetting setting = brSettings.GetSetting("DEVMOD_TRACKING", GetAttributeAsInt("CompanyID"), userID);
                if(setting != null)
                {
                    GpsAgent.Settings.TrackingOn = setting.Value.equals("1");
                }
                else
                {
                    GpsAgent.Settings.TrackingOn = true;
                }

                {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("pref_tracking", GpsAgent.Settings.TrackingOn);
                    editor.apply();
                }
            }

            if(GpsAgent.Settings.TrackingOn)
            {//If Tracking is 1 we start the GPS Agent
                startUpGPS();
            }
            else
            {//Otherwise we stop the GPS Agent
                GpsAgent gpsAgent = GpsAgent.GetInstance();
                if(gpsAgent != null)
                {
                    gpsAgent.stopGPS();
                    gpsAgent.stopAccelerometer();
                }
                else
                {
                    // When no agent instance exists, the service is started even though TrackingOn
                    // is false.
                    startUpGPS();
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateTrackingAgent");
        }
    }

    public void EvaluateTrackingSave()
    {
        try
        {
            // While logged in, DEVMOD_TRACKINGSAVE decides, defaulting to true, and the result is
            // saved to pref_trackingSave. Logged out, the saved preference is used with the
            // current flag as its default.
            int userID = GetAttributeAsInt("UserID");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if(userID != -1)
            {
                brSettings brSettings = new brSettings();
                beSetting setting = brSettings.GetSetting("DEVMOD_TRACKINGSAVE", GetAttributeAsInt("CompanyID"), userID);
                if(setting != null)
                {
                    GpsAgent.Settings.TrackingSave = setting.Value.equals("1");
                }
                else
                {
                    GpsAgent.Settings.TrackingSave = true;
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_trackingSave", GpsAgent.Settings.TrackingSave);
                editor.apply();
            }
            else
            {
                GpsAgent.Settings.TrackingSave = sharedPref.getBoolean("pref_trackingSave", GpsAgent.Settings.TrackingSave);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateTrackingSave");
        }
    }

    public void EvaluateTrackingChannel()
    {
        try
        {
            int userID = GetAttributeAsInt("UserID");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if(userID != -1)
            {
                brSettings brSettings = new brSettings();
                beSetting setting = brSettings.GetSetting("DEVMOD_TRACKINGCHANNEL", GetAttributeAsInt("CompanyID"), userID);
                if(setting != null)
                {
                    // The setting must be a decimal integer string, for example "2" gives channel
                    // 2. A non-numeric value throws, the exception is published, and the earlier
                    // channel and preference are left unchanged.
                    GpsAgent.Settings.TrackingChannel = Integer.valueOf(setting.Value);
                }
                else
                {
                    GpsAgent.Settings.TrackingChannel = 0;
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                // Stored as a string preference, which is why the logged-out branch parses it back
                // with Integer.valueOf.
                editor.putString("pref_trackingChannel", String.valueOf(GpsAgent.Settings.TrackingChannel));
                editor.apply();
            }
            else
            {
                GpsAgent.Settings.TrackingChannel = Integer.valueOf(sharedPref.getString("pref_trackingChannel", String.valueOf(GpsAgent.Settings.TrackingChannel)));
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateTrackingChannel");
        }
    }

    public void EvaluateRepository()
    {
        try
        {
            int userID = GetAttributeAsInt("UserID");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if(userID != -1)
            {
                brSettings brSettings = new brSettings();
                // A missing setting keeps the current repository, and that current value is still
                // written to pref_repository.
                beSetting setting = brSettings.GetSetting("DEVMOD_REPOSITORY", GetAttributeAsInt("CompanyID"), userID);
                if(setting != null)
                {
                    AWSRepository = enumAWSRepositories.fromInteger(Integer.valueOf(setting.Value));
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("pref_repository", String.valueOf(AWSRepository.getValue()));
                editor.apply();
            }
            else
            {
                int code = Integer.valueOf(sharedPref.getString("pref_repository", String.valueOf(AWSRepository.getValue())));
                AWSRepository = enumAWSRepositories.fromInteger(code);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateRepository");
        }
    }

    public void EvaluateMaps()
    {
        try
        {
            int userID = GetAttributeAsInt("UserID");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if(userID != -1)
            {
                // One specific manufacturer always gets maps turned off, whatever the DEVMOD_MAP
                // setting says; the result is still persisted.
                if(Build.MANUFACTURER.equals("Micronet"))
                {
                    GpsAgent.Settings.MapsEnabled = false;
                }
                else
                {
                    brSettings brSettings = new brSettings();
                    beSetting setting = brSettings.GetSetting("DEVMOD_MAP", GetAttributeAsInt("CompanyID"), userID);

                    if(setting != null)
                    {
                        GpsAgent.Settings.MapsEnabled = setting.Value.equals("1");
                    }
                    else
                    {
                        GpsAgent.Settings.MapsEnabled = false;
                    }
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_mapsEnabled", GpsAgent.Settings.MapsEnabled);
                editor.apply();
            }
            else
            {
                GpsAgent.Settings.MapsEnabled = sharedPref.getBoolean("pref_mapsEnabled", GpsAgent.Settings.MapsEnabled);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateMaps");
        }
    }

    public void EvaluateMessaging()
    {
        try
        {
            int userID = GetAttributeAsInt("UserID");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if(userID != -1)
            {
                brSettings brSettings = new brSettings();
                // Messaging defaults to off when DEVMOD_MSGS is missing. Only "1" turns it on.
                beSetting setting = brSettings.GetSetting("DEVMOD_MSGS", GetAttributeAsInt("CompanyID"), userID);
                if(setting != null)
                {
                    GpsAgent.Settings.MessagingEnabled = setting.Value.equals("1");
                }
                else
                {
                    GpsAgent.Settings.MessagingEnabled = false;
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_msgsEnabled", GpsAgent.Settings.MessagingEnabled);
                editor.apply();
            }
            else
            {
                GpsAgent.Settings.MessagingEnabled = sharedPref.getBoolean("pref_msgsEnabled", GpsAgent.Settings.MessagingEnabled);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateMessaging");
        }
    }

    public void EvaluateBarcode()
    {
        try
        {
            int userID = GetAttributeAsInt("UserID");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            if(userID != -1)
            {
                brSettings brSettings = new brSettings();
                // Looked up with company and user -1, so it reads a global setting, yet only while
                // a user is logged in. Logged out, the saved preference is used.
                beSetting setting = brSettings.GetSetting("DEVMOD_BARCODESCANNER", -1, -1);
                if(setting != null)
                {
                    GpsAgent.Settings.HasBarcodeScanner = setting.Value.equals("1");
                }
                else
                {
                    GpsAgent.Settings.HasBarcodeScanner = false;
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_hasBarcodeScanner", GpsAgent.Settings.HasBarcodeScanner);
                editor.apply();
            }
            else
            {
                GpsAgent.Settings.HasBarcodeScanner = sharedPref.getBoolean("pref_hasBarcodeScanner", GpsAgent.Settings.HasBarcodeScanner);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "EvaluateBarcode");
        }
    }

    public int getResourceId(String pVariableName, String pResourcename, String pPackagename)
    {
        int result = 0;

        try
        {
            // getIdentifier returns 0 when no matching resource exists, the same as the value
            // returned on an exception.
            result = getResources().getIdentifier(pVariableName, pResourcename, pPackagename);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean permissionsGranted(String[] permissionsToRequest, Activity activity, boolean askFor, boolean useApplicationContext)
    {
        // Starts at true and turns false on the first permission that is not granted, so an empty
        // array returns true. With askFor the activity must not be null: the missing permissions
        // are collected and shown through the rationale fragment.
        boolean result = true;
        try
        {
            ArrayList<String> permissionList = new ArrayList<>();
            Collections.addAll(permissionList, permissionsToRequest);

            {//For Android 10 at least and lower than it, the ACCESS_BACKGROUND_LOCATION is not consider a dangerous permission and therefore can be only request along with the ACCESS_FINE_LOCATION permission, hence if permission is going to be validated than we need to remove the ACCESS_FINE_LOCATION permission
                // For example, [FINE, BACKGROUND] checks FINE only on API 28, and BACKGROUND only
                // on API 30.
                int index = permissionList.indexOf("android.permission.ACCESS_BACKGROUND_LOCATION");
                if(index != -1)
                {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    {//We are using and Android version less than 10
                        permissionList.remove(index);
                    }
                    else
                    {//We are using and Android version 10 or higher
                        // We have to also make sure that we are validating for ACCESS_FINE_LOCATION
                        index = permissionList.indexOf("android.permission.ACCESS_FINE_LOCATION");
                        if(index != -1)
                        {
                            permissionList.remove(index);
                        }
                    }
                }
            }

            ArrayList<String> rationaleRequired = new ArrayList<>();
            ArrayList<String> supportsRationale = new ArrayList<>();
            for(String permt : permissionList)
            {
                // When no activity is given, the check runs against the application context.
                if(ContextCompat.checkSelfPermission((activity == null ? this : activity), permt) != PackageManager.PERMISSION_GRANTED)
                {
                    result = false;
                    if(askFor)
                    {//We only request permission if it was asked
                        activity.shouldShowRequestPermissionRationale(permt);
                        rationaleRequired.add(permt);
                    }
                }
            }

            if(askFor)
            {//We only request permission if it was asked
                if(rationaleRequired.size() > 0)
                {
                    showRationaleFor(rationaleRequired, activity);
                }
                else if(supportsRationale.size() > 0)
                {
                    updateSettings(activity, supportsRationale.get(0));
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getName(), "permissionsGranted");
        }
        return result;
    }

    public void showRationaleFor(ArrayList<String> rationaleRequired, Activity activity)
    {
        try
        {
            // Shown through the activity's platform FragmentManager under the tag "permissions".
            PermissionsFragment permissionsFragment = new PermissionsFragment(rationaleRequired, activity);
            permissionsFragment.show(activity.getFragmentManager(), "permissions");
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "showRationaleFor");
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            boolean granted = false;
            // Counts as granted only for request code 100 with at least one result and every
            // result granted. Any other code or a single denial opens the settings dialog for the
            // first permission.
            if (requestCode == 100 && grantResults.length > 0)
            {
                granted = true;
                for(int gr : grantResults)
                {
                    if(gr != PackageManager.PERMISSION_GRANTED)
                    {
                        granted = false;
                        break;
                    }
                }
            }

            if(granted)
            {
                // The toast text fills "$permission" with the first permission name minus its
                // prefix. For example, "android.permission.CAMERA" shows "CAMERA".
                ShowToast(getString(R.string.permissions_granted_to).replace("$permission", permissions[0].replace("android.permission.","")), Toast.LENGTH_LONG);

                if(permissions[0].equals("android.permission.ACCESS_FINE_LOCATION"))
                {
                    // After fine location is granted, background location is requested next, as a
                    // separate prompt.
                    GetInstance().permissionsGranted(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, activity, true, false);
                }

                // From Android 10, GPS starts only after background location is granted as well,
                // whatever permission this result was for.
                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if(granted)
                {
                    startUpGPS();
                }
            }
            else
            {
                updateSettings(activity, permissions[0]);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onRequestPermissionsResult");
        }
    }

    private void updateSettings(Activity activity, String permission)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View viewDlg = inflater.inflate(R.layout.dialog_title_message, null);
            builder.setView(viewDlg);

            TextView tbxMsg = viewDlg.findViewById(R.id.tbxMsg);
            TextView tbxTitle = viewDlg.findViewById(R.id.tbxTitle);
            String title = permission;
            String Msg = permission;
            // Location, media, contacts and camera permissions get their own title and message.
            // Any other permission shows its raw name for both.
            switch (permission)
            {
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                {
                    title = getString(R.string.update_settings_location_title);
                    Msg = getString(R.string.update_settings_location_message);
                    break;
                }
                case "android.permission.READ_MEDIA_AUDIO":
                case "android.permission.READ_MEDIA_IMAGES":
                case "android.permission.READ_MEDIA_VIDEO":
                {
                    title = getString(R.string.update_settings_storage_title);
                    Msg = getString(R.string.update_settings_storage_message);
                    break;
                }
                case "android.permission.READ_CONTACTS":
                {
                    title = getString(R.string.update_settings_contacts_title);
                    Msg = getString(R.string.update_settings_contacts_message);
                    break;
                }
                case "android.permission.CAMERA":
                {
                    title = getString(R.string.update_settings_camera_title);
                    Msg = getString(R.string.update_settings_camera_message);
                    break;
                }
                default:
            }
            tbxTitle.setText(Html.fromHtml(title));
            tbxMsg.setText(Html.fromHtml(Msg));

            builder.setPositiveButton(getString(R.string.btn_updatesettings), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",getPackageName(),null));
                        // startActivity is called here on the Application, not an Activity, so the
                        // intent needs FLAG_ACTIVITY_NEW_TASK to start from a non-activity
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                    catch(Exception ex){}
                }
            });

            builder.setNegativeButton(getString(R.string.btn_nothanks), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch(Exception ex){}
                }
            });
            builder.create().show();
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "updateLocationSettings");
        }
    }

    public boolean isDebugDevice()
    {
        boolean result = false;
        try
        {
            // A device counts as a debug device when its id equals a fixed id, or when the global
            // DEBUG_DEVICES setting is "1". Any exception leaves the result false.
            if(GetAttributeAsString("DeviceID").equals("0001T9"))
            {
                result = true;
            }
            else
            {
                brSettings brSettings = new brSettings();
                beSetting setting = brSettings.GetSetting("DEBUG_DEVICES", -1, -1);
                if(setting != null)
                {
                    result = setting.Value.equals("1");
                }
            }
        }
        catch(Exception ex){}

        return result;
    }

    public static void ShowToast(final String msg)
    {
        try
        {
            // Tries the application context first. If that throws, for example on a thread without
            // a Looper, it posts the toast on the UI thread of the Activity stored under
            // "MainContext". When that attribute is absent the fallback fails too and only the log
            // sees it.
            Toast.makeText(GetInstance(), msg, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            try
            {
                final Activity activity = (Activity) Registry.GetInstance().GetAttribute("MainContext");
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            catch (Exception ex1)
            {
                android.util.Log.d("LogManager", ex1.getMessage());

            }
        }
    }

    public static void ShowToast(final String msg, final int toastLenght)
    {
        try
        {
            // Same fallback as the one-argument ShowToast, with a caller-chosen length such as
            // Toast.LENGTH_LONG.
            Toast.makeText(GetInstance(), msg, toastLenght).show();
        }
        catch (Exception ex)
        {
            try
            {
                final Activity activity = (Activity) Registry.GetInstance().GetAttribute("MainContext");
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                        Toast.makeText(activity, msg, toastLenght).show();
                    }
                });
            }
            catch (Exception ex1)
            {
                android.util.Log.d("LogManager", ex1.getMessage());
            }
        }
    }

    public static AmazonDynamoDBClient getDDBClient()
    {
        if (ddbClient == null)
        {
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // Timeouts are in milliseconds: 25 s to connect and 45 s for socket reads. The client
            // is built once and then reused.
            clientConfiguration.setConnectionTimeout( 25 * 1000 );
            clientConfiguration.setSocketTimeout( 45 * 1000 );

            AWSCredentials credentials = getAWSCredentials();
            ddbClient = new AmazonDynamoDBClient(credentials, clientConfiguration);
        }
        return ddbClient;
    }

    public static AmazonS3Client getS3Client()
    {
        if (s3Client == null)
        {
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setConnectionTimeout( 25 * 1000 );
            clientConfiguration.setSocketTimeout( 45 * 1000 );

            AWSCredentials credentials = getAWSCredentials();
            // The region is US_EAST_1, but the endpoint is then overridden with the current
            // repository's endpoint, fixed when this cached client is first built.
            s3Client = new AmazonS3Client(credentials, Region.getRegion(Regions.US_EAST_1), clientConfiguration);
            s3Client.setEndpoint(AWSRepository.endPoint());
        }
        return s3Client;
    }

    private static AWSCredentials getAWSCredentials()
    {
        AWSCredentials result = null;
        try
        {
            // The keys are not held in the object. Each getter call reads the setting again and
            // passes it through Security.Decrypt; a missing setting or any failure yields an empty
            // string.
            result = new AWSCredentials()
            {
                @Override
                public String getAWSSecretKey()
                {
                    String result = "";
                    try
                    {
                        brSettings brSettings = new brSettings();
                        beSetting setting = brSettings.GetSetting("AWS_SECRETKEY", -1, -1);
                        if(setting != null)
                        {
                            result = Security.Decrypt(setting.Value);
                        }
                    }
                    catch(Exception ex){}
                    return result;
                }

                @Override
                public String getAWSAccessKeyId()
                {
                    String result = "";
                    try
                    {
                        brSettings brSettings = new brSettings();
                        beSetting setting = brSettings.GetSetting("AWS_ACCESSKEY", -1, -1);
                        if(setting != null)
                        {
                            result = Security.Decrypt(setting.Value);
                        }
                    }
                    catch(Exception ex){}
                    return result;
                }
            };
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, "Registry", "getAWSCredentials");
        }
        return result;
    }

    public static TransferUtility getTransferUtility(Context context)
    {
        if(transferUtility == null)
        {
            // Built once with the cached S3 client and the first context passed in. Later calls
            // ignore their context argument.
            transferUtility = TransferUtility.builder().s3Client(getS3Client()).context(context).build();
        }
        return transferUtility;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public boolean HasPermissions(String permission)
    {
        new daGeneral();
        // Delegates with an empty permission type.
        return HasPermissions(permission, "");
    }

    public boolean HasPermissions(String permission, String permType)
    {
        boolean result = false;
        try
        {
            // Debug devices always pass. Otherwise USERPERMISSIONS decides: "1" allows only
            // permissions assigned to the user, "2" allows only those not assigned, and any other
            // value or a missing setting allows everything. For example, with "2", a permission
            // daGeneral reports as assigned gives false.
            if(!isDebugDevice())
            {//If not a debug device
                brSettings brSettings = new brSettings();
                beSetting setting = brSettings.GetSetting("USERPERMISSIONS", GetAttributeAsInt("CompanyID"), GetAttributeAsInt("UserID"));
                if(setting != null)
                {//Defined permission to use app
                    if(setting.Value.equals("1"))
                    {//White List: Only those assigned to user
                        result = new daGeneral().HasPermissions(permission, permType);
                    }
                    else if(setting.Value.equals("2"))
                    {//Black List: Only those NOT assigned to user
                        result = !new daGeneral().HasPermissions(permission, permType);
                    }
                    else
                    {//No White or Black List: Means every other functionality is active
                        result = true;
                    }
                }
                else
                {//No restriction for permissions (default) = Allows any permission
                    result = true;
                }
            }
            else
            {//It is debug device = Allows any permission
                result = true;
            }
        }
        catch (Exception ex)
        {
            // Any exception denies the permission.
            result = false;
        }
        return result;
    }

    public enumMapPlugin GetMapPlugin()
    {
        enumMapPlugin result = enumMapPlugin.UNDEFINED;
        try
        {
            brSettings brSettings = new brSettings();
            beSetting setting = brSettings.GetSetting("NAVIGATION_PLUGIN", GetAttributeAsInt("CompanyID"), GetAttributeAsInt("UserID"));
            // A missing NAVIGATION_PLUGIN setting gives the fixed default plugin. An exception
            // leaves UNDEFINED.
            if(setting != null)
            {
                result = enumMapPlugin.fromPackageName(setting.Value);
            }
            else
            {
                result = enumMapPlugin.OSMAND_PLUS;
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "GetMapPlugin");
        }
        return result;
    }

    public static Registry GetInstance()
    {
        // Returns null until onCreate has stored the instance.
        return registry;
    }
}
