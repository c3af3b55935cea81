/*
 * Shows one list of survey answers and lets the user open, map, forward or delete them.
 * InitControls reads the fragment's "JSONParams" argument and builds the list adapter. Each
 * onResume reloads the status table and starts AsyncTask_Answers. That task picks the dispatch,
 * outbox or sent query from the "Key" parameter, sorts by the "SurveyAnswers_Sort" preference and
 * pushes the rows into the adapter. Row taps, context-menu items and options-menu items all read
 * from that adapter; the forward action records the row in selectedIndex, and onActivityResult
 * reads it back once a user has been picked.
 */
package com.elledor.app.Surveys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.FragmentGeneral;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;
import com.elledor.app.Users.UsersListSelector;

import core.controls.ArrayAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.ICoreMaps;
import core.general.Registry;
import core.general.enumActivityResult;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.maps.enumMapActions;
import core.sync.SyncAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity body adds nothing of its own; the list, menus and loading all live in the nested
 * fragment.
 */
public class SurveyAnswers_Filtered extends ActivityGenerics {

	/**
	 * Fragment holding the answer list; its fields are shared by the row binder, the click
	 * handlers, the menus and the background loader.
	 */
	public static class FragmentGenerics extends FragmentGeneral {

		/**
		 * Maps a CompanyStatusID to a beDispatchStatus used to colour each row's status strip; it
		 * starts empty and is replaced from the registry on every resume.
		 */
		private Hashtable<Object, Object> htStatuses = new Hashtable<Object, Object>();
		/**
		 * Created once in InitControls and filled only by AsyncTask_Answers.onPostExecute; the
		 * tap, context-menu and map handlers all read rows from it.
		 */
		private ArrayAdapterFiltered adapter;
		/**
		 * Stays null when the fragment has no arguments, in which case the loader returns null and
		 * the list keeps its current rows.
		 */
		private JSONObject jsonParams;
		/**
		 * Position of the row last tapped or chosen for forwarding; -1 until a row is picked, and
		 * onActivityResult uses it to find the answer to forward.
		 */
		private int selectedIndex = -1;
		/**
		 * Set to false on every row tap and passed to the form as the "IsNew" extra.
		 */
		private boolean isNew = false;

		public FragmentGenerics() {
		}

		@Override
		public void onResume() {
			super.onResume();

			try {
				Registry registry = Registry.GetInstance();
				// The status table is fetched before the reload so that rows drawn from the new
				// data look up the current statuses; the cast is unchecked and trusts whatever the
				// registry stores under "DispatchStatus".
				htStatuses = (Hashtable<Object, Object>) registry.GetAttribute("DispatchStatus");
				RefreshData();
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onResume");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are
			// never invoked.
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);

			try {
				// Item 0 must already exist and carry a submenu; otherwise getSubMenu throws, the
				// exception is published and these two entries are not added.
				MenuItem opItem = menu.findItem(0); // items de la bara de aplicacio
				SubMenu subMenu = opItem.getSubMenu();
				// Ids 61 and 31 must match the ones handled in onOptionsItemSelected (MainView takes 60 for its sync).
				subMenu.add(0, 61, 2, getString(R.string.address_map)).setIcon(
						R.drawable.btn_locations_48_inv);
				subMenu.add(0, 31, 3, getString(com.alvatix.R.string.sort_by))
						.setIcon(R.drawable.ic_action_split);
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			try {
				int itemID = item.getItemId();
				if (itemID == 61) {
					btnShowMarkers_Click();
				} else if (itemID == 31) {
					btnSortBy_Click();
				} else if (itemID == 30) {
					RefreshData();
				} else {
					return super.onOptionsItemSelected(item);
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onOptionsItemSelected", false);
			}

			return true;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// InitControls must run here, before onResume, because RefreshData's task writes into
			// the adapter created there.
			View view = inflater.inflate(R.layout.survey_answers, container, false);
			InitControls(view);
			return view;
		}

		private void InitControls(View view) {
			try {
				Bundle extras = getArguments();
				if (extras != null) {
					// A missing "JSONParams" key gives an empty object, so "Key" is absent and the
					// loader selects no list.
					jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : new JSONObject();
				}

				// LoadItemView binds one beSurveyAnswer to a row, and ContainsString decides
				// whether the row matches the filter text.
				adapter = new ArrayAdapterFiltered(getActivity(), R.layout.survey_answers_listviewitem, new ArrayList<Object>()) {
					@Override
					protected void LoadItemView(View view, Object o, int position) {
						final beSurveyAnswer ans = (beSurveyAnswer) o;

						TextView tbxTitle = (TextView) view.findViewById(R.id.tbxTitle);
						TextView tbxContent = (TextView) view.findViewById(R.id.tbxContent);
						TextView tbxDate = (TextView) view.findViewById(R.id.tbxDate);
						ImageView imgStar = (ImageView) view.findViewById(R.id.imgStar);
						ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
						LinearLayout layoutStatus = (LinearLayout) view.findViewById(R.id.layoutStatus);
						ImageView imgTimer = (ImageView) view.findViewById(R.id.imgTimer);
						TextView tbxDraft = (TextView) view.findViewById(R.id.tbxDraft);

						if (tbxTitle != null) {
							tbxTitle.setText(ans.Title);
						}

						if (tbxContent != null) {
							// Example: LocationName "Depot", FullAddress "1 Main St" and AssetName
							// "Pump" give "<location label>: Depot\n1 Main St\n<asset label>:
							// Pump".
							String value = "";
							String separator = "\n";
							
							if (!ans.LocationGUID.equals("")) {
								value = getString(R.string.location) + ": " + ans.LocationName;
								// Removing the spaces turns an address made only of empty
								// comma-separated parts, such as " , , ", into ",,", so it is left
								// out.
								if (!ans.FullAddress.equals("") && !ans.FullAddress.replace(" ", "").trim().equals(",,")) {
									value += "\n" + ans.FullAddress;
								}
							}							
							
							if (!ans.AssetName.equals("")) {
								// The separator is added only when text is already present, so an
								// answer with just an asset shows "<asset label>: Pump" with no
								// leading newline.
								value += (value.equals("") ? "" : separator) + getString(R.string.asset) + ": " + ans.AssetName;
							}
							
							if (value.trim().equals("")) {
								// INVISIBLE keeps the row height steady; the text view still takes
								// its space when empty.
								tbxContent.setVisibility(View.INVISIBLE);
							}else{
								tbxContent.setVisibility(View.VISIBLE);
								tbxContent.setText(value);
							}
						}

						// Three star states: half for Draft, full for Completed, empty for any
						// other status.
						if (ans.StatusID == FormBuilder.enumStatus.Draft.getValue()) {
							imgStar.setImageResource(R.drawable.ic_action_half_important);
						} else if (ans.StatusID == FormBuilder.enumStatus.Completed.getValue()) {
							imgStar.setImageResource(R.drawable.ic_action_important);
						} else {
							imgStar.setImageResource(R.drawable.ic_action_not_important);
						}

						// Depends on the numeric order of the status values: any status below Read
						// is drawn as unread, on a grey background with bold title and date.
						if (ans.StatusID < FormBuilder.enumStatus.Read.getValue()) {
							view.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
							tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
							tbxDate.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						} else {
							view.setBackgroundResource(android.R.color.transparent);
							tbxTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							tbxDate.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						}

						// Si la resposta te localitzacio asignada, agregar un boto per pintar el marker en el mapa.
						if (ans.Latitude != 0 && ans.Longitude != 0) {
							// Both coordinates must be non-zero for the located icon; an answer
							// with either one at 0 takes the else branch.
							imgIcon.setImageResource(R.drawable.btn_locations_48);

							// The click handler is attached only when maps are enabled, and
							// btnShowMap_Click checks the same flag again.
							if (GpsAgent.Settings.MapsEnabled) {
								imgIcon.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											btnShowMap_Click(ans, enumMapActions.PAINT_MARKER);
										} catch (Exception e) {
										}
									}
								});
							}
						} else {
							imgIcon.setImageResource(R.drawable.btn_locations_48_inv);
							// Resetting the listener and clickability here removes any handler set
							// during an earlier binding of this view.
							imgIcon.setOnClickListener(null);
							imgIcon.setClickable(false);
						}

						// Establir estat d'aquesta resposta
						beDispatchStatus status = (beDispatchStatus) htStatuses.get(ans.CompanyStatusID);
						// The strip is coloured only when the table has an entry for
						// CompanyStatusID with a positive ResID; otherwise it stays visible but
						// transparent.
						if (status != null && status.ResID > 0) {
							layoutStatus.setBackgroundColor(status.getColor());
							layoutStatus.setVisibility(View.VISIBLE);
						} else {
							layoutStatus.setBackgroundColor(Color.TRANSPARENT);
							layoutStatus.setVisibility(View.VISIBLE);
						}

						// Mostrar em timer, si te informacio del timer
						imgTimer.setVisibility(ans.TimerDateIni == 0 ? View.INVISIBLE : View.VISIBLE);

						// Data de ejecucio de la resposta, en format Avui, Hora, Dia, Mes o Any.
						if (ans.DueDate.equals("")) {
							tbxDate.setVisibility(View.INVISIBLE);
						} else {
							// DueDate is compared as text with today's "yyyy-MM-dd". Today with no
							// time shows the today string, and today with a time shows only the
							// time. Another day with no time uses "dd LLL", for example "05 Mar",
							// and another day with a time uses ShortDate.
							if (DateTimeFunctions.GetLocalDateAsString("yyyy-MM-dd").equals(ans.DueDate)) {
								if (ans.DueTime.equals("")) {
									tbxDate.setText(getString(com.alvatix.R.string.today));
									tbxDate.setVisibility(View.VISIBLE);
								} else {
									Date date = DateTimeFunctions.StringDateToDate(ans.DueDate + " " + ans.DueTime, "yyyy-MM-dd HH:mm:ss");
									tbxDate.setText(DateTimeFunctions.DateToString(date, DateTimeFunctions.DateFormat.Time, ans.DueTime));
									tbxDate.setVisibility(View.VISIBLE);
								}
							} else {
								if (ans.DueTime.equals("")) {
									Date date = DateTimeFunctions.StringDateToDate(ans.DueDate, DateTimeFunctions.DateFormat.Date);
									tbxDate.setText(DateTimeFunctions.DateToString(date, "dd LLL", ans.DueDate));
									tbxDate.setVisibility(View.VISIBLE);
								} else {
									Date date = DateTimeFunctions.StringDateToDate(ans.DueDate + " " + ans.DueTime, "yyyy-MM-dd HH:mm:ss");
									tbxDate.setText(DateTimeFunctions.DateToString(date, DateTimeFunctions.DateFormat.ShortDate, ans.DueDate));
									tbxDate.setVisibility(View.VISIBLE);
								}
							}
						}

						// Draft		
						if (tbxDraft != null) {
							// GONE, unlike the INVISIBLE used above, frees the label's space when
							// the answer is not a draft.
							tbxDraft.setVisibility(ans.IsDraft ? View.VISIBLE : View.GONE);
						}
					}

					@Override
					protected boolean ContainsString(Object o, CharSequence constraint) {
						// A plain, case-sensitive substring test on the text that FilterBy builds.
						return ((beSurveyAnswer) o).FilterBy().contains(constraint);
					}
				};

				ListView lv = (ListView) view.findViewById(R.id.lvw);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						try {
							// When the host's click guard refuses the tap, it is dropped and
							// nothing is opened.
							if (!((ActivityGenerics) getActivity()).viewClick.Clickable()) {
								return;
							}

							isNew = false;
							selectedIndex = position;
							// The position is the row index in the adapter, so the answer is taken
							// from whatever the adapter holds at that index.
							beSurveyAnswer answer = (beSurveyAnswer) adapter.getItem(position);

							// Carregar formulari d'aquesta resposta.
							JSONObject jsonParams = new JSONObject();
							jsonParams.put("Entity", enumEntities.SurveysAnswers.getValue());
							jsonParams.put("SurveyGUID", answer.SurveyGUID);
							jsonParams.put("AnswerGUID", answer.GUID);
							jsonParams.put("LocationGUID", answer.LocationGUID);
							jsonParams.put("AssetGUID", answer.AssetGUID);

							beSurvey survey = new brSurveys().GetSurvey(answer.SurveyGUID);

							// Checks are made in order. A required but unset location opens the
							// location selector; otherwise a required but unset asset opens the
							// asset selector; otherwise the form opens. For example, a survey with
							// both a location type and an asset type, answered with a location but
							// no asset, opens AssetsSelector.
							if (!survey.LocationTypeGUID.equals("") && answer.LocationGUID.equals("")) {
								// Abans de consultar el formulari, abrir el LocationSelector
								Intent in = new Intent(getActivity(), LocationsSelector.class);
								
								// Aqui es necessari establir el AssetType si n'hi ha 1 assignat a la enquesta,
								// si no aquesta localitzacio no tindra assets mai.								
								if (survey.HasAsset && !survey.AssetTypeGUID.equals("")) {
									// This must be put into jsonParams before it is serialized
									// into the intent below, or the selector never receives it.
									jsonParams.put("AssetTypeGUID", survey.AssetTypeGUID);
								}

								in.putExtra("JSONParams", jsonParams.toString());
								in.putExtra("LocationTypeGUID", survey.LocationTypeGUID);
								in.putExtra("HasAsset", survey.HasAsset);
								// onActivityResult here only acts on the UsersListSelector
								// request; on return, onResume reloads the list anyway.
								startActivityForResult(in, enumActivities.LocationsSelector.getValue());
							} else if (!survey.AssetTypeGUID.equals("") && answer.AssetGUID.equals("")) {
								Intent in = new Intent(getActivity(), AssetsSelector.class);
								in.putExtra("JSONParams", jsonParams.toString());
								startActivityForResult(in, enumActivities.AssetsSelector.getValue());
							} else {
								// Obrir formulari d'aquesta resposta
								Intent in = new Intent(getActivity(), SurveyForm.class);
								in.putExtra("JSONParams", jsonParams.toString());
								in.putExtra("IsNew", isNew);
								startActivityForResult(in, enumActivities.SurveyForm.getValue());
							}
						} catch (Exception ex) {
							ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
						}
					}
				});
				// Enables the long-press menu that onCreateContextMenu builds and
				// onContextItemSelected handles.
				registerForContextMenu(lv);

				// Keeps the soft keyboard hidden while this screen is shown.
				getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// -1 means the press did not land on a row, so no menu is built.
				if (info.position == -1) {
					return;
				}

				menu.setHeaderTitle(getString(R.string.choose_option));
				// The map and directions entries exist only when maps are enabled, and they are
				// enabled only for answers that have both coordinates.
				if (GpsAgent.Settings.MapsEnabled) {
					MenuItem menuItem1 = menu.add(0, 30, 1, getString(R.string.address_map)).setIcon(
							android.R.drawable.ic_menu_mapmode);
					MenuItem menuItem3 = menu.add(0, 40, 2, getString(R.string.mnu_item_goto)).setIcon(
							android.R.drawable.ic_menu_directions);
					beSurveyAnswer answer = (beSurveyAnswer) adapter.getItem(info.position);
					if (answer.Latitude != 0d && answer.Longitude != 0d) {
						menuItem1.setEnabled(true);
						menuItem3.setEnabled(true);
					} else {
						menuItem1.setEnabled(false);
						menuItem3.setEnabled(false);
					}
				}

				// Forwarding needs the "C" right on "SA_FORWARD" and deleting needs the "D" right
				// on "SURVEYSANSWERS"; the items are shown either way but disabled without the
				// right.
				menu.add(0, 45, 2, getString(R.string.mnu_item_forwardto))
						.setIcon(android.R.drawable.ic_menu_send)
						.setEnabled(Registry.GetInstance().HasPermissions("SA_FORWARD", "C"));
				menu.add(0, 20, 0, getString(R.string.mnu_item_delete))
						.setIcon(android.R.drawable.ic_menu_delete)
						.setEnabled(Registry.GetInstance().HasPermissions("SURVEYSANSWERS", "D"));
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateContextMenu");
			}
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				if (info.position == -1) {
					return true;
				}

				// The answer is read through the ListView that holds the pressed row; if the row's
				// parent is not a ListView, the selection is ignored.
				View targetView = (View) info.targetView.getParent();
				if (targetView == null || !(targetView instanceof ListView)) {
					return true;
				}

				ListView listView = (ListView) targetView;
				beSurveyAnswer answer = (beSurveyAnswer) listView.getAdapter().getItem(info.position);

				if (item.getItemId() == 20) {
					beAddress address = null;
					if (GpsAgent.GetInstance() != null) {
						// The address stays null when there is no GpsAgent instance, and
						// DeleteAnswer still runs.
						address = GpsAgent.GetInstance().GetAddress(false);
					}

					brSurveys brSurveys = new brSurveys();
					// Passes the answer's GUID, its status, the constant 4 and the address; the
					// list is reloaded only when the delete reports success.
					boolean deleted = brSurveys.DeleteAnswer(answer.GUID, answer.StatusID, 4, address);
					if (deleted) {
						new AsyncTask_Answers().execute();
					}
				} else if (item.getItemId() == 30) {
					btnShowMap_Click(answer, enumMapActions.PAINT_MARKER);
				} else if (item.getItemId() == 40) {
					btnShowMap_Click(answer, enumMapActions.DRIVING_DIRECTIONS);
				} else if (item.getItemId() == 45) {
					// onActivityResult forwards the answer at selectedIndex
					selectedIndex = info.position;
					btnForwardTo_Click(answer);
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onContextItemSelected");
			}

			return true;
		}

		public void RefreshData() {
			try {
				// Each call starts a new task with its own progress dialog; an exception from
				// starting it is swallowed silently.
				new AsyncTask_Answers().execute();
			} catch (Exception ex) {
			}
		}

		private void btnShowMap_Click(beSurveyAnswer answer, enumMapActions action) {
			try {
				// Nothing happens when maps are off, whichever caller it came from.
				if (!GpsAgent.Settings.MapsEnabled) return;

				Registry registry = Registry.GetInstance();
				ICoreMaps maps = registry.GetMapPlugin().GetMapEngine();
				if (maps != null) {
					JSONObject json = new JSONObject();
					// The marker name falls back to the answer's title when it has no location
					// name.
					json.put("Name", answer.LocationName.equals("") ? answer.Title : answer.LocationName);
					json.put("Latitude", answer.Latitude);
					json.put("Longitude", answer.Longitude);
					json.put("FullAddress", answer.FullAddress);
					json.put("Entity", enumEntities.SurveysAnswers.getValue());
					json.put("EntityGUID", answer.GUID);
					json.put("StatusID", answer.StatusID);
					json.put("Action", action.getValue());
					maps.ShowMarker(json);
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMap_Click");
			}
		}

		private void btnForwardTo_Click(beSurveyAnswer answer) {
			try {
				// The chosen user comes back in onActivityResult, which forwards the answer found
				// at selectedIndex.
				Intent in = new Intent(getActivity(), UsersListSelector.class);
				startActivityForResult(in, enumActivities.UsersListSelector.getValue());
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnForwardTo_Click");
			}
		}

		private void btnShowMarkers_Click() {
			try {
				Registry registry = Registry.GetInstance();
				ICoreMaps maps = registry.GetMapPlugin().GetMapEngine();
				if (maps != null) {
					// Answers without both coordinates are skipped; if none remain, the map engine
					// is not called at all.
					List<Object> list = adapter.getAllItems();
					JSONObject json;

					JSONArray points = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						beSurveyAnswer answer = (beSurveyAnswer) list.get(i);
						if (answer.Latitude != 0d && answer.Longitude != 0d) {
							json = new JSONObject();
							json.put("Name", answer.LocationName.equals("") ? answer.Title : answer.LocationName);
							json.put("Latitude", answer.Latitude);
							json.put("Longitude", answer.Longitude);
							json.put("FullAddress", answer.FullAddress);
							json.put("Entity", enumEntities.SurveysAnswers.getValue());
							json.put("EntityGUID", answer.GUID);
							json.put("StatusID", answer.StatusID);
							points.put(json);
						}
					}

					if (points.length() > 0) {
						json = new JSONObject();
						json.put("Action", enumMapActions.PAINT_MARKERS.getValue());
						json.put("Points", points);
						// All located answers go to the map in one PAINT_MARKERS request.
						maps.ShowRouteTo(json);
					}
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMarkers_Click");
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				super.onActivityResult(requestCode, resultCode, data);

				if (requestCode == enumActivities.UsersListSelector.getValue()) {
					// Only a SELECTED result from the user selector is acted on; any other result,
					// or missing extras, leaves the list unchanged.
					if (resultCode == enumActivityResult.SELECTED.getValue()) {
						Bundle extras = null;
						if (data != null) {
							extras = data.getExtras();
						}

						if (extras != null) {
							ListView lw = (ListView) getActivity().findViewById(R.id.lvw);
							ListAdapter adapter = lw.getAdapter();
							// The list is looked up again through the activity's view tree, and
							// the answer is taken at selectedIndex as set by the context menu.
							beSurveyAnswer record = (beSurveyAnswer) adapter.getItem(selectedIndex);

							JSONObject json = new JSONObject(extras.getString("JSONParams"));
							int userID = json.getInt("UserID");

							// Choosing the current user returns early, so nothing is forwarded.
							if (userID == Registry.GetInstance().GetAttributeAsInt("UserID"))
								return;

							brSurveys brSurveys = new brSurveys();
							boolean forwarded = brSurveys.ForwardTo(record.GUID, userID);

							if (forwarded) {
								// After a successful forward the list is reloaded, and a sync is
								// started when a SyncAgent instance exists.
								new AsyncTask_Answers().execute();
								SyncAgent syncAgent = SyncAgent.GetInstance();
								if (syncAgent != null) {
									syncAgent.SyncNowInThread();
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onActivityResult");
			}
		}

		/**
		 * Shows a progress dialog, loads the chosen list in the background with the stored sort,
		 * then replaces the adapter's data.
		 */
		private class AsyncTask_Answers extends AsyncTask<String, String, ArrayList<beSurveyAnswer>> {

			private ProgressDialog pgd = null;

			public AsyncTask_Answers() {
			}

			@Override
			protected void onPreExecute() {
				try {
					// pgd stays null if the dialog can't be shown; onPostExecute checks for that
					// before dismissing.
					pgd = ProgressDialog.show(getActivity(),
							getString(R.string.surveys), getString(R.string.loading), true);
				} catch (Exception ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPreExecute");
				}
			}

			@Override
			protected ArrayList<beSurveyAnswer> doInBackground(String... params) {
				try {
					publishProgress(getString(R.string.surveys),
							getString(R.string.loading));

					ArrayList<beSurveyAnswer> currentList = null;
					if (jsonParams != null) {
						brSurveys brSurveys = new brSurveys();
						// Recognised keys are "dispatch", "outbox" and "sent"; any other key,
						// including a missing one, leaves currentList null.
						String key = jsonParams.has("Key") ? jsonParams.getString("Key") : "";

						Context context = Registry.GetInstance();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						// Defaults to "{}", which gives ascending order with an empty sort
						// attribute; btnSortBy_Click hands the same preference key to
						// LoadSortDialog.
						String sortSettings = prefs.getString("SurveyAnswers_Sort", "{}");

						JSONObject jsonSort = new JSONObject(sortSettings);

						String sortCriteria = "ASC";
						if (jsonSort.has("SortCriteria")) {
							sortCriteria = jsonSort.getString("SortCriteria");
						}

						String sortAttribute = "";
						if (jsonSort.has("SortAttribute")) {
							sortAttribute = jsonSort.getString("SortAttribute");
						}

						if (key.equals("dispatch")) {
							currentList = brSurveys.GetSurveyAnswers_Dispatchings(sortCriteria, sortAttribute);
						} else if (key.equals("outbox")) {
							currentList = brSurveys.GetSurveyAnswers_Outbox(sortCriteria, sortAttribute);
						} else if (key.equals("sent")) {
							currentList = brSurveys.GetSurveyAnswers_Sent(sortCriteria, sortAttribute);
						}
					}

					// A null return tells onPostExecute to keep the rows already shown.
					return currentList;
				} catch (NullPointerException ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_1");
				} catch (IllegalArgumentException ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_3");
				} catch (Exception ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
					// These two strings become the dialog's title and message through
					// onProgressUpdate; the other caught exception types just return null.
					publishProgress("MSG", "1003");
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				try {
					super.onProgressUpdate(values);
					pgd.setTitle(values[0]);
					pgd.setMessage(values[1]);
				} catch (Exception ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
				}
			}

			@Override
			protected void onPostExecute(ArrayList<beSurveyAnswer> result) {
				try {
					super.onPostExecute(result);
					if (result != null) {
						final ArrayList<Object> currentList = new ArrayList<Object>();
						// The rows are copied into an Object list because the adapter's SetData
						// takes ArrayList<Object>.
						currentList.addAll(result);
						adapter.SetData(currentList);
					}
				} catch (Exception ex) {
					ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
				} finally {
					// Dismissing in finally closes the dialog even when SetData throws or the
					// result is null.
					if (pgd != null) {
						pgd.dismiss();
					}
				}
			}

		}

		/**
		 * Each column pairs a sort value with a label; the dialog stores the user's choice under
		 * "SurveyAnswers_Sort", which the next load reads.
		 */
		protected void btnSortBy_Click() {
			try {
				final JSONArray jsonColumns = new JSONArray();
				jsonColumns.put(
						new JSONObject()
								.put("value", "AssetName")
								.put("text", getString(R.string.asset)));
				jsonColumns.put(
						new JSONObject()
								.put("value", "CreatedOn")
								.put("text", getString(com.alvatix.R.string.createdOn)));
				jsonColumns.put(
						new JSONObject()
								.put("value", "DueDate")
								.put("text", getString(com.alvatix.R.string.due_date)));
				jsonColumns.put(
						new JSONObject()
								.put("value", "LocationName")
								.put("text", getString(R.string.location)));
				jsonColumns.put(
						new JSONObject()
								.put("value", "a.UpdatedOn")
								.put("text", getString(com.alvatix.R.string.updated_on)));

				((ActivityGenerics) getActivity()).LoadSortDialog(getLayoutInflater(), jsonColumns, "SurveyAnswers_Sort");
			} catch (JSONException e) {
				// Only JSONObject.put on these literal entries can throw here, and the error is
				// printed rather than published.
				e.printStackTrace();
			}
		}
	}

}
