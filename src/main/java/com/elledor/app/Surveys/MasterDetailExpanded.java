/*
 * Shows one survey list's detail rows, held as a JSON array, and lets the user filter, open, add
 * and delete them while keeping the caller informed. InitControls reads the launch parameters,
 * loads the list definition through brSurveys and binds the rows to a JSONAdapterFiltered. Adding
 * goes through btnAdd_Click, which picks a selector screen by the list's entity. onActivityResult
 * rejects a pick that is already a row, then opens MasterDetailForm, whose result appends or
 * replaces a row. Each change calls UpdateParent to broadcast the full row array, and finish
 * returns the same data as the activity result; selectedIndex links an item click to the form
 * result that follows it.
 */
package com.elledor.app.Surveys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.Assets.beAsset;
import com.elledor.app.Assets.brAssets;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Items.ItemsSelector;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;

import core.controls.JSONAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited members not declared here (PARENT_UI_GUID, BROADCAST_ACTION_UPDATES,
 * viewClick, JSONExistsObj, GetJSONTitle, GetTitleFromJSON, setNfcDetecting), so it only works as
 * a subclass of ActivityGenerics.
 */
public class MasterDetailExpanded extends ActivityGenerics  {

    /**
     * Parsed from the "JSONParams" launch extra and read by nearly every method; it is null when
     * the extra is absent, in which case InitControls fails at getJSONArray and the failure is
     * published instead of building the list.
     */
    private JSONObject jsonParams;
    /**
     * Built once in InitControls with the BROADCAST_ACTION_UPDATES action and reused by
     * UpdateParent, where each send puts the same extra keys onto it again.
     */
    private Intent broadcastIntent;
    SearchView searchView;
    /**
     * Index into the adapter's getAllItems array of the row last opened for editing, or -1;
     * onActivityResult reads it for an UPDATED form result and then resets it.
     */
    private int selectedIndex = -1;
    private boolean allowNew = false;
    /**
     * Holds the options submenu built in onCreateOptionsMenu, which the add item is attached to.
     */
    private SubMenu subMenu = null;
    /**
     * When false, add, update and delete are all allowed; when true, the flags mobAdd, mobUpd and
     * mobDel under jsonParams "json" decide, each defaulting to allowed if the key is missing.
     */
    private boolean Scheduled = false;
    /**
     * List definition loaded in InitControls; its Name, GUID, BaseListGUID, Entity,
     * OptionalListDet and JSONDescriptors drive titles, row binding and which add flow runs.
     */
    private beList list = null;

    /**
     * Last result recorded by UpdateParent; finish returns it as the result code and only attaches
     * the rows for NEWRECORD or UPDATED.
     */
    public enumActivityResult activityResult = enumActivityResult.NONE;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout has to be set before InitControls, because InitControls looks up R.id.lst to
        // attach the adapter.
        setContentView(R.layout.masterdetail_expanded);

        InitControls();

    }

    @Override
    public void finish() {

        try {

            // Builds the result returned to the caller, so closing through the home arrow or back
            // still reports changes made here.
            Intent i = new Intent();
            Bundle extras = new Bundle();

            // This flag is sent on every close, whether or not any row changed.
            extras.putBoolean("removeBroadcaster", true);

            if (activityResult.getValue() == enumActivityResult.NEWRECORD.getValue() ||
                    activityResult.getValue() == enumActivityResult.UPDATED.getValue()) {

                // The full array from getAllItems is returned, together with top-level eid, id and
                // fty from jsonParams (not the nested "json" object that item clicks read).
                extras.putString("JSONItems", ((JSONAdapterFiltered)((ListView)findViewById(R.id.lst)).getAdapter()).getAllItems().toString());
                extras.putInt("eid", jsonParams.getInt("eid"));
                extras.putString("id", jsonParams.getString("id"));
                extras.putString("fty", jsonParams.getString("fty"));
                extras.putString("listName", list.Name);

            }

            i.putExtras(extras);
            // setResult must run before super.finish for the caller to receive the code and
            // extras.
            setResult(activityResult.getValue(), i);
            super.finish();

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "finish");
            // On any failure the error is published and the activity still closes; if the failure
            // came before setResult, none of these extras reach the caller.
            super.finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            // Shows the up arrow, whose clicks arrive as android.R.id.home in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getMenuInflater().inflate(R.menu.mnu_options, menu);

            // Creates an overflow-style submenu that is always shown on the action bar and holds
            // the add command.
            SubMenu submenu = menu.addSubMenu(Menu.NONE,Menu.NONE, 1, getString(R.string.menuOptions));
            submenu.setIcon(R.drawable.ic_action_overflow);
            MenuItem mnuSub = submenu.getItem();
            mnuSub.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            subMenu = submenu;

            String title = getTitle() + "";
            // Example: Scheduled true and json {"mobAdd":false} gives false and a disabled item;
            // json without mobAdd gives true; Scheduled false gives true whatever json holds.
            boolean allowAdd = Scheduled ? (!jsonParams.getJSONObject("json").has("mobAdd") ? true : jsonParams.getJSONObject("json").getBoolean("mobAdd")) : true;
            Registry.GetInstance();
            // Item id 40 is the id onOptionsItemSelected maps to btnAdd_Click; its label joins the
            // add string with the current title, which InitControls set to the list name.
            subMenu.add(Menu.NONE, 40, 2, getString(com.alvatix.R.string.add) + " " + title).setIcon(R.drawable.ic_action_new).setEnabled(allowAdd);

            //region Configure the search info and add any event listeners...

            final MenuItem searchMenuItem = menu.findItem(R.id.search);
            // The search action view comes from mnu_options; its listeners below drive the
            // adapter's filter.
            searchView = (SearchView) menu.findItem(R.id.search).getActionView();

            // Typing and submitting both pass the text to the adapter filter, which tests each row
            // with ContainsString; errors while filtering are silently ignored.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {

                    try {

                        ListView list = (ListView) findViewById(R.id.lst);
                        ((JSONAdapterFiltered)list.getAdapter()).getFilter().filter(newText);

                    } catch (Exception ex) { }

                    return true;

                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    try {

                        ListView list = (ListView) findViewById(R.id.lst);
                        ((JSONAdapterFiltered)list.getAdapter()).getFilter().filter(query);

                    } catch (Exception ex) { }

                    return true;

                }

            });

            // Collapses the search action when its text field loses focus, so the search field
            // closes once the user moves away from it.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    try {

                        if (!hasFocus) {

                            try {
                                searchMenuItem.collapseActionView();

                            } catch (Exception ex) {}

                        }

                    } catch (Exception ex) {}

                }

            });

            //endregion

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }

        // Returns true even after a failure, so whatever part of the menu was built is still
        // shown.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 40:
                // Id 40 is the add item created in onCreateOptionsMenu.
                btnAdd_Click();
                break;

            case android.R.id.home:
                // Goes through the overridden finish so the result extras are built.
                finish();
                break;

            default:
                // Any other id is left to the base class, which decides the return value.
                return super.onOptionsItemSelected(item);

        }

        return true;

    }

    /**
     * Called for long presses on the list, which InitControls registers with
     * registerForContextMenu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        try {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            if (info.position != AdapterView.INVALID_POSITION) {

                View vParent = (View) info.targetView.getParent();

                // Only rows whose parent view is a ListView, at a valid position, get the menu.
                if (vParent != null && vParent instanceof ListView) {

                    menu.setHeaderTitle(getString(R.string.choose_option));
                    // Delete is the only item added, and onContextItemSelected does not check the
                    // item id, so any selection there is handled as a delete.
                    MenuItem mnuDeleteRecord = menu.add(Menu.NONE, 20, 0, getString(R.string.mnu_item_delete));
                    mnuDeleteRecord.setIcon(android.R.drawable.ic_menu_delete);
                    // Same rule as the add item, using mobDel: disabled only when Scheduled is
                    // true and json explicitly sets mobDel to false.
                    mnuDeleteRecord.setEnabled(Scheduled ? (!jsonParams.getJSONObject("json").has("mobDel") ? true : jsonParams.getJSONObject("json").getBoolean("mobDel")) : true);

                }

            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateContextMenu");
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if (info.position != AdapterView.INVALID_POSITION) {

                View vParent = (View) info.targetView.getParent();

                if (vParent != null && vParent instanceof ListView) {

                    ListView lst = (ListView) vParent;
                    JSONAdapterFiltered jsonAdapter = (JSONAdapterFiltered) lst.getAdapter();
                    // Removes the row at the position reported by the context menu, then hands the
                    // remaining array back to SetData so the adapter rebuilds from it.
                    jsonAdapter.RemoveData(info.position);
                    jsonAdapter.SetData(jsonAdapter.getAllItems());

                    // A delete is reported as UPDATED, which both broadcasts the rows and makes
                    // finish return them.
                    UpdateParent(enumActivityResult.UPDATED);

                }

            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onContextItemSelected");
        }

        // Returns true even when no row was removed.
        return true;

    }

    // endregion

    private void InitControls() {

        try {

            // Everything below depends on the launch extras; without them no adapter is attached
            // and list stays null.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                //Initialize the JSON Params reference...
                jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;

                //Initialize the Parent UI GUID if it exists...
                PARENT_UI_GUID = extras.containsKey("PARENT_UI_GUID") ? extras.getString("PARENT_UI_GUID") : "";
                // Receivers of BROADCAST_ACTION_UPDATES get the row updates sent by UpdateParent.
                broadcastIntent = new Intent(BROADCAST_ACTION_UPDATES);

                //Initialize general information...
                JSONArray jsonArrayItems = jsonParams.getJSONArray("JsonItems");

                //Set the allow new flag...
                boolean allowNew = Scheduled ? (!jsonParams.getJSONObject("json").has("mobAdd") ? true : jsonParams.getJSONObject("json").getBoolean("mobAdd")) : true;

                //Set the allow edit flag...
                boolean allowEdit = Scheduled ? (!jsonParams.getJSONObject("json").has("mobUpd") ? true : jsonParams.getJSONObject("json").getBoolean("mobUpd")) : true;

                //If the form is to be set to add...
                boolean AddNew = jsonParams.has("AddNew") ? jsonParams.getBoolean("AddNew") : false;

                brSurveys brSurveys = new brSurveys();
                // The list definition is fetched by the "lst" value under json, or by an empty
                // GUID when that key is missing.
                String BaseListGUID = jsonParams.getJSONObject("json").has("lst") ? jsonParams.getJSONObject("json").getString("lst") : "";
                list = jsonParams.has("ParentGUID") ? brSurveys.GetList(BaseListGUID) : brSurveys.GetList(BaseListGUID);
                // An empty JSONProperties string becomes an empty object, so every default below
                // applies: opt "0", entity Lists and an empty base list.
                JSONObject jsonProps = list.JSONProperties.equals("") ? new JSONObject() : new JSONObject(list.JSONProperties);
                String strOpt = jsonProps.has("opt") ? jsonProps.getString("opt") : "0";
                // Only the exact string "1" marks the list optional; btnAdd_Click then sends
                // AllowOther to the next screen.
                list.OptionalListDet = strOpt.equals("1") ? true : false;
                // The entity selects the add flow in btnAdd_Click: Assets, Items, Locations, or
                // the plain list path for Lists and anything else.
                list.Entity = jsonProps.has("ent") ? enumEntities.fromInteger(jsonProps.getInt("ent")) : enumEntities.Lists;
                // Overwrites BaseListGUID with the properties' own "lst", which differs from the
                // local BaseListGUID used to fetch the list and is what the add flow filters
                // selectors by.
                list.BaseListGUID = jsonProps.has("lst") ? jsonProps.getString("lst") : "";

                //Set the title...
                setTitle(list.Name);

                // The anonymous adapter supplies row binding and the search match test; both read
                // the list field, so list must be loaded before the adapter is created.
                JSONAdapterFiltered adapter = new JSONAdapterFiltered(MasterDetailExpanded.this, R.layout.template_listitem, jsonArrayItems) {

                    @Override
                    protected void LoadItemView(View view, JSONObject jsonObject, int position) {

                        try {

                            TextView tbxTitle = (TextView) view.findViewById(R.id.tbxTitle);
                            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

                            if (tbxTitle != null) {

                                JSONArray jsonTitle = jsonObject.getJSONArray("JSONTitle");

                                // A row with an empty JSONTitle gets one built from its Name, the
                                // list descriptors and its JSONValues, and the result is stored
                                // back on the row so later binds reuse it.
                                if (jsonTitle.length() == 0 && !list.JSONDescriptors.equals("")) {

                                    jsonTitle = GetJSONTitle(jsonObject.getString("Name"), new JSONArray(list.JSONDescriptors), jsonObject.getJSONArray("JSONValues"));
                                    jsonObject.put("JSONTitle", jsonTitle);

                                }

                                // The title string is parsed as HTML, so markup in it is rendered
                                // rather than shown as text.
                                tbxTitle.setText(Html.fromHtml(GetTitleFromJSON(jsonObject.getString("Name"), jsonTitle)));

                            }

                            if (imgIcon != null) {

                                //Show a blue tag when the item has a tag UID...
                                if (jsonObject.has("TagUID") && !jsonObject.getString("TagUID").equals("")) {

                                    // A non-empty TagUID shows the blue tag; onActivityResult
                                    // copies TagUID from the chosen asset onto rows.
                                    imgIcon.setImageResource(R.drawable.tag_blue_icon);

                                } else {

                                    imgIcon.setImageResource(R.drawable.tag_white_icon);

                                }

                            }

                            // Stripes by the position passed in: positions 0, 2 and 4 get the
                            // alternate colour, 1 and 3 are transparent.
                            if (position % 2 == 0) {

                                view.setBackgroundColor(getResources().getColor(com.alvatix.R.color.listitem_alternate));

                            } else {

                                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                            }

                        } catch (Exception ex) {
                            // A failure here is published and the row keeps whatever was set
                            // before the error.
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Control_MasterDetail.LoadItemView");
                        }

                    }

                    // Match test used by the filter: the row's Name is lowercased and searched for
                    // the constraint, e.g. Name "Pump A" with "pump" matches; a row without Name
                    // never matches.
                    @Override
                    protected boolean ContainsString(JSONObject jsonObject, CharSequence constraint) {

                        boolean returnValue = false;

                        //Check to see if the item contains the string...
                        try {

                            returnValue = jsonObject.getString("Name").toLowerCase().contains(constraint);

                        } catch (Exception ex) { }

                        return returnValue;

                    }

                };

                // Final so the click listener can capture it.
                final ListView lst = (ListView) findViewById(R.id.lst);
                lst.setAdapter(adapter);

                lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {

                            // No form opens for a tap when viewClick.Clickable() returns false.
                            if (!viewClick.Clickable()) {
                                return;
                            }

                            selectedIndex = position;

                            JSONObject jsonItem = adapter.getItem(position);
                            // Replaces the clicked position with the row's index in getAllItems,
                            // found by GUID, because onActivityResult edits that array; e.g. a
                            // filter showing only the third row gives position 0 but index 2.
                            selectedIndex = JSONExistsObj(adapter.getAllItems(), "GUID", jsonItem.getString("GUID"));
                            // Context for the form is put onto the object returned by getItem
                            // before it is serialized: fty, eid and id come from the nested json
                            // object, while LocationGUID is a required top-level key.
                            JSONObject json = jsonParams.getJSONObject("json");
                            jsonItem.put("fty", json.getString("fty"));
                            jsonItem.put("eid", json.getString("eid"));
                            jsonItem.put("id", json.getString("id"));
                            jsonItem.put("LocationGUID", jsonParams.getString("LocationGUID"));
                            jsonItem.put("MasterListGUID", list.GUID);
                            jsonItem.put("MasterListDetGUID", jsonItem.getString("GUID"));
                            jsonItem.put("BaseListGUID", list.BaseListGUID);
                            // The form is marked read-only when updates are not allowed by the
                            // mobUpd rule.
                            jsonItem.put("ReadOnly", !allowEdit);
                            jsonItem.put("ent", list.Entity.getValue());

                            if (jsonParams.has("LinkedAnswerGUID")) {
                                jsonItem.put("LinkedAnswerGUID", jsonParams.getString("LinkedAnswerGUID"));
                            }

                            Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);
                            i.putExtra("JSONParams", jsonItem.toString());
                            // The form's result returns through onActivityResult under the
                            // MasterDetailForm request code.
                            startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
                        }

                    }

                });

                // Enables the long-press delete menu on the rows.
                registerForContextMenu(lst);
                // The soft keyboard stays hidden when the screen opens.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                //Set the screen to allow NFC detection...
                setNfcDetecting(true);

                //If the form is to be reopen for addition...
                if (AddNew) {
                    // Runs last because the add flow reads list and the adapter, both set up
                    // above.
                    btnAdd_Click();
                }

            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }

    }

    /**
     * Collects ListDetGUID of every row in getAllItems so selectors receive the records already
     * added; a row lacking that key throws, ending the loop and returning only the GUIDs gathered
     * before it.
     */
    private JSONArray GetAddedGUIDs() {

        JSONArray arrAdded = new JSONArray();

        try {

            ListView lst = (ListView) findViewById(R.id.lst);
            JSONArray arrAll = ((JSONAdapterFiltered)lst.getAdapter()).getAllItems();

            for (int i = 0; i < arrAll.length(); i++) {
                arrAdded.put(arrAll.getJSONObject(i).getString("ListDetGUID"));
            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "GetAddedGUIDs");
        }

        return arrAdded;
    }

    private void btnAdd_Click() {

        try {

            // The local jsonParams is a fresh object for the next screen; this.jsonParams is the
            // screen's own parameter set it copies from.
            JSONObject jsonParams = new JSONObject();

            if (this.jsonParams.has("LinkedAnswerGUID")) {
                jsonParams.put("LinkedAnswerGUID", this.jsonParams.getString("LinkedAnswerGUID"));
            }

            jsonParams.put("MasterListGUID", list.GUID);
            jsonParams.put("BaseListGUID", list.BaseListGUID);
            // Sends the GUIDs already present as rows under "AddedRecords".
            jsonParams.put("AddedRecords", GetAddedGUIDs());

            if (this.jsonParams.has("ParentGUID")) {
                jsonParams.put("ParentGUID", this.jsonParams.getString("ParentGUID"));
            }

            if (this.jsonParams.has("jsonfields")) {
                jsonParams.put("jsonfields", this.jsonParams.get("jsonfields"));
            }

            if (list.OptionalListDet) {
                jsonParams.put("AllowOther", true);
            }

            // The nested json object and top-level LocationGUID and AssetGUID are required here;
            // if any is missing the add is abandoned and the exception published.
            JSONObject json = this.jsonParams.getJSONObject("json");

            jsonParams.put("fty", json.getString("fty"));
            jsonParams.put("eid", json.getString("eid"));
            jsonParams.put("id", json.getString("id"));
            jsonParams.put("LocationGUID", this.jsonParams.getString("LocationGUID"));

            // A non-empty AssetGUID means an asset is already fixed for this screen and is passed
            // on.
            if (!this.jsonParams.getString("AssetGUID").equals("")) {
                jsonParams.put("AssetGUID", this.jsonParams.getString("AssetGUID"));
            }

            // Each entity branch starts a different selector, and onActivityResult handles its
            // answer by request code before the form opens.
            if (list.Entity == enumEntities.Assets) {

                if (this.jsonParams.has("LocationGUID") && !this.jsonParams.getString("LocationGUID").equals("")) {

                    // With a location but no fixed asset, the asset selector is filtered by the
                    // list's base list as asset type.
                    if (this.jsonParams.getString("AssetGUID").equals("")) {

                        jsonParams.put("ent", enumEntities.Assets.getValue());
                        jsonParams.put("AssetTypeGUID", list.BaseListGUID);

                        Intent i = new Intent(MasterDetailExpanded.this, AssetsSelector.class);
                        i.putExtra("JSONParams", jsonParams.toString());
                        startActivityForResult(i, enumActivities.AssetsSelector.getValue());

                    } else {

                        Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);
                        // With a fixed asset the selector is skipped: the field's own parameters
                        // gain ListDetGUID and ListDetName from the asset and go straight to the
                        // form, and these keys stay on the field for later adds.
                        beAsset beAsset = new brAssets().GetAsset(this.jsonParams.getString("AssetGUID"));

                        this.jsonParams.remove("AssetName");
                        this.jsonParams.put("ListDetGUID", this.jsonParams.getString("AssetGUID"));
                        this.jsonParams.put("ListDetName", beAsset.Name);

                        i.putExtra("JSONParams", this.jsonParams.toString());
                        startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                    }

                } else {

                    jsonParams.put("ent", enumEntities.Assets.getValue());
                    jsonParams.put("AssetTypeGUID", list.BaseListGUID);

                    // Without a location the locations selector is opened for an asset pick, under
                    // the AssetsSelector request code, so its answer is handled by the asset
                    // branch of onActivityResult.
                    Intent i = new Intent(MasterDetailExpanded.this, LocationsSelector.class);
                    i.putExtra("JSONParams", jsonParams.toString());
                    i.putExtra("SelectThenReturn", true);
                    i.putExtra("HasAsset", true);
                    startActivityForResult(i, enumActivities.AssetsSelector.getValue());

                }

            } else if (list.Entity == enumEntities.Items) {

                jsonParams.put("ent", enumEntities.Items.getValue());

                Intent i = new Intent(MasterDetailExpanded.this, ItemsSelector.class);
                i.putExtra("JSONParams", jsonParams.toString());
                // Its answer arrives with ItemGUID and ItemName, which onActivityResult maps to
                // ListDetGUID and ListDetName.
                startActivityForResult(i, enumActivities.ItemsSelector.getValue());

            } else if (list.Entity == enumEntities.Locations) {

                jsonParams.put("ent", enumEntities.Locations.getValue());

                Intent i = new Intent(MasterDetailExpanded.this, LocationsSelector.class);
                i.putExtra("JSONParams", jsonParams.toString());
                i.putExtra("SelectThenReturn", true);
                i.putExtra("LocationTypeGUID", list.BaseListGUID);
                // The locations selector is limited to the list's base list as location type and
                // returns as soon as one is chosen.
                startActivityForResult(i, enumActivities.LocationsSelector.getValue());

            } else {

                // A list with no base list has nothing to select from, so a blank form opens with
                // empty ListDetGUID and ListDetName.
                if (list.BaseListGUID.equals("")) {

                    jsonParams.put("ListDetGUID", "");
                    jsonParams.put("ListDetName", "");

                    Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);
                    i.putExtra("JSONParams", jsonParams.toString());
                    startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                } else {

                    jsonParams.put("ent", enumEntities.Lists.getValue());

                    Intent i = new Intent(MasterDetailExpanded.this, ListDetSelector.class);
                    i.putExtra("JSONParams", jsonParams.toString());
                    // The chosen list detail comes back through the ListDetSelector branch of
                    // onActivityResult.
                    startActivityForResult(i, enumActivities.ListDetSelector.getValue());

                }

            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAdd_Click");
        }

    }

    /**
     * Records the result and, only for NEWRECORD or UPDATED, broadcasts the full row array with
     * the routing keys; every caller shown here passes UPDATED.
     */
    private void UpdateParent(enumActivityResult activityResult) {

        try {

            //Update the last activity result variable...
            this.activityResult = activityResult;

            if (this.activityResult.getValue() == enumActivityResult.NEWRECORD.getValue() ||
                    this.activityResult.getValue() == enumActivityResult.UPDATED.getValue()) {

                Bundle extras = new Bundle();

                extras.putString("JSONItems", ((JSONAdapterFiltered)((ListView)findViewById(R.id.lst)).getAdapter()).getAllItems().toString());
                // eid, id and fty are read from the top level of jsonParams; a missing or
                // non-integer eid throws, the error is published and no broadcast is sent.
                extras.putInt("eid", jsonParams.getInt("eid"));
                extras.putString("id", jsonParams.getString("id"));
                extras.putString("fty", jsonParams.getString("fty"));
                extras.putString("listName", list.Name);
                // PARENT_UI_GUID, REQUEST_CODE and RESULT_CODE are added only to the broadcast,
                // not to the finish result.
                extras.putString("PARENT_UI_GUID", PARENT_UI_GUID);
                extras.putInt("REQUEST_CODE", enumActivities.MasterDetail_Expanded.getValue());
                extras.putInt("RESULT_CODE", this.activityResult.getValue());

                broadcastIntent.putExtras(extras);
                sendBroadcast(broadcastIntent);

            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "UpdateParent");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        try {

            Bundle extras = intent != null ? intent.getExtras() : null;

            // A result without extras changes nothing, though the finally block still resets
            // selectedIndex.
            if (extras == null) {
                return;
            }

            if (requestCode == enumActivities.MasterDetailForm.getValue()) {

                // Every branch expects the answering screen to return its parameters as a
                // "JSONParams" string with an integer eid.
                JSONObject jsonObjectParams = new JSONObject(extras.getString("JSONParams"));
                int eid = jsonObjectParams.getInt("eid");

                // A new record becomes a new row appended to the end of the full array, with its
                // GUID taken from MasterListDetGUID and its Name from ListDetName.
                if (resultCode == enumActivityResult.NEWRECORD.getValue()) {

                    ListView lst = (ListView) findViewById(R.id.lst);
                    JSONAdapterFiltered jsonAdapter = (JSONAdapterFiltered) lst.getAdapter();
                    JSONArray jsonArray = jsonAdapter.getAllItems();

                    JSONObject jsonObjectItem = new JSONObject();
                    jsonObjectItem.put("GUID", jsonObjectParams.getString("MasterListDetGUID"));
                    jsonObjectItem.put("Name", jsonObjectParams.getString("ListDetName"));
                    jsonObjectItem.put("JSONValues", jsonObjectParams.getJSONArray("JSONValues"));
                    jsonObjectItem.put("ListDetGUID", jsonObjectParams.getString("ListDetGUID"));
                    jsonObjectItem.put("ListDetName", jsonObjectParams.getString("ListDetName"));
                    jsonObjectItem.put("MetaSearch", jsonObjectParams.getJSONArray("MetaSearch"));
                    jsonObjectItem.put("BaseListGUID", jsonObjectParams.getString("BaseListGUID"));
                    jsonObjectItem.put("MasterListGUID", jsonObjectParams.getString("MasterListGUID"));
                    jsonObjectItem.put("JSONTitle", jsonObjectParams.getJSONArray("JSONTitle"));

                    if (jsonObjectParams.has("AssetGUID")) {

                        jsonObjectItem.put("AssetGUID", jsonObjectParams.getString("AssetGUID"));

                        // The asset is looked up only to copy its TagUID, which makes the row show
                        // the blue tag.
                        beAsset beAsset = new brAssets().GetAsset(jsonObjectParams.getString("AssetGUID"));

                        if (beAsset != null) {
                            jsonObjectItem.put("TagUID", beAsset.TagUID);
                        }

                    }

                    // Rows added or changed here carry Updated true, and that flag is part of
                    // every array broadcast or returned.
                    jsonObjectItem.put("Updated", true);
                    jsonArray.put(jsonObjectItem);

                    jsonAdapter.SetData(jsonArray);
                    // A new row is broadcast as UPDATED, not NEWRECORD.
                    UpdateParent(enumActivityResult.UPDATED);

                } else if (resultCode == enumActivityResult.UPDATED.getValue()) {

                    //Get the updated information...
                    ListView lst = (ListView) findViewById(R.id.lst);
                    JSONAdapterFiltered jsonAdapter = (JSONAdapterFiltered) lst.getAdapter();
                    JSONArray jsonArray = jsonAdapter.getAllItems();
                    // Uses the index stored by the item click; when it is still -1, getJSONObject
                    // throws and the form's changes are dropped with the error published.
                    JSONObject jsonObject = jsonArray.getJSONObject(selectedIndex);

                    //Replace all values of the item...
                    jsonObject.put("Name", jsonObjectParams.getString("ListDetName"));
                    jsonObject.put("JSONValues", jsonObjectParams.getJSONArray("JSONValues"));
                    jsonObject.put("ListDetGUID", jsonObjectParams.getString("ListDetGUID"));
                    jsonObject.put("ListDetName", jsonObjectParams.getString("ListDetName"));
                    jsonObject.put("MetaSearch", jsonObjectParams.getJSONArray("MetaSearch"));
                    jsonObject.put("JSONTitle", jsonObjectParams.getJSONArray("JSONTitle"));

                    if (jsonObjectParams.has("AssetGUID")) {

                        jsonObject.put("AssetGUID", jsonObjectParams.getString("AssetGUID"));

                        beAsset beAsset = new brAssets().GetAsset(jsonObjectParams.getString("AssetGUID"));

                        if (beAsset != null) {
                            jsonObject.put("TagUID", beAsset.TagUID);
                        }

                    }

                    //Mark the item as updated...
                    jsonObject.put("Updated", true);

                    //Substitute the new object in the array...
                    jsonAdapter.SetData(jsonArray);

                    //Announce that the parent was updated...
                    UpdateParent(enumActivityResult.UPDATED);

                }

            } else if (requestCode == enumActivities.ListDetSelector.getValue()) {

                // Any fty other than "masterdetail" makes a successful pick do nothing.
                JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
                int eid = jsonParams.getInt("eid");

                if (resultCode == enumActivityResult.SELECTED.getValue()) {

                    String ListDetGUID = jsonParams.getString("ListDetGUID");
                    String ListDetName = jsonParams.getString("ListDetName");

                    if (jsonParams.getString("fty").equals("masterdetail")) {

                        ListView lstForm = (ListView) findViewById(R.id.lst);
                        JSONArray arrItems = ((JSONAdapterFiltered) lstForm.getAdapter()).getAllItems();
                        // A free-text "other" entry (empty GUID), or a GUID that no existing row
                        // has as ListDetGUID, opens the form; otherwise a toast names the duplicate.
                        boolean blnValid = ListDetGUID.equals("") || JSONExistsObj(arrItems, "ListDetGUID", ListDetGUID) == -1;

                        if (blnValid) {

                            Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);
                            i.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                        } else {

                            // The message's [@ItemName] placeholder is replaced by the picked
                            // name, and no form opens.
                            Registry.ShowToast(getString(R.string.masterdetail_exists_item).replace("[@ItemName]", ListDetName), 1);

                        }

                    }

                }

            } else if (requestCode == enumActivities.AssetsSelector.getValue()) {

                JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
                int eid = jsonParams.getInt("eid");

                if (resultCode == enumActivityResult.SELECTED.getValue()) {

                    String AssetGUID = jsonParams.getString("AssetGUID");
                    String AssetName = jsonParams.getString("AssetName");

                    if (jsonParams.getString("fty").equals("masterdetail")) {

                        ListView lstForm = (ListView) findViewById(R.id.lst);
                        JSONArray arrItems = ((JSONAdapterFiltered) lstForm.getAdapter()).getAllItems();
                        // Picked assets are checked against ListDetGUID because that is where the
                        // asset's GUID is stored once it becomes a row.
                        boolean blnValid = JSONExistsObj(arrItems, "ListDetGUID", AssetGUID) == -1;

                        if (blnValid) {

                            Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);
                            // AssetName is removed and its values become ListDetGUID and
                            // ListDetName; AssetGUID stays in the parameters, so a form result
                            // that carries it makes the row store AssetGUID and TagUID.
                            jsonParams.remove("AssetName");
                            jsonParams.put("ListDetGUID", AssetGUID);
                            jsonParams.put("ListDetName", AssetName);

                            i.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                        } else {

                            Registry.ShowToast(getString(R.string.masterdetail_exists_item).replace("[@ItemName]", AssetName), 1);

                        }

                    }

                }

            } else if (requestCode == enumActivities.ItemsSelector.getValue()) {

                JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
                int eid = jsonParams.getInt("eid");

                if (resultCode == enumActivityResult.SELECTED.getValue()) {

                    String ItemGUID = jsonParams.getString("ItemGUID");
                    String ItemName = jsonParams.getString("ItemName");

                    if (jsonParams.getString("fty").equals("masterdetail")) {

                        ListView lstForm = (ListView) findViewById(R.id.lst);
                        JSONArray arrItems = ((JSONAdapterFiltered) lstForm.getAdapter()).getAllItems();
                        // Same duplicate rule as for assets: an item whose GUID already appears as
                        // some row's ListDetGUID only produces the toast.
                        boolean blnValid = JSONExistsObj(arrItems, "ListDetGUID", ItemGUID) == -1;

                        if (blnValid) {

                            Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);
                            // ItemName is removed and the item becomes the form's ListDetGUID and
                            // ListDetName.
                            jsonParams.remove("ItemName");
                            jsonParams.put("ListDetGUID", ItemGUID);
                            jsonParams.put("ListDetName", ItemName);

                            i.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                        } else {

                            Registry.ShowToast(getString(R.string.masterdetail_exists_item).replace("[@ItemName]", ItemName), 1);

                        }

                    }

                }

            } else if (requestCode == enumActivities.LocationsSelector.getValue()) {

                JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
                int eid = jsonParams.getInt("eid");

                if (resultCode == enumActivityResult.SELECTED.getValue()) {

                    String LocationGUID = jsonParams.getString("LocationGUID");
                    String LocationName = jsonParams.getString("LocationName");

                    if (jsonParams.getString("fty").equals("masterdetail")) {

                        ListView lstForm = (ListView) findViewById(R.id.lst);
                        JSONArray arrItems = ((JSONAdapterFiltered) lstForm.getAdapter()).getAllItems();
                        // Same duplicate rule, comparing the picked location's GUID with each
                        // row's ListDetGUID.
                        boolean blnValid = JSONExistsObj(arrItems, "ListDetGUID", LocationGUID) == -1;

                        if (blnValid) {

                            Intent i = new Intent(MasterDetailExpanded.this, MasterDetailForm.class);

                            // The location's GUID and name become the form's ListDetGUID and
                            // ListDetName.
                            jsonParams.put("ListDetGUID", LocationGUID);
                            jsonParams.put("ListDetName", LocationName);

                            i.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(i, enumActivities.MasterDetailForm.getValue());

                        } else {

                            Registry.ShowToast(getString(R.string.masterdetail_exists_item).replace("[@ItemName]", LocationName), 1);

                        }

                    }

                }

            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult, errorCode: " + String.valueOf(requestCode));
        } finally {
            // Runs after every result, including the early return, so an UPDATED result only
            // applies to a row clicked just before the form opened.
            selectedIndex = -1;
        }

    }

}
