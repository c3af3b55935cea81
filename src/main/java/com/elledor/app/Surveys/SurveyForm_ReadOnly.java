/*
 * Shows a stored survey answer as a read-only form and offers an Edit action that opens the same
 * answer for editing. Edit first looks for the answer in the local database. If it is not there, a
 * background task forwards the answer online, then a second task runs a full sync and retries the
 * lookup. OpenSA picks the next screen: a location picker, an asset picker or the editable
 * SurveyForm. onActivityResult chains those screens together and reloads the answers from the
 * local database when the editor reports an update. AnswerGUID, jsonParams and the inherited
 * progressDialog are shared by the menu handlers, both tasks and the result callbacks.
 */
package com.elledor.app.Surveys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.log.LogManager;
import core.sync.SyncAgent;
import core.sync.beApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyForm_ReadOnly extends FormBuilder {

    /**
     * Key of the displayed answer, read from the navigation JSON in InitControls; it stays null if
     * no extras arrived, and every local lookup, online forward and reload uses it.
     */
    public String AnswerGUID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.formbuilder);

        // The saved state is passed down so the form builder receives it on recreation; the layout
        // is set first so the form is built into the formbuilder content.
        InitControls(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            //Activa la "flecha" de retorno hacia la activity padre.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //region Menu Principal...
            SubMenu menuMain = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
            // The submenu is always shown in the action bar, so the Edit entry is one tap away.
            menuMain.setIcon(R.drawable.ic_action_overflow);
            menuMain.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Item id 10 is the id that onOptionsItemSelected maps to btnEdit_Click; the two must
            // stay in sync.
            MenuItem miNew = menuMain.add(0, 10, 0, getString(R.string.btn_edit));
            miNew.setIcon(R.drawable.ic_action_expand);
            // Edit is disabled unless the user holds the "U" right on "SURVEYSANSWERS_HIST"; the
            // item still shows, greyed out.
            miNew.setEnabled(Registry.GetInstance().HasPermissions("SURVEYSANSWERS_HIST", "U"));
            //endregion Menu Principal...
        } catch (Exception exc) {
            // The false flag is passed to the exception publisher here; the method still returns
            // true, so the menu is shown even if building it partly failed.
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case 10:
                btnEdit_Click();
                break;
            // The up arrow enabled in onCreateOptionsMenu simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    public void InitControls(Bundle savedInstanceState) {
        try {
            //Obtiene los parametros de navegación.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // If the JSONParams key is absent, jsonParams becomes null, the next getString
                // throws, the catch below logs it and no form is built; each of the following keys
                // is also required, since getString throws when a key is missing.
                jsonParams = extras.containsKey("JSONParams")? new JSONObject(extras.getString("JSONParams")) : null;

                //Title
                setTitle(jsonParams.getString("Title"));

                //Inicializa el AnswerGUID...
                AnswerGUID = jsonParams.getString("AnswerGUID");

                //JSONQuestions
                String jsonStrQuestions = jsonParams.getString("JSONQuestions");
                // The questions, answers and descriptors arrive as JSON text nested inside string
                // values, so each is parsed a second time into its own array.
                jsonQuestions = new JSONArray(jsonStrQuestions);

                //JSONInitial
                String jsonStrInitial = jsonParams.getString("JSONAnswers");
                jsonInitial = new JSONArray(jsonStrInitial);

                //JSONProperties
                jsonProperties = new JSONObject();

                //region JSONDescriptors
                String jsonStrDescriptors = jsonParams.getString("JSONDescriptors");
                jsonDescriptors = new JSONArray(jsonStrDescriptors);
                //endregion JSONDescriptors

                InitializeForm(true, savedInstanceState);
            }
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "InitControls");
        }
    }

    //region ReloadFromLocalDB
    private void ReloadFromLocalDB(){
        // Called only after SurveyForm returns UPDATED: it re-reads the answers and descriptors
        // from the stored record while keeping the questions loaded at start-up, and rebuilds with
        // null state so nothing stale is restored; if the record is missing the current form
        // stays, and any exception is swallowed without logging.
        try {
            //Revisa si la SA se ha descargado completamente...
            beSurveyAnswer be = new brSurveys().GetSurveyAnswer(AnswerGUID);

            if(be != null){
                //Carga el JSONInitial
                jsonInitial = new JSONArray(be.JSONAnswers);

                //JSONDescriptors
                jsonDescriptors = new JSONArray(be.JSONDescriptors);

                //Cargas las respuestas...
                InitializeForm(true, null);
            }
        } catch (Exception exc) {
        }
    }
    //endregion ReloadFromLocalDB

    //region btnEdit_Click
    protected void btnEdit_Click() {
        try {
            //Revisa si la SA se ha descargado completamente...
            beSurveyAnswer be = new brSurveys().GetSurveyAnswer(AnswerGUID);

            // A null record means the answer has not been downloaded to this device, so it is
            // fetched online first; otherwise editing starts at once.
            if(be == null){
                //Realiza un Forward para obtener la encueta.
                new AsyncTask_Online().execute();
            }else {
                //Abre el SA...
                OpenSA(be);
            }
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "btnEdit_Click");
        }
    }
    //endregion btnEdit_Click

    private class AsyncTask_Online extends AsyncTask<String, String, JSONArray> {

        public boolean loadSA;
        
        public AsyncTask_Online(){
            loadSA = false;
        }
        
        @Override
        protected void onPreExecute() {
            try {
                // The dialog is indeterminate and is held in the shared progressDialog field so
                // that onProgressUpdate and onPostExecute can retitle and close it.
                progressDialog = ProgressDialog.show(SurveyForm_ReadOnly.this, getString(R.string.downloading), getString(R.string.loading), true);
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onPreExecute");
            }
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // Stays null on any failure, and a null result makes onPostExecute skip the sync.
            JSONArray jsonInfo = null;

            try {
                //region Show Progress
                publishProgress(getString(R.string.online_history), getString(R.string.loading));
                //endregion Show Progress

                jsonInfo = new brSurveys().ForwardToOnline(AnswerGUID, Registry.GetInstance().GetAttributeAsInt("UserID"), getString(R.string.currentLanguage));
            } catch (NullPointerException nExc) {
                ExceptionsManager.Publish(nExc, this.getClass().getSimpleName(), "doInBackground_1");
            } catch (IllegalArgumentException iExc) {
                ExceptionsManager.Publish(iExc, this.getClass().getSimpleName(), "doInBackground_3");
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "doInBackground_5");
                // Only the generic branch publishes "MSG"/"1003", which onProgressUpdate shows as
                // dialog title and message; null-pointer and illegal-argument failures are logged
                // without changing the dialog.
                publishProgress("MSG", "1003");
            }

            return jsonInfo;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                super.onProgressUpdate(values);
                // Progress values are always a pair: index 0 is the title and index 1 is the
                // message.
                progressDialog.setTitle(values[0]);
                progressDialog.setMessage(values[1]);
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onProgressUpdate");
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            try {
                try {
                    // The download dialog is closed before the sync task opens its own, so two
                    // dialogs never overlap in the shared field.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception exc) {
                }

                super.onPostExecute(result);

                //Realiza el Sync
                if (result != null) {
                    // The sync runs only if the forward returned data and a SyncAgent instance
                    // exists; otherwise the flow ends silently, with no message to the user.
                    if (SyncAgent.GetInstance() != null) {
                        AsyncTask_Sync task = new AsyncTask_Sync();
                        // The activity itself is passed as the context used later for the result
                        // dialogs.
                        task.execute(SurveyForm_ReadOnly.this);
                    }
                }
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onPostExecute");
            }
        }
    }

    private class AsyncTask_Sync extends AsyncTask<Context, String, Integer> {

        private beApiResponse syncResult;
        private Context currentContext;

        @Override
        protected void onPreExecute() {
            // The flag marks that the open dialog belongs to the sync; the finally block in
            // onPostExecute resets it on every outcome.
            progressDialogBySync = true;
            progressDialog = ProgressDialog.show(SurveyForm_ReadOnly.this, getString(R.string.synchronization), getString(com.alvatix.R.string.sync_now_message), true);
        }

        @Override
        protected Integer doInBackground(Context... params) {
            // The code mapping is: success gives the response's own code, null-pointer and
            // illegal-argument failures give -1, and any other exception gives 1003.
            int respCode = -1;

            try {
                currentContext = params[0];

                //Forza la revisión de la conexión...
                SyncAgent.GetInstance().Connected();
                //Asycs now!!!
                publishProgress(getString(R.string.synchronization), getString(com.alvatix.R.string.sync_now_message));
                //Ejecuta el SyncNow
                this.syncResult = SyncAgent.GetInstance().SyncNow(false);
                //Obtiene el código de respuesta
                respCode = this.syncResult.Code.getValue();
            } catch (NullPointerException nExc) {
                respCode = -1;
                ExceptionsManager.Publish(nExc, this.getClass().getSimpleName(), "doInBackground 1", false);
            } catch (IllegalArgumentException iExc) {
                respCode = -1;
                ExceptionsManager.Publish(iExc, this.getClass().getSimpleName(), "doInBackground 2", false);
            } catch (Exception exc) {
                respCode = 1003;
                publishProgress("MSG", "1003");
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "doInBackground 3", false);
            }

            return respCode;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                super.onProgressUpdate(values);
                progressDialog.setTitle(values[0]);
                progressDialog.setMessage(values[1]);
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onProgressUpdate 1", false);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                super.onPostExecute(result);

                // The integer from doInBackground is turned back into the response enum so the
                // branches below can compare named codes.
                beApiResponse.enumResponseCode code = beApiResponse.enumResponseCode.fromInteger(result);

                if (code == beApiResponse.enumResponseCode.Ok) {
                    // A successful sync should have brought the answer down, so the local lookup
                    // is retried; if the record is still absent, the user is told it is pending
                    // download.
                    beSurveyAnswer be = new brSurveys().GetSurveyAnswer(AnswerGUID);

                    if(be != null){
                        OpenSA(be);
                    }else{
                        //Mensaje...
                        showMsg(currentContext, getString(com.alvatix.R.string.sync_now), getString(R.string.surveyanwer_pendingtodownload), getString(R.string.btn_ok));
                    }
                }else{
                    // A server message is shown verbatim only when it is non-empty; an empty one
                    // falls through to the generic friendly message.
                    if (code == beApiResponse.enumResponseCode.ServerMessage && !this.syncResult.Message.equals("")) {
                        showMsg(currentContext, getString(com.alvatix.R.string.sync_now), this.syncResult.Message, getString(R.string.btn_ok));
                    } else {
                        // With showToast on, the raw sync message is appended for diagnosis; the
                        // null check covers runs where SyncNow threw before syncResult was set.
                        if (LogManager.showToast) {
                            showMsg(currentContext, getString(com.alvatix.R.string.sync_now), code.getCodeFriendlyMessage() + ". Exc: " + (this.syncResult != null ? this.syncResult.Message : ""), getString(R.string.btn_ok));
                        } else {
                            showMsg(currentContext, getString(com.alvatix.R.string.sync_now), code.getCodeFriendlyMessage(), getString(R.string.btn_ok));
                        }
                    }
                }
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onPostExecute 1", false);
            } finally {
                // Runs whether or not showing a message threw, so the dialog never stays open
                // after the sync ends.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressDialogBySync = false;
                } catch (Exception exc) {
                }
            }
        }
    }

    /**
     * Routing example: if the survey defines a location type and the answer's LocationGUID is "",
     * the location picker opens. Otherwise, if it defines an asset type and AssetGUID is "", the
     * asset picker opens. If neither applies, SurveyForm opens directly with IsNew false. Location
     * is always checked first.
     */
    private void OpenSA(beSurveyAnswer be){
        try {
            JSONObject NewParams = new JSONObject();
            NewParams.put("Entity", enumEntities.SurveysAnswers.getValue());
            NewParams.put("SurveyGUID", be.SurveyGUID);
            NewParams.put("AnswerGUID", be.GUID);
            NewParams.put("LocationGUID", be.LocationGUID);
            NewParams.put("AssetGUID", be.AssetGUID);

            //Obtiene el tipo de localización para la encuesta seleccionada
            beSurvey dbS = new brSurveys().GetSurvey(be.SurveyGUID);

            // GetSurvey is assumed to return a record here, and the string fields are compared to
            // "" rather than checked for null.
            if (dbS.LocationTypeGUID.equals("") == false && be.LocationGUID.equals("")) {
                Intent myIntent = new Intent(SurveyForm_ReadOnly.this, LocationsSelector.class);

                if (dbS.HasAsset && !dbS.AssetTypeGUID.equals("")) {
                    // AssetTypeGUID is added to the params before toString below, so the location
                    // picker receives it along with the other keys.
                    NewParams.put("AssetTypeGUID", dbS.AssetTypeGUID);
                }

                myIntent.putExtra("JSONParams", NewParams.toString());
                myIntent.putExtra("LocationTypeGUID", dbS.LocationTypeGUID);
                // HasAsset is sent as a separate extra beside the JSON so the picker can tell if
                // an asset step follows.
                myIntent.putExtra("HasAsset", dbS.HasAsset);
                startActivityForResult(myIntent, enumActivities.LocationsSelector.getValue());
            } else if (dbS.AssetTypeGUID.equals("") == false && be.AssetGUID.equals("")) {
                Intent myIntent = new Intent(SurveyForm_ReadOnly.this, AssetsSelector.class);
                myIntent.putExtra("JSONParams", NewParams.toString());
                startActivityForResult(myIntent, enumActivities.AssetsSelector.getValue());
            } else {
                Intent myIntent = new Intent(SurveyForm_ReadOnly.this, SurveyForm.class);
                myIntent.putExtra("JSONParams", NewParams.toString());
                myIntent.putExtra("IsNew", false);
                startActivityForResult(myIntent, enumActivities.SurveyForm.getValue());
            }
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "OpenSA");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Each chained screen is started with its own enumActivities request code, which is
            // how these branches tell the results apart.
            if (requestCode == enumActivities.LocationsSelector.getValue()) {
                //Verifica si se ha modificado la ubicación
                if (resultCode == enumActivityResult.SELECTED.getValue()) {
                    Bundle extras = data != null ? data.getExtras() : null;

                    if (extras != null) {
                        // Whether to continue to asset selection is read from this screen's own
                        // jsonParams, received in InitControls, not from the returned extras.
                        if(jsonParams.has("HasAsset") && jsonParams.getBoolean("HasAsset")) {
                            Intent myIntent = new Intent(SurveyForm_ReadOnly.this, AssetsSelector.class);
                            // The JSONParams string returned by the picker is parsed and
                            // re-serialized; invalid JSON throws and is logged by the outer catch,
                            // and no screen opens.
                            myIntent.putExtra("JSONParams", new JSONObject(extras.getString("JSONParams")).toString());
                            myIntent.putExtra("IsNew", false);
                            startActivityForResult(myIntent, enumActivities.AssetsSelector.getValue());
                        }else{
                            Intent myIntent = new Intent(SurveyForm_ReadOnly.this, SurveyForm.class);
                            myIntent.putExtra("JSONParams", new JSONObject(extras.getString("JSONParams")).toString());
                            myIntent.putExtra("IsNew", false);
                            startActivityForResult(myIntent, enumActivities.SurveyForm.getValue());
                        }
                    }
                }
            }else if (requestCode == enumActivities.AssetsSelector.getValue()) {
                //Verifica si se ha modificado el Asset
                if (resultCode == enumActivityResult.SELECTED.getValue()) {
                    Bundle extras = data != null? data.getExtras() : null;

                    if (extras != null) {
                        // After an asset is picked, the editable form always follows, with the
                        // params the asset picker returned.
                        Intent myIntent = new Intent(SurveyForm_ReadOnly.this, SurveyForm.class);
                        myIntent.putExtra("JSONParams", new JSONObject(extras.getString("JSONParams")).toString());
                        myIntent.putExtra("IsNew", false);
                        startActivityForResult(myIntent, enumActivities.SurveyForm.getValue());
                    }
                }
            } else if (requestCode == enumActivities.SurveyForm.getValue()) {
                //Verifica si tiene cambios...
                if (resultCode == enumActivityResult.UPDATED.getValue()) {
                    ReloadFromLocalDB();
                }
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onActivityResult");
        }
    }
}
