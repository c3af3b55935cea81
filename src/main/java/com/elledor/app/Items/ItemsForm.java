/*
 * Edits one item as a dynamic form. InitControls reads parameters from the launching intent or
 * from saved state and loads the item and its type through brItems. It then adds fixed name, price
 * and cost fields, plus an optional location info field, to the front of the type's first page
 * before InitializeForm builds the form. btnSave_Click checks the answers, moves name, price and
 * cost from the responses into a beItem, stores the remaining answers as JSON and saves through
 * UpdateItem. Fields such as jsonParams, jsonInitial, isNew and activityResult are not declared
 * here and are shared by both steps, so InitControls must run first.
 */
package com.elledor.app.Items;

import android.os.Bundle;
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

public class ItemsForm extends FormBuilder {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.formbuilder);

        InitControls(savedInstanceState);
    }

    /**
     * With no saved state, the item counts as new unless the intent's JSONParams carries a
     * non-empty ItemGUID. On restore, the parameters, current element and isNew come back from the
     * bundle, and isNew defaults to true. Any exception is published rather than thrown, which
     * leaves the form unbuilt.
     */
    public void InitControls(Bundle savedInstanceState) {
        try {
            isNew = false;

            if (savedInstanceState == null) {
                Bundle bundle = getIntent().getExtras();

                if (bundle != null)
                {
                    jsonParams = bundle.containsKey("JSONParams") ? new JSONObject(bundle.getString("JSONParams")) : null;

                    if (jsonParams.has("ItemGUID") && !jsonParams.getString("ItemGUID").equals("")) {
                        isNew = false;
                    } else {

                        isNew = true;
                    }
                }
                else
                {
                    isNew = true;
                }
            } else {
                LogManager.Publish("SurveyForm.onRestoreInstanceState manejado desde onCreate.InitControls");

                jsonParams = savedInstanceState.containsKey("JSONParams") ? new JSONObject(savedInstanceState.getString("JSONParams")) : null;
                jsonElement = savedInstanceState.containsKey("jsonElement") ? new JSONObject(savedInstanceState.getString("jsonElement")) : null;
                isNew = savedInstanceState.containsKey("isNew") ? savedInstanceState.getBoolean("isNew") : true;
            }

            // Without parameters there is no item or type to load, so the form is left empty.
            if (jsonParams == null) {
                return;
            }

            brItems be = new brItems();

            beItem bm = null;

            // An existing item supplies its type GUID and its stored answers. If GetItem returns
            // null, the type lookup below uses whatever ItemTypeGUID the parameters already hold.
            // A new item gets a random UUID here so the save step has a GUID to write.
            if (jsonParams.has("ItemGUID") && !jsonParams.getString("ItemGUID").equals("")) {
                bm = be.GetItem(jsonParams.getString("ItemGUID"));

                if (bm != null) {
                    jsonParams.put("ItemTypeGUID", bm.ItemTypeGUID);

                    jsonInitial = bm.JSONValues.equals("") ? new JSONArray() : new JSONArray(bm.JSONValues);
                }
            } else {
                jsonParams.put("ItemGUID", UUID.randomUUID().toString());
            }

            // The rest of the setup runs only if the type is found; otherwise InitializeForm is
            // never called. Empty JSON columns on the type become empty objects or arrays instead
            // of parse errors.
            beItemType itemType = be.GetItemType(jsonParams.getString("ItemTypeGUID"));

            if (itemType != null) {
                setTitle(itemType.Name);

                jsonProperties = itemType.JSONProperties.equals("") ? new JSONObject() : new JSONObject(itemType.JSONProperties);
                jsonQuestions = itemType.JSONFields.equals("") ? new JSONArray() : new JSONArray(itemType.JSONFields);
                jsonDescriptors = itemType.JSONDescriptors.equals("") ? new JSONArray() : new JSONArray(itemType.JSONDescriptors);

                defaultName = itemType.Name;

                JSONObject jsObj, jsField = null;

                // A type with no field definitions gets one page titled with the type name, so
                // there is always a first page to take the fixed fields.
                if (jsonQuestions.length() == 0) {

                    jsObj = new JSONObject();

                    jsObj.put("fty", "page");
                    jsObj.put("tit", itemType.Name);
                    jsObj.put("fie", new JSONArray());
                    jsonQuestions.put(jsObj);
                } else {
                    jsObj = jsonQuestions.getJSONObject(0);
                }

                // The info field is added only when the caller passed LocationName. Its GUID falls
                // back to an empty string.
                if (jsonParams.has("LocationName")) {
                    jsField = new JSONObject();

                    jsField.put("id", "info");
                    jsField.put("fty", "info");
                    jsField.put("lab", jsonParams.getString("LocationName"));
                    jsField.put("ent", enumEntities.Locations.getValue());
                    jsField.put("gui", jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "");
                }

                // Name, price and cost are required fields added for every item type. They are
                // stored in the item's own fields, not in its JSON values.
                JSONObject jsName = new JSONObject();

                jsName.put("lab", getString(R.string.name));
                jsName.put("id", "name");
                jsName.put("fty", "text");
                jsName.put("req", true);

                JSONObject jsPrice = new JSONObject();

                jsPrice.put("lab", getString(R.string.price));
                jsPrice.put("id", "price");
                jsPrice.put("fty", "numeric");
                jsPrice.put("req", true);

                JSONObject jsCost = new JSONObject();

                jsCost.put("lab", getString(R.string.cost));
                jsCost.put("id", "cost");
                jsCost.put("fty", "numeric");
                jsCost.put("req", true);

                // For an existing item, the current values go into the field definitions and are
                // also appended to jsonInitial alongside the stored answers.
                if (bm != null) {
                    jsName.put("val", bm.Name);
                    jsPrice.put("val", bm.Price);
                    jsCost.put("val", bm.Cost);

                    if (jsonInitial != null) {
                        jsonInitial.put(jsName);
                        jsonInitial.put(jsPrice);
                        jsonInitial.put(jsCost);
                    }
                }

                // The fields are merged as JSON text. The outer brackets of the page's field array
                // are cut off, and the fixed fields are written in front. For example, "[{a}]"
                // becomes "{a}", which gives "[info,name,price,cost,{a}]". An empty "[]" becomes
                // "", so the branch without the trailing comma keeps the result valid JSON.
                String newFields = jsObj.getJSONArray("fie").toString();

                newFields = newFields.substring(1, newFields.length() - 1);

                newFields = newFields.equals("") ?
                        "[" + (jsField != null ? jsField.toString() + "," : "") + jsName.toString() + "," + jsPrice.toString() + "," + jsCost.toString() + "]"
                        : "[" + (jsField != null ? jsField.toString() + "," : "") + jsName.toString() + "," + jsPrice.toString() + "," + jsCost.toString() + "," + newFields + "]";

                jsObj.put("fie", new JSONArray(newFields));

                InitializeForm(false, savedInstanceState);
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
        }
    }

    /**
     * Returns what SaveAnswers reported. If GetResults fails because required fields are missing,
     * a toast is shown unless silent, and nothing is stored.
     */
    @Override
    public boolean btnSave_Click(boolean isUpdating, boolean silent) {
        boolean isValid = false;

        try {
            isValid = SaveAnswers();
        } catch (Exception e) {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnSave_Click");
            return isValid;
        }
        try {
            // The result is chosen before saving because isNew is cleared once the update
            // succeeds.
            enumActivityResult result = isNew ? enumActivityResult.NEWRECORD : enumActivityResult.UPDATED;

            JSONArray response = new JSONArray();
            JSONObject properties = new JSONObject();
            JSONArray htmlList = new JSONArray();

            if (!GetResults(response, properties, htmlList)) {
                if (!silent) {
                    Registry.ShowToast(getString(R.string.required_fields_msg), Toast.LENGTH_LONG);
                }
                return isValid;
            }

            brItems items = new brItems();
            beItem bm = new beItem();

            bm.GUID = jsonParams.getString("ItemGUID");
            bm.ItemTypeGUID = jsonParams.getString("ItemTypeGUID");

            // Each fixed field is found by id and removed from the response, so JSONValues keeps
            // only the type's own answers. Price and cost are read as doubles, so a non-numeric
            // value throws and is published by the outer catch.
            int namePos = JSONExistsObj(response, "id", "name");

            if (namePos != -1) {
                bm.Name = response.getJSONObject(namePos).getString("val");

                response.remove(namePos);
            }

            int pricePos = JSONExistsObj(response, "id", "price");

            if (pricePos != -1) {
                bm.Price = response.getJSONObject(pricePos).getDouble("val");

                response.remove(pricePos);
            }

            int costPos = JSONExistsObj(response, "id", "cost");

            if (costPos != -1) {
                bm.Cost = response.getJSONObject(costPos).getDouble("val");

                response.remove(costPos);
            }

            bm.JSONValues = response.toString();

            JSONArray jsonSummaries = GetJSONTitle(bm.Name, jsonDescriptors, response);

            boolean bItem = items.UpdateItem(bm, htmlList, isNew, binaries, jsonSummaries);

            jsonParams.put("Name", bm.Name);

            // When the type's properties set rfi to 1, the saved item's entity and GUID are
            // prepared for writing to an NFC tag.
            if (jsonProperties.has("rfi")) {
                if (jsonProperties.getInt("rfi") == 1) {
                    jsonNFCData = new JSONObject();

                    jsonNFCData.put("ent", enumEntities.Items.getValue());
                    jsonNFCData.put("gui", bm.GUID);
                }
            }

            if (bItem) {

                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                isNew = false;
                modified = false;
                // A result already recorded in this session is kept; only NONE is replaced by
                // NEWRECORD or UPDATED.
                activityResult = activityResult == enumActivityResult.NONE ? result : activityResult;

                // In silent mode the activity stays open. Otherwise it either waits for a tag to
                // write the NFC data or finishes.
                if (!silent) {
                    if (jsonNFCData != null) {
                        NFCWriteMode = true;

                        ScanTagToWrite();
                    } else {
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnSave_Click");
        }

        return isValid;
    }
}
