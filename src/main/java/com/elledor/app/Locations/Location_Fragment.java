/*
 * Shows one stored location as a read-only form, together with the survey actions linked to it,
 * inside a fragment. InitControls reads LocationGUID from the "JSONParams" argument and loads the
 * location and its type through brLocations. It puts address, contact name, email, phone and fax
 * fields ahead of the type's first-page fields, renders them with FormBuilder and then fills the
 * action list through LoadActions. The locationGUID and location fields set there are read later
 * by the edit, tag, map and survey handlers. Each of those handlers starts another activity with a
 * JSON string extra, and onActivityResult rebuilds the form, chains an asset selection into a
 * survey form, or refreshes the actions.
 */
package com.elledor.app.Locations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;
import com.elledor.app.Surveys.SurveyForm;
import com.elledor.app.Surveys.beSurvey;
import com.elledor.app.Surveys.brSurveys;

import core.controls.ArrayAdapterGenerics;
import core.controls.JSONAdapter;
import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.maps.enumMapActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outer class only hosts the nested fragment. The fragment's handlers cast getActivity() to
 * ActivityGenerics to use its viewClick gate and its NFC tag-writing members.
 */
public class Location_Fragment extends ActivityGenerics{
    /**
     * Must be attached to an ActivityGenerics host, because several click handlers cast
     * getActivity() to that type without checking it.
     */
    public static class FragmentGenerics extends Fragment {

        // region Variables
        private String locationGUID = "";
        /**
         * Set by InitControls even when the lookup returns null. AddNavigationOption and
         * btnShowMap_Click read it directly instead of taking a parameter.
         */
        private beLocation location = null;
        // endregion

        // region Base Methods
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Without this call the fragment's onCreateOptionsMenu is never invoked, so the edit
            // item would never appear.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            try {
                // The edit item is added only when the user holds "U" on LOCATIONS. If the
                // permission check throws, the menu is left without the item.
                if (Registry.GetInstance().HasPermissions("LOCATIONS", "U")) {
                    // 40 is the id of the edit menu item
                    MenuItem mnuEdit = menu.add(Menu.NONE, 40, 2, this.getString(R.string.btn_edit));
                    mnuEdit.setIcon(R.drawable.ic_compose_inverse);
                    mnuEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Id 40 matches the item added in onCreateOptionsMenu and opens the editor. Home
            // closes the host activity. Any other id goes to the superclass, and its result is
            // returned unchanged.
            switch (id) {
                case 40:
                    btnEdit_Click();
                    break;
                case android.R.id.home:
                    this.getActivity().finish();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }

        /**
         * The layout is filled synchronously before it is returned, so location_view must contain
         * every view id that InitControls looks up.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.location_view, container, false);
            InitControls(inflater, view, savedInstanceState);
            return view;
        }
        // endregion

        // region Custom Methods
        private void InitControls(LayoutInflater inflater, View view, Bundle savedInstanceState){
            JSONObject jsnParams;
            brLocations brLocations;
            beLocation beLocation;
            beLocationType beLocationType;
            JSONArray jsnLocationTypeFields;
            JSONObject jsnPage;
            FormBuilder controls;

            // Any failure below is published through ExceptionsManager and leaves whatever was
            // already filled in place, so a bad location or type gives a partly built view rather
            // than a crash.
            try{
                final ImageView imgTag = (ImageView) view.findViewById(R.id.imgTag);
                Button btnNewSurvey = (Button) view.findViewById(R.id.btnNewSurvey);
                Registry registry = Registry.GetInstance();
                // The new-survey button needs "C" on SURVEYSANSWERS. Without that permission it is
                // removed from the layout with GONE.
                if (registry.HasPermissions("SURVEYSANSWERS", "C")) {
                    btnNewSurvey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // The click is dropped whenever the host's viewClick.Clickable()
                                // returns false.
                                if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
                                    return;
                                // The location is fetched again by GUID instead of using the
                                // field, so the survey list reflects the latest stored location
                                // type.
                                SelectSurvey(new brLocations().GetLocation(locationGUID));
                            }catch(Exception ex){}
                        }
                    });
                } else {
                    btnNewSurvey.setVisibility(View.GONE);
                }
                // Without "U" on LOCATIONS, the tag icon still shows the tag state but has no
                // click handler.
                if (registry.HasPermissions("LOCATIONS", "U")) {
                    imgTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                btnTag_Click(v);
                            }catch(Exception ex){}
                        }
                    });
                }

                jsnParams = null;
                Bundle bundle = this.getArguments();
                // With no arguments, or no "JSONParams" key, nothing is loaded and the inflated
                // layout stays empty.
                if (bundle != null) {
                    if(bundle.containsKey("JSONParams")) {
                        jsnParams = new JSONObject(bundle.getString("JSONParams"));
                    }else{
                        return;
                    }

                    brLocations = new brLocations();
                    controls = new FormBuilder();

                    // A missing or empty LocationGUID also stops before any lookup.
                    if (!jsnParams.has("LocationGUID"))
                        return;
                    else if (jsnParams.getString("LocationGUID").equals(""))
                        return;
                    else
                        beLocation = brLocations.GetLocation(jsnParams.getString("LocationGUID"));
                    // This is set before the null check because AddNavigationOption, called just
                    // below, reads this.location rather than a parameter.
                    this.location = beLocation;

                    if(beLocation != null) {
                        JSONArray jsnLocationValues;
                        AddNavigationOption(view);

                        this.locationGUID = beLocation.GUID;
                        // The tag UID is kept on the view so that btnTag_Click can read it back.
                        // An empty UID shows the white icon and any other value shows the blue
                        // one.
                        imgTag.setTag(beLocation.TagUID);
                        if (beLocation.TagUID.equals(""))
                            imgTag.setImageResource(R.drawable.tag_white_icon);
                        else
                            imgTag.setImageResource(R.drawable.tag_blue_icon);
                        jsnParams.put("LocationTypeGUID", beLocation.LocationTypeGUID);

                        // An empty JSONValues string becomes an empty array, so the later index
                        // search and the appends always have an array to work on.
                        if(!beLocation.JSONValues.equals(""))
                            jsnLocationValues = new JSONArray(beLocation.JSONValues);
                        else
                            jsnLocationValues = new JSONArray();

                        //Load Form Controls
                        beLocationType = brLocations.GetLocationType(beLocation.LocationTypeGUID);
                        ((TextView) view.findViewById(R.id.tbxTitle)).setText(beLocation.Name);
                        if(beLocationType.JSONFields.equals(""))
                            jsnLocationTypeFields = new JSONArray();
                        else
                            jsnLocationTypeFields = new JSONArray(beLocationType.JSONFields);

                        // A type with no pages gets one synthetic page, titled with the type name
                        // and with an empty "fie" list, so the built-in fields have somewhere to
                        // go. When the type has pages, the built-ins are merged into page 0 only.
                        if (jsnLocationTypeFields.length() == 0) {
                            jsnPage = new JSONObject();
                            jsnPage.put("fty", "page");
                            jsnPage.put("tit", beLocationType.Name);
                            jsnPage.put("fie", new JSONArray());
                            jsnLocationTypeFields.put(jsnPage);
                        }else{
                            jsnPage = jsnLocationTypeFields.getJSONObject(0);
                        }

                        JSONObject jsnLocationTypeProperties;
                        // An empty JSONProperties string is treated as an object with no
                        // properties, which also means no hidden fields.
                        if(beLocationType.JSONProperties.equals(""))
                            jsnLocationTypeProperties = new JSONObject();
                        else
                            jsnLocationTypeProperties = new JSONObject(beLocationType.JSONProperties);

                        JSONArray jsnLocationTypeHiddenFields;
                        // hiddenFields is read as an array of plain strings. JSONExists compares
                        // each one exactly against the keys "address", "contactName", "email",
                        // "phone" and "fax" below.
                        if(jsnLocationTypeProperties.has("hiddenFields"))
                            jsnLocationTypeHiddenFields = jsnLocationTypeProperties.getJSONArray("hiddenFields");
                        else
                            jsnLocationTypeHiddenFields = new JSONArray();

                        // The address field is marked required and carries no inline value. Its
                        // value is supplied as a separate entry in jsnLocationValues further down.
                        JSONObject jsnAddressField = new JSONObject();
                        jsnAddressField.put("lab", getString(R.string.location_address));
                        jsnAddressField.put("id", "address");
                        jsnAddressField.put("fty", "address");
                        jsnAddressField.put("req", true);

                        // The contact, email, phone and fax fields carry their current values in
                        // "val", with "mle" limits of 100, 100, 50 and 50.
                        JSONObject jsnContactNameField = new JSONObject();
                        jsnContactNameField.put("lab", getString(R.string.contactName));
                        jsnContactNameField.put("id", "contactname");
                        jsnContactNameField.put("fty", "text");
                        jsnContactNameField.put("mle", 100);
                        jsnContactNameField.put("req", false);
                        jsnContactNameField.put("val", beLocation.ContactName);

                        JSONObject jsnEmailField = new JSONObject();
                        jsnEmailField.put("lab", getString(R.string.email));
                        jsnEmailField.put("id", "email");
                        jsnEmailField.put("fty", "email");
                        jsnEmailField.put("mle", 100);
                        jsnEmailField.put("req", false);
                        jsnEmailField.put("val", beLocation.Email);

                        JSONObject jsnPhoneField = new JSONObject();
                        jsnPhoneField.put("lab", getString(R.string.phone));
                        jsnPhoneField.put("id", "phone");
                        jsnPhoneField.put("fty", "phone");
                        jsnPhoneField.put("mle", 50);
                        jsnPhoneField.put("req", false);
                        jsnPhoneField.put("val", beLocation.Phone);

                        JSONObject jsnFaxField = new JSONObject();
                        jsnFaxField.put("lab", getString(R.string.fax));
                        jsnFaxField.put("id", "fax");
                        jsnFaxField.put("fty", "phone");
                        jsnFaxField.put("mle", 50);
                        jsnFaxField.put("req", false);
                        jsnFaxField.put("val", beLocation.Fax);

                        // The page's field array is turned into text and its outer brackets are
                        // cut off to leave the bare items. For example, "[{a},{b}]" becomes
                        // "{a},{b}", and an empty "[]" becomes "".
                        String strFields = jsnPage.getJSONArray("fie").toString();
                        strFields = strFields.substring(1, strFields.length() - 1);
                        // With no type fields, only the visible built-ins are written. Fax is
                        // written last without a comma, but if fax is hidden, phone's trailing
                        // comma remains and is removed further down.
                        if (strFields.equals("")) {
                            strFields = "[";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "address") == -1 ? jsnAddressField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "contactName") == -1 ? jsnContactNameField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "email") == -1 ? jsnEmailField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "phone") == -1 ? jsnPhoneField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "fax") == -1 ? jsnFaxField.toString() : "";
                            strFields += "]";
                        } else {
                            String strPageFields = strFields;
                            strFields = "[";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "address") == -1 ? jsnAddressField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "contactName") == -1 ? jsnContactNameField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "email") == -1 ? jsnEmailField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "phone") == -1 ? jsnPhoneField.toString() + "," : "";
                            strFields += JSONExists(jsnLocationTypeHiddenFields, "fax") == -1 ? jsnFaxField.toString() + "," : "";
                            strFields += strPageFields + "]";
                        }
                        // Removes a comma left just before the closing bracket. For example, with
                        // fax hidden and no type fields, "[{address},{contact},{email},{phone},]"
                        // becomes "[{address},{contact},{email},{phone}]". If everything is hidden
                        // and there are no type fields, the result is simply "[]".
                        strFields = strFields.replaceAll(",]", "]");
                        jsnPage.put("fie", new JSONArray(strFields));

                        // The first stored "address" value is dropped so that the entry rebuilt
                        // from beLocation.Address is the only address value that is added.
                        int intIndex = JSONExistsObj(jsnLocationValues, "id", "address");
                        if (intIndex != -1) {
                            if (intIndex != -1)
                                jsnLocationValues.remove(intIndex);
                        }

                        // The address value is a nested object with keys st1, cit, sta, pos, lat
                        // and lng, built from the location's Address.
                        JSONObject jsnAddress = new JSONObject();
                        jsnAddress.put("id", "address");
                        jsnAddress.put("fty", "address");

                        JSONObject jsnAddressValues = new JSONObject();
                        jsnAddressValues.put("st1", beLocation.Address.Address1);
                        jsnAddressValues.put("cit", beLocation.Address.City);
                        jsnAddressValues.put("sta", beLocation.Address.State);
                        jsnAddressValues.put("pos", beLocation.Address.PostalCode);
                        jsnAddressValues.put("lat", beLocation.Address.Latitude);
                        jsnAddressValues.put("lng", beLocation.Address.Longitude);

                        jsnAddress.put("val", jsnAddressValues);

                        // The built-in values are appended after the stored type values. The
                        // contact, email, phone and fax field objects are reused as value entries,
                        // because each already holds an "id" and a "val".
                        jsnLocationValues.put(jsnAddress);
                        jsnLocationValues.put(jsnContactNameField);
                        jsnLocationValues.put(jsnEmailField);
                        jsnLocationValues.put(jsnPhoneField);
                        jsnLocationValues.put(jsnFaxField);

                        // The pages are flattened by FormBuilder. The flat descriptors and the
                        // value list are then passed to Control_Descriptors with fieldsLayout as
                        // the container.
                        jsnLocationTypeFields = controls.ConvertToFlatForm(jsnLocationTypeFields);

                        controls.Control_Descriptors(
                                inflater,
                                (LinearLayout) view.findViewById(R.id.fieldsLayout),
                                jsnLocationTypeFields,
                                jsnLocationValues);

                        // Actions are loaded only after a location has been found, keyed by its
                        // GUID.
                        LoadActions(view, beLocation.GUID);
                    }
                }
            }catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
            }
        }

        /**
         * Lists the surveys that apply to the given location and opens the chosen one. A survey
         * without an asset opens SurveyForm directly. A survey with an asset first opens
         * AssetsSelector, and onActivityResult then forwards that selection to SurveyForm.
         */
        public void SelectSurvey(final beLocation location){
            try{
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View rowView = inflater.inflate(R.layout.dialog_list, (ViewGroup) getActivity().findViewById(R.id.dialog_layout_root));

                TextView tbxMsg = (TextView) rowView.findViewById(R.id.tbxMsg);
                ListView lstItems=(ListView)rowView.findViewById(R.id.lstItems);

                tbxMsg.setText(getString(R.string.survey_msg_choose));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.title_choose_survey));

                // Surveys are filtered by the CompanyID attribute from Registry and by the
                // location's type GUID.
                int intCompanyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
                ArrayList<beSurvey> objects = new brSurveys().GetSurveys(intCompanyID, location.LocationTypeGUID, "");

                // The adapter starts with an empty list. It is filled with the surveys only after
                // the click listener is attached.
                final ArrayAdapterGenerics arrayAdapter = new ArrayAdapterGenerics(getActivity(), R.layout.spinner_item, new ArrayList()){
                    @Override
                    protected void LoadItemView(View view, Object item, int position) {
                        beSurvey ci;
                        TextView tbxTitle;

                        ci = (beSurvey) item;
                        tbxTitle = (TextView) view.findViewById(R.id.tvw_spinner_item);
                        if(tbxTitle != null)
                            tbxTitle.setText(ci.Title);
                    }

                    @Override
                    protected void LoadDropDownView(View view, Object item) {
                        beSurvey ci;
                        TextView tbxTitle;

                        ci = (beSurvey) item;
                        tbxTitle = (TextView) view.findViewById(R.id.tvw_spinner_drowdown_item);
                        if(tbxTitle != null)
                            tbxTitle.setText(ci.Title);
                    }
                };
                arrayAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                lstItems.setAdapter(arrayAdapter);
                lstItems.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        beSurvey cn;
                        try{
                            if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
                                return;
                            cn = (beSurvey) parent.getAdapter().getItem(position);
                            JSONObject jsnParams = new JSONObject();
                            jsnParams.put("LocationGUID", location.GUID);
                            jsnParams.put("LocationTypeGUID", location.LocationTypeGUID);
                            jsnParams.put("LocationName", location.Name);
                            jsnParams.put("SurveyGUID", cn.GUID);
                            // When AssetTypeGUID is empty, the AssetTypeGUID key is left out, so
                            // the asset selector receives only the location and survey keys.
                            if(!cn.HasAsset) {
                                Intent intent = new Intent(getActivity(), SurveyForm.class);
                                intent.putExtra("JSONParams", jsnParams.toString());
                                startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                            }else{
                                Intent intent = new Intent(getActivity(), AssetsSelector.class);
                                if(!cn.AssetTypeGUID.equals(""))
                                    jsnParams.put("AssetTypeGUID", cn.AssetTypeGUID);

                                intent.putExtra("JSONParams", jsnParams.toString());
                                startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
                            }
                            // alertDialog is assigned when the dialog is created and shown below,
                            // before any row can be tapped, so it refers to the open dialog when
                            // this line runs.
                            alertDialog.dismiss();
                        } catch (Exception ex) {
                            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "setOnItemClickListener");
                        }
                    }
                });
                arrayAdapter.items.addAll(objects);
                arrayAdapter.notifyDataSetChanged();

                builder.setView(rowView);
                builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog and starts nothing.
                        dialog.cancel();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SelectSurvey");
            }
        }

        /**
         * Fetches the survey actions for the location. A list adapter is bound only when at least
         * one action exists; an empty result leaves the action list as it was.
         */
        private void LoadActions(View view, String locationGUID){
            brSurveys brSurveys;
            JSONArray jsnActions;
            JSONAdapter adapter;

            try{
                brSurveys = new brSurveys();
                jsnActions = brSurveys.GetLocationActions(locationGUID);
                if(jsnActions.length() > 0) {
                    final ListView lstActions = (ListView) view.findViewById(R.id.lstActions);
                    // Each action row is expected to carry StatusID, FullAddress and Title.
                    adapter = new JSONAdapter(getActivity(), R.layout.spinner_item_title_content, jsnActions) {
                        @Override
                        protected void LoadItemView(View view, JSONObject item, int position) {
                            TextView tbxTitle, tbxContent;
                            JSONObject jsnItem;
                            ImageView imgStar;
                            int intStatusID;
                            String strContent;

                            try {
                                tbxTitle = (TextView) view.findViewById(R.id.tbxTitle);
                                tbxContent = (TextView) view.findViewById(R.id.tbxContent);
                                imgStar = (ImageView) view.findViewById(R.id.imgStar);

                                jsnItem = item;
                                intStatusID = jsnItem.getInt("StatusID");
                                strContent = jsnItem.getString("FullAddress");

                                if (tbxTitle != null)
                                    tbxTitle.setText(jsnItem.getString("Title"));
                                // An empty FullAddress leaves the content view's current text
                                // unchanged.
                                if (tbxContent != null) {
                                    if (!strContent.equals(""))
                                        tbxContent.setText(strContent);
                                }

                                // A draft gets a half star, a completed action gets a full star,
                                // and every other status gets an empty star.
                                if (intStatusID == FormBuilder.enumStatus.Draft.getValue())
                                    imgStar.setImageResource(R.drawable.ic_action_half_important);
                                else if (intStatusID == FormBuilder.enumStatus.Completed.getValue())
                                    imgStar.setImageResource(R.drawable.ic_action_important);
                                else
                                    imgStar.setImageResource(R.drawable.ic_action_not_important);

                                // The comparison relies on numeric status order: any value below
                                // Read gets a white background and a bold title, and the rest get
                                // light grey and normal weight.
                                if (intStatusID < FormBuilder.enumStatus.Read.getValue()) {
                                    view.setBackgroundColor(Color.rgb(255, 255, 255));
                                    tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                } else {
                                    view.setBackgroundColor(Color.rgb(238, 238, 238));
                                    tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    };
                    lstActions.setAdapter(adapter);
                    lstActions.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            JSONObject jsnParams;
                            try{
                                if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
                                    return;
                                // The position indexes the same jsnActions array that the adapter
                                // shows, so a tapped row maps directly to its action object.
                                jsnParams = jsnActions.getJSONObject(position);
                                ExecuteAction(jsnParams);
                            } catch (Exception ex) {

                            }
                        }
                    });
                    adapter.notifyDataSetChanged();
                    // The list's height is set from its rows by FormBuilder after the data is
                    // bound, so that every action is measured into it.
                    new FormBuilder().setListViewHeightBasedOnChildren(lstActions);
                }
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(),"LoadActions");
            }
        }

        /**
         * Chooses where to continue an existing survey answer. A survey tied to a location type,
         * where the action has no location, goes first to LocationsSelector. Otherwise, a survey
         * tied to an asset type, where the action has no asset, goes to AssetsSelector. Anything
         * else opens SurveyForm. The location check comes first, so a survey needing both, on an
         * action with neither, opens the location selector.
         */
        private void ExecuteAction(JSONObject action){
            brSurveys brSurveys;
            JSONObject jsnParams;
            Intent intent;
            beSurvey beSurvey;
            try{
                jsnParams = new JSONObject();
                // The params mark the target entity as SurveysAnswers and copy the survey, answer,
                // location and asset GUIDs from the action.
                jsnParams.put("Entity", enumEntities.SurveysAnswers.getValue());
                jsnParams.put("SurveyGUID", action.getString("SurveyGUID"));
                jsnParams.put("AnswerGUID", action.getString("AnswerGUID"));
                jsnParams.put("LocationGUID", action.getString("LocationGUID"));
                jsnParams.put("AssetGUID", action.getString("AssetGUID"));

                brSurveys = new brSurveys();
                beSurvey = brSurveys.GetSurvey(action.getString("SurveyGUID"));
                if(!beSurvey.LocationTypeGUID.equals("") && action.getString("LocationGUID").equals("")){//Es con ubicacion
                    intent = new Intent(getActivity(), LocationsSelector.class);
                    intent.putExtra("JSONParams", jsnParams.toString());
                    intent.putExtra("LocationTypeGUID", beSurvey.LocationTypeGUID);
                    intent.putExtra("HasAsset",beSurvey.HasAsset);
                    this.startActivityForResult(intent, enumActivities.LocationsSelector.getValue());
                }else if(!beSurvey.AssetTypeGUID.equals("") && action.getString("AssetGUID").equals("")) {//Es con activo
                    intent = new Intent(getActivity(), AssetsSelector.class);
                    intent.putExtra("JSONParams", jsnParams.toString());
                    this.startActivityForResult(intent, enumActivities.AssetsSelector.getValue());
                }else{
                    intent = new Intent(getActivity(), SurveyForm.class);
                    intent.putExtra("JSONParams", jsnParams.toString());
                    this.startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                }
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(),"ExecuteAction");
            }
        }

        /**
         * Opens LocationsForm with the current GUID. An UPDATED result makes onActivityResult
         * rebuild the view.
         */
        private void btnEdit_Click() {
            JSONObject jsnParams;
            Intent intent;

            try {
                jsnParams = new JSONObject();
                jsnParams.put("LocationGUID", locationGUID);

                intent = new Intent(getActivity(), LocationsForm.class);
                intent.putExtra("JSONParams", jsnParams.toString());
                startActivityForResult(intent, enumActivities.Locations_Edit.getValue());
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnEdit_Click");
            }
        }

        /**
         * The view's tag holds the tag UID set in InitControls. An empty UID starts NFC writing at
         * once, while an existing tag asks for confirmation before it is replaced.
         */
        public void btnTag_Click(View view) {
            try {
                String strTagUID = view.getTag().toString();
                final ActivityGenerics activity = (ActivityGenerics)this.getActivity();

                if(strTagUID.equals("")) {
                    // NFCWriteMode is set before ScanTagToWrite on both paths, so the host treats
                    // the next scanned tag as one to write.
                    activity.NFCWriteMode = true;
                    activity.ScanTagToWrite();
                }else{
                    new android.app.AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.confirm_changetag_title))
                    .setMessage(getString(R.string.confirm_change_locationtag))
                    .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.NFCWriteMode = true;
                            activity.ScanTagToWrite();
                        }
                    }).show();
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * The map button is enabled only when maps are on and the address has a nonzero latitude
         * and longitude. A coordinate of exactly 0 counts as missing, so latitude 0 with longitude
         * -99 still disables it and shows the no-coordinates label.
         */
        public void AddNavigationOption(View view){
            Button btnShowMap;
            try{
                btnShowMap = (Button) view.findViewById(R.id.btnShowMap);
                if(GpsAgent.Settings.MapsEnabled && location.Address != null && location.Address.Latitude != 0 && location.Address.Longitude != 0){
                    btnShowMap.setEnabled(true);
                    btnShowMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if(!((ActivityGenerics)getActivity()).viewClick.Clickable())
                                    return;
                                btnShowMap_Click();
                            }catch(Exception ex){}
                        }
                    });
                }else{
                    btnShowMap.setEnabled(false);
                    btnShowMap.setText(getString(R.string.location_nocoordenates));
                }
            }catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(),"AddNavigationOption");
            }
        }

        /**
         * Checks MapsEnabled again and asks the registry's map plugin for its engine. When the
         * engine is null nothing happens; otherwise a PAINT_MARKER request is sent with the
         * location's name, coordinates, full address and entity identity.
         */
        public void btnShowMap_Click() {
            ICoreMaps explorer;
            JSONObject jsnParams;

            try {
                if (GpsAgent.Settings.MapsEnabled) {
                    explorer = Registry.GetInstance().GetMapPlugin().GetMapEngine();
                    if (explorer != null) {
                        jsnParams = new JSONObject();
                        jsnParams.put("Name", location.Name);
                        jsnParams.put("Latitude", location.Address.Latitude);
                        jsnParams.put("Longitude", location.Address.Longitude);
                        jsnParams.put("FullAddress", location.Address.GetFullAddress());

                        jsnParams.put("Entity", enumEntities.Locations.getValue());
                        jsnParams.put("EntityGUID", location.GUID);
                        jsnParams.put("Action", enumMapActions.PAINT_MARKER.getValue());

                        explorer.ShowMarker(jsnParams);
                    }
                }
            } catch (Exception ex) {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnShowMap_Click");
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Intent intent;
            Bundle bundle;
            JSONObject jsnParams;
            try{
                // After a successful edit the whole view is rebuilt. InitControls reads the
                // fragment's arguments rather than the bundle passed to it, so it reloads the same
                // GUID and picks up the saved changes.
                if(requestCode == enumActivities.Locations_Edit.getValue()){//Edit Location
                    if(resultCode == enumActivityResult.UPDATED.getValue()) {
                        bundle = data.getExtras();
                        InitControls(this.getLayoutInflater(bundle),this.getView(), bundle);
                    }
                }else if(requestCode == enumActivities.AssetsSelector.getValue()){//Assets Selector
                    // An asset selection returns its own JSONParams, which are passed unchanged to
                    // SurveyForm as its input.
                    if(resultCode == enumActivityResult.SELECTED.getValue()){
                        if(data != null)
                            bundle = data.getExtras();
                        else
                            bundle = null;
                        if(bundle != null) {
                            jsnParams = new JSONObject(bundle.getString("JSONParams"));
                            intent = new Intent(this.getActivity(), SurveyForm.class);
                            intent.putExtra("JSONParams", jsnParams.toString());
                            this.startActivityForResult(intent, enumActivities.SurveyForm.getValue());
                        }
                    }
                }else if(requestCode == enumActivities.SurveyForm.getValue()){//Survey Form
                    // The action list is refreshed only when a survey answer was created or
                    // updated.
                    if(resultCode == enumActivityResult.NEWRECORD.getValue() || resultCode == enumActivityResult.UPDATED.getValue()){
                        LoadActions(this.getView(), this.locationGUID);
                    }
                }
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
            }
        }

        /**
         * Linear search for the first element whose string value equals strGUID, returning its
         * index or -1. Elements that getString rejects are skipped. For example, searching
         * ["email","fax"] for "fax" returns 1, and searching for "Fax" returns -1.
         */
        protected int JSONExists(JSONArray jsnArray, String strGUID){
            int i;
            int r = -1;
            try{
                for (i = 0; i < jsnArray.length(); i++) {
                    try{
                        if(jsnArray.getString(i).equals(strGUID)){
                            r = i;
                            break;
                        }
                    }catch(Exception exe){}
                }
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(),"JSONExists");
            }
            return r;
        }

        /**
         * Returns the index of the first object whose string under key equals strValue, or -1. A
         * null array, elements that are not objects, and objects without the key all count as no
         * match. For example, [{"id":"x"},{"id":"address"}] with key "id" and value "address"
         * returns 1.
         */
        protected int JSONExistsObj(JSONArray jsnArray, String key, String strValue){
            JSONObject jsnItem;
            int i, r = -1;
            try{
                if(jsnArray != null) {
                    for (i = 0; i < jsnArray.length(); i++) {
                        try {
                            jsnItem = jsnArray.getJSONObject(i);
                            if (jsnItem.getString(key).equals(strValue)) {
                                r = i;
                                break;
                            }
                        } catch (Exception exe) {
                            //Ignorar el error
                        }
                    }
                }
            }catch(Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(),"JSONExistsObj");
            }
            return r;
        }
        // endregion
    }
}
