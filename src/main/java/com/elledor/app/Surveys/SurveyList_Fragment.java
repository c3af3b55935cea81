/*
 * Shows the surveys as either a flat list of survey records or as category folders, by swapping
 * two adapters on one ListView. Each resume, refresh or view toggle starts a background task that
 * loads surveys and categories, then fills both adapters and applies an empty filter to each,
 * while the search box filters whichever adapter is attached at that moment. Tapping a folder
 * opens the by-category list. Tapping a survey opens its answers when it has some, or the survey
 * form directly, or a location selector, then an optional asset selector, then the form, chained
 * through onActivityResult by request code. The chain relies on selectedIndex and isNew stored at
 * tap time, and the view mode is read from a per-company, per-user setting and saved back when
 * toggled.
 */
package com.elledor.app.Surveys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.controls.Colors;
import core.controls.JSONAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.settings.beSetting;
import core.settings.brSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
	Fragment que presenta la lista de encuestas publicadas
 */
public class SurveyList_Fragment extends ActivityGenerics {

    /**
     * Holds the screen state across callbacks: the tap handler writes selectedIndex and isNew, and
     * onActivityResult reads them back later so the location and asset steps can finish the same
     * survey.
     */
    public static class  FragmentGenerics extends Fragment{

        /**
         * Position of the last tapped row. It is read from whatever adapter is on the list when
         * the location selector returns, and it is never reset.
         */
        private int selectedIndex;
        /**
         * When categoriesMode is true the folder adapter is attached. isNew is true when the
         * tapped survey had no answers, and it is forwarded to SurveyForm as the "IsNew" extra.
         */
        boolean categoriesMode = false, isNew = false;
        /**
         * Both adapters are created once in InitControls and reused afterwards; each refresh
         * replaces their data instead of building new ones.
         */
        JSONAdapterFiltered adapterCategories;
        ArrayAdapterFiltered adapter;
        SearchView searchView;
        /**
         * The toggle item with id 71, whose title always names the view the user would switch to,
         * not the current one.
         */
        MenuItem mnuCategories;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
            // called.
            setHasOptionsMenu(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                // Runs on every resume, including when a launched form or selector closes, so the
                // list is reloaded each time the user comes back.
                RefreshData();
            } catch (Exception e) {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "onResume");
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            try {
                // The menu resource must contain the search item and an item with id 0 that has a
                // submenu; if either is missing, the exception is published and the rest of the
                // setup is skipped.
                inflater.inflate(R.menu.mnu_options, menu);

                final MenuItem searchMenuItem = menu.findItem(R.id.search);
                searchView = (SearchView) menu.findItem(R.id.search).getActionView();

                // Submitting and typing apply the same filter, so the results update on each
                // keystroke.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        try {
                            // The list and its adapter are looked up on every call because the
                            // attached adapter changes with the view mode. Any failure, such as
                            // the activity being gone, is swallowed.
                            ListView lstView = (ListView) getActivity().findViewById(R.id.lst);
                            ListAdapter adapter = lstView.getAdapter();
                            if (adapter instanceof ArrayAdapterFiltered)
                                ((ArrayAdapterFiltered) lstView.getAdapter()).getFilter().filter(query);
                            else if (adapter instanceof JSONAdapterFiltered)
                                ((JSONAdapterFiltered) lstView.getAdapter()).getFilter().filter(query);
                        } catch (Exception ignored) {}
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        try {
                            ListView lstView = (ListView) getActivity().findViewById(R.id.lst);
                            ListAdapter adapter = lstView.getAdapter();
                            if (adapter instanceof ArrayAdapterFiltered)
                                ((ArrayAdapterFiltered) lstView.getAdapter()).getFilter().filter(query);
                            else if (adapter instanceof JSONAdapterFiltered)
                                ((JSONAdapterFiltered) lstView.getAdapter()).getFilter().filter(query);
                        } catch (Exception ignored) {}
                        return true;
                    }
                });
                // Collapses the search action whenever the query box loses focus.
                searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            try {
                                searchMenuItem.collapseActionView();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                // Adds the view toggle with id 71 and order 20 to the submenu of item 0. Its title
                // depends on categoriesMode at the time the menu is created.
                mnuCategories = menu.findItem(0).getSubMenu().add(Menu.NONE, 71, 20, getString(categoriesMode ? R.string.change_view_list : R.string.change_view_folders)).setIcon(R.drawable.ic_action_expand);
            } catch (Exception e) {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreateOptionsMenu",false);
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            try {
                // Id 30 reloads and id 71 toggles the view, while other ids go to the base class.
                // True is returned even when an exception was published.
                switch (item.getItemId()) {
                    case 30:
                        try {
                            RefreshData();
                        } catch (Exception ignored) {}
                        break;
                    case 71:
                        btnChangeView();
                        break;
                    default:
                        return super.onOptionsItemSelected(item);
                }
            } catch (Exception e) {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "onOptionsItemSelected", false);
            }
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.surveys, container, false);
            // Controls are wired on the inflated view before it is attached, so InitControls uses
            // v.findViewById rather than the activity.
            InitControls(v);
            return v;
        }

        /**
         * Loads the saved view mode, builds both adapters with their row binding and filtering,
         * attaches the matching one, and installs the tap handler.
         */
        private void InitControls(View v) {
            try {
                //Obtengo la modalidad de vista (categorias, todas)
                Registry appReg = Registry.GetInstance();
                brSettings settings = new brSettings();

                // The setting is keyed by its id plus the CompanyID and UserID from the registry.
                // When no setting exists, categoriesMode stays false and the flat list is shown. A
                // value of "1" selects folders, and any other value selects the list.
                beSetting setting = settings.GetSetting("SURVEYS_VIEW_CATEGORIES", appReg.GetAttributeAsInt("CompanyID"), appReg.GetAttributeAsInt("UserID"));
                if (setting != null)
                    categoriesMode = setting.Value.equals("1");

                //Construye los adaptadores d elas listas
                final Colors colors = new Colors();
                // The list adapter starts empty and gets its survey records when the background
                // task calls SetData.
                adapter = new ArrayAdapterFiltered(getActivity(), R.layout.survey_listviewitem, new ArrayList<>()) {
                    @Override
                    protected void LoadItemView(View v, Object item, int position) {
                        try {
                            beSurvey record = (beSurvey) item;

                            TextView tbxIcon = (TextView) v.findViewById(R.id.tbxIcon),
                                    tbxTitle = (TextView) v.findViewById(R.id.tbxTitle),
                                    tbxContent = (TextView) v.findViewById(R.id.tbxContent),
                                    tbxQtty = (TextView) v.findViewById(R.id.tbxQtty);
                            if (tbxTitle != null)
                                tbxTitle.setText(record.Title);

                            if (tbxQtty != null) {
                                // The answer count badge shows only for positive counts. For
                                // example, 3 shows "3", while 0 hides the badge with GONE.
                                if (record.AnswersQtty > 0) {
                                    tbxQtty.setText(String.valueOf(record.AnswersQtty));
                                    tbxQtty.setVisibility(View.VISIBLE);
                                } else
                                    tbxQtty.setVisibility(View.GONE);
                            }

                            // The icon shows the uppercased first character of the title, so
                            // "quality audit" shows "Q". Empty titles are skipped so that
                            // substring cannot fail. A new random background color is picked each
                            // time the row is bound.
                            if (tbxIcon != null && !record.Title.equals("")) {
                                tbxIcon.setText(record.Title.substring(0, 1).toUpperCase());
                                tbxIcon.setBackgroundColor(colors.GetRandomColor());
                            }

                            if (tbxContent != null)
                                tbxContent.setText(record.Description);
                        } catch (Exception e) {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "LoadItemView", false);
                        }
                    }

                    @Override
                    protected boolean ContainsString(Object item, CharSequence query) {
                        try {
                            beSurvey record = (beSurvey) item;
                            // A record matches when its FilterBy text contains the query exactly
                            // as typed. Null records, or any exception, count as no match.
                            return record != null && record.FilterBy().contains(query);
                        } catch (Exception e) {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "ContainsString", false);
                            return false;
                        }
                    }
                };

                // Each folder is a JSON object whose "name", "surveys", "surveysanswers" and
                // "guid" keys are read here and in the tap handler.
                adapterCategories = new JSONAdapterFiltered(getActivity(), R.layout.survey_folderviewitem, new JSONArray()) {
                    @Override
                    protected void LoadItemView(View rowView, JSONObject jObj, int position) {
                        try {
                            TextView tbxName = (TextView) rowView.findViewById(R.id.tbxTitle), tbxSummary = (TextView) rowView.findViewById(R.id.tbxContent);
                            if (tbxName != null)
                                tbxName.setText(jObj.getString("name").replace("[UNASSIGNED]", getString(R.string.nocategory)));
                            if (tbxSummary != null) {
                                // For example, "surveys" 4 with "surveysanswers" 2 gives "4
                                // <surveys title>, 2 <dispatchings>", while with 0 answers only "4
                                // <surveys title>" is shown.
                                String summary = jObj.getString("surveys") + " " + getString(R.string.title_surveys);
                                int dispatchings = jObj.getInt("surveysanswers");
                                //Si tiene despachos entonces se muestra el detalle
                                if (dispatchings > 0)
                                    summary += ", " + String.valueOf(dispatchings) + " " + (getString(R.string.dispatchings));
                                tbxSummary.setText(summary);
                            }
                        } catch (Exception e) {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "Control_Inventory.LoadItemView");
                        }
                    }

                    @Override
                    protected boolean ContainsString(JSONObject jObj, CharSequence query) {
                        boolean contains = false;
                        try {
                            // The folder name is lowercased before the contains test. A missing
                            // "name" key leaves contains false.
                            contains = jObj.getString("name").toLowerCase().contains(query);
                        } catch (Exception ignored) {
                        }
                        return contains;
                    }
                };

                final ListView lstView = (ListView) v.findViewById(R.id.lst);

                //Asigno el adaptador correcto
                if (categoriesMode)
                    lstView.setAdapter(adapterCategories);
                else
                    lstView.setAdapter(adapter);

                lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        try {
                            // Returns early when the activity's viewClick reports the click is not
                            // allowed, which also requires the host to be an ActivityGenerics.
                            if (!((ActivityGenerics) getActivity()).viewClick.Clickable()) return;

                            // Stored before branching so that onActivityResult can look up the
                            // same row after the location selector returns.
                            selectedIndex = position;//Marco el indice seleccionado
                            if (categoriesMode) //Se seleccion una categoria
                            {
                                JSONObject jObj = ((JSONAdapterFiltered) adapter.getAdapter()).getItem(position);

                                android.content.Intent intent = new android.content.Intent(getActivity(), SurveyList_ByCategory.class);
                                JSONObject jParams = new JSONObject();
                                // The folder's guid and its display name travel as a JSON string
                                // in the "JSONParams" extra.
                                jParams.put("CategoryGUID", jObj.getString("guid"));
                                jParams.put("CategoryName", jObj.getString("name").replace("[UNASSIGNED]", (getString(R.string.nocategory))));
                                intent.putExtra("JSONParams", jParams.toString());
                                // onActivityResult has no branch for this request code; the list
                                // reloads in onResume when the user comes back.
                                startActivityForResult(intent, enumActivities.SurveyList_ByCategory.getValue());
                            } else {
                                beSurvey item = (beSurvey) adapter.getAdapter().getItem(position);
                                // The second argument is passed empty, so the check depends only
                                // on the survey GUID.
                                boolean hasAnswers = new brSurveys().HasAnswers(item.GUID, "");

                                JSONObject jParams = new JSONObject();
                                // Entity and SurveyGUID are shared by all three destinations
                                // below, and each branch adds its own keys to this same object.
                                jParams.put("Entity", enumEntities.SurveysAnswers.getValue());
                                jParams.put("SurveyGUID", item.GUID);

                                // A survey with answers opens its answers screen under the
                                // SurveyForm request code, which onActivityResult does not act on.
                                if (hasAnswers) {
                                    isNew = false;
                                    android.content.Intent intent = new android.content.Intent(getActivity(), SurveyAnswers.class);
                                    jParams.put("SurveyTitle", item.Title);
                                    intent.putExtra("JSONParams", jParams.toString());
                                    startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                                } else {
                                    isNew = true;
                                    Registry appReg = Registry.GetInstance();
                                    // Creating answers needs the "C" permission on SURVEYSANSWERS.
                                    // Without it, only a long toast is shown and nothing is
                                    // launched.
                                    if (appReg.HasPermissions("SURVEYSANSWERS", "C")) {
                                        // An empty LocationTypeGUID means no location step is
                                        // needed, so the form opens directly with IsNew true.
                                        if (item.LocationTypeGUID.equals("")) {
                                            android.content.Intent intent = new android.content.Intent(getActivity(), SurveyForm.class);
                                            intent.putExtra("JSONParams", jParams.toString());
                                            intent.putExtra("IsNew", isNew);
                                            startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                                        } else {
                                            android.content.Intent intent = new android.content.Intent(getActivity(), LocationsSelector.class);
                                            // AssetTypeGUID is added only when the survey has an
                                            // asset and a non-empty asset type, so the selectors
                                            // receive it only in that case.
                                            if (item.HasAsset && !item.AssetTypeGUID.equals("")) {
                                                jParams.put("AssetTypeGUID", item.AssetTypeGUID);
                                            }
                                            intent.putExtra("JSONParams", jParams.toString());
                                            intent.putExtra("LocationTypeGUID", item.LocationTypeGUID);
                                            intent.putExtra("HasAsset", item.HasAsset);
                                            // The result comes back to the LocationsSelector
                                            // branch of onActivityResult, which continues the
                                            // chain.
                                            startActivityForResult(intent, enumActivities.LocationsSelector.getValue());
                                        }
                                    } else
                                        Registry.ShowToast(getString(R.string.permissions_denied_sa), Toast.LENGTH_LONG);
                                }
                            }
                        } catch (Exception e) {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onListItemClick");
                        }
                    }
                });
            } catch (Exception e) {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
            }
        }

        /**
         * Each call starts a new task, and calls are not coordinated; every task that finishes
         * replaces both adapters' data.
         */
        public void RefreshData(){
            try {
                new AsyncTask_Surveys().execute();
            } catch (Exception ignored) {
            }
        }

        /**
         * Swaps the attached adapter and the toggle title based on the old mode, flips the mode,
         * saves it, and reloads.
         */
        private void btnChangeView(){
            try {
                ListView lstView = (ListView) getActivity().findViewById(R.id.lst);

                if (categoriesMode) {
                    mnuCategories.setTitle(getString(R.string.change_view_folders));
                    lstView.setAdapter(adapter);
                } else {
                    mnuCategories.setTitle(getString(R.string.change_view_list));
                    lstView.setAdapter(adapterCategories);
                }

                //Invierte el modo
                categoriesMode = !categoriesMode;

                //Persiste la nueva configuración
                Registry appReg = Registry.GetInstance();
                brSettings settings = new brSettings();
                beSetting setting = new beSetting();
                setting.SettingID = "SURVEYS_VIEW_CATEGORIES";
                setting.CompanyID = appReg.GetAttributeAsInt("CompanyID");
                setting.UserID = appReg.GetAttributeAsInt("UserID");
                // Saved as "1" or "0", matching the comparison with "1" in InitControls.
                setting.Value = categoriesMode ? "1" : "0";
                settings.SaveSetting(setting);

                RefreshData();
            }catch(Exception e){
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "ChangeView");
            }
        }

        /**
         * Runs the loading off the main thread and hands a SurveysAndCategories to onPostExecute;
         * progress values are string pairs.
         */
        private class AsyncTask_Surveys extends AsyncTask<String, String, SurveysAndCategories>
        {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected SurveysAndCategories doInBackground(String... params) {
                // The fields stay null if loading throws before they are assigned.
                SurveysAndCategories record = new SurveysAndCategories();
                // Empty location type and category GUIDs are passed, so only the registry company
                // ID selects the surveys.
                String categoryGUID = "", locationTypeGUID = "";
                int company_id;
                try {
                    company_id = Registry.GetInstance().GetAttributeAsInt("CompanyID");
                    brSurveys surveys = new brSurveys();
                    record.Surveys = surveys.GetSurveys(company_id, locationTypeGUID, categoryGUID);
                    record.Categories = surveys.GetSurveysCategories();
                } catch (NullPointerException e) {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_1");
                } catch (IllegalAccessException e) {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_2");
                } catch (IllegalArgumentException e) {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_3");
                } catch (InvocationTargetException e) {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_4");
                } catch (Exception e) {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_5");
                    // Only the generic catch publishes progress ("MSG", "1003"), and
                    // onProgressUpdate just calls the base method with it.
                    publishProgress("MSG", "1003");
                }

                // Returned even after a failure, so onPostExecute may receive an object whose
                // fields are null.
                return record;
            }

            @Override
            protected void onProgressUpdate(String... params) {
                try{
                    super.onProgressUpdate(params);

                } catch(Exception e){
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "onProgressUpdate");
                }
            }

            @Override
            protected void onPostExecute(SurveysAndCategories dataSource) {
                try{
                    super.onPostExecute(dataSource);

                    if(dataSource == null) return;

                    // If loading failed, Surveys is null and addAll throws. The exception is then
                    // published, and neither adapter is updated.
                    ArrayList<Object> objectsList = new ArrayList<>();
                    objectsList.addAll(dataSource.Surveys);

                    //Presenta las encuestas
                    adapter.SetData(objectsList);
                    // The empty filter applied after SetData means any text still in the search
                    // box is not reapplied to the new data.
                    adapter.getFilter().filter("");

                    //Presenta las categorias
                    adapterCategories.SetData(dataSource.Categories);
                    adapterCategories.getFilter().filter("");
                } catch(Exception e) {
                    ExceptionsManager.Publish(e, getClass().getSimpleName(), "onPostExecute");
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                // Only the location and asset selector results are handled here, and other request
                // codes fall through with no effect.
                if (requestCode == enumActivities.LocationsSelector.getValue()) {
                    // The chain continues only on a SELECTED result that carries extras; a cancel,
                    // another code or missing extras ends it silently.
                    if (resultCode == enumActivityResult.SELECTED.getValue()) {
                        Bundle bundle = null;
                        if (data != null)
                            bundle = data.getExtras();

                        if (bundle != null) {
                            // Re-reads the survey at selectedIndex from the list's current adapter
                            // to decide whether an asset must be chosen next.
                            ArrayAdapterGenerics adapter = (ArrayAdapterGenerics)((ListView) getActivity().findViewById(R.id.lst)).getAdapter();
                            beSurvey item = (beSurvey) adapter.getItem(selectedIndex);
                            if (item.HasAsset) {
                                android.content.Intent intent = new android.content.Intent(getActivity(), AssetsSelector.class);
                                // The "JSONParams" returned by the selector is parsed and passed
                                // on, so a missing or invalid value throws and the exception is
                                // published.
                                intent.putExtra("JSONParams", new JSONObject(bundle.getString("JSONParams")).toString());
                                startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
                            } else {
                                android.content.Intent intent = new android.content.Intent(getActivity(), SurveyForm.class);
                                intent.putExtra("JSONParams", new JSONObject(bundle.getString("JSONParams")).toString());
                                // isNew still holds the value set when the survey was tapped,
                                // which is true on this path.
                                intent.putExtra("IsNew", isNew);
                                startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                            }
                        }
                    }
                } else if (requestCode == enumActivities.AssetsSelector.getValue()) {
                    if (resultCode == enumActivityResult.SELECTED.getValue()) {
                        Bundle bundle = null;
                        if (data != null)
                            bundle = data.getExtras();

                        if (bundle != null) {
                            // After an asset is chosen, the form always follows, using the
                            // selector's returned parameters.
                            android.content.Intent intent = new android.content.Intent(getActivity(), SurveyForm.class);
                            intent.putExtra("JSONParams", new JSONObject(bundle.getString("JSONParams")).toString());
                            intent.putExtra("IsNew", isNew);
                            startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "onActivityResult");
            }
        }
    }

}
