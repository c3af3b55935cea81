/*
 * Shows the company's users in a searchable list and returns the one picked to the calling
 * activity, either by tapping a row or by reading an NFC tag. On start, InitControls reads any
 * JSON parameters passed in, sets up a filtering adapter and starts AsyncTask_Users. That task
 * loads the users for the registry's CompanyID off the main thread and fills the adapter. The
 * search view filters that same adapter by name. Both selection paths end in SelectUser, which
 * adds the user's keys to the incoming JSON and finishes with a SELECTED result, while
 * btnShowMap_Click sends a user's address to the map engine instead.
 */
package com.elledor.app.Users;

import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.maps.enumMapActions;
import core.nfc.NfcTag;
import core.nfc.externaltype.GenericExternalTypeRecord;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UsersListSelector extends ActivityGenerics
{
	/**
	 * Position of the last chosen row, or -1 when none; set by a tap or a tag match and reset to
	 * -1 in onActivityResult.
	 */
	public int selectedIndex = -1;
	/**
	 * Caller-supplied parameters; SelectUser adds the user's fields to this object, so any keys
	 * the caller sent are handed back in the result alongside them.
	 */
	private JSONObject jsonParams;
	SearchView searchView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_selector);
        InitControls();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		try
		{
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			MenuInflater mi = getMenuInflater();
			mi.inflate(R.menu.mnu_options, menu);
			
			SubMenu subMenu = menu.addSubMenu(Menu.NONE, 0, 1, getString(R.string.menuOptions));
	        subMenu.setIcon(R.drawable.ic_action_overflow);
	        MenuItem mi1 = subMenu.getItem();
	        mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        
	        // Item id 30 is the one onOptionsItemSelected maps to a reload of the user list.
	        subMenu.add(Menu.NONE, 30, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
			
			//SearchView
	        final MenuItem searchMenuItem = menu.findItem(R.id.search);
			searchView = (SearchView) menu.findItem(R.id.search).getActionView();
			// Submitting and each keystroke run the same filter on the list's adapter; any failure
			// is ignored and the event still counts as handled.
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
			{
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					try
					{
						ListView lst = (ListView)findViewById(R.id.lst);
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lst.getAdapter();
						adapter.getFilter().filter(query);
					}
					catch (Exception e){ }
					return true;
				}
			
				@Override
				public boolean onQueryTextChange(String query) 
				{
					try
					{
						ListView lst = (ListView)findViewById(R.id.lst);
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lst.getAdapter();
						adapter.getFilter().filter(query);
					}
					catch (Exception e){ }
					return true;
				}
			});
			// Collapsing on focus loss closes the search field once the user leaves it.
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if (!hasFocus)
						searchMenuItem.collapseActionView();
				}
			});
		}
		catch(Exception ex)
		{
		    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
		}
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id) 
		{
		    // The up arrow closes the screen without calling setResult, so the caller gets no
		    // user.
		    case android.R.id.home: 
		    	finish();
		        break;
		    case 30:
		    	// An AsyncTask instance can run only once, so each refresh creates a new task.
		    	AsyncTask_Users task = new AsyncTask_Users();
				task.execute();
				
				break;
		    default:
		        return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void InitControls()
	{
		try
		{
			// Parameters arrive as a JSON string under "JSONParams"; without extras or without
			// that key an empty object is used, so SelectUser always has an object to add to.
			Bundle b = this.getIntent().getExtras();
			if(b != null)
			{
				if (b.containsKey("JSONParams"))
					jsonParams = new JSONObject(b.getString("JSONParams"));
				else
					jsonParams = new JSONObject();
			}
			else
				jsonParams = new JSONObject();
			
			// Items are beUser objects stored as Object; LoadItemView and ContainsString cast them
			// back.
			ArrayAdapterFiltered adapter = new ArrayAdapterFiltered( this, R.layout.users_listviewitem, new ArrayList<Object>())
	    	{
	    		@Override
	    		protected void LoadItemView(View v, Object objItem, int position)
	    		{
	    			beUser item = (beUser)objItem;
	    			
	    			TextView title = (TextView)v.findViewById(R.id.txvTitle);
	    			TextView content = (TextView)v.findViewById(R.id.txvContent);
	    			TextView tbxQtty = (TextView)v.findViewById(R.id.tbxQtty);
	    			ImageView img = (ImageView)v.findViewById(R.id.imgIcon);
	    			    			
	    			// Only the title depends on this check; the email, quantity field and icon are
	    			// handled whatever it finds, and when Email is null the content text is not
	    			// set.
	    			if (title != null)
	    				title.setText(item.FirstName + " " + item.LastName);
	    				if (content != null)
	    					if (item.Email != null)
	    						content.setText(item.Email);
	    				if (tbxQtty != null)
	    					tbxQtty.setVisibility(View.GONE);
	    				if (img != null)
	    					img.setVisibility(View.GONE);
	    		}

	    		@Override
	    		protected boolean ContainsString(Object objItem, CharSequence constraint) 
	    		{
	    			// Matches when the lower-cased full name, e.g. "ann lee" for Ann Lee, contains
	    			// the constraint as given; a null item or a failed cast yields false.
	    			boolean result = false;
	    			try
			    	{
	    				beUser item = (beUser)objItem;
			    		if (item != null) result = item.FilterBy().contains(constraint);
	    			}
	    			catch (Exception e) { }
	    			return result;
	    		}
	    	};
			
			ListView lst = (ListView)findViewById(R.id.lst);
			lst.setAdapter(adapter);
			
	    	lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    	{
		    	@Override
	        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
	        		try
					{
	        			// Returns without selecting when viewClick.Clickable() reports false.
	        			if (!viewClick.Clickable()) return;
						selectedIndex = position;

						beUser user = (beUser)parent.getAdapter().getItem(position);
						SelectUser(user);
	        		}
					catch(Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
					}
				}
	    	});

	        registerForContextMenu(lst);
			
			// The first load starts only after the adapter is attached, because onPostExecute
			// looks the adapter up from the list.
			AsyncTask_Users task = new AsyncTask_Users();
			task.execute();

			// Keeps the soft keyboard hidden when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Enables NFC detection through the base class; tags that are read are handled in
			// readTag.
			setNfcDetecting(true);
		}
		catch(Exception ex)
		{
		    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
		}
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        return true;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    }
    
    /**
     * Loads the users off the main thread: onPreExecute shows progressDialog, doInBackground
     * fetches, and onPostExecute fills the adapter and dismisses the dialog.
     */
    private class AsyncTask_Users extends AsyncTask<String, String, ArrayList<beUser>>
	{
		@Override 
    	protected void onPreExecute()
    	{
			try
			{
				progressDialog = ProgressDialog.show(UsersListSelector.this, getString(R.string.users), getString(R.string.loading), true);
			}
			catch (Exception ex)
			{
			    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPreExecute");
			}
    	}
    	
        @Override 
        protected ArrayList<beUser> doInBackground(String... params) 
        {
	        try
	        {
				// Updates the dialog's title and message through onProgressUpdate on the main
				// thread.
				publishProgress(getString(R.string.users), getString(R.string.loading));
				
				Registry registry = Registry.GetInstance();
				// The company comes from the registry attribute "CompanyID"; brUsers passes it
				// straight to daUsers.
				int CompanyID = registry.GetAttributeAsInt("CompanyID");
				
				brUsers br = new brUsers();
				return br.GetUsersList(CompanyID);
			}
			catch (NullPointerException e) 
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_1");
			}
			catch (IllegalAccessException e) 
	    	{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_2");
			} 
	    	catch (IllegalArgumentException e)
	    	{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_3");
			}
	    	catch (InvocationTargetException e)
	    	{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_4");
			}
			catch (Exception e)
			{
			    ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_5");
			    publishProgress("MSG", "1003");
			}
	    	return null;
	    }
        
        @Override protected void onProgressUpdate(String... progress)
        {
        	try
        	{
        		super.onProgressUpdate(progress);
        		// progress[0] is the title and progress[1] the message, matching both
        		// publishProgress calls.
        		progressDialog.setTitle(progress[0]);
        		progressDialog.setMessage(progress[1]);
        	}
        	catch (Exception ex)
        	{
        		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
        	}
        }
        
        @Override 
        protected void onPostExecute(ArrayList<beUser> Result) 
        {
    		try
    		{
    			super.onPostExecute(Result);
    			// A null result leaves the list as it was.
    			if (Result != null) 
    			{
    				// Copied into an Object list because the adapter holds Object items.
    				ArrayList<Object> items = new ArrayList<Object>();
    				items.addAll(Result);
	
    				ListView lst = (ListView)findViewById(R.id.lst);
					ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lst.getAdapter();					
					adapter.SetData(items);
					// Reapplies the filter, with an empty constraint, to the new data.
					adapter.getFilter().filter("");
    			}
    		}
    		catch (Exception ex)
    		{
    		    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
    		}
    		finally
    		{
			    // Dismissing in finally closes the dialog whether the load succeeded, returned
			    // null or threw.
			    try
				{
	                if (progressDialog != null)
	    		        progressDialog.dismiss();
	    		}
    		    catch(Exception ex){}
    		}
        }
	}

    /**
     * Adds UserID, UserGUID, FirstName and LastName to jsonParams, returns it as the "JSONParams"
     * extra with the SELECTED code and closes; if any step throws, the activity stays open and no
     * result is set.
     */
    protected void SelectUser(beUser item)
	{
		try
		{
			jsonParams.put("UserID", item.UserID);
			jsonParams.put("UserGUID", item.GUID);
			jsonParams.put("FirstName", item.FirstName);
			jsonParams.put("LastName", item.LastName);
			Intent mIntent = new Intent();
			mIntent.putExtra("JSONParams", jsonParams.toString());
			setResult(enumActivityResult.SELECTED.getValue(), mIntent);
			finish();
		}
	    catch(Exception ex){}	
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the remembered row whenever a launched activity returns.
		selectedIndex = -1;
	}
    
    /**
     * Sends the user's name, coordinates and address to the map engine as a marker request tagged
     * with the Locations entity; it does nothing when maps are disabled or no engine is available,
     * and any failure, such as a user with no Address, is published.
     */
    public void btnShowMap_Click(beUser item)
    {
    	try
    	{
			if (GpsAgent.Settings.MapsEnabled)
			{
				ICoreMaps mapEngine = Registry.GetInstance().GetMapPlugin().GetMapEngine();
				if (mapEngine != null)
				{
					JSONObject json = new JSONObject();
					json.put("Name", item.getFullName());
					json.put("Latitude", item.Address.Latitude);
					json.put("Longitude", item.Address.Longitude);
					json.put("FullAddress", item.Address.GetFullAddress());
					json.put("Entity", enumEntities.Locations.getValue());
					json.put("EntityGUID", item.GUID);
					json.put("EntityID", item.UserID);
					json.put("Action", enumMapActions.PAINT_MARKER.getValue());
					
					mapEngine.ShowMarker(json);
				}
			}
    	}
		catch(Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMap_Click");
		}
    }
    
    /**
     * A tag selects a user only if its first record is an external type of domain
     * "com.elledor.app" with a JSON payload whose "ent" equals the Locations value. Without
     * "ent", nothing happens and no toast is shown.
     */
    @Override
	protected void readTag(NfcTag nfcTag, NdefMessage[] ndefMessages)
	{
		try
		{
			if (nfcTag != null)
			{
				// Spaces are removed, so a reading such as "04 A1 B2" is compared as "04A1B2"
				// against each user's TagUID.
				String uniqueID = nfcTag.UniqueID.replace(" ", "");
				if (nfcTag.Msg != null)
				{					
					// Only the first record of the message is examined.
					if (nfcTag.Msg.get(0) instanceof GenericExternalTypeRecord)
					{
						GenericExternalTypeRecord record = (GenericExternalTypeRecord)nfcTag.Msg.get(0);
						if (record.getDomain().equals("com.elledor.app"))
						{
							try
							{
								// The record payload is decoded as UTF-8 and parsed as JSON; a
								// parse failure is published under readTag_1.
								String strJson = new String(record.getData(), Charset.forName("UTF-8"));
								JSONObject json = new JSONObject(strJson);
								if (json.has("ent"))
								{
									if (json.getInt("ent") == enumEntities.Locations.getValue())
									{
										// Look for the user whose tag matches the one read
										ListView lst = (ListView)findViewById(R.id.lst);
										List<Object> items = ((ArrayAdapterFiltered)lst.getAdapter()).getAllItems();
										// Linear search over getAllItems; the first user whose
										// TagUID matches wins, and setting i to the size ends the
										// loop.
										int selected = -1;
										for(int i = 0; i < items.size(); i++)
											if (((beUser)items.get(i)).TagUID.equals(uniqueID)) 
											{
												selected = i;
												i = items.size();
											}
										
										// A match selects and returns the user just as a tap does;
										// no match shows a not-found toast.
										if (selected != -1)
										{
											selectedIndex = selected;
											SelectUser((beUser)items.get(selected));
										}
										else
											Registry.ShowToast(getString(R.string.qrbarcode_notfound_users), Toast.LENGTH_LONG);
									}
									else
										Registry.ShowToast(getString(R.string.qrbarcode_unrelated_users), Toast.LENGTH_LONG);
								}
							}
							catch (Exception e)
							{
								ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "readTag_1");
							}
						}
					}
				}
				else
					Registry.ShowToast(getString(R.string.readEmptyMessage), Toast.LENGTH_LONG);
			}
			else
				Registry.ShowToast(getString(R.string.readNonNDEFMessage), Toast.LENGTH_LONG);
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "readTag");
		}
	}    
}
