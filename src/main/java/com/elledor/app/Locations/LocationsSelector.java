/*
 * Shows the locations of one location type in a list and sends the chosen location on to the asset
 * selector, a survey form or back to the caller. Rows are loaded in pages of 30 by
 * AsyncTask_Locations, which reads the shared offset, limit and dbQuery fields. Search typing
 * restarts a 2000 ms timer whose handler starts a fresh load, and scrolling to the bottom loads
 * the next page. A row can be chosen by a tap or by reading an NFC tag. selectedIndex records the
 * row handed to another screen, and onActivityResult reads it and then clears it.
 */
package com.elledor.app.Locations;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.SurveyForm;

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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Add and edit results come back to this activity through onActivityResult, and survey results are
 * passed on to whoever started it.
 */
public class LocationsSelector extends ActivityGenerics
{
    /**
     * Set in onCreateOptionsMenu, and read by onActivityResult to reapply the current search after
     * a record is added or updated.
     */
    SearchView searchView;

    //region variables

    public String locationTypeGUID = "";

    /**
     * When true, a chosen location first goes to AssetsSelector instead of straight to a survey or
     * back to the caller.
     */
    public boolean hasAsset = false;
    /**
     * Forwarded in jsonParams only when it is not empty.
     */
    public String assetTypeGUID  = "";
    /**
     * Position of the row last handed to another screen, or -1 when none; onActivityResult uses it
     * to patch an updated row and always resets it.
     */
    public int selectedIndex = -1;
    /**
     * When true, a chosen location (or location plus asset) is returned to the caller as a
     * SELECTED result instead of opening SurveyForm.
     */
    boolean selectThenReturn = false;
    /**
     * Parsed from the incoming JSONParams extra; SelectLocation adds keys to this same object and
     * forwards it to the next screen.
     */
    private JSONObject jsonParams;
    /**
     * Rows whose GUID JSONExists finds in this array are drawn with a dark gray background; null
     * means no row is highlighted.
     */
    private JSONArray jsonAddedRecords = null;

    //endregion

    //region scroll
    private boolean userScrolled = false;
    /**
     * Page size for each GetLocations call.
     */
    private int limit = 30;
    /**
     * First row of the next query; 0 makes the result replace the list, and any other value
     * appends to it. For example, after a first page of 30 rows, scrolling to the end sets it to
     * 30 and fetches rows 30 to 59.
     */
    private int offset = 0;
    private String dbQuery = "";
    /**
     * Debounce delay between the last search keystroke or submit and the load it triggers.
     */
    private int tmrRefreshTimeMS = 2000;
    /**
     * Pending debounce timer; each keystroke cancels the previous one so that only the last one
     * fires.
     */
    Timer tmrOpenSearch = null;
    /**
     * The Timer callback runs on its own thread, so it only posts a message here. This handler
     * belongs to the thread that built the activity, and that thread starts the AsyncTask, as
     * AsyncTask requires.
     */
    Handler openSearchFilter = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try
            {
                AsyncTask_Locations task = new AsyncTask_Locations();
                task.execute();
                // Drops the timer that just fired, so the next keystroke creates a fresh one.
                if (tmrOpenSearch != null) tmrOpenSearch.cancel();
                tmrOpenSearch = null;
            }
            catch (Exception ex) {ExceptionsManager.Publish(ex, getClass().getSimpleName(), "handleMessage");}
            // Returning true marks the message as handled.
            return true;
        }
    });
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_selector);
        // Reads the extras, builds the list and starts the first load.
        InitControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // The up arrow is handled by the android.R.id.home case, which finishes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.mnu_options, menu);

            // Items 30 (refresh) and 40 (add) in this submenu are matched by id in
            // onOptionsItemSelected.
            final SubMenu options = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
            options.setIcon(R.drawable.ic_action_overflow);
            options.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem mnuRefresh = options.add(0, 30, 1, getString(com.alvatix.R.string.refresh)); mnuRefresh.setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
            Registry registry = Registry.GetInstance();
            // The label uses the current title, which InitControls may have set to the location
            // type name; the item is enabled only with the "C" permission on LOCATIONS.
            MenuItem mnuAddClient = options.add(0, 40, 2, getString(com.alvatix.R.string.add) + " " + getTitle()); mnuAddClient.setIcon(R.drawable.ic_action_new); mnuAddClient.setEnabled(registry.HasPermissions("LOCATIONS", "C"));

            final MenuItem searchMenuItem = menu.findItem(R.id.search); //find the search menu item
            // Kept in a field so that onActivityResult can reapply the query text to the adapter
            // filter.
            searchView = (SearchView) menu.findItem(R.id.search).getActionView(); //get the search view
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    try
                    {
                        // Paging restarts from the first row only when the text really changed;
                        // identical text keeps the current offset.
                        if (!dbQuery.equals(s)) offset = 0;
                        dbQuery = s;

                        // Cancelling the pending timer makes typing a debounce. For example, with
                        // "a" and then "b" typed 500 ms apart, the timer for "a" is cancelled and
                        // a single load runs 2000 ms after "b".
                        if (tmrOpenSearch != null){
                            tmrOpenSearch.cancel();
                            tmrOpenSearch.purge();
                        }
                        tmrOpenSearch = new Timer();
                        tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                    }
                    catch (Exception ex){ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextChange", false); }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    try
                    {
                        // Submitting goes through the same 2000 ms delay rather than loading at
                        // once, and always reloads from the first row.
                        offset = 0;
                        dbQuery = s;

                        if (tmrOpenSearch != null){
                            tmrOpenSearch.cancel();
                            tmrOpenSearch.purge();
                        }
                        tmrOpenSearch = new Timer();
                        tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                    }
                    catch (Exception ex){ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onQueryTextSubmit", false); }
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus collapses the search box back to its menu icon.
                    if (!hasFocus) {
                        searchMenuItem.collapseActionView();
                    }
                }
            });
        }
        catch (Exception ex){ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false); }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // A manual refresh reloads from row 0, so the result replaces the whole list.
            case 30:
                offset = 0;
                AsyncTask_Locations task = new AsyncTask_Locations();
                task.execute();
                break;

            case 40:
                // Opens the form for a new location of the current type.
                btnAddLocation_Click();
                break;

            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            // Position -1 means the press was not on a row, so no menu is shown.
            if (info.position == -1) return;

            menu.setHeaderTitle(getString(R.string.choose_option));
            // Needs the "U" permission on LOCATIONS; onContextItemSelected does not check the item
            // id, so every context item opens the edit form.
            MenuItem opt1 = menu.add(0, 20, 0, getString(R.string.mnu_item_edit)); opt1.setIcon(android.R.drawable.ic_menu_edit); opt1.setEnabled(Registry.GetInstance().HasPermissions("LOCATIONS", "U"));
        }
        catch (Exception ex){ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateContextMenu"); }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            if (info.position != -1)
            {
                // The pressed row's parent is the ListView; the instanceof check guards the cast
                // before reading its adapter.
                View targetView = (View) info.targetView.getParent();
                if (targetView != null && targetView instanceof ListView)
                {
                    ListView listView = (ListView) targetView;

                    // Remembered so that an UPDATED result can copy fresh data into this exact
                    // adapter item.
                    selectedIndex = info.position;
                    beLocation entity = (beLocation) listView.getAdapter().getItem(selectedIndex);

                    // This local object shadows the jsonParams field, so the edit form gets only
                    // the two GUIDs and the field is left as it was.
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("LocationGUID", entity.GUID);
                    jsonParams.put("LocationTypeGUID", entity.LocationTypeGUID);

                    Intent intent = new Intent(this, LocationsForm.class);
                    intent.putExtra("JSONParams", jsonParams.toString());
                    // The Locations request code routes the form's result to the first branch of
                    // onActivityResult.
                    startActivityForResult(intent, enumActivities.Locations.getValue());
                }
            }
        }
        catch (Exception ex){ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onContextItemSelected"); }
        return true;
    }

    //region Controls
    private void InitControls()
    {
        try
        {
            // Without any extras, every field keeps its default and the title is not changed.
            Bundle b = getIntent().getExtras();
            if (b != null)
            {
                // A missing JSONParams extra gives an empty object, so later put calls have
                // something to write into.
                if (b.containsKey("JSONParams")) jsonParams = new JSONObject(b.getString("JSONParams"));
                else jsonParams = new JSONObject();
                jsonAddedRecords = jsonParams.has("AddedRecords") ? jsonParams.getJSONArray("AddedRecords") : null;

                // Absent keys fall back to an empty GUID, an empty asset type and no asset step.
                locationTypeGUID = b.containsKey("LocationTypeGUID") ? b.getString("LocationTypeGUID") : "";
                assetTypeGUID = b.containsKey("AssetTypeGUID") ? b.getString("AssetTypeGUID") : "";
                hasAsset = b.containsKey("HasAsset") ? b.getBoolean("HasAsset") : false;

                if (b.containsKey("SelectThenReturn")) selectThenReturn = b.getBoolean("SelectThenReturn");

                brLocations brLocations = new brLocations();
                // The screen title becomes the location type name only when brLocations finds that
                // type.
                beLocationType entity = brLocations.GetLocationType(locationTypeGUID);
                if (entity != null )
                {
                    setTitle(entity.Name);
                }
            }

            // The adapter starts empty and is filled by AsyncTask_Locations.onPostExecute.
            ArrayAdapterFiltered adapter = new ArrayAdapterFiltered(this, R.layout.locations_listviewitem, new ArrayList())
            {
                @Override
                protected void LoadItemView(View view, Object item, int position)
                {
                    final beLocation location = (beLocation) item;
                    final TextView txvTitle = (TextView) view.findViewById(R.id.txvTitle);
                    final TextView txvDescription = (TextView) view.findViewById(R.id.txvContent);
                    final TextView tbxQtty = (TextView) view.findViewById(R.id.tbxQtty);
                    final ImageView imgLocation = (ImageView) view.findViewById(R.id.imgIcon);

                    if (txvTitle != null) txvTitle.setText(location.Title);
                    if (txvDescription != null && location.Address != null) txvDescription.setText(location.Address.GetFullAddress());
                    if (tbxQtty != null)
                    {
                        // The answer count badge is shown only for positive counts and is hidden
                        // otherwise.
                        if (location.AnswersQtty > 0)
                        {
                            tbxQtty.setText(String.valueOf(location.AnswersQtty));
                            tbxQtty.setVisibility(View.VISIBLE);
                        }
                        else tbxQtty.setVisibility(View.GONE);
                    }

                    // The listener is cleared first so that a view that showed a mapped location
                    // cannot keep its map click when it is reused for one without coordinates.
                    imgLocation.setOnClickListener(null);
                    imgLocation.setClickable(false);
                    // A latitude or longitude of exactly 0 counts as having no coordinates, so
                    // such a location gets the inverse icon and no map click.
                    if (location.Address != null && location.Address.Latitude != 0 && location.Address.Longitude != 0)
                    {
                        imgLocation.setImageResource(R.drawable.btn_locations_48);
                        if (GpsAgent.Settings.MapsEnabled)
                        {
                            imgLocation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view){
                                    try {
                                        // Returns early when viewClick.Clickable() is false, and
                                        // exceptions from the map call are ignored here.
                                        if (! viewClick.Clickable()) return;
                                        btnShowMap_Click(location);
                                    }catch (Exception ex){}
                                }
                            });
                        }
                    }
                    else imgLocation.setImageResource(R.drawable.btn_locations_48_inv);


                    // Highlights rows whose GUID is in AddedRecords and resets all other rows to
                    // transparent, because the view may have been colored for an earlier item.
                    if (jsonAddedRecords != null && JSONExists(jsonAddedRecords, location.GUID) != -1)
                        view.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    else
                        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                @Override
                protected boolean ContainsString(Object item, CharSequence constraint)
                {
                    boolean res = false;
                    try
                    {
                        beLocation entity = ((beLocation)item);
                        // An item matches when the text from FilterBy contains the constraint; a
                        // null item or any exception counts as no match.
                        if (entity != null) res = entity.FilterBy().contains(constraint);
                    }
                    catch (Exception ex) { }
                    return res;
                }
            };

            ListView lst = (ListView) findViewById(R.id.lst);
            lst.setAdapter(adapter);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int selectedIndex, long id)
                {
                    try
                    {
                        // Returns early when viewClick.Clickable() is false, so the tap is
                        // ignored.
                        if (!viewClick.Clickable()) return;
                        // The parameter has the same name as the field, so the outer instance is
                        // named explicitly.
                        LocationsSelector.this.selectedIndex = selectedIndex;
                        beLocation entity = (beLocation) parent.getAdapter().getItem(selectedIndex);
                        SelectLocation(entity);
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
                    }
                }
            });
            lst.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Only a touch scroll arms paging, so onScroll calls caused by layout or by
                    // the list growing do not load pages by themselves.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) userScrolled = true;
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // The last visible row is the last loaded row. For example, with 30 rows, 22
                    // as the first visible and 8 visible, 22 + 8 = 30, so the next page loads from
                    // offset 30; clearing the flag limits each gesture to one page.
                    if (userScrolled && (firstVisibleItem + visibleItemCount == totalItemCount))
                    {
                        userScrolled = false;
                        offset = totalItemCount;
                        AsyncTask_Locations task = new AsyncTask_Locations();
                        task.execute();
                    }
                }
            });
            // Long presses open the edit menu built in onCreateContextMenu.
            registerForContextMenu(lst);

            // First load with offset 0 and an empty query.
            AsyncTask_Locations task = new AsyncTask_Locations();
            task.execute();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Enables tag detection so that tags reach readTag.
            setNfcDetecting(true);
        }
        catch (Exception ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls"); }
    }

    /**
     * Sends only the type GUID and no LocationGUID; a NEWRECORD result appends the new location to
     * the list in onActivityResult.
     */
    private void btnAddLocation_Click()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("LocationTypeGUID", locationTypeGUID);

            Intent intent = new Intent(this, LocationsForm.class);
            intent.putExtra("JSONParams", jsonObject.toString());
            startActivityForResult(intent, enumActivities.Locations.getValue());
        }
        catch (Exception ex) {}
    }

    /**
     * Writes ent, LocationGUID and LocationName into the shared jsonParams, so a later selection
     * overwrites these keys in the same object. It then chooses the next step: AssetsSelector when
     * hasAsset is true, otherwise a SELECTED result back to the caller when selectThenReturn is
     * true, otherwise SurveyForm.
     */
    protected void SelectLocation(beLocation entity)
    {
        try
        {
            // Any exception, such as a null jsonParams, stops the selection with no message,
            // because the catch below is empty.
            jsonParams.put("ent", enumEntities.Locations.getValue());
            jsonParams.put("LocationGUID", entity.GUID);
            jsonParams.put("LocationName", entity.Name);
            if (!assetTypeGUID.equals("")) jsonParams.put("AssetTypeGUID", assetTypeGUID);

            if (hasAsset)
            {
                Intent intent = new Intent(this, AssetsSelector.class);
                intent.putExtra("JSONParams", jsonParams.toString());
                // The chosen asset comes back to the AssetsSelector branch of onActivityResult.
                startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
            }
            else
            {
                if (selectThenReturn)
                {
                    Intent intent = new Intent();
                    intent.putExtra("JSONParams", jsonParams.toString());
                    // Ends this screen and hands the location to the activity that started it.
                    setResult(enumActivityResult.SELECTED.getValue(), intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(this, SurveyForm.class);
                    intent.putExtra("JSONParams", jsonParams.toString());
                    // A saved survey comes back to the SurveyForm branch, which passes the result
                    // on and finishes this screen.
                    startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                }
            }
        }
        catch (Exception ex) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Stays null when data is missing, which skips every branch that needs the returned
            // JSONParams.
            Bundle b = null;
            if (requestCode == enumActivities.Locations.getValue())
            {
                if (data != null) b = data.getExtras();
                if (b != null)
                {
                    JSONObject jsonObject = new JSONObject(b.getString("JSONParams"));
                    brLocations brLocations = new brLocations();
                    ListView lst = (ListView) findViewById(R.id.lst);
                    // A new location is loaded by GUID and appended, then the current search text
                    // is reapplied so that the new row obeys the visible filter.
                    if (resultCode == enumActivityResult.NEWRECORD.getValue())
                    {
                        beLocation entity = brLocations.GetLocation(jsonObject.getString("LocationGUID"));
                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lst.getAdapter();
                        adapter.AddData(entity);
                        adapter.getFilter().filter(searchView.getQuery());
                    }
                    else if (resultCode == enumActivityResult.UPDATED.getValue())
                    {
                        // Updates the adapter item in place at selectedIndex, which
                        // onContextItemSelected set before opening the form.
                        beLocation entity = brLocations.GetLocation(jsonObject.getString("LocationGUID"));

                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered)lst.getAdapter();
                        ((beLocation)adapter.getItem(selectedIndex)).CopyFrom(entity);
                        adapter.notifyDataSetChanged();
                        adapter.getFilter().filter(searchView.getQuery());
                    }
                }
            }
            else if (requestCode == enumActivities.SurveyForm.getValue())
            {
                // Only a saved survey (new or updated) closes this screen and forwards the result
                // code and JSONParams to the caller; any other result leaves the list open.
                if ((resultCode == enumActivityResult.NEWRECORD.getValue())
                    || (resultCode == enumActivityResult.UPDATED.getValue()))
                {
                    Intent intent = new Intent();
                    if (data != null) b = data.getExtras();
                    if (b != null)
                    {
                        JSONObject jsonObject = new JSONObject(b.getString("JSONParams"));
                        intent.putExtra("JSONParams", jsonObject.toString());
                    }
                    setResult(resultCode, intent);
                    finish();
                }
            }
            else if (requestCode == enumActivities.AssetsSelector.getValue())
            {
                // The asset selector's JSONParams, not this activity's jsonParams, is what gets
                // returned or sent to SurveyForm.
                if (resultCode == enumActivityResult.SELECTED.getValue())
                {
                    if (data != null) b = data.getExtras();
                    if (b != null)
                    {
                        if (selectThenReturn)
                        {
                            Intent intent = new Intent();
                            JSONObject jsonObject = new JSONObject(b.getString("JSONParams"));
                            intent.putExtra("JSONParams", jsonObject.toString());
                            setResult(enumActivityResult.SELECTED.getValue(), intent);
                            finish();
                        }
                        else
                        {
                            Intent intent = new Intent(this, SurveyForm.class);
                            JSONObject jsonObject = new JSONObject(b.getString("JSONParams"));
                            intent.putExtra("JSONParams", jsonObject.toString());
                            startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
        }
        finally
        {
            // Runs even after an exception, so a stale index is never reused by a later result.
            selectedIndex = -1;
        }
    }

    /**
     * Builds the marker parameters and hands them to the map engine; nothing happens when maps are
     * disabled or no engine is registered.
     */
    public void btnShowMap_Click(beLocation location){
        try
        {
            if (GpsAgent.Settings.MapsEnabled){
                // GetMapEngine can return null, and the null check skips the marker in that case.
                ICoreMaps iCoreMaps = Registry.GetInstance().GetMapPlugin().GetMapEngine();
                if (iCoreMaps != null){
                    JSONObject jsonMapParams = new JSONObject();
                    jsonMapParams.put("Name", location.Name);
                    jsonMapParams.put("Latitude", location.Address.Latitude);
                    jsonMapParams.put("Longitude", location.Address.Longitude);
                    jsonMapParams.put("FullAddress", location.Address.GetFullAddress());
                    jsonMapParams.put("Entity", enumEntities.Locations.getValue());
                    jsonMapParams.put("EntityGUID", location.GUID);
                    // PAINT_MARKER tells the map engine to draw one marker for this location.
                    jsonMapParams.put("Action", enumMapActions.PAINT_MARKER.getValue());

                    iCoreMaps.ShowMarker(jsonMapParams);
                }
            }
        }
        catch (Exception ex){ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnShowMap_Click"); }
    }

    /**
     * Shows a message when no tag was read or when the read tag has no NDEF message. Otherwise it
     * acts only on a first record that is an external record with the "com.elledor.app" domain.
     * Its JSON payload must carry an "ent" key; a location "ent" selects the loaded row whose
     * TagUID matches, and any other "ent" shows a message.
     */
    @Override
    protected void readTag(NfcTag nfcTag, NdefMessage[] rawMsgs)
    {
        try
        {
            if (nfcTag != null) // Se detecto una tarjeta
            {
                // Spaces are removed before comparing with TagUID, so a UID read as
                // space-separated groups still matches its stored form.
                String uniqueID = nfcTag.UniqueID.replace(" ", "");
                if (nfcTag.Msg != null) // Se detecto una tarjeta con el formato NDEF
                {
                    // Only the first NDEF record is checked; records of other types or domains are
                    // ignored with no message.
                    if (nfcTag.Msg.get(0) instanceof GenericExternalTypeRecord)
                    {
                        GenericExternalTypeRecord external = (GenericExternalTypeRecord) nfcTag.Msg.get(0);
                        if (external.getDomain().equals("com.elledor.app"))
                        {
                            try
                            {
                                String jsonPayload = new String(external.getData(), Charset.forName("UTF-8"));
                                JSONObject jsonResPayload = new JSONObject(jsonPayload);
                                // A payload without "ent" is ignored with no message.
                                if (jsonResPayload.has("ent"))
                                {
                                    if (jsonResPayload.getInt("ent") == enumEntities.Locations.getValue())
                                    {
                                        //Se recorre la lista de registros en base al TagUID para buscar el índice
                                        ListView lst = (ListView) findViewById(R.id.lst);
                                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                                        // Only items already loaded into the adapter are searched,
                                        // so a location on a page not yet fetched is reported as
                                        // not found.
                                        List<Object> list = adapter.getAllItems();
                                        int selectedIndex = -1;
                                        for (int i = 0; i < list.size(); i++)
                                        {
                                            if (((beLocation) list.get(i)).TagUID.equals(uniqueID))
                                            {
                                                selectedIndex = i;
                                                // Setting i to the list size ends the loop at the
                                                // first match.
                                                i = list.size();
                                            }
                                        }
                                        if (selectedIndex != -1)
                                        {
                                            this.selectedIndex = selectedIndex;
                                            SelectLocation((beLocation) list.get(selectedIndex));
                                        }
                                        else Registry.ShowToast(this.getString(R.string.qrbarcode_notfound_locations), Toast.LENGTH_LONG);
                                    }
                                    else Registry.ShowToast(this.getString(R.string.qrbarcode_unrelated_locations), Toast.LENGTH_LONG);
                                }
                            }
                            catch (Exception ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readTag_1"); }
                        }
                    }
                }
                else Registry.ShowToast(this.getString(R.string.readEmptyMessage), Toast.LENGTH_LONG);
            }
            else Registry.ShowToast(this.getString(R.string.readNonNDEFMessage), Toast.LENGTH_LONG);
        }
        catch (Exception ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "readTag"); }
    }
    //endregion

    //region AsyncTask_Locations
    private class AsyncTask_Locations extends AsyncTask<String, String, ArrayList<beLocation>>
    {
        /**
         * Copy of offset taken when the query runs, so onPostExecute decides between replace and
         * append using the offset this task actually queried, even if offset changed meanwhile.
         */
        private int taskOffset = 0;

        protected void onPreExecute()
        {}
        protected ArrayList<beLocation> doInBackground(String... arg0)
        {
            try
            {
                // Results are limited to the company stored in the registry under CompanyID.
                int companyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
                brLocations brLocations = new brLocations();
                // Snapshot of the shared offset, which the UI thread may change while the query
                // runs.
                taskOffset = offset;
                return brLocations.GetLocations(companyID, locationTypeGUID, limit, taskOffset, dbQuery);
            }
            catch (NullPointerException ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_1"); }
            catch (IllegalAccessException ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_2"); }
            catch (IllegalArgumentException ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_3"); }
            catch (InvocationTargetException ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_4"); }
            catch (Exception ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5"); }
            // A failed load returns null, and onPostExecute then leaves the list as it was.
            return null;
        }
        protected void onProgressUpdate(String... progress)
        {
            try
            {
                super.onProgressUpdate(progress);
            }
            catch (Exception ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onProgressUpdate"); }
        }
        protected void onPostExecute(ArrayList<beLocation> result)
        {
            try
            {
                super.onPostExecute(result);
                if (result != null)
                {
                    ArrayList<Object> locationList = new ArrayList();
                    locationList.addAll(result);

                    ListView lst = (ListView) findViewById(R.id.lst);
                    ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                    // The second argument is true only for a first-page load, which replaces the
                    // list; any other page is appended.
                    adapter.AddData(locationList, taskOffset == 0);
                }
            }
            catch (Exception ex) { ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute"); }
        }
    }
    //endregion

    private class RefreshDataWithTimer extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; sending the message moves the load onto the
            // openSearchFilter handler's thread.
            openSearchFilter.sendEmptyMessage(0);
        }
    }
}
