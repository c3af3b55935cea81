/*
 * Shows one day of dispatches fetched online and lets the user narrow them with filters.
 * FragmentGenerics keeps every filter in the jsonParams object, which starts from the registry's
 * "DispatcherFilters" or from the start of today. Filter buttons open OnlineEntitySelector, and
 * onActivityResult writes the chosen ID back into that object. Date buttons move DateFrom by one
 * calendar day. RefreshData runs AsyncTask_Answers, which reads jsonParams off the UI thread, asks
 * brSurveys for a one-day window and hands the rows to the filtered adapter that draws each item.
 * The hosting activity must be an ActivityGenerics, because the progress dialog and click handling
 * live on it.
 */
package com.elledor.app.Dispatcher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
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

import androidx.fragment.app.Fragment;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;
import com.elledor.app.Surveys.beDispatchStatus;
import com.elledor.app.Surveys.brSurveys;

import core.controls.DatePickerFragment;
import core.controls.JSONAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.general.enumActivityResult;
import core.maps.enumMapActions;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the dispatch list fragment; the static AddDays helper is shared by the fragment's
 * previous/next day buttons and by the background query that builds the end of its one-day window.
 */
public class Dispatcher_ListView extends ActivityGenerics {
    /**
     * The same local time the given number of calendar days later (earlier when negative), so a
     * day of 23 or 25 hours is stepped whole.
     */
    static long AddDays(long millis, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Stepping the calendar field keeps the local clock time: from midnight before a 23-hour
        // day, adding 86,400,000 ms would land at 01:00 the next day, while this add lands at
        // 00:00.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    /**
     * Owns the list, the filter panel and the filter state; every UI handler edits jsonParams, and
     * RefreshData turns the current state into a new online query.
     */
    public static class FragmentGenerics extends Fragment {

        /**
         * Built in InitControls with an empty array and refilled by
         * AsyncTask_Answers.onPostExecute each time a load returns rows.
         */
        private JSONAdapterFiltered adapter;
        private int selectedIndex = -1;
        /**
         * Current filter state: DateFrom as epoch millis at the start of a day is required, and
         * WorkZones, Surveys, Users, Locations, CompanyStatuses and OpenSearch are optional keys
         * that the query turns into empty strings when absent.
         */
        private JSONObject jsonParams;
        /**
         * Company status lookup keyed by status ID, with beDispatchStatus values that give each
         * row its colour strip; it starts empty so rows can be drawn before onResume loads it.
         */
        private Hashtable<Object, Object> htStatuses = new Hashtable<>();

        /**
         * The framework recreates fragments through a public no-argument constructor, so this one
         * must stay.
         */
        public FragmentGenerics() {
        }

        @Override
        public void onResume() {
            super.onResume();
            try{
                // Re-read on every resume, so statuses stored in the registry while another screen
                // was open are used by the next rows drawn; the cast lets a missing attribute
                // through as null.
                htStatuses = (Hashtable) Registry.GetInstance().GetAttribute("DispatchStatus");
            }catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onResume");
            }
        }//onResume

        @Override
        public void onPause() {
            super.onPause();
        }//onPause

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are
            // not called, and the New dispatch entry would never appear.
            setHasOptionsMenu(true);
        }//onActivityCreated

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            try{
                //add menu
                MenuItem item = menu.findItem(0);
                // Expects the host menu to hold an item with ID 0 that has a submenu; if either is
                // missing, the exception is published and the menu stays unchanged. The added item
                // uses ID 40, which onOptionsItemSelected maps to a new dispatch.
                SubMenu sub = item.getSubMenu();
                MenuItem menuItem = sub.add(0, 40, 2, getString(R.string.Dispatch_New));
                menuItem.setIcon(R.drawable.ic_action_new);
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
            }
        }//onCreateOptionsMenu

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            try{
                // Item 30 reloads the list and item 40 opens the new dispatch form; any other ID
                // goes to the superclass. A handled item, or one whose handler threw, reports
                // true.
                switch(item.getItemId()){
                    case 30: //refresh
                        RefreshData();
                        break;
                    case 40: //new dispatch
                        btnAddDispatch_Click();
                        break;
                    default:
                        return super.onOptionsItemSelected(item);
                }
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onOptionsItemSelected", false);
            }
            return true;
        }//onOptionsItemSelected

        private void btnAddDispatch_Click(){
            try{
                // Forwards the six filter keys so the form can prefill from the list's current
                // filters, writing an empty string for any key not set. The form therefore always
                // receives all six keys.
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("DateFrom", this.jsonParams.has("DateFrom") ? this.jsonParams.getString("DateFrom") : "");
                jsonParams.put("WorkZones", this.jsonParams.has("WorkZones") ? this.jsonParams.getString("WorkZones") : "");
                jsonParams.put("Surveys", this.jsonParams.has("Surveys") ? this.jsonParams.getString("Surveys") : "");
                jsonParams.put("Users", this.jsonParams.has("Users") ? this.jsonParams.getString("Users") : "");
                jsonParams.put("Locations", this.jsonParams.has("Locations") ? this.jsonParams.getString("Locations") : "");
                jsonParams.put("CompanyStatuses", this.jsonParams.has("CompanyStatuses") ? this.jsonParams.getString("CompanyStatuses") : "");
                Intent iDetails = new Intent(getActivity(), DispatchForm.class);
                iDetails.putExtra("JSONParams", jsonParams.toString());
                // onActivityResult below reacts only to the entity selector's request code, so
                // coming back from this form does not reload the list on its own.
                startActivityForResult(iDetails, enumActivities.DispatchForm.getValue());
            }catch(Exception ex){

            }

        }//btnAddDispatch_Click

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View v = inflater.inflate(R.layout.dispatcher_listview, container, false);
            InitControls(v);
            return v;

        }//onCreateView

        //region Init Controls
        private void InitControls(final View v) {
            try{
                Registry reg = Registry.GetInstance();
                // Filters kept in the registry take precedence; otherwise the list opens on today
                // with no other filter set.
                Object params = reg.GetAttribute("DispatcherFilters");
                if(params != null)
                    jsonParams = (JSONObject)params;
                else{
                    // Start-of-day millis are what AddDays and the query window expect, so
                    // DateFrom stays aligned to local midnight.
                    Date today = DateTimeFunctions.GetStartOfDay();
                    jsonParams = new JSONObject();
                    jsonParams.put("DateFrom", today.getTime());
                }
                // Starts with no rows; the first RefreshData at the end of InitControls fills it.
                adapter = new JSONAdapterFiltered(getActivity(), R.layout.dispatcher_listviewitem, new JSONArray()){
                    @Override
                    protected boolean ContainsString(JSONObject item, CharSequence the) {
                        boolean result = false;
                        try{
                            String title = item.getString("Title");
                            // Matches on the Title field: only the title is lower-cased, and the
                            // query text is compared as passed in. A row without Title does not
                            // match.
                            result = title.toLowerCase().contains(the);
                        }catch(Exception ex){

                        }
                        return result;
                    }
                    @Override
                    protected void LoadItemView(View v, JSONObject jsonObject, int position) {
                        try{
                            TextView tbxTitle = (TextView) v.findViewById(R.id.tbxTitle);
                            TextView tbxContent = (TextView) v.findViewById(R.id.tbxContent);
                            TextView tbxDate = (TextView) v.findViewById(R.id.tbxDueDate);
                            TextView tbxTime = (TextView) v.findViewById(R.id.tbxDueTime);
                            TextView tbxDuration = (TextView) v.findViewById(R.id.tbxDuration);
                            TextView tbxAssignedTo = (TextView) v.findViewById(R.id.tbxAssignedTo);
                            ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStar);
                            LinearLayout statusLayout = (LinearLayout) v.findViewById(R.id.layoutStatus);
                            if(tbxTitle != null)
                                tbxTitle.setText(jsonObject.getString("SATitle"));
                            // Location, asset and address text is built only when LocationName is
                            // non-empty; an asset or address without a location shows nothing.
                            if(tbxContent != null){
                                String text = "";
                                if(jsonObject.has("LocationName") && !jsonObject.getString("LocationName").equals("")){
                                    text += getString(R.string.location) + ": " + jsonObject.getString("LocationName");
                                    if(jsonObject.has("AssetName") && !jsonObject.getString("AssetName").equals(""))
                                        text += ", " + getString(R.string.asset) + ": " + jsonObject.getString("AssetName");
                                    // An address made only of separators is skipped: " , , "
                                    // becomes ",," once spaces are removed and is not appended,
                                    // while "Main St, Town, " is shown on a new line.
                                    if(jsonObject.has("FullAddress") && !jsonObject.getString("FullAddress").replace(" ", "").trim().equals(",,"))
                                        text += "\n" + jsonObject.getString("FullAddress");
                                }
                                // INVISIBLE rather than GONE keeps the row height the same whether
                                // or not location text exists.
                                if(text.trim().equals(""))
                                    tbxContent.setVisibility(View.INVISIBLE);
                                else{
                                    tbxContent.setVisibility(View.VISIBLE);
                                    tbxContent.setText(text);
                                }
                            }
                            // Draft gets the half icon, Completed the full icon, and any other
                            // status the empty one.
                            int status = jsonObject.getInt("StatusID");
                            if(status == FormBuilder.enumStatus.Draft.getValue())
                                imgStatus.setImageResource(R.drawable.ic_action_half_important);
                            else if(status == FormBuilder.enumStatus.Completed.getValue())
                                imgStatus.setImageResource(R.drawable.ic_action_important);
                            else
                                imgStatus.setImageResource(R.drawable.ic_action_not_important);
                            // The key is the row's CompanyStatusID autoboxed as Integer, so it
                            // only finds entries stored under Integer keys. The strip is coloured
                            // only when a status is found and has a positive ResID.
                            beDispatchStatus dispatchStatus = (beDispatchStatus) htStatuses.get(jsonObject.getInt("CompanyStatusID"));
                            if(dispatchStatus!= null && dispatchStatus.ResID > 0){
                                statusLayout.setBackgroundColor(dispatchStatus.getColor());
                                statusLayout.setVisibility(View.VISIBLE);
                            }else{
                                // Colour 0 is fully transparent, so rows without a known status
                                // keep an invisible strip that still takes its space.
                                statusLayout.setBackgroundColor(0);
                                statusLayout.setVisibility(View.VISIBLE);
                            }
                            // Only the first ten characters of DueDate, its yyyy-MM-dd part, are
                            // joined with DueTime and parsed as one local date-time. Time and date
                            // labels are then formatted from that single value.
                            Date dueDate = DateTimeFunctions.StringDateToDate(jsonObject.getString("DueDate").substring(0, 10) + " " + jsonObject.getString("DueTime"), "yyyy-MM-dd HH:mm:ss");
                            tbxTime.setText(DateTimeFunctions.DateToString(dueDate, "hh:mm aa", ""));
                            tbxDate.setText(DateTimeFunctions.DateToString(dueDate, "dd LLL", ""));
                            // DurationMins is converted to seconds before formatting: 90 minutes
                            // is passed as 5400. If any field read above throws, the labels after
                            // that step are not set by this call.
                            tbxDuration.setText(DateTimeFunctions.SecondsFormatter(jsonObject.getInt("DurationMins") * 60, 2));
                            tbxAssignedTo.setText(jsonObject.getString("AssignedToName"));
                        }catch(Exception err){
                        }
                    }//LoadItemView
                };
                ListView lvw = (ListView) v.findViewById(R.id.lvw);
                lvw.setAdapter(adapter);
                lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            ((ActivityGenerics)getActivity()).viewClick.Clickable();
                        }catch(Exception err){
                            ExceptionsManager.Publish(err, getClass().getSimpleName(),"onListItemClick");
                        }
                    }
                });
                Button btnCollapse = (Button) v.findViewById(R.id.btnCollapse);
                btnCollapse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Toggles the filter panel; ExpandCollapseFilters decides the
                            // direction from the button's current label.
                            ExpandCollapseFilters();
                        }catch(Exception ex){
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls.Filters", false);
                        }
                    }
                });
                Button btnWorkZones = (Button) v.findViewById(R.id.btnWorkZone);
                btnWorkZones.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The key is sent to the selector and read back from its result in
                            // onActivityResult. All five filter buttons share one request code, so
                            // the key alone tells which filter was picked.
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("title", getString(R.string.Dispatch_Workzone));
                            jsonParams.put("key", "workzones");
                            Intent iZones = new Intent(getActivity(), OnlineEntitySelector.class);
                            iZones.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(iZones, enumActivities.OnlineEntitySelector.getValue());

                        }catch(Exception ex){
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnWorkZone.Filters", false);
                        }
                    }
                });
                Button btnSurveys = (Button) v.findViewById(R.id.btnSurvey);
                btnSurveys.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("title", getString(R.string.Dispatch_Survey));
                            jsonParams.put("key", "surveys");
                            Intent iZones = new Intent(getActivity(), OnlineEntitySelector.class);
                            iZones.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(iZones, enumActivities.OnlineEntitySelector.getValue());

                        }catch(Exception ex){
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnSurvey.Filters", false);
                        }
                    }
                });
                Button btnAssignedTo = (Button) v.findViewById(R.id.btnAssignedTo);
                btnAssignedTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("title", getString(R.string.Dispatch_AssignedTo));
                            jsonParams.put("key", "users");
                            Intent iZones = new Intent(getActivity(), OnlineEntitySelector.class);
                            iZones.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(iZones, enumActivities.OnlineEntitySelector.getValue());

                        }catch(Exception ex){
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnAssignedTo.Filters", false);
                        }
                    }
                });
                Button btnLocation = (Button) v.findViewById(R.id.btnLocation);
                btnLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("title", getString(R.string.Dispatch_Location));
                            jsonParams.put("key", "locations");
                            Intent iZones = new Intent(getActivity(), OnlineEntitySelector.class);
                            iZones.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(iZones, enumActivities.OnlineEntitySelector.getValue());
                        }catch(Exception ex){
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnLocation.Filters", false);
                        }
                    }
                });
                Button btnStatus = (Button) v.findViewById(R.id.btnStatus);
                btnStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("title", getString(R.string.Dispatch_Status));
                            // Key "companystatus" routes the result into CompanyStatuses in
                            // onActivityResult.
                            jsonParams.put("key", "companystatus");
                            Intent iZones = new Intent(getActivity(), OnlineEntitySelector.class);
                            iZones.putExtra("JSONParams", jsonParams.toString());
                            startActivityForResult(iZones, enumActivities.OnlineEntitySelector.getValue());
                        }catch(Exception ex){
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnLocation.Filters", false);
                        }
                    }
                });
                Button btnApply = (Button) v.findViewById(R.id.btnApply);
                btnApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the panel, then queries with whatever selections and date
                        // jsonParams now hold.
                        ExpandCollapseFilters();
                        RefreshData();
                    }
                });
                final Button btnDate = (Button) v.findViewById(R.id.btnDate);
                btnDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The picker is given this button's ID. Any change to the button's
                            // text reaches the watcher below, which reads the date from the tag.
                            DatePickerFragment newFragment = new DatePickerFragment(R.id.btnDate);
                            newFragment.show(getActivity().getFragmentManager(), "datePicker");
                        }catch(Exception ex){

                        }
                    }
                });
                // The first date is shown before the watcher is attached, so this initial setText
                // does not trigger a load; the explicit RefreshData at the end of InitControls
                // does.
                String dateText = DateTimeFunctions.GetDateAsString(jsonParams.getLong("DateFrom"), DateTimeFunctions.DateFormat.Date);
                btnDate.setText(dateText);
                btnDate.setTag(dateText);
                btnDate.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try{
                            // Parses the tag and not the displayed text, stores the new day as
                            // DateFrom millis and reloads. A tag that fails to parse leaves
                            // DateFrom unchanged and skips the reload.
                            Date date = DateTimeFunctions.StringDateToDate(btnDate.getTag().toString(), DateTimeFunctions.DateFormat.Date);
                            jsonParams.put("DateFrom", date.getTime());
                            RefreshData();
                        }catch(Exception ex){

                        }
                    }
                });
                Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The tag is set before the text on purpose. Setting the text fires
                            // the watcher added above, and that watcher parses the tag, not the
                            // text, to update DateFrom and refresh. If the order were reversed,
                            // the refresh would run with the old date. The day is stepped on the
                            // calendar, so days of 23 or 25 hours are handled.
                            String prev = DateTimeFunctions.GetDateAsString(AddDays(jsonParams.getLong("DateFrom"), -1), DateTimeFunctions.DateFormat.Date);
                            btnDate.setTag(prev);
                            btnDate.setText(prev);
                        }catch(Exception ex){

                        }
                    }
                });
                Button btnRight = (Button) v.findViewById(R.id.btnRight);
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Mirrors the previous-day button one calendar day forward, with the
                            // same tag-before-text order so the watcher reads the new date.
                            String next = DateTimeFunctions.GetDateAsString(AddDays(jsonParams.getLong("DateFrom"), 1), DateTimeFunctions.DateFormat.Date);
                            btnDate.setTag(next);
                            btnDate.setText(next);
                        }catch(Exception ex){

                        }
                    }
                });
                // Runs the first load with the initial filters, then keeps the soft keyboard from
                // opening when the screen appears.
                RefreshData();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }catch(Exception err){
                ExceptionsManager.Publish(err, getClass().getSimpleName(), "InitControls");
            }
        }//InitControls

        private void ExpandCollapseFilters() {
            try{
                // The button label is the only record of the panel state: when it reads
                // hide_filters the panel is treated as open and is hidden, otherwise it is shown.
                LinearLayout layFilter = ((LinearLayout) getView().findViewById(R.id.layoutFilters));
                Button btnCollapse = (Button) getView().findViewById(R.id.btnCollapse);
                if(btnCollapse.getText().equals(getString(R.string.hide_filters))){
                    layFilter.setAlpha(1.0f);
                    // Hiding starts a 700 ms slide-up fade from full opacity, then marks the panel
                    // GONE and sets the label to show_filters.
                    layFilter.animate().translationY(-layFilter.getHeight()).alpha(0.0f).setDuration(700);
                    layFilter.animate().translationY(-layFilter.getHeight()).alpha(0.0f).setDuration(700);
                    layFilter.setVisibility(View.GONE);
                    btnCollapse.setText(R.string.show_filters);
                }else{
                    // Showing makes the panel visible at zero opacity and animates it back to its
                    // resting position and full opacity over 700 ms.
                    layFilter.setVisibility(View.VISIBLE);
                    layFilter.setAlpha(0.0f);
                    layFilter.animate().translationY(0).alpha(1.0f).setDuration(700);
                    btnCollapse.setText(R.string.hide_filters);
                }
            }catch(Exception ex){

            }
        }
        //endregion

        private class AsyncTask_Answers extends AsyncTask<String, String, JSONArray> {
            /**
             * Loads one day of dispatches for the current filters. The dialog is stored on the
             * activity's progressDialog field so that onProgressUpdate and onPostExecute reach the
             * same instance.
             */
            @Override
            protected void onPreExecute() {
                try{
                    ((ActivityGenerics) getActivity()).progressDialog = ProgressDialog.show(getActivity(), getString(R.string.online_history), getString(R.string.loading), true);
                }catch(Exception error)
                {
                    ExceptionsManager.Publish(error, getClass().getSimpleName(),"onPreExecute");
                }
            }//onPreExecute

            @Override
            protected JSONArray doInBackground(String... strings){
                JSONArray aRes = null;
                try{
                    // Sets the dialog's title and message through onProgressUpdate, since the
                    // dialog may only be touched on the UI thread.
                    publishProgress(new String[]{getString(R.string.online_history), getString(R.string.loading)});
                    if(jsonParams != null){
                        // DateFrom is required; if it is missing, the JSONException lands in the
                        // general catch below, and the list keeps its previous rows.
                        long dueDate = jsonParams.getLong("DateFrom");
                        String dateFrom = DateTimeFunctions.GetDateAsString(dueDate);
                        // The query window is one calendar day, so a DateFrom at the start of a
                        // day asks for that day up to the next day's start, also on a day of 23
                        // or 25 hours.
                        String dateTo = DateTimeFunctions.GetDateAsString(AddDays(dueDate, 1));
                        // Every optional filter that is absent is sent as an empty string, so the
                        // call always receives all nine arguments; the language comes from the
                        // currentLanguage resource.
                        aRes = new brSurveys().GetDispatchsOnline(
                                jsonParams.has("OpenSearch") ? jsonParams.getString("OpenSearch") : "",
                                dateFrom,
                                dateTo,
                                jsonParams.has("WorkZones") ? jsonParams.getString("WorkZones") : "",
                                jsonParams.has("Surveys") ? jsonParams.getString("Surveys") : "",
                                jsonParams.has("Users") ? jsonParams.getString("Users") : "",
                                jsonParams.has("Locations") ? jsonParams.getString("Locations") : "",
                                jsonParams.has("CompanyStatuses") ? jsonParams.getString("CompanyStatuses") : "",
                                getString(R.string.currentLanguage));
                    }
                }catch(NullPointerException err)
                {
                    ExceptionsManager.Publish(err, getClass().getSimpleName(),"doInBackground_1");
                }catch(IllegalArgumentException err)
                {
                    ExceptionsManager.Publish(err, getClass().getSimpleName(),"doInBackground_3");
                }catch (Exception err){
                    ExceptionsManager.Publish(err, getClass().getSimpleName(),"doInBackground_5");
                    // Only the general failure branch posts this pair, which onProgressUpdate
                    // shows as the dialog title and message before the dialog is dismissed.
                    publishProgress(new String[]{"MSG", "1003"});
                }
                // Null after any caught failure, or when jsonParams was never set.
                return aRes;
            }//doInBackground

            @Override
            protected void onProgressUpdate(String... values){
                try
                {
                    super.onProgressUpdate(values);
                    ((ActivityGenerics) getActivity()).progressDialog.setTitle(values[0]);
                    ((ActivityGenerics) getActivity()).progressDialog.setMessage(values[1]);
                }
                catch(Exception err)
                {
                    ExceptionsManager.Publish(err, getClass().getSimpleName(),"onProgressUpdate");
                }
            }//onProgressUpdate

            @Override
            protected void onPostExecute(JSONArray aRes)
            {
                try{
                    super.onPostExecute(aRes);
                    // A null result leaves the adapter's previous rows in place instead of
                    // clearing the list.
                    if(aRes != null)
                        adapter.SetData(aRes);
                }catch(Exception err)
                {
                    ExceptionsManager.Publish(err, getClass().getSimpleName(),"onPostExecute");
                }finally
                {
                    try{
                        // Runs in finally so the dialog is dismissed even when SetData throws.
                        if(((ActivityGenerics) getActivity()).progressDialog != null)
                            ((ActivityGenerics) getActivity()).progressDialog.dismiss();
                    }catch(Exception e){}
                }
            }//onPostExecute
        }//AsyncTask_Answers

        private void btnShowMarkers_Click() {
        }//btnShowMarkers_Click

        private void btnShowMap_Click(final JSONObject jsonValues, final enumMapActions eAction)
        {
        }//btnShowMap_Click

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            try{
                super.onCreateContextMenu(menu, v, menuInfo);
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(),"onCreateContextMenu");
            }
        }//onCreateContextMenu

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            try{
                // Only for menus built over an adapter view; a position of -1 means no row is
                // targeted, and nothing runs.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if(info.position != -1){
                    View v = (View) info.targetView.getParent();
                    if(v != null && v instanceof ListView){
                        JSONObject answer = (JSONObject) ((ListView) v).getAdapter().getItem(info.position);
                        // The row's JSON comes from the ListView that owns the long-pressed view.
                        // Item 20 does nothing, 30 and 40 pass the row to btnShowMap_Click with a
                        // map action, and 45 passes it to btnEdit_Click. Any ID, or an exception,
                        // still reports the event as handled.
                        if (item.getItemId() == 20) {
                            // no action
                        }else if (item.getItemId() == 30) { //paint marker
                            btnShowMap_Click(answer, enumMapActions.PAINT_MARKER);
                        }else if (item.getItemId() == 40) { //driving directions
                            btnShowMap_Click(answer, enumMapActions.DRIVING_DIRECTIONS);
                        } else if (item.getItemId() == 45) { //Edit
                            btnEdit_Click(answer);
                        }
                    }
                }
            }catch(Exception err)
            {
                ExceptionsManager.Publish(err, getClass().getSimpleName(),"onContextItemSelected");
            }
            return true;
        }//onContextItemSelected

        public void RefreshData() {
            try{
                // An AsyncTask instance can run only once, so each refresh builds a new one;
                // several refreshes in a row start several loads, and each opens its own dialog.
                new AsyncTask_Answers().execute();
            }catch(Exception err){
            }
        }//RefreshData

        private void btnEdit_Click(JSONObject jsonJSON) {


        }//btnEdit_Click

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            try{
                super.onActivityResult(requestCode, resultCode, intent);
                // Handles only a selection confirmed from OnlineEntitySelector; cancelled pickers
                // and other request codes leave the filters as they were.
                if(requestCode == enumActivities.OnlineEntitySelector.getValue() && resultCode == enumActivityResult.SELECTED.getValue()){
                    Bundle values = intent.getExtras();
                    if(values != null){
                        JSONObject result = new JSONObject(values.getString("JSONParams"));
                        JSONObject item = result.getJSONObject("Item");
                        String key = result.getString("key");
                        // The key echoed back by the selector picks the button and the jsonParams
                        // key. The button keeps the chosen ID in its tag and shows its Name; an
                        // unknown key changes nothing.
                        switch (key){
                            case "workzones":
                                Button btnWorkzone = (Button) getView().findViewById(R.id.btnWorkZone);
                                btnWorkzone.setTag(item.getInt("ID"));
                                btnWorkzone.setText(item.getString("Name"));
                                // A new pick replaces the earlier ID, so each filter holds one
                                // value. The list uses it only at the next RefreshData, that is,
                                // Apply, a date change or menu item 30.
                                jsonParams.put("WorkZones", item.getInt("ID"));
                                break;
                            case "surveys":
                                Button btnSurvey = (Button) getView().findViewById(R.id.btnSurvey);
                                btnSurvey.setTag(item.getInt("ID"));
                                btnSurvey.setText(item.getString("Name"));
                                jsonParams.put("Surveys", item.getInt("ID"));
                                break;
                            case "users":
                                Button btnAssignedTo = (Button) getView().findViewById(R.id.btnAssignedTo);
                                btnAssignedTo.setTag(item.getInt("ID"));
                                btnAssignedTo.setText(item.getString("Name"));
                                jsonParams.put("Users", item.getInt("ID"));
                                break;
                            case "locations":
                                Button btnLocation = (Button) getView().findViewById(R.id.btnLocation);
                                btnLocation.setTag(item.getInt("ID"));
                                btnLocation.setText(item.getString("Name"));
                                jsonParams.put("Locations", item.getInt("ID"));
                                break;
                            case "companystatus":
                                Button btnStatus = (Button) getView().findViewById(R.id.btnStatus);
                                btnStatus.setTag(item.getInt("ID"));
                                btnStatus.setText(item.getString("Name"));
                                jsonParams.put("CompanyStatuses", item.getInt("ID"));
                                break;
                        }
                    }
                }
            }catch(Exception err){
                ExceptionsManager.Publish(err, getClass().getSimpleName(),"onActivityResult");
            }
        }//onActivityResult
    }//FragmentGenerics

}//Dispatcher_ListView
