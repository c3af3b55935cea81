/*
 * Shows the app's settings screen from R.xml.settings and keeps the stored preferences in step
 * with runtime state in GpsAgent.Settings, LogManager, Registry and SyncAgent. On create,
 * InitializeSettings enables or disables entries by a per-user flag and the debug-device state,
 * then runs SetSummary over every stored key with both update flags off, so only summaries and
 * enabled states change. While the activity is resumed, the change listener runs SetSummary with
 * both flags on, which copies the new value into runtime state and can restart GPS, timers or the
 * sync service. CreatePreferences seeds absent keys from current runtime values, and
 * initializeActionBar gives nested screens a working home button.
 */
package core.gps;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.log.LogManager;
import core.settings.beSetting;
import core.settings.brSettings;
import core.sync.SyncAgent;

import java.util.Map;

/**
 * Registered as its own SharedPreferences listener only between onResume and onPause, so edits
 * made while paused are not pushed into runtime state by this class.
 */
public class GpsSettings extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {
	

/**
 * Set true only in InitializeSettings, when the stored DEVMOD_TRACKING setting for the current
 * company and user has value "1"; nothing in this class sets it back to false. Together with the
 * debug-device state it decides whether pref_gpsSettings is enabled.
 */
private boolean DEVMOD_TRACKING=false;//Flag por usuario que habilita el menu con todos los parametros GPS

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			
			// The theme is set before super.onCreate and before the preference views are inflated,
			// so those views are built with it.
			this.setTheme(R.style.MyTheme);//Put the app theme as setting theme
			super.onCreate(savedInstanceState);
			// InitializeSettings looks entries up with findPreference, so the hierarchy has to be
			// inflated before it runs.
			addPreferencesFromResource(R.xml.settings);

			InitializeSettings();
		}
		catch(Exception e){
			// Failures are published, not rethrown, so the screen stays open with whatever was
			// built before the error.
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreate");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item closes the screen; any other id falls through and the method
		// still returns true, reporting it as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
	    return true;
	}
	
	
	
	/**
	 * Adjusts which entries are enabled from the user flag and the debug-device state, then fills
	 * summaries. Any exception here is published and the remaining steps are skipped.
	 */
	public void InitializeSettings()
	{
		try{
			Registry myRegistry = Registry.GetInstance();
			
			brSettings oBRSettings = new brSettings();
			// The setting is looked up by the CompanyID and UserID attributes held in the
			// Registry. A null result or any value other than "1" leaves the flag false.
			beSetting oBESetting = oBRSettings.GetSetting("DEVMOD_TRACKING", myRegistry.GetAttributeAsInt("CompanyID"), myRegistry.GetAttributeAsInt("UserID"));
			if(oBESetting!=null && oBESetting.Value.equals("1"))
					DEVMOD_TRACKING=true;

			
			// The same store that onResume registers the listener on and that the loop below
			// reads.
			SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
			
			boolean isDebugDevice = myRegistry.isDebugDevice();
			
			Preference prefGpsSettings = (Preference) findPreference("pref_gpsSettings");
			if(prefGpsSettings != null) {
				// Enabled when either the per-user flag or the debug-device state is true; e.g.
				// flag false on a debug device still enables it.
				if(DEVMOD_TRACKING || isDebugDevice)
					prefGpsSettings.setEnabled(true);
				else
					prefGpsSettings.setEnabled(false);
			}
			Preference prefServer = (Preference) findPreference("server");
			if(prefServer != null) {
				// On a debug device only the disable-view flag is cleared and the enabled state
				// from the XML is kept; on other devices the entry is both disabled and drawn as
				// disabled.
				if(isDebugDevice) {
					prefServer.setShouldDisableView(false);
				}
				else
				{
					prefServer.setEnabled(false);
					prefServer.setShouldDisableView(true);
				}
			}
			// Log display can be toggled only on a debug device.
			Preference prefShowLog = (Preference) findPreference("pref_showLog");
			if(prefShowLog != null)
				prefShowLog.setEnabled(isDebugDevice);
	
			
			
			// getAll returns only keys already written, so an entry whose key was never stored
			// gets no summary from this loop.
			Map<String, ?> keys = sp.getAll();
			
			for(Map.Entry<String, ?> entry : keys.entrySet()){
				// With both flags false, SetSummary only sets summaries and enabled states. The
				// exception is pref_debugTimeMs, whose branch also clears an expired debug window
				// and writes that back to the store.
				SetSummary(sp,entry.getKey(),false,false);
			}


			// Version summary: an empty versionName gives the generic text; otherwise [VALUE] in
			// pref_appVersion_value is replaced, e.g. "2.4" becomes part of the summary as "2.4".
			Preference prefAppVersionName = (Preference) findPreference("pref_appVersionName");
			if(prefAppVersionName != null ){
				PackageManager manager = getPackageManager();
		    	if(manager != null){
		    		PackageInfo info = manager.getPackageInfo(
		                getPackageName(), 0);
		    		if(info != null){
		    			String versionName = info.versionName;
		    			if(versionName.equals("")){
		    				prefAppVersionName.setSummary(getString(R.string.pref_appVersion_summary));
		    			}
		    			else
		    				prefAppVersionName.setSummary(getString(R.string.pref_appVersion_value).replace("[VALUE]", versionName));
		    		}
		    	}
			}
		}
		catch(Exception e){
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "InitializeSettings");
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Paired with the unregister in onPause so each resume adds exactly one registration and
		// changes reach SetSummary only while the screen is in front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {

		try{
			// Both flags true marks this as a live user change: the summary is refreshed, the
			// value is copied into runtime state, and branches with extra effects (saving a
			// setting, restarting timers, stamping the debug start time) run them.
			SetSummary(sharedPreferences, key, true, true);
		}
		catch(Exception e){
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onSharedPreferenceChanged");
		}
	}
	
	/**
	 * Writes a default only for each key not yet present, so values already stored are kept.
	 * Numbers go in as strings because SetSummary reads them with getString and parses with
	 * Integer.valueOf or Float.valueOf; storing an int instead would make getString throw. Nothing
	 * in this class calls it.
	 */
	public void CreatePreferences(SharedPreferences sharedPref){
		
		SharedPreferences.Editor editor = null;
		
		try{
			editor = sharedPref.edit();
			if(!sharedPref.contains("pref_tracking")){
				editor.putBoolean("pref_tracking", GpsAgent.Settings.TrackingOn);
			}

			if(!sharedPref.contains("pref_trackingSave")){
				editor.putBoolean("pref_trackingSave", GpsAgent.Settings.TrackingSave);
			}
			
			if(!sharedPref.contains("pref_trackingChannel")){
				editor.putString("pref_trackingChannel", String.valueOf(GpsAgent.Settings.TrackingChannel));
			}
		
			if(!sharedPref.contains("pref_hasIgnition")){
				editor.putBoolean("pref_hasIgnition", GpsAgent.Settings.HasIgnition);
			}
			

			if(!sharedPref.contains("pref_powerSaving")){
				editor.putBoolean("pref_powerSaving", GpsAgent.Settings.PowerSavingMode);
			}
			
			// DeviceID is taken from the Registry attribute, not from GpsAgent.Settings.
			if(!sharedPref.contains("DeviceID")){
				Registry myRegistry = Registry.GetInstance();
				editor.putString("DeviceID", myRegistry.GetAttributeAsString("DeviceID"));
			}
			if(!sharedPref.contains("pref_serverIP")){
				editor.putString("pref_serverIP", GpsAgent.Settings.ServerIP);
			}
			if(!sharedPref.contains("pref_serverPort")){
				editor.putString("pref_serverPort", String.valueOf(GpsAgent.Settings.ServerPort));
			}

			if(!sharedPref.contains("pref_freqMoving")){
				editor.putString("pref_freqMoving", String.valueOf(GpsAgent.Settings.FrecuencyMoving));
			}

			if(!sharedPref.contains("pref_freqStop")){
				editor.putString("pref_freqStop", String.valueOf(GpsAgent.Settings.FrecuencyStop));
			}

			if(!sharedPref.contains("pref_freqTurnByTurn")){
				editor.putString("pref_freqTurnByTurn", String.valueOf(GpsAgent.Settings.FrecuencyTurnByTurn));
			}

			if(!sharedPref.contains("pref_freqPowerSaving")){
				editor.putString("pref_freqPowerSaving", String.valueOf(GpsAgent.Settings.FrecuencyPowerSaving));
			}
			
			if(!sharedPref.contains("pref_speedLimit")){
				editor.putString("pref_speedLimit", String.valueOf(GpsAgent.Settings.SpeedLimit));
			}

			if(!sharedPref.contains("pref_idleLimit")){
				editor.putString("pref_idleLimit", String.valueOf(GpsAgent.Settings.IdleLimit));
			}

			if(!sharedPref.contains("pref_turnByTurnDegrees")){
				editor.putString("pref_turnByTurnDegrees", String.valueOf(GpsAgent.Settings.TurnByTurnDegrees));
			}

			if(!sharedPref.contains("pref_movingMinSpeed")){
				editor.putString("pref_movingMinSpeed", String.valueOf(GpsAgent.Settings.MoveMinSpeed));
			}
			if(!sharedPref.contains("pref_movingMinTime")){
				editor.putString("pref_movingMinTime", String.valueOf(GpsAgent.Settings.MoveMinTime));
			}

			if(!sharedPref.contains("pref_travelStopMinTime")){
				editor.putString("pref_travelStopMinTime", String.valueOf(GpsAgent.Settings.TravelStopMinTime));
			}
			
			if(!sharedPref.contains("pref_gpsTimeout")){
				editor.putString("pref_gpsTimeout", String.valueOf(GpsAgent.Settings.GPSTimeout));
			}

			if(!sharedPref	.contains("pref_threshold")){
				editor.putString("pref_threshold", String.valueOf(GpsAgent.Settings.AccThresholdMin));
			}

			if(!sharedPref	.contains("pref_hasBarcodeScanner")){
				editor.putBoolean("pref_hasBarcodeScanner", GpsAgent.Settings.HasBarcodeScanner);
			}

			// The SyncAgent instance is only checked for null here; the two frequencies themselves
			// are read from static fields.
			SyncAgent mySync = SyncAgent.GetInstance();
			
			// Without a SyncAgent instance the fallback is 300000 ms, the same literal SetSummary
			// uses, which its summary shows as 300000/60000 = 5 minutes.
			if(!sharedPref.contains("pref_freqSync")){
				if(mySync != null)
					editor.putString("pref_freqSync", String.valueOf(SyncAgent.Frequency_Sync));
				else
					editor.putString("pref_freqSync", "300000");
			}

			if(!sharedPref.contains("pref_freqSyncUDP")){
				if(mySync != null)
					editor.putString("pref_freqSyncUDP", String.valueOf(SyncAgent.Frequency_SyncUDP));
				else
					editor.putString("pref_freqSyncUDP", "300000");
			}
			
			// All puts go out as one batch; apply writes in the background. If any step above
			// throws, apply is never reached and none of the defaults are stored.
			editor.apply();
		}
		catch(Exception e){
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "CreatePreferences");
		}
	}


	/**
	 * Dispatches on key; a key with no branch does nothing. Defaults passed to the getters are the
	 * current runtime values, so a missing key leaves runtime state as it is. updateVariables
	 * copies the value into runtime state; updateUI is read only by the barcode-scanner and
	 * debug-time branches to tell a live change from the startup pass. Any failure, such as a
	 * non-numeric string in a numeric key, is published and the rest of the branch is skipped.
	 */
	public void SetSummary(SharedPreferences sharedPreferences,String key, boolean updateVariables, boolean updateUI){
    	 try{
    		 Registry myRegistry = Registry.GetInstance();
    		 
    		 float floatValue = 0;
    		 int intValue = 0;
    		 boolean boolValue = false;
    		 String stringValue = null;
    		 
    		 boolean isDebugDevice = myRegistry.isDebugDevice();
    		 
			 // Null when the key has no entry on this screen; each branch checks it before
			 // touching the UI, so runtime updates still happen for such keys.
			 Preference itemSetting = (Preference) findPreference(key);   		 


			 if(key.equals("pref_tracking"))
			 {
				 // Besides the on/off summary, the entry can be changed only on a debug device,
				 // and a live change goes through Registry.toggleState instead of a field
				 // assignment.
				 boolValue = sharedPreferences.getBoolean(key, GpsAgent.Settings.TrackingOn);

				 if(itemSetting!= null ){
					 itemSetting.setSummary((boolValue)? getString(R.string.pref_onoff_on): getString(R.string.pref_onoff_off));
					 itemSetting.setEnabled(isDebugDevice);
				 }
				 
				 if(updateVariables){
					 Registry.toggleState(boolValue);
				 }
			 }
			 else if(key.equals("pref_trackingSave")){

				 boolValue = sharedPreferences.getBoolean(key, GpsAgent.Settings.TrackingSave);

				 if(itemSetting!= null ){
					 itemSetting.setSummary((boolValue)? getString(R.string.pref_trackingSave_on): getString(R.string.pref_trackingSave_off));
					 itemSetting.setEnabled(isDebugDevice);
				 }

				 if(updateVariables){
					 GpsAgent.Settings.TrackingSave = boolValue;
				 }
			 }
			 else if(key.equals("pref_trackingChannel")){

				 // Only the value 1 gets the channel-1 summary; 0 or any other integer gets the
				 // channel-0 text.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.TrackingChannel)));

				 if(itemSetting!= null ){
					 itemSetting.setSummary((intValue==1)? getString(R.string.pref_trackingChannel_1): getString(R.string.pref_trackingChannel_0));
				 }

				 if(updateVariables){
					 GpsAgent.Settings.TrackingChannel = intValue;
				 }
			 }
			 else if(key.equals("pref_hasIgnition"))
			 {

				 // This branch sets no summary, only the enabled state.
				 if(itemSetting!= null ){
					 itemSetting.setEnabled(isDebugDevice);
				 }
				 
				 if(updateVariables){
					 GpsAgent.Settings.HasIgnition=sharedPreferences.getBoolean(key, GpsAgent.Settings.HasIgnition);
				 }
			 }
			 else if(key.equals("pref_saveDraft"))
			 {
				 // No UI work here; the default comes from coreAppInfo so a missing key keeps the
				 // current value.
				 if(updateVariables){
					 boolValue = sharedPreferences.getBoolean(key, myRegistry.coreAppInfo.GetSaveDraft());

					 myRegistry.coreAppInfo.SetSaveDraft(boolValue);
				 }
			 }
			 else if(key.equals("pref_showLog"))
			 {
				 boolValue = sharedPreferences.getBoolean(key, LogManager.showToast);
				 
				 if(itemSetting!= null ){
					 itemSetting.setSummary((boolValue)? getString(R.string.pref_showLog_on): getString(R.string.pref_showLog_off));
				 }
				 
				 if(updateVariables){
					 LogManager.showToast = boolValue;
				 }
			 }
			 else if(key.equals("pref_setPreDefinedCameraUri"))
			 {
				 // The flag is also stored through brSettings as SET_PREDEFINED_CAMERAURI, "1" or
				 // "0", for the current company, user and device identification.
				 boolValue = sharedPreferences.getBoolean(key, false);
				 
				 if(updateVariables){
					 
					 brSettings oBRSettings = new brSettings();
					 Registry oRegistry = Registry.GetInstance();
					 
					 beSetting oBESetting = new beSetting();
					 oBESetting.CompanyID = oRegistry.GetAttributeAsInt("CompanyID");
					 oBESetting.UserID = oRegistry.GetAttributeAsInt("UserID");
					 oBESetting.DeviceID = oRegistry.GetDeviceIdentification();
					 oBESetting.SettingID = "SET_PREDEFINED_CAMERAURI";
					 oBESetting.Value = ((boolValue)?"1":"0");
					 
					 oBRSettings.SaveSetting(oBESetting);
				 }
			 }
			 else if(key.equals("pref_hideNotifications"))
			 {
				 boolValue = sharedPreferences.getBoolean(key, Registry.hideNotifications);
				 
				 if(itemSetting!= null ){
					 itemSetting.setSummary((boolValue)? getString(R.string.pref_hideNotifications_on): getString(R.string.pref_hideNotifications_off));
				 }
				 
				 if(updateVariables){
					 Registry.hideNotifications = boolValue;
				 }
			 }
			 else if(key.equals("pref_powerSaving"))
			 {
				 // The entry is disabled whether or not the device is a debug device.
				 if(itemSetting!= null )
					 itemSetting.setEnabled(false);//Siempre deshabilitado
				 
				 if(updateVariables){
					 GpsAgent.Settings.PowerSavingMode = sharedPreferences.getBoolean(key, GpsAgent.Settings.PowerSavingMode);
					 
					 // When tracking is on and a GpsAgent instance exists, GPS is stopped and
					 // started again through the Registry; with tracking off or no instance, only
					 // the setting is stored.
					 if(GpsAgent.Settings.TrackingOn){
						 GpsAgent myGPS = GpsAgent.GetInstance();
						 if(myGPS!= null){
							myGPS.stopGPS();
							myRegistry.startUpGPS();
						 }
					 }
				 }
			 }
			 else if(key.equals("DeviceID"))
			 {
				 // The DeviceID summary reads the Registry attribute, not the stored preference.
				 stringValue = myRegistry.GetAttributeAsString("DeviceID");
				 
				 if(itemSetting!= null ){
					 if(stringValue.equals(""))
						 itemSetting.setSummary(getString(R.string.pref_deviceID_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_deviceID_value).replace("[VALUE]", stringValue));
				 }
			 }
			 else if(key.equals("pref_serverIP"))
			 {
				 // An empty string shows the generic server text; otherwise [VALUE] is filled with
				 // the stored address.
				 stringValue = sharedPreferences.getString(key, GpsAgent.Settings.ServerIP);
				 
				 if(itemSetting!= null ){
					 if(stringValue.equals(""))
						 itemSetting.setSummary(getString(R.string.pref_serverIP_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_serverIP_value).replace("[VALUE]", stringValue));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.ServerIP = stringValue;
				 }
			 }
			 else if(key.equals("pref_serverPort"))
			 {
				 // The summary is built before the runtime field is assigned, so a stored 0 shows
				 // the previous runtime port: with ServerPort 5000 and stored "0", the summary
				 // reads 5000 and then ServerPort becomes 0.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.ServerPort)));
				 
				 if(itemSetting!= null ){
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_serverPort_value).replace("[VALUE]", String.valueOf(GpsAgent.Settings.ServerPort)));
					 else
						 itemSetting.setSummary(getString(R.string.pref_serverPort_value).replace("[VALUE]", String.valueOf(intValue)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.ServerPort = intValue;
				 }
			 }
			 else if(key.equals("pref_freqMoving"))
			 {
				 // Frequencies are kept in milliseconds and shown in whole seconds by integer
				 // division: 15500 shows 15. A stored 0 shows the generic summary. The entry is
				 // disabled in every case.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.FrecuencyMoving)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_freqMoving_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_freqMoving_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.FrecuencyMoving = intValue;
				 }
			 }
			 else if(key.equals("pref_freqStop"))
			 {
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.FrecuencyStop)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_freqStop_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_freqStop_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.FrecuencyStop = intValue;

					 // After the stop frequency changes, the heartbeat timer is restarted when a
					 // GpsAgent instance exists.
					 GpsAgent oGPS = GpsAgent.GetInstance();
					 if(oGPS!=null)
						 oGPS.StartTimer_HeartBeat();
				 }
			 }
			 else if(key.equals("pref_freqTurnByTurn"))
			 {
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.FrecuencyTurnByTurn)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_freqTurnByTurn_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_freqTurnByTurn_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.FrecuencyTurnByTurn = intValue;
				 }
			 }
			 else if(key.equals("pref_freqPowerSaving"))
			 {
				 // Same millisecond-to-seconds display as the other frequency entries, disabled in
				 // every case.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.FrecuencyPowerSaving)));
				 
				 if(itemSetting!= null ){
					 itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_freqPowerSaving_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_freqPowerSaving_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.FrecuencyPowerSaving = intValue;
				 }
			 }
			 else if(key.equals("pref_speedLimit"))
			 {
				 //Se guarda en m/s y se muestra en mph
				 floatValue = Float.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.SpeedLimit)));

				 // The display multiplies m/s by 2.23694 with two decimals: 10 m/s shows 22.37.
				 // String.format uses the default locale, so the decimal separator can differ.
				 if(itemSetting!= null ){
					 itemSetting.setEnabled(false);
					 if(floatValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_speedLimit_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_speedLimit_value).replace("[VALUE]", String.format("%.2f", floatValue*2.23694)));//mph
				 }
				 if(updateVariables){
					 GpsAgent.Settings.SpeedLimit = floatValue;
				 }
			 }
			 else if(key.equals("pref_idleLimit"))
			 {
				 // Shown in whole seconds; a stored 0 shows the generic text.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.IdleLimit)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_idleLimit_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_idleLimit_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.IdleLimit = intValue;

					 // A live change restarts the idling timer when a GpsAgent instance exists.
					 GpsAgent oGPS = GpsAgent.GetInstance();
					 if(oGPS!=null)
						 oGPS.StartTimer_Idling();
				 }
			 }
			 else if(key.equals("pref_turnByTurnDegrees"))
			 {
				 // Degrees are shown as stored, without scaling.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.TurnByTurnDegrees)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_turnByTurnDegrees_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_turnByTurnDegrees_value).replace("[VALUE]", String.valueOf(intValue)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.TurnByTurnDegrees = intValue;
				 }
			 }
			 else if(key.equals("pref_movingMinSpeed"))
			 {
				 //Se guarda en m/s y se muestra en mph
				 floatValue = Float.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.MoveMinSpeed)));

				 // Same m/s-to-mph display as the speed limit: 2 m/s shows 4.47.
				 if(itemSetting!= null ){
					 itemSetting.setEnabled(false);
					 if(floatValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_movingMinSpeed_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_movingMinSpeed_value).replace("[VALUE]", String.format("%.2f", floatValue*2.23694)));//mph
				 }
				 if(updateVariables){
					 GpsAgent.Settings.MoveMinSpeed = floatValue;
				 }
			 }
			 else if(key.equals("pref_movingMinTime"))
			 {
				 // Milliseconds shown as whole seconds, e.g. 30000 shows 30.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.MoveMinTime)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_movingMinTime_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_movingMinTime_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.MoveMinTime = intValue;
				 }
			 }
			 else if(key.equals("pref_travelStopMinTime"))
			 {
				 // Milliseconds shown as whole seconds; 0 gives the generic summary.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.TravelStopMinTime)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_travelStopMinTime_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_travelStopMinTime_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.TravelStopMinTime = intValue;
				 }
			 }
			 else if(key.equals("pref_gpsTimeout"))
			 {
				 // Timeout is stored in milliseconds and shown in whole seconds.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.GPSTimeout)));
				 
				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_timeout_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_timeout_value).replace("[VALUE]", String.valueOf(intValue/1000)));
				 }
				 if(updateVariables){
					 GpsAgent.Settings.GPSTimeout = intValue; 
				 }
			 }
			 else if(key.equals("pref_threshold")){
				 // Shown as the raw float, with no unit conversion.
				 floatValue = Float.valueOf(sharedPreferences.getString(key, String.valueOf(GpsAgent.Settings.AccThresholdMin)));

				 if(itemSetting!= null ){
					itemSetting.setEnabled(false);
					 if(floatValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_threshold_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_threshold_value).replace("[VALUE]", String.valueOf(floatValue)));
				 }
				 
				 if(updateVariables){
					 GpsAgent.Settings.AccThresholdMin = floatValue; 
					 // The maximum is always kept at the minimum plus 9.81: a minimum of 2.0 gives
					 // a maximum of 11.81.
					 GpsAgent.Settings.AccThresholdMax = GpsAgent.Settings.AccThresholdMin+9.81f; 
				 }
			 }
			 else if(key.equals("pref_freqSync")){

				 // Without a SyncAgent instance the stored value is ignored, 300000 is shown, and
				 // runtime state is left unchanged because of the null check below.
				 SyncAgent mySync = SyncAgent.GetInstance();
				 if(mySync != null)
					 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(SyncAgent.Frequency_Sync)));
				 else
					 intValue = 300000;

				 if(itemSetting!= null ){
					 // Unlike the GPS tuning entries, this one is enabled on any device.
					 itemSetting.setEnabled(true);//Este siempre lo habilitamos
					 if(intValue == 0)
						 itemSetting.setSummary(getString(R.string.pref_freqSync_manual));
					 else{
						 // Below one minute the value is shown in seconds, otherwise in whole
						 // minutes by integer division: 45000 shows 45 seconds and 90000 shows 1
						 // minute.
						 if(intValue < 60000)
							 itemSetting.setSummary(getString(R.string.pref_freqSync_value).replace("[VALUE]", String.valueOf(intValue/1000)+" "+getString(R.string.seconds)));
						 else
							 itemSetting.setSummary(getString(R.string.pref_freqSync_value).replace("[VALUE]", String.valueOf(intValue/60000)+" "+getString(R.string.minutes)));
					 }
				 }
				 // Zero means manual sync and stops the service; any other value starts it again
				 // with the new frequency.
				 if(updateVariables && mySync != null){
					 SyncAgent.Frequency_Sync = intValue; 
					 
					 if(SyncAgent.Frequency_Sync==0)//Manual
					 	mySync.StopService(0);						 
					 else
						 mySync.StartService(false); 
				 }
			 }
			 else if(key.equals("UserName"))
			 {
				 // The summary only; no runtime state is changed for the user name.
				 if(itemSetting!= null ){
					stringValue = sharedPreferences.getString(key, "");
					 if(stringValue.equals(""))
						 itemSetting.setSummary(getString(R.string.pref_userName_summary));
					 else
						 itemSetting.setSummary(getString(R.string.pref_userName_value).replace("[VALUE]", stringValue));
				 }
			 }
			 else if(key.equals("pref_hasBarcodeScanner"))
			 {
				 boolValue = sharedPreferences.getBoolean(key, GpsAgent.Settings.HasBarcodeScanner);
				 
				 if(itemSetting!= null ){
					 itemSetting.setSummary((boolValue)? getString(R.string.pref_hasBarcodeScanner_on): getString(R.string.pref_hasBarcodeScanner_off));
				 }
				 
				 // The runtime flag is set on every pass with updateVariables.
				 if(updateVariables){
					 GpsAgent.Settings.HasBarcodeScanner=boolValue;
					 // Only a live change persists the flag, as device-level setting
					 // DEVMOD_BARCODESCANNER with company and user -1, so the startup pass never
					 // writes it back.
					 if(updateUI){

						 Registry oR = Registry.GetInstance();
						 beSetting oBESetting = new beSetting();
						 oBESetting.SettingID="DEVMOD_BARCODESCANNER";
						 oBESetting.CompanyID=-1;
						 oBESetting.UserID=-1;
						 oBESetting.DeviceID = oR.GetAttributeAsString("DeviceID");
						 oBESetting.Value = (boolValue)?"1":"0"; 
						 
						 brSettings oBRSettings = new brSettings();
						 oBRSettings.SaveSetting(oBESetting);
					 }
				 }
			 }
			 else if(key.equals("pref_debugTimeMs"))
			 {
				 // Length of the debug window in milliseconds, stored as a string.
				 intValue = Integer.valueOf(sharedPreferences.getString(key, String.valueOf(LogManager.debugTimeMs)));
				 
				 if(updateVariables){
					 // A live change starts the window now and saves the start time with commit,
					 // which writes synchronously before returning. The resulting change event for
					 // pref_debugStartedAt matches no branch here.
					 if(updateUI){

						 LogManager.debugStartedAt = System.currentTimeMillis();
						 LogManager.debugTimeMs = intValue;

						 SharedPreferences.Editor sp = sharedPreferences.edit();
						 sp.putLong("pref_debugStartedAt", LogManager.debugStartedAt);
						 sp.commit();

					 }
					 else{
						 // On a non-live pass the start time is restored from the store, 0 if it
						 // was never saved.
						 LogManager.debugStartedAt = sharedPreferences.getLong("pref_debugStartedAt", 0);
						 LogManager.debugTimeMs = intValue;
					 }
				 }
				 
				 // Runs whatever the flags are: a nonzero length whose window has ended is reset
				 // to 0 in memory and in the store, so the next pass sees debugging off.
				 if(LogManager.debugTimeMs>0 && !LogManager.IsDebugActive()){//Si esta el debug activado y se termino el tiempo entonces se limpia
					 LogManager.debugStartedAt = 0;
					 LogManager.debugTimeMs = 0;
	
					 SharedPreferences.Editor sp = sharedPreferences.edit();
					 sp.putLong("pref_debugStartedAt", LogManager.debugStartedAt);
					 sp.putString("pref_debugTimeMs", String.valueOf(LogManager.debugTimeMs));
					 sp.commit();
				 }
				 
				 if(itemSetting!= null ){
					 itemSetting.setEnabled(true);//Este siempre lo habilitamos

					 // The end text is the remaining time in seconds, (start + length − now) /
					 // 1000: a 120000 ms window started 30000 ms ago shows 2 minutes with 90
					 // seconds remaining.
					 if(!LogManager.IsDebugActive())
						 itemSetting.setSummary(getString(R.string.pref_debug_manual));//Manual
					 else if(intValue<60000){
						 itemSetting.setSummary(getString(R.string.pref_debug_value).replace("[VALUE]", String.valueOf(intValue/1000)
								 +" "+getString(R.string.seconds)).replace("[END]", DateTimeFunctions.SecondsFormatter(((LogManager.debugStartedAt+LogManager.debugTimeMs)-System.currentTimeMillis())/1000, 1)));
					 }
					 else{
						 itemSetting.setSummary(getString(R.string.pref_debug_value).replace("[VALUE]", String.valueOf(intValue/60000)
								 +" "+getString(R.string.minutes)).replace("[END]", DateTimeFunctions.SecondsFormatter(((LogManager.debugStartedAt+LogManager.debugTimeMs)-System.currentTimeMillis())/1000, 1)));
					 }
				 }
			 }
 		}
 		catch(Exception e){
 			// Errors are published and swallowed, so one bad key does not stop the
 			// InitializeSettings loop.
 			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "SetSummary");
 		}
	}
	
	
	/**
	 * Returns false whatever super reports. A nested PreferenceScreen is shown as a dialog with
	 * its own action bar, which is set up here.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    super.onPreferenceTreeClick(preferenceScreen, preference);
	    if (preference instanceof PreferenceScreen) {
	        initializeActionBar((PreferenceScreen) preference);
	    }
	    return false;
	}

	
	/** Sets up the action bar for a {@link PreferenceScreen}
	 * 
	 * @param preferenceScreen  */
	public static void initializeActionBar(PreferenceScreen preferenceScreen) {
            // Any exception here, including a dialog without an action bar, is dropped silently
            // and the screen opens without the home button wiring.
            try{
            	// Null when the screen has not created a dialog; then nothing is changed.
            	final Dialog dialog = preferenceScreen.getDialog();

                if (dialog != null) {
	            	// Inialize the action bar
	                dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
	
	                // Apply custom home button area click listener to close the PreferenceScreen because PreferenceScreens are dialogs which swallow
	                // events instead of passing to the activity
	                View homeBtn = dialog.findViewById(android.R.id.home);
	                
	                if (homeBtn != null) {
	                  View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
		                      @Override
		                      public void onClick(View v) {
		                          dialog.dismiss();
		                      }
	                  };
	
	                  // Depending on whether the home view sits in a FrameLayout, and that in a
	                  // LinearLayout, the listener goes on the outermost of these containers, or
	                  // on the home view itself when there is no FrameLayout parent.
	                  ViewParent potentialLayout = homeBtn.getParent();
	                  if (potentialLayout instanceof FrameLayout) {
	                      ViewParent superPotentialLayout = potentialLayout.getParent();
	                      if (superPotentialLayout instanceof LinearLayout) {
	                          // This is because the ActionBar/HomeView is embedded in a LinearLayout in a FrameLayout
	                          LinearLayout superLinLayout = (LinearLayout) superPotentialLayout;
	
	                          superLinLayout.setOnClickListener(dismissDialogClickListener);
	                      } else {
	                          // This is because the ActionBar/HomeView is embedded in a FrameLayout
	                          ((FrameLayout) potentialLayout).setOnClickListener(dismissDialogClickListener);
	                      }
	                  } else {
	                      // Fallback: attach the listener to the home view itself
	                      homeBtn.setOnClickListener(dismissDialogClickListener);
	                  }
	               }
                }
            }
            catch(Exception e){}
	}

	 /**
	  * Returns true without adding items, so the menu is displayed but empty; the up button is
	  * handled in onOptionsItemSelected.
	  */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }
	
}
