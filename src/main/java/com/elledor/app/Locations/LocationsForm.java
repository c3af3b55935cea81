/*
 * Provides the create and edit screen for a location on top of FormBuilder. InitControls reads its
 * parameters from the launching intent or, after recreation, from the saved bundle. It loads the
 * location and its type through brLocations, puts six fixed fields at the front of the type's
 * first page and calls InitializeForm to draw it. btnSave_Click collects the answers through
 * GetResults, moves the fixed answers into the beLocation's own properties and fills missing
 * coordinates from the current GPS fix. It stores the remaining answers as JSONValues through
 * UpdateLocation, and a new record's GUID is created in InitControls.
 */
package com.elledor.app.Locations;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.log.LogManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsForm extends FormBuilder {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the inflated layout picks it up.
        setTheme(THEME);
        setContentView(R.layout.formbuilder);

        InitControls(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only enables the up arrow; no items are added, and returning true lets the menu be
        // shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void InitControls(Bundle savedInstanceState) {
        try {
            isNew = false;
            // On a fresh start JSONParams comes from the intent, and the record counts as new when
            // LocationGUID is missing or empty. After recreation JSONParams, jsonElement and isNew
            // come from the bundle, with isNew defaulting to true.
            if (savedInstanceState == null) {
                isNew = true;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;
                    isNew = !jsonParams.has("LocationGUID") || jsonParams.getString("LocationGUID").equals("") == true;
                } else {
                    isNew = true;
                }
            } else {
                LogManager.Publish("SurveyForm.onRestoreInstanceState manejado desde onCreate.InitControls");
                jsonParams = savedInstanceState.containsKey("JSONParams") ? new JSONObject(savedInstanceState.getString("JSONParams")) : null;
                jsonElement = savedInstanceState.containsKey("jsonElement") ? new JSONObject(savedInstanceState.getString("jsonElement")) : null;
                isNew = savedInstanceState.containsKey("isNew") ? savedInstanceState.getBoolean("isNew") : true;
            }

            // Without parameters there is nothing to show, so the form is left uninitialized.
            if (jsonParams == null) { return; }

            brLocations Locations = new brLocations();

            beLocation location = null;

            // For an existing record, the stored type GUID overrides the one passed in and the
            // stored answers become jsonInitial. A new record gets a random UUID here, and
            // btnSave_Click later saves under that UUID.
            if (jsonParams.has("LocationGUID") && !jsonParams.getString("LocationGUID").equals("")) {
                location = Locations.GetLocation(jsonParams.getString("LocationGUID"));
                if (location != null) {
                    jsonParams.put("LocationTypeGUID", location.LocationTypeGUID);
                    jsonInitial = !location.JSONValues.equals("") ? new JSONArray(location.JSONValues) : new JSONArray();
                }
            } else {
                jsonParams.put("LocationGUID", UUID.randomUUID().toString());
            }

            beLocationType locationType = Locations.GetLocationType(jsonParams.getString("LocationTypeGUID"));
            // An unknown type leaves the screen empty, because InitializeForm is only called
            // inside this branch.
            if (locationType != null) {
                setTitle(locationType.Name);
                jsonProperties = !locationType.JSONProperties.equals("") ? new JSONObject(locationType.JSONProperties) : new JSONObject();
                jsonQuestions = !locationType.JSONFields.equals("") ? new JSONArray(locationType.JSONFields) : new JSONArray();
                JSONObject elementPage;
                // With no fields, one empty page titled with the type name is created. Otherwise
                // the fixed fields go on the first page, which is the object held inside
                // jsonQuestions, so changes to it reach what is rendered.
                if (jsonQuestions.length() == 0) {
                    elementPage = new JSONObject();
                    elementPage.put("fty", "page");
                    elementPage.put("tit", locationType.Name);
                    elementPage.put("fie", new JSONArray());
                    jsonQuestions.put(elementPage);
                } else {
                    elementPage = jsonQuestions.getJSONObject(0);
                }

                JSONArray jsonHiddenFields;
                if (jsonProperties.has("hiddenFields")) {
                    jsonHiddenFields = jsonProperties.getJSONArray("hiddenFields");
                } else {
                    jsonHiddenFields = new JSONArray();
                }

                //region <Elementos fijos del formulario>
                JSONObject jsonName = new JSONObject();
                // Unlike the info dialog, all six fixed fields are always put on the form; a field
                // named in hiddenFields is kept but gets hid set to true.
                jsonName.put("lab", getString(R.string.name));
                jsonName.put("id", "name");
                jsonName.put("fty", "text");
                jsonName.put("mle", 300);
                jsonName.put("req", true);
                jsonName.put("hid", (JSONExists(jsonHiddenFields, "name") != -1));

                JSONObject jsonAddress = new JSONObject();
                jsonAddress.put("lab", getString(R.string.location_address));
                jsonAddress.put("id", "address");
                jsonAddress.put("fty", "address");
                jsonAddress.put("req", true);
                jsonAddress.put("hid", (JSONExists(jsonHiddenFields, "address") != -1));

                JSONObject jsonContactName = new JSONObject();
                jsonContactName.put("lab", getString(R.string.contactName));
                jsonContactName.put("id", "contactname");
                jsonContactName.put("fty", "text");
                jsonContactName.put("mle", 100);
                jsonContactName.put("req", false);
                jsonContactName.put("hid", (JSONExists(jsonHiddenFields, "contactName") != -1));

                JSONObject jsonEmail = new JSONObject();
                jsonEmail.put("lab", getString(R.string.email));
                jsonEmail.put("id", "email");
                jsonEmail.put("fty", "email");
                jsonEmail.put("mle", 100);
                jsonEmail.put("req", false);
                jsonEmail.put("hid", (JSONExists(jsonHiddenFields, "email") != -1));

                JSONObject jsonPhone = new JSONObject();
                jsonPhone.put("lab", getString(R.string.phone));
                jsonPhone.put("id", "phone");
                jsonPhone.put("fty", "phone");
                jsonPhone.put("mle", 50);
                jsonPhone.put("req", false);
                jsonPhone.put("hid", (JSONExists(jsonHiddenFields, "phone") != -1));

                JSONObject jsonFax = new JSONObject();
                jsonFax.put("lab", getString(R.string.fax));
                jsonFax.put("id", "fax");
                jsonFax.put("fty", "phone");
                jsonFax.put("mle", 50);
                jsonFax.put("req", false);
                jsonFax.put("hid", (JSONExists(jsonHiddenFields, "fax") != -1));
                //endregion

                if (location != null) {
                    jsonContactName.put("val", location.ContactName);
                    jsonEmail.put("val", location.Email);
                    jsonPhone.put("val", location.Phone);
                    jsonFax.put("val", location.Fax);

                    // jsonInitial supplies the answers shown in the form; the name and the five
                    // other fixed fields are appended to it with the location's current values.
                    if (jsonInitial != null) {
                        jsonName.put("val", location.Name);
                        jsonInitial.put(jsonName);


                        JSONObject jsonAddressValues = new JSONObject();
                        jsonAddressValues.put("st1", location.Address.Address1);
                        jsonAddressValues.put("cit", location.Address.City);
                        jsonAddressValues.put("sta", location.Address.State);
                        jsonAddressValues.put("pos", location.Address.PostalCode);

                        // Coordinates, accuracy and provider are added only when set, with zero or
                        // empty counting as unset. In that case the address answer lacks them and
                        // btnSave_Click falls back to the current GPS fix.
                        if (location.Address.Latitude != 0) {
                            jsonAddressValues.put("lat", location.Address.Latitude);
                        }
                        if (location.Address.Longitude != 0) {
                            jsonAddressValues.put("lng", location.Address.Longitude);
                        }
                        if (location.Address.Accuracy != 0) {
                            jsonAddressValues.put("acc", location.Address.Accuracy);
                        }
                        if (!location.Address.Provider.equals("")) {
                            jsonAddressValues.put("pro", location.Address.Provider);
                        }

                        jsonAddress.put("val", jsonAddressValues);

                        // The stored address answer is replaced, not duplicated; the name entry
                        // appended just before has a different id, so only an old address entry
                        // can match.
                        int index = JSONExistsObj(jsonInitial, "id", "address");
                        if (index != -1) {
                            jsonInitial.remove(index);
                        }
                        jsonInitial.put(jsonAddress);
                        jsonInitial.put(jsonContactName);
                        jsonInitial.put(jsonEmail);
                        jsonInitial.put(jsonPhone);
                        jsonInitial.put(jsonFax);
                    }
                }

                // The fixed fields are spliced as text before the page's existing fields, in the
                // order name, address, contact name, email, phone, fax. For example, a page with
                // one custom field becomes seven fields with that field last.
                String jsonCurrent = elementPage.getJSONArray("fie").toString();
                jsonCurrent = jsonCurrent.substring(1, jsonCurrent.length() - 1);
                if (jsonCurrent.equals("")) {
                    jsonCurrent = "[" + jsonName.toString() + "," + jsonAddress.toString() + "," + jsonContactName.toString() + "," + jsonEmail.toString() + "," + jsonPhone.toString() + "," + jsonFax.toString() + "]";
                } else {
                    jsonCurrent = "[" + jsonName.toString() + "," + jsonAddress.toString() + "," +  jsonContactName.toString() + "," + jsonEmail.toString() + "," + jsonPhone.toString() + "," + jsonFax.toString() + "," + jsonCurrent + "]";
                }
                elementPage.put("fie", new JSONArray(jsonCurrent));

                // Renders jsonQuestions with jsonInitial as the answers, passing the saved bundle
                // on unchanged.
                InitializeForm(false, savedInstanceState);
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    @Override
    public boolean btnSave_Click(boolean toAnswers, boolean Silent) {
        boolean retVal = false;
        try {
            retVal = SaveAnswers();

            JSONArray jsonSaveFields = new JSONArray();
            JSONObject jsonSaveParams = new JSONObject();
            JSONArray jsonDeletedFields = new JSONArray();
            boolean bComplete = GetResults(jsonSaveFields, jsonSaveParams, jsonDeletedFields);

            beAddress addressCurrent = null;
            // The current GPS address is fetched once up front; it supplies missing coordinates,
            // accuracy and provider, and it is also passed to UpdateLocation.
            GpsAgent OGPSAgent = GpsAgent.GetInstance();
            if (OGPSAgent != null) {
                addressCurrent = OGPSAgent.GetAddress(false);
            }

            // Chosen before saving, because isNew is cleared once the save succeeds.
            enumActivityResult requestedResult = isNew ? enumActivityResult.NEWRECORD : enumActivityResult.UPDATED;
            if (bComplete) {
                brLocations Locations = new brLocations();
                beLocation location = new beLocation();
                location.GUID = jsonParams.getString("LocationGUID");
                location.LocationTypeGUID = jsonParams.getString("LocationTypeGUID");

                // Each fixed answer is copied into its beLocation property and removed, so
                // jsonSaveFields ends up holding only the type's own answers. The index is looked
                // up again before each removal, because removing an element shifts the later ones
                // down.
                int index = JSONExistsObj(jsonSaveFields, "id", "name");
                if (index != -1) {
                    JSONObject jsonName = jsonSaveFields.getJSONObject(index);
                    location.Name = jsonName.getString("val");
                    jsonSaveFields.remove(index);
                }
                index = JSONExistsObj(jsonSaveFields, "id", "contactname");
                if (index != -1) {
                    JSONObject jsonContactName = jsonSaveFields.getJSONObject(index);
                    location.ContactName = jsonContactName.getString("val");
                    jsonSaveFields.remove(index);
                }
                index = JSONExistsObj(jsonSaveFields, "id", "email");
                if (index != -1) {
                    JSONObject jsonEmail = jsonSaveFields.getJSONObject(index);
                    location.Email = jsonEmail.getString("val");
                    jsonSaveFields.remove(index);
                }
                index = JSONExistsObj(jsonSaveFields, "id", "phone");
                if (index != -1) {
                    JSONObject jsonPhone = jsonSaveFields.getJSONObject(index);
                    location.Phone = jsonPhone.getString("val");
                    jsonSaveFields.remove(index);
                }
                index = JSONExistsObj(jsonSaveFields, "id", "fax");
                if (index != -1) {
                    JSONObject jsonFax = jsonSaveFields.getJSONObject(index);
                    location.Fax = jsonFax.getString("val");
                    jsonSaveFields.remove(index);
                }
                index = JSONExistsObj(jsonSaveFields, "id", "address");
                // The address answer must be present: a lookup result of -1 makes getJSONObject
                // throw, and the save ends in the catch below.
                JSONObject addressValues = jsonSaveFields.getJSONObject(index).getJSONObject("val");
                double latLocation = 0.0;
                // A present, non-zero form value wins; otherwise the current GPS fix is used, and
                // otherwise 0. Example: lat 0 in the form with a fix at latitude 40.4 saves 40.4.
                if (addressValues.has("lat") && addressValues.getDouble("lat") != 0) {
                    latLocation = addressValues.getDouble("lat");
                } else if (addressCurrent != null) {
                    latLocation = addressCurrent.Latitude;
                }
                double lngLocation = 0.0;
                if (addressValues.has("lng") && addressValues.getDouble("lng") != 0) {
                    lngLocation = addressValues.getDouble("lng");
                } else if (addressCurrent != null) {
                    lngLocation = addressCurrent.Longitude;
                }
                // Accuracy is kept as text until Float.parseFloat below; the form value is read
                // with getString and the fallback is converted with String.valueOf.
                String sAccuracy = "0";
                if (addressValues.has("acc") && addressValues.getDouble("acc") != 0) {
                    sAccuracy = addressValues.getString("acc");
                } else if (addressCurrent != null) {
                    sAccuracy = String.valueOf(addressCurrent.Accuracy);
                }
                String sProvider = "";
                if (addressValues.has("pro") && !addressValues.getString("pro").equals("")) {
                    sProvider = addressValues.getString("pro");
                } else if (addressCurrent != null) {
                    sProvider = String.valueOf(addressCurrent.Provider);
                }
                jsonSaveFields.remove(index);

                // getString throws when a key is missing, so st1, st2, cit, sta and pos must all
                // be present in the address answer, or nothing is saved.
                beAddress address = new beAddress(addressValues.getString("st1"), addressValues.getString("st2"), addressValues.getString("cit"),
                        addressValues.getString("sta"), addressValues.getString("pos"), "", latLocation, lngLocation, Float.parseFloat(sAccuracy), sProvider);
                location.Address = address;
                // After all the removals only the non-fixed answers remain; they are stored as
                // text that InitControls and Location_Info parse back into jsonInitial.
                location.JSONValues = jsonSaveFields.toString();
                boolean bSaved = Locations.UpdateLocation(location, jsonDeletedFields, isNew, addressCurrent, binaries);

                jsonParams.put("Name", location.Name);
                // When the type property rfi equals 1, the entity value and GUID are prepared for
                // writing to an NFC tag after the save.
                if (jsonProperties.has("rfi") && jsonProperties.getInt("rfi") == 1) {
                    jsonNFCData = new JSONObject();
                    jsonNFCData.put("ent", enumEntities.Locations.getValue());
                    jsonNFCData.put("gui", location.GUID);
                }
                if (bSaved) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                    isNew = false;
                    modified = false;
                    // activityResult keeps the first outcome of this screen, so a record that was
                    // created and then saved again still reports NEWRECORD.
                    if (activityResult == enumActivityResult.NONE) {
                        activityResult = requestedResult;
                    }
                    // When a tag has to be written, the tag scan starts instead of finish, and the
                    // screen stays open.
                    if (!Silent) {
                        if (jsonNFCData != null) {
                            NFCWriteMode = true;
                            ScanTagToWrite();
                        } else {
                            finish();
                        }
                    }
                }

            } else {
                // An incomplete form is not stored; only a non-silent save tells the user that
                // required fields are missing.
                if (!Silent) {
                    Registry.ShowToast(getString(R.string.required_fields_msg), 1);
                }
            }

        } catch(Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnSave_Click");
        }
        return retVal;
    }
}
