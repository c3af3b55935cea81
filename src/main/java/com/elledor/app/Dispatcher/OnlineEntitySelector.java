/*
 * Lets the user pick one record from a list fetched from the server and returns it to the caller.
 * InitControls reads key, f1, f2, f3 and title from the JSONParams extra, attaches a filtering
 * adapter that starts empty, and starts AsyncTask_Data. That task calls brSurveys.GetModuleInfo
 * off the main thread and passes the resulting array to the adapter. Searching filters the loaded
 * rows on the device, except when key is "locations": there a submitted query replaces f1 and the
 * list is fetched again. Tapping a row adds it to jsonParams as Item and finishes with the
 * SELECTED result.
 */
package com.elledor.app.Dispatcher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;
import com.elledor.app.Surveys.brSurveys;

import core.controls.JSONAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.enumActivityResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEntitySelector extends ActivityGenerics {

    /**
     * Stays null when the extra is missing; AsyncTask_Data then skips the server call, and
     * SelectRecord cannot complete.
     */
    private JSONObject jsonParams;
    SearchView searchView;
    /**
     * Module key and three filter values, passed as given to GetModuleInfo; each falls back to ""
     * when absent from JSONParams.
     */
    private String key = "";
    /**
     * Also overwritten by the submitted search text when key is "locations".
     */
    private String f1 = "";
    private String f2 = "";
    private String f3 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_selector);
        this.InitControls();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            this.getMenuInflater().inflate(R.menu.mnu_options, menu);

            // The overflow submenu is always shown as an action icon. Its refresh child uses id
            // 30, which onOptionsItemSelected matches.
            SubMenu menuSub = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
            menuSub.setIcon(R.drawable.ic_action_overflow);
            MenuItem mItemOSub = menuSub.getItem();
            mItemOSub.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // 30 = refresh option
            menuSub.add(0, 30, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);

            final MenuItem searchMenuItem=menu.findItem(R.id.search);
            // The R.id.search item must carry the AppCompat SearchView as its action view,
            // otherwise the cast throws and the error is published below.
            searchView=(SearchView)menu.findItem(R.id.search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try{
                        // Local keys filter the rows already loaded. For "locations" the query
                        // becomes f1 and the list is fetched again; for example, submitting
                        // "north" calls GetModuleInfo("locations", -1, "north", f2, f3, language).
                        if(!key.equals("locations"))
                            ((JSONAdapterFiltered)((ListView) findViewById(R.id.lst)).getAdapter()).getFilter().filter(query);
                        else{
                            f1 = query;
                            new AsyncTask_Data().execute();
                        }
                        // Returning true marks the submit as handled. Exceptions are swallowed
                        // with the same result.
                        return true;
                    }
                    catch(Exception ex){
                        return true;
                    }
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try{
                        // Filters live only for local keys. For "locations" nothing happens until
                        // submit, so typing makes no server call per keystroke.
                        if(!key.equals("locations"))
                            ((JSONAdapterFiltered)((ListView) findViewById(R.id.lst)).getAdapter()).getFilter().filter(newText);
                        return true;
                    }
                    catch(Exception ex){
                        return true;
                    }
                }
            });

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        searchMenuItem.collapseActionView();
                    }
                }
            });

        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }

        //You must return true for the menu to be displayed. If you return false it will not be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();
        // The up arrow closes the activity without calling setResult.
        if (itemID == android.R.id.home) {
            finish();
        }
        else if( itemID == 30){
            new AsyncTask_Data().execute();
        }
        else
            return super.onOptionsItemSelected(item);
        // Home and refresh report handled; other items go to the superclass.
        return true;
    }

    private void InitControls(){
        try{
            Bundle bundle = getIntent().getExtras();
            // Without the extra, jsonParams stays null and key and f1-f3 keep their "" defaults.
            if(bundle != null && bundle.containsKey("JSONParams")){
                jsonParams = new JSONObject(bundle.getString("JSONParams"));
                key = jsonParams.has("key") ? jsonParams.getString("key"): "";
                f1 = jsonParams.has("f1") ? jsonParams.getString("f1"): "";
                f2 = jsonParams.has("f2") ? jsonParams.getString("f2"): "";
                f3 = jsonParams.has("f3") ? jsonParams.getString("f3"): "";
                String txt = jsonParams.has("title") ? jsonParams.getString("title"): "";
                if(!txt.equals(""))
                    setTitle(txt);
            }

            // Starts with an empty array; onPostExecute later fills it through SetData.
            final JSONAdapterFiltered adapter = new JSONAdapterFiltered(this, R.layout.online_selector_listviewitem, new JSONArray()){
                @Override
                protected void LoadItemView(View itemView, JSONObject item, int location){
                    try {
                        TextView txvTitle = (TextView)itemView.findViewById(R.id.txvTitle);
                        TextView txvContent = (TextView)itemView.findViewById(R.id.txvContent);

                        // If Name is missing, getString throws and the exception is swallowed,
                        // leaving the row views as they were.
                        if(txvTitle != null)
                            txvTitle.setText(item.getString("Name"));

                        if(txvContent != null) {
                            // The description view is hidden when the key is missing or its value
                            // is empty.
                            if( item.has("Description") && !item.getString("Description").equals("")) {
                                txvContent.setText(item.getString("Description"));
                                txvContent.setVisibility(View.VISIBLE);
                            }
                            else
                                txvContent.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                protected boolean ContainsString(JSONObject item, CharSequence query){
                    try{
                        // Tests whether the lowercased Name contains the query; items without Name
                        // never match.
                        return item.has("Name") ? item.getString("Name").toLowerCase().contains(query) : false ;
                    }
                    catch (Exception ex){
                        return false ;
                    }
                }

            };

            ListView lst = (ListView)findViewById(R.id.lst);
            lst.setAdapter(adapter);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{

                        // viewClick is inherited; when Clickable() returns false the tap is
                        // ignored.
                        if(!viewClick.Clickable())
                            return;

                        JSONObject item = (JSONObject)(parent.getAdapter()).getItem(position);
                        SelectRecord(item);

                    }
                    catch(Exception ex)
                    {
                        ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
                    }
                }
            });

            registerForContextMenu(lst);

            // The first load starts only after the adapter is set, because onPostExecute looks the
            // adapter up on the list view.
            new AsyncTask_Data().execute();

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            setNfcDetecting(true);
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
        }
    }

    protected void SelectRecord(JSONObject item){
        try{

            // The picked row is added to the caller's own parameters, so the returned JSONParams
            // keeps key, filters and title. If jsonParams is null, put throws, the error is
            // swallowed and the activity stays open.
            jsonParams.put("Item", item);

            Intent data = new Intent();
            data.putExtra("JSONParams", jsonParams.toString());
            setResult(enumActivityResult.SELECTED.getValue(), data);
            finish();
        }
        catch(Exception ex){ }
    }

    /**
     * Each execute() uses a new instance, since an AsyncTask can run only once.
     */
    private class AsyncTask_Data extends AsyncTask<String, String, JSONArray> {

        @Override
        protected void onPreExecute() {
            try{
                // progressDialog is inherited and reassigned on each run.
                progressDialog = ProgressDialog.show(OnlineEntitySelector.this, getString(R.string.loading), getString(R.string.loading), true);
            }
            catch(Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPreExecute");
            }
        }

        @Override
        protected JSONArray doInBackground(String... arg0) {

            JSONArray jData = null;
            try {

                // Progress values are (title, message) pairs that onProgressUpdate applies to the
                // dialog.
                publishProgress( getString(R.string.online_history), getString(R.string.loading) );

                if(jsonParams != null) {

                    brSurveys brObj = new brSurveys();
                    // The second argument is passed as -1, and the language comes from the
                    // currentLanguage string resource.
                    jData = brObj.GetModuleInfo(key, -1, f1, f2, f3, getString(R.string.currentLanguage));

                }

            }
            catch (NullPointerException e){
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_1");
            }
            catch (IllegalArgumentException  illEx){
                ExceptionsManager.Publish(illEx, this.getClass().getSimpleName(), "doInBackground_3");
            }
            catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
                // Only this catch posts ("MSG", "1003"), which appears as the dialog title and
                // message; the result stays null.
                publishProgress("MSG", "1003");
            }

            return jData;
        }

        @Override
        protected void onProgressUpdate(String... progress){
            try {
                super.onProgressUpdate(progress);
                progressDialog.setTitle( progress[0]);
                progressDialog.setMessage( progress[1]);

            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
            }
        }

        @Override
        protected void onPostExecute(JSONArray jSurvey){
            try {
                super.onPostExecute(jSurvey);

                // A null result (no params or a failure) keeps the rows already shown.
                if (jSurvey != null) {
                    JSONAdapterFiltered adapter = (JSONAdapterFiltered) ((ListView) findViewById(R.id.lst)).getAdapter();
                    adapter.SetData(jSurvey);
                }
            }
            catch(Exception e){
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPostExecute");
            }
            finally{
                // Runs in finally so the dialog closes even when updating the adapter fails.
                try {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

}
