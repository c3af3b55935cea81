/*
 * Lets the user pick one asset for a location, optionally narrowed to an asset type, and returns
 * the choice to the calling activity as JSON in the result. Rows are loaded in pages of thirty by
 * a background task through brAssets: when the screen opens, when search text has been still for
 * two seconds, on refresh, and when the user scrolls to the last row. The shared offset field
 * decides whether a page replaces the list or is appended to it. An asset can be chosen by tapping
 * a row, by reading an NFC tag or by scanning a code, and the last two look the tag UID up among
 * the rows already loaded. The screen also opens the asset form to add or edit, opens a path
 * selector whose result filters rows by path, and shows a type picker dialog when no type is
 * fixed.
 */
package com.elledor.app.Assets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.beLocation;
import com.elledor.app.Locations.brLocations;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.nfc.NfcTag;
import core.nfc.externaltype.GenericExternalTypeRecord;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsSelector extends ActivityGenerics
{
    /**
     * Location whose assets are listed, read from the JSONParams extra and passed to every load,
     * to the forms and to the path selector. When it is empty, the add and paths menu entries are
     * not created.
     */
    public String                                locationGUID             = "";
    /**
     * Optional asset type that narrows each load and fixes the type for new assets. It is empty
     * when the caller passed none.
     */
    public String                                assetTypeGUID            = "";
    /**
     * Adapter position of the row last chosen or opened for edit, where -1 means none.
     * onActivityResult resets it to -1 after every result, so an UPDATED result edits the row
     * picked just before the form was opened.
     */
    public int                                   selectedIndex            = -1;
    /**
     * PathID chosen in the path selector. Empty means no path filter; otherwise ContainsString
     * keeps only rows whose PathID equals it.
     */
    public String                                selectedPathID           = "";
    /**
     * GUIDs passed in as AddedRecords; rows whose GUID is listed get a gray background. It is null
     * when the caller sent none.
     */
    private JSONArray                            jsonAddedRecords         = null;
    SearchView                                   searchView;
    /**
     * Set only by a touch scroll, so onScroll calls caused by layout or data changes never start a
     * page load. It is cleared as soon as one load starts.
     */
    private boolean                              userScrolled             = false;
    /**
     * Page size sent to each load.
     */
    private int                                  limit                    = 30;
    /**
     * Row where the next load starts; 0 means the result replaces the list. Each task copies it
     * when it is created.
     */
    private int                                  offset                   = 0;
    /**
     * The page load started by scrolling, kept while it runs so that reaching the end again does
     * not start a second load. onPostExecute clears it.
     */
    private AsyncTask_Assets                     pageTask                 = null;
    /**
     * Search text sent to each load, updated from the SearchView listeners.
     */
    private String                               dbQuery                  = "";
    /**
     * Delay in milliseconds between the last search edit and the load it triggers.
     */
    private int                                  tmrRefreshTimeMS         = 2000;
    /**
     * Parameters from the calling activity. SelectAsset adds the chosen asset to this same object
     * and returns it.
     */
    private JSONObject                           jsonParams;
    /**
     * Pending debounce timer, or null when no search load is waiting.
     */
    Timer                                        tmrOpenSearch            = null;

    /**
     * Built while the activity is constructed, so it uses the main thread's looper. The timer
     * fires on its own thread, so RefreshDataWithTimer only posts message 0 here, and the load is
     * started on the main thread, where an AsyncTask must be executed.
     */
    Handler                                      openSearchFilter         = new Handler(new Handler.Callback() {
                                                                              @Override
                                                                              public boolean handleMessage(Message msg) {
                                                                                  try
                                                                                  {
                                                                                      // The new task copies offset now, so the value set
                                                                                      // by the last search edit decides whether the list
                                                                                      // is replaced or extended.
                                                                                      new AsyncTask_Assets().execute();
                                                                                      // The timer has already fired; cancelling ends its
                                                                                      // thread, and null marks that no search load is
                                                                                      // pending.
                                                                                      if (tmrOpenSearch != null) tmrOpenSearch.cancel();
                                                                                      tmrOpenSearch = null;
                                                                                  }
                                                                                  catch (Exception ex)
                                                                                  {
                                                                                      ExceptionsManager.Publish(ex, getClass().getSimpleName(), "handleMessage");
                                                                                  }

                                                                                  return true;
                                                                              }
                                                                          });

    /**
     * One-shot task scheduled by the search listeners after the delay. It only hands off to
     * openSearchFilter.
     */
    private class RefreshDataWithTimer extends TimerTask
    {
        @Override
        public void run()
        {
            openSearchFilter.sendEmptyMessage(0);
        }
    }

    /**
     * The theme is set before super.onCreate and setContentView so the layout inflates with it.
     * InitControls needs the inflated views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(THEME);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assets_selector);

        // Initialize controls
        InitControls();
    }

    /**
     * Builds the action bar: a search view that debounces queries, and an overflow submenu with
     * refresh and scan, plus add and paths only when a location is set. JSONParams is parsed again
     * here for the location. Any failure is published and the method still returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            SubMenu subMenu1;

            // Parameters from the previous activity
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null)
            {
                jsonParams = new JSONObject(bundle.getString("JSONParams"));
                locationGUID = jsonParams.getString("LocationGUID");
            }

            // Shows the up arrow; android.R.id.home in onOptionsItemSelected closes the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Load the menu items
            getMenuInflater().inflate(R.menu.mnu_options, menu);

            final MenuItem searchItem = menu.findItem(R.id.search);
            searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String queryText) {
                    try
                    {
                        // A new query text resets paging. The next load then starts from the first
                        // row and its result replaces the list (AddData gets offset == 0).
                        // The same text again keeps the current offset; a submit always resets it.
                        if (!dbQuery.equals(queryText))
                            offset = 0;

                        dbQuery = queryText;

                        // Each keystroke cancels the waiting timer and schedules a new one, so a
                        // load runs only after 2000 ms without an edit. Typing p, pu, pum and pump
                        // within that time gives a single load, which reads dbQuery as pump when
                        // it runs.
                        if (tmrOpenSearch != null)
                        {
                            tmrOpenSearch.cancel();
                            tmrOpenSearch.purge();
                        }

                        tmrOpenSearch = new Timer();
                        tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextChange", false);
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String queryText) {
                    try
                    {
                        // A submit goes through the same delay instead of loading at once, so a
                        // submit right after typing still gives a single load.
                        offset = 0;

                        dbQuery = queryText;

                        if (tmrOpenSearch != null)
                        {
                            tmrOpenSearch.cancel();
                            tmrOpenSearch.purge();
                        }

                        tmrOpenSearch = new Timer();
                        tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextSubmit", false);
                    }

                    return true;
                }

            });
            // Collapses the search item once the search field loses focus.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        searchItem.collapseActionView();
                }
            });


            // Overflow submenu always shown in the bar. The IDs 20, 30, 40 and 50 given to its
            // entries are the values onOptionsItemSelected switches on, and the third argument
            // sets their order.
            subMenu1 = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
            subMenu1.setIcon(R.drawable.ic_action_overflow);
            subMenu1.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            subMenu1.add(0, 30, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
            subMenu1.add(0, 50, 10, getString(R.string.scantosearh)).setIcon(R.drawable.barcode_48_inverse);

            // Add and paths need a location. Add is always shown here but is disabled without the
            // create permission C on ASSETS.
            if (!locationGUID.equals(""))
            {
                Registry registry = Registry.GetInstance();

                subMenu1.add(0, 40, 2, getString(com.alvatix.R.string.add) + " " + this.getTitle()).setIcon(R.drawable.ic_action_new).setEnabled(registry.HasPermissions("ASSETS", "C"));

                brLocations brL = new brLocations();
                beLocation location = brL.GetLocation(locationGUID);

                // Paths appears only when the location's JSONPaths text is a non-empty JSON array;
                // an empty string is not parsed at all.
                if (!location.JSONPaths.equals("") && new JSONArray(location.JSONPaths).length() > 0)
                    subMenu1.add(0, 20, 1, getString(R.string.paths)).setIcon(R.drawable.ic_action_split);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu");
        }

        return true;
    }

    /**
     * Routes the submenu IDs built in onCreateOptionsMenu: 20 opens the path filter, 30 refreshes,
     * 40 adds an asset and 50 starts a scan search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 20:
                btnFilter_Click();
                return true;
            case 30:
                // Refresh restarts at row 0 so its result replaces the list instead of appending
                // the first page again.
                offset = 0;
                new AsyncTask_Assets().execute();
                return true;
            case 40:
                btnAddAsset_Click();
                return true;
            case 50:
                MetaSearch_Start();
                return true;
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The edit entry is added only for a real row and is disabled without the update permission U
     * on ASSETS. Its ID 20 is handled by onContextItemSelected, apart from the options menu ID 20.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

            if (acmi.position != -1)
            {
                contextMenu.setHeaderTitle(getString(R.string.choose_option));
                contextMenu.add(Menu.NONE, 20, Menu.NONE, getString(R.string.mnu_item_edit)).setIcon(android.R.drawable.ic_menu_edit).setEnabled(Registry.GetInstance().HasPermissions("ASSETS", "U"));
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateContextMenu");
        }
    }

    /**
     * Opens the asset form for the long-pressed row. The row's data is reached through the adapter
     * of its parent ListView, and selectedIndex keeps the position so an UPDATED result in
     * onActivityResult can patch that row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try
        {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // Check if adapter item was selected
            if (acmi.position != -1)
            {
                View parent;
                ListView listView;
                JSONObject jsonObject;

                parent = (View) acmi.targetView.getParent();

                if (parent != null && parent instanceof ListView)
                {
                    listView = (ListView) parent;
                    selectedIndex = acmi.position;
                    beAsset asset = (beAsset) listView.getAdapter().getItem(selectedIndex);

                    jsonObject = new JSONObject();
                    jsonObject.put("AssetGUID", asset.GUID);
                    jsonObject.put("LocationGUID", locationGUID);

                    Intent i = new Intent(this, AssetsForm.class);
                    i.putExtra("JSONParams", jsonObject.toString());
                    startActivityForResult(i, enumActivities.AssetsForm.getValue());
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onContextItemSelected");
        }

        return true;
    }

    /**
     * Reads the caller's parameters, sets the title from the asset type, then wires the list
     * adapter, row click, paging on scroll and the context menu. The delete button clears the path
     * filter, and the first load starts with offset 0.
     */
    private void InitControls()
    {
        try
        {
            beAssetType assetType;
            brAssets brA;

            // Parameters from the previous activity
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null)
            {
                jsonParams = new JSONObject(bundle.getString("JSONParams"));
                locationGUID = jsonParams.getString("LocationGUID");
                // AssetTypeGUID and AddedRecords are optional; missing keys become empty and null,
                // which later mean no type filter and no highlighting.
                assetTypeGUID = jsonParams.has("AssetTypeGUID") ? jsonParams.getString("AssetTypeGUID") : "";
                jsonAddedRecords = jsonParams.has("AddedRecords") ? jsonParams.getJSONArray("AddedRecords") : null;

                brA = new brAssets();
                assetType = brA.GetAssetType(assetTypeGUID);

                // When no asset type is found for the GUID, the title is left unchanged.
                if (assetType != null)
                    setTitle(assetType.Name);
            }

            // Adapter shared by every load, lookup and filter. It starts empty, and AddData fills
            // it.
            final ArrayAdapterFiltered adapter = new ArrayAdapterFiltered(this, R.layout.assets_listviewitem, new ArrayList<Object>())
            {
                @Override
                protected void LoadItemView(View view, Object data, int position) {
                    try
                    {
                        beAsset current = (beAsset) data;

                        TextView txt;
                        txt = (TextView) view.findViewById(R.id.tbxTitle);
                        if (txt != null)
                            txt.setText(current.Title);

                        txt = (TextView) view.findViewById(R.id.tbxContent);
                        if (txt != null)
                            txt.setText(current.AssetTypeName);

                        ImageView imgView = (ImageView) view.findViewById(R.id.imgIcon);

                        // A blue icon marks an asset that has a tag UID, and a white one marks an
                        // asset without.
                        if (imgView != null)
                            // Verifies if its a item with nfc tag or not
                            if (current.TagUID.equals(""))
                                imgView.setImageResource(R.drawable.tag_white_icon);
                            else
                                imgView.setImageResource(R.drawable.tag_blue_icon);

                        // Rows whose GUID is in AddedRecords are grayed, with any JSONExists
                        // result other than -1 counted as found. Setting transparent otherwise
                        // keeps a view that was gray from staying gray for another row.
                        if (jsonAddedRecords != null && JSONExists(jsonAddedRecords, current.GUID) != -1)
                            view.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                        else
                            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    catch (Exception ex) {

                    }
                }

                // A row passes when its FilterBy text contains the constraint and, if a path is
                // selected, its PathID equals selectedPathID. An empty constraint matches every
                // row, so filtering with an empty string applies only the path filter: with
                // selectedPathID P1, only rows with PathID P1 remain.
                @Override
                protected boolean ContainsString(Object data, CharSequence constraint) {
                    boolean filtered = false;

                    try
                    {
                        beAsset currentAsset = (beAsset) data;
                        if (currentAsset != null)
                        {
                            filtered = currentAsset.FilterBy().contains(constraint);
                            if (filtered && !selectedPathID.equals(""))
                                filtered = currentAsset.PathID.equals(selectedPathID);
                        }
                    }
                    catch (Exception ex) {
                    }

                    return filtered;
                }

            };

            ListView listView = (ListView) findViewById(R.id.lst);
            listView.setAdapter(adapter);

            // List view item click event
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        // The click goes ahead only when viewClick.Clickable() allows it; the
                        // tapped row is then returned to the caller at once and the screen closes.
                        if (viewClick.Clickable())
                        {
                            selectedIndex = position;
                            beAsset asset = (beAsset) parent.getAdapter().getItem(position);

                            SelectAsset(asset);
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
                    }
                }
            });

            Button btnDelete = (Button)findViewById(R.id.btnDelete);

            // Clears the path filter. It empties selectedPathID, reapplies the filter with an
            // empty constraint so every loaded row shows again, and hides the bar that showed the
            // path.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedPathID = "";
                    adapter.getFilter().filter("");

                    LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
                    layoutInfo.setVisibility(View.GONE);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                        userScrolled = true;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The next page loads only after a touch scroll, with no page load running,
                    // when the last row is visible. For example, first 20, visible 10 and total 30
                    // meet the test; offset becomes 30, the count of all loaded rows, and that
                    // page is appended.
                    if (userScrolled && pageTask == null && (firstVisibleItem + visibleItemCount) == totalItemCount)
                    {
                        userScrolled = false;

                        offset = adapter.getAllItems().size();
                        pageTask = new AsyncTask_Assets();
                        pageTask.execute();
                    }
                }
            });

            // Establece menu de contexto
            registerForContextMenu(listView);

            // First load. offset is still 0 here, so its result replaces the empty list.
            new AsyncTask_Assets().execute();

            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Permits NFC controls to work there
            setNfcDetecting(true);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    /**
     * Loads one page on a background thread and then, on the main thread, hands it to the shared
     * adapter. A task created with offset 0 replaces the list, and any other offset appends to it.
     */
    private class AsyncTask_Assets extends AsyncTask<String, String, ArrayList<beAsset> > {

        /**
         * Field initializers run in the constructor, so this is offset at the moment of new
         * AsyncTask_Assets(), and later changes to offset do not affect this task. A scroll sets
         * offset to 30 before it builds the task, so the task asks for 30 rows from offset 30.
         */
        private final int startOffset = offset;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected ArrayList<beAsset> doInBackground(String... params)
        {
            // Stays null when any exception is caught below; onPostExecute then leaves the list as
            // it is.
            ArrayList<beAsset> TResult = null;

            try {
                // The company ID from the app-wide registry is passed to the query together with
                // the location, type, page and search text.
                Registry registry = Registry.GetInstance();
                int companyID = registry.GetAttributeAsInt("CompanyID");

                brAssets brA = new brAssets();
                // The offset is taken when the task is created. The other fields are read on the
                // background thread at the moment the task runs, not when it was started.
                TResult = brA.GetAssets(companyID, locationGUID, assetTypeGUID, limit, startOffset, dbQuery);
            } catch (NullPointerException ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_1");
            } catch (IllegalAccessException ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_2");
            } catch (IllegalArgumentException ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_3");
            } catch (InvocationTargetException ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_4");
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5");
            }

            return TResult;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            try
            {
                super.onProgressUpdate(progress);
            }
            catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onProgressUpdate");
            }
        }

        @Override
        protected void onPostExecute(ArrayList<beAsset> list)
        {
            try
            {
                super.onPostExecute(list);

                // Clears pageTask only when this task is the scroll page load, so a refresh or
                // search load that finishes first leaves the marker in place.
                if (pageTask == this)
                    pageTask = null;

                if (list != null) {
                    ListView listView = (ListView) findViewById(R.id.lst);

                    ArrayList<Object> items = new ArrayList<Object>();
                    items.addAll(list);

                    ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
                    // The offset taken when the task was created decides this. The flag is true
                    // only for the first page, which is the case that replaces the items.
                    adapter.AddData(items, startOffset == 0);

                }
            } catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute");
            }
        }

    }

    /**
     * Opens the path selector for this location; its SELECTED result sets selectedPathID in
     * onActivityResult.
     */
    private void btnFilter_Click()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("LocationGUID", locationGUID);

            Intent i = new Intent(this, PathSelector.class);
            i.putExtra("JSONParams", jsonObject.toString());
            startActivityForResult(i, enumActivities.PathSelector.getValue());
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnFilter_Click");
        }
    }

    /**
     * Opens the asset form for a new asset, taking its type in this order: a non-empty
     * BaseListGUID from the caller's parameters, else assetTypeGUID, else a dialog where the user
     * picks one of the company's asset types.
     */
    private void btnAddAsset_Click()
    {
        JSONObject jsonObject;

        try
        {
            if (jsonParams.has("BaseListGUID") && !jsonParams.getString("BaseListGUID").equals(""))
            {
                jsonObject = new JSONObject();
                jsonObject.put("AssetTypeGUID", jsonParams.getString("BaseListGUID"));
                jsonObject.put("LocationGUID", locationGUID);

                Intent i = new Intent(this, AssetsForm.class);
                i.putExtra("JSONParams", jsonObject.toString());
                startActivityForResult(i, enumActivities.AssetsForm.getValue());
            }
            else if (!assetTypeGUID.equals(""))
            {
                jsonObject = new JSONObject();
                jsonObject.put("AssetTypeGUID", assetTypeGUID);
                jsonObject.put("LocationGUID", locationGUID);

                Intent i = new Intent(this, AssetsForm.class);
                i.putExtra("JSONParams", jsonObject.toString());
                startActivityForResult(i, enumActivities.AssetsForm.getValue());
            }
            else
            {
                // Uses a spinner dialog
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_spinner, (ViewGroup) findViewById(R.id.dialog_layout_root));
                TextView msg = (TextView) dialogLayout.findViewById(R.id.tbxMsg);
                final Spinner spnItems = (Spinner) dialogLayout.findViewById(R.id.spnItems);

                msg.setText(getString(R.string.assettype_msg_choose));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.title_choose_assettype));

                Registry registry = Registry.GetInstance();
                int CompanyID = registry.GetAttributeAsInt("CompanyID");

                brAssets brA = new brAssets();
                // All asset types of the company fill the spinner. The adapter is attached before
                // the items are added, so notifyDataSetChanged is what makes them appear.
                ArrayList<beAssetType> assetTypes = brA.GetAssetTypes(CompanyID);

                final ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(this, R.layout.spinner_item, new ArrayList<Object>()) {
                    @Override
                    protected void LoadItemView(View view, Object data, int position) {
                        beAssetType current = (beAssetType) data;
                        TextView txt = (TextView) view.findViewById(R.id.tvw_spinner_item);

                        if (txt != null)
                            txt.setText(current.Name);
                    }

                    @Override
                    protected void LoadDropDownView(View view, Object data) {
                        beAssetType current = (beAssetType) data;
                        TextView txt = (TextView) view.findViewById(R.id.tvw_spinner_drowdown_item);

                        if (txt != null)
                            txt.setText(current.Name);
                    }
                };

                adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);

                spnItems.setAdapter(adapter);
                adapter.items.addAll(assetTypes);
                adapter.notifyDataSetChanged();

                builder.setView(dialogLayout);

                builder.setPositiveButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            // alertDialog holds the dialog created below, assigned before it is
                            // shown, so it is set when this button runs. The type is the spinner's
                            // current selection.
                            alertDialog.dismiss();
                            beAssetType assetType = (beAssetType) adapter.getItem(spnItems.getSelectedItemPosition());

                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("AssetTypeGUID", assetType.GUID);
                            jsonObj.put("LocationGUID", locationGUID);

                            Intent i = new Intent(AssetsSelector.this, AssetsForm.class);
                            i.putExtra("JSONParams", jsonObj.toString());
                            startActivityForResult(i, enumActivities.AssetsForm.getValue());
                        }
                        catch (Exception ex)
                        {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnContinue_Click");
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });

                // Kept in the shared alertDialog field so that the continue handler and
                // readBarCode can dismiss it.
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAddLocation_Click");
        }
    }

    /**
     * Returns the chosen asset: the caller's own parameters plus ent, AssetGUID and AssetName go
     * back as JSONParams with the SELECTED result, and the screen closes.
     */
    protected void SelectAsset(beAsset asset)
    {
        try
        {
            Intent data = new Intent();

            jsonParams.put("ent", enumEntities.Assets.getValue());
            jsonParams.put("AssetGUID", asset.GUID);
            jsonParams.put("AssetName", asset.Name);

            data.putExtra("JSONParams", jsonParams.toString());

            setResult(enumActivityResult.SELECTED.getValue(), data);
            finish();
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Handles an NFC read. A null tag, or a tag without a message, shows a toast. Only a message
     * whose first record is an external record with the app's domain and a JSON payload is checked
     * for an ent key. An ent equal to the Assets value looks the tag up, other ent values show a
     * toast, and tags that fail an earlier check are ignored without a message.
     */
    @Override
    protected void readTag(NfcTag nfcTag, NdefMessage[] ndefMessages)
    {
        String tagUID;
        GenericExternalTypeRecord exRecord;
        JSONObject dataTag;
        int objEnt;

        try
        {
            if (nfcTag != null)
            {
                // Spaces are removed so the UID is compared against TagUID without them, the same
                // stripping the scan paths apply.
                tagUID = nfcTag.UniqueID.replace(" ", "");

                // Verifies the tag has content
                if (nfcTag.Msg != null)
                {
                    // Check that it is a tag written by this app
                    if (nfcTag.Msg.get(0) instanceof GenericExternalTypeRecord)
                    {
                        // Only the first record is inspected. It must be an external record whose
                        // domain is "com.elledor.app" and whose payload is UTF-8 JSON.
                        exRecord = (GenericExternalTypeRecord) nfcTag.Msg.get(0);

                        if (exRecord.getDomain().equals("com.elledor.app"))
                        {
                            try
                            {
                                String smessage = new String(exRecord.getData(), Charset.forName("UTF-8"));
                                dataTag = new JSONObject(smessage);

                                if (dataTag.has("ent"))
                                {
                                    objEnt = dataTag.getInt("ent");

                                    // The lookup uses the tag's UID, not the payload; the payload
                                    // only shows that the tag belongs to an asset.
                                    if (objEnt == enumEntities.Assets.getValue())
                                        SearchAssetByTagUID(tagUID);
                                    else
                                        Registry.ShowToast(getString(R.string.qrbarcode_unrelated_assets), Toast.LENGTH_LONG);
                                }
                            }
                            catch (Exception ex)
                            {
                                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readTag_1");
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
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readTag");
        }
    }

    /**
     * Looks a tag UID up among the loaded rows and, on a match, selects that asset and returns it
     * to the caller. Rows on pages not yet loaded are not searched, so such a tag shows the
     * not-found toast.
     */
    private void SearchAssetByTagUID(String tagUID)
    {
        try
        {
            ListView listView = (ListView) findViewById(R.id.lst);
            int foundIdx = -1;

            ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
            List<Object> assets = adapter.getAllItems();

            // Scans every loaded row, not only the filtered ones. Setting i to the size ends the
            // loop, so the first row whose TagUID matches wins.
            for (int i = 0; i < assets.size(); i++)
                if (((beAsset) assets.get(i)).TagUID.equals(tagUID))
                {
                    foundIdx = i;
                    i = assets.size();
                }

            if (foundIdx != -1)
            {
                selectedIndex = foundIdx;
                SelectAsset((beAsset) assets.get(foundIdx));
            }
            else
                Registry.ShowToast(getString(R.string.qrbarcode_notfound_assets), Toast.LENGTH_LONG);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SearchAssetByTagUID");
        }
    }

    /**
     * Dispatches on the request code. Asset form results update the list, survey form results are
     * passed on to this screen's caller, the path selector sets the path filter, and a scanner
     * result looks up a tag UID.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        JSONObject jsonObject;

        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if (requestCode == enumActivities.AssetsForm.getValue())
            {
                // The form may return without data when it is cancelled
                Bundle bundle = data != null ? data.getExtras() : null;

                if (bundle != null)
                {
                    jsonObject = new JSONObject(bundle.getString("JSONParams"));
                    brAssets brA = new brAssets();
                    ListView listView = (ListView) findViewById(R.id.lst);

                    // The form's JSONParams carry the AssetGUID that is used to reload the saved
                    // asset from storage.
                    if (resultCode == enumActivityResult.NEWRECORD.getValue())
                    {
                        // Adds the new item to the List View
                        beAsset newItem = brA.GetAsset(jsonObject.getString("AssetGUID"));

                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();

                        // Add the new element
                        adapter.AddData(newItem);

                        // Apply the filter again to see if the item should be visible or not
                        adapter.getFilter().filter(searchView.getQuery());
                    }
                    else if (resultCode == enumActivityResult.UPDATED.getValue())
                    {
                        // Refresh the data from the selected item
                        beAsset editItem = brA.GetAsset(jsonObject.getString("AssetGUID"));

                        // Update the matching element in the current items
                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
                        // selectedIndex is the position stored by onContextItemSelected. The row
                        // object is updated in place with CopyFrom, so the adapter keeps the same
                        // object.
                        beAsset curItem = (beAsset) adapter.getItem(selectedIndex);

                        // Update the current item
                        curItem.CopyFrom(editItem);

                        // Refresh the view again
                        adapter.notifyDataSetChanged();

                        // Apply the filter again to see if the item should be visible or not
                        adapter.getFilter().filter(searchView.getQuery());
                    }
                }
            }
            else if (requestCode == enumActivities.SurveyForm.getValue())
            {   // Return Adhoc survey
                // Only NEWRECORD or UPDATED from the survey form closes this screen, passing the
                // same code and the form's JSONParams to this screen's caller; other codes leave
                // it open.
                if (resultCode == enumActivityResult.NEWRECORD.getValue() || resultCode == enumActivityResult.UPDATED.getValue())
                {
                    Bundle extras = null;
                    Intent i = new Intent();

                    if (data != null)
                        extras = data.getExtras();

                    if (extras != null)
                    {
                        JSONObject x = new JSONObject(extras.getString("JSONParams"));
                        i.putExtra("JSONParams", x.toString());
                    }

                    setResult(resultCode, i);
                    finish();
                }
            }
            else if (requestCode == enumActivities.PathSelector.getValue())
            {
                // The path name is shown in the info bar, and the filter is rerun with an empty
                // constraint, which keeps only rows on the chosen path.
                if (resultCode == enumActivityResult.SELECTED.getValue())
                {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        jsonObject = new JSONObject(extras.getString("JSONParams"));
                        TextView lblInfo = (TextView) findViewById(R.id.lblInfo);
                        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);

                        lblInfo.setText(jsonObject.getString("Path"));
                        layoutInfo.setVisibility(View.VISIBLE);

                        selectedPathID = jsonObject.getString("PathID");

                        ListView listView = (ListView) findViewById(R.id.lst);
                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) listView.getAdapter();
                        adapter.getFilter().filter("");
                    }
                }
            }
            else if (requestCode == IntentIntegrator.REQUEST_CODE)
            {
                // The scanner integration parses the result, and its contents are treated as a tag
                // UID with spaces removed, as in readTag.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                if (scanResult != null)
                {
                    String tagUID = scanResult.getContents();
                    if (tagUID != null)
                        SearchAssetByTagUID(tagUID.replace(" ", ""));
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
        }
        finally
        {
            // Runs after every result, handled or not, so selectedIndex never carries over to a
            // later result.
            selectedIndex = -1;

        }

    }

    /**
     * Handles a decoded barcode only while jsonElement is set. When its fty is metasearch, the val
     * text without spaces is looked up as a tag UID. jsonElement is then cleared and any open
     * alertDialog dismissed, whatever the fty.
     */
    @Override
    protected void readBarCode(JSONObject jsonObject)
    {
        try
        {
            if ( jsonObject != null && jsonElement != null)
            {
                // Processes the scanned information
                if ( jsonElement.getString("fty").equals("metasearch") )
                    SearchAssetByTagUID(jsonObject.getString("val").replace(" ", ""));

                // Clear the current element selected
                jsonElement = null;

                // Hides the alert dialog
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readBarCode");
        }
    }

}
