/*
 * Shows a location's online survey-answer history in a searchable, filterable list hosted by an
 * activity-level fragment. InitControls and onCreateOptionsMenu read the location GUID and a
 * LoadHistory flag from a JSONParams extra, then start AsyncTask_History. That task calls
 * brSurveys on a background thread with the shared filter object jsonParams, and either fills the
 * adapter or opens one answer read-only. Filter buttons launch OnlineEntitySelector, and
 * onActivityResult writes each choice into jsonParams so the next load sends it. A row tap must
 * set selectedIndex before the task starts, because the background call reads it.
 */
package com.elledor.app.Locations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.elledor.app.Dispatcher.OnlineEntitySelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;
import com.elledor.app.Surveys.SurveyForm_ReadOnly;
import com.elledor.app.Surveys.beDispatchStatus;
import com.elledor.app.Surveys.brSurveys;

import core.controls.JSONAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.maps.enumMapActions;
import core.sync.SyncAgent;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds no members of its own; the nested fragment casts its host activity to this type to reach
 * viewClick and progressDialog.
 */
public class History_Fragment extends ActivityGenerics
{
	/**
	 * Fragment that owns the list, the filters and the loading task; every handler swallows or
	 * publishes its exceptions instead of letting them reach the framework.
	 */
	public static class FragmentGenerics extends Fragment
	{	
		/**
		 * Sent unchanged to GetLocationHistory; it stays empty when JSONParams lacks LocationGUID.
		 */
		public String locationGUID			= "";
		/**
		 * Stays -1 until a row is tapped; the loadSA branch of AsyncTask_History reads the adapter
		 * item at this index.
		 */
		public int selectedIndex = -1;
	
		/**
		 * Created in InitControls with an empty array and replaced wholesale by SetData after each
		 * history load.
		 */
		JSONAdapterFiltered adapter;
		private SearchView searchView;
		
		//Statuses
		private Hashtable<Object,Object> htStatuses = new Hashtable<>();

		//Filters
		private JSONObject jsonParams = new JSONObject();

		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			try{
				super.onActivityCreated(savedInstanceState);

				// Needed for onCreateOptionsMenu to run. The DispatchStatus registry table read
				// next is looked up by CompanyStatusID in LoadItemView; a failed read is ignored
				// here.
				setHasOptionsMenu(true);
				
				//Get Statuses
				htStatuses = (Hashtable<Object,Object>) Registry.GetInstance().GetAttribute("DispatchStatus");
			}
			catch (Exception ex)
			{}
		}
		
		@Override
		public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
			try
			{
				// Reads the host activity's intent, not the fragment arguments used in
				// InitControls; a missing LocationGUID key throws and the rest of the menu setup
				// is skipped.
				Bundle extras = getActivity().getIntent().getExtras();
				boolean bHistory = false;
				if (extras != null) {
					JSONObject params = new JSONObject(extras.getString("JSONParams"));
					locationGUID = params.getString("LocationGUID");
					if(extras.containsKey("LoadHistory")) {
						bHistory = extras.getBoolean("LoadHistory");
					}
				}

                inflater.inflate(R.menu.mnu_options, menu);
				
				// Kept final so the focus listener below can collapse the search item.
				final MenuItem searchMenuItem = menu.findItem(R.id.search);
				searchView = (SearchView) menu.findItem(R.id.search).getActionView();
				// Typing and submitting run the same filter; the adapter is fetched from the list
				// view on every call rather than from the adapter field.
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String newText) {
						try{
							((JSONAdapterFiltered)((ListView)getActivity().findViewById(R.id.lstHistory)).getAdapter()).getFilter().filter(newText);
						}
						catch (Exception ex)
						{}
						return true;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						try{
							((JSONAdapterFiltered)((ListView)getActivity().findViewById(R.id.lstHistory)).getAdapter()).getFilter().filter(query);
						}
						catch (Exception ex)
						{}
						return true;
					}
				});
				searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							// Losing focus collapses the search item, so the search box closes
							// when the user leaves it.
							searchMenuItem.collapseActionView();
						}
					}
				});

                //Overflow Menu
                SubMenu overflow = menu.addSubMenu(0,0,1, getString(R.string.menuOptions));
                overflow.setIcon(R.drawable.ic_action_overflow);
                overflow.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Item id 50 is the refresh entry handled in onOptionsItemSelected.
                overflow.add(0,50,1,getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);

				//Load History
				if(bHistory && SyncAgent.GetInstance().Connected())
				{
					// A full history load, not a single answer; it runs only when the LoadHistory
					// extra is true and the sync agent reports a connection.
					AsyncTask_History at = new AsyncTask_History();
					at.loadSA = false;
					at.execute();
				}
			}
			catch (Exception ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Home closes the host activity and 50 reloads the history; both return true to mark
			// the item as handled, while other ids go to the base class.
			switch (item.getItemId()) {
			case android.R.id.home:
					getActivity().finish();
	            break;
	        case 50 :
				AsyncTask_History at = new AsyncTask_History();
				at.loadSA = false;
				at.execute();
                break;
	        default:
	            return super.onOptionsItemSelected(item);
	    	}
			
			return true;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.location_history, container, false);
			
			// Wires every control before the view is returned, so the handlers are in place before
			// the first layout.
			InitControls(result, savedInstanceState);
			
			return result;
		}

		private void InitControls(View v, Bundle savedInstanceState) {
			try
			{
				boolean bHistory = false;
				//Get our parameters.
				Bundle extras = getArguments();
				if (extras != null) {
					// JSONParams is optional in the arguments; LoadHistory defaults to false when
					// absent.
					JSONObject params = (extras.containsKey("JSONParams")? new JSONObject(extras.getString("JSONParams")) : null);
					locationGUID = (params.has("LocationGUID") ? params.getString("LocationGUID") : "");

					if (extras.containsKey("LoadHistory"))
						bHistory = extras.getBoolean("LoadHistory");
				}

				LinearLayout layoutOffline = (LinearLayout)v.findViewById(R.id.layoutOffline);
				Button btnApply = (Button)v.findViewById(R.id.btnApply);
				btnApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try
						{
							// viewClick.Clickable gates every tap handler here; when it returns
							// false the tap is dropped.
							if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
								return;
							AsyncTask_History at = new AsyncTask_History();
							at.loadSA = false;
							at.execute();
						}
						catch(Exception ex)
						{}
					}
				});

				// Item views come from survey_answers_listviewitem. LoadItemView binds one JSON
				// row per call, and any missing key ends the binding for that row and publishes
				// the error.
				adapter = new JSONAdapterFiltered(getActivity(), R.layout.survey_answers_listviewitem, new JSONArray()) {
					protected void LoadItemView(View item, JSONObject obj, int position) {
						try {
							TextView tbxTitle = (TextView) item.findViewById(R.id.tbxTitle);
							TextView tbxContent = (TextView) item.findViewById(R.id.tbxContent);
							TextView tbxDate = (TextView) item.findViewById(R.id.tbxDate);
							ImageView imgStar = (ImageView) item.findViewById(R.id.imgStar);
							ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
							LinearLayout layoutStatus = (LinearLayout) item.findViewById(R.id.layoutStatus);

							ImageView imgTimer = (ImageView) item.findViewById(R.id.imgTimer);

							// An absent, empty or "[]" JSONTitle gives Title plus the one-based
							// position; for example Title "Visit" at position 2 shows "Visit 3".
							// Any other value is parsed as a field array, with that same text as
							// the fallback.
							String title = (obj.has("JSONTitle") ? obj.getString("JSONTitle") : "");
							if(title.equals("") || title.equals("[]"))
								title = obj.getString("Title") + " " + String.valueOf(position + 1);
							else
							{
								JSONArray jsonArray = new JSONArray(title);
								title = GetTitleFromJSON(obj.getString("Title") + " " + String.valueOf(position + 1), jsonArray);
							}

							// Html.fromHtml renders the b and br tags that GetTitleFromJSON emits.
							if (tbxTitle != null)
								tbxTitle.setText(Html.fromHtml(title));

							if (tbxContent != null) {
								// The AssetName line and its newline appear only when AssetName is
								// present and non-empty, followed by UpdatedByName and UpdatedOn
								// on separate lines.
								String content = (obj.has("AssetName") && !obj.getString("AssetName").equals("") ? obj.getString("AssetName") + "\n" : "");
								content += obj.getString("UpdatedByName");
								tbxContent.setText(content + "\n" + obj.getString("UpdatedOn"));
							}

							// Draft gets the half star, Completed the full star, and every other
							// status the empty one.
							int status = obj.getInt("StatusID");
							if(status == FormBuilder.enumStatus.Draft.getValue())
								imgStar.setImageResource(R.drawable.ic_action_half_important);
							else if(status == FormBuilder.enumStatus.Completed.getValue())
								imgStar.setImageResource(R.drawable.ic_action_important);
							else
								imgStar.setImageResource(R.drawable.ic_action_not_important);

							final double lat = obj.getDouble("Latitude");
							final double lng = obj.getDouble("Longitude");
							// A zero in either coordinate counts as no location. The row gets the
							// inactive icon and any map listener on the view is cleared.
							if(lat == 0 || lng == 0) {
								imgIcon.setImageResource(R.drawable.btn_locations_48_inv);
								imgIcon.setOnClickListener(null);
								imgIcon.setClickable(false);
							}
							else {
								imgIcon.setImageResource(R.drawable.btn_locations_48);

								if(GpsAgent.Settings.MapsEnabled) {
									// Final copy so the anonymous click listener can capture the
									// status.
									final int statusID = status;
									imgIcon.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
													return;
												// The marker title omits the position suffix. "<br>"
												// becomes a newline because the marker takes plain
												// text. An absent or empty JSONTitle gives the plain Title.
												JSONArray jsonArray = obj.optString("JSONTitle").equals("") ? new JSONArray() : new JSONArray(obj.getString("JSONTitle"));
												String title = GetTitleFromJSON(obj.getString("Title"), jsonArray);
												title = title.replace("<br>", "\n");

												btnShowMap_Click(title, lat, lng, obj.getString("GUID"), statusID, enumMapActions.PAINT_MARKER);
											} catch (Exception ex) {
											}
										}
									});
								}

							}

							// The colour strip stays visible in both branches; a status missing
							// from the table, or one whose ResID is zero or below, gets a
							// transparent strip.
							int companyStatus = obj.getInt("CompanyStatusID");
							beDispatchStatus dispatchStatus = (beDispatchStatus)htStatuses.get(companyStatus);
							if(dispatchStatus == null || dispatchStatus.ResID <= 0) {
								layoutStatus.setBackgroundColor(Color.TRANSPARENT);
								layoutStatus.setVisibility(View.VISIBLE);
							}
							else {
								layoutStatus.setBackgroundColor(dispatchStatus.getColor());
								layoutStatus.setVisibility(View.VISIBLE);
							}

							// The timer icon is hidden for every row.
							imgTimer.setVisibility(View.INVISIBLE);
							String dueDate = obj.getString("DueDate");
							String dueTime = obj.getString("DueTime");
							// An empty due date hides the date text. A due date of today shows
							// "today" when there is no time and otherwise the formatted time. Any
							// other day is shown in "MMM dd" form, with the raw string passed
							// along to DateToString.
							if (dueDate.equals("")) {
								tbxDate.setVisibility(View.INVISIBLE);
							} else if (DateTimeFunctions.GetLocalDateAsString("yyyy-MM-dd").equals(dueDate)) {
								if (dueTime.equals("")) {
									tbxDate.setText(getString(com.alvatix.R.string.today));
									tbxDate.setVisibility(View.VISIBLE);
								} else {
									Date date = DateTimeFunctions.StringDateToDate(dueDate + " " + dueTime, "yyyy-MM-dd HH:mm:ss");
									tbxDate.setText(DateTimeFunctions.DateToString(date, DateTimeFunctions.DateFormat.Time, dueTime));
									tbxDate.setVisibility(View.VISIBLE);
								}
							} else {
								Date date = DateTimeFunctions.StringDateToDate(dueDate, DateTimeFunctions.DateFormat.Date);
								tbxDate.setText(DateTimeFunctions.DateToString(date, "MMM dd", dueDate));
								tbxDate.setVisibility(View.VISIBLE);
							}

							// Even positions (0, 2, 4 …) get the alternate colour; odd ones are
							// reset to transparent, which also clears a colour left on a reused
							// view.
							if (position % 2 == 0)
								item.setBackgroundResource(com.alvatix.R.color.listitem_alternate);
							else
								item.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						} catch (Exception ex) {
							ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "HistoryFragment.LoadItemView", false);
						}
					}

					// Search matches when the lowercased Title contains the constraint as given.
					@Override
					protected boolean ContainsString(JSONObject obj, CharSequence constraint) {
						boolean bFound = false;
						try {
							bFound = obj.getString("Title").toLowerCase().contains(constraint);
						} catch (Exception ex) {
						}
						return bFound;
					}
				};

				ListView listView = (ListView) v.findViewById(R.id.lstHistory);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> l, View v, int position, long id) {
						try
						{
							if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
								return;

							// Stored before the task starts because doInBackground reads this
							// field to pick the row's GUID.
							selectedIndex = position;
							AsyncTask_History at = new AsyncTask_History();
							at.loadSA = true;
							at.execute();
						}
						catch(Exception ex)
						{
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
						}
					}
				});

				// Offline, the offline notice replaces the Apply button, so filtered reloads can
				// only be started while connected.
				if (SyncAgent.GetInstance().Connected()) {
					layoutOffline.setVisibility(View.GONE);
					btnApply.setVisibility(View.VISIBLE);

					//Load Online
					if(bHistory) {
						AsyncTask_History at = new AsyncTask_History();
						at.loadSA = false;
						at.execute();
					}
				} else {
					layoutOffline.setVisibility(View.VISIBLE);
					btnApply.setVisibility(View.GONE);
				}

				//Filters
				Button btnCollapse = (Button)v.findViewById(R.id.btnCollapse);
				btnCollapse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							ExpandCollapseFilters();
						}
						catch(Exception ex)
						{
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls.Filters", false);
						}
					}
				});

				// The survey, status and date-period buttons all use the same request code; the
				// "key" value in JSONParams tells onActivityResult which filter came back.
				Button btnSurvey = (Button)v.findViewById(R.id.btnSurvey);
				btnSurvey.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
								return;

							JSONObject jsonParams = new JSONObject();
							jsonParams.put("title", getString(R.string.Dispatch_Survey));
							jsonParams.put("key", "surveys");

							Intent intent = new Intent(getActivity(), OnlineEntitySelector.class);
							intent.putExtra("JSONParams", jsonParams.toString());
							startActivityForResult(intent, enumActivities.OnlineEntitySelector.getValue());
						}
						catch(Exception ex)
						{
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnSurvey.Filters", false);
						}
					}
				});
				
				// Same selector flow as the survey button, keyed "companystatus".
				Button btnStatus = (Button)v.findViewById(R.id.btnStatus);
				btnStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
								return;
							
							JSONObject jsonParams = new JSONObject();
							jsonParams.put("title", getString(R.string.Dispatch_Status));
							jsonParams.put("key", "companystatus");

							Intent intent = new Intent(getActivity(), OnlineEntitySelector.class);
							intent.putExtra("JSONParams", jsonParams.toString());
							startActivityForResult(intent, enumActivities.OnlineEntitySelector.getValue());
						}
						catch(Exception ex)
						{
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnLocation.Filters", false);
						}
					}
				});

				// Same selector flow, keyed "dateperiod".
				Button btnDate = (Button)v.findViewById(R.id.btnDatePeriod);
				btnDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
								return;

							JSONObject jsonParams = new JSONObject();
							jsonParams.put("title", getString(R.string.DatePeriodTitle));
							jsonParams.put("key", "dateperiod");

							Intent intent = new Intent(getActivity(), OnlineEntitySelector.class);
							intent.putExtra("JSONParams", jsonParams.toString());
							startActivityForResult(intent, enumActivities.OnlineEntitySelector.getValue());
						}
						catch(Exception ex)
						{
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnLocation.btnDatePeriod", false);
						}
					}
				});

				//Close keyboard
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
			catch(Exception ex)
			{
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
			}
		}

		/**
		 * The button's text stands in for the panel's state: hide_filters means the panel is shown
		 * and this call hides it, and any other text shows it with a fade-in and switches the text
		 * back.
		 */
		private void ExpandCollapseFilters()
		{
			try
			{
				LinearLayout layoutFilters = (LinearLayout)getView().findViewById(R.id.layoutFilters);
				Button btnCollapse = (Button)getView().findViewById(R.id.btnCollapse);

				if(btnCollapse.getText().equals(getString(R.string.hide_filters)))
				{
					layoutFilters.setAlpha(1f);
					layoutFilters.animate().translationY(-layoutFilters.getHeight()).alpha(0f).setDuration(700);
					layoutFilters.animate().translationY(-layoutFilters.getHeight()).alpha(0f).setDuration(700);

					layoutFilters.setVisibility(View.GONE);
					btnCollapse.setText(R.string.show_filters);
				}
				else{
					layoutFilters.setVisibility(View.VISIBLE);

					layoutFilters.setAlpha(0f);
					layoutFilters.animate().translationY(0f).alpha(1f).setDuration(700);
					btnCollapse.setText(R.string.hide_filters);
				}
			}
			catch(Exception ex){}
		}
		
    	/**
    	 * Builds HTML from an array of lab/val objects. The first entry is a bold value when lab
    	 * is "[DEF]" and "lab val" otherwise. Later entries follow a br tag, with the label
    	 * dropped for "[DEF]". For example, [{"lab":"[DEF]","val":"A1"},{"lab":"Floor","val":"3"}]
    	 * gives "<b>A1</b><br>Floor 3". An empty array or a parse error gives the bold title.
    	 */
    	public String GetTitleFromJSON(String title, JSONArray jsonArray) {
			String data = "";
            try {
				if(jsonArray.length() > 0) {
					JSONObject objField = jsonArray.getJSONObject(0);
					String variableName = objField.getString("lab");
					if(variableName.equals("[DEF]")){
						data = "<b>" + objField.getString("val") + "</b>";
					}
					else{
						data = variableName + " " + objField.getString("val");
					}

					for (int i = 1; i < jsonArray.length(); i++) {
						objField = jsonArray.getJSONObject(i);
						variableName = objField.getString("lab");
						data += "<br>";
						if(variableName.equals("[DEF]")){
							data += "";
						}
						else{
							data += variableName + " ";
						}
						data += objField.getString("val");
					}
				}
				else
					data = "<b>" + title + "</b>";
            } catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GetTitleFromJSON");
				data = "<b>" + title + "</b>";
            }
			
			return (data.equals("") ? title : data);
    	}

		/**
		 * Does nothing when maps are disabled or no map engine is registered; otherwise it sends a
		 * marker request holding the name, coordinates, status and action to the map engine.
		 */
		private void btnShowMap_Click(String name, double latitude, double longitude, String entityGUID, int statusID, enumMapActions action) {
			try {
				if(!GpsAgent.Settings.MapsEnabled)
					return;

				ICoreMaps iCoreMaps = Registry.GetInstance().GetMapPlugin().GetMapEngine();
				if(iCoreMaps != null) {
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("Name", name);
					jsonParams.put("Latitude", latitude);
					jsonParams.put("Longitude", longitude);
					jsonParams.put("FullAddress", "");
					jsonParams.put("Entity", enumEntities.Undefined.getValue());
					jsonParams.put("EntityGUID", "");
					jsonParams.put("StatusID", statusID);
					jsonParams.put("Action", action.getValue());

					iCoreMaps.ShowMarker(jsonParams);
				}
			}
			catch (Exception ex) {
				ExceptionsManager.Publish(ex,this.getClass().getSimpleName(),"btnShowMap_Click");
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				super.onActivityResult(requestCode, resultCode, data);

				// Only a SELECTED result from the selector is handled; cancelled or other results
				// leave the filters unchanged.
				if(requestCode == enumActivities.OnlineEntitySelector.getValue() && resultCode == enumActivityResult.SELECTED.getValue()) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
						JSONObject selectedItem = jsonParams.getJSONObject("Item");

						// Each case stores the chosen ID on the button tag, shows the name, and
						// records it in the fragment's filter object; the next load sends that
						// object. An unknown key is ignored.
						switch (jsonParams.getString("key")) {
							case "surveys":
								Button btnSurvey = (Button) getView().findViewById(R.id.btnSurvey);
								btnSurvey.setTag(selectedItem.getInt("ID"));
								btnSurvey.setText(selectedItem.getString("Name"));

								// this.jsonParams is the fragment field, not the local objects
								// built in the click handlers.
								this.jsonParams.put("Surveys", selectedItem.getInt("ID"));
								break;
							case "companystatus":
								Button btnStatus = (Button)getView().findViewById(R.id.btnStatus);
								btnStatus.setTag(selectedItem.getInt("ID"));
								btnStatus.setText(selectedItem.getString("Name"));

								this.jsonParams.put("CompanyStatuses", selectedItem.getInt("ID"));
								break;
							case "dateperiod":
								Button btnDate = (Button)getView().findViewById(R.id.btnDatePeriod);
								btnDate.setTag(selectedItem.getString("ID"));
								btnDate.setText(selectedItem.getString("Name"));

								// The date period ID is stored as a string, while the survey and
								// status IDs are stored as ints.
								this.jsonParams.put("DatePeriod", selectedItem.getString("ID"));
								break;
						}
					}
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex,this.getClass().getSimpleName(),"onActivityResult");
			}
		}

		/**
		 * Loads the online location history, or a single survey answer when loadSA is set.
		 */
		private class AsyncTask_History extends AsyncTask<String, String, JSONArray> {
			/**
			 * True loads the tapped row's single answer; false reloads the whole location history.
			 */
			public boolean loadSA = false;

			@Override
			protected void onPreExecute() {
				try
				{
					((ActivityGenerics)getActivity()).progressDialog = ProgressDialog.show(getActivity(), getString(R.string.online_history), getString(R.string.loading), true);
				}
				catch(Exception ex) {
					ExceptionsManager.Publish(ex,this.getClass().getSimpleName(),"onPreExecute");
				}
			}

			@Override
			protected JSONArray doInBackground(String... params) {
				try {
					publishProgress(getString(R.string.online_history), getString(R.string.loading));

					brSurveys brsurveys = new brSurveys();
					// Both calls send the current filters as a JSON string, along with the app's
					// current-language string.
					if(loadSA)
						return brsurveys.GetSurveyAnswerOnline(adapter.getItem(selectedIndex).getString("GUID"),getString(R.string.currentLanguage), jsonParams != null ? jsonParams.toString() : "");
					else
						return brsurveys.GetLocationHistory(locationGUID, getString(R.string.currentLanguage), jsonParams != null ? jsonParams.toString() : "");
				}
				catch (NullPointerException ex){
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_1");
				}
				catch (IllegalArgumentException ex){
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_3");
				}
				catch (Exception ex){
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
					publishProgress("MSG", "1003");
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				try {
					// values[0] becomes the dialog title and values[1] its message.
					super.onProgressUpdate(values);
					((ActivityGenerics) getActivity()).progressDialog.setTitle(values[0]);
					((ActivityGenerics) getActivity()).progressDialog.setMessage(values[1]);
				} catch (Exception ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
				}
			}

			@Override
			protected void onPostExecute(final JSONArray result) {
				try {
					super.onPostExecute(result);
					// A null result changes nothing on screen. Otherwise, loadSA opens the first
					// array element in SurveyForm_ReadOnly, and a full load replaces the list
					// data.
					if (result != null) {
						if(loadSA) {
							Intent intent = new Intent(getActivity(), SurveyForm_ReadOnly.class);
							intent.putExtra("JSONParams", result.getJSONObject(0).toString());
							startActivityForResult(intent, enumActivities.SurveyForm_ReadOnly.getValue());
						}
						else
							adapter.SetData(result);
					}
				}
				catch (Exception ex)
				{
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
				}
				finally
				{
					// Runs on success and on failure, so the progress dialog is dismissed
					// whichever way the task ends.
					try
					{
						if(((ActivityGenerics)getActivity()).progressDialog != null)
							((ActivityGenerics)getActivity()).progressDialog.dismiss();
					}
					catch(Exception ex){}
				}
			}
		}
	}	
}
