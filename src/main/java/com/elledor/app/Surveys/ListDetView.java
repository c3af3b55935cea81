/*
 * Shows one list detail record read-only: its list's descriptors with the stored values and, on
 * request, the survey actions linked to it. InitControls loads the record and its list through
 * brSurveys and renders them with the inherited Control_Descriptors. Only when both record and
 * list exist does it set allowEdit, so that the options menu offers Edit. Edit reopens the record
 * in ListDetForm with the same params. When that form returns, this view takes over its params and
 * result code and finishes. Tapping an action opens its answer in SurveyForm.
 */
package com.elledor.app.Surveys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elledor.app.General.enumActivities;
import com.elledor.app.R;

import core.controls.JSONAdapter;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDetView extends FormBuilder {
	/**
	 * Set only after a complete load, so a missing record or list never shows the Edit item.
	 */
	private boolean allowEdit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listdet_view);

		InitControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// Relies on InitControls having already run in onCreate; 20 is the id handled in
			// onOptionsItemSelected.
			if (allowEdit)
			menu.add(0, 20, 1, "Edit").setIcon(R.drawable.ic_compose_inverse).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 20:
			btnEdit_Click();
			return true;			
			
		case android.R.id.home:
			finish();
			return true;
		default:
			return true;
		}
	}

	public void InitControls() {
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				jsonParams = extras.containsKey("JSONParams")
						? new JSONObject(extras.getString("JSONParams")) : null;
				// Missing params, or an empty GUID just below, return before NFC detection is
				// turned on.
				if (jsonParams == null)
					return;

				beListDet detEntity = null;
				brSurveys oSurvey = new brSurveys();
				if (jsonParams.has("GUID") && !jsonParams.getString("GUID").equals("")) {
					detEntity = oSurvey.GetListItem(jsonParams.getString("GUID"));
					if (detEntity != null)
						jsonParams.put("ListGUID", detEntity.ListGUID);
				}
				else
					return;

				// The list is looked up only when the record exists, using the ListGUID just
				// copied from it.
				beList ListEntity = detEntity != null ? oSurvey.GetList(jsonParams.getString("ListGUID")) : null;
				if (ListEntity != null && detEntity != null) {
					//Actualiza nombre de la lista
					setTitle(ListEntity.Name);
					((TextView) findViewById(R.id.tbxTitle)).setText(detEntity.Name);
					
					//Descriptors de arriba
			    	String jsonTemp = jsonParams.has("des") 
			    			? jsonParams.getString("des" ) 
		    				: "";
			    	
					// Descriptors passed by the caller in des override the list's own; when both
					// are empty no descriptor rows are rendered.
					if (jsonTemp.equals("") && ListEntity.JSONDescriptors != null)
					jsonTemp = ListEntity.JSONDescriptors;
					
			    	JSONArray PropertiesArray = jsonTemp.equals("") ? new JSONArray() : new JSONArray(jsonTemp);
					
					JSONObject jsonValues = detEntity != null ? new JSONObject(detEntity.JSONValues) : new JSONObject();
					jsonProperties = ListEntity.JSONProperties.equals("") ? new JSONObject() : new JSONObject(ListEntity.JSONProperties);
					jsonQuestions = ListEntity.JSONFields.equals("") ? new JSONArray() : new JSONArray(ListEntity.JSONFields);
					
					// Stored values must contain a fie array; otherwise getJSONArray throws, the
					// catch logs it, allowEdit stays false and NFC detection is not turned on.
					jsonInitial = jsonValues.getJSONArray("fie");
					
					//El container donde se cargan los hijos del control
					LinearLayout formLayout = (LinearLayout) findViewById(R.id.fieldsLayout);
					// Descriptor rows take their values from the stored answers in jsonInitial.
					this.Control_Descriptors(getLayoutInflater(), formLayout, PropertiesArray, jsonInitial);
					
					//Carga las acciones si se pidieron
					if (jsonParams.has("LoadActions") && jsonParams.getBoolean("LoadActions"))
					LoadActions(detEntity.GUID);
					
					//Solo si se cargo bien
					allowEdit = true;
				}
				else {
					// Unknown record or list: the user is told and the view closes, but execution
					// still goes on to setNfcDetecting below.
					Registry.ShowToast(getString(R.string.scan_item_notfound), Toast.LENGTH_LONG);
		    		finish();
				}
			}			
			
	    	// Also reached when the intent has no extras.
	    	setNfcDetecting(true);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
		}
	}

	private void LoadActions(String ListDetGUID) {
		try {			
			brSurveys bSurveys = new brSurveys();
			final JSONArray jsonActions = bSurveys.GetListDetActions(ListDetGUID);
			LinearLayout layPanel = (LinearLayout) findViewById(R.id.actionsLayout);
			// An empty action list hides the whole panel rather than showing an empty list.
			if (jsonActions.length() > 0) {
				ListView oListView = (ListView) findViewById(R.id.lstActions);
				layPanel.setVisibility(View.VISIBLE);
				
		        JSONAdapter jsonAdapterPendings = new JSONAdapter(
		        		this,
		                R.layout.spinner_item_title_content,
		                jsonActions) {
		        	
					@Override
					protected void LoadItemView (View row, JSONObject jsonItem, int position) {
						try {
							TextView tbxTitle = (TextView) row.findViewById(R.id.tbxTitle);
				            TextView tbxContent = (TextView) row.findViewById(R.id.tbxContent);
				            ImageView imgStar = (ImageView) row.findViewById(R.id.imgStar);
				            
				            // StatusID drives both the star icon and the unread styling below.
				            int intIsReaded = jsonItem.getInt("StatusID");				            			            
				            String FullAddress = jsonItem.getString("FullAddress");
				            
				            if (tbxTitle!=null) tbxTitle.setText(jsonItem.getString("Title"));
				            if (tbxContent!=null) {
				            	String strAddress = jsonItem.getString("LocationName");             
				            	// The full address goes on its own line only when non-empty, e.g.
				            	// "Depot" and "Dock 2" give "Depot\nDock 2"; otherwise only the
				            	// location name shows.
				            	strAddress = !FullAddress.equals("") ? strAddress + "\n" + FullAddress : strAddress;
					    		tbxContent.setText(strAddress.toString());
				            }
				            
				            // Draft gets a half star, Completed a full star, and any other status
				            // an empty one.
				            if (intIsReaded == FormBuilder.enumStatus.Draft.getValue()) {
				            	imgStar.setImageResource(R.drawable.ic_action_half_important);
				            }
				            else
				            if (intIsReaded == FormBuilder.enumStatus.Completed.getValue()) {
				            	imgStar.setImageResource(R.drawable.ic_action_important);
				            }
				            else {
				            	imgStar.setImageResource(R.drawable.ic_action_not_important);
				            }
				            
				            // Statuses below Read show as unread with a white background and bold
				            // title; the rest are grey with normal weight.
				            if (intIsReaded < FormBuilder.enumStatus.Read.getValue()) {
				            	row.setBackgroundColor(Color.rgb(0xFF, 0xFF, 0xFF));
				            	tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				            }
				            else {
				            	row.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));				            	
				            	tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				            }
						}
						catch (Exception ex) {}
					}
		        };
		        
				oListView.setAdapter(jsonAdapterPendings);
				oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						try {
							// A false answer from the inherited viewClick drops the tap.
							if (!viewClick.Clickable()) return;
							
							// The position indexes jsonActions directly, since the adapter was
							// built from the same array.
							JSONObject jsonItem = jsonActions.getJSONObject(position);
							ExecuteAction(jsonItem);
						}
						catch (Exception ex) {}
					}
				});

				jsonAdapterPendings.notifyDataSetChanged();
				// Called after the adapter is attached and notified, so the rows are already
				// loaded.
				setListViewHeightBasedOnChildren(oListView);
			}
			else
			layPanel.setVisibility(View.GONE);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "LoadActions");
		}
	}

    private void ExecuteAction(JSONObject jsonAction) {
    	try {    
			JSONObject jsonAnswerParams = new JSONObject();
			// SurveyForm receives only AnswerGUID; none of this view's params are forwarded.
			jsonAnswerParams.put("AnswerGUID", jsonAction.getString("AnswerGUID"));

	        Intent oForm = new Intent(this, SurveyForm.class);
	        oForm.putExtra("JSONParams", jsonAnswerParams.toString());
	        startActivity(oForm);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "ExecuteAction");
		}
	}

	private void btnEdit_Click () {
		try {
	        Intent oForm = new Intent(this, ListDetForm.class);
	        // Passes the current params unchanged, so the form opens this same record by its GUID.
	        oForm.putExtra("JSONParams", jsonParams.toString());
	        this.startActivityForResult(oForm, enumActivities.ListDetForm.getValue());
    	} catch (Exception ex) {
    		ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnEdit_Click");
    	}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

    	try {
			// Once data is read, the view finishes after the edit returns; jsonParams and
			// activityResult are replaced only if JSONParams came back.
			Bundle extras = data.getExtras();
    		if (extras != null) {
    			if (extras.containsKey("JSONParams")) {
    				jsonParams = new JSONObject(extras.getString("JSONParams"));
    				activityResult = enumActivityResult.fromInteger(resultCode);
    			}
    		}
    		
    		finish();
    	}
    	catch (Exception ex) {
    		ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
    	}
	}
}
