/*
 * Shows a list of survey answers recorded for one asset, fetched online, and opens a chosen answer
 * in a read-only form. The nested fragment builds the screen: a filter panel, a searchable list
 * bound to a JSON adapter, and buttons that open a selector activity whose picks are merged into
 * the shared jsonParams filter object. Loading always goes through the inner AsyncTask_History,
 * which runs either the asset history query or a single-answer query, chosen by its loadSA flag.
 * The fields assetGUID, selectedIndex, jsonParams and adapter are shared state that the task reads
 * on its background thread.
 */
package com.elledor.app.Assets;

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
 * Only acts as the enclosing type here; all shown behavior lives in the nested fragment below.
 */
public class Asset_History_Fragment extends ActivityGenerics
{

    /**
     * Fragment hosted by an ActivityGenerics activity. Its click handlers cast getActivity() to
     * that type to reach viewClick and progressDialog, so it can only be hosted by such an
     * activity.
     */
    public static class FragmentGenerics extends Fragment
    {
        /**
         * Asset key sent to the history query; it stays "" when neither the intent nor the
         * arguments supply AssetGUID.
         */
        public String assetGUID = "";
        /**
         * Row picked in the list, -1 until a tap. It must be set before an answer task starts,
         * because doInBackground reads the adapter item at this index.
         */
        public int selectedIndex = -1;
        /**
         * Starts empty and is replaced in onActivityCreated by the registry's status table. Rows
         * look it up with an autoboxed int, so a hit needs Integer keys in that table.
         */
        private Hashtable<Object, Object> htStatuses = new Hashtable();
        /**
         * Filter object sent with every query as a JSON string. onActivityResult adds or
         * overwrites one key per selector pick (Surveys, CompanyStatuses, DatePeriod), so
         * repeating a pick replaces the earlier value. With no picks it serialises as an empty
         * object.
         */
        private JSONObject jsonParams = new JSONObject();
        /**
         * Created in InitControls, filled by onPostExecute, and read by doInBackground to find the
         * tapped row's GUID.
         */
        JSONAdapterFiltered adapter;
        private SearchView searchView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            try {
                super.onActivityCreated(savedInstanceState);
                // Without this call the framework never calls onCreateOptionsMenu or
                // onOptionsItemSelected for this fragment.
                setHasOptionsMenu(true);
                // Any failure here is swallowed. If the cast throws, the empty table from the
                // field initializer stays in place.
                htStatuses = (Hashtable) Registry.GetInstance().GetAttribute("DispatchStatus");
            }
            catch(Exception ex)
            {

            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            try {
                // Local flag: when set, the history is fetched as soon as the menu is built,
                // provided the device is online.
                boolean loadHistory = false;

                // Reads the host activity's intent, unlike InitControls, which reads the fragment
                // arguments. A missing JSONParams or AssetGUID throws and jumps to the catch, so
                // no menu items are added after that point.
                final Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    // Local object that shadows the jsonParams field, so the filter state is left
                    // unchanged.
                    JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));
                    assetGUID = jsonParams.getString("AssetGUID");
                    // LoadHistory is optional and defaults to false.
                    if(extras.containsKey("LoadHistory"))
                        loadHistory = extras.getBoolean("LoadHistory");
                }
                //Add options menu
                inflater.inflate(R.menu.mnu_options, menu);

                //configure search
                final MenuItem searchMenuItem = menu.findItem(R.id.search);
                // The action view of the search item must be an androidx SearchView for this cast
                // to succeed.
                searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                // Typing and submitting do the same thing: both pass the text to the list
                // adapter's filter, which calls ContainsString for each row. Returning true marks
                // the event as handled.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        try {
                            // Finds the list through the activity's view tree, not through the
                            // adapter field. Errors, such as a list that is not yet shown, are
                            // ignored.
                            ListView lstGroups = (ListView) getActivity().findViewById(R.id.lstHistory);
                            ((JSONAdapterFiltered) lstGroups.getAdapter()).getFilter().filter(newText);
                        }
                        catch(Exception ex)
                        {

                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String searchText) {
                        try {
                            ListView lstGroups = (ListView) getActivity().findViewById(R.id.lstHistory);
                            ((JSONAdapterFiltered) lstGroups.getAdapter()).getFilter().filter(searchText);
                        }
                        catch(Exception ex)
                        {

                        }
                        return true;
                    }
                });

                //set listener for focus
                searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Collapses the search field once it loses focus, so an unfocused search
                        // does not stay expanded in the bar.
                        if(!hasFocus)
                            searchMenuItem.collapseActionView();
                    }
                });


                // Overflow-style submenu shown as an icon in the action bar. Its only entry is the
                // refresh item.
                SubMenu options = menu.addSubMenu(Menu.NONE, Menu.NONE,1,getString(R.string.menuOptions));
                options.setIcon(R.drawable.ic_action_overflow);
                // Add settings option inside the overflow
                MenuItem mOverFlow = options.getItem();
                mOverFlow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Item id 50 must match the case in onOptionsItemSelected, which runs the history
                // query.
                options.add(Menu.NONE, 50, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);

                //Check if we need to load the data automatically
                //(this applies when the form is created but there is internet connection)
                if(loadHistory)
                {
                    // Auto-load needs a live connection. When offline, nothing is fetched and the
                    // list stays empty.
                    if(SyncAgent.GetInstance().Connected())
                    {
                        AsyncTask_History myTask = new AsyncTask_History();
                        // false selects the list query; true would load the answer at
                        // selectedIndex instead.
                        myTask.loadSA = false;
                        myTask.execute();
                    }
                }
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex,getClass().getSimpleName(), "onCreateOptionsMenu",false);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch(item.getItemId()) {
                case android.R.id.home:
                    // Up/home closes the host activity rather than popping a back stack.
                    getActivity().finish();
                    break;
                // Refresh item added in onCreateOptionsMenu. A new task is created each time
                // because an AsyncTask instance can be executed only once.
                case 50:
                    AsyncTask_History myTask = new AsyncTask_History();
                    myTask.loadSA = false;
                    myTask.execute();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            // Consumed items return true; all other ids go to the superclass.
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.location_history, container, false);
            // Wires every control on the freshly inflated view before it is returned, so the list
            // and buttons are ready when shown.
            InitControls (view,savedInstanceState);
            return view;
        }

        /**
         * Reads the arguments, then sets up the apply button, the list adapter with its row
         * binding and search, the item tap that opens an answer, the online/offline state and the
         * three filter selector buttons. Any exception is published, and whatever was wired before
         * it stays in place.
         */
        private void InitControls(View view,Bundle savedInstanceState) {

            try
            {
                boolean loadHistory = false;

                final Bundle extras = getArguments();
                if (extras != null) {
                    // JSONParams is optional here, but the next line reads AssetGUID from the
                    // result, so arguments without it throw into the outer catch.
                    JSONObject jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;
                    assetGUID = jsonParams.has("AssetGUID") ? jsonParams.getString("AssetGUID") : "";
                    if(extras.containsKey("LoadHistory"))
                        loadHistory = extras.getBoolean("LoadHistory");
                }

                // Banner shown only when there is no connection; see the branch further down.
                final LinearLayout layoutOffline = (LinearLayout) view.findViewById(R.id.layoutOffline);

                final Button btnApply = (Button) view.findViewById(R.id.btnApply);
                btnApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Every action in this fragment first checks viewClick.Clickable() on
                            // the host activity and does nothing when it returns false.
                            if(((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                AsyncTask_History myTask = new AsyncTask_History();
                                myTask.loadSA = false;
                                myTask.execute();
                            }
                        }
                        catch(Exception ex)
                        {

                        }

                    }
                });

                //Create adapter
                adapter = new JSONAdapterFiltered(getActivity(), R.layout.survey_answers_listviewitem, new JSONArray()) {
                    // Binds one row. It shows the title (HTML) or a numbered default, the updater
                    // and update time, a star for the status, a location icon, a status colour
                    // strip and the due date, and it alternates the background colour. Any failure
                    // is published and leaves the row partly bound.
                    @Override
                    protected void LoadItemView(View itemView, final JSONObject item, int position) {
                        try {
                            TextView tbxTitle= (TextView) itemView.findViewById(R.id.tbxTitle);
                            TextView tbxContent = (TextView) itemView.findViewById(R.id.tbxContent);
                            TextView tbxDate = (TextView) itemView.findViewById(R.id.tbxDate);
                            ImageView imgStar = (ImageView) itemView.findViewById(R.id.imgStar);
                            ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
                            final LinearLayout layoutStatus = (LinearLayout) itemView.findViewById(R.id.layoutStatus);
                            ImageView imgTimer = (ImageView) itemView.findViewById(R.id.imgTimer);

                            final String strJSONTitle = item.has("JSONTitle") ? item.getString("JSONTitle") : "";
                            String tmpTitle = "";
                            // Both "" and an empty JSON array "[]" fall through to the plain
                            // numbered title.
                            if (!strJSONTitle.equals("") && !strJSONTitle.equals("[]")) {
                                JSONArray jsonTitle = new JSONArray(strJSONTitle);
                                // The fallback title gets the 1-based row number, e.g. Title
                                // "Check" at position 2 becomes "Check 3". It is only used when
                                // jsonTitle is empty.
                                tmpTitle = GetTitleFromJSON(item.getString("Title") + " " + String.valueOf(position + 1), jsonTitle);
                            }
                            else
                                tmpTitle = item.getString("Title") + " " + String.valueOf(position + 1);

                            if (tbxTitle != null)
                                tbxTitle.setText(Html.fromHtml(tmpTitle));

                            if (tbxContent != null)
                                tbxContent.setText(item.getString("UpdatedByName") + "\n" + item.getString("UpdatedOn"));

                            final int intStatusID = item.getInt("StatusID");
                            // Draft shows a half star, Completed a full star, and every other
                            // status an empty star.
                            if(intStatusID == FormBuilder.enumStatus.Draft.getValue())
                                imgStar.setImageResource(R.drawable.ic_action_half_important);
                            else if(intStatusID == FormBuilder.enumStatus.Completed.getValue())
                                imgStar.setImageResource(R.drawable.ic_action_important);
                            else
                                imgStar.setImageResource(R.drawable.ic_action_not_important);

                            final double longitude = item.getDouble("Longitude");
                            final double latitude = item.getDouble("Latitude");
                            // A location counts only when both coordinates are non-zero, so a
                            // point that sits exactly on the equator or the prime meridian shows
                            // the inactive icon.
                            if(latitude != 0.0 && longitude != 0.0)
                            {
                                imgIcon.setImageResource(R.drawable.btn_locations_48);
                                // With maps disabled, the icon shows as available but no click
                                // handler is attached.
                                if(GpsAgent.Settings.MapsEnabled) {
                                    imgIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                if(((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                                    // Builds the marker name without the row-number
                                                    // suffix and turns <br> into newlines, because the
                                                    // marker gets plain text, not HTML.
                                                    JSONArray jsonTitle = strJSONTitle.equals("") ? new JSONArray() : new JSONArray(strJSONTitle);
                                                    String tmpTitle = GetTitleFromJSON(item.getString("Title"), jsonTitle);
                                                    tmpTitle = tmpTitle.replace("<br>", "\n");
                                                    btnShowMap_Click(tmpTitle,latitude,longitude,item.getString("GUID"),intStatusID,enumMapActions.PAINT_MARKER);
                                                }
                                            }
                                            catch(Exception ex)
                                            {

                                            }
                                        }
                                    });
                                }
                            }
                            else {
                                // Clears any previous handler and clickability so that a row
                                // without coordinates cannot open the map.
                                imgIcon.setImageResource(R.drawable.btn_locations_48_inv);
                                imgIcon.setOnClickListener(null);
                                imgIcon.setClickable(false);
                            }

                            //status
                            int intCompanyStatusID = item.getInt("CompanyStatusID");
                            // Maps the row's company status to its colour. Statuses that are
                            // missing, or that have no positive ResID, get a transparent strip.
                            beDispatchStatus status = (beDispatchStatus) htStatuses.get(intCompanyStatusID);
                            if(status != null && status.ResID > 0)
                            {
                                layoutStatus.setBackgroundColor(status.getColor());
                                layoutStatus.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                layoutStatus.setBackgroundColor(Color.TRANSPARENT);
                                // The strip stays visible in both cases; only its colour changes.
                                layoutStatus.setVisibility(View.VISIBLE);
                            }

                            //time
                            imgTimer.setVisibility(View.INVISIBLE);
                            // DueDate and DueTime must be present (possibly empty) or getString
                            // throws and the row binding stops here.
                            final String strDueDate = item.getString("DueDate");
                            final String strDueTime = item.getString("DueTime");
                            //load date
                            if(strDueDate.equals(""))
                                tbxDate.setVisibility(View.INVISIBLE);
                            else if(DateTimeFunctions.GetLocalDateAsString("yyyy-MM-dd").equals(strDueDate))
                            {   //if today show only time
                                if (strDueTime.equals("")) {
                                    // Due today with no time shows the localized word for today.
                                    tbxDate.setText(getString(com.alvatix.R.string.today));
                                    tbxDate.setVisibility(View.VISIBLE);
                                } else {
                                    // Due today with a time: date and time are joined, parsed as
                                    // yyyy-MM-dd HH:mm:ss, and only the time part is shown, with
                                    // the raw DueTime passed as the third argument.
                                    Date dtDueTime = DateTimeFunctions.StringDateToDate(strDueDate + " " + strDueTime, "yyyy-MM-dd HH:mm:ss");
                                    String strDate = DateTimeFunctions.DateToString(dtDueTime, DateTimeFunctions.DateFormat.Time, strDueTime);
                                    tbxDate.setText(strDate);
                                    tbxDate.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                // Any other day is shown as month and day using the pattern MMM
                                // dd, with the raw DueDate passed as the third argument.
                                Date dtTmp = DateTimeFunctions.StringDateToDate(strDueDate, DateTimeFunctions.DateFormat.Date);
                                String strDate = DateTimeFunctions.DateToString(dtTmp, "MMM dd", strDueDate);
                                tbxDate.setText(strDate);
                                tbxDate.setVisibility(View.VISIBLE);
                            }

                            //change the style for one record
                            if((position%2 == 0))
                                itemView.setBackgroundResource(com.alvatix.R.color.listitem_alternate);
                            else
                                itemView.setBackgroundColor(Color.TRANSPARENT);
                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex,getClass().getSimpleName(), "HistoryFragment.LoadItemView");
                        }
                    }

                    // Search match: the lower-cased Title must contain the constraint exactly as
                    // typed. A row without a Title, or any error, counts as no match.
                    @Override
                    protected boolean ContainsString(JSONObject item, CharSequence constraint) {
                        boolean bolReturn = false;
                        try {
                            bolReturn = item.getString("Title").toLowerCase().contains(constraint);
                        }
                        catch(Exception ex)
                        {

                        }
                        return bolReturn;
                    }
                };
                ListView lstHistory = (ListView) view.findViewById(R.id.lstHistory);
                // The adapter starts with an empty array and is filled later by onPostExecute.
                lstHistory.setAdapter(adapter);
                lstHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        try {
                            if(((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                // Stored before the task starts, because doInBackground reads
                                // adapter.getItem(selectedIndex) to get the answer GUID.
                                selectedIndex = position;
                                AsyncTask_History myTask = new AsyncTask_History();
                                myTask.loadSA = true;
                                myTask.execute();
                            }
                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
                        }
                    }
                });


                // Online: hide the offline banner, show Apply, and optionally load right away.
                // Offline: show the banner and hide Apply, so no query can be started from this
                // button.
                if(SyncAgent.GetInstance().Connected())
                {
                    layoutOffline.setVisibility(View.GONE);
                    btnApply.setVisibility(View.VISIBLE);

                    if(loadHistory)
                    {
                        AsyncTask_History myTask = new AsyncTask_History();
                        myTask.loadSA = false;
                        myTask.execute();
                    }
                }
                else
                {
                    layoutOffline.setVisibility(View.VISIBLE);
                    btnApply.setVisibility(View.GONE);
                }

                //Add event listener for btnCollapse
                Button btnCollapse = (Button) view.findViewById(R.id.btnCollapse);
                // Toggles the filter panel; see ExpandCollapseFilters.
                btnCollapse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ExpandCollapseFilters();
                        }
                        catch(Exception ex)
                        {
                            ExceptionsManager.Publish(ex,getClass().getSimpleName(), "InitControls.Filters",false);
                        }
                    }
                });

                //Add event listener for btnSurvey
                Button btnLocation = (Button) view.findViewById(R.id.btnSurvey);
                // The three filter buttons all open OnlineEntitySelector with the same request
                // code. They differ only by the "key" value, which the selector returns and
                // onActivityResult uses to route the pick.
                btnLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                //Get Surveys
                                //Call activity
                                JSONObject jsonParams = new JSONObject();
                                jsonParams.put("title",getString(R.string.Dispatch_Survey));
                                // "surveys" is matched in onActivityResult and updates the Surveys
                                // filter.
                                jsonParams.put("key","surveys");
                                Intent intent = new Intent(Asset_History_Fragment.FragmentGenerics.this.getActivity(), OnlineEntitySelector.class);
                                intent.putExtra("JSONParams", jsonParams.toString());
                                startActivityForResult(intent, enumActivities.OnlineEntitySelector.getValue());
                            }
                        }
                        catch(Exception ex)
                        {
                            ExceptionsManager.Publish(ex,getClass().getSimpleName(), "btnSurvey.Filters",false);
                        }
                    }
                });

                //Add event listener for btnStatus
                Button btnStatus = (Button) view.findViewById(R.id.btnStatus);
                btnStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                //Get statuses
                                //Call activity
                                JSONObject jsonParams = new JSONObject();
                                jsonParams.put("title",getString(R.string.Dispatch_Status));
                                // "companystatus" is matched in onActivityResult and updates the
                                // CompanyStatuses filter.
                                jsonParams.put("key","companystatus");
                                Intent intent = new Intent(Asset_History_Fragment.FragmentGenerics.this.getActivity(), OnlineEntitySelector.class);
                                intent.putExtra("JSONParams", jsonParams.toString());
                                startActivityForResult(intent, enumActivities.OnlineEntitySelector.getValue());
                            }
                        }
                        catch(Exception ex)
                        {
                            ExceptionsManager.Publish(ex,getClass().getSimpleName(), "btnLocation.Filters",false);
                        }
                    }
                });

                //Add event listener for btnDatePeriod
                Button btnDatePeriod = (Button) view.findViewById(R.id.btnDatePeriod);
                btnDatePeriod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                //Get Date periods
                                //Call activity
                                JSONObject jsonParams = new JSONObject();
                                jsonParams.put("title",getString(R.string.DatePeriodTitle));
                                // "dateperiod" is matched in onActivityResult and updates the
                                // DatePeriod filter, whose ID is a string.
                                jsonParams.put("key","dateperiod");
                                Intent intent = new Intent(Asset_History_Fragment.FragmentGenerics.this.getActivity(), OnlineEntitySelector.class);
                                intent.putExtra("JSONParams", jsonParams.toString());
                                startActivityForResult(intent, enumActivities.OnlineEntitySelector.getValue());
                            }
                        }
                        catch(Exception ex)
                        {
                            ExceptionsManager.Publish(ex,getClass().getSimpleName(), "btnLocation.btnDatePeriod",false);
                        }
                    }
                });

                // Keeps the soft keyboard closed when the screen opens.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex,getClass().getSimpleName(), "InitControls");
            }

        }

        /**
         * The open/closed state is read from the button's label, not from a flag. The panel counts
         * as open when the label equals the hide_filters string, so the label and the panel must
         * change together.
         */
        private void ExpandCollapseFilters()
        {
            try
            {
                //Get controls of the collapse class
                LinearLayout layoutFilters = (LinearLayout) getView().findViewById(R.id.layoutFilters);
                Button btnCollapse = (Button) getView().findViewById(R.id.btnCollapse);

                if(btnCollapse.getText().equals(getString(R.string.hide_filters)))
                {
                    layoutFilters.setAlpha(1);

                    // Starts a 700 ms slide up and fade out. The panel is then set to GONE right
                    // away and the label switches to the show text.
                    layoutFilters.animate().translationY(-layoutFilters.getHeight()).alpha(0.0f).setDuration(700);
                    layoutFilters.animate().translationY(-layoutFilters.getHeight()).alpha(0.0f).setDuration(700);

                    layoutFilters.setVisibility(View.GONE);
                    btnCollapse.setText(R.string.show_filters);
                }
                else
                {
                    // Opening: make the panel visible at alpha 0, then slide it back to
                    // translationY 0 while fading in over 700 ms.
                    layoutFilters.setVisibility(View.VISIBLE);
                    layoutFilters.setAlpha(0.0f);
                    layoutFilters.animate().translationY(0).alpha(1.0f).setDuration(700);
                    btnCollapse.setText(R.string.hide_filters);
                }
            }
            catch(Exception ex)
            {

            }
        }

        /**
         * Builds an HTML title from an array of {lab, val} objects. Example:
         * [{"lab":"[DEF]","val":"Pump"},{"lab":"Serial","val":"42"}] gives "<b>Pump</b><br>Serial
         * 42". An empty array, or any parse error, gives the default in bold.
         */
        public String GetTitleFromJSON(String strDefaultTitle, JSONArray jsonTitle)
        {
            String tmpTitle = "";
            try
            {
                // Only the first entry can be bold, and only when its label is the [DEF] marker.
                // Otherwise it is "lab val" without bold.
                if(jsonTitle.length() > 0) {
                    JSONObject JSON = jsonTitle.getJSONObject(0);
                    String strVal = JSON.getString("lab");
                    if(strVal.equals("[DEF]"))
                        tmpTitle = "<b>" + JSON.getString("val") + "</b>";
                    else
                        tmpTitle = JSON.getString("lab") + " " + JSON.getString("val");
                    // Each further entry goes on its own <br> line. A [DEF] label there drops the
                    // label and leaves the value unbolded.
                    for(int int1=1; int1<jsonTitle.length(); int1++)
                    {
                        JSON = jsonTitle.getJSONObject(int1);
                        String strLab = JSON.getString("lab");
                        tmpTitle += "<br>" + (strLab.equals("[DEF]") ? "" : strLab + " ") + JSON.getString("val");
                    }
                }
                else
                    tmpTitle = "<b>" + strDefaultTitle + "</b>";
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex,getClass().getSimpleName(), "GetTitleFromJSON");
                // On error, any partly built title is discarded and the bold default is used.
                tmpTitle = "<b>" + strDefaultTitle + "</b>";
            }
            if(tmpTitle.equals(""))
                tmpTitle = strDefaultTitle;
            return tmpTitle;
        }

        /**
         * Sends one point to the map engine from the registry's map plugin. Nothing happens when
         * maps are disabled or no engine is returned, and errors are published.
         */
        private void btnShowMap_Click(String strLocationName, double latitude, double longitude, String strLocGUID, int intStatusID, enumMapActions action)
        {
            try
            {
                if(GpsAgent.Settings.MapsEnabled)
                {
                    ICoreMaps coreMaps =  Registry.GetInstance().GetMapPlugin().GetMapEngine();

                    if(coreMaps != null)
                    {
                        JSONObject jsonLocation = new JSONObject();
                        jsonLocation.put("Name",strLocationName);
                        jsonLocation.put("Latitude",latitude);
                        jsonLocation.put("Longitude",longitude);
                        // Address, entity type and entity GUID are fixed as empty or undefined,
                        // because a history row carries only a name, coordinates and a status.
                        jsonLocation.put("FullAddress","");
                        jsonLocation.put("Entity", enumEntities.Undefined.getValue());
                        jsonLocation.put("EntityGUID","");
                        jsonLocation.put("StatusID",intStatusID);
                        // The action value comes from the caller; the row icon passes
                        // PAINT_MARKER.
                        jsonLocation.put("Action",action.getValue());

                        coreMaps.ShowMarker(jsonLocation);
                    }
                }
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex,getClass().getSimpleName(), "btnShowMap_Click");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                super.onActivityResult(requestCode, resultCode, data);

                // Only handles selector results that come back with SELECTED; cancels and other
                // request codes are ignored.
                if (requestCode == enumActivities.OnlineEntitySelector.getValue()) {
                    if (resultCode == enumActivityResult.SELECTED.getValue()) {
                        final Bundle extras = data.getExtras();
                        if (extras != null) {

                            JSONObject jsonResult = new JSONObject(extras.getString("JSONParams"));
                            JSONObject jsonItem = jsonResult.getJSONObject("Item");

                            // The returned key tells which button was used. The chosen item's Name
                            // becomes the button label, its ID goes into the tag and into
                            // jsonParams, and the next query sends the new filter.
                            String typeSelector = jsonResult.getString("key");
                            switch (typeSelector) {
                                case ("surveys"):
                                    Button btnSurvey = (Button) getView().findViewById(R.id.btnSurvey);
                                    // Survey and status IDs are read as ints.
                                    btnSurvey.setTag(jsonItem.getInt("ID"));
                                    btnSurvey.setText(jsonItem.getString("Name"));
                                    jsonParams.put("Surveys",jsonItem.getInt("ID"));
                                    break;
                                case ("companystatus"):
                                    Button btnStatus = (Button) getView().findViewById(R.id.btnStatus);
                                    btnStatus.setTag(jsonItem.getInt("ID"));
                                    btnStatus.setText(jsonItem.getString("Name"));
                                    jsonParams.put("CompanyStatuses",jsonItem.getInt("ID"));
                                    break;
                                case ("dateperiod"):
                                    Button btnDatePeriod = (Button) getView().findViewById(R.id.btnDatePeriod);
                                    // Date period IDs are kept as strings, unlike the two numeric
                                    // filters above.
                                    btnDatePeriod.setTag(jsonItem.getString("ID"));
                                    btnDatePeriod.setText(jsonItem.getString("Name"));
                                    jsonParams.put("DatePeriod",jsonItem.getString("ID"));
                                    break;
                            }
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex,getClass().getSimpleName(), "onActivityResult");
            }
        }

        /**
         * Runs one online request behind a progress dialog. loadSA chooses between the history
         * list and a single answer, and the result either refills the adapter or opens the
         * read-only form. Build a new instance for every run.
         */
        private class AsyncTask_History extends AsyncTask<String,String,JSONArray>
        {
            /**
             * false: fetch the asset history into the list. true: fetch the answer of the row at
             * selectedIndex and open it.
             */
            public boolean loadSA = false;

            @Override
            protected void onPreExecute()
            {
                // The dialog is stored on the host activity so that onProgressUpdate and
                // onPostExecute can reach it through getActivity().
                try
                {
                    ((ActivityGenerics) getActivity()).progressDialog = ProgressDialog.show(getActivity(),getString(R.string.online_history),getString(R.string.loading), true);
                }
                catch(Exception ex)
                {
                    ExceptionsManager.Publish(ex,getClass().getSimpleName(), "onPreExecute");
                }
            }

            @Override
            protected JSONArray doInBackground(String ... sUrl)
            {
                try
                {
                    // The title and message go to onProgressUpdate on the UI thread.
                    publishProgress(getString(R.string.online_history),getString(R.string.loading));

                    //Get service reference
                    brSurveys srvSurveys = new brSurveys();

                    //if we need to load an answer
                    if(loadSA)
                    {
                        // Reads the adapter from the background thread, at the index set by the
                        // row tap.
                        JSONObject jsonSA = adapter.getItem(selectedIndex);
                        // The answer query returns an array; onPostExecute uses only its first
                        // object.
                        return srvSurveys.GetSurveyAnswerOnline(jsonSA.getString("GUID"),
                                getString(R.string.currentLanguage),(jsonParams != null ? jsonParams.toString() : ""));

                    }
                    else
                    {
                        //Make query
                        return srvSurveys.GetAssetHistory(assetGUID, getString(R.string.currentLanguage),
                                                          jsonParams != null?jsonParams.toString():"");
                    }
                }
                catch (NullPointerException e)
                {
                    // output expected NullPointerExceptions.
                    ExceptionsManager.Publish(e,getClass().getSimpleName(), "doInBackground_1");
                }
                catch (IllegalArgumentException e)
                {
                    // output expected IllegalArgumentExceptions.
                    ExceptionsManager.Publish(e,getClass().getSimpleName(), "doInBackground_3");
                }
                catch (Exception e)
                {
                    // output unexpected Exceptions.
                    ExceptionsManager.Publish(e,getClass().getSimpleName(), "doInBackground_5");
                    // These two strings become the dialog's title and message through
                    // onProgressUpdate.
                    publishProgress("MSG","1003");
                }
                // Any caught exception ends here with null, which onPostExecute skips apart from
                // dismissing the dialog.
                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress)
            {
                try {
                    // progress[0] is the title and progress[1] the message; each call must pass
                    // both values.
                    super.onProgressUpdate(progress);
                    ((ActivityGenerics) getActivity()).progressDialog.setTitle(progress[0]);
                    ((ActivityGenerics) getActivity()).progressDialog.setMessage(progress[1]);
                }
                catch (Exception ex)
                {
                    ExceptionsManager.Publish(ex,getClass().getSimpleName(), "onProgressUpdate");
                }
            }

            @Override
            protected void onPostExecute(JSONArray result)
            {
                try
                {
                    super.onPostExecute(result);

                    // A null result, from a failed request, leaves the list and the screen
                    // unchanged.
                    if (result != null) {
                        // In answer mode, the first array element is passed as JSONParams to
                        // SurveyForm_ReadOnly. In list mode, the whole array is handed to the
                        // adapter.
                        if(loadSA)
                        {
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
                    ExceptionsManager.Publish(ex,getClass().getSimpleName(), "onPostExecute");
                }
                finally
                {
                    try
                    {
                        // Runs in finally, so the dialog is closed whether the result was used,
                        // skipped or failed.
                        if (((ActivityGenerics) getActivity()).progressDialog != null)
                            ((ActivityGenerics) getActivity()).progressDialog.dismiss();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            }

        }
    }
}
