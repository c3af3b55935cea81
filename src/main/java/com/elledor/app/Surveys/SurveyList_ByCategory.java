/*
 * Shows the surveys of one category and routes a tapped survey to the next screen. The category
 * comes from the JSON string in the "JSONParams" intent extra, and a background task loads that
 * category's surveys into a filterable list adapter on every resume. A tap opens either the
 * existing answers or a chain of screens: the location selector, then the asset selector when the
 * survey needs one, then the survey form. Each step of that chain is handled in onActivityResult,
 * which finds the tapped survey again through selectedIndex. The options menu adds search
 * filtering, a manual reload and a background sync that shows a progress dialog.
 */
package com.elledor.app.Surveys;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.controls.Colors;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.sync.SyncAgent;
import core.sync.beApiResponse;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONObject;

public class SurveyList_ByCategory extends ActivityGenerics implements ActionBar.OnNavigationListener {

    /**
     * Parsed from the intent extras in InitControls and read by AsyncTask_Surveys for
     * "CategoryGUID", so it must be set before RefreshData runs.
     */
    private JSONObject jsonParams;
    /**
     * Created once in InitControls, refilled by AsyncTask_Surveys.onPostExecute and filtered by
     * the search view.
     */
    private ArrayAdapterFiltered adapter;
    /**
     * Position of the last tapped row, -1 until a tap; onActivityResult uses it to get the survey
     * again after the location selector returns.
     */
    private int selectedIndex = -1;

    private SearchView searchView;

    /**
     * Builds the search action plus an overflow submenu whose item ids 20 and 30 must match the
     * cases in onOptionsItemSelected; errors are published and true is still returned, so the menu
     * is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getMenuInflater().inflate(R.menu.mnu_options, menu);

            // Kept final so the focus listener below can collapse the same item.
            final MenuItem searchMenuItem = menu.findItem(R.id.search);
            searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    try {
                        // The adapter is read back from the ListView, and the empty catch drops
                        // any filtering error, for example when no adapter has been set.
                        ListView lst = (ListView) findViewById(R.id.lst);
                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                        adapter.getFilter().filter(query);
                    }catch (Exception e){}
                    return true;
                }
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try{
                        final ListView lst = (ListView) findViewById(R.id.lst);
                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                        adapter.getFilter().filter(query);
                    }catch (Exception e){}
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Collapses the search field when it loses focus, leaving the current filter
                    // in place.
                    if(!hasFocus) searchMenuItem.collapseActionView();
                }
            });

            // Group 0, id 0, order 1; the submenu icon is always shown in the action bar.
            SubMenu sub0 = menu.addSubMenu(0,0,1,getString(R.string.menuOptions));
            sub0.setIcon(R.drawable.ic_action_overflow);
            sub0.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Ids 20 (reload) and 30 (sync) are the values handled in onOptionsItemSelected.
            sub0.add(0, 20, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
            sub0.add(0, 30, 1, getString(com.alvatix.R.string.sync_now)).setIcon(R.drawable.cloudsync_48_inverse);
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other id falls through, and true is still returned.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case 20:
                this.RefreshData();
                break;
            case 30:
                // Builds a new task on each tap, because an AsyncTask instance can be executed
                // only once; the activity is passed as the context for later messages.
                AsyncTask_Sync asyncTask_Sync_Surveys = new AsyncTask_Sync();
                asyncTask_Sync_Surveys.execute(this);
                break;
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the list with id lst, which InitControls looks up.
        setContentView(R.layout.surveys);
        InitControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads on every resume, including the first, so counts shown after a child screen
            // closes come from fresh data.
            this.RefreshData();
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onResume");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            // Saved so onActivityResult can still find the tapped survey if the activity is
            // recreated while a selector is open.
            outState.putInt("SelectedIndex", selectedIndex);
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onSaveInstanceState");
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try{
            // Bundle.getInt returns 0 when the key is absent.
            selectedIndex =  savedInstanceState.getInt("SelectedIndex");
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onRestoreInstanceState");
        }
    }

    /**
     * Reads the category parameters, builds the row adapter and click routing, hides the soft
     * keyboard and turns on NFC detection; any exception is published and stops the remaining
     * setup.
     */
    private void InitControls() {
        try{
            /* * * * PARAMETROS DE ENTRADA * * * */
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
                jsonParams = null;
                if(extras.containsKey("JSONParams")){
                    jsonParams = new JSONObject(extras.getString("JSONParams"));
                }
                // When extras exist but hold no "JSONParams", setup stops here, before the adapter
                // and click listener are created.
                if(jsonParams==null) return;

                if(jsonParams.has("CategoryName"))
                    setTitle(jsonParams.getString("CategoryName"));

            }

            // One Colors instance serves every row, and GetRandomColor is called each time a row
            // is bound.
            Colors colors = new Colors();

            // Starts empty; rows appear only after AsyncTask_Surveys calls SetData.
            adapter = new ArrayAdapterFiltered(this, R.layout.survey_listviewitem, new ArrayList<Object>()){
                @Override
                protected void LoadItemView(View rowView, Object item, int position) {
                    try{
                        beSurvey survey = (beSurvey)item;

                        TextView tbxIcon = (TextView) rowView.findViewById(R.id.tbxIcon);
                        TextView tbxTitle = (TextView) rowView.findViewById(R.id.tbxTitle);
                        TextView tbxContent = (TextView) rowView.findViewById(R.id.tbxContent);
                        TextView tbxQtty = (TextView) rowView.findViewById(R.id.tbxQtty);

                        if (tbxTitle != null) tbxTitle.setText(survey.Title);

                        if(tbxQtty!=null){
                            // A count above zero is shown, for example 3 shows "3"; zero or less
                            // hides the view entirely.
                            if(survey.AnswersQtty>0){
                                tbxQtty.setText(String.valueOf(survey.AnswersQtty));
                                tbxQtty.setVisibility(View.VISIBLE);
                            }
                            else{
                                tbxQtty.setVisibility(View.GONE);
                            }
                        }

                        // The empty-title check avoids substring failing on a zero-length title;
                        // "quality" gives the icon letter "Q".
                        if (tbxIcon != null && !survey.Title.equals("")) {
                            tbxIcon.setText(survey.Title.substring(0, 1).toUpperCase());
                            tbxIcon.setBackgroundColor(colors.GetRandomColor());
                        }

                        if (tbxContent != null) tbxContent.setText(survey.Description);
                    }
                    catch (Exception ex){
                        ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadItemView", false);
                    }
                }

                @Override
                protected boolean ContainsString(Object item, CharSequence constraint) {
                    try {
                        beSurvey obj = (beSurvey) item;
                        // Case-sensitive substring test on the text returned by FilterBy; an empty
                        // constraint matches every non-null survey.
                        return obj != null && obj.FilterBy().contains(constraint);
                    }catch (Exception ex){
                        ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ContainsString", false);
                    }
                    return false;
                }
            };
            ListView lst = (ListView) findViewById(R.id.lst);
            lst.setAdapter(adapter);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        // Taps are ignored while viewClick.Clickable() returns false.
                        if(!viewClick.Clickable()) return;

                        // Stored before any screen is launched because onActivityResult reads it
                        // when the selector returns.
                        selectedIndex = i;

                        beSurvey survey = (beSurvey)adapterView.getAdapter().getItem(i);

                        /* Validación de respuestas */
                        brSurveys brSurveys = new brSurveys();
                        // Surveys that already have answers open the answers list instead of a new
                        // form.
                        boolean hasAnswers = brSurveys.HasAnswers(survey.GUID, "");

                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("Entity", enumEntities.SurveysAnswers.getValue());
                        jsonParams.put("SurveyGUID", survey.GUID);

                        if(hasAnswers){
                            Intent intent = new Intent(SurveyList_ByCategory.this, SurveyAnswers.class);
                            jsonParams.put("SurveyTitle", survey.Title);
                            intent.putExtra("JSONParams", jsonParams.toString());
                            // The answers screen is started with the SurveyForm request code,
                            // which onActivityResult does not handle.
                            startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                        }
                        else{
                            Registry r = Registry.GetInstance();
                            // Creating answers requires the "C" permission on "SURVEYSANSWERS";
                            // without it only a toast is shown.
                            if(r.HasPermissions("SURVEYSANSWERS", "C")){
                                // An empty LocationTypeGUID means no location is needed, so the
                                // form opens directly.
                                if(survey.LocationTypeGUID.equals("")){
                                    Intent intent = new Intent(SurveyList_ByCategory.this, SurveyForm.class);
                                    intent.putExtra("JSONParams", jsonParams.toString());
                                    startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                                }else{
                                    Intent intent = new Intent(SurveyList_ByCategory.this, LocationsSelector.class);

                                    // AssetTypeGUID is added only when the survey has an asset and
                                    // the type is non-empty; HasAsset is also passed separately to
                                    // the selector.
                                    if(survey.HasAsset){
                                        if(!survey.AssetTypeGUID.equals(""))
                                            jsonParams.put("AssetTypeGUID", survey.AssetTypeGUID);
                                    }
                                    intent.putExtra("JSONParams", jsonParams.toString());
                                    intent.putExtra("LocationTypeGUID", survey.LocationTypeGUID);
                                    intent.putExtra("HasAsset", survey.HasAsset);
                                    startActivityForResult(intent, enumActivities.LocationsSelector.getValue());
                                }

                            }
                            else{
                                Registry.ShowToast(getString(R.string.permissions_denied_sa), Toast.LENGTH_LONG);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
                    }
                }
            });
            registerForContextMenu(lst);

            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            /* Habilitamos la detección de NFC */
            setNfcDetecting(true);

        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
        }
    }


    /**
     * Starts a new load task each time; exceptions thrown while starting it are dropped.
     */
    public void RefreshData(){
        try {
            AsyncTask_Surveys asyncTask_Surveys = new AsyncTask_Surveys();
            asyncTask_Surveys.execute();
        } catch (Exception ex) {}
    }


    /**
     * Continues the chain: a location result goes to the asset selector when the tapped survey has
     * an asset, otherwise to the form, and an asset result always goes to the form; results other
     * than SELECTED are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(requestCode == enumActivities.LocationsSelector.getValue()){
                if(resultCode == enumActivityResult.SELECTED.getValue()){
                    Bundle extras = null;
                    if(data!=null) extras = data.getExtras();
                    if(extras!=null){
                        ListView listView = (ListView) findViewById(R.id.lst);
                        ArrayAdapterGenerics adapter = (ArrayAdapterGenerics) listView.getAdapter();
                        // Relies on selectedIndex still pointing at the tapped row in the adapter.
                        beSurvey survey = (beSurvey) adapter.getItem(selectedIndex);
                        if(survey.HasAsset){
                            Intent intent = new Intent(this, AssetsSelector.class);
                            String jsonParams = extras.getString("JSONParams");
                            // Parsing the returned string through JSONObject makes invalid JSON
                            // throw here, where the catch publishes it, instead of being passed
                            // on.
                            intent.putExtra("JSONParams", new JSONObject(jsonParams).toString());
                            startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
                        }
                        else{
                            Intent intent = new Intent(this, SurveyForm.class);
                            String jsonParams = extras.getString("JSONParams");
                            intent.putExtra("JSONParams", new JSONObject(jsonParams).toString());
                            startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                        }
                    }
                }
            }
            else if(requestCode == enumActivities.AssetsSelector.getValue()){
                if(resultCode == enumActivityResult.SELECTED.getValue()){
                    Bundle extras = null;
                    if(data!=null) extras = data.getExtras();
                    if(extras!=null){
                        Intent intent = new Intent(this, SurveyForm.class);
                        String jsonParams = extras.getString("JSONParams");
                        intent.putExtra("JSONParams", new JSONObject(jsonParams).toString());
                        startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                    }
                }
            }
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onActivityResult");
        }
    }


    /**
     * Loads the category's surveys on a background thread and replaces the adapter data on the UI
     * thread.
     */
    private class AsyncTask_Surveys extends AsyncTask<String, String, SurveysAndCategories> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SurveysAndCategories doInBackground(String... strings) {
            // Created before the try so an object is returned even when loading fails.
            SurveysAndCategories sac = new SurveysAndCategories();
            try {
                Registry r = Registry.GetInstance();
                // The company id kept in the Registry scopes the query together with the category
                // GUID.
                int CompanyID = r.GetAttributeAsInt("CompanyID");

                brSurveys brSurveys = new brSurveys();
                sac.Surveys = brSurveys.GetSurveys(CompanyID, "", jsonParams.getString("CategoryGUID"));
            }
            catch (NullPointerException e){ ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_1"); }
            catch (IllegalAccessException e){ ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_2");}
            catch (IllegalArgumentException e){ ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_3");}
            catch (InvocationTargetException e){ ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_4");}
            catch (Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
                // The "MSG"/"1003" update reaches onProgressUpdate below, which only calls super,
                // so nothing is shown to the user.
                publishProgress("MSG", "1003");
            }
            return sac;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            try
            {
                super.onProgressUpdate(values);
            }
            catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
            }
        }

        @Override
        protected void onPostExecute(SurveysAndCategories surveysAndCategories) {
            try {
                super.onPostExecute(surveysAndCategories);
                if(surveysAndCategories!=null){
                    ArrayList<Object> surveys = new ArrayList<Object>();
                    surveys.addAll(surveysAndCategories.Surveys);
                    adapter.SetData(surveys);
                    // Filters with an empty constraint so the new list is shown in full and any
                    // earlier search text no longer applies.
                    adapter.getFilter().filter("");
                }
            }
            catch (Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
            }
        }
    }


    /**
     * Runs a full sync behind a modal progress dialog and shows a message when the result code is
     * not Ok.
     */
    private class AsyncTask_Sync extends AsyncTask<Context, String, Integer> {
        private beApiResponse apiResponse;
        private Context currentContext;

        @Override
        protected void onPreExecute() {
            // progressDialogBySync and progressDialog are not declared in this class; both are
            // reset in onPostExecute's finally block.
            progressDialogBySync = true;
            progressDialog = ProgressDialog.show(SurveyList_ByCategory.this, getString(R.string.synchronization), getString(com.alvatix.R.string.sync_now_message), true);
        }
        @Override
        protected Integer doInBackground(Context... params) {
            // Stays -1 when a NullPointerException or IllegalArgumentException is caught; any
            // other exception sets 1003.
            int result = -1;
            try {
                // Kept for showMsg in onPostExecute.
                currentContext = params[0];
                SyncAgent syncAgent = SyncAgent.GetInstance();
                syncAgent.Connected();

                // First value becomes the dialog title and the second its message.
                publishProgress(getString(R.string.synchronization), getString(com.alvatix.R.string.sync_now_message));

                /**ANEXOS Y DOCUMENTOS MASIVOS*/
                syncAgent.SyncBinariesInThread();

                /**ANEXOS INDIVIDUALES*/
                syncAgent.SyncUDPInThread();

                apiResponse = syncAgent.SyncNow(false);
                // The response code's integer value is the task result that onPostExecute turns
                // back into an enum.
                result = apiResponse.Code.getValue();
            }
            catch (NullPointerException e){Log.e("AsyncTask - MainView",String.valueOf(e.getMessage()));}
            catch (IllegalArgumentException e){ Log.e("AsyncTask - MainView",String.valueOf(e.getMessage()));}
            catch (Exception ex){
                Log.e("AsyncTask - MainView",String.valueOf(ex.getMessage()));
                publishProgress("MSG", "1003");
                result = 1003;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                super.onProgressUpdate(values);
                // values[0] is the title and values[1] the message, so the ("MSG", "1003") update
                // sets the title to "MSG".
                progressDialog.setTitle(values[0]);
                progressDialog.setMessage(values[1]);
            }
            catch (Exception ex){
                Log.i("Login.OnProgressUpdate", ex.getMessage());
            }
            finally {
                // Logged on every update, whether or not the dialog update failed.
                Log.i("Login.OnProgressUpdate", String.valueOf(values[0]));
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                super.onPostExecute(result);
                // Ok shows nothing; ServerMessage with non-empty text shows the server's text; any
                // other code shows its friendly message.
                beApiResponse.enumResponseCode response = beApiResponse.enumResponseCode.fromInteger(result);
                if(response != beApiResponse.enumResponseCode.Ok){
                    if(response == beApiResponse.enumResponseCode.ServerMessage && !this.apiResponse.Message.equals("")){
                        //Return the server message
                        showMsg(currentContext, getString(com.alvatix.R.string.sync_now), this.apiResponse.Message, getString(R.string.btn_ok));
                    }
                    else{
                        showMsg(currentContext, getString(com.alvatix.R.string.sync_now), response.getCodeFriendlyMessage(), getString(R.string.btn_ok));
                    }
                }
            }
            catch (Exception ex){
                Log.i("Login.onPostExecute", ex.getMessage());
            }
            finally {
                try{
                    // Done in finally so the dialog closes and the flag clears even when showing
                    // the message fails.
                    if(progressDialog!=null) progressDialog.dismiss();
                    progressDialogBySync = false;
                }
                catch (Exception ex2){ }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // Returns false for every item.
        return false;
    }
}
