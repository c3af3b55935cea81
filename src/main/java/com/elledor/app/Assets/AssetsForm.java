/*
 * Creates or edits one asset as a FormBuilder activity. InitControls reads JSONParams from the
 * launching intent or the saved state, loads the asset and its type through brAssets, puts fixed
 * header fields (optional location info, name, make, model, serial number, path) before the type's
 * own fields on the first page, seeds the initial answers from the stored asset, then calls
 * InitializeForm. btnSave_Click reads the answers back through FormBuilder helpers, maps the
 * header answers onto a beAsset, saves it with UpdateAsset, and then finishes or starts NFC tag
 * writing. jsonParams, isNew, jsonInitial, jsonProperties and the other form state are fields
 * inherited from FormBuilder that both steps share.
 */
package com.elledor.app.Assets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elledor.app.General.enumEntities;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.log.LogManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsForm extends FormBuilder 
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(THEME);
        setContentView(R.layout.formbuilder);
        InitControls(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Shows the up arrow; onOptionsItemSelected closes the form on it without saving.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so each selection counts as handled here.
        return true;
    }
    //Inicializa el formulario por medio de la entidad seleccionada y/o los parámetros recibidos
    public void InitControls(Bundle savedInstanceState)
    {
        try
        {
            isNew = false;
            if (savedInstanceState == null) {
                isNew = true;
                //Extrae los valores de JSONParams si vienen en el INTENT ------------------------------------
                Bundle extras = this.getIntent().getExtras();
                if (extras != null) {
                    // isNew is true when AssetGUID is missing or empty. For example,
                    // {"AssetGUID":""} opens a new-asset form. An intent without a JSONParams
                    // extra leaves jsonParams null.
                    jsonParams = (extras.containsKey("JSONParams")) ? new JSONObject(extras.getString("JSONParams")) : null;
                    isNew = !jsonParams.has("AssetGUID") || jsonParams.getString("AssetGUID").equals("");
                }else{
                    isNew = true;
                }
            } else {
                LogManager.Publish("SurveyForm.onRestoreInstanceState manejado desde onCreate.InitControls");
                //Extrae los valores de JSONParams del estado guardado ------------------------------------
                jsonParams = (savedInstanceState.containsKey("JSONParams")) ? new JSONObject(savedInstanceState.getString("JSONParams")) : null;
                jsonElement = (savedInstanceState.containsKey("jsonElement")) ? new JSONObject(savedInstanceState.getString("jsonElement")) : null;
                // Restores the state the form saved, with isNew defaulting to true when the key is
                // absent.
                isNew = (savedInstanceState.containsKey("isNew")) ? savedInstanceState.getBoolean("isNew") : true;
            }

            // Without parameters no form is built, and the screen stays on the bare layout.
            if (jsonParams == null)
                return;

            //recuperación del registro de beAssets en caso de ser una edición de datos
            brAssets assets = new brAssets();
            beAsset asset = null;
            // For an existing asset, the stored type and location GUIDs overwrite whatever the
            // caller sent, so the edit keeps the record's own type and location.
            if (jsonParams.has("AssetGUID") && !jsonParams.getString("AssetGUID").equals("")) {
                asset = assets.GetAsset(jsonParams.getString("AssetGUID"));
                if (asset != null) {
                    // jsonInitial is set only when the asset is found, which later decides whether
                    // header answers are added.
                    jsonParams.put("AssetTypeGUID", asset.AssetTypeGUID);
                    jsonParams.put("LocationGUID", asset.LocationGUID);
                    //Las respuestas a las preguntas son los valores del objeto registrado
                    jsonInitial = (!asset.JSONValues.equals(""))? new JSONArray(asset.JSONValues) : new JSONArray();
                }
            }else{
                // A new asset gets a random UUID here, and btnSave_Click later uses it as the
                // record's GUID.
                jsonParams.put("AssetGUID", UUID.randomUUID().toString());
            }

            //Recuperación del registro beAssetType
            beAssetType assetType = assets.GetAssetType(jsonParams.getString("AssetTypeGUID"));

            // If the type is not found, no title, fields or form are set up.
            if (assetType != null) {

                setTitle(assetType.Name);
                jsonProperties = (assetType.JSONProperties.equals(""))? new JSONObject() : new JSONObject(assetType.JSONProperties);
                jsonQuestions  = (assetType.JSONFields.equals(""))? new JSONArray() : new JSONArray(assetType.JSONFields);
                // Kept for btnSave_Click, which passes them to GetJSONTitle together with the
                // answers.
                jsonDescriptors = new JSONArray(assetType.JSONDescriptors);
                defaultName = assetType.Name;

                ///Si el objeto esta vacio se agrega una página
                JSONObject jsonPage = null;
                // The header fields are inserted only into the first page; an empty type gets one
                // page titled with its name to hold them.
                if (jsonQuestions.length() == 0) {
                    jsonPage = new JSONObject();
                    jsonPage.put("fty", "page");
                    jsonPage.put("tit", assetType.Name);
                    jsonPage.put("fie", new JSONArray());
                    jsonQuestions.put(jsonPage);
                }else{
                    jsonPage = jsonQuestions.getJSONObject(0);
                }

                ///Si se recibe el nombre de la ubicación se agrega como campo informativo
                JSONObject jsonLocationName = null;
                // The location name, when supplied, becomes a read-only info field that links to
                // the location entity. Its GUID falls back to empty.
                if (jsonParams.has("LocationName")) {
                    jsonLocationName = new JSONObject();
                    jsonLocationName.put("id", "info");
                    jsonLocationName.put("fty", "info");
                    jsonLocationName.put("lab", jsonParams.getString("LocationName"));
                    jsonLocationName.put("ent", enumEntities.Locations.getValue());
                    jsonLocationName.put("gui", (jsonParams.has("LocationGUID")? jsonParams.getString("LocationGUID") : ""));
                }

                ///Encabezado de la forma -----------------------------------------

                JSONObject jsonName = new JSONObject();
                jsonName.put("lab", getString(R.string.name));
                jsonName.put("id", "name");
                jsonName.put("fty", "text");
                // Name is the only header field marked required.
                jsonName.put("req", true);

                JSONObject jsonMake = new JSONObject();
                jsonMake.put("lab", getString(R.string.make));
                jsonMake.put("id", "make");
                jsonMake.put("fty", "text");
                jsonMake.put("req", false);

                JSONObject jsonModel = new JSONObject();
                jsonModel.put("lab", getString(R.string.model));
                jsonModel.put("id", "model");
                jsonModel.put("fty", "text");
                jsonModel.put("req", false);

                JSONObject jsonSerial = new JSONObject();
                jsonSerial.put("lab", getString(R.string.serialNumber));
                jsonSerial.put("id", "serialnumber");
                jsonSerial.put("fty", "text");
                jsonSerial.put("req", false);

                JSONObject jsonPathAsset = new JSONObject();
                jsonPathAsset.put("lab", getString(R.string.asset_path));
                jsonPathAsset.put("id", "path");
                jsonPathAsset.put("fty", "path");
                jsonPathAsset.put("req", false);

                //Obtener los campos de la página de la tabla beAssetType
                String assetFields = jsonPage.getJSONArray("fie").toString();
                // Strips the outer brackets of the serialized field array so the type's fields can
                // be spliced after the header inside one new array. For example, "[{a},{b}]"
                // becomes "{a},{b}", and the page then holds [location?, name, make, model,
                // serialnumber, path, {a}, {b}].
                assetFields = assetFields.substring(1, assetFields.length() - 1);

                String jsonPageFields = "[";
                // An empty type array serializes as "[]" and strips to "", so only the header
                // fields are written, without a trailing comma.
                if (assetFields.equals("")) {
                    jsonPageFields += (jsonLocationName != null)? jsonLocationName.toString() + "," : "";
                    jsonPageFields += jsonName.toString() + "," +
                            jsonMake.toString() + "," +
                            jsonModel.toString() + "," +
                            jsonSerial.toString() + "," +
                            jsonPathAsset.toString() + "]";
                }else{
                    jsonPageFields += ((jsonLocationName == null)? "" : jsonLocationName.toString() + ",") + jsonName.toString() + "," +
                            jsonMake.toString() + "," +
                            jsonModel.toString() + "," +
                            jsonSerial.toString() + "," +
                            jsonPathAsset.toString() +"," +
                            assetFields + "]";
                }
                //Actualizar el contenido de la página con el header y los campos del AssetType
                jsonPage.put("fie", new JSONArray(jsonPageFields));

                //Asignar los valores recuperados del registro del activo
                if (jsonInitial != null) {
                    // The header values are appended after the asset's stored answers, using the
                    // same ids as the header field definitions, so the form shows them in those
                    // fields.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", "name");
                    jsonObject.put("fty", "text");
                    jsonObject.put("val", asset.Name);
                    jsonInitial.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("id", "make");
                    jsonObject.put("fty", "text");
                    jsonObject.put("val", asset.Make);
                    jsonInitial.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("id", "model");
                    jsonObject.put("fty", "text");
                    jsonObject.put("val", asset.Model);
                    jsonInitial.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("id", "serialnumber");
                    jsonObject.put("fty", "text");
                    jsonObject.put("val", asset.SerialNumber);
                    jsonInitial.put(jsonObject);

                    // A path answer is added only when the asset has one. Its value is a JSON
                    // string holding the path id and text.
                    if (!asset.Path.equals("")) {
                        jsonObject = new JSONObject();
                        jsonObject.put("id", "path");
                        jsonObject.put("fty", "path");

                        JSONObject jsonValue = new JSONObject();
                        jsonValue.put("id", asset.PathID);
                        jsonValue.put("txt", asset.Path);
                        jsonObject.put("val", jsonValue.toString());
                        jsonInitial.put(jsonObject);
                    }
                }

                //Muestra el formulario
                InitializeForm(false, savedInstanceState);
            }
        }catch(Exception ex){
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    @Override
    public boolean btnSave_Click(boolean exit, boolean keepLocation) {
        // The method returns whatever SaveAnswers reports, even when the record is saved or the
        // save fails later.
        boolean validform = false;
        try {
            validform = SaveAnswers();
            JSONArray jsonAnswers = new JSONArray();
            JSONObject jsonParameters = new JSONObject();
            JSONArray jsonChanges = new JSONArray();
            // GetResults fills the answers, parameters and changes arrays. When it returns false,
            // nothing is stored, and the required-fields toast is shown only when keepLocation is
            // false.
            boolean exists = GetResults(jsonAnswers, jsonParameters, jsonChanges);
            // Worked out before saving, because a successful save clears isNew.
            enumActivityResult result = (isNew) ? enumActivityResult.NEWRECORD : enumActivityResult.UPDATED;
            if (!exists) {
                if (!keepLocation) {
                    Registry.ShowToast(getString(R.string.required_fields_msg), Toast.LENGTH_LONG);
                }
                return validform;
            }

            //Manejo-SQLite--------
            brAssets assets = new brAssets();
            beAsset asset = new beAsset();
            asset.GUID = jsonParams.getString("AssetGUID");
            asset.AssetTypeGUID = jsonParams.getString("AssetTypeGUID");
            // jsonParams must hold LocationGUID. For an edit, InitControls copies it from the
            // stored asset; for a new asset, the caller has to supply it.
            asset.LocationGUID = jsonParams.getString("LocationGUID");
            // JSONExistsObj gives -1 when no answer has the id, so a missing header answer is
            // saved as an empty string.
            int locIndex = JSONExistsObj(jsonAnswers, "id", "name");
            asset.Name = (locIndex != -1) ? jsonAnswers.getJSONObject(locIndex).getString("val") : "";
            locIndex = JSONExistsObj(jsonAnswers, "id", "make");
            asset.Make = (locIndex != -1) ? jsonAnswers.getJSONObject(locIndex).getString("val") : "";
            locIndex = JSONExistsObj(jsonAnswers, "id", "model");
            asset.Model = (locIndex != -1) ? jsonAnswers.getJSONObject(locIndex).getString("val") : "";
            locIndex = JSONExistsObj(jsonAnswers, "id", "serialnumber");
            asset.SerialNumber = (locIndex != -1) ? jsonAnswers.getJSONObject(locIndex).getString("val") : "";

            asset.JSONValues = jsonAnswers.toString();
            // Builds the descriptor set from the name, the type's descriptors and the answers, and
            // passes it to UpdateAsset.
            JSONArray JSONDescriptors = GetJSONTitle(asset.Name, jsonDescriptors, jsonAnswers);

            locIndex = JSONExistsObj(jsonAnswers, "id", "path");
            if (locIndex != -1) {
                String txtAnswer = jsonAnswers.getJSONObject(locIndex).getString("val");
                // An empty value or "{}" means no path was chosen, so PathID and Path stay at the
                // beAsset defaults.
                if (!txtAnswer.equals("") && !txtAnswer.equals("{}")) {
                    JSONObject jsonValue = jsonAnswers.getJSONObject(locIndex).getJSONObject("val");
                    asset.PathID = jsonValue.getString("id");
                    asset.Path = jsonValue.getString("txt");
                }
            }

            // Saves the asset with the change list and the binaries collected by the form; isNew
            // chooses between insert and update.
            boolean saved = assets.UpdateAsset(asset, jsonChanges, isNew, binaries, JSONDescriptors);
            jsonParams.put("Name", asset.Name);
            jsonParams.put("des", jsonDescriptors);

            //Si se pide la creación de una nueva etiqueta NFC
            if (jsonProperties.has("rfi")) {
                // When the type's property "rfi" is 1, the entity and GUID are prepared as the
                // payload for a new NFC tag.
                if (jsonProperties.getInt("rfi") == 1) {
                    jsonNFCData = new JSONObject();
                    jsonNFCData.put("ent",enumEntities.Assets.getValue());
                    jsonNFCData.put("gui",asset.GUID);
                }
            }

            ///********* Si fue guardado el registro ********************
            if (saved) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // After a save the record is no longer new, so saving again updates it instead of
                // inserting a duplicate.
                isNew = false;
                modified = false;
                // Only the first result is kept. Creating an asset and then saving it again still
                // reports NEWRECORD.
                if (activityResult == enumActivityResult.NONE)
                    activityResult = result;
                // With keepLocation true the form stays open after saving; otherwise it writes the
                // NFC tag or closes.
                if (!keepLocation) {
                    ///Si es un activo para crear tiene una etiqueta asociada para grabar
                    if (jsonNFCData != null) {
                        //Si es una escritura en un tag NFC
                        NFCWriteMode = true;
                        // Write mode is set before scanning, and the form stays open while the tag
                        // is written.
                        ScanTagToWrite();
                    }else{
                        finish();
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnSave_Click");
        }
        return validform;
    }
}
