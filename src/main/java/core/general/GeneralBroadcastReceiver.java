package core.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import core.exceptions.ExceptionsManager;
import core.gps.GpsAgent;
import core.log.LogManager;
import core.sync.SyncAgent;
import core.sync.beSyncInfo;
import core.utils.Utilities;

import org.json.JSONObject;

/**
 * One receiver for Wi-Fi, connectivity, power, boot, location provider, time and package-replaced
 * events, dispatched on the action string.
 */
public class GeneralBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			String action = intent.getAction();
		
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){ // WiFi network state Change
				
			    NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	            
	            Registry r = Registry.GetInstance();
	            r.SetAttribute("WiFiEnabled", netInfo.isConnected());  
	            
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){ // ConnectivityManager.CONNECTIVITY_ACTION
				SyncAgent sync = SyncAgent.GetInstance();
				
				if (sync!=null){
					// currentStatus holds the flag from before Connected() is called; the branch
					// below reads isConnected again after the call.
					boolean currentStatus = sync.isConnected;
					if (sync.Connected() != currentStatus)
					{
						if (sync.isConnected){						
							// Start Sync when connected to internet
							if ((sync.SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED || sync.SYNCSTATUS == beSyncInfo.enumSyncStatus.PAUSED))
							{				
								LogManager.Publish("CONNECTIVITY_ACTION: Start Service");
								sync.StartService(false);					
							}
						}else{
							sync.PauseService();
							LogManager.Publish("CONNECTIVITY_ACTION: PAUSED");
						}
					} else {
						 LogManager.Publish("CONNECTIVITY_ACTION: The device remain " + ((sync.isConnected) ? "CONNECTED" : "DISCONNECTED"));
					}				
				}

			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)){	
				
				GpsAgent g = GpsAgent.GetInstance();
				if (g!=null){
					Registry r = Registry.GetInstance();
		            r.SetAttribute("IsCharging", true);  
		            g.onBatteryChanged(true);	           
				}

			}else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)){	
				
				GpsAgent g = GpsAgent.GetInstance();
				if (g!=null){
					Registry r = Registry.GetInstance();
		            r.SetAttribute("IsCharging", false);  
		            g.onBatteryChanged(false);	           
				}
				
			}else if (action.equals(Intent.ACTION_BOOT_COMPLETED) || 
					  action.equals("android.intent.action.QUICKBOOT_POWERON") || 
					  action.equals("com.htc.intent.action.QUICKBOOT_POWERON")){
				Registry r = Registry.GetInstance();	
		        Toast.makeText(r, action, Toast.LENGTH_LONG).show();
				if (r!=null){
					// Set before InitializeApp, so start-up code reading GpsAgent.Temp_GpsEvent
					// sees BOOT_COMPLETED.
					GpsAgent.Temp_GpsEvent = GpsAgent.enumGPSEvent.BOOT_COMPLETED;
					r.InitializeApp(r.getApplicationContext());
				}

			}else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)){

				GpsAgent g = GpsAgent.GetInstance();
				
				if (GpsAgent.IsGPSAvailable())
				{
					if (GpsAgent.Settings.TrackingOn)
					{
						// The event is only raised when tracking isn't already running, but
						// startUpGPS is called either way.
						if (g!= null && !g.TRACKING_RUNNING){
							g.GenerateEvent(GpsAgent.enumGPSEvent.GPS_PROV_ENABLED);
						}						
						Registry.GetInstance().startUpGPS();
					}
					
					
				} else {
					// GPS and accelerometer are only stopped when tracking was running.
					if (g!= null && g.TRACKING_RUNNING){
						g.GenerateEvent(GpsAgent.enumGPSEvent.GPS_PROV_DISABLED);
						g.stopGPS();
						g.stopAccelerometer();
					}
				}
				
			}else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
                int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
				
				// AUTO_TIME 0 means the clock is set by hand; automatic time updates are not
				// reported. getInt without a default throws if the setting is missing, which the
				// outer catch publishes.
				if (autoTime==0){				
					GpsAgent g = GpsAgent.GetInstance();
					
					if (g!= null){
						g.GenerateEvent(GpsAgent.enumGPSEvent.TIME_CHANGED);					
					}		
				}
				
			}else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

				JSONObject info = new Utilities().GetDeviceInfo();
				daGeneral d= new daGeneral();

				d.MobileActionInsert(3, info);
			}
			
			
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getName(), "onReceive");
		}	
		
	}
	
}
