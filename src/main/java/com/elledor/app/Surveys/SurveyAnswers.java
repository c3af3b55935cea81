/*
 * Shows the answers recorded for one survey or location as a searchable list, and routes the user
 * to create or open an answer. AsyncTask_Answers loads the rows through brSurveys, using the
 * launch parameters and a sort order stored in shared preferences, then hands them to a filtered
 * adapter. Tapping a row, or choosing New, starts a chain of activities: location picker, then
 * asset picker, then SurveyForm, as the survey requires. onActivityResult moves each step on by
 * request code and reloads the list when a record is created or updated. The fields jsonParams,
 * selectedIndex and isNew carry the context between these steps. The inherited
 * progressDialogBySync flag keeps the load and sync tasks from fighting over one progress dialog.
 */
package com.elledor.app.Surveys;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;
import com.elledor.app.Users.UsersListSelector;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.maps.enumMapActions;
import core.sync.SyncAgent;
import core.sync.beApiResponse;
import core.sync.beApiResponse.enumResponseCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists survey answers. It implements the action bar navigation listener, but its
 * callback reports every navigation item as unhandled.
 */
public class SurveyAnswers extends ActivityGenerics implements ActionBar.OnNavigationListener  {
	private ListView lvw;
	private ArrayAdapterFiltered adapter;
	/**
	 * Launch parameters parsed from the "JSONParams" intent extra. Keys such as SurveyGUID,
	 * LocationGUID, LocationTypeGUID, LocationName and HasAsset drive both loading and the New
	 * flow. Stays null when the extra is missing.
	 */
	private JSONObject jsonParams;
	/**
	 * Position of the row last tapped or long-pressed, or -1 before any. It is kept across
	 * instance-state saves because the forward-to result looks the answer up by this index.
	 */
	private int selectedIndex = -1;

	/**
	 * Maps a company status ID to its beDispatchStatus. onResume replaces it from the registry
	 * attribute "DispatchStatus", and each row reads it to color its status strip.
	 */
	private Hashtable<Object, Object> htStatuses = new Hashtable<>();
	SearchView searchView;
	/**
	 * True while a flow started by the New button is in progress and false after tapping an
	 * existing row. Every SurveyForm launch passes it on as the "IsNew" extra.
	 */
	private boolean isNew = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.mnu_options, menu);

			final MenuItem searchMenuItem = menu.findItem(R.id.search);
			searchView = (SearchView) menu.findItem(R.id.search).getActionView();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String s) {
					try {
						ListView lvw = (ListView)findViewById(R.id.lvw);
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lvw.getAdapter();
						adapter.getFilter().filter(s);
					} catch (Exception e) {
					}
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String s) {
					try {
						ListView lvw = (ListView)findViewById(R.id.lvw);
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lvw.getAdapter();
						adapter.getFilter().filter(s);
					} catch (Exception e) {
					}
					return true;
				}
			});
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Collapses the search field once it loses focus, so the action bar goes back
					// to its normal state.
					if (!hasFocus) {
						searchMenuItem.collapseActionView();
					}
				}
			});

			//Add Menu Option
			SubMenu submnuOptions = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));		submnuOptions.setIcon(R.drawable.ic_action_overflow);		submnuOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// New is enabled only when the registry grants the "C" permission on "SURVEYSANSWERS".
			// The other three items are always enabled.
			submnuOptions.add(0, 10, 0, getString(R.string.btn_new)).setIcon(R.drawable.ic_action_new).setEnabled(Registry.GetInstance().HasPermissions(
					"SURVEYSANSWERS", "C"));
			submnuOptions.add(0, 20, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
			submnuOptions.add(0, 30, 1, getString(com.alvatix.R.string.sync_now)).setIcon(R.drawable.cloudsync_48_inverse);
			submnuOptions.add(0, 40, 1, getString(com.alvatix.R.string.sort_by)).setIcon(R.drawable.ic_action_split);
				
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			htStatuses = (Hashtable<Object, Object>)Registry.GetInstance().GetAttribute("DispatchStatus");
			
			IntentFilter intFilter = new IntentFilter();
			intFilter.addAction(SyncAgent.BROADCAST_ACTION_SA);
			// From API 33 (TIRAMISU) the receiver is registered with an explicit RECEIVER_EXPORTED
			// flag. Older versions use the overload without flags.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(broadcastReceiver, intFilter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(broadcastReceiver, intFilter);
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onResume");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Balances the registration in onResume. If onResume failed before registering, this
			// throws and the exception is published rather than crashing the pause.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPause");
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
    	

        // IDs come from the submenu built in onCreateOptionsMenu. Every selection, including
        // unknown ones, is reported as handled.
        switch (menuItem.getItemId()){
	    	case (10):		// Add 
	    		btnNew_Click();
	    		break;
	    	case (20):		// Refresh
	    		new AsyncTask_Answers().execute();
	    	    break;				
	    	case (30):		// Sync Now
	    		// The activity is passed as the context that the sync task later uses to show its
	    		// result message.
	    		new AsyncTask_Sync().execute(this);
	    	    break;
	    	case (40):		// Sort by
	    		btnSortBy_Click();
	    	    break;
	        case android.R.id.home:
	           this.finish();
	           break;
        }
        
        return true;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.survey_answers);
	    
	    InitControls();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		try {
			// Saves the selected row so a forward-to result that returns after the activity is
			// recreated can still find its answer.
			outState.putInt("SelectedIndex", this.selectedIndex);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onSaveInstanceState");
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		try {
			// getInt yields 0 when the key is absent, not -1.
			this.selectedIndex = savedInstanceState.getInt("SelectedIndex");
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onRestoreInstanceState");
		}
	}
	
	/**
	 * Parses the launch parameters, builds the row adapter, binds the list and its click handlers,
	 * then starts the first load. When the intent has extras but no "JSONParams", it returns
	 * before creating the adapter, so the list gets no adapter and nothing is loaded.
	 */
	private void InitControls() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				jsonParams = bundle.containsKey("JSONParams") ? new JSONObject(bundle.getString("JSONParams")) : null;
				if (jsonParams == null) { return; }
				
				if (jsonParams.has("SurveyTitle")) { this.setTitle(jsonParams.getString("SurveyTitle")); }
			}

			// Adapter whose rows are beSurveyAnswer objects. LoadItemView fills each row view and
			// ContainsString decides which rows survive the search filter.
			adapter = new ArrayAdapterFiltered(SurveyAnswers.this, R.layout.survey_answers_listviewitem, new ArrayList<Object>()) {	
				@Override
				protected void LoadItemView(View convertView, Object objItem, int position) {
					try {
						final beSurveyAnswer answer = (beSurveyAnswer)objItem;

						TextView tbxTitle = convertView.findViewById(R.id.tbxTitle);
						TextView tbxContent = convertView.findViewById(R.id.tbxContent);
						TextView tbxDate = convertView.findViewById(R.id.tbxDate);
						ImageView imgStar = convertView.findViewById(R.id.imgStar);
						ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
						LinearLayout llStatus = convertView.findViewById(R.id.layoutStatus);
						ImageView imgTimer = convertView.findViewById(R.id.imgTimer);
						TextView tbxDraft = convertView.findViewById(R.id.tbxDraft);
						TextView tbxCreatedOn = convertView.findViewById(R.id.tbxCreatedOn);
						
						if (tbxTitle != null) { tbxTitle.setText(answer.Title); }
						if (tbxContent != null) { 
							String strContent = "";
							// The content block starts with the location name only when the answer
							// has a LocationGUID. The address is appended unless, after removing
							// all spaces, it is just ",,". For example, " , , " becomes ",," and
							// is left out.
							if (!answer.LocationGUID.equals("")) {
								strContent = getString(R.string.location) + ": " + answer.LocationName;
								if (!answer.FullAddress.equals("") && !answer.FullAddress.replace(" ", "").trim().equals(","+",")) { strContent += "\n" + answer.FullAddress; }
							}
							
							// The asset line gets a leading newline only when location text is
							// already present, so an answer with only an asset shows a single
							// line.
							if (!answer.AssetName.equals("")) { strContent += (strContent.equals("") ? "" : "\n") + getString(R.string.asset) + ": " + answer.AssetName; }
							
							// INVISIBLE rather than GONE keeps the row height steady when there is
							// nothing to show.
							if (strContent.trim().equals("")) {
								tbxContent.setVisibility(View.INVISIBLE);
							} else {
								tbxContent.setVisibility(View.VISIBLE);
								tbxContent.setText(strContent);
							}
						}

						// Draft gets a half star, Completed a full star, and any other status an
						// empty star.
						if (answer.StatusID == FormBuilder.enumStatus.Draft.getValue()) {
							imgStar.setImageResource(R.drawable.ic_action_half_important);
						} else if (answer.StatusID == FormBuilder.enumStatus.Completed.getValue()) {
							imgStar.setImageResource(R.drawable.ic_action_important);
						} else {
							imgStar.setImageResource(R.drawable.ic_action_not_important);
						}
						
						// Any StatusID numerically below Read counts as unread and gets a gray
						// background with a bold title and date. This relies on the enumStatus
						// values being ordered so that statuses before Read are smaller.
						if (answer.StatusID < FormBuilder.enumStatus.Read.getValue()) {
							convertView.setBackgroundColor(Color.rgb(238, 238, 238));
							tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
							tbxDate.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						} else {
							convertView.setBackgroundResource(android.R.color.transparent);
							tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							tbxDate.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						}
						
						// A position counts as present only when both coordinates are non-zero, so
						// a point lying exactly on the equator or prime meridian is treated as
						// missing. The icon opens the map only when maps are enabled.
						if (answer.Latitude != 0 && answer.Longitude != 0) {
							imgIcon.setImageResource(R.drawable.btn_locations_48);
							if (GpsAgent.Settings.MapsEnabled) {
								imgIcon.setOnClickListener(new View.OnClickListener() { 
									@Override 
									public void onClick(View v) {
										try {
											btnShowMap_Click(answer, enumMapActions.PAINT_MARKER);
										} catch (Exception ex2) {
										}
									}
								});
							}
						} else {
							imgIcon.setImageResource(R.drawable.btn_locations_48_inv);
							imgIcon.setOnClickListener(null);
							imgIcon.setClickable(false);
						}
						
						//Status Background
						beDispatchStatus colStatus = (beDispatchStatus)htStatuses.get(answer.CompanyStatusID);
						if (colStatus != null) {
							llStatus.setBackgroundColor(colStatus.getColor());
							
							llStatus.setVisibility(View.VISIBLE);
						} else {
							llStatus.setBackgroundColor(Color.TRANSPARENT);
							llStatus.setVisibility(View.VISIBLE);
						}
						
						
						//Draft?
						if (tbxDraft != null) {
							tbxDraft.setVisibility(answer.IsDraft ? View.VISIBLE : View.GONE);
						}
						
						//Created On
						if (tbxCreatedOn != null) {
							// CreatedOn is converted from UTC to local time and formatted with the
							// pattern "MMM dd, hh:mm aa".
							String strCreatedOn = DateTimeFunctions.UTCDateToLocalDate2(answer.CreatedOn, "MMM dd, hh:mm aa");
							tbxCreatedOn.setText(getString(com.alvatix.R.string.createdOn) + ": " + strCreatedOn);
							tbxCreatedOn.setVisibility(View.VISIBLE);
						}
						
						//Show timer?
						if (answer.TimerDateIni == 0) {
							imgTimer.setVisibility(View.INVISIBLE);
						} else {
							imgTimer.setVisibility(View.VISIBLE);
						}
						
						//Due Date
						if (answer.DueDate.equals("")) {
							tbxDate.setVisibility(View.INVISIBLE);
						} else {
							// Today is detected by comparing the local date as "yyyy-MM-dd" with
							// DueDate as a string, so DueDate must be stored in exactly that form
							// to match.
							if (DateTimeFunctions.GetLocalDateAsString("yyyy-MM-dd").equals(answer.DueDate)) {
								if (answer.DueTime.equals("")) {
									tbxDate.setText(getString(com.alvatix.R.string.today));
									tbxDate.setVisibility(View.VISIBLE);
								} else {
									Date date = DateTimeFunctions.StringDateToDate(answer.DueDate + " " + answer.DueTime, "yyyy-MM-dd HH:mm:ss");
									String formatedDate = DateTimeFunctions.DateToString(date, DateTimeFunctions.DateFormat.Time, answer.DueTime);
									tbxDate.setText(formatedDate);
									tbxDate.setVisibility(View.VISIBLE);
								}
							} else {
								if (answer.DueTime.equals("")) {
									Date date = DateTimeFunctions.StringDateToDate(answer.DueDate, DateTimeFunctions.DateFormat.Date);
									String formatedDate = DateTimeFunctions.DateToString(date, "dd LLL", answer.DueDate);
									tbxDate.setText(formatedDate);
									tbxDate.setVisibility(View.VISIBLE);
								} else {
									Date date = DateTimeFunctions.StringDateToDate(answer.DueDate + " " + answer.DueTime, "yyyy-MM-dd HH:mm:ss");
									String formatedDate = DateTimeFunctions.DateToString(date, DateTimeFunctions.DateFormat.ShortDate, answer.DueDate);
									tbxDate.setText(formatedDate);
									tbxDate.setVisibility(View.VISIBLE);
								}
							}								
						}
						
					} catch (Exception ex) {
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadItemView", false);
					}
				}
				
				@Override
				protected boolean ContainsString(Object objItem, CharSequence constraint) {
					// Keeps a row when its FilterBy() text contains the typed constraint.
					// String.contains is case-sensitive, so matching depends on the case of both
					// strings.
					return ((beSurveyAnswer)objItem).FilterBy().contains(constraint);
				}
			};
			
			//Bind list view to adapter
			lvw = (ListView) findViewById(R.id.lvw);
			lvw.setAdapter(adapter);
			lvw.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					try {
						// Returns early when viewClick.Clickable() is false, ignoring the tap.
						if (!viewClick.Clickable()) { return; }
						
						isNew = false;
						// The tapped position is recorded so it can be used after this handler
						// returns.
						selectedIndex = position;
						beSurveyAnswer answer = (beSurveyAnswer)adapter.getItem(position);
						
						JSONObject jsonParams = new JSONObject();
				        jsonParams.put("Entity", enumEntities.SurveysAnswers.getValue());
						jsonParams.put("SurveyGUID", answer.SurveyGUID);
						jsonParams.put("AnswerGUID", answer.GUID);
						jsonParams.put("LocationGUID", answer.LocationGUID);
						jsonParams.put("AssetGUID", answer.AssetGUID);
						brSurveys brSurveys = new brSurveys();
						// The survey definition decides the route. If the survey requires a
						// location type and the answer has no location, the location picker opens.
						// Otherwise, if it requires an asset type and the answer has no asset, the
						// asset picker opens. Otherwise the answer opens directly in SurveyForm.
						// Each picker continues through onActivityResult.
						beSurvey survey = brSurveys.GetSurvey(answer.SurveyGUID);
						if (!survey.LocationTypeGUID.equals("") && answer.LocationGUID.equals("")) {
							Intent intent = new Intent(SurveyAnswers.this, LocationsSelector.class);
							// The asset type is added to the parameters for the location picker
							// only when the survey both has an asset and names an asset type.
							if (survey.HasAsset && !survey.AssetTypeGUID.equals("")) { 
								jsonParams.put("AssetTypeGUID", survey.AssetTypeGUID);
							}
							intent.putExtra("JSONParams", jsonParams.toString());
							intent.putExtra("LocationTypeGUID", survey.LocationTypeGUID);
							intent.putExtra("HasAsset", survey.HasAsset);
							startActivityForResult(intent, enumActivities.LocationsSelector.getValue());
						} else if (!survey.AssetTypeGUID.equals("") && answer.AssetGUID.equals("")) {
							Intent intent = new Intent(SurveyAnswers.this, AssetsSelector.class);
							intent.putExtra("JSONParams", jsonParams.toString());
							startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
						} else {
							Intent intent = new Intent(SurveyAnswers.this, SurveyForm.class);
							intent.putExtra("JSONParams", jsonParams.toString());
							intent.putExtra("IsNew", isNew);
							startActivityForResult(intent, enumActivities.SurveyForm.getValue());
						}
					} catch (Exception ex) {
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
					}
				}
			});
			
			registerForContextMenu(lvw);
			
			// First load. It runs after the adapter is attached, because onPostExecute writes its
			// rows into that adapter.
			new AsyncTask_Answers().execute();
		    
	        // Keeps the soft keyboard hidden when the screen opens, even though the search field
	        // exists.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		    this.setNfcDetecting(true);
		    
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
		}			
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Position -1 means the press did not land on a list item, so no menu is built.
			if (info.position == -1) { return; }
			
			Registry registry = Registry.GetInstance();
			
			menu.setHeaderTitle(getString(R.string.choose_option));

			MenuItem m30 = menu.add(0, 30, 1, getString(R.string.address_map)).setIcon(android.R.drawable.ic_menu_mapmode);
			MenuItem m40 = menu.add(0, 40, 2, getString(R.string.mnu_item_goto)).setIcon(android.R.drawable.ic_menu_directions);
			menu.add(0, 45, 2, getString(R.string.mnu_item_forwardto)).setIcon(android.R.drawable.ic_menu_send).setEnabled(registry.HasPermissions("SA_FORWARD", "C"));
			
			beSurveyAnswer answer = (beSurveyAnswer)adapter.getItem(info.position);
			if (answer.Latitude != 0 && answer.Longitude != 0) { 
				m30.setEnabled(true);
				m40.setEnabled(true);
			} else {
				m30.setEnabled(false);
				m40.setEnabled(false);
			}
			
			menu.add(0, 50, 0, getString(R.string.mnu_item_delete)).setIcon(android.R.drawable.ic_menu_delete).setEnabled(registry.HasPermissions("SURVEYSANSWERS", "D"));
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateContextMenu");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
			if (info.position == -1) { return true; }
			
		    View clickedView = info.targetView;
		    View parent = (View)clickedView.getParent();
		    if (parent != null && parent instanceof ListView) {
		        ListView listView = (ListView) parent;
				selectedIndex = info.position;
				
				beSurveyAnswer answer = (beSurveyAnswer)listView.getAdapter().getItem(selectedIndex);
				if (menuItem.getItemId() == 50) { 
					// The current address is taken from GpsAgent when an instance exists,
					// otherwise null is passed to DeleteAnswer.
					beAddress address = GpsAgent.GetInstance() == null ? null : GpsAgent.GetInstance().GetAddress(false);
					// The list is reloaded only when DeleteAnswer returns true, so a failed delete
					// leaves the rows unchanged.
					if (new brSurveys().DeleteAnswer(answer.GUID, answer.StatusID, 4, address)) {
						new AsyncTask_Answers().execute();
					}
				} else if (menuItem.getItemId() == 30) { 
					btnShowMap_Click(answer, enumMapActions.PAINT_MARKER);
				} else if (menuItem.getItemId() == 40) {		
					btnShowMap_Click(answer, enumMapActions.DRIVING_DIRECTIONS);
				} else if (menuItem.getItemId() == 45) {		
					// Opens the user picker. The chosen user is applied in onActivityResult to the
					// answer at selectedIndex.
					btnForwardTo_Click(answer);
				} 
		    }
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onContextItemSelected");
		}
		return true;
	}
	
	/**
	 * Starts a new answer. Without a SurveyGUID in the launch parameters, it first shows a survey
	 * picker limited to the launch location's type. With one, NewSurvey decides whether a location
	 * must be picked first.
	 */
	protected void btnNew_Click()
	{
		try {
			isNew = true;
			String strSurveyGUID = jsonParams.has("SurveyGUID") ? jsonParams.getString("SurveyGUID") : "";
			if (strSurveyGUID.equals("")) { 
				SelectSurvey(jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "", 
						jsonParams.has("LocationTypeGUID") ? jsonParams.getString("LocationTypeGUID") : "", 
						jsonParams.has("LocationName") ? jsonParams.getString("LocationName") : "");
		        return; 
			}
			
			NewSurvey(strSurveyGUID);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnNew_Click");
		}
	}	
	
	protected void btnSortBy_Click() {
		try {
			// Each entry pairs the value that becomes the sort attribute with the label shown in
			// the dialog. Values such as "a.UpdatedOn" are passed on unchanged to the query layer.
			JSONArray fields = new JSONArray();
			fields.put(new JSONObject().put("value", "AssetName").put("text", getString(R.string.asset)));
			fields.put(new JSONObject().put("value", "CreatedOn").put("text", getString(com.alvatix.R.string.createdOn)));
			fields.put(new JSONObject().put("value", "DueDate").put("text", getString(com.alvatix.R.string.due_date)));
			fields.put(new JSONObject().put("value", "LocationName").put("text", getString(R.string.location)));
			fields.put(new JSONObject().put("value", "a.UpdatedOn").put("text", getString(com.alvatix.R.string.updated_on)));
			
			// The preference key "SurveyAnswers_Sort" must match the key AsyncTask_Answers reads,
			// or the chosen order is never applied.
			LoadSortDialog(getLayoutInflater(), fields, "SurveyAnswers_Sort");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void applySort(String sortBy, String sortCriteria) {
		try {
			new AsyncTask_Answers().execute();
		} catch (Exception ex) {}	
	}
	
	/**
	 * Loads the answers off the main thread and replaces the adapter data on the main thread.
	 * Several runs can be started by the menu, results, sort and broadcasts.
	 */
	private class AsyncTask_Answers extends AsyncTask<String, String, ArrayList<beSurveyAnswer>> {
		@Override
		protected void onPreExecute() {
			try {	
				// While a sync dialog is showing, progressDialogBySync is true. The loader then
				// neither opens its own dialog nor later dismisses the sync one.
				if (!progressDialogBySync) {
					progressDialog = ProgressDialog.show(SurveyAnswers.this, getString(R.string.surveys), getString(R.string.loading), true);
				}
			} catch (Exception ex) {
			}
		}

		@Override
		protected ArrayList<beSurveyAnswer> doInBackground(String... params) {
			ArrayList<beSurveyAnswer> colAnswer = null;
			try {
				if (!progressDialogBySync) {
					publishProgress(getString(R.string.surveys), getString(R.string.loading));
				}
				
				// Without launch parameters the task returns null, and onPostExecute keeps
				// whatever rows are already shown.
				if (jsonParams == null) { return null; }
					
				brSurveys brAnswers = new brSurveys();
				String surveyGuid = jsonParams.has("SurveyGUID") ? jsonParams.getString("SurveyGUID") : "";
				String locationGuid = jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "";
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
				// A missing preference parses as "{}", which gives no sort attribute and the "ASC"
				// direction.
				JSONObject json = new JSONObject(sp.getString("SurveyAnswers_Sort", "{}"));
				
				String sortBy = json.has("SortAttribute") ? json.getString("SortAttribute") : "";
				String sortCriteria = json.has("SortCriteria") ? json.getString("SortCriteria") : "ASC";
				
				// The sort direction is passed before the sort attribute in this call.
				colAnswer = brAnswers.GetSurveyAnswers(surveyGuid, locationGuid, sortCriteria, sortBy);
			} catch (NullPointerException e) {
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_1");
			} catch (IllegalArgumentException e) {
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_3");
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
				// Passes "MSG" and "1003" as progress values. onProgressUpdate puts them into the
				// dialog's title and message.
				publishProgress("MSG", "1003");
			}
			return colAnswer;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			try {
				super.onProgressUpdate(values);
				if (!progressDialogBySync && progressDialog != null) {
					progressDialog.setTitle(values[0]);
					progressDialog.setMessage(values[1]);
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
			}
		}

		@Override
		protected void onPostExecute(ArrayList<beSurveyAnswer> colAnswer) {
			try {
				super.onPostExecute(colAnswer);
				// A null result, whether from missing parameters or a failed query, leaves the
				// current list in place instead of clearing it.
				if (colAnswer != null) {
					ArrayList<Object> list = new ArrayList<Object>();
					list.addAll(colAnswer);
					
					adapter.SetData(list);
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
			} finally {
				try {
					// Dismissed in finally so the loading dialog closes even when binding the rows
					// throws.
					if (!progressDialogBySync && progressDialog != null) { progressDialog.dismiss(); }
				} catch (Exception e) {
				}
			}
		}
	}
		
	/**
	 * Shows a dialog listing the company's surveys for the given location type. Picking one builds
	 * fresh parameters with the location data and the survey's GUID and HasAsset flag, then opens
	 * the asset picker or SurveyForm. The click handler dismisses the inherited alertDialog, which
	 * is assigned just before the dialog is shown.
	 */
	public void SelectSurvey(final String strLocationGUID, final String strLocationTypeGUID, final String strLocationName) {
		try {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout_root));		
			
			TextView tbxMsg = (TextView)layout.findViewById(R.id.tbxMsg);
			ListView lstItems = (ListView)layout.findViewById(R.id.lstItems);
			tbxMsg.setText(getString(R.string.survey_msg_choose));
			
			// Build dialog box
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.title_choose_survey));

			int companyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
			brSurveys brAnswers = new brSurveys();
			ArrayList<beSurvey> col = brAnswers.GetSurveys(companyID, strLocationTypeGUID, "");

			ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(this, R.layout.spinner_item, new ArrayList<Object>()) {
				protected void LoadItemView(View convertView, Object objItem, int position) {
					beSurvey item = (beSurvey)objItem;
					TextView lvwTitle = (TextView)convertView.findViewById(R.id.tvw_spinner_item);
					if (lvwTitle != null) { lvwTitle.setText(item.Title); }
				}
				protected void LoadDropDownView(View convertView, Object objItem) {
					beSurvey item = (beSurvey)objItem;
					TextView lvwTitle = (TextView)convertView.findViewById(R.id.tvw_spinner_drowdown_item);
					if (lvwTitle != null) { lvwTitle.setText(item.Title); }
				}
			};
			adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			
			lstItems.setAdapter(adapter);
			lstItems.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (!viewClick.Clickable()) { return; }
						
						beSurvey item = (beSurvey)parent.getAdapter().getItem(position);
						
						JSONObject jsonParams = new JSONObject();
				        jsonParams.put("LocationGUID", strLocationGUID);
				        jsonParams.put("LocationTypeGUID", strLocationTypeGUID);
				        jsonParams.put("SurveyGUID", item.GUID);
						jsonParams.put("HasAsset", item.HasAsset);
						// LocationName is included only when it is non-empty.
						if (!strLocationName.equals("")) { jsonParams.put("LocationName", strLocationName); }
				        
					    if (item.HasAsset) {
					    	Intent intent = new Intent(SurveyAnswers.this, AssetsSelector.class);
							intent.putExtra("JSONParams", jsonParams.toString());
							startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
		    			} else {
						    Intent intent = new Intent(SurveyAnswers.this, SurveyForm.class);
						    intent.putExtra("JSONParams", jsonParams.toString());
						    intent.putExtra("IsNew", isNew);
						    startActivityForResult(intent, enumActivities.SurveyForm.getValue());
		    			}
				        
			        	alertDialog.dismiss();
					} catch (Exception ex) {
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "setOnItemClickListener");
					}
				}
			});
		 
			// Rows are added straight to the adapter's items list, so notifyDataSetChanged is
			// needed to display them.
			adapter.items.addAll(col);
			adapter.notifyDataSetChanged();
		 
			builder.setView(layout);
			builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();				
				}
		   });
			
			// Create and show the dialog
			alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SelectSurvey");
		}
	}

	/**
	 * Sends the answer's name, coordinates, address, entity, status and the requested action to
	 * the map plugin. Does nothing when maps are disabled or no map engine is available.
	 */
	private void btnShowMap_Click(beSurveyAnswer answer, enumMapActions mapAction) {
		try {
			if (GpsAgent.Settings.MapsEnabled) {
				Registry registry = Registry.GetInstance();
				ICoreMaps iMaps = registry.GetMapPlugin().GetMapEngine();
				if (iMaps != null) {
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("Name", answer.Title);
					jsonParams.put("Latitude", answer.Latitude);
					jsonParams.put("Longitude", answer.Longitude);
					jsonParams.put("FullAddress", answer.FullAddress);
					jsonParams.put("Entity", enumEntities.SurveysAnswers.getValue());
					jsonParams.put("EntityGUID", answer.GUID);
					jsonParams.put("StatusID", answer.StatusID);
					jsonParams.put("Action", mapAction.getValue());
			
					iMaps.ShowMarker(jsonParams);
				}
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMap_Click");
		}
	}

	/**
	 * Opens the user picker for forwarding. The answer is identified later through selectedIndex,
	 * not through this parameter.
	 */
	private void btnForwardTo_Click(beSurveyAnswer answer) {
		try {
			Intent intent = new Intent(SurveyAnswers.this, UsersListSelector.class);
			startActivityForResult(intent, enumActivities.UsersListSelector.getValue());
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnForwardTo_Click");
		}
	}

	/**
	 * Routes a new answer for a known survey. A survey with no location type goes straight to
	 * SurveyForm with the activity's launch parameters. Otherwise the location picker opens with
	 * the type, the HasAsset flag and, when set, the asset type.
	 */
	private void NewSurvey(String strSurveyGUID) {
		try {
			brSurveys brSurveys = new brSurveys();
			beSurvey survey = brSurveys.GetSurvey(strSurveyGUID);
			if (survey.LocationTypeGUID.equals("")) {
			    Intent intent = new Intent(SurveyAnswers.this, SurveyForm.class);
			    intent.putExtra("JSONParams", jsonParams.toString());
			    intent.putExtra("IsNew", isNew);
			    startActivityForResult(intent, enumActivities.SurveyForm.getValue());
			} else {
				Intent intent = new Intent(SurveyAnswers.this, LocationsSelector.class);
				intent.putExtra("JSONParams", jsonParams.toString());
				intent.putExtra("LocationTypeGUID", survey.LocationTypeGUID);
				intent.putExtra("HasAsset", survey.HasAsset);
				if (!survey.AssetTypeGUID.equals("")) { intent.putExtra("AssetTypeGUID", survey.AssetTypeGUID); }
				startActivityForResult(intent, enumActivities.LocationsSelector.getValue());
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "NewSurvey");
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    try {
		    if (requestCode == enumActivities.LocationsSelector.getValue()) {
		    	if (resultCode == enumActivityResult.NEWRECORD.getValue()) {
		    		new AsyncTask_Answers().execute(); 
			    } else if (resultCode == enumActivityResult.UPDATED.getValue()) { 
			    	new AsyncTask_Answers().execute();
			    } else if (resultCode == enumActivityResult.SELECTED.getValue()) { 
					Bundle extras = data != null ? data.getExtras() : null;
					if (extras != null) {
						// Whether the asset picker comes next is read from the activity's own
						// launch parameters, not from the picker's returned extras.
						if (jsonParams.has("HasAsset") && jsonParams.getBoolean("HasAsset")) {
							Intent intent = new Intent(SurveyAnswers.this, AssetsSelector.class);
							intent.putExtra("JSONParams", new JSONObject(extras.getString("JSONParams")).toString());
							startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
						} else {
							Intent intent = new Intent(SurveyAnswers.this, SurveyForm.class);
							intent.putExtra("JSONParams", new JSONObject(extras.getString("JSONParams")).toString());
							intent.putExtra("IsNew", isNew);
							startActivityForResult(intent, enumActivities.SurveyForm.getValue());
						}
					}
			    }
		    } else if (requestCode == enumActivities.AssetsSelector.getValue()) {
		    	if (resultCode == enumActivityResult.SELECTED.getValue()) { 
					Bundle extras = data != null ? data.getExtras() : null;
					if (extras != null) {
						Intent intent = new Intent(SurveyAnswers.this, SurveyForm.class);
						intent.putExtra("JSONParams", new JSONObject(extras.getString("JSONParams")).toString());
						intent.putExtra("IsNew", isNew);
						startActivityForResult(intent, enumActivities.SurveyForm.getValue());
					}
			    }
		    } else if (requestCode == enumActivities.SurveyForm.getValue()) {
			    if (resultCode == enumActivityResult.NEWRECORD.getValue()) {
			    	new AsyncTask_Answers().execute(); 
				} else if (resultCode == enumActivityResult.UPDATED.getValue()) { 
		    		new AsyncTask_Answers().execute();
			    }
			} else if (requestCode == enumActivities.UsersListSelector.getValue()) {
				if (resultCode == enumActivityResult.SELECTED.getValue()) { 
					Bundle extras = data != null ? data.getExtras() : null;
					if (extras != null) {
						// The answer is looked up by selectedIndex, so the list must still be in
						// the order it had when the row was long-pressed.
						beSurveyAnswer answer = (beSurveyAnswer)((ListView)findViewById(R.id.lvw)).getAdapter().getItem(selectedIndex);
						
						// This local jsonParams hides the field of the same name. It holds the
						// picker's result, from which UserID is read.
						JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
						int userID = jsonParams.getInt("UserID");
						// Choosing the signed-in user does nothing. The answer is only forwarded
						// to a different user.
						if (userID != Registry.GetInstance().GetAttributeAsInt("UserID")) {
							if (new brSurveys().ForwardTo(answer.GUID, userID)) {
								new AsyncTask_Answers().execute();
								
								SyncAgent syncAgent = SyncAgent.GetInstance();
								// After a successful forward, binary and data syncs are started in
								// background threads when a SyncAgent instance exists.
								if (syncAgent != null) { syncAgent.SyncBinariesInThread(); syncAgent.SyncNowInThread(); }
							}
						}
				    }
			    }
			}
	    } catch (Exception ex) {
	    	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onActivityResult");
	    }
	}

	/**
	 * A BROADCAST_ACTION_SA broadcast reloads the list. A BROADCAST_ACTION_BINARIESCOUNT broadcast
	 * passes the "Pending" count from its JSONParams extra to LoadPendingSyncBinaries.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(SyncAgent.BROADCAST_ACTION_SA)) {
					new AsyncTask_Answers().execute();
				} else if (action.equals(SyncAgent.BROADCAST_ACTION_BINARIESCOUNT)) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						JSONObject jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;
						LoadPendingSyncBinaries(jsonParams.getInt("Pending"));
					}
				}	
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onReceive");
			}
	    }
	};
	
	private void LoadPendingSyncBinaries(int iPending) {
		
	}
	
	
	/**
	 * Runs a manual sync. It sets progressDialogBySync so loads started meanwhile leave its dialog
	 * alone, and resets the flag when it finishes.
	 */
	private class AsyncTask_Sync extends AsyncTask<Context, String, Integer> {
		private beApiResponse syncResult;
		private Context currentContext;
		
		@Override
		protected void onPreExecute() {
			progressDialogBySync = true;
			progressDialog = ProgressDialog.show(SurveyAnswers.this, getString(R.string.synchronization), getString(com.alvatix.R.string.sync_now_message), true);
		}

		@Override
		protected Integer doInBackground(Context... params) {
			int iResult;
			try {
				currentContext = params[0];
				
				SyncAgent.GetInstance().Connected();

				publishProgress(getString(R.string.synchronization), getString(com.alvatix.R.string.sync_now_message));
				
				SyncAgent syncagent = SyncAgent.GetInstance();
				syncagent.SyncBinariesInThread();
				syncagent.SyncUDPInThread();
				// The response code of SyncNow becomes the task result. A NullPointerException or
				// IllegalArgumentException yields -1 and any other exception yields 1003.
				syncResult = syncagent.SyncNow(false);
				
				iResult = syncResult.Code.getValue();
		    } catch (NullPointerException e) {
		    	Log.e("AsyncTask - MainView", String.valueOf(e.getMessage()));
		    	iResult = -1;
		    } catch (IllegalArgumentException e) {
		    	Log.e("AsyncTask - MainView", String.valueOf(e.getMessage()));
		    	iResult = -1;
		    } catch (Exception ex) {
		    	Log.e("AsyncTask - MainView", String.valueOf(ex.getMessage()));
		    	
				publishProgress("MSG", "1003");
				iResult = 1003;
		    }
			return iResult;
		}

		@Override
		protected void onProgressUpdate(String... messages) { 
			try {
				super.onProgressUpdate(messages);
				progressDialog.setTitle(messages[0]);
				progressDialog.setMessage(messages[1]);
		    }
		    catch (Exception e) {
		    	Log.i("Login.OnProgressUpdate", e.getMessage());
		    } finally {
		    	Log.i("Login.OnProgressUpdate", String.valueOf(messages[0]));
		    }
		}

		@Override
		protected void onPostExecute(Integer result) { 
			try {
				super.onPostExecute(result);
				
				// Ok shows nothing. A ServerMessage response with non-empty text shows the
				// server's own message. Any other code shows the friendly text for that code.
				enumResponseCode enumResponse = beApiResponse.enumResponseCode.fromInteger(result);
				if (enumResponse == beApiResponse.enumResponseCode.Ok) { 
				} else {
					if (enumResponse == enumResponseCode.ServerMessage && !syncResult.Message.equals("")) {
						showMsg(currentContext, getString(com.alvatix.R.string.sync_now), syncResult.Message, getString(R.string.btn_ok));
					} else {
						showMsg(currentContext, getString(com.alvatix.R.string.sync_now), enumResponse.getCodeFriendlyMessage(), getString(R.string.btn_ok));
					}
				}
				
		    } catch (Exception e) {
		    	Log.i("Login.onPostExecute", e.getMessage());
			} finally {
		        try {
					// Reset in finally so later list loads can show their own progress dialog
					// again.
					if (progressDialog != null) { progressDialog.dismiss(); }
					progressDialogBySync = false;
		        } catch (Exception e2) { }
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}
}
