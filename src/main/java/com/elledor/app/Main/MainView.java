/*
 * Runs the app's main screen: a navigation drawer whose entries depend on the user's permissions,
 * the device's debug status and stored settings. Choosing an entry either swaps a list fragment
 * into the content frame or starts an action such as messaging, maps, settings or logout. Each
 * resume registers a receiver for GPS, sync, time and pending-binary broadcasts, then refreshes
 * the banners for GPS off, missing connection, missing permission, pending binaries, update
 * prompts and the user status icon. State is shared through the Registry singleton (MainContext,
 * DispatchStatus, ForceUpdate) and the default SharedPreferences (UserStatusID, PublishedVersion).
 * InitControls must run before selectItem, because it fills menuItems and gives drawer entries ids
 * equal to their list positions.
 */
package com.elledor.app.Main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elledor.app.Dispatcher.Dispatcher_ListView;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.FunnyImage;
import com.elledor.app.General.enumActivities;
import com.elledor.app.Locations.Locations_Fragment;
import com.elledor.app.Maps.RawData;
import com.elledor.app.Messaging.inbox;
import com.elledor.app.R;
import com.elledor.app.Surveys.SurveyAnswers_Filtered;
import com.elledor.app.Surveys.SurveyList_Fragment;
import com.elledor.app.Surveys.beDispatchStatus;
import com.elledor.app.Surveys.brSurveys;
import com.elledor.app.Users.brUsers;

import core.controls.JSONAdapter;
import core.controls.beMenuItem;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.gps.GpsAgent;
import core.gps.GpsSettings;
import core.gps.beAddress;
import core.log.LogManager;
import core.settings.beSetting;
import core.settings.brSettings;
import core.sync.MobileSync;
import core.sync.SyncAgent;
import core.sync.beApiResponse;
import core.sync.beSyncInfo;
import core.sync.brSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainView extends ActivityGenerics {



	/**
	 * Last title set through setTitle, kept so the drawer callbacks can put it back on the action
	 * bar after the drawer opens or closes.
	 */
	private CharSequence mTitle = "";
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer entries in display order. A drawer MenuItem's id is its index here, and selectItem
	 * relies on that.
	 */
	private ArrayList<beMenuItem> menuItems;
	/**
	 * True only on a fresh start with no saved state. It is consumed once in onCreate() so the
	 * first entry is opened a single time.
	 */
	private Boolean firstLoad = false;
	/**
	 * Created lazily by LoadPendingSyncBinaries the first time it must count pending binaries
	 * itself.
	 */
	private brSync obSync = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate so the inherited setup and the layout
		// inflate with it.
		setTheme(MainView.THEME);
		super.onCreate(savedInstanceState);
		try {

			// A non-null bundle means the activity is being recreated. The fragment manager then
			// restores the previous fragment, so the first entry is not selected again.
			if (savedInstanceState == null) {
				firstLoad = true;
			}
			// Split into a no-argument overload so onActivityResult can rebuild the screen after
			// the background-run permission result without a Bundle.
			onCreate();
		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreate_1");
		}
	}

	public void CheckPermissions(){
		try{
			// Asks the Registry about fine location permission. Any exception is swallowed, so
			// screen setup goes on even when the check fails.
			Registry.GetInstance().permissionsGranted(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this,true,false);
		}catch (Exception ex){

		}
	}
	public void onCreate() {

		try {
			// Inflating again on each call gives fresh views, so InitControls must follow to
			// re-wire the drawer and listeners.
			setContentView(R.layout.mainview);
			InitControls();

			CheckPermissions();
			// Only on the first load: selectItem(0) opens whatever entry GetMenuItems put first,
			// for example surveys when the user holds SURVEYSANSWERS read permission.
			if (firstLoad) {
				firstLoad = false;
				OneTimeExecution();
				selectItem(0);
			}

		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreate_2");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// These actions cover every branch in broadcastReceiver.onReceive. An action missing
			// here never reaches the receiver.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
			intentFilter.addAction(SyncAgent.BROADCAST_ACTION_CONNECTION);
			intentFilter.addAction(SyncAgent.BROADCAST_ACTION_SA);
			intentFilter.addAction("core.gps.datetime");
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			intentFilter.addAction(SyncAgent.BROADCAST_ACTION_BINARIESCOUNT);

			// API 33 added the overload with an export flag. RECEIVER_EXPORTED lets system and
			// other-process broadcasts such as time and location provider changes reach it.
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(broadcastReceiver, intentFilter);
			}


		} catch (Exception e) {

		}

		try {
			LinearLayout layoutGpsOff = (LinearLayout) findViewById(R.id.layoutGpsOff);
			// Sets the GPS-off banner from the current provider state, since changes made while
			// paused were not received.
			if (GpsAgent.IsGPSAvailable())
				layoutGpsOff.setVisibility(View.GONE);
			else
				layoutGpsOff.setVisibility(View.VISIBLE);

			SyncAgent obSA = SyncAgent.GetInstance();
			// Restarts sync when there is no agent yet or it is stopped or paused. A running agent
			// is left alone.
			if (obSA==null || obSA.SYNCSTATUS == beSyncInfo.enumSyncStatus.STOPED || obSA.SYNCSTATUS == beSyncInfo.enumSyncStatus.PAUSED) {
				Registry.GetInstance().startupSync();
			}

			TextView lblConnection = (TextView) findViewById(R.id.lblConnection);
			// The connection warning shows when no agent exists or the agent reports no
			// connection.
			if (obSA == null || !obSA.Connected()) {
				lblConnection.setVisibility(View.VISIBLE);
			} else {
				lblConnection.setVisibility(View.GONE);
			}

			CheckDateTime(true);
			CheckVersion();
			CheckFunnyImage();
			RefreshUserStatus();
			LoadDispatchStatus();
			// Passing -1 makes LoadPendingSyncBinaries query the count itself rather than use a
			// broadcast value.
			LoadPendingSyncBinaries(-1);

			LinearLayout layoutPermissionsGps = (LinearLayout) findViewById(R.id.layoutPermissionsGps);
			// The result decides which banner shows. GPS starts only when permission is granted
			// and no GpsAgent instance exists yet.
			boolean permissionsgps = Registry.GetInstance().permissionsGranted(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this,false,false);
			if (!permissionsgps){
				layoutPermissionsGps.setVisibility(View.VISIBLE);
			}else{
				layoutPermissionsGps.setVisibility(View.GONE);
				if (GpsAgent.GetInstance() == null) {
					Registry.GetInstance().startUpGPS();
				}
			}

		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onResume");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Pairs with the registration in onResume. A failure is published with the false flag
			// instead of interrupting the pause.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPause", false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void InitControls() {
		try {

			// Publishes this activity through the Registry under MainContext so other components
			// can reach the main screen.
			Registry.GetInstance().SetAttribute("MainContext",this);


			mTitle = getTitle();
			mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

			//Habilita la posibilidad de seleccionar un item del menu
			mDrawerToggle = new ActionBarDrawerToggle(this,
					mDrawerLayout,
					R.string.drawer_open,  /* "open drawer" */
					R.string.drawer_close  /* "close drawer" */
			) {
				@Override
				public void onDrawerClosed(View view) {
					// Puts back the saved title in case something changed the action bar title
					// while the drawer was open.
					getSupportActionBar().setTitle(mTitle);
					// calling onPrepareOptionsMenu() to show action bar icons
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					getSupportActionBar().setTitle(mTitle);
					// calling onPrepareOptionsMenu() to hide action bar icons
					invalidateOptionsMenu();
				}
			};
			mDrawerLayout.addDrawerListener(mDrawerToggle);
			// Syncs the hamburger indicator with the drawer's current open or closed state.
			mDrawerToggle.syncState();
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

			NavigationView navigationView = (NavigationView) this.findViewById(R.id.navigationMenu);
			// Drawer taps go to NavigationItemClickListener, which passes the item id to
			// selectItem as a list position.
			navigationView.setNavigationItemSelectedListener(new NavigationItemClickListener());


			//Inicializa los items del menu
			menuItems = GetMenuItems();
			Menu navigationMenu = navigationView.getMenu();
			int count = 0;
			// Each entry gets group 0, id count and order count, so ids run 0, 1, 2 in the same
			// order as menuItems. With four entries the ids are 0 to 3.
			for(beMenuItem menuItem: menuItems){
				MenuItem optMenu = navigationMenu.add(0,count,count,menuItem.MenuResourceID);
				count +=1;
			}

			//Habilita el menu tradicional dentro de action bar
			ActionBar actionBar = getSupportActionBar();
			// Shows the home button that mDrawerToggle.onOptionsItemSelected treats as the drawer
			// toggle.
			actionBar.setDisplayHomeAsUpEnabled(true);

			Button btnStartGPS = (Button) findViewById(R.id.btnStartGPS);
			btnStartGPS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// Every click handler starts with this inherited guard and returns early
						// when it refuses the click.
						if(!viewClick.Clickable())return;

						Intent locationSettingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(locationSettingsIntent);
					} catch (Exception e) {
					}
				}
			});

			Button btnPermissionsGps = (Button) findViewById(R.id.btnPermissionsGps);
			btnPermissionsGps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if(!viewClick.Clickable())return;

						// Opens this app's own details page in system settings, where the user can
						// grant the location permission that triggers the banner.
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					} catch (Exception e) {}
				}
			});

			Button btnFunnyImg = (Button) findViewById(R.id.btnFunnyImg);
			btnFunnyImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						if(!viewClick.Clickable())return;
						Intent funnyImgIntent = new Intent(MainView.this, FunnyImage.class);
						startActivity(funnyImgIntent);
					} catch (Exception e) {
						ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnFunnyImg.Click");
					}
				}
			});

			ImageView imgStatus = (ImageView) findViewById(R.id.imgStatus);
			imgStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					try {
						if(!viewClick.Clickable())return;
						btnChangeStatus_Click();						
					} catch (Exception e) {
						ExceptionsManager.Publish(e, getClass().getSimpleName(), "imgStatus.Click");
					}
				}
			});

			ImageView imgScan = (ImageView) findViewById(R.id.imgScan);
			imgScan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if(!viewClick.Clickable())return;
						MetaSearch_Start();						
					} catch (Exception e) {
						ExceptionsManager.Publish(e, getClass().getSimpleName(), "imgScan.Click");
					}
				}
			});

			ImageView imgRfid = (ImageView) findViewById(R.id.imgRfid);
			imgRfid.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if(!viewClick.Clickable())return;
						ScanTagToRead();
					} catch (Exception e) {
						ExceptionsManager.Publish(e, getClass().getSimpleName(), "imgScan.Click");
					}
				}
			});


			

			// Turns on the inherited NFC detection for this screen, alongside the barcode and
			// tag-read buttons wired above.
			setNfcDetecting(true);
			
		} catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "InitControls");
		}
	}
	
	
    /**
     * Builds the drawer entries in a fixed order. Permission-gated modules come first, then debug
     * or settings-gated extras, and settings and logout always come last. If an exception occurs
     * the list built so far is returned, or null if it fails before the list is created.
     */
    private ArrayList<beMenuItem> GetMenuItems() {
    	
    	ArrayList<beMenuItem> retArray = null;
		try {
			

			brSettings obSettings = new brSettings();			
			Registry obRg = Registry.GetInstance();
			final int CompanyID = obRg.GetAttributeAsInt("CompanyID");
			final int UserID= obRg.GetAttributeAsInt("UserID");
			boolean debugEnvironment = obRg.isDebugDevice();

			// On a debug device this also switches the global maps setting on, so it stays on for
			// the rest of the process, not only for this menu.
			if (debugEnvironment){
				GpsAgent.Settings.MapsEnabled = true;
			}
			
		    retArray = new ArrayList<beMenuItem>();
		    // Each module entry needs read ("R") permission on its named module in the Registry.
		    if(obRg.HasPermissions("SURVEYSANSWERS", "R"))
		    	retArray.add(new beMenuItem(R.drawable.btn_surveys_48_inv,"surveys",R.string.surveys));

		    if(obRg.HasPermissions("LOCATIONS", "R"))
		    	retArray.add(new beMenuItem(R.drawable.btn_locations_48_inv,"locations",R.string.locations));

		    if(obRg.HasPermissions("DISPATCH", "R"))
		    	retArray.add(new beMenuItem(R.drawable.btn_workorders_48_inv,"dispatch",R.string.my_dispatchings));

		    if (debugEnvironment){
				retArray.add(new beMenuItem(R.drawable.cloudsync_48_inverse, "cloud_dispatch", R.string.cloud_dispatchings));
			}

		    if (GpsAgent.Settings.MessagingEnabled || debugEnvironment)
				retArray.add(new beMenuItem(R.drawable.btn_sent_48_inv, "messaging", com.alvatix.R.string.messaging));

		    // Outbox is added with no permission check, so it is present for every user.
		    retArray.add(new beMenuItem(R.drawable.btn_outbox_48_inv,"outbox",R.string.outbox));

			if (debugEnvironment || GpsAgent.Settings.MapsEnabled)
				retArray.add(new beMenuItem(R.drawable.btn_maps_48_inv,"navigation",R.string.navigation));

			if (debugEnvironment){
				retArray.add(new beMenuItem(R.drawable.btn_maps_48_inv,"sygic",R.string.sygic));
			}

			// The raw data entry depends on the stored DEVMOD_RAWDATA setting for this company and
			// user, or on a debug device.
			beSetting obSett_DEVMODE_RAWDATA = obSettings.GetSetting("DEVMOD_RAWDATA", CompanyID, UserID);
			if (obSett_DEVMODE_RAWDATA!= null && (obSett_DEVMODE_RAWDATA.Value.equals("1")) || debugEnvironment){
				retArray.add(new beMenuItem(R.drawable.btn_navigation_48_inv,"rawdata",R.string.rawdata));
			}

			retArray.add(new beMenuItem(R.drawable.btn_settings_48_inv,"settings",R.string.menu_settings));
			retArray.add(new beMenuItem(R.drawable.ic_lock_power_off,"logout",R.string.logout));

		} catch (Exception e) {
	         ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "GetMenuItems");
		}
		return retArray;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Adds one always-visible overflow submenu. Its children use ids 30, 50 and 60, which
			// onOptionsItemSelected matches.
			SubMenu opcMenu = menu.addSubMenu(0,0,1,this.getString(R.string.menuOptions));
			opcMenu.setIcon(R.drawable.ic_action_overflow);
			opcMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			// Id 30 has no case in onOptionsItemSelected, so it reaches the default branch and the
			// superclass handles it.
			MenuItem	subMenuItem = opcMenu.add(0, 30, 1, this.getString(com.alvatix.R.string.refresh));		        
		       subMenuItem.setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
		       
			MenuItem	menu_SyncNow = opcMenu.add(0, 60, 11, this.getString(com.alvatix.R.string.sync_now));			       
			menu_SyncNow.setIcon(R.drawable.cloudsync_48_inverse);

			MenuItem	menu_Search = opcMenu.add(0, 50, 10, this.getString(R.string.scantosearh));
			menu_Search.setIcon(R.drawable.barcode_48_inverse);
		} catch (Exception e) {
	         ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreateOptionsMenu",false);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The drawer toggle gets the first chance, so the home button opens or closes the
			// drawer before the id switch runs.
			if (mDrawerToggle.onOptionsItemSelected(item))
				return true;
			

			switch (item.getItemId()) {

			case 50:			
				   MetaSearch_Start();
				break;

			case 60:
				
					// Runs the full sync on a background task with a progress dialog, passing this
					// activity as the context for result messages.
					new AsyncTask_Sync().execute(this);

				TextView lblConnection = (TextView) findViewById(R.id.lblConnection);
				// This check runs right after execute returns, before the background sync has
				// finished, so it shows the connection state from before the sync.
				if(SyncAgent.GetInstance().isConnected) {
					lblConnection.setVisibility(View.GONE);
				} else {
					lblConnection.setVisibility(View.VISIBLE);
				}

				break;
			default:			
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
	         ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onOptionsItemSelected",false);
		}
		return true;
	}

	/**
	 * Position is an index into menuItems and equals the drawer item id assigned in InitControls.
	 * When menuItems is null nothing happens, and an out-of-range position throws and is
	 * published.
	 */
	private void selectItem(int position) {
		try {
			Fragment fragment = null;
			String key = "";
			beMenuItem item = null;
			
			if (menuItems != null)
			    item = menuItems.get(position);
			
			if (item != null){
				key = item.Key;
				switch (key) {					
			
					case "surveys":
	
						// Each list fragment is a FragmentGenerics nested class. The entry's Key
						// and Name are passed to it below as JSON arguments.
						fragment = new SurveyList_Fragment.FragmentGenerics();
						break;
					case "locations":					
						fragment = new Locations_Fragment.FragmentGenerics();
						break;
					case "dispatch":
						// Dispatch and outbox both use the same filtered-answers fragment. The Key
						// in JSONParams is what tells them apart.
						fragment = new SurveyAnswers_Filtered.FragmentGenerics();
						break;
					case "cloud_dispatch":
						fragment = new Dispatcher_ListView.FragmentGenerics();
						break;
					case "outbox":
						fragment = new SurveyAnswers_Filtered.FragmentGenerics();
						break;
					case "messaging":
						btnMessaging_Click();
						break;
					case "navigation":
						btnMaps_Click();
						break;
					case "sygic":
						btnSygicMaps_Click();
						break;
					case "rawdata":
						fragment = new RawData.FragmentGenerics();
						break;
					case "settings":
						Intent intent = new Intent(this, GpsSettings.class);
				    	startActivity(intent);
						break;
					case "logout":
						btnLogout_Click();
						break;
					default:
	
				}
				// Only the list entries replace the content frame. Action entries (messaging,
				// navigation, settings, logout) still update the title, the checked item and the
				// drawer.
				if (fragment != null) {
					
					JSONObject joParams = new JSONObject();		           
					joParams.put("Key", item.Key);
					joParams.put("Name",item.Name);
					Bundle args = new Bundle();		    		 
					args.putString("JSONParams", joParams.toString());
					fragment.setArguments(args);		
					FragmentManager fragmentManager = getSupportFragmentManager();
					//Activa el fragmetn indicado en el contenedor del layout
					fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
				}
				
				//Actualiza el titulo actual
				setTitle(getString(item.MenuResourceID));
				
				//Realiza acciones en el menú
				NavigationView navigationView = (NavigationView) findViewById(R.id.navigationMenu);
				// Marks the entry as checked in the drawer by the same id that was assigned in
				// InitControls.
				navigationView.setCheckedItem(position);
				//Cierra el menú
				mDrawerLayout.closeDrawers();
			}
		} catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "selectItem");
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		try {
			// Storing the title first lets the drawer open and close callbacks restore it. An
			// exception, such as a missing action bar, is ignored.
			mTitle = title;
			getSupportActionBar().setTitle(mTitle);
		} catch (Exception e) {
		}

	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards configuration changes so the toggle's indicator matches the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		//is called when the back button is pressed on
		//the Navigation Drawer and should close the drawer

		super.onBackPressed();
		try {

			// After the default back handling, it closes any open drawer and finishes the
			// activity, so back from this screen ends it.
			mDrawerLayout.closeDrawers();
			this.finish();
		} catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onBackPressed");
		}
	}
		

	private void OneTimeExecution(){
		try{


		}catch (Exception ex){}
	}

	private void btnMaps_Click() {
		try {							
			// Abre el mapa con la ubicaión actual
			Registry.GetInstance().GetMapPlugin().GetMapEngine().Show(null);
			
		} catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "btnMaps_Click");
		}
	}

	private void btnLogout_Click() {
		try {
			
			// Asks for confirmation first. Cancel only closes the dialog, while OK logs out
			// through the Registry and finishes this activity.
			new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.alert_title_confirm))
	        .setMessage(getString(R.string.alert_logout_msg))
	        		.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {	        			
	    			        dialog.cancel();
	                        }
	                    })        
            .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	Registry.GetInstance().Logout(null);
                	finish();
                }
            }).show();
			
		} catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "btnLogout_Click");
		}
	}



	/*************************************** USER STATUS *********************************************/
	private void btnChangeStatus_Click() {
		try {
			
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_list, (ViewGroup)findViewById(R.id.dialog_layout_root));
					
			final TextView tbxMsg = (TextView) layout.findViewById(R.id.tbxMsg);
			final ListView lstItems = (ListView) layout.findViewById(R.id.lstItems);
			
			tbxMsg.setText(getString(R.string.userstatus_msg_choose));
			// The prompt text is set but hidden, so the dialog title is the only instruction
			// shown.
			tbxMsg.setVisibility(View.GONE);
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.title_choose_userstatus));
			
			//Obtiene los estatus disponibles
			final brUsers obUser = new brUsers();
			
			final JSONArray jsonItems = obUser.GetUserStatus(); 
  
			// Each row shows the status Name and the icon that GetImageSource maps from IconID,
			// such as green for 1.
			JSONAdapter jsonAdapter = new JSONAdapter(MainView.this, R.layout.spinner_item_icon, jsonItems) {
				@Override
				protected void LoadItemView(View view, JSONObject data, int position) {
					try {
						TextView txtV = (TextView)view.findViewById(R.id.tvw_spinner_item);
						ImageView imgV = (ImageView)view.findViewById(R.id.imgIcon);

						if (txtV != null)
							txtV.setText(data.getString("Name"));
						
						if (imgV != null)
							imgV.setImageResource(GetImageSource(data.getInt("IconID")));
							
					} catch (Exception e) {
						ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "LoadItemView");
					}
				}		            	
			};
			lstItems.setAdapter(jsonAdapter);
	
			
			lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {    		               
	               try {
					   if(!viewClick.Clickable())return;
	            	
	            	   // Read on each click because the user id lives in the Registry and may
	            	   // change between dialog openings.
	            	   final String UserID = Registry.GetInstance().GetAttributeAsString("UserID");	            	
	            	   final JSONObject data = jsonItems.getJSONObject(position);
	            	   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
	            	   
	            	   // -1 is the default before any status has been saved, so the first choice
	            	   // always differs and is sent.
	            	   int UserStatusID_Old = settings.getInt("UserStatusID", -1);
	            	   
	            	   if (UserStatusID_Old != data.getInt("ID")) {
	            		   try {
		            		   beAddress obBEAddress = null;
		            		   if (GpsAgent.GetInstance() != null) {
		            			   obBEAddress = GpsAgent.GetInstance().GetAddress(false);
		            		   }

								// The preference, the icon and the sync are updated only when
								// ChangeStatus returns true. On false the dialog stays open with
								// nothing saved.
								if (obUser.ChangeStatus(Integer.valueOf(UserID), UserStatusID_Old, data.getInt("ID"), obBEAddress)) {
									
									SharedPreferences.Editor editor = settings.edit();
				            		editor.putInt("UserStatusID", data.getInt("ID") );
				            		editor.apply();	

				            		//Actualiza la información en el menú principal
				            		RefreshUserStatus();
									
				            		SyncAgent obSt = SyncAgent.GetInstance();
				            		if (obSt != null)
				            			obSt.SyncNowInThread();
									
				            		// alertDialog is the inherited field assigned near the end of
				            		// this method. It is already set by the time a row can be
				            		// tapped.
				            		alertDialog.dismiss();								
								}
	            		   } catch (Exception e) {
								ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "setOnItemClickListener");
						   }
	            		   
	            	   } else {
	            		   alertDialog.dismiss();
	            	   }	 						
	            	   
	               } catch (Exception e) {
		            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "setOnItemClickListener");
				   }
	            }
			});
	
			builder.setView(layout);
			builder.setNegativeButton(getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
	
			// The dialog is stored in the inherited field so the row click handler and readBarCode
			// can dismiss it.
			alertDialog = builder.create();
			alertDialog.show();			
		} catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "btnChangeStatus_Click");
		}
	}

	
	/**
	 * Only when Force is true does it ask the GPS agent to check the device date and time. Without
	 * an agent nothing happens.
	 */
	private void CheckDateTime(boolean Force){
		try{
			final GpsAgent objGA =  GpsAgent.GetInstance();
			if (objGA != null) {
				if (Force) objGA.CheckDateTime();
			}				
		}catch(Exception ex){
		}
	}
	/**
	 * Decides whether to prompt for an update. When online, a stored PublishedVersion newer than
	 * the installed versionCode triggers a prompt at most once per 8 minutes. An older or equal
	 * one makes a background thread report the installed version to the server. Separately, an
	 * installed version below DEV_MIN_VERSION forces the prompt, and cancelling it then logs out.
	 */
	private void CheckVersion(){
		try{
			Registry registry = Registry.GetInstance();
			
			PackageManager pm = getPackageManager();
			if (pm != null) {
	            String pKgNmame = getPackageName();
	            PackageInfo pInfo = pm.getPackageInfo(pKgNmame, 0);
	            
	            if ( pInfo != null) {
	            	// Reset on each check so a forced state from an earlier check does not remain
	            	// after the app is updated.
	            	registry.SetAttribute("ForceUpdate", false);
	            	boolean ActualizarVersion = false;
	            	boolean online = isOnline();
	            	//Actualiza Servidor con versión publicada
	            	if (online)	            	{	
	            		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
	            		if (settings.contains("PublishedVersion")){
	            			String strPublishedVersion = settings.getString("PublishedVersion", "");
	            			// An empty stored value is removed so later checks skip this branch
	            			// until a new published version is saved.
	            			if (!strPublishedVersion.equals("")){
	            				final JSONObject jsonObj = new JSONObject(strPublishedVersion);
	            				// Example: published AppVersion 120 and installed versionCode 118
	            				// lead here. Published 118 with installed 118 goes to the server
	            				// update branch.
	            				if (jsonObj.getInt("AppVersion") > pInfo.versionCode){
	            					//Verifica no molestar tan seguido
	            					long nextCheck = jsonObj.getLong("NextCheck");
	    		    				// NextCheck throttles the prompt. Until that time passes, the
	    		    				// newer version is known but the user is not asked again.
	    		    				if (System.currentTimeMillis() >= nextCheck){
	    		        				
	    		    					ActualizarVersion = true;
	    		    					
	    		    					// 8*60*1000 = 480000 ms, so the next prompt can come at
	    		    					// the earliest eight minutes after this one.
	    		    					jsonObj.put("NextCheck", System.currentTimeMillis() + (8*60*1000));
	    								SharedPreferences.Editor editor = settings.edit();
	    			            		editor.putString("PublishedVersion", jsonObj.toString());
	    			            		editor.apply();		    			            		    			            		

	    		    				}    		    				
	            				}else{
	            					//Actualiza la versión en el servidor
	            		        	Thread thread = new Thread(new Runnable(){
	            		    		    @Override
	            		    		    public void run() {	            		    		        
	            		    		    	try {
	            		    		    		//Registra la vesión en el servidor
	            		    		    		beApiResponse response = new MobileSync().UpdateDeviceVersion(3,Registry.GetInstance().GetAttributeAsString("DeviceID"), pInfo.versionCode);
	            		    		    		if (response.Code == beApiResponse.enumResponseCode.Ok ){
	            		    		    			SharedPreferences.Editor editor = settings.edit();
	                					    		editor.remove("PublishedVersion");
	                					    		editor.apply();
	            		    		    		}

	            		    		    		LogManager.PublishAndWrite(getClass().getSimpleName(), "MainView.UpdateVersion", "Version Updated to: " + String.valueOf(pInfo.versionCode));
	            			    			} catch (Exception e) {
	            			    				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "MainView.UpdateVersion");
	            			    			}		  
	            		    		    }
	            		    		});
	            		    		
	            		    		thread.start();
	            				}
	            			}else{
		            			SharedPreferences.Editor editor = settings.edit();
			            		editor.remove("PublishedVersion");
			            		editor.apply();
	            			}
	            		}	            	
	                }
	            	
	            	int LastRequiredVersion = registry.GetAttributeAsInt("DEV_MIN_VERSION");
	            	
	                // A value of 0 or below means no minimum is set. Example: minimum 120 with
	                // installed 118 forces the update.
	                if (LastRequiredVersion > 0 && pInfo.versionCode < LastRequiredVersion){
	                	ActualizarVersion = true;
	                	registry.SetAttribute("ForceUpdate", true);
	                }
	                
	            	
	                if (ActualizarVersion){

						LogManager.PublishAndWrite(getClass().getSimpleName(), "MainView.UpdateVersion", "Asking user to update version");
						//Pregunta si desea actualizar la versión
	                	new AlertDialog.Builder(this)
	                	.setTitle(getString(R.string.alert_title_update))
	    				.setMessage(getString(R.string.alert_update_msg))
	    					.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				
		        				// Read from the Registry when tapped rather than from a local
		        				// variable, so a forced update turns cancel into logout and
		        				// finish.
		        				if (Registry.GetInstance().GetAttributeAsBoolean("ForceUpdate")) {
		        					 Registry.GetInstance().Logout(null);
		        					 finish();
		        				}	        			
		    			        dialog.cancel();
		                        }
		                    })        
			            .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
				                try {
									String packageName = getPackageName();
									try {
									    // Tries the store app's market scheme first and falls back
									    // to the store web page when no activity handles it.
									    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
									    startActivity(intent);
									} catch (ActivityNotFoundException ex) {
									    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
									}	
				                }catch(Exception ex){
				                	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "CheckVersion.Dialog");                    	
				                }				            		
			                }})
	                	.show();	
	                }
	            }
			}
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "CheckVersion");                    	
		}
	}

	/**
	 * The image button row shows only when online and the FUNNY_IMG setting for this company and
	 * user has a non-empty value. Offline it is always hidden.
	 */
	private void CheckFunnyImage(){
		try{
			LinearLayout layoutFunny = (LinearLayout) findViewById(R.id.layoutFunny);
			
			if (isOnline()){
				
				int CompanyID;
				int UserID;			
				
				final Registry registry = Registry.GetInstance();
				final brSettings obSettings = new brSettings();
				CompanyID = registry.GetAttributeAsInt("CompanyID");
				UserID = registry.GetAttributeAsInt("UserID");

				beSetting obSettFunnyPic = obSettings.GetSetting("FUNNY_IMG", CompanyID, UserID);
				
				if (obSettFunnyPic != null && !obSettFunnyPic.Value.equals("")){
					layoutFunny.setVisibility(View.VISIBLE);					
				}else{
					layoutFunny.setVisibility(View.GONE);					
				}				
			}else{
				layoutFunny.setVisibility(View.GONE);					
			}
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "CheckVersion");                    	
		}
	}

	/**
	 * A negative TotalPending means unknown, so the count is taken from brSync. Broadcasts pass
	 * their own count. Example: 4 pending shows "(4)" followed by the current time as yyyy-MM-dd
	 * HH:mm:ss, while 0 hides the row.
	 */
	private void LoadPendingSyncBinaries(int TotalPending){
		try {
			LinearLayout layoutPendigBinaries = (LinearLayout) findViewById(R.id.layoutPendigBinaries);
			TextView lblBinariyPending = (TextView) findViewById(R.id.lblBinariyPending);
			lblBinariyPending.setText("");

			if(TotalPending<0){
				if(obSync == null){
					obSync = new brSync();
				}
				TotalPending = obSync.BinariesPending();
			}

			if(TotalPending > 0){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1  = new Date(System.currentTimeMillis());

				lblBinariyPending.setText("("+String.valueOf(TotalPending)+")"+dateFormat.format(date1));
				layoutPendigBinaries.setVisibility(View.VISIBLE);
			}else{
				layoutPendigBinaries.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadPendingSyncBinaries");
		}
	}


	/**
	 * The tapped item's id is used directly as the menuItems index, which holds because
	 * InitControls assigns ids by position.
	 */
	private class NavigationItemClickListener implements NavigationView.OnNavigationItemSelectedListener {
		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem) {
			int idItemMenu = menuItem.getItemId();
			selectItem(idItemMenu);
			return true;
		}			
	}




	/**
	 * Sets the status icon from the user's current status. With no current status the icon stays
	 * as it is.
	 */
	private void RefreshUserStatus(){
		try{									
			
		   //Muestra el estatus del usuario actual	
           JSONObject obBEUserStatusCurrent = new brUsers().GetCurrentStatus();
           if (obBEUserStatusCurrent != null){

        	   ImageView imgStatus = (ImageView) findViewById(R.id.imgStatus);
        	   imgStatus.setImageResource(GetImageSource(obBEUserStatusCurrent.getInt("IconID")));
           }
		  
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "RefreshStatus");                    	
		}
	}
	
	/**
	 * Loads every dispatch status into an ID-keyed table and stores it in the Registry as
	 * DispatchStatus for other screens to look up. With duplicate IDs, the later entry replaces
	 * the earlier one.
	 */
	private void LoadDispatchStatus(){
		try{

			brSurveys objSurveys = new brSurveys();

			List<beDispatchStatus> objStatus = objSurveys.GetDispatchStatus(null);
			final Hashtable<Integer,beDispatchStatus> tblDWOStatus = new Hashtable<Integer,beDispatchStatus>();
			for (beDispatchStatus bedispatch:objStatus){
				tblDWOStatus.put(bedispatch.ID, bedispatch);
			}

			Registry.GetInstance().SetAttribute("DispatchStatus", tblDWOStatus);

		}catch(Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "LoadDispatchStatus");
		}
	}
	
	
	/**
	 * Maps status IconID 1 to 5 to green, blue, orange, yellow and red. Any other value, such as 0
	 * or 6, stays gray.
	 */
	private int GetImageSource(int IconID){
		int value = R.drawable.status_gray;
		
		switch (IconID){
		case 1:
			value = R.drawable.status_green;
			break;
		case 2:
			value = R.drawable.status_blue;
			break;
		case 3:
			value = R.drawable.status_orange;
			break;
		case 4:
			value = R.drawable.status_yellow;
			break;
		case 5:
			value = R.drawable.status_red;
			break;
		
		}
		return value; 
	}
	
	/**
	 * Manual sync started from options item 60. It shows the inherited progress dialog, runs the
	 * binary, UDP and normal syncs in order in the background, and then reports any non-Ok
	 * response code in a message dialog.
	 */
	private class AsyncTask_Sync extends AsyncTask<Context, String, Integer> {
	      private Context currentContext;
	      private beApiResponse syncResult;

	      @Override
	      //Tareas previas
	      protected void onPreExecute() {
			  // progressDialogBySync is set before the dialog is shown and cleared in
			  // onPostExecute's finally block, so it stays true while this task owns the dialog.
			  MainView.this.progressDialogBySync = true;
	    	  MainView.this.progressDialog  = ProgressDialog.show(MainView.this,MainView.this.getString(R.string.synchronization),MainView.this.getString(com.alvatix.R.string.sync_now_message), true);
	      }

	      @Override
	      protected Integer doInBackground(Context... params) {
	    	  Integer retResult = -1;
	    	  try {
	    		  	currentContext = params[0];

					// Connection state is refreshed first so the syncs below run against the
					// current state.
					SyncAgent.GetInstance().Connected();

					//Sincronización
					publishProgress(
							MainView.this.getString(R.string.synchronization),
							MainView.this.getString(com.alvatix.R.string.sync_now_message));

					//Sincronización de binarios
					SyncAgent.GetInstance().SyncBinariesInThread();

					//Sincronización mediante UDP
					SyncAgent.GetInstance().SyncUDPInThread();

					//Información por conexión NORMAL
	    		  	syncResult = SyncAgent.GetInstance().SyncNow(false);
	    		  	
	    		  	// The response code is turned into an integer for onPostExecute, which maps it
	    		  	// back with fromInteger.
	    		  	retResult = syncResult.Code.getValue();
	    		  	
	    	  } catch (NullPointerException exn) {
	    		  ExceptionsManager.Publish(exn, this.getClass().getSimpleName(), "doInBackground 1", false);
	              // Null pointer and illegal argument failures return -1. Any other exception
	              // returns 1003, and its progress update shows MSG and 1003 as the dialog title
	              // and message.
	              retResult = -1;
	    	  } catch (IllegalArgumentException ex) {
	    		  ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground 2", false);
	    		  retResult = -1;
	    	  } catch (Exception ex) {
	    		  publishProgress("MSG", "1003");
	    		  ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground 3", false);
	    		  retResult = 1003;
	    	  }
	          
	          return retResult;
	      }

	      @Override
	      //Tareas posteriores
	      protected void onPostExecute(Integer result) {
	    	  try {
	    		  super.onPostExecute(result);
	    		  beApiResponse.enumResponseCode enumResult = beApiResponse.enumResponseCode.fromInteger(result);
   	    		  // Ok shows nothing. A ServerMessage with text shows the server's text. Any other
   	    		  // code shows its friendly message, with the exception text appended when
   	    		  // LogManager.showToast is on and a response exists.
   	    		  if (enumResult != beApiResponse.enumResponseCode.Ok){
   	    			  if (enumResult == beApiResponse.enumResponseCode.ServerMessage && !syncResult.Message.equals("")){
   	    				  //Muestra un mensaje informativo en caso de existir
   		    			  MainView.this.showMsg(currentContext, MainView.this.getString(com.alvatix.R.string.sync_now), syncResult.Message, MainView.this.getString(R.string.btn_ok));
   	    			  }else{
   	    				  if(LogManager.showToast && syncResult != null){
							  MainView.this.showMsg(currentContext, MainView.this.getString(com.alvatix.R.string.sync_now),enumResult.getCodeFriendlyMessage()+ ". Exc: " + syncResult.Message, MainView.this.getString(R.string.btn_ok));
						  }else{
							  MainView.this.showMsg(currentContext, MainView.this.getString(com.alvatix.R.string.sync_now),enumResult.getCodeFriendlyMessage(), MainView.this.getString(R.string.btn_ok));
						  }
   	    			  }  	    			  
   	    		  }
	    		  
	    	  } catch (Exception e) {
	    		  ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPostExecute 1", false);
	          } finally {
	        	  try {	        		  
    			      // Runs in finally, so the dialog is dismissed and the flag cleared even when
    			      // building the message throws.
    			      if (progressDialog != null) progressDialog.dismiss();
					  MainView.this.progressDialogBySync = false;
	        	  } catch (Exception e) {}
	          }
	      }

	      @Override
	      protected void onProgressUpdate(String... values) {
	    	  try {	    		 
	    		  super.onProgressUpdate(values);
    			  // values[0] becomes the dialog title and values[1] its message, matching the
    			  // two-argument publishProgress calls in doInBackground.
    			  MainView.this.progressDialog.setTitle(values[0]);
    			  MainView.this.progressDialog.setMessage(values[1]);
	    	  } catch (Exception e) {
	    		  ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onProgressUpdate 1", false);
			  }
	      }
	}	
	
	/**************************************************************************************************************/




	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Handles the actions registered in onResume while the activity is resumed. Each branch
		// updates only its own banner or list, and any exception is published.
		@Override
		public void onReceive(Context context, Intent intent) { 

			try {
				
				String action = intent.getAction();
			    	  
			    if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
			    	LinearLayout layoutGpsOff = (LinearLayout) findViewById(R.id.layoutGpsOff);	                	            		
	         		
			    	if (GpsAgent.IsGPSAvailable()) {
						layoutGpsOff.setVisibility(View.GONE);
					}else {
						layoutGpsOff.setVisibility(View.VISIBLE);
					}
				       
			    } else if (action.equals(SyncAgent.BROADCAST_ACTION_CONNECTION)) {
			    		
			    	TextView lblConnection = (TextView) findViewById(R.id.lblConnection);
			    	if(SyncAgent.GetInstance().isConnected) {
						lblConnection.setVisibility(View.GONE);
					} else {
						lblConnection.setVisibility(View.VISIBLE);
					}
			    	
			    } else if (action.equals("core.gps.datetime")) {
			    	// Passes false, so this action does not make the GPS agent re-check the time.
			    	// Only system time and time zone changes force that check.
			    	CheckDateTime(false);			    	
			    } else if(action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
					CheckDateTime(true);			    	
				} else if(action.equals(SyncAgent.BROADCAST_ACTION_SA)) {
	         		
					// After a sync broadcast only the location, survey list and filtered-answers
					// fragments reload their data. Other fragments in the frame are left
					// unchanged.
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
					
					if (fragment instanceof Locations_Fragment.FragmentGenerics){
						Locations_Fragment.FragmentGenerics fr = (Locations_Fragment.FragmentGenerics)fragment;
						fr.RefreshData();
					}else if (fragment instanceof SurveyList_Fragment.FragmentGenerics){
						SurveyList_Fragment.FragmentGenerics fr = (SurveyList_Fragment.FragmentGenerics)fragment;
						fr.RefreshData();
					}else if (fragment instanceof SurveyAnswers_Filtered.FragmentGenerics){
						SurveyAnswers_Filtered.FragmentGenerics fr = (SurveyAnswers_Filtered.FragmentGenerics)fragment;
						fr.RefreshData();								
					}					
				}else if(action.equals(SyncAgent.BROADCAST_ACTION_BINARIESCOUNT)) {
					// The pending count arrives as a Pending field inside a JSON string under the
					// JSONParams extra. A broadcast with no extras is ignored.
					Bundle extras = intent.getExtras(); 
		        	if (extras !=null) {

		        		JSONObject joParams = null;
		        		if (extras.containsKey("JSONParams"))
		        			joParams = new JSONObject(extras.getString("JSONParams"));
		        		
		        		int TotalPending = joParams.getInt("Pending");

						LoadPendingSyncBinaries(TotalPending);

		        	} 
				}
		    } catch (Exception e) {  
		    	ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onReceive");  
			}
		}
	};
	

	/*---- Extended Class----*/

	@Override
	protected void readBarCode(JSONObject barCodeInfo) {
		try {
			// A scan is used only while jsonElement describes a pending field. A metasearch field
			// sends the value to MetaSearch_Scanned, and then the pending field and any open
			// dialog are cleared.
			if (barCodeInfo == null) return;			
			if (jsonElement != null) {
				if (jsonElement.getString("fty").equals("metasearch"))
					MetaSearch_Scanned(barCodeInfo.getString("val"));
				jsonElement = null;
				if (alertDialog != null) alertDialog.dismiss();
			}
		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "readBarCode");
        }
	}
	

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {	
			IntentResult scanResult;

			// Permission OK rebuilds the screen through onCreate(). Any other result logs out and
			// finishes, so the main screen does not stay open without that permission.
			if(requestCode == enumActivities.Permissions_RunOnBackground.getValue()){
				if (resultCode == Activity.RESULT_OK) {
					onCreate();									
				} else {
					Registry.GetInstance().Logout(null);
					finish();
				}
			}else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			    // Handles the barcode scanner result. A null result or empty content means no
			    // scan, and nothing is done.
			    scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			  
				if (scanResult == null) return;

				String scanContent = scanResult.getContents();
				
				if (scanContent != null) {
					if (jsonElement.getString("fty").equals("metasearch"))
						MetaSearch_Scanned(scanContent);
				} 	

			}

		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onActivityResult");
        }
	}


	private void btnMessaging_Click(){
		try {
			startActivity(new Intent(this, inbox.class));
		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "btnMessaging_Click");
		}
	}

	private void btnSygicMaps_Click() {
	}
}
