/*
 * Runs the survey-answer screen on top of the FormBuilder base: it reads launch parameters from
 * the intent or from saved state, loads the stored answer and the survey definition through
 * brSurveys, and prepares the JSON pages, timer and status before the base builds the form. Saving
 * flows from btnSaveOptions_Click through btnSave_Click to saveAnswer, which stores the answer,
 * its inventory and master-detail items, and then finishes or asks for an NFC tag to write. The
 * dispatch-status table is loaded into the Registry attribute "DispatchStatus" at every
 * InitControls call, and setStatus and the save paths read it from there. The chosen status is
 * kept as the tag of the status layout and read back at save time. Menu items open location,
 * asset, dispatch and stamp views, or print through the base.
 */
package com.elledor.app.Surveys;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.elledor.app.Assets.Asset_History_Activity;
import com.elledor.app.Assets.Asset_Info;
import com.elledor.app.Assets.beAsset;
import com.elledor.app.Assets.brAssets;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.QRGenerator;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Inventories.beInventory;
import com.elledor.app.Inventories.brInventories;
import com.elledor.app.Locations.Location_History_Activity;
import com.elledor.app.Locations.Location_Info;
import com.elledor.app.Locations.beLocation;
import com.elledor.app.Locations.brLocations;
import com.elledor.app.R;

import core.controls.ArrayAdapterGenerics;
import core.exceptions.ExceptionsManager;
import core.general.ImageLoader;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.log.LogManager;
import core.settings.beSetting;
import core.settings.brSettings;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most of the state used here (jsonParams, jsonProperties, jsonQuestions, jsonInitial, isNew,
 * activityResult, scheduled) is declared in FormBuilder. InitControls fills it, and the save and
 * menu handlers read it afterwards.
 */
public class SurveyForm extends FormBuilder {

	/**
	 * Last keyboard state seen by the layout listener, so the branding animation runs only when
	 * the state flips. It starts as hidden, which matches the branding being visible on the first
	 * layout.
	 */
	private boolean keyboardHidden =true;
    /**
     * Kept so the print entry can be shown or hidden according to HasPrintingTemplate.
     */
    private MenuItem mnuItemPrint;

    /**
     * Set in InitControls when the survey has a non-empty ZPL template. It is read only when the
     * options menu is created.
     */
    private boolean HasPrintingTemplate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the inflated layout uses it.
		setTheme(THEME);
		setContentView(R.layout.formbuilder);

        // Passing the bundle lets InitControls rebuild from saved JSON on recreation, instead of
        // reading the intent extras again.
        InitControls(savedInstanceState);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A tag read is handled by the NFC base (readTag); the form stays as it is.
		if (intent != null && intent.hasExtra(NfcAdapter.EXTRA_TAG))
			return;

		// Any other new intent replaces the layout and rebuilds the form without saved state.
		setContentView(R.layout.formbuilder);

		// With a null bundle, InitControls takes the fresh-start path, which reads extras from
		// getIntent().
		InitControls(null);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {

			// Enables the home arrow that onOptionsItemSelected handles by finishing the activity.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			//region Item Menú Opciones
			SubMenu menuOptions = menu.addSubMenu(Menu.NONE, 0, 1, this.getString(R.string.menuOptions));
			// All entries sit under one overflow submenu with id 0. Their item ids (20 to 220) are
			// the cases switched on in onOptionsItemSelected.
			menuOptions.setIcon(R.drawable.ic_action_overflow);
			menuOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			//region Submenu Despacho
            menuOptions.add(2, 20, 1, this.getString(R.string.dispatchDetails));

            // Location entries appear only for a non-empty LocationGUID, so btnLocationInfo_Click
            // and btnLocationHistory_Click can read it without a has() check.
            if (jsonParams.has("LocationGUID") && !jsonParams.getString("LocationGUID").equals("")) {
                menuOptions.add(2, 30, 1, this.getString(R.string.location_info));
                menuOptions.add(2, 50, 1, this.getString(R.string.location_history));
            }

            // Same rule for the asset entries and AssetGUID.
            if (jsonParams.has("AssetGUID") && !jsonParams.getString("AssetGUID").equals("")) {
                menuOptions.add(2, 40, 1, this.getString(R.string.asset_info));
                menuOptions.add(2, 60, 1, this.getString(R.string.asset_history));
            }

            // The print entry is always added but only shown when a printing template exists, so
            // mnuItemPrint keeps a handle to it.
            mnuItemPrint = menuOptions.add(2, 200, 1, this.getString(com.alvatix.R.string.print));
            mnuItemPrint.setVisible(HasPrintingTemplate);
            menuOptions.add(2, 220, 1, this.getString(R.string.electronicStamp));

			// The overflow entry itself is hidden when none of its items is visible.
			if (!menuOptions.hasVisibleItems())
				menu.findItem(0).setVisible(false);
			//endregion

		} catch (Exception e) {
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(),"onCreateOptionsMenu", false);
		}

		// Returns true even after an exception, so whatever was added before the failure is still
		// shown.
		return true;

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each case matches an id given in onCreateOptionsMenu.
		switch (item.getItemId()) {

            //region Mnu DispatchTimes
			case 20:
                btnDispatchDetails_Click();
				break;
            //endregion

			case 30:
                btnLocationInfo_Click();
				break;

			case 50:
                btnLocationHistory_Click();
				break;

			case 40:
                btnAssetInfo_Click();
				break;

			case 60:
                btnAssetHistory_Click();
				break;

            case 200:
                btnPrint_Click();
				break;

            case 220:
                btnElectronicStamp_Click();
                break;

			// The home arrow closes the form without saving.
			case android.R.id.home:

				finish();

				break;

			default:
				break;

		}

		// True is returned for every id, including unhandled ones.
		return true;

	};

	/**
	 * Builds all form inputs in a fixed order. First the params come from the intent or the
	 * bundle, and the status table is loaded. Then the stored answer is read (new answers get a
	 * fresh GUID), and the survey is loaded. After that the branding, the JSON pages and the timer
	 * and status are set up, and only then is InitializeForm called. Any exception is published
	 * and leaves the form partly built.
	 */
	public void InitControls(Bundle savedInstanceState) {

		try {

			// Reset first, then set from the extras or the bundle below.
			isNew = false;

			Registry oRegistry = Registry.GetInstance();
			
			// The Registry is initialized on demand because later steps use it for toasts,
			// permissions and the status attribute.
			if (!oRegistry.initialized)
				oRegistry.InitializeApp(oRegistry.getApplicationContext());
			
			if (savedInstanceState == null) {
				
				isNew = true;

				Bundle extras = getIntent().getExtras();

				if (extras != null) {

					// The extra holds the params as a JSON string.
					jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;

					// The answer is new unless AnswerGUID is present and non-empty. For example,
					// {"AnswerGUID":""} gives isNew = true.
					isNew = !(jsonParams.has("AnswerGUID") && !jsonParams.getString("AnswerGUID").equals(""));

				}

			} else {

                LogManager.Publish("SurveyForm.onRestoreInstanceState manejado desde onCreate.InitControls");

				// Params and the current element come back as JSON strings from the bundle.
				jsonParams = savedInstanceState.containsKey("JSONParams") ? new JSONObject(savedInstanceState.getString("JSONParams")) : null;
				jsonElement = savedInstanceState.containsKey("jsonElement") ? new JSONObject(savedInstanceState.getString("jsonElement")) : null;

				// isNew defaults to true when the bundle lacks the key.
				isNew = savedInstanceState.containsKey("isNew") ? savedInstanceState.getBoolean("isNew") : true;

			}
			
			// Without params there is nothing to load, so the form stays empty.
			if (jsonParams == null)
				return;
			
			// Must run before setStatus and the save paths, which read the "DispatchStatus" table
			// it places in the Registry.
			this.LoadDispatchStatus();

            brSurveys oBusiness = new brSurveys();

			String title;
			beLocation oLocation = null;

			int time = 0;
			int statusID = 0;
			beSurveyAnswer oAnswer = null;

			if (jsonParams.has("AnswerGUID") && !jsonParams.getString("AnswerGUID").equals("")) {

				if (savedInstanceState == null) {

					// Obtenemos la respuesta

					oAnswer = oBusiness.GetSurveyAnswer(jsonParams.getString("AnswerGUID"));

					// An unknown AnswerGUID ends the activity with a notice instead of showing an
					// empty form.
					if (oAnswer == null) {
	
						Registry.ShowToast(this.getString(R.string.dispatch_notexists));
						
						finish();
						
						return;
						
					}
					
					scheduled = oAnswer.Scheduled;

					// The stored record overrides the intent for the survey, location and asset,
					// but the location and asset are copied only when non-empty.
					jsonParams.put("SurveyGUID",oAnswer.SurveyGUID);

					if (!oAnswer.LocationGUID.equals("")) {

						jsonParams.put("LocationGUID",oAnswer.LocationGUID);
						jsonParams.put("LocationName",oAnswer.LocationName);

					}

					if (!oAnswer.AssetGUID.equals("")) {

						jsonParams.put("AssetGUID", oAnswer.AssetGUID);
						jsonParams.put("AssetName", oAnswer.AssetName);

					}

					// The stored answers become the initial values the base uses to fill the form.
					jsonInitial = oAnswer != null ? new JSONArray(oAnswer.JSONAnswers) : null;
					time = oAnswer.DurationMins;
					statusID = oAnswer.StatusID;

					// Cambiamos el estado de la encuesta a Leído
					if (statusID == FormBuilder.enumStatus.New.getValue()) {
					
						beAddress oAddress = null;
					
						if (GpsAgent.GetInstance() != null)
							oAddress = GpsAgent.GetInstance().GetAddress(false);
					
						// The status moves from New to Read, with the current GPS address when a
						// GpsAgent exists. On success the activity result becomes UPDATED, even if
						// the user saves nothing.
						if (oBusiness.UpdateAnswerStatus(jsonParams.getString("AnswerGUID"),FormBuilder.enumStatus.New.getValue(),FormBuilder.enumStatus.Read.getValue(), oAddress))
							activityResult = enumActivityResult.UPDATED;
						
					}

				} else {

					// On recreation the form is filled from the answers kept in the bundle, not
					// from the database record.
					scheduled = savedInstanceState.containsKey("Scheduled") ? savedInstanceState.getBoolean("Scheduled") : scheduled;
					jsonInitial = savedInstanceState.containsKey("JSONAnswers") ? new JSONArray(savedInstanceState.getString("JSONAnswers")) : null;
					isNew = savedInstanceState.containsKey("isNew") ? savedInstanceState.getBoolean("isNew") : true;

				}

			} else {

				// A new answer gets a random UUID at once. Saving, the electronic stamp and
				// dispatch details all key on it.
				jsonParams.put("AnswerGUID", UUID.randomUUID().toString());

			} 

			// The survey definition supplies the title, properties, questions and descriptors. If
			// it is missing, the form is not built.
			beSurvey oSurvey = oBusiness.GetSurvey(jsonParams.getString("SurveyGUID"));
			
			if (oSurvey == null)
				return;

            //region Branding
            LinearLayout branding = (LinearLayout) findViewById(R.id.layoutBranding);
            boolean hasBranding = true;

            // A null or "{}" branding hides the banner, and the keyboard listener is then not
            // attached.
            if (oSurvey.JSONBranding == null || oSurvey.JSONBranding.equals("{}")) {

                branding.setVisibility(View.GONE);
                hasBranding = false;

            } else {


                try {

                    JSONObject jsonBranding = new JSONObject(oSurvey.JSONBranding);

                    // The url key is optional. Without it, the banner is hidden below.
                    String url = jsonBranding.has("url") ? jsonBranding.getString("url") : "";

                    if (jsonBranding.has("tit")) {

                        title = jsonBranding.getString("tit");

                    }

                    if (!url.equals("")) {

                        ImageView img = (ImageView) findViewById(R.id.imgBranding);

                        if (img != null) {

                            if (url.equals(""))
                                img.setVisibility(View.GONE);
                            else {

                                // Insertamos la imagen
                                ImageLoader loader = new ImageLoader(Registry.GetInstance().getApplicationContext());

                                // ImageLoader is asked to display the url image into img, with the
                                // loader drawable passed to it.
                                loader.DisplayImage(url, com.alvatix.R.drawable.loader, img);

                                img.setVisibility(View.VISIBLE);

                            }
                        }

                        // The banner is shown only when a url is given.
                        branding.setVisibility(View.VISIBLE);

                    } else {

                        branding.setVisibility(View.GONE);
                        hasBranding = false;
                    }

                } catch (Exception ex) {

                    // Malformed branding JSON only turns off the keyboard listener. Visibility is
                    // left as it was.
                    hasBranding = false;

                }
            }
            //endregion

            HasPrintingTemplate = !oSurvey.ZPLTemplate.equals("");

            // Establecemos el título para la actividad
			setTitle(oSurvey.Title);

			// An empty properties string becomes an empty object, so every has() check below
			// simply fails.
			jsonProperties = oSurvey.JSONProperties.equals("") ? new JSONObject() : new JSONObject(oSurvey.JSONProperties);
			jsonQuestions = new JSONArray(oSurvey.JSONQuestions);
			jsonDescriptors = new JSONArray(oSurvey.JSONDescriptors);

			// Establecemos el nombre por defecto para las notificaciones.
			defaultName = oSurvey.Title;
			
			// The location name is refreshed from the location store when the record exists.
			// Otherwise the existing name is kept.
			if (jsonParams.has("LocationGUID")) {

				brLocations olocs = new brLocations();

				oLocation = olocs.GetLocation(jsonParams.getString("LocationGUID"));

				if (oLocation != null) {
					
					jsonParams.put("LocationName",oLocation.Name);
					
				}
				
			}

			// Same refresh for the asset name.
			if (jsonParams.has("AssetGUID")) {

				brAssets oAssets = new brAssets();

				beAsset oAsset = oAssets.GetAsset(jsonParams.getString("AssetGUID"));

				if (oAsset != null) {

					jsonParams.put("AssetName",oAsset.Name);

				}

			}

			// Builds the label of a read-only info field. For example, LocationName "Depot" and
			// AssetName "Pump" give "Depot<br>" + the asset string + ": Pump". An empty result
			// adds no field.
			if (jsonParams.has("LocationName")) {

				title = (!jsonParams.getString("LocationName").equals("") ? jsonParams.getString("LocationName") : "") +
						(jsonParams.has("AssetName") && !jsonParams.getString("AssetName").equals("") ? "<br>" + this.getString(R.string.asset) + ": " + jsonParams.getString("AssetName") : "");

				if (!title.equals("")) {

					JSONObject jsonFirstPage;

					// Si no hay páginas, añadimos una inicial
					if (jsonQuestions.length() == 0) {

						jsonFirstPage = new JSONObject();

						jsonFirstPage.put("fty", "page");
						jsonFirstPage.put("tit",oSurvey.Title);
						jsonFirstPage.put("fie", new JSONArray());

						jsonQuestions.put(jsonFirstPage);

					} else {
						
						jsonFirstPage = jsonQuestions.getJSONObject(0);
						
					}

					// The info field goes into the first page's "fie" array, which holds that
					// page's fields.
					JSONArray jsonFields = jsonFirstPage.getJSONArray("fie");

					// The info field points at the Locations entity by LocationGUID, or "" when
					// there is none.
					JSONObject jsonInfo = new JSONObject();
					
					jsonInfo.put("id", "info");
					jsonInfo.put("fty", "info");
					jsonInfo.put("lab", title);
					jsonInfo.put("ent", enumEntities.Locations.getValue());
					jsonInfo.put("gui", jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "");

					// org.json arrays cannot insert at the front, so the info field is placed
					// first by splicing strings. For [{"id":"a"}] the inner text {"id":"a"} gives
					// "[info,{"id":"a"}]". For [] the empty inner text gives "[info]".
					String str = jsonFields.toString();
					str = str.substring(1,str.length() - 1);
					str = str.equals("") ? "[" + jsonInfo.toString() + "]" : "[" + jsonInfo.toString()  + "," + str + "]";

					jsonFirstPage.put("fie",new JSONArray(str));
						
				} 
				
			}

			JSONObject jsonActions;

			// Stored actions (emails, timer) are reused for an existing answer. Otherwise they
			// start empty.
			if (oAnswer != null && !oAnswer.JSONActions.equals("")) {

				jsonActions = new JSONObject(oAnswer.JSONActions);

			} else {

				jsonActions = new JSONObject();

			}

			// EMAILLIST
			if (jsonProperties.has("ema") && jsonProperties.getInt("ema") == 1) {
				
				// With the "ema" property at 1, an extra page with one email-list field is
				// appended after the survey's own pages.
				JSONObject jsonPage  = new JSONObject();
				
				jsonPage.put("fty","emaillist");
				jsonPage.put("tit", this.getString(R.string.email_list));

				JSONArray jsonOutDescriptors = new JSONArray();
				
				JSONObject jsonDescriptor = new JSONObject();
				
				jsonDescriptor.put("id", "emaillist");
				jsonDescriptor.put("fty","emaillist");
				
				// The location's email is the field's default value.
				if (oLocation != null)
					jsonDescriptor.put("def", oLocation.Email);
				
				// Si hay inicial, introducimos la lista de emails del registro
				// Por defecto conservamos la del origen de datos
				if (jsonInitial != null && oAnswer != null && oAnswer.Uploaded == 0) {
					
					// For an answer not yet uploaded, the stored action emails are added as an
					// initial response, so they replace the default in the field. A read failure
					// is ignored.
					try {
						
						JSONObject jsonInitialResponse = new JSONObject();

						jsonInitialResponse.put("id","emaillist");
						jsonInitialResponse.put("fty","emaillist");

						JSONArray jsonEmails = jsonActions.has("ema") && !jsonActions.getString("ema").equals("")
								? jsonActions.getJSONArray("ema") : new JSONArray();

						jsonInitialResponse.put("val",jsonEmails);

						jsonInitial.put(jsonInitialResponse);
						
					} catch (Exception ex) {}
					
				}
				
				jsonOutDescriptors.put(jsonDescriptor);

				jsonPage.put("fie",jsonOutDescriptors);
				
				// The email page is added last, after any info field was placed on the first page.
				jsonQuestions.put(jsonPage);

			}

			//region Timer

            RelativeLayout layoutTimer = (RelativeLayout) findViewById(R.id.layoutTimer);

			// The timer is shown only when the "tmr" property is 1. It starts from the stored
			// duration in minutes, the "rli" property and the stored timer state.
			if (jsonProperties.has("tmr") && jsonProperties.getInt("tmr") == 1) {

				JSONObject jsonTimer = jsonActions.has("tmr") ? jsonActions.getJSONObject("tmr") : null;

				this.InitializeTimer(time, jsonProperties.getString("rli"),jsonTimer);

				layoutTimer.setVisibility(View.VISIBLE);

			} else
				layoutTimer.setVisibility(View.GONE);

			//endregion

			//region Status

			if (jsonProperties.has("sta") && jsonProperties.getInt("sta") == 1) {

				// The status comes from the loaded answer. For a restored, saved answer it is read
				// again from the store. A new answer starts at 0.
				int selectedStatus = 0;

				if (oAnswer != null)
					selectedStatus = oAnswer.CompanyStatusID;
				else if (!isNew) {

					beSurveyAnswer oStored = oBusiness.GetSurveyAnswer(jsonParams.getString("AnswerGUID"));

					if (oStored != null)
						selectedStatus = oStored.CompanyStatusID;

				}

                // setStatus shows the chosen status, or a generic label when that ID is not in the
                // table.
                this.setStatus(selectedStatus);

			}

			//endregion

			// Cargamos el formBuilderActivity desde la clase base
			if (oAnswer != null)
				scheduled = oAnswer.Scheduled;

			// Called only after all JSON pages, initial values and properties are ready, because
			// the base builds the form from them.
			this.InitializeForm(false, savedInstanceState);

            // With a banner on screen, a global layout listener hides it and the action bar while
            // the soft keyboard is open, to leave room for the fields.
            if (hasBranding) {

                final View activityRootView = findViewById(R.id.layoutRoot);

                activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        try {

                            Rect r = new Rect();

                            activityRootView.getWindowVisibleDisplayFrame(r);

                            // Keyboard height is the root height minus the visible frame. For
                            // example, a root of 1920 and a visible frame of 1100 give 820, above
                            // 145, so the keyboard counts as shown.
                            int keypadHeight = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                            boolean hidden = true;

                            if (keypadHeight > 145) hidden = false;

                            ActionBar actionBar = getSupportActionBar();

                            // Only a change of state starts an animation. This listener runs on
                            // every layout pass.
                            if (hidden != keyboardHidden) {

                                keyboardHidden = hidden;

                                View branding = findViewById(R.id.layoutBranding);
                                View pager = findViewById(R.id.pager);

                                // When the keyboard closes, the banner fades back in and the pager
                                // and action bar return. When it opens, the banner slides up and
                                // is hidden, and the pager moves near the top.
                                if (keyboardHidden) {

                                    branding.setVisibility(View.VISIBLE);
                                    branding.setAlpha(0);
                                    branding.animate().translationY(0).alpha(1).setDuration(700);

                                    pager.animate().translationY(0).setDuration(700);

                                    actionBar.show();

                                } else {

                                    branding.setAlpha(1);
                                    branding.animate().translationY(-branding.getHeight()).alpha(0).setDuration(700);

                                    branding.animate().translationY(-branding.getHeight()).alpha(0).setDuration(700);
                                    branding.setVisibility(View.GONE);

                                    pager.animate().y(10).setDuration(700);

                                    actionBar.hide();

                                }

                            }

                        } catch (Exception ex) {

                        }

                    }

                });

            }

		} catch (Exception e) {
			
			// Published failures leave the screen as far as it got.
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(),"InitControls");
			
		}

	}

	//region Botonera inferior

	@Override
	public void btnSaveOptions_Click() {

		try {

            // If a completed status is already selected, saving goes straight to a completed save
            // without the choice dialog.
            LinearLayout layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
            TextView lblStatus = (TextView) findViewById(R.id.lblStatus);

            //region Si hay estados definidos y este es completado, directamente lo guardamos como completado

            if (layoutStatus.getVisibility() == View.VISIBLE && layoutStatus.getTag() != null) {

                // The tag holds the status ID stored by setStatus.
                int status = Integer.valueOf(layoutStatus.getTag().toString());

                // Looks up the status in the table LoadDispatchStatus put in the Registry.
                beDispatchStatus statusItem = ((Hashtable<Integer, beDispatchStatus>) Registry.GetInstance().GetAttribute("DispatchStatus")).get(status);

                // A status counts as completed when its base status is Completed or when its own
                // completed flag is set.
                if (statusItem.BaseStatusID == FormBuilder.enumDispatchStatus.Completed.getValue() || statusItem.IsCompleted) {

                    this.btnSave_Click(true,false);

                    return;
                }
            }

            //endregion

			LayoutInflater oInflater = this.getLayoutInflater();

			// The list dialog layout is reused. Its message line is hidden because only the list
			// is needed.
			View layout = oInflater.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout_root));

			//region Cargamos los controles

			TextView tbxMsg = (TextView)layout.findViewById(R.id.tbxMsg);
			ListView lstItems = (ListView)layout.findViewById(R.id.lstItems);

			//endregion

			tbxMsg.setText("");
			tbxMsg.setVisibility(View.GONE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			TextView lblTitle = new TextView(this);
			lblTitle.setText(R.string.btn_save_close);
			lblTitle.setBackgroundColor(Color.GRAY);
			lblTitle.setPadding(10, 10, 10, 10);
			lblTitle.setGravity(Gravity.CENTER);
			lblTitle.setTextColor(Color.WHITE);
			lblTitle.setTextSize(20);

			builder.setCustomTitle(lblTitle);

			// Each row shows the item's "tit" text. The items are JSON objects with a "key" and a
			// "tit".
			ArrayAdapterGenerics<JSONObject, Object> oAdapter = new ArrayAdapterGenerics<JSONObject, Object>(this,R.layout.spinner_item,new ArrayList<JSONObject>()) {

				@Override
				protected void LoadItemView(View view, Object item, int position) {

					try {

						JSONObject jsonItem = (JSONObject)item;

						TextView lbl = (TextView) view.findViewById(R.id.tvw_spinner_item);

						if (lbl != null)
							lbl.setText(jsonItem.getString("tit"));

					} catch (Exception e) {

						ExceptionsManager.Publish(e,this.getClass().getSimpleName(),"LoadItemView");

					}
				}
			};

			lstItems.setAdapter(oAdapter);

			lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					try {
						
						// Clicks that viewClick.Clickable() rejects are ignored.
						if (!viewClick.Clickable())
							return;
						
						JSONObject jsonItem = (JSONObject)adapterView.getAdapter().getItem(position);

						String key = jsonItem.getString("key");

						// The dialog closes before the save, so a prompt the save shows (the tag to
						// write, a warning) stays up.
						ActivityGenerics.alertDialog.dismiss();

						// "save" saves without completion, and "completed" asks for a completed
						// save, which may show the incomplete-form warning.
						if (key.equals("save")) {

							btnSave_Click(false,false);

						} else if (key.equals("completed")) {

							btnSave_Click(true,false);

						}
						
					} catch (Exception e) {

						ExceptionsManager.Publish(e,this.getClass().getSimpleName(),"setOnItemClickListener");
						
					}

				}
			});

			builder.setView(layout);

            ArrayList items = new ArrayList();

            // Completed saving is allowed unless "saveCompleteEnabled" is present and not 1. Plain
            // saving is allowed unless "saveEnabled" is present and not 1. For example,
            // {"saveEnabled":0} hides the save entry.
            boolean completedEnabled = jsonProperties.has("saveCompleteEnabled") && jsonProperties.getInt("saveCompleteEnabled") != 1 ? false : true;
            boolean saveEnabled = !jsonProperties.has("saveEnabled") || jsonProperties.getInt("saveEnabled") == 1 ? true : false;

            Registry oRegistry = Registry.GetInstance();

            // Each entry also needs its permission, so the list can end up empty, leaving only
            // Cancel.
            if (saveEnabled && oRegistry.HasPermissions("SA_SAVE")) {

                JSONObject save = new JSONObject();

                save.put("key", "save");
                save.put("tit", this.getString(R.string.btn_save));

                items.add(save);

            }

            if (completedEnabled && oRegistry.HasPermissions("SA_SAVE_COMPLETED")) {

                JSONObject completed = new JSONObject();

                completed.put("key", "completed");
                completed.put("tit", this.getString(R.string.btn_save_completed));

                items.add(completed);

            }

            // Items are added after the adapter is attached, so notifyDataSetChanged is needed to
            // show them.
            oAdapter.items.addAll(items);
            oAdapter.notifyDataSetChanged();

			builder.setNegativeButton(this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ActivityGenerics.alertDialog.dismiss();

				}

			});

			// The dialog is kept in the static ActivityGenerics.alertDialog so the list and cancel
			// handlers can dismiss it.
			ActivityGenerics.alertDialog = builder.create();

			ActivityGenerics.alertDialog.show();

		} catch (Exception e) {

			ExceptionsManager.Publish(e,this.getClass().getSimpleName(),"btnSaveOptions_Click");

		}

	}

	/**
	 * Returns the result of SaveAnswers. The completeness check, timer prompt and store write that
	 * follow do not change it. A completed save of an incomplete form is refused, but autosaves
	 * and plain saves go ahead as Draft.
	 */
	@Override
	public boolean btnSave_Click(boolean completed,boolean autoSaving) {

		boolean result = false;

		try {

			// SaveAnswers comes first so GetResults sees the current field values.
			result = SaveAnswers();

			JSONArray jsonAnswers = new JSONArray();
			JSONObject jsonActions = new JSONObject();
            JSONArray jsonActionsTrigger = new JSONArray();

			// GetResults fills the three containers and returns true when all required fields are
			// complete. That sets the stored status to Completed, or to Draft otherwise.
			enumStatus enStatus = GetResults(jsonAnswers,jsonActions,jsonActionsTrigger) ? enumStatus.Completed : enumStatus.Draft;

			// Si no es guardado automático, no estamos completado y la encuesta se marca como completada, avisamos
			// de que la encuesta está incompleta
			if (!autoSaving && completed && enStatus != enumStatus.Completed) {

				// The warning adds the count of invalid hidden fields when there are any. The
				// method then returns without saving.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(this.getString(R.string.sa_incompleted_title));
				builder.setMessage(this.getString(R.string.sa_incompleted_msg)
						+ (invalidHiddenFields > 0 ? " " + this.getString(R.string.sa_hidden_invalid) + " " + String.valueOf(invalidHiddenFields) : ""));

				builder.setPositiveButton(this.getString(R.string.btn_ok),  new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


					}

				});

				builder.show();

				return result;

			}

			//region Si hay un timer activo, cancelamos el guardado, y primero detenemos el timer

            long timer_ini = 0;

            // A running timer shows up as a non-zero start time "ini" in the timer action.
            if (jsonActions.has("tmr")) {

                JSONObject jsonTimer = jsonActions.getJSONObject("tmr");

                if (jsonTimer.has("ini"))
                    timer_ini = jsonTimer.getLong("ini");

            }

			// A completed manual save with a running timer asks first. Yes stores the pending save
			// kind in saving (2 here, since this branch needs completed) and requests the timer
			// stop. Cancel resets saving to 0.
			if (!autoSaving && timer_ini > 0 && completed) {

                new AlertDialog.Builder(this)
						.setTitle(this.getString(R.string.alert_timerrunning_title))
						.setMessage(this.getString(R.string.alert_timerrunning_msg))
						.setNegativeButton(this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								saving = 0;

								dialog.cancel();
							}

						})
						.setPositiveButton(this.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Guardamos la variable de saving para que se realize el guardado al volver al activity
								if (completed)
									saving = 2;
								else
									saving = 1;

								Request_StopTimer();
							}

						})
						.show();

			} else // Si no hay timer, grabamos
				saveAnswer(enStatus, jsonAnswers, jsonActions, jsonActionsTrigger, completed, autoSaving);

			//endregion

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(),"btnSave_Click");

		}

		return result;

	}

	/**
	 * Writes the answer and its dependent records. On success it updates the params and activity
	 * result, and for a manual save it either finishes or starts an NFC tag write.
	 */
	private void saveAnswer(enumStatus enStatus,JSONArray jsonAnswers,JSONObject jsonActions,JSONArray arrayActionTrigger,boolean completed,boolean autosaving) {

		try {

            beAddress oAddress = null;

            if (GpsAgent.GetInstance() != null)
                oAddress = GpsAgent.GetInstance().GetAddress(false);

            // The result kind depends on isNew before this save clears it.
            enumActivityResult result = isNew ? enumActivityResult.NEWRECORD : enumActivityResult.UPDATED;

            String locationGUID = jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "";
            String assetGUID = jsonParams.has("AssetGUID") ? jsonParams.getString("AssetGUID") : "";

            // The record title is built from the default name, the survey's descriptors and the
            // current answers.
            JSONArray jsonTitle = GetJSONTitle(defaultName,jsonDescriptors,jsonAnswers);

            LinearLayout layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
            int status = 0;

            // The status ID comes from the status layout's tag, or 0 when the status bar is hidden
            // or has no selection.
            if (layoutStatus.getVisibility() == View.VISIBLE && layoutStatus.getTag() != null)
                status = Integer.valueOf(layoutStatus.getTag().toString());

            long time_elapsed = 0;
            long time_ini = 0;

            // The timer's start time and summed elapsed time are stored with the answer. Both are
            // 0 without a timer action.
            if (jsonActions.has("tmr")) {

                JSONObject jsonTimer = jsonActions.getJSONObject("tmr");

                if (jsonTimer.has("ini"))
                    time_ini = jsonTimer.getLong("ini");

                if (jsonTimer.has("sum"))
                    time_elapsed = jsonTimer.getLong("sum");

            }

            brSurveys oBusiness = new brSurveys();

            // Parent link fields are optional and passed as null when absent.
            String parentGUID = jsonParams.has("ParentGUID") ?  jsonParams.getString("ParentGUID") : null;
            enumEntities parentEntity = jsonParams.has("ParentEntity") ? enumEntities.fromInteger(jsonParams.getInt("ParentEntity")) : null;

			LogManager.WriteToFile("Save Answer, Binaries: " + (binaries == null ? "NULL" : String.valueOf(binaries.size())));
			
            // The second to fourth arguments and the eighth are passed as fixed 0 and "" values.
            boolean ok = oBusiness.SaveAnswers(jsonParams.getString("AnswerGUID"), 0, "", "" ,jsonParams.getString("SurveyGUID"),
                    locationGUID,assetGUID,"",jsonAnswers,jsonActions,arrayActionTrigger,enStatus.getValue(),oAddress,
                    binaries, jsonTitle,time_ini,time_elapsed,status,parentGUID,parentEntity,completed, autosaving);

            // With "rfi" at 1, the data for an NFC tag (entity and answer GUID) is prepared. This
            // happens even when the store write fails.
            if (jsonProperties.has("rfi") && jsonProperties.getInt("rfi") == 1) {

                this.jsonNFCData = new JSONObject();

                this.jsonNFCData.put("ent",enumEntities.SurveysAnswers.getValue());
                this.jsonNFCData.put("gui",jsonParams.getString("AnswerGUID"));

            }

			// Dependent records, the title and the closing steps run only after a successful
			// write.
			if (ok) {

				jsonParams.put("Title",this.GetTitleFromJSON(defaultName,jsonTitle));

				// Guardamos los objetos de inventario
				for (int i = 0; i < jsonAnswers.length(); i++) {

					JSONObject jsonItem = jsonAnswers.getJSONObject(i);

					String fty = jsonItem.getString("fty");

					if (fty.equals("inventory")) {

						// An inventory answer holds its data as a JSON string. Empty text, or an
						// object without "guid", writes nothing.
						JSONObject jsonInventory = jsonItem.getString("val").equals("") ? new JSONObject() : new JSONObject(jsonItem.getString("val"));

						if (jsonInventory.has("guid")) {

							beInventory oInventory = new beInventory();

							oInventory.GUID = jsonInventory.getString("guid");
							oInventory.JSONValues = jsonInventory.getJSONArray("inv");
							oInventory.LocationGUID = locationGUID;
                            oInventory.AnswerGUID = jsonParams.getString("AnswerGUID");
                            oInventory.FieldID = jsonItem.getString("id");

							brInventories brInvs = new brInventories();

							brInvs.UpdateInventory(oInventory);

						}


					} else if (fty.equals("masterdetail")) { // Guardamos los items de las masterdetails

						// An empty master-detail value is passed as an empty array.
						JSONArray jsonItems = jsonItem.getString("val").equals("") ? new JSONArray() : jsonItem.getJSONArray("val");

						oBusiness.SaveListItems(locationGUID, jsonParams.getString("AnswerGUID"), jsonItem.getString("id"), jsonItems, autosaving);

					}

				}

				// Draft dependencies are cleared only on manual saves. Autosaves leave them.
				if (!autosaving)
                    oBusiness.RemoveDraftDependencies(jsonParams.getString("AnswerGUID"));

				if (alertDialog != null)
					alertDialog.dismiss();

				// The record now exists, so later saves report UPDATED and status picks go
				// straight to ChangeCompanyStatus.
				isNew = false;
				modified = false;

				// An earlier result, such as UPDATED from marking the answer Read, is kept.
				if (activityResult == enumActivityResult.NONE)
					activityResult = result;
	
				// A manual save either enters NFC write mode to record the answer on a tag or
				// closes the form. An autosave leaves the form open.
				if (!autosaving) {

                    if (jsonNFCData != null) {

                        NFCWriteMode = true;

                        ScanTagToWrite();

                    } else
                        finish();
                }

			}

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(),"saveAnswer");

		}

	}

    //endregion

    //region Estado

	private void setStatus(int status) {

		try {

			LinearLayout layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
			LinearLayout layoutColor = (LinearLayout) findViewById(R.id.layoutColor);
			TextView lblStatus = (TextView) findViewById(R.id.lblStatus);

			Registry oRegistry = Registry.GetInstance();

			// The table was loaded by LoadDispatchStatus, keyed by status ID.
			Hashtable<Integer, beDispatchStatus> statuses = (Hashtable<Integer, beDispatchStatus>) oRegistry.GetAttribute("DispatchStatus");

			// With no statuses defined, the status bar stays hidden and saves store status 0.
			if (statuses.values().size() > 0) {

				beDispatchStatus oStatus = statuses.get(status);

				// An unknown ID shows a generic label with no colour and leaves the tag as it was.
				if (oStatus != null) {

					lblStatus.setText(oStatus.Name);
					layoutStatus.setTag(oStatus.ID);

					layoutColor.setBackgroundColor(oStatus.getColor());

				} else {

					lblStatus.setText(this.getString(R.string.dispatch_status));
					layoutColor.setBackgroundColor(Color.TRANSPARENT);

				}

				layoutStatus.setVisibility(View.VISIBLE);

				// Tapping the status bar opens a picker listing the statuses allowed by this
				// survey.
				layoutStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						try {

							if (!viewClick.Clickable())
								return;

							LayoutInflater oInflater = getLayoutInflater();

							View layout = oInflater.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout_root));

							//region Cargamos los controles

							TextView tbxMsg = (TextView) layout.findViewById(R.id.tbxMsg);
							ListView lstItems = (ListView) layout.findViewById(R.id.lstItems);

							//endregion

							tbxMsg.setText(getString(R.string.dispatch_msg_choose));
							tbxMsg.setVisibility(View.GONE);

							AlertDialog.Builder builder = new AlertDialog.Builder(SurveyForm.this);

							builder.setTitle(getString(R.string.title_choose_dispatch));

                            // The allowed statuses come from the "JSONStatuses" property, and an
                            // empty array is used when it is absent.
                            JSONArray statuses = jsonProperties.has("JSONStatuses") ? jsonProperties.getJSONArray("JSONStatuses") : new JSONArray();

                            brSurveys oBusiness = new brSurveys();
                            ArrayList<beDispatchStatus> statuses_selected =  oBusiness.GetDispatchStatus(statuses);

                            ArrayAdapterGenerics<beDispatchStatus, Object> oAdapter = new ArrayAdapterGenerics<beDispatchStatus, Object>(SurveyForm.this, R.layout.spinner_item_color, new ArrayList<beDispatchStatus>()) {

                                @Override
                                protected void LoadItemView(View view, Object item, int position) {

                                    try {

                                        beDispatchStatus oStatus = (beDispatchStatus) item;

                                        TextView oLabel = (TextView) view.findViewById(R.id.tvw_spinner_item);
                                        LinearLayout oLayoutColor = (LinearLayout) view.findViewById(R.id.layoutColor);

                                        if (oLabel != null)
                                            oLabel.setText(oStatus.Name);

                                        if (oLayoutColor != null) {

                                            int color = oStatus.getColor();

                                            oLayoutColor.setBackgroundColor(color);

                                        }

                                    } catch (Exception e) {

                                        ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "LoadItemView");

                                    }
                                }
                            };

                            lstItems.setAdapter(oAdapter);

                            OnItemClickListener oItemClick = new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

                                    try {

                                        if (!viewClick.Clickable())
                                            return;

                                        // Positions match statuses_selected because the adapter
                                        // was filled from that same list in the same order.
                                        beDispatchStatus oStatus = statuses_selected.get(position);

                                        // A status whose base status is Completed is refused while
                                        // required fields are missing.
                                        if (oStatus.BaseStatusID == FormBuilder.enumDispatchStatus.Completed.getValue()) {

                                            // Recuperamos las respuestas
                                            SaveAnswers();

                                            // Obtenemos las respuestas
                                            JSONArray jsonAnswers = new JSONArray();
                                            JSONObject jsonActions = new JSONObject();
                                            JSONArray jsonTrigger = new JSONArray();

                                            enumStatus enStatus = GetResults(jsonAnswers, jsonActions,jsonTrigger) ? enumStatus.Completed : enumStatus.Draft;

                                            // Si faltan campos requeridos, no se permite el cambio de estado
                                            if (enStatus != enumStatus.Completed) {

                                                Registry.ShowToast(getString(R.string.statuschange_validation_fieldsrequired), Toast.LENGTH_LONG);

                                                return;

                                            }

                                        }

                                        // For a saved answer the change is written at once, with
                                        // the previous ID (-1 when none is shown). For a new
                                        // answer only the screen and tag change, and saveAnswer
                                        // stores the tag later.
                                        if (!isNew) {

                                            String answerGUID = jsonParams.getString("AnswerGUID");

                                            brSurveys oBusiness = new brSurveys();

                                            beAddress oAddress = null;

                                            if (GpsAgent.GetInstance() != null)
                                                oAddress = GpsAgent.GetInstance().GetAddress(false);

                                            int oldStatusID = -1;

                                            if (layoutStatus.getVisibility() == View.VISIBLE && layoutStatus.getTag() != null)
                                                oldStatusID = Integer.valueOf(layoutStatus.getTag().toString());

                                            if (oBusiness.ChangeCompanyStatus(answerGUID, oldStatusID, oStatus.ID, oStatus.BaseStatusID, oAddress))
                                                activityResult = enumActivityResult.UPDATED;

                                        }

                                        // The label, colour and tag are updated even if the store
                                        // call returns false.
                                        lblStatus.setText(oStatus.Name);

                                        layoutColor.setBackgroundColor(oStatus.getColor());

                                        layoutStatus.setTag(oStatus.ID);

                                        ActivityGenerics.alertDialog.dismiss();

                                    } catch (Exception e) {

                                        ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "setOnItemClickListener");

                                    }

                                }
                            };

                            lstItems.setOnItemClickListener(oItemClick);

                            oAdapter.items.addAll(statuses_selected);
                            oAdapter.notifyDataSetChanged();

							builder.setView(layout);

							builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.cancel();
								}

							});

							ActivityGenerics.alertDialog = builder.create();

							ActivityGenerics.alertDialog.show();

						} catch (Exception e) {

							ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "Control_Address.btnAction.Click");

						}

					}

				});

			} else
                layoutStatus.setVisibility(View.GONE);

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "setStatus");

		}

	}

	//endregion

	//region Opciones Menú

	private void btnElectronicStamp_Click() {

		try {

			android.app.FragmentManager fragmentManager = getFragmentManager();

			QRGenerator fragment = new QRGenerator();

            // The stamp URL comes from resources unless a "STAMP_URL" setting exists. Any failure
            // reading the setting keeps the resource value.
            String url = this.getString(R.string.app_electronicStampUrl);

            try {

                brSettings oBrSettings = new brSettings();

                beSetting oSetting = oBrSettings.GetSetting("STAMP_URL", -1, -1);

                if (oSetting != null)
                    url = oSetting.Value;

            } catch (Exception ex) {

            }

			// The "[guid]" placeholder is replaced with the answer GUID, so a template ending in
			// "/[guid]" ends in "/" + AnswerGUID. The QR dialog encodes that text.
			fragment.content = url.replace("[guid]",this.jsonParams.getString("AnswerGUID"));

			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			fragment.show(fragmentManager, "DispatchInfo");

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "btnElectronicStamp_Click");

		}

	}

	private void btnDispatchDetails_Click() {

		try {

			android.app.FragmentManager fragmentManager = getFragmentManager();

			Dispatch_Info fragment = new Dispatch_Info();

			// The dialog gets the activity title and the answer GUID, so it works for new answers
			// as well, whose GUID was generated in InitControls.
			fragment.title = (String) getTitle();
			fragment.answerGUID = jsonParams.getString("AnswerGUID");

			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			fragment.show(fragmentManager, "DispatchInfo");

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "btnDispatchDetails_Click");

		}

	}

    //region Estados despacho

    private void LoadDispatchStatus() {

        try {

            brSurveys oBusiness = new brSurveys();

            // Called with null, unlike the status picker, which passes the survey's "JSONStatuses"
            // list.
            ArrayList<beDispatchStatus> statuses = oBusiness.GetDispatchStatus(null);

            Hashtable<Integer,beDispatchStatus> hash = new Hashtable<Integer, beDispatchStatus>();

            for (beDispatchStatus oStatus : statuses) {

                // Keyed by ID, so a later status with a duplicate ID replaces the earlier one.
                hash.put(oStatus.ID, oStatus);

            }

            // Stored in the Registry so setStatus and btnSaveOptions_Click can look statuses up by
            // ID.
            Registry.GetInstance().SetAttribute("DispatchStatus", hash);

        } catch (Exception ex) {

            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadDispatchStatus");

        }

    }

    //endregion

    private void btnLocationInfo_Click() {

		try {

			android.app.FragmentManager fragmentManager = getFragmentManager();

			Location_Info fragment = new Location_Info();

			// Reached only from the menu entry, which exists only for a non-empty LocationGUID.
			fragment.locationGUID = jsonParams.getString("LocationGUID");

			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			fragment.show(fragmentManager, "LocationInfo");

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "btnLocationInfo_Click");

		}

	}

	private void btnLocationHistory_Click() {

		try {

			Intent intent = new Intent(this, Location_History_Activity.class);

			// The full params go along as JSON, with LoadHistory set to true. The request code
			// comes from enumActivities.
			intent.putExtra("JSONParams", jsonParams.toString());
			intent.putExtra("LoadHistory", true);

			startActivityForResult(intent, enumActivities.LocationHistory.getValue());

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "btnLocationHistory_Click");

		}

	}

	private void btnAssetInfo_Click() {

		try {

			android.app.FragmentManager fragmentManager = getFragmentManager();

			Asset_Info fragment = new Asset_Info();

			// Reached only when the menu showed the asset entry, so AssetGUID is non-empty.
			fragment.assetGUID = jsonParams.getString("AssetGUID");

			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			fragment.show(fragmentManager, "AssetInfo");

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "btnAssetInfo_Click");

		}

	}

	private void btnAssetHistory_Click() {

		try {

			Intent intent = new Intent(this, Asset_History_Activity.class);

			// Same launch pattern as the location history, with the asset history request code.
			intent.putExtra("JSONParams", jsonParams.toString());
			intent.putExtra("LoadHistory", true);

			startActivityForResult(intent, enumActivities.AssetHistory.getValue());

		} catch (Exception ex) {

			ExceptionsManager.Publish(ex,this.getClass().getSimpleName(), "btnAssetHistory_Click");

		}

	}

    private void btnPrint_Click() {

        try {

			// Printing is done by the base's PrintForm. The menu entry is visible only when the
			// survey has a ZPL template.
			PrintForm(this);

        } catch (Exception ex) {

            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnPrint_Click");

        }

    }

	//endregion

}
