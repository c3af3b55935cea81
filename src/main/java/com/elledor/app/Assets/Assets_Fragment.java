/*
 * Shows a paged, searchable list of assets for one location and opens screens to view, edit or add
 * them. Rows load in pages of `limit` through `AsyncTask_Assets`, which snapshots `offset` and
 * `dbQuery` when it is created. Search text is debounced: each keystroke restarts a `Timer` whose
 * task posts to `openSearchFilter`, and only that handler starts the load. The adapter's filter
 * then narrows the loaded rows by text and by the path chosen in `PathSelector`. Results from the
 * edit form and the path picker come back through `onActivityResult`, which relies on
 * `selectedIndex` being set before the form was launched.
 */
package com.elledor.app.Assets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.Locations.beLocation;
import com.elledor.app.Locations.brLocations;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outer activity type holds no members of its own here, only the nested fragment that does the
 * work.
 */
public class Assets_Fragment extends ActivityGenerics {
	/**
	 * Holds the list, search, paging and path-filter state for one location, all kept in instance
	 * fields that the listeners, timer handler and background task share.
	 */
	public static class FragmentGenerics extends Fragment {
		public String locationGUID = "";
		public String locationName = "";
		/**
		 * Row chosen by a tap or a long press, kept until the result comes back so an edited row
		 * can be updated in place; -1 means none.
		 */
		public int selectedIndex = -1;
		/**
		 * Empty means no path filter; otherwise only rows whose PathID equals it pass
		 * `ContainsString`.
		 */
		private String selectedPathID = "";
		/**
		 * Set only by a touch scroll, so that layout-driven `onScroll` calls cannot trigger a page
		 * load.
		 */
		private boolean userScrolled= false;
		/**
		 * Page size sent to the query. `offset` is the index of the first row to fetch, 0 for a
		 * fresh list.
		 */
		private int limit = 30;
		private int offset = 0;
		/**
		 * Current search text; it is also compared in `onPostExecute` to drop results for an
		 * outdated query.
		 */
		private String dbQuery = "";
		/**
		 * Debounce delay: 2 * 1000 = 2000 ms after the last query change.
		 */
		private int tmrRefreshTimeMS = 2*1000;
		Timer tmrOpenSearch = null;
		/**
		 * Created with the constructing thread's looper, so the load below starts from that thread
		 * rather than from the `Timer` thread that sends the message.
		 */
		Handler openSearchFilter = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					(new AsyncTask_Assets()).execute();
					// Drops the timer that just fired, so a later query change starts from a null
					// timer.
					if(tmrOpenSearch != null) {
						tmrOpenSearch.cancel();
					}
					tmrOpenSearch = null;
				}
				catch(Exception ex) {
					ExceptionsManager.Publish(ex, getClass().getSimpleName(), "handleMessage");
				}
				finally {
					return true;
				}
			}
		});
		private SearchView searchView;
		ArrayAdapterFiltered adapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Without this call the fragment's `onCreateOptionsMenu` and `onOptionsItemSelected`
			// are not invoked.
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
			try {
				Registry registry = Registry.GetInstance();
				// Reads the location from the hosting activity's intent, whereas `InitControls`
				// reads it from the fragment arguments; both write `locationGUID`.
				Bundle extras = getActivity().getIntent().getExtras();
				if(extras != null) {
					JSONObject JSONParams = new JSONObject(extras.getString("JSONParams"));
					locationGUID = JSONParams.getString("LocationGUID");
				}

				inflater.inflate(R.menu.mnu_options, menu);
				final MenuItem searchMenuItem = menu.findItem(R.id.search);
				searchView = (SearchView) menu.findItem(R.id.search).getActionView();
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						try {
							// A submit loads from the first page again. Keeping the old offset
							// would ask the search for rows past its own start.
							offset = 0;
							dbQuery = query;

							if(tmrOpenSearch != null) {
								tmrOpenSearch.cancel();
								tmrOpenSearch.purge();
							}
							tmrOpenSearch = new Timer();
							tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
						}
						catch (Exception ex) {
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextSubmit", false);
						}
						finally {
							return true;
						}
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						try {
							// The offset resets only when the text really differs, so a repeated
							// callback with the same text keeps the current paging.
							if(!dbQuery.equals(newText)) {
								offset = 0;
							}
							dbQuery = newText;

							// Debounce: typing "a" at 0 ms and "b" at 500 ms cancels the first
							// timer, and a single load for "ab" runs at about 2500 ms.
							if(tmrOpenSearch != null) {
								tmrOpenSearch.cancel();
								tmrOpenSearch.purge();
							}
							tmrOpenSearch = new Timer();
							tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
						}
						catch (Exception ex) {
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextChange", false);
						}
						finally {
							return true;
						}
					}
				});

				// Collapses the search field when it loses focus; the query text stays in
				// `dbQuery`.
				searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus) {
							searchMenuItem.collapseActionView();
						}
					}
				});

				SubMenu smnuOptions = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
				smnuOptions.setIcon(R.drawable.ic_action_overflow);
				smnuOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				smnuOptions.add(0, 50, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
				MenuItem mniNew = smnuOptions.add(0, 60, 2, getString(R.string.add_asset)).setIcon(R.drawable.ic_action_new);
				// The add item is shown but disabled unless the registry grants "C" on "ASSETS".
				mniNew.setEnabled(registry.HasPermissions("ASSETS", "C"));

				beLocation location = (new brLocations()).GetLocation(locationGUID);
				// The Paths item appears only when the location's JSONPaths is non-empty and
				// parses to an array with at least one entry.
				if(!location.JSONPaths.equals("") && new JSONArray(location.JSONPaths).length() > 0) {
					smnuOptions.add(0, 20, 3, getString(R.string.paths)).setIcon(R.drawable.ic_action_split);
				}
			}
			catch (Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The ids match those given to `smnuOptions.add`: 20 opens the path picker, 50 reloads
			// from the first page, and 60 starts the add dialog.
			switch (item.getItemId()) {
				case android.R.id.home:
					getActivity().finish();
					break;
				case 20: //Paths
					btnFilter_Click();
					break;
				case 50: //Refresh
					// Zero offset makes the new task load the first page.
					offset = 0;
					(new AsyncTask_Assets()).execute();
					break;
				case 60: //Add Asset
					btnAdd_Click();
					break;
				default:
					return super.onOptionsItemSelected(item);
			}

			return true;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.assets_selector, container, false);
			InitControls(view, savedInstanceState);
			return view;
		}

		/**
		 * Builds the adapter and list listeners, then starts the first load, so the list fills
		 * with page one for the location in the fragment arguments.
		 */
		private void InitControls(final View view, Bundle savedInstanceState) {
			try {
				Bundle extras = getArguments();
				if(extras != null) {
					JSONObject JSONParams = null;
					if (extras.containsKey("JSONParams")) {
						JSONParams = new JSONObject(extras.getString("JSONParams"));
					}
					// Missing keys fall back to empty strings.
					locationGUID = JSONParams.has("LocationGUID") ? JSONParams.getString("LocationGUID") : "";
					locationName = JSONParams.has("LocationName") ? JSONParams.getString("LocationName") : "";
				}

				adapter = new ArrayAdapterFiltered(getActivity(), R.layout.assets_listviewitem, new ArrayList<Object>()) {

					@Override
					protected void LoadItemView(View v, Object item, int pos) {
						beAsset assets = (beAsset)item;

						// Set the data to be displayed in the ListView item
						TextView tbxTitle = (TextView) v.findViewById(R.id.tbxTitle);
						if (tbxTitle != null) {
							tbxTitle.setText(assets.Title);
						}

						TextView tbxContent = (TextView) v.findViewById(R.id.tbxContent);
						if (tbxContent != null) {
							tbxContent.setText(assets.AssetTypeName);
						}

						ImageView imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
						if (imgIcon != null) {
							// An empty TagUID shows the white tag icon; any other value shows the
							// blue one.
							if(assets.TagUID.equals("")) {
								imgIcon.setImageResource(R.drawable.tag_white_icon);
							}
							else {
								imgIcon.setImageResource(R.drawable.tag_blue_icon);
							}
						}
					}

					@Override
					protected boolean ContainsString(Object item, CharSequence constraint) {
						try {
							beAsset temp = (beAsset)item;
							// A row passes when its FilterBy text contains the constraint and, if
							// a path is selected, its PathID matches. An empty constraint
							// therefore leaves only the path test. Any exception counts as no
							// match.
							if(temp != null && temp.FilterBy().contains(constraint)) {
								if(!selectedPathID.equals("")) {
									return temp.PathID.equals(selectedPathID);
								}

								return true;
							}
						}
						catch(Exception ex) {}

						return false;
					}
				};

				//===============================
				//View
				//===============================
				ListView listView = (ListView) view.findViewById(R.id.lst);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// The activity's `viewClick` guard decides whether this tap may open a
							// screen.
							if(((ActivityGenerics)getActivity()).viewClick.Clickable()) {
								selectedIndex = position;
								beAsset item = (beAsset)parent.getAdapter().getItem(position);

								Intent nextActivity = new Intent(getActivity(), Asset_Tabs.class);
								JSONObject JSONParams = new JSONObject();
								JSONParams.put("AssetGUID", item.GUID);
								JSONParams.put("LocationName", locationName);
								nextActivity.putExtra("JSONParams", JSONParams.toString());

								// The request code is Asset_Tabs, which `onActivityResult` does
								// not handle, so only the `selectedIndex` reset there applies.
								startActivityForResult(nextActivity, enumActivities.Asset_Tabs.getValue());
							}
						}
						catch (Exception ex) {
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
						}
					}
				});

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Fling and idle states leave the flag unchanged; only a finger drag arms
						// it.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
							userScrolled = true;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if(userScrolled && (firstVisibleItem+visibleItemCount == totalItemCount)){
							// Cleared before loading, because `onScroll` keeps firing while the
							// last row stays visible, and each call would otherwise start another
							// page.
							userScrolled = false;
							// The next page starts where the loaded rows end. For example, with 30
							// rows loaded and limit 30, this asks for rows 30 to 59.
							offset = adapter.getAllItems().size();
							(new AsyncTask_Assets()).execute();
						}
					}
				});

				// Long presses on rows open the menu built in `onCreateContextMenu`.
				registerForContextMenu(listView);

				Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the path filter and re-runs the filter with empty text, so every
						// loaded row passes again.
						selectedPathID = "";
						adapter.getFilter().filter("");

						LinearLayout layoutInfo = (LinearLayout) getView().findViewById(R.id.layoutInfo);
						layoutInfo.setVisibility(View.GONE);
					}
				});

				(new AsyncTask_Assets()).execute();
				// Keeps the keyboard hidden when the screen opens.
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			catch(Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				// The menu is built only when the press landed on a real row.
				if(info.position != -1) {
					menu.setHeaderTitle(getString(R.string.choose_option));
					MenuItem menuItem = menu.add(0, 20, 0, getString(R.string.mnu_item_edit)).setIcon(android.R.drawable.ic_menu_edit);
					// Edit is disabled unless the registry grants "U" on "ASSETS".
					menuItem.setEnabled(Registry.GetInstance().HasPermissions("ASSETS", "U"));
				}
			}
			catch(Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateContextMenu");
			}
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				if(info.position != -1) {
					// The row view's parent is used to reach the list and its adapter. Any context
					// item, whatever its id, opens the form for the pressed row.
					View v = (View)info.targetView.getParent();
					if(v != null && v instanceof ListView) {
						ListView listView = (ListView) v;
						selectedIndex = info.position;
						beAsset asset = (beAsset) listView.getAdapter().getItem(selectedIndex);

						JSONObject JSONParams = new JSONObject();
						JSONParams.put("AssetGUID", asset.GUID);
						Intent nextActivity = new Intent(getActivity(), AssetsForm.class);
						nextActivity.putExtra("JSONParams", JSONParams.toString());
						startActivityForResult(nextActivity, enumActivities.AssetsForm.getValue());
					}
				}
			}
			catch(Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onContextItemSelected");
			}

			return true;
		}

		/**
		 * Opens the path picker for the current location; the chosen path returns as SELECTED in
		 * `onActivityResult`.
		 */
		private void btnFilter_Click() {
			try {
				JSONObject JSONParams = new JSONObject();
				JSONParams.put("LocationGUID", locationGUID);
				Intent nextActivity = new Intent(getActivity(), PathSelector.class);
				nextActivity.putExtra("JSONParams", JSONParams.toString());
				startActivityForResult(nextActivity, enumActivities.PathSelector.getValue());
			}
			catch(Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnFilter_Click");
			}
		}

		/**
		 * Asks for an asset type in a spinner dialog, then opens `AssetsForm` for a new asset of
		 * that type in this location.
		 */
		private void btnAdd_Click() {
			try {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.dialog_spinner, (ViewGroup)getActivity().findViewById(R.id.dialog_layout_root));

				TextView tbxMsg = (TextView) dialogLayout.findViewById(R.id.tbxMsg);
				final Spinner spnItems = (Spinner) dialogLayout.findViewById(R.id.spnItems);

				tbxMsg.setText(getString(R.string.assettype_msg_choose));
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				adb.setTitle(getString(R.string.title_choose_assettype));

				// Asset types are loaded for the company id stored in the registry.
				int companyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
				ArrayList<beAssetType> assetTypes = (new brAssets()).GetAssetTypes(companyID);

				final ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(getActivity(), R.layout.spinner_item, new ArrayList<Object>()) {

					@Override
					protected void LoadItemView(View v, Object item, int pos) {
						beAssetType assetType = (beAssetType)item;
						TextView tw = (TextView) v.findViewById(R.id.tvw_spinner_item);
						if (tw != null) {
							tw.setText(assetType.Name);
						}
					}

					@Override
					protected void LoadDropDownView(View v, Object item) {
						beAssetType assetType = (beAssetType)item;
						TextView tw = (TextView) v.findViewById(R.id.tvw_spinner_drowdown_item);
						if(tw != null) {
							tw.setText(assetType.Name);
						}
					}
				};
				adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
				spnItems.setAdapter(adapter);

				// The adapter's list is filled directly, and `notifyDataSetChanged` makes the
				// spinner show the new entries.
				adapter.items.addAll(assetTypes);
				adapter.notifyDataSetChanged();

				adb.setView(dialogLayout);
				adb.setPositiveButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							alertDialog.dismiss();
							// Uses the spinner's current position to pick the type. A saved asset
							// comes back as NEWRECORD with the AssetsForm request code.
							beAssetType assetType = (beAssetType) adapter.getItem(spnItems.getSelectedItemPosition());

							JSONObject JSONParams = new JSONObject();
							JSONParams.put("AssetTypeGUID", assetType.GUID);
							JSONParams.put("LocationGUID", locationGUID);

							Intent nextActivity = new Intent(getActivity(), AssetsForm.class);
							nextActivity.putExtra("JSONParams", JSONParams.toString());
							startActivityForResult(nextActivity, enumActivities.AssetsForm.getValue());
						}
						catch(Exception ex) {
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAdd_Click");
						}
					}
				});
				adb.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				alertDialog = adb.create();
				alertDialog.show();
			}
			catch(Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAddLocation_Click");
			}
		}

		/**
		 * Loads one page of assets off the main thread and hands it to the adapter in
		 * `onPostExecute`.
		 */
		private class AsyncTask_Assets extends AsyncTask<String, String, ArrayList<beAsset>> {
			/**
			 * The field initializers run in the constructor on the calling thread, so later edits
			 * to `offset` or `dbQuery` do not change this task's request.
			 */
			private final int taskOffset = offset;
			private final String taskQuery = dbQuery;

			@Override
			protected ArrayList<beAsset> doInBackground(String... params) {
				try {
					Registry registry = Registry.GetInstance();
					int companyID = registry.GetAttributeAsInt("CompanyID");

					brAssets data = new brAssets();
					// The asset-type argument is empty; the page is bounded by `limit` and
					// `taskOffset` and searched with `taskQuery`.
					return data.GetAssets(companyID, locationGUID, "", limit, taskOffset, taskQuery);
				}
				catch (NullPointerException ex){ ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_1"); }
				catch (IllegalAccessException ex){ ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_2"); }
				catch (IllegalArgumentException ex){ ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_3"); }
				catch (InvocationTargetException ex){ ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_4"); }
				catch (Exception ex){ ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5"); }

				// Any failure is published and returns null, which `onPostExecute` ignores, so the
				// list stays unchanged.
				return null;
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				try {
					super.onProgressUpdate(progress);
				}
				catch(Exception ex) {
					ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onProgressUpdate");
				}
				finally {

				}
			}

			protected void onPostExecute(ArrayList<beAsset> result) {
				try {
					super.onPostExecute(result);
					// If the text changed while the task ran, its rows are dropped; for example a
					// load for "ab" that ends after the user typed "abc" adds nothing.
					if(result != null && taskQuery.equals(dbQuery)) {
						ArrayList<Object> items = new ArrayList<Object>();
						items.addAll(result);
						// The flag is true only when offset was 0 when this task was created.
						// That holds for the first load, a refresh or a changed query, and not for
						// a scroll-driven page.
						adapter.AddData(items, taskOffset == 0);
					}
				}
				catch(Exception ex) {
					ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute");
				}
				finally {

				}
			}

			@Override
			protected void onPreExecute() {}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			try {
				// Results from `AssetsForm` carry the AssetGUID in JSONParams; the asset is
				// reloaded from storage before it is shown.
				if(requestCode == enumActivities.AssetsForm.getValue()) {
					Bundle extras = data != null ? data.getExtras() : null;
					if (extras != null) {
						JSONObject JSONParams = new JSONObject(extras.getString("JSONParams"));
						brAssets brSettings = new brAssets();

						ListView listView = (ListView) getView().findViewById(R.id.lst);
						// A new asset is added to the adapter, then the filter is re-run with the
						// current search text so the row only shows if it matches.
						if (resultCode == enumActivityResult.NEWRECORD.getValue()) {
							beAsset asset = brSettings.GetAsset(JSONParams.getString("AssetGUID"));

							ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
							adapter.AddData(asset);
							adapter.getFilter().filter(searchView.getQuery());
						} else if (resultCode == enumActivityResult.UPDATED.getValue()) {
							beAsset asset = brSettings.GetAsset(JSONParams.getString("AssetGUID"));
							ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
							// `selectedIndex` must still point at the row that was long-pressed;
							// it is copied over in place, so the list position is kept.
							beAsset oldItem = (beAsset) adapter.getItem(selectedIndex);
							oldItem.CopyFrom(asset);
							adapter.notifyDataSetChanged();
							adapter.getFilter().filter(searchView.getQuery());
						}
					}
				}
				else if(requestCode == enumActivities.PathSelector.getValue()) {
					// The picker's Path text goes to the info bar and its PathID becomes the
					// filter key.
					if (resultCode == enumActivityResult.SELECTED.getValue()) {
						Bundle extras = data.getExtras();
						if(extras != null) {
							JSONObject JSONParams = new JSONObject(extras.getString("JSONParams"));
							View view = getView();

							//Set Selected Path Information
							LinearLayout layoutInfo = (LinearLayout) view.findViewById(R.id.layoutInfo);
							TextView lblInfo = (TextView) view.findViewById(R.id.lblInfo);
							lblInfo.setText(JSONParams.getString("Path"));
							layoutInfo.setVisibility(View.VISIBLE);

							//Set ID of the Selected Path
							selectedPathID = JSONParams.getString("PathID");

							//Filter Data List
							ListView lst = (ListView) view.findViewById(R.id.lst);
							ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
							// Re-filtering with empty text leaves only the new path test in
							// `ContainsString`.
							adapter.getFilter().filter("");
						}
					}
				}
			}
			catch(Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
			}
			finally {
				// Always cleared, even after an error, so a later result cannot update a stale
				// row.
				selectedIndex = -1;
			}
		}

		/**
		 * Runs on the `Timer` thread and only posts an empty message, leaving the load to
		 * `openSearchFilter`.
		 */
		private class RefreshDataWithTimer extends TimerTask {
			public void run() {
				openSearchFilter.sendEmptyMessage(0);
			}
		}
	}
}
