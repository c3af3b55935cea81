/*
 * Builds, fills and saves the edit form for one list detail record, on top of the inherited
 * FormBuilder form engine. InitControls works out whether the record is new, loads the stored
 * record and its list definition through brSurveys, and assembles the JSON the form is built from:
 * jsonQuestions holds the tabs and their fields, jsonInitial the starting values. Before
 * InitializeForm runs, it prepends a required name field to the first tab. For entity-linked lists
 * it also prepends a required baseListDet dropdown. btnSave_Click reads the answers back, stores
 * them with SaveListItem and writes the results into jsonParams. It then either finishes or, when
 * the list asks for a tag, switches to NFC write mode.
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

public class ListDetForm extends FormBuilder {
	//Form de listas
	
	public enumEntities ListEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.formbuilder);		
		
		// Gets the saved state so a recreated activity restores its params, element and isNew flag
		// instead of rereading the intent.
		InitControls(savedInstanceState);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only turns on the up arrow; no items are added to the menu.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Up closes the form without saving; every other item is consumed and ignored.
	    switch (item.getItemId()) {		    
	    	case android.R.id.home:
	        	finish();
	        	return true;
	      default:
	      	return true;
	    }
	}
	
	public void InitControls(Bundle savedInstanceState) {
		try {
			// Starts as editing an existing record; each branch below recomputes it.
			isNew = false;
			
			if (savedInstanceState == null) {
				//Datos externos
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;
					// A record counts as new when the params carry no GUID or an empty one, e.g.
					// {"ListGUID":"x"} gives isNew true and {"GUID":"a1"} gives false. Without a
					// JSONParams extra, jsonParams is null here, the has call throws into the
					// outer catch and the form is never initialized.
					isNew = !(jsonParams.has("GUID") && !jsonParams.getString("GUID").equals(""));
				}
				else
				isNew = true;
			}
			else {
				LogManager.Publish ("SurveyForm.onRestoreInstanceState manejado desde onCreate.InitControls");
				
				//Datos externos e internos
				jsonParams = savedInstanceState.containsKey("JSONParams") ? new JSONObject(savedInstanceState.getString("JSONParams")) : null;
				jsonElement = savedInstanceState.containsKey("jsonElement") ? new JSONObject(savedInstanceState.getString("jsonElement")) : null;
				// Restored state wins over the intent; a missing isNew key is treated as a new
				// record.
				isNew = savedInstanceState.containsKey("isNew") ? savedInstanceState.getBoolean("isNew") : true;
			}
			
			// Without params there is no GUID or list to work from, so the activity keeps its bare
			// layout.
			if (jsonParams == null)
			return;
	        
			beListDet detEntity = null;
			JSONObject jsonValues = null;
			brSurveys oSurvey = new brSurveys();
			// An existing record supplies its own ListGUID, overwriting whatever the caller
			// passed, along with its stored values. A GUID that matches no stored record leaves
			// jsonValues null, so the form starts empty.
			if (jsonParams.has("GUID") && !jsonParams.getString("GUID").equals("")) {
				detEntity = oSurvey.GetListItem(jsonParams.getString("GUID"));
				
				if (detEntity != null) {
					jsonParams.put("ListGUID", detEntity.ListGUID);
					jsonValues = new JSONObject(detEntity.JSONValues);
				}
			}
			else
			//No existe el GUID, se genera uno nuevo
			jsonParams.put("GUID", UUID.randomUUID().toString());
			
			//Le pongo el jsonInitial, cargado de lo guardado en el registro
			if (jsonValues != null && jsonValues.has("fie"))
			jsonInitial = jsonValues.getJSONArray("fie");
			else
			jsonInitial = new JSONArray();
		    
			// getString throws when neither the caller nor a stored record supplied ListGUID,
			// ending in the outer catch; a ListGUID that matches no list skips all form setup
			// below.
			beList listEntity = oSurvey.GetList(jsonParams.getString("ListGUID"));
			
			//Actualiza nombre de la lista
			if (listEntity != null) {
				ListEntity = listEntity.Entity;
				setTitle(listEntity.Name);
				
				// Empty strings in the list definition mean no properties, fields or descriptors,
				// so each becomes an empty JSON container rather than a parse error.
				jsonProperties = listEntity.JSONProperties.equals("") ? new JSONObject() : new JSONObject(listEntity.JSONProperties);
				jsonQuestions = listEntity.JSONFields.equals("") ? new JSONArray() : new JSONArray(listEntity.JSONFields);
		    	jsonDescriptors = listEntity.JSONDescriptors.equals("") ? new JSONArray() : new JSONArray(listEntity.JSONDescriptors);
		    	defaultName = listEntity.Name;
		    	
		    	//El primer tab es el principal, si no existe se crea, si existe se agregan los campos al principio.
		        JSONObject jsonTab;
		    	// The base and name fields always go into the first tab; a list with no tabs gets
		    	// one titled with the list name so they have a place to go.
		    	if (jsonQuestions.length() == 0) {
		    		jsonTab = new JSONObject();
		    		jsonTab.put("tit", listEntity.Name);
		    		jsonTab.put("fie", new JSONArray());

		    		jsonQuestions.put(jsonTab);
		    	}
		    	else
		    	jsonTab = jsonQuestions.getJSONObject(0);
		    	
		        //Si es una lista personalizada o se indicaron tipos base, agrego el baselistdet.
	        	JSONObject baseListDet = null;
	        	// The base dropdown is added when the list derives from another list or is tied to
	        	// assets, items, locations or users. A Lists-entity list only gets it when the
	        	// caller passed ListDetGUID. Example: an Items list without ListDetGUID still gets
	        	// the field, with no preset; a Lists list without it gets none.
	        	if ((!listEntity.BaseListGUID.equals("") || (listEntity.Entity == enumEntities.Assets || listEntity.Entity == enumEntities.Items || listEntity.Entity == enumEntities.Locations || listEntity.Entity == enumEntities.User)) && ((listEntity.Entity != enumEntities.Lists) || (listEntity.Entity == enumEntities.Lists && jsonParams.has("ListDetGUID")))) {
		        	baseListDet = new JSONObject();
		        	baseListDet.put("lab", "Entity");
		        	baseListDet.put("id", "baseListDet");
		        	baseListDet.put("fty", "dropdownlist");
		        	baseListDet.put("req", true);
		        	
		        	// ent tells the dropdown which entity to offer; the branches below replace the
		        	// generic label and set editability.
		        	baseListDet.put("ent", listEntity.Entity.getValue());
		        	if (listEntity.Entity == enumEntities.Assets) {
			        	baseListDet.put("lab", getString(R.string.asset));
			        	baseListDet.put("edi", true);

			        	//Si ya existen valor de baselistdet, cargo las descriptors
			        	try {
			        		// Only the asset branch checks for ListDetGUID first; the other
			        		// branches rely on getString throwing, which their empty catch
			        		// swallows, leaving the field without a preset value.
			        		if (jsonParams.has("ListDetGUID")) {
				        		brAssets bAssets = new brAssets();
				        		beAsset AssetEntity = bAssets.GetAsset(jsonParams.getString("ListDetGUID"));
				        		if (AssetEntity != null) {
				        			jsonParams.put("ListDetName", AssetEntity.Name);
				        			// lst limits the dropdown to the asset's type and des attaches
				        			// that type's descriptors; the asset's name is written into
				        			// jsonParams so the preset value below can read ListDetName.
				        			baseListDet.put("lst", AssetEntity.AssetTypeGUID);
				        			
				        			//Busco el tipo de asset
				        			beAssetType AssetTypeEntity = bAssets.GetAssetType(AssetEntity.AssetTypeGUID);
				        			if (AssetTypeEntity != null) {
				        				//Le pongo las descriptors del tipo
				        				JSONArray jsonDescriptors = AssetTypeEntity.JSONDescriptors.equals("") ? new JSONArray() : new JSONArray(AssetTypeEntity.JSONDescriptors);
				        				baseListDet.put("des", jsonDescriptors);
				        			}
				        		}
				        		
				        		//Agrego el valor del baselistdet
						    	JSONObject jsonBaseValue = new JSONObject();
						    	jsonBaseValue.put("id", "baseListDet");
						    	jsonBaseValue.put("fty", "dropdownlist");
						    	
					        	JSONObject jsonText = new JSONObject();
						    	jsonText.put("id", jsonParams.getString("ListDetGUID"));
						    	jsonText.put("txt", jsonParams.getString("ListDetName"));
						    	jsonBaseValue.put("val", jsonText);
						    	
						       // The preset selection is stored as {id, txt} and appended after
						       // the values loaded from the stored fie array.
						       jsonInitial.put(jsonBaseValue);
			        		}
						} catch (Exception e) {
			       	 	}
		        	}
		        	else if (listEntity.Entity == enumEntities.Locations) {
		        		baseListDet.put("lab", getString(R.string.location));
			        	baseListDet.put("edi", true);

			        	//Si ya existen valor de baselistdet, cargo las descriptors
			        	try {
			        		brLocations bLocations = new brLocations();
			        		// Same pattern as assets but without the key check: a missing
			        		// ListDetGUID makes getString throw, so lst, des and the preset value
			        		// are all skipped.
			        		beLocation LocationEntity = bLocations.GetLocation(jsonParams.getString("ListDetGUID"));
			        		if (LocationEntity != null) {
			        			jsonParams.put("ListDetName", LocationEntity.Name);
			        			baseListDet.put("lst", LocationEntity.LocationTypeGUID);
			        			
			        			//Busco el tipo de location
			        			beLocationType LocationTypeEntity = bLocations.GetLocationType(LocationEntity.LocationTypeGUID);
			        			if (LocationTypeEntity != null) {
			        				//Le pongo las descriptors del tipo
			        				JSONArray jsonDescriptors = LocationTypeEntity.JSONDescriptors.equals("") ? new JSONArray() : new JSONArray(LocationTypeEntity.JSONDescriptors);
			        				baseListDet.put("des", jsonDescriptors);
			        			}
			        		}
			        		
			        		//Agrego el valor del baselistdet
					    	JSONObject jsonBaseValue = new JSONObject();
					    	jsonBaseValue.put("id", "baseListDet");
					    	jsonBaseValue.put("fty", "dropdownlist");
					    	
				        	JSONObject jsonText = new JSONObject();
					    	jsonText.put("id", jsonParams.getString("ListDetGUID"));
					    	jsonText.put("txt", jsonParams.getString("ListDetName"));
					    	jsonBaseValue.put("val", jsonText);
					    	
					       	jsonInitial.put(jsonBaseValue);
			       	 	} catch (Exception e) {
			       	 	}
		        	}
		        	else if (listEntity.Entity == enumEntities.Items) {
		        		baseListDet.put("lab", getString(R.string.item));
			        	baseListDet.put("edi", true);

			        	//Si ya existen valor de baselistdet, cargo las descriptors
			        	try {
			        		brItems bItems = new brItems();
				       	 	// The item's name is not looked up, so the preset needs ListDetName
				       	 	// already in jsonParams; without it getString throws after lst and des
				       	 	// are set, and the preset is skipped.
				       	 	beItem mItem = bItems.GetItem(jsonParams.getString("ListDetGUID"));
				       	 	if (mItem != null) {
				       	 		baseListDet.put("lst", mItem.ItemTypeGUID);
				       	 		
				       	 		//Busco el tipo de item
				       	 		beItemType ItemTypeEntity = bItems.GetItemType(mItem.ItemTypeGUID);
				       	 		if (ItemTypeEntity != null) {
				       	 			//Le pongo las descriptors del tipo
				       	 			JSONArray jsonDescriptors = ItemTypeEntity.JSONDescriptors.equals("") ? new JSONArray() : new JSONArray(ItemTypeEntity.JSONDescriptors);
				       	 			baseListDet.put("des", jsonDescriptors);
				       	 		}
				       	 	}
				       	 		
				       	 	//Agrego el valor del baselistdet
					    	JSONObject jsonBaseValue = new JSONObject();
					    	jsonBaseValue.put("id", "baseListDet");
					    	jsonBaseValue.put("fty", "dropdownlist");
					    	
				        	JSONObject jsonText = new JSONObject();
					    	jsonText.put("id", jsonParams.getString("ListDetGUID"));
					    	jsonText.put("txt", jsonParams.getString("ListDetName"));
					    	jsonBaseValue.put("val", jsonText);
					    	
					       	jsonInitial.put(jsonBaseValue);
			       	 	} catch (Exception e) {
			       	 	}
		        	}
		        	else if (listEntity.Entity == enumEntities.Lists) {
		        		baseListDet.put("lab", getString(R.string.list_details));
			        	baseListDet.put("edi", true);

			        	//Si ya existen valor de baselistdet, cargo las descriptors
			        	try {
			        		// Here ListDetGUID is looked up as another list; that list's
			        		// BaseListGUID filters the dropdown and its own descriptors are
			        		// attached when non-empty.
			        		beList bList = oSurvey.GetList(jsonParams.getString("ListDetGUID"));
				       	 	if (bList != null) {
				       	 		baseListDet.put("lst", bList.BaseListGUID);
				       	 		
				       	 		if (bList != null && !bList.JSONDescriptors.equals("")) {
				       	 			//Le pongo las descriptors de la lista
				       	 			JSONArray jsonDescriptors = new JSONArray(bList.JSONDescriptors);
				       	 			baseListDet.put("des", jsonDescriptors);
				       	 		}
				       	 	}
				       	 		
				       	 	//Agrego el valor del baselistdet
					    	JSONObject jsonBaseValue = new JSONObject();
					    	jsonBaseValue.put("id", "baseListDet");
					    	jsonBaseValue.put("fty", "dropdownlist");
					    	
				        	JSONObject jsonText = new JSONObject();
					    	jsonText.put("id", jsonParams.getString("ListDetGUID"));
					    	jsonText.put("txt", jsonParams.getString("ListDetName"));
					    	jsonBaseValue.put("val", jsonText);
					    	
					       	jsonInitial.put(jsonBaseValue);
			       	 	} catch (Exception e) {
			       	 	}
		        	}
		        	else if (listEntity.Entity == enumEntities.User) {
		        		baseListDet.put("lab", getString(R.string.item));
			        	// User selections are shown but not editable and no lookup runs, so both
			        	// ListDetGUID and ListDetName must come from the caller.
			        	baseListDet.put("edi", false);
			        	
			        	try {	       	 		 
					       	 	//Agrego el valor del baselistdet
						    	JSONObject jsonBaseValue = new JSONObject();
						    	jsonBaseValue.put("id", "baseListDet");
						    	jsonBaseValue.put("fty", "dropdownlist");
						    	
					        	JSONObject jsonText = new JSONObject();
						    	jsonText.put("id", jsonParams.getString("ListDetGUID"));
						    	jsonText.put("txt", jsonParams.getString("ListDetName"));
						    	jsonBaseValue.put("val", jsonText);
						    	
						       	jsonInitial.put(jsonBaseValue);
				       	 	} catch (Exception e) {
				       	 	}
			        	}
		        	}
		    	
		    	//Agrego al principio el campo del nombre.
		    	JSONObject jsonQuestion = new JSONObject();
		    	// The required name field always sits right after the base field, ahead of the
		    	// list's own fields.
		    	jsonQuestion.put("lab", getString(R.string.name));
		    	jsonQuestion.put("id", "name");
		    	jsonQuestion.put("fty", "text");
		    	jsonQuestion.put("req", true);
		    	
		    	if (jsonTab.has("fie")) {
			    	String arreglo = jsonTab.getJSONArray("fie").toString();

			    	// Splices by text: the array is serialized, its outer brackets are stripped
			    	// and the text is rebuilt as [base,name,rest]. Example: fie [{"id":"f1"}]
			    	// becomes [{base},{name},{"id":"f1"}]. An empty fie [] leaves an empty string
			    	// and takes the first branch, giving [{base},{name}] without a trailing comma.
			    	arreglo = arreglo.substring(1, arreglo.length()-1);
			    	String campos;
					if (arreglo.equals("")) {
			        	campos = "[";			        	
			        	if (baseListDet != null) campos += baseListDet.toString() + ",";

			        	campos += jsonQuestion.toString() + "]";
					}
					else {
						campos = "[";
			        	if (baseListDet != null) campos += baseListDet.toString() + ",";
			        	campos += jsonQuestion.toString() + "," + arreglo + "]"; 
					}
			    	
			    	jsonTab.put("fie", new JSONArray(campos));
		    	}
		    	
		        //Cargo el valor inicial del nombre
			    if (jsonValues != null) {
			    	JSONObject jsonName = new JSONObject();
			    	jsonName.put("id", "name");
			    	jsonName.put("fty", "name");
			    	jsonName.put("val", jsonValues.has("name") ? jsonValues.getString("name") : "");
			    	
			    	jsonInitial.put(jsonName);
			    }
				
		    	// Called only after the field list, initial values, properties and descriptors are
		    	// all complete.
		    	InitializeForm(false, savedInstanceState);
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
		}
	}

	@Override
	public boolean btnSave_Click(boolean ManualSave, boolean closed) {
		// Holds SaveAnswers' result, which the method returns on every exit.
		boolean mFinLoad = false;

		try {
			JSONArray jsonValues = new JSONArray();
			
			//Guarda las respuestas de los controles visibles en pantalla
			mFinLoad = SaveAnswers();
			
			JSONObject jsonLocationGUID = new JSONObject();
			JSONArray arrFiles = new JSONArray();
			enumActivityResult activityResultTemp;
			// GetResults fills the three containers from the form and returns false when required
			// answers are missing. Nothing is stored then, and the toast is skipped when the save
			// comes from closing.
			if (GetResults(jsonValues, jsonLocationGUID, arrFiles)) {
				// Chosen before SaveListItem because a successful save clears isNew below.
				activityResultTemp = isNew ? enumActivityResult.NEWRECORD : enumActivityResult.UPDATED;
			}
			else {
				if (!closed)
				Registry.ShowToast(getString(R.string.required_fields_msg), Toast.LENGTH_LONG);
				
				return mFinLoad;
			}
			
			brSurveys oSurveys = new brSurveys();
			
			//El nombre es obligatorio, se busca en el campo "name" del formulario
			String Name = JSONExistsObj(jsonValues, "id", "name") != -1 ? jsonValues.getJSONObject(JSONExistsObj(jsonValues, "id", "name")).getString("val") : "";

			//Control de baseListDet
	    	int index = JSONExistsObj(jsonValues, "id", "baseListDet");
	    	String BaseListDetGUID = "";
	    	String BaseListDetName = "";
	    	String AssetGUID = "";
	    	// A malformed base value is logged but does not stop the save; its GUID and name then
	    	// stay empty.
	    	if (index != -1) {
	    		try {
		    		JSONObject jsonElementValue = jsonValues.getJSONObject(index).getJSONObject("val");
					BaseListDetGUID = jsonElementValue.getString("id");
					BaseListDetName = jsonElementValue.getString("txt");
					// Only asset lists also send the selection as AssetGUID; other entities send
					// an empty string.
					if (ListEntity != null && ListEntity == enumEntities.Assets)
					AssetGUID = BaseListDetGUID;
	    		}
	    		catch (Exception e) {
	    			ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnSave_Click.baseListDet");
	    		}
	    	}
		    			
			// Same shape as the stored values read in InitControls: id, name and the fie answers
			// array.
			JSONObject jsonElement = new JSONObject();
			jsonElement.put("id", jsonParams.getString("GUID"));
			jsonElement.put("name", Name);
			jsonElement.put("fie", jsonValues);
			
			String LocationGUID = jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "";
			String ParentGUID = jsonParams.has("ParentGUID") ? jsonParams.getString("ParentGUID") : "";
			
			// Title array built from the list descriptors and the answers; it is stored with the
			// record and reused for the Title param.
			JSONArray jsonRegistryTitle = GetJSONTitle(Name, jsonDescriptors, jsonValues);
			// Returns whether the record was saved; jsonParams is updated below either way.
			boolean listCreated = oSurveys.SaveListItem(jsonParams.getString("GUID"), jsonParams.getString("ListGUID"), LocationGUID, Name, arrFiles, jsonElement, binaries, BaseListDetGUID, BaseListDetName, AssetGUID, jsonRegistryTitle, ParentGUID, closed);
			
			//El json JSONParams se acomodo internamente.
			jsonParams.put("JSONValues", jsonElement);
			jsonParams.put("Name", Name);
			jsonParams.put("Title", GetTitleFromJSON(Name, jsonRegistryTitle));
			
			//Actualizo la tag
	        if (jsonProperties.has("rfi") && jsonProperties.getInt("rfi") == 1) {    	
	        	// A list flagged rfi=1 prepares tag data naming this record as a ListsDet entity;
	        	// the tag is written only after a successful save.
	        	jsonNFCData = new JSONObject();
	        	jsonNFCData.put("ent", enumEntities.ListsDet.getValue());
	        	jsonNFCData.put("gui", jsonParams.getString("GUID"));
	        }
						
			if (listCreated) {
				if (alertDialog != null)
				alertDialog.dismiss();			
				
				isNew = false;
				modified = false;
				
				// Once a result is set it is kept, so an update saved after a new-record save
				// still reports NEWRECORD.
				if (activityResult == enumActivityResult.NONE)
				activityResult = activityResultTemp;
				
				// A save made with closed set neither writes the tag nor finishes here. Otherwise
				// a pending tag write keeps the activity open in write mode, and without one the
				// activity finishes.
				if (!closed) {
					if (jsonNFCData != null) {
			    		//Ahora hago lo del tag, bajo la bandera de escritura!
			    		NFCWriteMode = true;
			    		ScanTagToWrite();
			    		return mFinLoad;
			    	}
					
					finish();
				}
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnSave_Click");
		}
		
		return mFinLoad;
	}
}
