/*
 * Shows a survey form for one master-detail record and saves what the user enters. InitControls
 * reads its parameters from the launching intent or from saved state and loads the list definition
 * through brSurveys. When the list is bound to a base list, assets, items or locations, it also
 * puts a required "name" dropdown at the front of the first question block and sets its starting
 * value. It then hands off to the inherited InitializeForm. btnSave_Click collects the answers,
 * writes the name, GUID, values, search data and title back into jsonParams, saves binaries, and
 * then either starts an NFC tag write or closes. MasterEntity is set during setup and read on
 * save.
 */
package com.elledor.app.Surveys;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elledor.app.Assets.beAsset;
import com.elledor.app.Assets.beAssetType;
import com.elledor.app.Assets.brAssets;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Items.beItem;
import com.elledor.app.Items.beItemType;
import com.elledor.app.Items.brItems;
import com.elledor.app.Locations.beLocation;
import com.elledor.app.Locations.beLocationType;
import com.elledor.app.Locations.brLocations;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.log.LogManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterDetailForm extends FormBuilder {
	
    /**
     * Stays Undefined unless the list definition is found; btnSave_Click reads it to decide
     * whether the chosen GUID is copied into AssetGUID.
     */
    private enumEntities MasterEntity = enumEntities.Undefined;
	
	//region Activity Events

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.formbuilder);
        // The layout is set before InitControls runs; a null savedInstanceState means a fresh
        // launch, otherwise the form is being restored.
        InitControls(savedInstanceState);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Turns on the up arrow; returning true lets the menu show even though no items are added.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the form without saving; every item returns true, so all are treated
		// as handled.
		if (item.getItemId() == android.R.id.home)
		    finish();
		return true;
	}
	
	//endregion
	
	//region Methods
	
	public void InitControls(Bundle savedInstanceState) {
		try
		{
			isNew = false;
			JSONObject jsonObjectTmp = null;
	        String label = "";
			if (savedInstanceState == null) {
				
				// On a fresh launch the record counts as new when there are no extras or the
				// params lack a non-empty GUID.
				isNew = true;
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;
					isNew = jsonParams.has("GUID") == false || jsonParams.getString("GUID").equals("");
				}
				else 
					isNew = true;
			} else {
				LogManager.Publish("SurveyForm.onRestoreInstanceState manejado desde onCreate.InitControls");
				jsonParams = savedInstanceState.containsKey("JSONParams") ? new JSONObject(savedInstanceState.getString("JSONParams")) : null;
				jsonElement = savedInstanceState.containsKey("jsonElement") ? new JSONObject(savedInstanceState.getString("jsonElement")) : null;
				// isNew falls back to true if it was never saved.
				isNew = savedInstanceState.containsKey("isNew") ? savedInstanceState.getBoolean("isNew") : true;
			}
			// Without params no form is built.
			if(jsonParams == null)
				return;
			
			JSONArray arrayValues = null;
			
			brSurveys br = new brSurveys();
			// A new record gets a random GUID, which is also stored as MasterListDetGUID, the key
			// btnSave_Click uses when saving binaries. For an existing record, getJSONArray throws
			// if JSONValues is missing, and the outer catch ends setup.
			if(jsonParams.has("GUID") == false || jsonParams.getString("GUID").equals("")) 
			{
				// Alta
				jsonParams.put("GUID", UUID.randomUUID().toString());
				jsonParams.put("MasterListDetGUID", jsonParams.getString("GUID"));
			} 
			else 
				arrayValues = jsonParams.getJSONArray("JSONValues");

			// jsonInitial holds the earlier answers, or starts empty for a new record.
			if (arrayValues != null)
				jsonInitial = arrayValues;
			else 
				jsonInitial = new JSONArray();
			
			beList listOftheListDet = br.GetList(jsonParams.getString("MasterListGUID"));
			if (listOftheListDet != null)
			{
				setTitle(jsonParams.getString("ListDetName"));
				
				// Empty definition strings become empty containers instead of parse errors.
				jsonProperties = listOftheListDet.JSONProperties.equals("") ? new JSONObject() : new JSONObject(listOftheListDet.JSONProperties);
				jsonQuestions = listOftheListDet.JSONFields.equals("") ? new JSONArray() : new JSONArray(listOftheListDet.JSONFields);
				jsonDescriptors = listOftheListDet.JSONDescriptors.equals("") ? new JSONArray() : new JSONArray(listOftheListDet.JSONDescriptors);
				
				listOftheListDet.BaseListGUID = jsonProperties.has("lst") ? jsonProperties.getString("lst") : ""; 
				// Without an "ent" property the entity falls back to Lists.
				listOftheListDet.Entity = jsonProperties.has("ent") ? enumEntities.fromInteger(jsonProperties.getInt("ent")) : enumEntities.Lists; 
				
				defaultName = listOftheListDet.Name;
				MasterEntity = listOftheListDet.Entity;
				
				// Makes this record the parent, as a ListsDet entity, for whatever the form builds
				// under it.
				jsonParams.put("ParentGUID", jsonParams.getString("GUID"));
				jsonParams.put("ParentEntity", enumEntities.ListsDet.getValue());
				
				label = getString(R.string.masterdetail_title_regular);
				// A plain list has no base list and is not bound to assets, items or locations;
				// its first question block is used only for the title swap below.
				if (listOftheListDet.BaseListGUID.equals("") && 
						listOftheListDet.Entity != enumEntities.Assets && 
						listOftheListDet.Entity != enumEntities.Items && 
						listOftheListDet.Entity != enumEntities.Locations) 
				{

					if (jsonQuestions != null)
						if (jsonQuestions.length() > 0)
							jsonObjectTmp = jsonQuestions.getJSONObject(0);
					
				} 
				else 
				{
					// A required dropdown with id "name"; its base list comes from the
					// BaseListGUID param, not from the "lst" property, and getString throws if
					// that param is missing.
					JSONObject objController = new JSONObject();
					objController.put("lab", getString(R.string.name));
					objController.put("id", "name");
					objController.put("fty", "dropdownlist");
					objController.put("req", true);
					
					objController.put("ent", listOftheListDet.Entity.getValue());
					objController.put("lst", jsonParams.getString("BaseListGUID"));
					
					beAsset asset = null;
					beAssetType assetType = null;
					beItem _item = null;
					beItemType itemType = null;
					beLocation location = null;
					beLocationType locationType = null;
						
					if (listOftheListDet.Entity == enumEntities.Assets) {
						
						label = getString(R.string.masterdetail_title_assets);
						
						objController.put("edi", true);
						
						// Lookup failures are ignored, so the dropdown just has no "des"
						// descriptors; "edi" is true for assets and lists and false for items and
						// locations.
						try {
							brAssets brA = new brAssets();
							asset = brA.GetAsset(jsonParams.getString("ListDetGUID"));
							if(asset != null)
							{
								assetType = brA.GetAssetType(asset.AssetTypeGUID);
								if(assetType != null)
									objController.put("des", new JSONArray(assetType.JSONDescriptors));
							}
						} catch (Exception e) {}
						
					} else if (listOftheListDet.Entity == enumEntities.Items) {
						
						label = getString(R.string.masterdetail_title_items);
						
						objController.put("edi", false);
						
						try {
							brItems brI = new brItems();
							_item = brI.GetItem(jsonParams.getString("ListDetGUID"));
							if(_item != null)
							{
								itemType = brI.GetItemType(_item.ItemTypeGUID);
								if(itemType != null)
									objController.put("des", new JSONArray(itemType.JSONDescriptors));
							}
						} catch (Exception e) {}
						
						
					} else if (listOftheListDet.Entity == enumEntities.Locations) {
						
						label = getString(R.string.masterdetail_title_locations);
						
						objController.put("edi", false);
						
						try 
						{
							brLocations brL = new brLocations();
							location = brL.GetLocation(jsonParams.getString("ListDetGUID"));
							if(location != null)
							{
								locationType = brL.GetLocationType(location.LocationTypeGUID);
								if(locationType != null)
									objController.put("des", new JSONArray(locationType.JSONDescriptors));
							}
						} catch (Exception e) {}
						
					} else if (listOftheListDet.Entity == enumEntities.Lists) {
						
						label = getString(R.string.masterdetail_title_lists);
						
						objController.put("edi", true);
						
						beList list = br.GetList(jsonParams.getString("BaseListGUID"));
						if(list != null)
							if(list.JSONDescriptors.equals("") == false)
								objController.put("des", new JSONArray(list.JSONDescriptors));
					}
					//valores por defecto
					if(jsonQuestions.length() == 0)
					{
						jsonObjectTmp = new JSONObject();
						jsonObjectTmp.put("tit", listOftheListDet.Name);
						jsonObjectTmp.put("fie", new JSONArray());
						jsonQuestions.put(jsonObjectTmp);
					}
					else
					{
						jsonObjectTmp = jsonQuestions.getJSONObject(0);
					}
					
					if(jsonObjectTmp.has("fie"))
					{
						// Puts the name field first by removing the brackets of the serialized
						// array; for example fields [{"a":1}] become [{name field},{"a":1}], and
						// an empty "[]" becomes "[" + name field + "]".
						String data = jsonObjectTmp.getJSONArray("fie").toString();
						data = data.substring(1, data.length() - 1);
						
						if(data.equals(""))
							data = "[" + objController.toString() + "]";
						else
							data = "[" + objController.toString() + "," + data + "]";
						
						jsonObjectTmp.put("fie", new JSONArray(data));
					}
					
					//Respuesta de la pregunta anterior
					JSONObject objValueInit = new JSONObject();
					objValueInit.put("id", "name");
					objValueInit.put("fty", "dropdownlist");
	 
					JSONObject showValue = new JSONObject();
					showValue.put("id", jsonParams.has("ListDetGUID") ? jsonParams.getString("ListDetGUID") : "");
					showValue.put("txt", jsonParams.has("ListDetName") ? jsonParams.getString("ListDetName") : "");
					
					objValueInit.put("val", showValue);
					
					// Lo agrego al inicial
					jsonInitial.put(objValueInit);
				}
				
				// A block whose title is literally "Label" gets the label for its entity, or the
				// regular title for plain lists.
				if(jsonObjectTmp != null)
					if(jsonObjectTmp.has("tit"))
						if(jsonObjectTmp.getString("tit").equals("Label"))
							jsonObjectTmp.put("tit", label);
				
			    // ReadOnly defaults to false when absent.
			    boolean readOnly = jsonParams.has("ReadOnly") ? jsonParams.getBoolean("ReadOnly") : false;
				
				InitializeForm(readOnly, savedInstanceState);
			}
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
		}
	}
	
	@Override
	public boolean btnSave_Click(boolean forceSave, boolean forceExit)
	{
		boolean result = false;
		
		try
		{
			// The method returns SaveAnswers' result; the steps after it never change it.
			result = SaveAnswers();
			
			JSONArray jsonValues = new JSONArray();
			JSONObject jsonSingleValue = new JSONObject();
			
			JSONArray metaSearch = new JSONArray();
			// GetResults fills the three containers and returns false when required fields are
			// empty; the toast is skipped when forceExit is set.
			boolean canSave = GetResults(jsonValues, jsonSingleValue, metaSearch);
			
			// Worked out here, before the successful save sets isNew to false.
			enumActivityResult tmpResult = isNew ? enumActivityResult.NEWRECORD : enumActivityResult.UPDATED;
			
			if (!canSave) {
				if(forceExit == false)
					Registry.ShowToast(getString(R.string.required_fields_msg), Toast.LENGTH_LONG);
				return result;
			}
			
			String listDetName = "";
			String listDetGuid = "";
            
            // A picked dropdown value replaces the params; for example val
            // {"id":"g1","txt":"Pump"} gives listDetGuid "g1" and listDetName "Pump". If none was
            // picked, the existing params are kept.
            int index = JSONExistsObj(jsonValues, "id", "name");
            if(index != -1)
            {
            	JSONObject jsonObject = jsonValues.getJSONObject(index).getJSONObject("val");
            	
                listDetGuid = jsonObject.getString("id");
                listDetName = jsonObject.getString("txt");
            }
            else
            {
                listDetName = jsonParams.has("ListDetName") ? jsonParams.getString("ListDetName") : "";
                listDetGuid = jsonParams.has("ListDetGUID") ? jsonParams.getString("ListDetGUID") : "";
            }
			
			jsonParams.put("JSONValues", jsonValues);
			jsonParams.put("ListDetName", listDetName);
			jsonParams.put("ListDetGUID", listDetGuid);
			
			jsonParams.put("MetaSearch", metaSearch);
			
			// Forms bound to assets also record the chosen asset.
			if (MasterEntity == enumEntities.Assets)
				jsonParams.put("AssetGUID", listDetGuid);
			
			JSONArray jsonTitle = GetJSONTitle(listDetName, jsonDescriptors, jsonValues);
			jsonParams.put("JSONTitle", jsonTitle);
			 
			//NFC
		    if (jsonProperties.has("rfi") && jsonProperties.getInt("rfi") == 1) {
		    	jsonNFCData = new JSONObject();
		    	jsonNFCData.put("ent", enumEntities.ListsDet.getValue());
		    	jsonNFCData.put("gui", jsonParams.getString("ListDetGUID"));
		    }
		    
			brSurveys br = new brSurveys();
			
			//Guardo los binarios
			if (br.SaveBinaries(jsonParams.getString("MasterListDetGUID"), binaries, forceExit)) 
			{
				// State is reset only after the binaries are saved; activityResult keeps the first
				// result that is not NONE, so an earlier result is not overwritten.
				if(alertDialog != null)
					alertDialog.dismiss();
				
				isNew = false;
				modified = false;
				
	    		if (activityResult == enumActivityResult.NONE)
	    			activityResult = tmpResult;
				
				// With forceExit the caller handles leaving; otherwise the form either waits for a
				// tag write or closes.
				if (forceExit == false) 
				{
					//NFC
					if (jsonNFCData != null)
					{
						NFCWriteMode = true;
						ScanTagToWrite();
					}
					else
					{
						finish();
					}
				}
			}
		}
		catch (Exception e) 
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnSave_Click");
		}
		
		return result;
	}
	
	//endregion
}
