/*
 * Shows one asset's details in a nested Fragment. The JSONParams argument names an AssetGUID; the
 * asset and its type are loaded through brAssets, and FormBuilder renders the type's field
 * descriptors with the asset's stored values, preceded by a location info row. The same load
 * decides whether the new-survey button is shown, from the linked surveys and the SURVEYSANSWERS
 * create permission, and fills the list of the asset's actions. Edit, survey and action taps start
 * AssetsForm or SurveyForm for a result, and onActivityResult rebuilds the view after an edit or
 * reloads the actions after a survey is saved. Tapping the tag icon puts the host activity into
 * NFC write mode.
 */
package com.elledor.app.Assets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import core.general.Registry;
import core.general.enumActivityResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment casts getActivity() to ActivityGenerics for the viewClick gate and for NFC tag
 * writing, so its host activity must be of that type.
 */
public class Asset_Fragment extends ActivityGenerics
{

    /**
     * Holds the loaded asset's identity in fields so that later menu, survey and action launches
     * can send it without reading the arguments again.
     */
    public static class FragmentGenerics extends Fragment
	{
		/**
		 * These four fields stay empty strings until InitControls finds the asset, so an edit or
		 * survey launch before a successful load sends empty values.
		 */
		private String assetGUID = "";
        private String assetName = "";
        private String locationGUID = "";
        private String locationName = "";

        /**
         * The framework recreates fragments through a public no-argument constructor, so this
         * constructor must stay.
         */
        public FragmentGenerics() {
        } 
	 
		/**
		 * Enables this fragment's own ActionBar items, so that onCreateOptionsMenu and
		 * onOptionsItemSelected are called for it.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			//Indicar que esta activity tendra su propio ActionBar menu
			setHasOptionsMenu(true);
		}
		
		//Boton adicional en el ActionBar - menu
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			try
		    {	
				Registry reg = Registry.GetInstance();
								
				// The edit entry appears only with the ASSETS "U" permission. Without it the menu
				// gets no item with id 40, so btnEdit_Click cannot be reached from the menu.
				if(reg.HasPermissions("ASSETS", "U"))
		        {
					SubMenu menuOptions = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
					menuOptions.setIcon(R.drawable.ic_action_overflow);
					menuOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
		        	// Item id 40 is the value that onOptionsItemSelected matches to call
		        	// btnEdit_Click, so both places must change together.
		        	MenuItem pLogMenuItem = menuOptions.add(0, 40, 1, getString(R.string.btn_edit));
		        	pLogMenuItem.setIcon(R.drawable.ic_compose_inverse);
	            }
		    }
		    catch(Exception ex)
		    {
		    	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
		    }
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			// Handle item selection
			switch (item.getItemId())
			{
				// The edit item added in onCreateOptionsMenu.
				case 40:
				{
					btnEdit_Click();	
				}
				break;
				// The ActionBar home button closes the host activity.
				case android.R.id.home:
				{
					getActivity().finish();
				}
				break;
				default:
					// Other ids go to the default handling, which returns false unless another
					// handler claims them.
					return super.onOptionsItemSelected(item);
			}

			// Returning true marks the edit and home items as handled here.
			return true;
		}
			    
        /**
         * The layout is inflated with attach set to false because the fragment manager adds the
         * returned view itself. The container only supplies the layout parameters.
         */
        @Override 
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        { 
            //Generar un View para el Fragment
            View rootView = inflater.inflate(R.layout.asset_view, container, false);

            InitControls(inflater, rootView, savedInstanceState);

            return rootView; 
        }   
        
        /**
         * Reads JSONParams from the fragment arguments, loads the asset, and fills the title, tag
         * icon, survey button, descriptor form and action list. onActivityResult calls it again on
         * the existing root view after an edit, so every listener set here is replaced on each
         * call.
         */
        private void InitControls(LayoutInflater inflater, View rootView, Bundle savedInstanceState)
        {
	    	try
	    	{    		
	    		//Manejadores de UI
	    	    ImageView imgTag = (ImageView)rootView.findViewById(R.id.imgTag);
                final Button btnNewSurvey = (Button)rootView.findViewById(R.id.btnNewSurvey);
	    		
	    		//Permisos
	    		Registry reg = Registry.GetInstance();
	    		
	    		// Without the ASSETS "U" permission the tag icon gets no click listener, so its
	    		// tag can be neither written nor changed from this screen.
	    		if(reg.HasPermissions("ASSETS", "U"))
	    		{
		    		imgTag.setOnClickListener(new View.OnClickListener() 
		    		{
			              public void onClick(View v) 
			              {
			            	  try
			            	  {
			            		  // btnTag_Click reads the TagUID stored on this view's tag
			            		  // further down. Any exception from the click is discarded.
			            		  btnTag_Click(v);
			            	  }
			            	  catch(Exception ex)
			            	  {
			            		  
			            	  }
			              }
			        });
	    		}
	    		
	    		//Recuperar los argumentos
	    		Bundle args = getArguments();
	    		JSONObject params = null;
	    		
	    		// With no arguments the survey button is hidden and nothing else is filled in.
	    		if(args == null) 
	    		{
                    btnNewSurvey.setVisibility(View.GONE);
                    return;
                }

	    		if(args.containsKey("JSONParams"))
				{
                    // Malformed JSON throws here, and the exception is published by the catch at
                    // the end of this method.
                    params = new JSONObject(args.getString("JSONParams"));
				}

	    		// If the arguments lack JSONParams, nothing is loaded and the survey button keeps
	    		// the visibility it was inflated with.
	    		if(params == null) return;
                
                brAssets brA = new brAssets();
                FormBuilder fb = new FormBuilder();
                
                if(params.has("AssetGUID"))
                {
                    // Both a missing key and an empty AssetGUID skip the whole load.
                    if(!params.getString("AssetGUID").equals(""))
                    {

                        // A null result means the asset was not found, which is handled by the
                        // else branch below.
                        beAsset asset = brA.GetAsset(params.getString("AssetGUID"));
                    
		                if(asset != null)
		                {
		                    // Stored for OpenSurvey, btnEdit_Click and the action reload in
		                    // onActivityResult.
		                    assetGUID = asset.GUID;
                            assetName = asset.Name;
                            locationGUID = asset.LocationGUID;
                            locationName = asset.LocationName;
		                	// The TagUID travels on the image view itself. btnTag_Click writes a
		                	// new tag directly when it is empty and asks for confirmation
		                	// otherwise.
		                	imgTag.setTag(asset.TagUID);
		                	
		                	//Configurar botón para Nueva Encuesta
		                	
		                	//Buscar si hay encuestas vinculadas con este Activo
		            		final Registry reg1 = Registry.GetInstance();
		            		// The survey lookup is scoped to the company ID kept as a Registry
		            		// attribute.
		            		int companyID = reg1.GetAttributeAsInt("CompanyID");
		                	// Declared final so the button's anonymous click listener can capture
		                	// the list.
		                	final ArrayList<beSurvey> surveys = (new brSurveys()).GetSurveysByAsset(companyID, assetGUID);
		                	
		                	// With no linked surveys there is nothing to start, so the button is
		                	// hidden.
		                	if(surveys.size() == 0)
		                	{
		                		btnNewSurvey.setVisibility(View.GONE);
		                	}
		                	else
		                	{
		                		// The button is wired only with create permission on
		                		// SURVEYSANSWERS. Otherwise it is hidden, even when surveys exist.
		                		if(reg1.HasPermissions("SURVEYSANSWERS", "C"))
			                	{
				                	btnNewSurvey.setOnClickListener(new View.OnClickListener() 
						    		{
							              public void onClick(View v) 
							              {
							            	  try
							            	  {
							            		  // A single linked survey opens directly. With two or
							            		  // more, for example three, SelectSurvey shows a list
							            		  // to pick from.
							            		  if(surveys.size() == 1)
							            		  {
							            			  OpenSurvey(surveys.get(0));
							            		  }
							            		  else
							            		  {
							            			  SelectSurvey(surveys);
							            		  }
		            						  }
		            						  catch(Exception ex)
		            						  {
		            							  
		            						  }
		            					  }
		            				}); 
			                	}
		                		else
		                		{
		                			btnNewSurvey.setVisibility(View.GONE);
		                		}
		                	}
		                	
		                	// The icon shows whether a tag is already written: white for an empty
		                	// TagUID, blue otherwise.
		                	if(asset.TagUID.equals(""))
		                		imgTag.setImageResource(R.drawable.tag_white_icon);
		                	else
		                		imgTag.setImageResource(R.drawable.tag_blue_icon);
		                	
		                	params.put("AssetTypeGUID", asset.AssetTypeGUID);
		                	
		                	JSONArray jsonValues = new JSONArray();
                            // An empty JSONValues string yields an empty values array instead of a
                            // parse error.
                            if(!asset.JSONValues.equals("")) jsonValues = new JSONArray(asset.JSONValues);

		                	// The asset type supplies the field descriptors in JSONFields, while
		                	// the asset itself supplies only their values.
		                	beAssetType at = brA.GetAssetType(asset.AssetTypeGUID);
                            
		                	((TextView)rootView.findViewById(R.id.tbxTitle)).setText(asset.Name);
                            
				            // If JSONFields is empty the array stays empty, and the form below
				            // then contains only the location row.
				            JSONArray arr = new JSONArray();
                            
                            //Valor de un elemento JSON vacio
                            if(!at.JSONFields.equals(""))
                    			arr = new JSONArray(at.JSONFields);
                            
                            //Control de cada Field
							arr = fb.ConvertToFlatForm(arr);
							
							//Llenar el formulario
							LinearLayout fieldsLayout = (LinearLayout)rootView.findViewById(R.id.fieldsLayout);

                            String _loc = getString(R.string.location) + ": " + locationName;

							// A synthetic descriptor with id and fty "info" and the location text
							// as its label, placed before the type's own fields.
							JSONObject infoField = new JSONObject();
							infoField.put("id", "info");
							infoField.put("fty", "info");
							infoField.put("lab", _loc);
							
							String arrField = arr.toString();
							// Strips the outer brackets so the info object can be spliced in
							// front. For example, "[{a},{b}]" gives "{a},{b}" and then
							// "[info,{a},{b}]", while an empty "[]" gives "" and then "[info]".
							String descriptors = arrField.substring(1,arrField.length() - 1);
							
							if(descriptors.equals(""))
								descriptors = "[" + infoField.toString() + "]";
							else
								descriptors = "[" + infoField.toString() + "," + descriptors + "]";
							
							// Builds the controls in fieldsLayout from the combined descriptors,
							// passing the asset's stored values.
							fb.Control_Descriptors(inflater, fieldsLayout, new JSONArray(descriptors), jsonValues);

		                    // Actions are loaded only after a successful asset load, because they
		                    // need the asset GUID.
		                    LoadActions(rootView, asset.GUID);
		                }
		                else
		                {
                            // When the asset is not found, the survey button is hidden and a long
                            // toast reports it. The form and the action list are left as inflated.
                            btnNewSurvey.setVisibility(View.GONE);

		                    ActivityGenerics a = (ActivityGenerics)getActivity();
		                    Registry.ShowToast(getString(R.string.asset_was_notfound), Toast.LENGTH_LONG);
		                }
		            }
                }
	    	}
	    	catch(Exception ex)
	    	{
	    		// Any exception stops the load at that point, and the view keeps whatever was
	    		// already filled in.
	    		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
	    	}
        }
        
        //Muestra las Encuestas para su seleccion
		public void SelectSurvey(final ArrayList<beSurvey> surveys)
		{
			// Shows the surveys in a dialog list by Title. Picking one opens it and dismisses the
			// dialog held in alertDialog.
			try
			{	
				Context context = getActivity();

				LayoutInflater inflater = getActivity().getLayoutInflater();
		   		// Inflates the dialog body, with the view dialog_layout_root looked up in the host
		   		// activity passed as the root.
		   		View layout = inflater.inflate(R.layout.dialog_list, (ViewGroup) getActivity().findViewById(R.id.dialog_layout_root));
		   		
		   		final TextView tbxMsg = (TextView)layout.findViewById(R.id.tbxMsg);
		   		final ListView lstItems = (ListView)layout.findViewById(R.id.lstItems);
                
                //Inicializaciones
		   		tbxMsg.setText(getString(R.string.survey_msg_choose));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.title_choose_survey));
				
				//Define el items del Spinner	
				ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(context, R.layout.spinner_item, new ArrayList<beSurvey>()) 
				{	
					// Each row shows the survey Title. The null check leaves the row blank if the
					// layout has no tvw_spinner_item.
					protected void LoadItemView(View view, Object object, int position)
					{
						beSurvey type = (beSurvey)object;
						
						TextView tvw = (TextView) view.findViewById(R.id.tvw_spinner_item); 
			            if (tvw != null)
			            {
			            	tvw.setText(type.Title);
			            }
					}
					
					// The dropdown rows use the same Title text but look for the dropdown item id
					// instead.
					protected void LoadDropDownView(View view, Object object)
					{
						beSurvey type = (beSurvey)object;
						
						TextView tvw = (TextView) view.findViewById(R.id.tvw_spinner_drowdown_item); 
			            if (tvw != null)
			            {
			            	tvw.setText(type.Title);
			            }
					}
				}; 
						
				adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			        
		        lstItems.setAdapter(adapter); 
		        lstItems.setOnItemClickListener(  new AdapterView.OnItemClickListener() 
                {
                    @Override  
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
                    {
                        try 
        	        	{
        	        		ActivityGenerics a = (ActivityGenerics)getActivity();
        	        		
        	        		// If the host's viewClick gate refuses the tap, nothing is opened and
        	        		// the dialog stays open.
        	        		if(!a.viewClick.Clickable()) return;
        	        		
                        	beSurvey item = (beSurvey)parent.getAdapter().getItem(position);
                        	OpenSurvey(item);
                            
                            // alertDialog is assigned before the dialog is shown, so it is already
                            // set by the time a row can be tapped.
                            alertDialog.dismiss();
                        }
                        catch(Exception ex)
                        {
                        	ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "setOnItemClickListener");
                        }
                    }
                    
                });
		        
                //Relaciona el Adapter con la lista
                adapter.items.addAll(surveys);
                // The adapter starts with an empty list. The surveys are added afterwards, and
                // this call makes the list draw them.
                adapter.notifyDataSetChanged();
                
	            // Create the custom view to the dialog
	            builder.setView(layout);
	            // Create the Cancel button to the dialog
	            builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int id) 
	                {
                        dialog.cancel();
	                }
	            });

	            // Kept in alertDialog so that the item click listener can dismiss it after opening
	            // a survey.
	            alertDialog = builder.create();
	            alertDialog.show();

			}
			catch(Exception ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SelectSurvey");
			}
		}

        /**
         * Starts SurveyForm for a new answer. It sends the entity type, the stored location and
         * asset fields, and the chosen SurveyGUID, and uses the SurveyForm request code that
         * onActivityResult matches to reload the actions.
         */
        private void OpenSurvey(beSurvey survey)
        {
            try
            {
                JSONObject params = new JSONObject();
                params.put("ent", enumEntities.Assets.getValue());

                params.put("LocationGUID", locationGUID);
                params.put("LocationName", locationName);

                params.put("AssetGUID", assetGUID);
                params.put("AssetName", assetName);

                params.put("SurveyGUID", survey.GUID);

                //Envio de parametros
                Intent intent = new Intent(getActivity(), SurveyForm.class);
                intent.putExtra("JSONParams", params.toString());
                startActivityForResult(intent, enumActivities.SurveyForm.getValue());
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex , this.getClass().getSimpleName(), "OpenSurvey");
            }
        }

        //Cargar las Acciones del Asset
        private void LoadActions(View rootView, String assetGUID)
        {
            // Fetches the asset's actions from brSurveys. With none, the list is left untouched,
            // so a reload that returns nothing keeps any rows already shown.
            try
            {
                brSurveys brS = new brSurveys();
                final JSONArray actionsList = brS.GetAssetActions(assetGUID);

                if(actionsList.length() > 0)
                {
                    //Controles
                    ListView lstActions = (ListView)rootView.findViewById(R.id.lstActions);

                    JSONAdapter actionsAdapter = new JSONAdapter(getActivity(), R.layout.spinner_item_title_content, actionsList)
                    {
                        @Override
                        protected void LoadItemView(View itemView, JSONObject object, int itemPos)
                        {
                            try
                            {
                                TextView tbxTitle = (TextView) itemView.findViewById(R.id.tbxTitle);
                                TextView tbxContent = (TextView) itemView.findViewById(R.id.tbxContent);
                                ImageView imgStar = (ImageView) itemView.findViewById(R.id.imgStar);
                                // StatusID drives both the star icon and the row styling. A
                                // missing key throws, and the empty catch then leaves the row
                                // partly filled.
                                int statusID = object.getInt("StatusID");

                                if(tbxTitle != null) tbxTitle.setText(object.getString("Title"));
                                if(tbxContent != null) tbxContent.setVisibility(View.GONE);

                                // Draft shows a half star, Completed a full star, and any other
                                // status an empty star.
                                if(statusID == FormBuilder.enumStatus.Draft.getValue())
                                    imgStar.setImageResource(R.drawable.ic_action_half_important);
                                else if(statusID == FormBuilder.enumStatus.Completed.getValue())
                                    imgStar.setImageResource(R.drawable.ic_action_important);
                                else
                                    imgStar.setImageResource(R.drawable.ic_action_not_important);

                                // Statuses below Read get a white background and a bold title;
                                // Read and above get a grey background and a normal title.
                                if(statusID < FormBuilder.enumStatus.Read.getValue())
                                {
                                    itemView.setBackgroundColor(Color.rgb(255, 255, 255));
                                    tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                }
                                else
                                {
                                    itemView.setBackgroundColor(Color.rgb(238, 238, 238));
                                    tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                }

                            }
                            catch(Exception ex)
                            {

                            }
                        }
                    };

                    lstActions.setAdapter(actionsAdapter);
                    lstActions.setOnItemClickListener(  new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            try
                            {
                                ActivityGenerics a = (ActivityGenerics)getActivity();

                                if(!a.viewClick.Clickable()) return;

                                // The position indexes actionsList directly, which matches the
                                // rows because the adapter was built from that same array.
                                JSONObject object = actionsList.getJSONObject(position);
                                ExecuteAction(object);
                            }
                            catch(Exception ex)
                            {

                            }
                        }
                    });

                    actionsAdapter.notifyDataSetChanged();
                    FormBuilder fb = new FormBuilder();
                    // FormBuilder sets the list's height from its children after the adapter is
                    // attached, so this call must come after setAdapter.
                    fb.setListViewHeightBasedOnChildren(lstActions);
                }
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex , this.getClass().getSimpleName(), "LoadActions");
            }
        }

        //Abrir el formulario con la AnswerGUID
        private void ExecuteAction(JSONObject object)
        {
            // Reopens an existing answer by its AnswerGUID with the SurveyForm request code, so a
            // saved result also reloads the actions. A missing AnswerGUID throws and is published.
            try
            {
                JSONObject params = new JSONObject();
                params.put("AnswerGUID", object.getString("AnswerGUID"));

                //Envio de parametros
                Intent intent = new Intent(getActivity(), SurveyForm.class);
                intent.putExtra("JSONParams", params.toString());
                startActivityForResult(intent, enumActivities.SurveyForm.getValue());
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex , this.getClass().getSimpleName(), "ExecuteAction");
            }
        }

	    /**
	     * Opens AssetsForm for the stored asset. An UPDATED result makes onActivityResult rebuild
	     * this view.
	     */
	    private void btnEdit_Click()
	    {
	    	try
        	{
        		JSONObject params = new JSONObject();
        		params.put("AssetGUID", assetGUID);
        		
        		//Envio de parametros
                Intent intent = new Intent(getActivity(), AssetsForm.class);
                intent.putExtra("JSONParams", params.toString());
                startActivityForResult(intent, enumActivities.AssetsForm.getValue()); 
        	}
        	catch(Exception ex)
        	{
        		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnEdit_Click");
        	}
		}
	    
	    //Abrir la ventana para escanear el tag y escribirlo
        public void btnTag_Click(View view)
        {	
        	try
        	{
        		// The view's tag is the TagUID stored by InitControls.
        		final String tagUID = view.getTag().toString();
        		
        		final ActivityGenerics activity = (ActivityGenerics)getActivity();
        		
        		// When the fragment is no longer attached to an activity, the tap is ignored.
        		if(activity == null) return;
        		
        		// An empty TagUID starts writing at once. An existing tag first asks for
        		// confirmation, because writing replaces it.
        		if(tagUID.equals(""))
        		{
        			//El Activo no tiene Tag - escribir el Tag a ingresar
        			activity.NFCWriteMode = true;
		        	
        			// NFCWriteMode is set before the scan starts, in both this branch and the
        			// confirmed one.
        			activity.ScanTagToWrite();
        		}
        		else
        		{
        			AlertDialog.Builder alert = new AlertDialog.Builder(activity)
        			.setTitle(getString(R.string.confirm_changetag_title))
        			.setMessage(getString(R.string.confirm_change_assettag))
        			.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() 
        			{
					    public void onClick(DialogInterface dialog, int id) 
					    {
					        dialog.cancel();
					    }
					})
        			.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() 
        			{
        				// Confirming follows the same steps as the no-tag branch.
        				public void onClick(DialogInterface dialog, int id) 
        				{
        					//Escribir el tag para ser cambiado
        					activity.NFCWriteMode = true;
		        			
        					activity.ScanTagToWrite();
        				}
        			});
        			
        			alert.show();
        		}
        	}
        	catch(Exception ex)
        	{
        		
        	}
		}
        
        /**
         * Dispatches on the request code sent by btnEdit_Click, OpenSurvey and ExecuteAction.
         * Results with other codes are ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) 
        {
	    	try
	    	{
	    		//Regresa el AssetForm
	    		if(requestCode == enumActivities.AssetsForm.getValue())
	    		{
	    			if(resultCode == enumActivityResult.UPDATED.getValue())
					{
						// A null data intent throws here, and the exception is published by the
						// catch below.
						Bundle args = data.getExtras();
						
						LayoutInflater inflater = getLayoutInflater(args);
						
						View rootView = getView();
						
						// InitControls reads getArguments(), not the bundle passed in here, so the
						// rebuild reloads the same AssetGUID from storage and shows the saved
						// changes.
						InitControls(inflater, rootView, args);
					}
	    		}
                else if(requestCode == enumActivities.SurveyForm.getValue())
                {
                    //Regresa el SurveyForm
                    //No es necesario recuperar los datos del formulario
                    if(resultCode == enumActivityResult.NEWRECORD.getValue() || resultCode == enumActivityResult.UPDATED.getValue())
                    {
                        //Recargar la lista de acciones
                        View rootView = getView();
                        // A new or updated answer can change the action list, so it is reloaded
                        // for the stored asset GUID.
                        LoadActions(rootView, assetGUID);
                    }
                }
	    	}
	    	catch(Exception ex)
	    	{
	    		ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onActivityResult");
	    	}
	    }

    }//Fragment
	
}
