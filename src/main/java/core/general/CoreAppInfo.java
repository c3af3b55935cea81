/*
 * Default application configuration implementing ICoreAppInfo, with each default held in a public
 * field. ApplySettings writes class names and ids into the Registry and default SharedPreferences,
 * then loads each user-editable preference into GpsAgent.Settings, LogManager, SyncAgent or
 * SAVE_DRAFT, seeding the default when the preference is missing. The interface getters return the
 * fields. ServerIP, ServerPort and the tracking and sync getters return the DEFAULT_ constants
 * rather than values loaded from preferences. Subclasses are expected to change these fields and
 * to override PushNotificationTokenRefresh, which otherwise always throws.
 */
package core.general;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import core.gps.GpsAgent;
import core.log.LogManager;
import core.sync.SyncAgent;

public class CoreAppInfo implements ICoreAppInfo {
	public String NAMESPACE = "MOBILESYNC";
	public String WSURL = "http://ws.service.example/";
	public String RESTURL = "http://rest.service.example/";
	public int APPLICATIONID = 3;
	public String DATABASE_CLASS = "application.DataBaseHelper";
	public String MAP_CLASS = "";
	public String APPLICATION_COMMAND_CLASS = "";

	public boolean DEFAULT_TRACKING_STARTED = true;
	public boolean DEFAULT_TRACKING_ONLOGOUT = false;
	public boolean DEFAULT_TRACKING_SAVE = true;

	public boolean DEFAULT_SYNC_STARTED = true;
	public int DEFAULT_SYNC_FREQUENCY = 300000; //5 mins
	public String DEFAULT_SERVERIP = "203.0.113.10";
	public int DEFAULT_SERVERPORT = 10300;
	public boolean ENABLED_PUSH_NOTIFICATIONS = true;
	public String NFC_DOMAIN = "com.example.app";
	public boolean USE_IOIO = false;
	public boolean ENABLED_SERIAL_PORT = false;
	public String SERIALPORT_CLASS = "";
	public boolean ENABLED_BLUETOOTH = false;
	public boolean ENABLED_VIDEO = false;
	public boolean SAVE_DRAFT = false;

	/**
	 * All writes share one editor that is applied only at the end. If an exception is thrown part
	 * way, for example by a non-numeric port or frequency, the rest of the settings are skipped,
	 * nothing seeded is saved, and the exception is swallowed.
	 */
	public void ApplySettings() {
		
		try
		{
			Registry oRegistry = Registry.GetInstance();
			// The Registry instance is passed as a Context, so it must be a Context subclass.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(oRegistry);
			SharedPreferences.Editor settings = prefs.edit();
			
			//Database Class
			oRegistry.SetAttribute("DBClass", DATABASE_CLASS);
			settings.putString("DBClass", DATABASE_CLASS);

			//ApplicationCommand Class
			oRegistry.SetAttribute("AppCommandClass", APPLICATION_COMMAND_CLASS);
			settings.putString("AppCommandClass", APPLICATION_COMMAND_CLASS);

			//SerialPort Class
			settings.putString("SerialPort_Class", SERIALPORT_CLASS);
			
			//ApplicationID
			oRegistry.SetAttribute("ApplicationID",APPLICATIONID);

			//NFC Domain
			oRegistry.SetAttribute("NFCDomain",NFC_DOMAIN);


			//Map class			
			oRegistry.SetAttribute("MapClass",MAP_CLASS);
			settings.putString("MapClass", MAP_CLASS);

			//ServerIP
			if (prefs.contains("pref_serverIP")){
				// Each setting below follows the same rule: a stored value wins, otherwise the
				// default is written to preferences and used.
				GpsAgent.Settings.ServerIP = prefs.getString("pref_serverIP",DEFAULT_SERVERIP);
			} else{
				settings.putString("pref_serverIP", DEFAULT_SERVERIP);
				GpsAgent.Settings.ServerIP = DEFAULT_SERVERIP;
			}

			//ServerPort
			if (prefs.contains("pref_serverPort")){
				// The port is stored as a String and parsed, so "10300" becomes 10300.
				GpsAgent.Settings.ServerPort = Integer.parseInt(prefs.getString("pref_serverPort", String.valueOf(DEFAULT_SERVERPORT)));
			} else{
				settings.putString("pref_serverPort", String.valueOf(DEFAULT_SERVERPORT));
				GpsAgent.Settings.ServerPort = DEFAULT_SERVERPORT;
			}

			//TrackingOnLogout
			if (prefs.contains("pref_tracking_logout")){
				GpsAgent.Settings.TrackingOnLogout = prefs.getBoolean("pref_tracking_logout", DEFAULT_TRACKING_ONLOGOUT);
			} else{
				settings.putBoolean("pref_tracking_logout", DEFAULT_TRACKING_ONLOGOUT);
				GpsAgent.Settings.TrackingOnLogout = DEFAULT_TRACKING_ONLOGOUT;
			}

			//TrackingSave
			if (prefs.contains("pref_trackingSave")){
				GpsAgent.Settings.TrackingSave = prefs.getBoolean("pref_trackingSave", DEFAULT_TRACKING_SAVE);
			} else{
				settings.putBoolean("pref_trackingSave", DEFAULT_TRACKING_SAVE);
				GpsAgent.Settings.TrackingSave = DEFAULT_TRACKING_SAVE;
			}

			//TrackingStarted
			if (prefs.contains("LoggedIn")){
				// This checks only whether the "LoggedIn" key exists, not its value. When it is
				// absent, the TrackingOnLogout value already loaded above is used, so that block
				// must run first.
				GpsAgent.Settings.TrackingOn = DEFAULT_TRACKING_STARTED;
			} else{
				GpsAgent.Settings.TrackingOn = GpsAgent.Settings.TrackingOnLogout;
			}

			//Log
			if (prefs.contains("pref_showLog")){
				// The current LogManager.showToast value serves both as the read fallback and as
				// the seeded default.
				LogManager.showToast = prefs.getBoolean("pref_showLog", LogManager.showToast);
			} else{
				settings.putBoolean("pref_showLog", LogManager.showToast);
			}

			//Sync frequency
			if (prefs.contains("pref_freqSync")){
				// Stored as a String of milliseconds, so "300000" gives a 5-minute sync interval.
				SyncAgent.Frequency_Sync = Integer.parseInt(prefs.getString("pref_freqSync", String.valueOf(DEFAULT_SYNC_FREQUENCY)));
			} else{
				settings.putString("pref_freqSync", String.valueOf(DEFAULT_SYNC_FREQUENCY));
				SyncAgent.Frequency_Sync = DEFAULT_SYNC_FREQUENCY;
			}

			//SAVE_DRAFT
			if (prefs.contains("pref_saveDraft")){
				// Overwrites the field, so GetSaveDraft reflects the stored preference once
				// ApplySettings has run.
				SAVE_DRAFT = prefs.getBoolean("pref_saveDraft", SAVE_DRAFT);
			} else{
				settings.putBoolean("pref_saveDraft", SAVE_DRAFT);
			}

			// apply() commits every queued change in one asynchronous write.
			settings.apply();
			
		}
		catch (Exception ex)
		{

		}
	}

	@Override
	public void SetRestUrl(String url){
		// An empty url keeps the current RESTURL.
		if (!url.equals("")) RESTURL = url;
	}

	@Override
	public void PushNotificationTokenRefresh() throws Exception  {
		// Callers always get this exception unless a subclass overrides the method.
		throw new Exception("Method not implemented!!! Register this method in ApplicationInfo");
	}

	@Override
	public boolean EnabledBluetooth() {
		return ENABLED_BLUETOOTH;
	}

	@Override
	public boolean EnabledPushNotifications() {
		return ENABLED_PUSH_NOTIFICATIONS;
	}

	@Override
	public boolean EnabledSerialPort() {
		return ENABLED_SERIAL_PORT;
	}

	@Override
	public boolean EnabledVideo() {
		return ENABLED_VIDEO;
	}

	@Override
	public String GetApplicationCommandClass() {
		return APPLICATION_COMMAND_CLASS;
	}

	@Override
	public int GetApplicationID() {
		return APPLICATIONID;
	}

	@Override
	public String GetDataBaseClass() {
		return DATABASE_CLASS;
	}

	@Override
	public String GetNFCDomain() {
		return NFC_DOMAIN;
	}

	@Override
	public String GetNamespace() {
		return NAMESPACE;
	}

	@Override
	public String GetRestUrl() {
		return RESTURL;
	}

	@Override
	public boolean GetSaveDraft() {
		return SAVE_DRAFT;
	}

	@Override
	public String GetWSUrl() {
		return WSURL;
	}

	@Override
	public String SerialPort_Class() {
		return SERIALPORT_CLASS;
	}

	@Override
	public String ServerIP() {
		// Returns the default constant, not the value ApplySettings loaded into
		// GpsAgent.Settings.ServerIP.
		return DEFAULT_SERVERIP;
	}

	@Override
	public int ServerPort() {
		return DEFAULT_SERVERPORT;
	}

	@Override
	public void SetSaveDraft(boolean flag) {
		SAVE_DRAFT = flag;
	}

	@Override
	public boolean SyncStarted() {
		return DEFAULT_SYNC_STARTED;
	}

	@Override
	public boolean TrackingOnLogout() {
		return DEFAULT_TRACKING_ONLOGOUT;
	}

	@Override
	public boolean TrackingSave() {
		return DEFAULT_TRACKING_SAVE;
	}

	@Override
	public boolean TrackingStarted() {
		return DEFAULT_TRACKING_STARTED;
	}

	@Override
	public boolean UseIOIO() {
		return USE_IOIO;
	}
}
