package core.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvatix.R;

import core.controls.JSONAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.gps.GpsAgent;
import core.gps.enumGPSSignalStatus;
import core.sync.SyncAgent;
import core.sync.brSync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Diagnostic screen listing sync, connectivity, NFC, GPS and binary-upload status. The list is
 * rebuilt on create, on resume, by the refresh button, by menu id 30 and on each
 * "core.gps.trackingevent" broadcast.
 */
public class GeneralStatus extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		// The theme must be set before super.onCreate, or the window is built with the default
		// theme.
		setTheme(R.style.MyTheme);				
		
		super.onCreate(icicle);
		
		this.setContentView(R.layout.general_status);		
		
        InitControls();
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		try{
			// No menu items are added here; this only shows the up arrow, which is handled as
			// android.R.id.home.
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
		    case android.R.id.home:
	        	finish();
	            break;
	        case 30:
	        	new AsyncTask_Items().execute();
	        	break;
    		default:
    			return super.onOptionsItemSelected(item);
	    }
	
	    return true;
	}
	
	@Override public void onResume() {
		super.onResume();
		
		try
		{
			// The screen is kept on only while the activity is visible; onPause clears the flag.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			new AsyncTask_Items().execute();
			
	        // From API 33 a runtime receiver must declare whether it is exported;
	        // RECEIVER_EXPORTED lets broadcasts from other apps reach it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        	this.registerReceiver(broadcastReceiver, new IntentFilter(GpsAgent.BROADCAST_ACTION), RECEIVER_EXPORTED);
	        } else {
	        	//noinspection UnspecifiedRegisterReceiverFlag
	        	this.registerReceiver(broadcastReceiver, new IntentFilter(GpsAgent.BROADCAST_ACTION));
	        }
			
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onResume");
		}
	}
	
	@Override public void onPause() {
		super.onPause();
		
		try
		{
			// Paired with the registration in onResume, so at most one registration is active at a
			// time.
			this.unregisterReceiver(broadcastReceiver);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPause");
		}
	}
		
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {  
            	
            	try{            		
            		new AsyncTask_Items().execute();   
            		
            	}catch(Exception ex){
            		ExceptionsManager.Publish(ex, getClass().getSimpleName(),"onReceive");
            	}
            }
	};	
	
	private void InitControls(){
		
		try
		{			
        	// The adapter starts empty; AsyncTask_Items fills it through SetData.
        	JSONAdapterFiltered adapterItems = new JSONAdapterFiltered(this,R.layout.preference_listviewitem, new JSONArray())
        	{
				@Override
        		protected void LoadItemView(View view,JSONObject item, int index) {			
        			
					try
					{
						// A row whose Enabled is false is drawn grey (#999999). A missing key
						// throws, and the row is left partly filled.
						Boolean bEnabled = item.getBoolean("Enabled");
						
						TextView lbl = (TextView) view.findViewById(R.id.tbxTitle);
						if (lbl != null){
							lbl.setText(item.getString("Title"));							
							if (!bEnabled) lbl.setTextColor(Color.parseColor(("#999999")));
						}
						lbl = (TextView) view.findViewById(R.id.tbxContent);
						if (lbl != null){
							lbl.setText(item.getString("Content"));	
							if (!bEnabled) lbl.setTextColor(Color.parseColor(("#999999")));
						}							
					}catch(Exception ex){
						
					}
					
        		}    				
        		
        	};
        	
        	ListView lst = (ListView) findViewById(R.id.lst);        	                    	
        	lst.setAdapter(adapterItems);
        	
        	lst.setOnItemClickListener(new ListView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				} 
        	});
        	
        	Button btn = (Button) findViewById(R.id.btnRefresh);
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					try{									
						new AsyncTask_Items().execute();	
						
					}catch(Exception ex){
					
					}
				}
			});	
        	
        	
        	new AsyncTask_Items().execute();
        	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
		}    

	}
	
	/**
	 * Builds the status rows (Key, Title, Enabled, Content) off the main thread and hands them to
	 * the list adapter.
	 */
	private class AsyncTask_Items extends AsyncTask<String, String, JSONArray> {
		 
		@Override
		protected void onPreExecute() {
		        super.onPreExecute();        
		}
		 
		@Override
		protected JSONArray doInBackground(String... args) {
			
			JSONArray lst = new JSONArray();
			
			try
			{
				GpsAgent gps_agent = GpsAgent.GetInstance();
				Registry r = Registry.GetInstance();
				PackageManager p = r.getPackageManager();
				SyncAgent sync = SyncAgent.GetInstance();
				
				
				JSONObject item = new JSONObject();
				item.put("Key", "SyncAgentStatus");
				item.put("Title", "Sync Agent");
				item.put("Enabled", false);
				// If SyncAgent.GetInstance() returns null, the sync rows report that the agent
				// has not been started.
				item.put("Content", (sync == null) ? "Sync Agent instance has not been started" : "The sync agent status is " + sync.SYNCSTATUS.toString());
				lst.put(item);
				
				item = new JSONObject();
				item.put("Key", "LastSync");
				item.put("Title", "Last Sync");
				item.put("Enabled", false);
				// 0 means no sync has happened yet.
				if (sync == null || sync.lastSyncTime == 0){
					item.put("Content", "Waiting for synchronization");
				}else{
					item.put("Content", "The last synchronization was at " + DateTimeFunctions.GetDateAsString(sync.lastSyncTime, DateTimeFunctions.DateFormat.TimeSecs));
				}
				lst.put(item);				
				
				
				item = new JSONObject();
				item.put("Key", "SyncAgentConnected");
				item.put("Title", "Connection Status");
				item.put("Enabled", false);
				item.put("Content", "The device " + ((sync != null && sync.isConnected)? "has connectivity" : "is not connected") + " to internet");
				lst.put(item);
				
				
				boolean bNfcEnabled = false;
				
				// NFC shows Off when the feature is absent, the adapter is null or it is disabled.
				if (p.hasSystemFeature(PackageManager.FEATURE_NFC)) {
					NfcManager manager = (NfcManager) r.getSystemService(Context.NFC_SERVICE);
		            NfcAdapter adapter = manager.getDefaultAdapter();
		            if (adapter != null) {
		                if (adapter.isEnabled()) {
		                	bNfcEnabled = true;
		                } 
		            }	
		        } 
				
				item = new JSONObject();
				item.put("Key", "NFCEnabled");
				item.put("Title", "NFC Enabled");
				item.put("Enabled", false);
				item.put("Content", "The NFC service is " + (bNfcEnabled ? "On" : "Off"));
				lst.put(item);
				

				item = new JSONObject();
				item.put("Key", "GpsAvailable");
				item.put("Title", "GPS Available");
				item.put("Enabled", false);
				// Three outcomes: service off; on without a fix (agent started or not); on with a
				// fix, shown to 8 decimals. String.format uses the default locale, so the decimal
				// separator may be a comma.
				item.put("Content", (GpsAgent.IsGPSAvailable()) ? "The gps service is on \r\n" + 
						((GpsAgent.currentBestLocation == null) ? ((gps_agent != null && gps_agent.gpsStarted) ? "- Waiting for location reading ..." : "- GPS Agent instance has not been started") :
						"Lat :" + String.format("%.8f",GpsAgent.currentBestLocation.getLatitude()) + ", Lng: " + String.format("%.8f", GpsAgent.currentBestLocation.getLongitude())) : "Gps service is not available");
				lst.put(item);
				
				
				item = new JSONObject();
				item.put("Key", "GpsLastEvent");
				item.put("Title", "Last Reported Event");
				item.put("Enabled", false);
				item.put("Content", (gps_agent == null || gps_agent.lastGPSEvent == null) ? "Waiting for events ..." : 
					gps_agent.lastGPSEvent.toString() + " " + DateTimeFunctions.GetDateAsString(gps_agent.lastReportedEvent, "HH:mm:ss"));
				lst.put(item);
					
				
				item = new JSONObject();
				item.put("Key", "LastReadings");
				item.put("Title", "Last Readings");
				item.put("Enabled", false);
				item.put("Content", (gps_agent == null) ? "Waiting for Events ..." : 
					((gps_agent.gpsStarted) ? "GPS Started" : "GPS Stopped") +
					"\r\nLast Reading: " + ((gps_agent.lastGpsReading == 0) ? "Waiting for readings..." :
					DateTimeFunctions.GetDateAsString(gps_agent.lastGpsReading, "yyyy-MM-dd HH:mm:ss")) +
					"\r\nProvider: " + ((GpsAgent.currentBestLocation != null ) ? GpsAgent.currentBestLocation.getProvider().toUpperCase() : "" ) +
					"\r\nDevice Time: " + DateTimeFunctions.GetDateAsString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") +
					"\r\nGps Time: " + ((GpsAgent.currentBestLocation != null ) ? DateTimeFunctions.GetDateAsString(GpsAgent.currentBestLocation.getTime(), "yyyy-MM-dd HH:mm:ss") : "" ) +
					"\r\nSatellites: " + String.valueOf(gps_agent.SatellitesInFix) + " of " + String.valueOf(gps_agent.SatellitesInView) + " in view" +
					"\r\nSignal Status: " + ((gps_agent.gpsSignalStatus != enumGPSSignalStatus.UNDEFINED) ? gps_agent.gpsSignalStatus.toString() + ((gps_agent.gpsStatusStarted) ? " - STA ON " : " - STA OFF ") : "Waiting for movement to start...") +
					"\r\nSpeed: " + ((GpsAgent.currentBestLocation != null && GpsAgent.currentBestLocation.hasSpeed()) ? String.format("%.2f", GpsAgent.currentBestLocation.getSpeed()) +" MPS" : "Not Provided") +
					"\r\nHeading: " + ((GpsAgent.currentBestLocation != null && GpsAgent.currentBestLocation.hasBearing()) ? String.format("%.2f", GpsAgent.currentBestLocation.getBearing()) +" Degrees" : "Not Provided") +
					"\r\nAccuracy: " + ((GpsAgent.currentBestLocation != null && GpsAgent.currentBestLocation.hasAccuracy()) ? String.format("%.0f", GpsAgent.currentBestLocation.getAccuracy()) +" Meters"  : "")

				);
				lst.put(item);
				
				
				item = new JSONObject();
				item.put("Key", "GpsMsgsPending");
				item.put("Title", "GPS Messsages");
				item.put("Enabled", false);
				// true counts pending messages, false stored ones, going by the row texts.
				item.put("Content", (gps_agent ==null) ? "Waiting for GPS" : "Your have " + String.valueOf(gps_agent.getMessagesCount(true)) + " messages pending to transfer");
				lst.put(item);
				
				item = new JSONObject();
				item.put("Key", "GpsMsgsStored");
				item.put("Title", "GPS Messsages Stored");
				item.put("Enabled", false);
				item.put("Content", (gps_agent != null) ? "You have " + String.valueOf(gps_agent.getMessagesCount(false)) + " messages stored in the device" : "Waiting for GPS");
				lst.put(item);
				
				
				item = new JSONObject();
				item.put("Key", "Repository");
				item.put("Title", "Binary Repository");
				item.put("Enabled", false);
				item.put("Content", Registry.AWSRepository.toString());
				lst.put(item);
				

				brSync b = new brSync();
				item = new JSONObject();
				item.put("Key", "Binaries_Pending");
				item.put("Title", "Binaries pending");
				// The only row marked Enabled, so the only one drawn in normal colour.
				item.put("Enabled", true);
				item.put("Content", "There are " + String.valueOf(b.BinariesPending()) + " pending messages to be transfered to cloud");
				lst.put(item);

				item = new JSONObject();
				item.put("Key", "LastSyncBinaries");
				item.put("Title", "Binaries Last Sync");
				item.put("Enabled", false);
				// 0 means binaries have never been synced.
				if (sync == null || sync.lastSyncTime_Binaries == 0){
					item.put("Content", "Waiting for synchronization");
				}else{
					item.put("Content", "The last binaries synchronization was at " + DateTimeFunctions.GetDateAsString(sync.lastSyncTime_Binaries, DateTimeFunctions.DateFormat.TimeSecs));
				}
				lst.put(item);
				
			}catch(Exception ex){
				// Rows added before a failure are still returned, so the list may be partial.
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5");
			}
			
 
			return lst;
			
		}
		 
		@Override
		protected void onPostExecute(JSONArray r) {
			
		         super.onPostExecute(r);	         
		         try
		         {
			         if (r!=null){
			        	ListView lst = (ListView) findViewById(R.id.lst); 
			 			// The adapter set in InitControls is reused; SetData replaces its rows.
			 			JSONAdapterFiltered adapterItems = (JSONAdapterFiltered) lst.getAdapter();
			        	adapterItems.SetData(r);	
			         }		         
		         }catch(Exception ex){
		        	 ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute");
		         }
		}
	}
	

	
}
