/*
 * Lets the user pick a location or a user from a searchable list and returns the pick to the
 * calling activity as JSON. onCreate calls InitControls, which reads the "lti" and "JSONParams"
 * extras, picks the entity kind, builds the matching adapter and item-click handler, and starts
 * AsyncTask_Locations to load the rows. The task's onPostExecute fills the adapter. The search
 * view, context menu and options menu all work on that same list, either filtering it or sending
 * rows to the map engine or to a map activity. A pick sends back the incoming JSONParams with a
 * "poi" object added, then finishes with the SELECTED result.
 */
package com.elledor.app.Locations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Users.beUser;
import com.elledor.app.Users.brUsers;

import core.controls.ArrayAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.maps.enumMapActions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class POISelector extends ActivityGenerics {

	/**
	 * Passed to GetPOIs as the location type. It is set to "" when the extras lack "lti".
	 */
	public String locationTypeGUID = "";
	/**
	 * Holds the clicked row position, written just before the result is built. It stays -1 until a
	 * row is clicked.
	 */
	public int selectedIndex = -1;
	/**
	 * Set only when the intent has extras. With no extras it stays null, so neither adapter branch
	 * in InitControls matches and doInBackground loads nothing.
	 */
	private enumEntities entity;
	SearchView searchView;
	/**
	 * Built once in InitControls and read by btnShowMarkers_Click. The search listeners and
	 * onPostExecute reach the adapter through the ListView instead.
	 */
	ArrayAdapterFiltered adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because InitControls looks up R.id.lst inside it.
		setContentView(R.layout.locations_selector);
		InitControls();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Any failure is published rather than thrown, and the method still returns true so the
        // menu is shown.
        try{

        	//GENERO EL MENU
    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // mnu_options supplies the R.id.search item whose action view is wired below.
            getMenuInflater().inflate(R.menu.mnu_options, menu);
            
            // Ids 30 (refresh) and 50 (map of every row) in this submenu are the ones matched in
            // onOptionsItemSelected.
            SubMenu mainMenu = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
            mainMenu.setIcon(R.drawable.ic_action_overflow);
            mainMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mainMenu.add(0, 30, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
            mainMenu.add(0, 50, 2, getString(R.string.address_map)).setIcon(R.drawable.btn_locations_48_inv);
            
        	//INICIALIZO EL CONTROL DE BUSQUEDA
    	    MenuItem searchMenu= menu.findItem(R.id.search);
    	    // The action view is cast to the androidx SearchView. If it is some other class, the
    	    // ClassCastException is caught and published below.
    	    searchView = (SearchView) menu.findItem(R.id.search).getActionView();
    	    // Both submitting and every keystroke re-filter the list. The adapter is looked up
    	    // again each time, and errors, such as running before an adapter is set, are
    	    // swallowed.
    	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					//FILTRO..
					try{
						ListView listView = (ListView) findViewById(R.id.lst);
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
						adapter.getFilter().filter(query);
					}catch(Exception ignore){}

					// Returning true marks the query as handled, so the SearchView takes no
					// default action of its own.
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					//FILTRO..
					try{
						ListView listView = (ListView) findViewById(R.id.lst);
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
						adapter.getFilter().filter(newText);
					}catch(Exception ignore){}
					return true;
				}
			});
    	    
    	    // Losing focus collapses the search item, the same item whose action view was taken
    	    // above.
    	    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						searchMenu.collapseActionView();
					}
				}

			});

        }catch(Exception ex){
    		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }
		
		return true;
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		final int menuID = item.getItemId();
		
		// Home finishes without calling setResult, so the caller gets Android's default canceled
		// result.
		switch (menuID) {
			case android.R.id.home:
				finish();
				break;
	        // A new task reloads the rows from the data source and shows the progress dialog
	        // again.
	        case 30:
	            new AsyncTask_Locations().execute();
	            break;
	        // Sends every row in the adapter to the map activity.
	        case 50: 
	        	this.btnShowMarkers_Click();
	            break;
        default:
        	return super.onOptionsItemSelected(item);
		}

        return true;
        
	}

    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	try{
	    	// Options are added only for a real row and only while maps are enabled. The ids 30
	    	// and 40 here are context-menu ids, separate from the options-menu 30 used for
	    	// refresh.
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    	if (info.position!=-1){
	    		if (GpsAgent.Settings.MapsEnabled){
	                menu.setHeaderTitle(getString(R.string.choose_option));
	                menu.add(0, 30, 1, getString(R.string.address_map)).setIcon(android.R.drawable.ic_menu_mapmode);
	                menu.add(0, 40, 2, getString(R.string.mnu_item_goto)).setIcon(android.R.drawable.ic_menu_directions);
	    		}
	    	}
	    }catch(Exception ignore){
	    	ExceptionsManager.Publish(ignore, this.getClass().getSimpleName(), "onCreateContextMenu");
		}

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	try{
	    	AdapterView.AdapterContextMenuInfo selectedItem = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    	if (selectedItem.position!=-1){
	    		//ME FIJO SI ES UNA LISTA!
	    		View view = (View) selectedItem.targetView.getParent();
	    		if (view!=null){
		    		if (view instanceof ListView){
		    			ListView list = (ListView) view;
		    			Object location = list.getAdapter().getItem(selectedItem.position);
		        		// Context id 30 paints a single marker and 40 asks for driving directions,
		        		// both through btnShowMap_Click.
		        		if (item.getItemId() == 30) {
		        			this.btnShowMap_Click(location,enumMapActions.PAINT_MARKER);
		        		}else if (item.getItemId() == 40) {
		        			this.btnShowMap_Click(location,enumMapActions.DRIVING_DIRECTIONS);
		        		}
		    			
		    		}
	    		}
	    	}
    	}catch(Exception ex){
    		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onContextItemSelected");
    	}
         // Returns true for every item, including ones this method does not act on.
         return true;
    }
	
	private void InitControls(){
		
		try{
			
            Bundle bundle = getIntent().getExtras();
    		JSONObject JSONParams = new JSONObject();
            if(bundle != null){
            	// "lti" holds the location type used by the load task. When it is absent the type
            	// is the empty string.
            	if (bundle.containsKey("lti")){
            		this.locationTypeGUID = bundle.getString("lti"); //EXTRAIGO EL CODIGO GLOBAL!
            	}
            	else{
            		this.locationTypeGUID = "";
            	}
            	//REVISO QUE CONTROLES DEBO AGREGAR Y DEPENDIENDO DE ESO LOS CARGO...
            	if (bundle.containsKey("JSONParams")){
        			JSONParams = new JSONObject(bundle.getString("JSONParams"));
        		}
    			if (JSONParams.has("ent")){
    				this.entity = enumEntities.fromInteger(JSONParams.getInt("ent"));
    			}else{
    				this.entity = enumEntities.Locations;
    			}   			
            }
            
            // The unit suffix is " kms" only when DistanceUnit is exactly "K"; any other value
            // gives " miles". For example, a distance of 3.456 is shown as "3.46 kms". The default
            // locale may use a comma as the decimal mark.
            String currency = Registry.GetInstance().GetAttributeAsString("DistanceUnit").equals("K") ? " kms" : " miles"; 
            
            ListView listView = (ListView) findViewById(R.id.lst);
            
            // The Locations and User branches build parallel adapters and click handlers that
            // differ only in the row type and in how the name is read.
            if (this.entity == enumEntities.Locations){
	            //ADJUNTO EL ADAPTER CORRESPONDIENTE...
	            adapter = new ArrayAdapterFiltered(this, R.layout.poilist_listviewitem, new ArrayList<Object>()){
					@Override
					protected void LoadItemView(View view, Object dataObject, int position) {
						// Every row is cast to beLocation, so this adapter must only receive what
						// GetPOIs returns.
						final beLocation location = (beLocation) dataObject;
						TextView lblName = (TextView) view.findViewById(R.id.lblTitle);
						TextView lblLink = (TextView) view.findViewById(R.id.lblLink);
						TextView lblDistance = (TextView) view.findViewById(R.id.lblDistance);
						ImageView ico = (ImageView) view.findViewById(R.id.imgIcon);
				        //DATOS
						if (lblName != null)
			            	lblName.setText(location.Title);
						if (lblLink != null)
							lblLink.setText(location.Address.GetFullAddress());
						if (lblDistance != null)
							lblDistance.setText(String.format("%.2f", location.Address.Distance) + currency);
						// A latitude or longitude of exactly 0 counts as no position. The dimmed
						// icon is shown and any map click on the reused view is cleared.
						if (location.Address == null || location.Address.Latitude == 0 || location.Address.Longitude == 0) {
	                		ico.setImageResource(R.drawable.btn_locations_48_inv);
	                		ico.setOnClickListener(null);
	                		ico.setClickable(false);
			            } else {
			            	// A row with coordinates gets the full icon. The map click is attached
			            	// only while maps are enabled.
			            	ico.setImageResource(R.drawable.btn_locations_48);
			            	if (GpsAgent.Settings.MapsEnabled){
				            	ico.setOnClickListener(new View.OnClickListener() {
				            		public void onClick(View v) {
				            			try {
				            				if (!viewClick.Clickable()) return;
				            				btnShowMap_Click(location,enumMapActions.PAINT_MARKER);
				            			} 
				            			catch (final Exception ex) {}
				            		}
				            	});
			            	}
			            }
					}
					@Override
					protected boolean ContainsString(Object item, CharSequence value) {
						try{
							// A row matches when its lowercase FilterBy text contains the query. A
							// null row or any exception counts as no match and hides the row.
							return item != null && ((beLocation)item).FilterBy().contains(value);
						}catch(Exception ex){}
						return false;
					}
	            };
	            
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	  public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		        		  try{
		        				if (!viewClick.Clickable()) return;
		        		        // The row is read from the adapter given to the click, so the
		        		        // position refers to the list as it is currently shown.
		        		        selectedIndex = position;
		        		        //SELECCIONO EL LOCATION Y LO DEVUELVO AL ACTIVITY PADRE...
								beLocation location = (beLocation) parent.getAdapter().getItem(position);
				    			//ARMO EL INTENT DE SALIDA CON LOS PARAMETROS POI!!
				    			
				    			// Create an Intent to use for the return data.
				                Intent returnIntent = new Intent();
				                // The result starts from the caller's own JSONParams, so the
				                // caller's keys come back unchanged. For example, {"x":2} returns
				                // as {"x":2,"poi":{...}}, and any existing "poi" is replaced.
				                JSONObject JSONParams = new JSONObject();
				    			
				                //ARMO LOS PARAMETROS DE SALIDA
				                Bundle bundle = getIntent().getExtras();
				                if (bundle != null){
					    			if (bundle.containsKey("JSONParams")){
					    				JSONParams = new JSONObject(bundle.getString("JSONParams"));
					    			}
				                }
								
								// The "poi" keys are txt (the Name, not the Title shown in the
								// row), lat, lng, acc, id (the GUID) and add (the full address).
								JSONObject objectJSON = new JSONObject();
				    			objectJSON.put("txt", location.Name);
				    			objectJSON.put("lat", location.Address.Latitude);
				    			objectJSON.put("lng", location.Address.Longitude);
				    			objectJSON.put("acc", location.Address.Accuracy);
				    			objectJSON.put("id", location.GUID);
				    			objectJSON.put("add", location.Address.GetFullAddress());
				    			JSONParams.put("poi",objectJSON);
				    			returnIntent.putExtra("JSONParams", JSONParams.toString());
				              
				    			// The caller sees enumActivityResult.SELECTED as the result code,
				    			// with the JSON in the "JSONParams" extra.
				    			setResult(enumActivityResult.SELECTED.getValue(), returnIntent);
				    			finish();
		        		  }catch(Exception ex){
		        			  ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
		        		  }
		        	  }
		        	});
            }
            else if (this.entity == enumEntities.User){
	            //ADJUNTO EL ADAPTER CORRESPONDIENTE...
	            adapter = new ArrayAdapterFiltered(this, R.layout.poilist_listviewitem, new ArrayList<Object>()){
					@Override
					protected void LoadItemView(View view, Object dataObject, int position) {
						// Rows here are beUser, and the title comes from getFullName().
						final beUser user = (beUser) dataObject;
						TextView lblName = (TextView) view.findViewById(R.id.lblTitle);
						TextView lblLink = (TextView) view.findViewById(R.id.lblLink);
						TextView lblDistance = (TextView) view.findViewById(R.id.lblDistance);
						ImageView ico = (ImageView) view.findViewById(R.id.imgIcon);
				        //DATOS
						if (lblName != null)
			            	lblName.setText(user.getFullName());
						if (lblLink != null)
							lblLink.setText(user.Address.GetFullAddress());
						if (lblDistance != null)
							lblDistance.setText(String.format("%.2f", user.Address.Distance) + currency);
						
						// Uses the same rule as locations: a missing address, or a latitude or
						// longitude of exactly 0, gets the dimmed icon and no click.
						if (user.Address == null || user.Address.Latitude == 0 || user.Address.Longitude == 0) {
	                		ico.setImageResource(R.drawable.btn_locations_48_inv);
	                		ico.setOnClickListener(null);
	                		ico.setClickable(false);
			            } else {
			            	ico.setImageResource(R.drawable.btn_locations_48);
			            	if (GpsAgent.Settings.MapsEnabled){
				            	ico.setOnClickListener(new View.OnClickListener() {
				            		public void onClick(View v) {
				            			try {
				            				btnShowMap_Click(user,enumMapActions.PAINT_MARKER);
				            			} 
				            			catch (final Exception ex) {}
				            		}
				            	});
			            	}
			            }
					}
					@Override
					protected boolean ContainsString(Object item, CharSequence value) {
						try{
							// Matches on the user's FilterBy text. A null row or a failed cast
							// counts as no match.
							return item != null && ((beUser)item).FilterBy().contains(value);
						}catch(Exception ex){}
						return false;
					}
	            };
	
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	  public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		        		  try {
		        				if (!viewClick.Clickable()) return;
		        		        selectedIndex = position;
		        				//SELECCIONO EL USUARIO Y LO DEVUELVO AL ACTIVITY PADRE...
		        				JSONObject objectLocationJSON = new JSONObject();
		        				if (entity == enumEntities.Locations){
		        					beLocation location = (beLocation) parent.getAdapter().getItem(position);
		        					objectLocationJSON.put("txt", location.Name);
		        					objectLocationJSON.put("lat", location.Address.Latitude);
		        					objectLocationJSON.put("lng", location.Address.Longitude);
		        					objectLocationJSON.put("acc", location.Address.Accuracy);
		        					objectLocationJSON.put("id", location.GUID);
		        					objectLocationJSON.put("add", location.Address.GetFullAddress());
		        				}
		        				else if (entity == enumEntities.User){
		        					beUser user = (beUser) parent.getAdapter().getItem(position);
		        					objectLocationJSON.put("txt", user.getFullName());
		        					objectLocationJSON.put("lat", user.Address.Latitude);
		        					objectLocationJSON.put("lng", user.Address.Longitude);
		        					objectLocationJSON.put("acc", user.Address.Accuracy);
		        					objectLocationJSON.put("id", user.GUID);
		        					objectLocationJSON.put("add", user.Address.GetFullAddress());
		        				}
				    			
				    			//ARMO EL INTENT DE SALIDA CON LOS PARAMETROS POI!!
				    			
				    			// Create an Intent to use for the return data.
				                Intent returnIntent = new Intent();
				                JSONObject JSONParams = new JSONObject();
				    			
				                //ARMO LOS PARAMETROS DE SALIDA
				                Bundle bundle = getIntent().getExtras();
				                if (bundle != null){
					    			if (bundle.containsKey("JSONParams")){
					    				JSONParams = new JSONObject(bundle.getString("JSONParams"));
					    			}
				                }
				    			
				    			// As in the location handler, the caller's JSONParams is echoed
				    			// back with "poi" added or replaced.
				    			JSONParams.put("poi",objectLocationJSON);
				    			returnIntent.putExtra("JSONParams", JSONParams.toString());
		                  
				    			setResult(enumActivityResult.SELECTED.getValue(), returnIntent);
				    			finish();
		        		  }catch (final Exception ex) {
		        			  ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
		        		  }
		        	  }
		        	});
            }

	        // The adapter is attached before the load starts, so onPostExecute can find it through
	        // the ListView.
	        listView.setAdapter(adapter);
	        
            // Makes a long press on a row open the context menu built in onCreateContextMenu.
            registerForContextMenu(listView);
	        // The first load of the list.
	        new AsyncTask_Locations().execute();
	        
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        setNfcDetecting(true);
	        
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
		}
		
	}
	
	/**
	 * Sends one row to the map engine as a JSON action. It runs only while maps are enabled and
	 * the registry's map plugin returns an engine. The object's type must match the entity, or the
	 * cast failure is published.
	 */
	public void btnShowMap_Click(Object entityObject, enumMapActions action) {
		try{
        	if (GpsAgent.Settings.MapsEnabled){
        		ICoreMaps mapClass = null;
        		// The engine is fetched from the registry's map plugin on each call.
        		mapClass = Registry.GetInstance().GetMapPlugin().GetMapEngine();
        		if (mapClass != null){
	        		JSONObject JSONAction = new JSONObject();
	        		if (this.entity == enumEntities.Locations){
						beLocation location = (beLocation) entityObject;
						JSONAction.put("Name", location.Name);
						JSONAction.put("Latitude", location.Address.Latitude);
						JSONAction.put("Longitude", location.Address.Longitude);
						JSONAction.put("FullAddress", location.Address.GetFullAddress());
						JSONAction.put("Entity", enumEntities.Locations.getValue());
						JSONAction.put("EntityGUID", location.GUID);
						// Action carries the enumMapActions value, such as PAINT_MARKER or
						// DRIVING_DIRECTIONS.
						JSONAction.put("Action", action.getValue());
	        		}
	        		else if (this.entity == enumEntities.User){
						beUser user = (beUser) entityObject;
						JSONAction.put("Name", user.getFullName());
						JSONAction.put("Latitude", user.Address.Latitude);
						JSONAction.put("Longitude", user.Address.Longitude);
						JSONAction.put("FullAddress", user.Address.GetFullAddress());
						JSONAction.put("Entity", enumEntities.User.getValue());
						JSONAction.put("EntityGUID", user.GUID);
						JSONAction.put("Action", action.getValue());
	        		}
	        		//INVOCO A LA RUTINA QUE PINTA EL MARKER
	        		mapClass.ShowMarker(JSONAction);
        		}
        	}
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMap_Click");
		}
	}
	
	/**
	 * Opens the map activity with every adapter row as a marker in a single PAINT_MARKERS action.
	 */
	private void btnShowMarkers_Click() {
		try{
        	Class<?> mapClass = null;
        	// The map screen is the activity class named under "MapClass" (the map screen, which is
        	// no module). The intent targets that class.
        	mapClass = Class.forName(Registry.GetInstance().GetAttributeAsString("MapClass"));
        	if (mapClass != null){
        		// Each row becomes a marker with Name, Latitude, Longitude, FullAddress, Entity
        		// and EntityGUID, but with no Action of its own.
        		List<Object> locations = this.adapter.getAllItems();
	        	JSONArray aPoints = new JSONArray();
	        	for (int i=0; i < locations.size(); i++){
		        	JSONObject JSONAction = new JSONObject();
		        	// Only the User entity reads beUser. Every other entity value treats the rows
		        	// as beLocation.
		        	if (this.entity == enumEntities.User){
		        		beUser user = (beUser)locations.get(i);
		        		JSONAction.put("Name", user.getFullName());
		        		JSONAction.put("Latitude", user.Address.Latitude);
		        		JSONAction.put("Longitude", user.Address.Longitude);
		        		JSONAction.put("FullAddress", user.Address.GetFullAddress());
		        		JSONAction.put("Entity", enumEntities.User.getValue());
		        		JSONAction.put("EntityGUID", user.GUID);
		        	}else{
		        		beLocation location = (beLocation)locations.get(i);
		        		JSONAction.put("Name", location.Name);
		        		JSONAction.put("Latitude", location.Address.Latitude);
		        		JSONAction.put("Longitude", location.Address.Longitude);
		        		JSONAction.put("FullAddress", location.Address.GetFullAddress());
		        		JSONAction.put("Entity", enumEntities.Locations.getValue());
		        		JSONAction.put("EntityGUID", location.GUID);
		        	}
		        	//AGREGO AL ARREGLO
		        	aPoints.put(JSONAction);
	        	}
	        	// With no rows, no activity starts. Three rows give a "Markers" array of three
	        	// objects under one "Action".
	        	if (aPoints.length()>0){
		        	JSONObject JSONAction = new JSONObject();
		        	JSONAction.put("Action", enumMapActions.PAINT_MARKERS.getValue());
		        	JSONAction.put("Markers", aPoints);
		        	//INICIO UNA NUEVA ACTIVITY PASANDO POR PARAMETRO LA ACTION EN FORMATO JSON
		        	//Create an intent to launch your new activity
		            Intent goMap = new Intent(this,mapClass);
		            // The map activity receives the action as a JSON string in the "JSONAction"
		            // extra.
		            goMap.putExtra("JSONAction", JSONAction.toString());
		            //LO INICIO!!!!
		            startActivity(goMap);
	        	}
        	}
		}catch(Exception ex){
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMarkers_Click");
		}
	}

	//ASYNC TASK TO LOAD DATA......
    private class AsyncTask_Locations extends AsyncTask<String, String, ArrayList<Object>> {  
    	
        /**
         * Loads rows for the current entity. onPreExecute, onProgressUpdate and onPostExecute run
         * on the UI thread, and doInBackground runs on a worker thread.
         */
        @Override  
        protected void onPreExecute() {
            try{
            	// Shows an indeterminate dialog stored in the shared progressDialog field, which
            	// onProgressUpdate updates and onPostExecute dismisses.
            	progressDialog = ProgressDialog.show(POISelector.this, getString(R.string.locations), getString(R.string.loading) ,true);
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPreExecute");
            } 
        }  

        @Override  
        protected ArrayList<Object> doInBackground(String... args) {  
        	ArrayList<Object> result = null;
            try {
                
            	// The two values reach onProgressUpdate as the dialog's title and message.
            	this.publishProgress(getString(R.string.locations), getString(R.string.loading));
                // The company id comes from the registry and scopes the location query.
                Integer companyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
                // Locations are loaded by company and type. Users load only when the GPS agent has
                // a current best fix, passing its latitude, longitude and the language string.
                // Otherwise the result stays null.
                if (entity==enumEntities.Locations){
                	result = new brLocations().GetPOIs(companyID,locationTypeGUID);
                }
                else if (entity==enumEntities.User && GpsAgent.currentBestLocation!=null){
                	result = new brUsers().GetUsersListRealLocation(GpsAgent.currentBestLocation.getLatitude(), GpsAgent.currentBestLocation.getLongitude(), getString(R.string.currentLanguage));
                }
                
            }catch(final NullPointerException ex){
            	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_1");
            }catch(final IllegalAccessException ex){
            	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_2");
            }catch (IllegalArgumentException ex){
            	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_3");
            }catch (final InvocationTargetException ex){
            	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_4");
            }catch(Exception ex){
            	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
            	// Only the generic case also pushes "MSG" and "1003" to the dialog, as its title
            	// and message.
            	this.publishProgress("MSG", "1003");
            }
            return result;  
        }
	             
        @Override
        protected void onProgressUpdate(String... progress) {
            try{
            	super.onProgressUpdate(progress);
                progressDialog.setTitle(progress[0]);
                progressDialog.setMessage(progress[1]);  
            }catch(Exception ex){
            	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
            }
        }
        
        @Override  
        protected void onPostExecute(ArrayList<Object> result) {
        	try{
        		super.onPostExecute(result);

        		// A null result keeps the rows already shown.
        		if (result != null) {
        			ArrayList<Object> data = new ArrayList<Object>();
        			data.addAll(result);

					ListView listView = (ListView) findViewById(R.id.lst);
					ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
					// The rows are copied into a fresh list before being handed to the adapter.
					adapter.SetData(data);
					// An empty query matches every non-null row, because any FilterBy text
					// contains "". Text typed in the search box is not reapplied here.
					adapter.getFilter().filter("");
        		}
        		
        	} catch(Exception ex){
        		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
        	}
        	finally {
        		// The dialog is dismissed whether the load succeeded or failed.
        		try {
		            if (progressDialog != null)
		            	progressDialog.dismiss();
        		}
        		catch(Exception ignore) {}
        	}
        }   
    }

        
}
