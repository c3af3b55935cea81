/*
 * Shows a paged, searchable list of locations in a fragment and launches the screens that view,
 * edit, add or map them. Pages of `limit` rows are loaded off the UI thread by AsyncTask_Locations
 * from brLocations, using the shared fields offset and dbQuery; an offset of zero replaces the
 * adapter contents and any other offset appends. Search text is debounced with a Timer whose task
 * posts to a Handler, which then starts the load. Taps, context menu items and dialog choices pass
 * a JSON string under "JSONParams" to other activities, and onActivityResult patches the list when
 * they return.
 */
package com.elledor.app.Locations;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.SurveyForm;
import com.elledor.app.Surveys.beSurvey;
import com.elledor.app.Surveys.brSurveys;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.maps.enumMapActions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Outer activity type; in this code all behaviour lives in its nested fragment, which reaches
 * shared members such as the static alertDialog through inheritance.
 */
public class Locations_Fragment extends ActivityGenerics {

    /**
     * Fragment that owns the list, its adapter, and the paging and search state that both the UI
     * callbacks and the background load read.
     */
    public static class FragmentGenerics extends Fragment {

        /**
         * Location type passed to GetLocations on every load, so a change takes effect on the next
         * RefreshData.
         */
        public String locationTypeGUID = "";
        /**
         * Adapter position of the row last opened from a tap or the context menu, or -1 for none;
         * onActivityResult reads it to update that row after an edit and resets it to -1 in its
         * finally block.
         */
        public int selectedIndex = -1;

        /**
         * Set only by a touch scroll, so onScroll calls caused by layout or data changes do not
         * trigger a page load; cleared as soon as one load is requested.
         */
        private boolean userScrolled = false;

        ArrayAdapterFiltered adapter;

        /**
         * Page size and the row offset of the next load. Offset 0 means start over and
         * onPostExecute replaces the list; infinite scroll sets it to the current row count so the
         * next page is appended.
         */
        private int limit = 30;
        private int offset = 0;
        /**
         * Search text sent to GetLocations; it is kept between loads, so later pages keep the same
         * filter.
         */
        private String dbQuery = "";
        /**
         * Debounce delay in milliseconds between the last search change and the database load.
         */
        private int tmrRefreshTimeMS = 2000;
        SearchView searchView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without this the fragment's onCreateOptionsMenu is not called and the search and add
            // items do not appear.
            setHasOptionsMenu(true);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Dismisses any progress dialog the host activity still shows so it does not stay on
            // screen after the fragment leaves the foreground.
            try {
                if (((ActivityGenerics)getActivity()).progressDialog != null)
                    ((ActivityGenerics)getActivity()).progressDialog.dismiss();
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPause");
            }
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            try {
                inflater.inflate(R.menu.mnu_options, menu);

                final MenuItem searchMenuItem = menu.findItem(R.id.search);
                // The search action view drives dbQuery; both listeners restart the same debounce
                // timer, so only the last change within tmrRefreshTimeMS triggers a load.
                searchView = (SearchView)menu.findItem(R.id.search).getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        try {
                            // Only a changed query resets paging to the first page; a repeated
                            // callback with identical text keeps the current offset.
                            if (!dbQuery.equals(newText)) offset=0;
                            dbQuery = newText;
                            // Cancels any pending search before scheduling a new one. Typing "a"
                            // at 0 ms and "b" at 500 ms first schedules a load for 2000 ms, then
                            // cancels it and schedules one for 2500 ms, so only "ab" is queried.
                            if (tmrOpenSearch != null) {
                                tmrOpenSearch.cancel();
                                tmrOpenSearch.purge();
                            }
                            tmrOpenSearch = new Timer();
                            // The TimerTask runs on the Timer's own thread, so it only posts to
                            // openSearchFilter, which starts the AsyncTask on the handler's
                            // thread.
                            tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                        } catch(Exception ex) {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextChange", false);
                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        try {
                            // A submit restarts from the first page even when the text has not
                            // changed.
                            offset=0;
                            dbQuery = query;
                            if (tmrOpenSearch != null) {
                                tmrOpenSearch.cancel();
                                tmrOpenSearch.purge();
                            }
                            tmrOpenSearch = new Timer();
                            tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                        } catch(Exception ex) {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextSubmit", false);
                        }
                        return true;
                    }
                });
                searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Collapses the search action when it loses focus; the query and dbQuery
                        // stay as they were.
                        if (!hasFocus) {
                            searchMenuItem.collapseActionView();
                        }
                    }
                });

                // Adds entries to the submenu of the inflated item whose id is Menu.NONE, so
                // mnu_options must provide that item with a submenu.
                SubMenu smnu = menu.findItem(Menu.NONE).getSubMenu();
                // Id 50 is not matched in onOptionsItemSelected and goes to the superclass; id 40
                // opens the add-location dialog.
                MenuItem mnuItem = smnu.add(Menu.NONE, 50, 10, getString(R.string.scantosearh));
                mnuItem.setIcon(R.drawable.barcode_48_inverse);
                mnuItem = smnu.add(Menu.NONE, 40, 2, getString(R.string.add_location));
                mnuItem.setIcon(R.drawable.ic_action_new);
                // The add entry is shown but disabled when the user lacks create ("C") permission
                // on LOCATIONS.
                mnuItem.setEnabled(Registry.GetInstance().HasPermissions("LOCATIONS", "C"));
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            try {
                int itemId = item.getItemId();
                // Options menu ids: 40 adds a location and 30 reloads from the first page; others
                // go to super. The context menu reuses 30 and 40 for map actions, but those arrive
                // through onContextItemSelected, not here.
                switch (itemId) {
                    case 40:
                        btnAddLocation_Click();
                        break;
                    case 30:
                        offset=0;
                        RefreshData();
                        break;
                    default:
                        return super.onOptionsItemSelected(item);
                }
            } catch(Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onOptionsItemSelected", false);
            }
            // Handled ids, including ones whose handling threw, report the event as consumed.
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.locations_selector, container, false);

            // InitControls also issues the first load, so the list starts filling as soon as the
            // view exists.
            InitControls(rootView, savedInstanceState);
            return rootView;
        }

        private void InitControls(View rootView, Bundle savedInstanceState) {
            try {
                // Filtered adapter that starts empty; rows come from AsyncTask_Locations and
                // onActivityResult.
                adapter = new ArrayAdapterFiltered(getActivity(), R.layout.locations_listviewitem, new ArrayList<>()) {
                    @Override
                    protected void LoadItemView(View itemView, Object o, int position) {
                        final beLocation location = (beLocation) o;
                        final TextView title = (TextView)itemView.findViewById(R.id.txvTitle);
                        final TextView content = (TextView)itemView.findViewById(R.id.txvContent);
                        final TextView qtty = (TextView)itemView.findViewById(R.id.tbxQtty);
                        final ImageView icon = (ImageView)itemView.findViewById(R.id.imgIcon);

                        if (title != null) title.setText(location.Title);

                        // The address line is hidden when it resolves to an empty string and left
                        // untouched when the location has no Address object.
                        if (content != null && location.Address != null) {
                            String fullAddress = location.Address.GetFullAddress();
                            if (fullAddress.equals("")) {
                                content.setVisibility(View.GONE);
                            } else {
                                content.setText(fullAddress);
                                content.setVisibility(View.VISIBLE);
                            }
                        }

                        if (qtty != null) {
                            // The answers count badge appears only for positive counts.
                            if (location.AnswersQtty > 0) {
                                qtty.setText(String.valueOf(location.AnswersQtty));
                                qtty.setVisibility(View.VISIBLE);
                            } else
                                qtty.setVisibility(View.GONE);
                        }
                        // A nonzero latitude alone marks the location as mappable here; the icon
                        // then opens the map with a marker when maps are enabled. Rows without it
                        // get the inverse icon and have click handling removed.
                        if (location.Address != null && location.Address.Latitude != 0) {
                            icon.setImageResource(R.drawable.btn_locations_48);
                            if (GpsAgent.Settings.MapsEnabled) {
                                icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Skips the action when the activity's viewClick gate
                                            // rejects the click; the list and survey item taps use
                                            // the same gate.
                                            if (!((ActivityGenerics) getActivity()).viewClick.Clickable()) return;

                                            btnShowMap_Click(location, enumMapActions.PAINT_MARKER);
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }
                        } else {
                            icon.setImageResource(R.drawable.btn_locations_48_inv);
                            icon.setOnClickListener(null);
                            icon.setClickable(false);
                        }
                    }

                    @Override
                    protected boolean ContainsString(Object item, CharSequence constraint) {
                        boolean result = false;

                        try {
                            beLocation location = (beLocation) item;
                            if (location != null) result = location.FilterBy().contains(constraint);
                        } catch (Exception ex) {}

                        return result;
                    }
                };
                final ListView lst = (ListView)rootView.findViewById(R.id.lst);
                lst.setAdapter(adapter);
                // Opens Location_Tabs for the tapped row and records its position so an UPDATED
                // result can refresh that row.
                lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (!((ActivityGenerics)getActivity()).viewClick.Clickable()) return;

                            selectedIndex = position;
                            beLocation location = (beLocation) parent.getAdapter().getItem(position);
                            Intent intent = new Intent(getActivity(), Location_Tabs.class);

                            JSONObject params = new JSONObject();
                            params.put("LocationGUID", location.GUID);
                            params.put("LocationName", location.Name);
                            params.put("LocationTypeGUID", location.LocationTypeGUID);
                            params.put("Title", location.Name);

                            intent.putExtra("JSONParams", params.toString());
                            // The request code lets onActivityResult tell a return from
                            // Location_Tabs apart from the other launched screens.
                            startActivityForResult(intent, enumActivities.Location_Tabs.getValue());
                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
                        }

                    }
                });
                lst.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                            userScrolled = true;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Requests the next page when the last row becomes visible after a user
                        // scroll. With firstVisibleItem 20, visibleItemCount 10 and totalItemCount
                        // 30 the sum equals the total, so offset becomes 30 and the next 30 rows
                        // are appended.
                        if (userScrolled && firstVisibleItem + visibleItemCount == totalItemCount) {
                            userScrolled = false;

                            offset = totalItemCount;
                            RefreshData();
                        }
                    }
                });
                // Long-pressing a row opens the context menu built in onCreateContextMenu.
                registerForContextMenu(lst);

                // The first load runs with offset 0 and the current dbQuery, so it replaces the
                // empty list.
                RefreshData();
                // Keeps the soft keyboard hidden when the screen opens.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
            }
        }

        /**
         * Starts a background load with the current offset and dbQuery. Each call makes a new task
         * because an AsyncTask instance can execute only once.
         */
        public void RefreshData() {
            try {
                AsyncTask_Locations asyncTask = new AsyncTask_Locations();
                asyncTask.execute();
            } catch (Exception ex) {
            }
        }

        /**
         * Loads one page of locations on a worker thread and delivers it to the adapter on the UI
         * thread.
         */
        private class AsyncTask_Locations extends AsyncTask<String, String, ArrayList<beLocation>> {
            /**
             * Copy of offset taken when the query runs, so onPostExecute decides between replace
             * and append by the offset actually queried even if offset changes meanwhile.
             */
            private int taskOffset = 0;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ArrayList<beLocation> doInBackground(String... arg0) {

                try {
                    // CompanyID from the shared Registry scopes the query; the page is selected by
                    // limit and taskOffset.
                    int companyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");

                    brLocations brLocations = new brLocations();
                    taskOffset = offset;
                    return brLocations.GetLocations(companyID, locationTypeGUID, limit, taskOffset, dbQuery);
                } catch (NullPointerException npex) {
                    ExceptionsManager.Publish(npex, getClass().getSimpleName(), "doInBackground_1");
                } catch (IllegalAccessException iaex) {
                    ExceptionsManager.Publish(iaex, getClass().getSimpleName(), "doInBackground_2");
                } catch (IllegalArgumentException iaex) {
                    ExceptionsManager.Publish(iaex, getClass().getSimpleName(), "doInBackground_3");
                } catch (InvocationTargetException itex) {
                    ExceptionsManager.Publish(itex, getClass().getSimpleName(), "doInBackground_4");
                } catch (Exception ex) {
                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5");
                }
                // Any exception is published and null returned, which onPostExecute treats as
                // nothing to show, leaving the list unchanged.
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                try {
                    super.onProgressUpdate(values);
                } catch (Exception ex) {
                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onProgressUpdate");
                }
            }

            @Override
            protected void onPostExecute(ArrayList<beLocation> items) {
                try {
                    super.onPostExecute(items);

                    if (items != null) {
                        ArrayList<Object> arrItems = new ArrayList<>();
                        arrItems.addAll(items);
                        // The offset used for this query decides the mode. Zero
                        // replaces the list (new search or manual refresh); any other value
                        // appends the page that infinite scroll asked for.
                        adapter.AddData(arrItems, ((taskOffset == 0) ? true : false));
                    }
                } catch (Exception ex) {
                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute");
                }
            }
        }

        /**
         * Shows a dialog listing the surveys for the location's type and opens the chosen one.
         * Surveys marked HasAsset go first to AssetsSelector, whose SELECTED result
         * onActivityResult forwards to SurveyForm; others open SurveyForm directly.
         */
        public void SelectSurvey(final beLocation location) {
            try {
                View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, (ViewGroup)getActivity().findViewById(R.id.dialog_layout_root));
                TextView message = (TextView)layout.findViewById(R.id.tbxMsg);
                ListView lstItems = (ListView)layout.findViewById(R.id.lstItems);
                message.setText(getString(R.string.survey_msg_choose));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.title_choose_survey));

                int companyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");

                brSurveys brSurveys = new brSurveys();
                // Surveys are loaded on the calling thread before the dialog is built.
                ArrayList<beSurvey> items = brSurveys.GetSurveys(companyID, location.LocationTypeGUID, "");

                final ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(getActivity(), R.layout.spinner_item, new ArrayList<>()) {
                    @Override
                    protected void LoadItemView(View itemView, Object o, int position) {
                        final beSurvey survey = (beSurvey)o;
                        final TextView title = (TextView)itemView.findViewById(R.id.tvw_spinner_item);

                        if (title != null) title.setText(survey.Title);
                    }

                    @Override
                    protected void LoadDropDownView(View itemView, Object o) {
                        final beSurvey survey = (beSurvey)o;
                        final TextView title = (TextView) itemView.findViewById(R.id.tvw_spinner_drowdown_item);

                        if (title != null) title.setText(survey.Title);
                    }
                };
                adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                lstItems.setAdapter(adapter);
                lstItems.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (!((ActivityGenerics)getActivity()).viewClick.Clickable()) return;

                            beSurvey survey = (beSurvey) parent.getAdapter().getItem(position);

                            JSONObject params = new JSONObject();
                            params.put("LocationGUID", location.GUID);
                            params.put("LocationTypeGUID", location.LocationTypeGUID);
                            params.put("LocationName", location.Name);
                            params.put("SurveyGUID", survey.GUID);

                            Intent intent;
                            // Asset-based surveys need an asset picked first; the JSON params
                            // travel to AssetsSelector and come back in its result.
                            if (survey.HasAsset) {
                                intent = new Intent(getActivity(), AssetsSelector.class);

                                intent.putExtra("JSONParams", params.toString());
                                startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
                            } else {
                                intent = new Intent(getActivity(), SurveyForm.class);

                                intent.putExtra("JSONParams", params.toString());
                                startActivity(intent);
                            }
                            // Closes the dialog through the static alertDialog, which holds the
                            // dialog assigned below when it was created.
                            ActivityGenerics.alertDialog.dismiss();
                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "setOnItemClickListener");
                        }
                    }
                });

                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
                builder.setView(layout);
                builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // alertDialog is the static field inherited from ActivityGenerics, so it holds
                // whichever dialog this class created last.
                alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SelectSurvey");
            }
        }

        /**
         * Builds the row context menu: edit (20), enabled only with update ("U") permission, and,
         * when maps are enabled, show on map (30) and directions (40).
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            try {
                final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // A position of -1 means the press did not land on an adapter row, so no menu is
                // built.
                if (info.position == -1) return;

                menu.setHeaderTitle(getString(R.string.choose_option));
                MenuItem mnuItem = menu.add(Menu.NONE, 20, 0, getString(R.string.mnu_item_edit));
                mnuItem.setIcon(android.R.drawable.ic_menu_edit);
                mnuItem.setEnabled(Registry.GetInstance().HasPermissions("LOCATIONS", "U"));

                if (GpsAgent.Settings.MapsEnabled) {
                    mnuItem = menu.add(Menu.NONE, 30, 1, getString(R.string.address_map));
                    mnuItem.setIcon(android.R.drawable.ic_menu_mapmode);

                    final MenuItem mnuItemGoTo = menu.add(Menu.NONE, 40, 2, getString(R.string.mnu_item_goto));
                    mnuItemGoTo.setIcon(android.R.drawable.ic_menu_directions);

                    beLocation location = (beLocation) adapter.getItem(info.position);
                    // Map entries are enabled only when both coordinates are nonzero; unlike the
                    // row icon, a location with a latitude but zero longitude gets disabled
                    // entries.
                    if (location.Address != null && location.Address.Latitude != 0 && location.Address.Longitude != 0) {
                        mnuItem.setEnabled(true);
                        mnuItemGoTo.setEnabled(true);
                    } else {
                        mnuItem.setEnabled(false);
                        mnuItemGoTo.setEnabled(false);
                    }
                }
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateContextMenu");
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            try {
                // Finds the ListView as the parent of the pressed row view and reads the location
                // from its adapter; any missing piece ends handling quietly while still consuming
                // the event.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info.position == -1) return true;
                View view = (View) info.targetView.getParent();
                if (view == null) return true;
                if (view instanceof ListView == false) return true;
                ListView lstView = (ListView) view;

                // Stored so that an UPDATED result from LocationsForm refreshes this row.
                selectedIndex = info.position;
                beLocation location = (beLocation) lstView.getAdapter().getItem(selectedIndex);
                if (item.getItemId() == 20) {
                    JSONObject params = new JSONObject();
                    params.put("Entity", enumEntities.Locations.getValue());
                    params.put("LocationGUID", location.GUID);
                    params.put("LocationTypeGUID", location.LocationTypeGUID);

                    Intent intent = new Intent(getActivity(), LocationsForm.class);
                    intent.putExtra("JSONParams", params.toString());
                    startActivityForResult(intent, enumActivities.Locations.getValue());
                } else if (item.getItemId() == 30) {
                    btnShowMap_Click(location, enumMapActions.PAINT_MARKER);
                } else if (item.getItemId() == 40) {
                    btnShowMap_Click(location, enumMapActions.DRIVING_DIRECTIONS);
                }
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onContextItemSelected");
            }
            return true;
        }

        /**
         * Asks for a location type in a spinner dialog, then opens LocationsForm to create a
         * location of that type; the form's NEWRECORD result adds the row in onActivityResult.
         */
        private void btnAddLocation_Click() {
            try {
                View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_spinner, (ViewGroup)getActivity().findViewById(R.id.dialog_layout_root));
                TextView message = (TextView)layout.findViewById(R.id.tbxMsg);
                final Spinner spnItems = (Spinner)layout.findViewById(R.id.spnItems);
                message.setText(getString(R.string.locationtype_msg_choose));

                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.title_choose_locationtype));

                int iCompanyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");

                brLocations brLocations = new brLocations();
                // Location types load synchronously for the Registry's company before the dialog
                // is shown.
                ArrayList<beLocationType> locationTypes = brLocations.GetLocationTypes(iCompanyID);

                final ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(getActivity(), R.layout.spinner_item, new ArrayList<>()) {
                    @Override
                    protected void LoadItemView(View itemView, Object o, int position) {
                        final beLocationType type = (beLocationType)o;
                        final TextView title = (TextView)itemView.findViewById(R.id.tvw_spinner_item);
                        if (title != null) title.setText(type.Name);
                    }

                    @Override
                    protected void LoadDropDownView(View itemView, Object o) {
                        final beLocationType type = (beLocationType)o;
                        final TextView title = (TextView)itemView.findViewById(R.id.tvw_spinner_drowdown_item);
                        if (title != null) title.setText(type.Name);
                    }
                };
                adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                spnItems.setAdapter(adapter);
                adapter.items.addAll(locationTypes);
                adapter.notifyDataSetChanged();
                builder.setView(layout);
                builder.setPositiveButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            alertDialog.dismiss();

                            // Uses whatever type the spinner currently shows, position 0 unless
                            // the user changed it.
                            beLocationType selectedLocationType = (beLocationType)adapter.getItem(spnItems.getSelectedItemPosition());
                            JSONObject params = new JSONObject();
                            params.put("Entity", enumEntities.Locations.getValue());
                            params.put("LocationTypeGUID", selectedLocationType.GUID);

                            Intent intent = new Intent(getActivity(), LocationsForm.class);
                            intent.putExtra("JSONParams", params.toString());
                            startActivityForResult(intent, enumActivities.Locations.getValue());
                        } catch (Exception ex) {
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Stored in the shared static alertDialog so the Continue handler can dismiss it.
                alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnAddLocation_Click");
            }
        }

        /**
         * Hands the location to the registered map engine as JSON with coordinates, full address
         * and the requested action, such as PAINT_MARKER or DRIVING_DIRECTIONS. Returns without
         * effect when maps are disabled or no engine is registered; a location without an Address
         * fails inside the try and is published.
         */
        public void btnShowMap_Click(beLocation location, enumMapActions action) {
            try {
                if (!GpsAgent.Settings.MapsEnabled) return;

                ICoreMaps mapPlugin = Registry.GetInstance().GetMapPlugin().GetMapEngine();
                if (mapPlugin == null) return;

                JSONObject params = new JSONObject();
                params.put("Name", location.Name);
                params.put("Latitude", location.Address.Latitude);
                params.put("Longitude", location.Address.Longitude);
                params.put("FullAddress", location.Address.GetFullAddress());
                params.put("Entity", enumEntities.Locations.getValue());
                params.put("EntityGUID", location.GUID);

                params.put("Action", action.getValue());

                mapPlugin.ShowMarker(params);
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMap_Click");
            }
        }
        /**
         * Applies results from the screens this fragment launched. From LocationsForm or
         * Location_Tabs, NEWRECORD appends the created location and UPDATED reloads the row at
         * selectedIndex in place; both then reapply the current search text as the adapter filter.
         * A SELECTED result from AssetsSelector passes its JSONParams on to SurveyForm.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            try {
                Bundle bundle;
                if (requestCode == enumActivities.Locations.getValue() || requestCode == enumActivities.Location_Tabs.getValue()) {
                    if (data != null && (bundle = data.getExtras()) != null) {
                        JSONObject params = new JSONObject(bundle.getString("JSONParams"));
                        brLocations brLocations = new brLocations();
                        // Looks the list up through the activity, so the fragment must be attached
                        // and its layout showing.
                        ListView lstView = (ListView)getActivity().findViewById(R.id.lst);

                        if (resultCode == enumActivityResult.NEWRECORD.getValue()) {
                            // The new row is read back from the database by the GUID returned in
                            // the result.
                            beLocation location = brLocations.GetLocation(params.getString("LocationGUID"));
                            ArrayAdapterFiltered tmpAdapter = (ArrayAdapterFiltered)lstView.getAdapter();
                            tmpAdapter.AddData(location);
                            tmpAdapter.getFilter().filter(searchView.getQuery());
                        } else if (resultCode == enumActivityResult.UPDATED.getValue()) {
                            ArrayAdapterFiltered tmpAdapter = (ArrayAdapterFiltered)lstView.getAdapter();
                            beLocation location = (beLocation)tmpAdapter.getItem(selectedIndex);
                            beLocation newLocation = brLocations.GetLocation(location.GUID);
                            // Updates the existing object in place instead of replacing it, so the
                            // adapter keeps its position and notifyDataSetChanged redraws the row.
                            location.CopyFrom(newLocation);
                            tmpAdapter.notifyDataSetChanged();
                            tmpAdapter.getFilter().filter(searchView.getQuery());
                        }
                    }
                } else if (requestCode == enumActivities.AssetsSelector.getValue()) {
                    if (resultCode == enumActivityResult.SELECTED.getValue()) {
                        if (data != null) bundle = data.getExtras(); else bundle = null;
                        if (bundle != null) {
                            Intent intent = new Intent(getActivity(), SurveyForm.class);
                            JSONObject params = new JSONObject(bundle.getString("JSONParams"));
                            intent.putExtra("JSONParams", params.toString());
                            startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
            } finally {
                // Reset on every return, even after an exception, so a later result does not reuse
                // this position.
                selectedIndex = -1;
            }
        }

        /**
         * Pending debounce timer, or null when no search is waiting; replaced on each query change
         * and cleared after the load starts.
         */
        Timer tmrOpenSearch = null;

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops a pending search and drops any message already posted, so no load starts after
            // the fragment is destroyed.
            if (tmrOpenSearch != null) tmrOpenSearch.cancel();
            openSearchFilter.removeMessages(0);
        }

        /**
         * Created with the fragment, so it uses the Looper of the thread that constructed it; each
         * message cancels the timer and starts a load on that thread.
         */
        Handler openSearchFilter = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (tmrOpenSearch != null) tmrOpenSearch.cancel();
                    RefreshData();
                    tmrOpenSearch = null;
                } catch (Exception ex) {
                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "handleMessage");
                }
                return true;
            }
        });
        /**
         * Timer task that only signals the handler, keeping the AsyncTask start off the timer
         * thread.
         */
        private class RefreshDataWithTimer extends TimerTask {
            @Override
            public void run() {
                openSearchFilter.sendEmptyMessage(0);
            }
        }
    }
}
