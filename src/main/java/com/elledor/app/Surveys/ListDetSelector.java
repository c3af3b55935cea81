/*
 * Lets the user pick one row of a survey list and returns it to the caller as ListDetGUID and
 * ListDetName with a SELECTED result. The list is loaded with brSurveys from the BaseListGUID in
 * the "JSONParams" extra, and the "other" row lets the user return a typed name instead. When the
 * list is tied to an entity, OpenSelector first starts a location, asset, item, nested list or
 * user selector, and onActivityResult stores the chosen entity before any rows are queried. Rows
 * arrive in pages from AsyncTask_Items, further pages load when the user scrolls to the end, and
 * search text is debounced through a Timer and a main-thread Handler before a query runs. The
 * fields offset, dbQuery, entityGUID and jsonParams are shared by all these paths, and a group
 * filter, the edit form and the add menu item all act on the same adapter.
 */
package com.elledor.app.Surveys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Items.ItemsSelector;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.R;
import com.elledor.app.Users.UsersListSelector;

import core.controls.ArrayAdapterFiltered;
import core.controls.JSONAdapter;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every load of rows goes through AsyncTask_Items, which is started from InitControls, the refresh
 * menu item, scroll paging, the search handler and FilterListDetForm. Each run reads the shared
 * fields offset, dbQuery, limit, entityGUID and jsonParams at the moment it runs.
 */
public class ListDetSelector extends ActivityGenerics
{
	/**
	 * Position of the row last picked by a click or the context menu, with -1 meaning none.
	 * onActivityResult resets it to -1 after every result, so an UPDATED result must belong to the
	 * row chosen just before the edit form opened.
	 */
	private int selectedIndex = -1;
	/**
	 * Set from the list's "new" property on each query result. The menu is usually created before
	 * that result arrives, so onPostExecute adds the add item later if it is still missing.
	 */
	private boolean allowNew = false;
	/**
	 * Kept so that onPostExecute can add the filter and add items once the menu exists. It stays
	 * null until onCreateOptionsMenu has run, and until then those items are not added.
	 */
	private SubMenu subMenu = null;
	private JSONArray jsonGroups = null;
	/**
	 * An empty string means no group filter; otherwise only rows whose GroupValue equals this text
	 * pass ContainsString.
	 */
	private String selectedGroup = "";
	private beList list = null;
	/**
	 * True when the list is tied to an entity type other than Undefined or None. Such a list waits
	 * for an entity to be chosen before querying, and it closes when that choice is abandoned.
	 */
	private boolean LinkedList = false;
	/**
	 * Identifier and display name of the chosen entity. entityGUID is passed to every query, and
	 * when it is non-empty OpenListDetForm forwards both values to the edit form.
	 */
	private String entityGUID = "";
	private String entityName = "";
	private enumEntities entity;
	/**
	 * One more than the RecursivityLevel received, or 0 when none was sent. A selector opened for
	 * a Lists entity receives its parent's level. So a top selector at 0 opens a child at 1, and
	 * that child queries directly instead of opening a third level.
	 */
	private int recursivityLevel = 0;
	/**
	 * Parameters received in the intent. The code adds the chosen entity and the selected row to
	 * this same object and sends it back as the result.
	 */
	private JSONObject jsonParams;
	SearchView searchView;
    /**
     * Set only by a touch scroll and cleared when a page is requested. Scroll callbacks that
     * happen without the user dragging, such as when the adapter is filled, therefore fetch no
     * pages.
     */
    private boolean userScrolled = false;

	/**
	 * GUIDs of records to show with a gray background; each row is looked up with JSONExists.
	 */
	private JSONArray jsonAddedRecords = null;

	/**
	 * Page size and first row for each query. offset goes back to 0 on refresh and on new search
	 * text, and the scroll listener advances it.
	 */
	private int limit = 30;
	private int offset = 0;
	/**
	 * dbQuery is the search text passed to the query; tmrRefreshTimeMS is the delay in
	 * milliseconds after the last text change before that query runs.
	 */
	private String dbQuery = "";
	private int tmrRefreshTimeMS = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before InitControls, which looks up the list view by R.id.lst.
		setContentView(R.layout.listsdet_selector);

		InitControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getMenuInflater().inflate(R.menu.mnu_options, menu);

			// Ids used in this submenu and in onOptionsItemSelected: 30 refresh, 40 add (only when
			// the list's "new" property allows it), 50 group filter (added later in onPostExecute).
			SubMenu osubMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, 1, getString(R.string.menuOptions));
			osubMenu.setIcon(R.drawable.ic_action_overflow);
			osubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			subMenu = osubMenu;

			osubMenu.add(Menu.NONE, 30, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);

			Registry reg = Registry.GetInstance();
			if (allowNew)
				osubMenu.add(Menu.NONE, 40, 2, getString(com.alvatix.R.string.add) + " " + getTitle()).setIcon(R.drawable.ic_action_new).setEnabled(reg.HasPermissions("LISTSDET", "C"));

			// The search item comes from the inflated mnu_options menu, and its action view is the
			// SearchView that sets dbQuery.
			final MenuItem searchMenuItem = menu.findItem(R.id.search);
			searchView = (SearchView) menu.findItem(R.id.search).getActionView();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextChange(String newText)
				{
					try
					{
						// offset goes back to 0 only when the text really changed, so a repeated
						// callback with the same text keeps the current page position.
						if(!dbQuery.equals(newText))
						{
							offset = 0;
						}
						dbQuery = newText;

						// Cancelling the pending timer on every change debounces typing. If "p",
						// "pu" and "pum" are typed within two seconds, only the last timer
						// survives, and a single query for "pum" runs 2000 ms after the last key.
						if(tmrOpenSearch!=null){
							tmrOpenSearch.cancel();
							tmrOpenSearch.purge();
						}

						tmrOpenSearch = new Timer();
						// The timer fires on its own thread, so RefreshDataWithTimer only posts a
						// message and openSearchFilter starts the query task on the main thread.
						tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onQueryTextChange", false);
					}
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query)
				{
					try
					{
						// Submitting always restarts from the first page, even when the text is
						// unchanged.
						offset = 0;
						dbQuery = query;

						if(tmrOpenSearch!=null){
							tmrOpenSearch.cancel();
							tmrOpenSearch.purge();
						}

						tmrOpenSearch = new Timer();
						tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onQueryTextSubmit", false);
					}
					return true;
				}
			});

			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Losing focus collapses the search action view; any failure while collapsing
					// is ignored.
					if(!hasFocus){
						try{
							searchMenuItem.collapseActionView();
						}
						catch (Exception ex){}
					}
				}
			});
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Ids 40, 30 and 50 match the submenu items added in onCreateOptionsMenu and
		// onPostExecute. Home simply calls finish(), so the caller gets no result extras.
		if (itemId == 40)
		{
			OpenListDetForm();
		}
		else if (itemId == 30)
		{
			// Refresh runs the task with offset 0, so it passes true to AddData as a first page.
			offset = 0;
			new AsyncTask_Items().execute();
		}
		else if (itemId == 50)
		{
			btnFilter_Click();
		}
		else if (itemId == android.R.id.home)
		{
			finish();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			// Only a press with a real position, not -1, on a row of a ListView gets a menu.
			if (info.position != -1)
			{
				// get the root - as it varies based on where its added
				View parent = (View) info.targetView.getParent();
				if (parent != null && parent instanceof ListView)
				{
					ListView lst = (ListView) parent;
					selectedIndex = info.position;

					beListDet item = (beListDet) lst.getAdapter().getItem(selectedIndex);

					// Rows with an empty GUID get no edit option. The edit item is shown disabled
					// when the user lacks the LISTSDET "U" permission.
					if(!item.GUID.equals(""))
					{
						menu.setHeaderTitle(getString(R.string.choose_option));
						menu.add(0, 20, 0, getString(R.string.mnu_item_edit)).setIcon(android.R.drawable.ic_menu_edit).setEnabled(Registry.GetInstance().HasPermissions("LISTSDET", "U"));
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateContextMenu");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		try
		{
			// Only item 20 is ever added to the context menu, so the id is not checked and any
			// selection opens the edit form for the pressed row.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

			if (info.position != -1)
			{
				// get the root - as it varies based on where its added
				View parent = (View) info.targetView.getParent();
				if (parent != null && parent instanceof ListView)
				{
					ListView lst = (ListView) parent;
					// selectedIndex is kept so that an UPDATED result from ListDetForm can copy
					// the new values into this same adapter item.
					selectedIndex = info.position;

					beListDet item = (beListDet) lst.getAdapter().getItem(selectedIndex);

					// This local object hides the field, and the edit form receives only the row's
					// ListGUID and GUID.
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("ListGUID", item.ListGUID);
					jsonParams.put("GUID", item.GUID);

					Intent intentBT = new Intent(this, ListDetForm.class);
					intentBT.putExtra("JSONParams", jsonParams.toString());

					startActivityForResult(intentBT, enumActivities.ListDetForm.getValue());
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onContextItemSelected");
		}

		return true;
	}

	// ****************************************************************************
	// Forms routines
	// ****************************************************************************
	private void InitControls()
	{
		try
		{
			// init the form object
			JSONObject jsonParams = null;
			// Everything about the list comes from the "JSONParams" extra, where BaseListGUID
			// names the list to show.
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				if (extras.containsKey("JSONParams")){jsonParams = new JSONObject(extras.getString("JSONParams"));}

				this.jsonParams = jsonParams;

				// The optional AddedRecords array marks rows that LoadItemView shows with a gray
				// background.
				jsonAddedRecords = jsonParams.has("AddedRecords") ? jsonParams.getJSONArray("AddedRecords") : null;

				if(jsonParams.has("RecursivityLevel")){
					recursivityLevel = jsonParams.getInt("RecursivityLevel") + 1;
				}

				// GetList loads the list definition: its Name becomes the title, and its Entity
				// decides whether an entity must be chosen first.
				brSurveys brs = new brSurveys();
				list = brs.GetList(jsonParams.getString("BaseListGUID"));

				if(list!=null){
					setTitle(list.Name);

					if (!(list.Entity == enumEntities.Undefined || list.Entity == enumEntities.None)){
						LinkedList = true;
						entity = list.Entity;
						// OpenSelector either starts another activity or, when the entity is
						// already in the parameters, queries at once. Results are delivered on the
						// main thread after InitControls returns, so the adapter attached below is
						// in place by then.
						OpenSelector();
					}
				}
			}

			// The adapter starts empty and AsyncTask_Items fills it through AddData. The two
			// overrides decide how a row looks and whether it passes the filter.
			ArrayAdapterFiltered adapter = new ArrayAdapterFiltered
					(this, R.layout.template_listitem, new ArrayList<>())
			{
				@Override
				protected void LoadItemView(View convertView, Object elt, int position)
				{
					try
					{
						// get the view objects
						beListDet li_elt = (beListDet) elt;
						TextView tbxTitle = (TextView) convertView.findViewById(R.id.tbxTitle);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.imgIcon);

						// set controls
						if (tbxTitle != null) { tbxTitle.setText(li_elt.Name); }
						if(imageView != null)
						{
							// An empty TagUID shows the white tag icon; any other value shows the
							// blue one.
							if(li_elt.TagUID.equals("")){
								imageView.setImageResource(R.drawable.tag_white_icon);
							}
							else{
								imageView.setImageResource(R.drawable.tag_blue_icon);
							}
						}

						// Every branch sets a background, so a row view never keeps the gray set
						// for another item. A row is gray only when JSONExists finds its GUID in
						// jsonAddedRecords, that is, returns something other than -1.
						if(jsonAddedRecords != null)
						{
							if(JSONExists(jsonAddedRecords, li_elt.GUID)!=-1){
								convertView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
							}
							else{
								convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
							}
						}
						else{
							convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadItemView");
					}
				}

				@Override
				protected boolean ContainsString(Object elt, CharSequence filterString)
				{
					// A row passes when its FilterBy() text contains the filter string and, if a
					// group is selected, its GroupValue equals that group. Any exception leaves
					// the row filtered out.
					boolean contains = false;

					try
					{
						beListDet li_elt = (beListDet) elt;
						if (li_elt != null)
						{
							contains = li_elt.FilterBy().contains(filterString);

							if (contains && !selectedGroup.equals(""))
							{contains = li_elt.GroupValue.equals(selectedGroup);}
						}
					}
					catch (Exception ex) { }

					return contains;
				}
			};

			final ListView lv = (ListView) findViewById(R.id.lst);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> l, View v, int pos, long id)
				{
					try
					{
						// Clicks are ignored while viewClick.Clickable() returns false.
						if(!viewClick.Clickable()){return;} // process clicks

						selectedIndex = pos;

						beListDet li_elt = (beListDet) l.getAdapter().getItem(pos);
						// An empty GUID takes the free-name path through btnOther_Click instead of
						// returning a stored row.
						if(li_elt.GUID.equals(""))
						{
							// option other
							btnOther_Click();
						}
						else
						{
							Intent intent = new Intent();

							// The selection is written into the received parameters, so the caller
							// gets back everything it sent plus ent, ListDetGUID and ListDetName.
							ListDetSelector.this.jsonParams.put("ent", enumEntities.Lists.getValue());
							ListDetSelector.this.jsonParams.put("ListDetGUID", li_elt.GUID);
							ListDetSelector.this.jsonParams.put("ListDetName", li_elt.Name);

							intent.putExtra("JSONParams", ListDetSelector.this.jsonParams.toString());

							setResult(enumActivityResult.SELECTED.getValue(), intent);
							finish();
						}
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onListItemClick");
					}
				}
			});

			lv.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					{
						userScrolled = true;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// A page is requested when the last row is visible after a user drag. The flag
					// is cleared first, so staying at the bottom does not request the same page
					// again.
					if(userScrolled && (firstVisibleItem + visibleItemCount == totalItemCount))
					{
						userScrolled = false;
						// The next page starts after the stored rows already shown. For example, after a
						// first page of 30 rows the offset becomes 30, and with limit 30 the query
						// asks for rows 30 to 59.
						offset = totalItemCount - ((ListDetSelector.this.jsonParams != null && ListDetSelector.this.jsonParams.optBoolean("AllowOther")) ? 1 : 0);

						// Only lists without a linked entity fetch further pages here.
						if(!LinkedList)
						{
							new AsyncTask_Items().execute();
						}
					}
				}
			});

			registerForContextMenu(lv);

			// A linked list waits for the entity chosen through OpenSelector before its first
			// query; an unlinked list loads its first page now.
			if(!LinkedList)
			{
				new AsyncTask_Items().execute();
			}

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setNfcDetecting(true);
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
		}
	}

	/**
	 * Other button dialog.
	 */
	private void btnOther_Click()
	{
		try
		{
			LayoutInflater inflater = getLayoutInflater();
			final View dialogView = inflater.inflate(R.layout.dialog_requestname, (ViewGroup) findViewById(R.id.dialog_layout_root));
			TextView tbxMsg = (TextView) dialogView.findViewById(R.id.tbxMsg);
			final TextView tbxName = (TextView) dialogView.findViewById(R.id.tbxName);
			tbxMsg.setText(getString(R.string.list_requestname_msg));

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.list_requestname_title));
			builder.setView(dialogView);
			builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			// The positive button is the only way to return a typed name; Cancel just closes the
			// dialog.
			builder.setPositiveButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// The text is trimmed, so a name made only of spaces shows the
						// required-name toast instead of returning.
						String name = tbxName.getText().toString().trim();
						if(name.equals(""))
						{
							Registry.ShowToast(getString(R.string.list_requestname_req), Toast.LENGTH_LONG);
						}
						else
						{
							Intent intent = new Intent();

							// The result carries an empty ListDetGUID with the typed name, unlike
							// a stored row, which carries its GUID.
							jsonParams.put("ent", enumEntities.Lists.getValue());
							jsonParams.put("ListDetGUID", "");
							jsonParams.put("ListDetName", name);

							intent.putExtra("JSONParams", jsonParams.toString());

							setResult(enumActivityResult.SELECTED.getValue(), intent);
							alertDialog.dismiss();
							finish();
						}
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnOther_Click.setPositiveButton");
					}
				}
			});

			alertDialog = builder.create();
			alertDialog.show();
			// Dialog buttons exist only once the dialog has been shown, so Continue is looked up
			// and disabled after show().
			final Button btnContinue = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnContinue.setEnabled(false); // only allow to click when there is text
			tbxName.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Continue is enabled while the field holds any text, including spaces, which
					// the positive handler then rejects.
					if(tbxName.getText().length() > 0){ btnContinue.setEnabled(true); }
					else{ btnContinue.setEnabled(false); }
				}

				@Override
				public void afterTextChanged(Editable s) { }
			});
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnOther_Click");
		}
	}

	/**
	 * Uses list.Entity to choose the entity for a linked list. It either starts the matching
	 * selector, whose answer returns through onActivityResult, or calls FilterListDetForm directly
	 * when the received parameters already name the entity. The local jsonParams built here is
	 * what the child selector receives, while the field keeps the received parameters. Any
	 * exception is dropped silently.
	 */
	private void OpenSelector()
	{
		try
		{

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("ListGUID", list.GUID);
			jsonParams.put("BaseListGUID", list.BaseListGUID);
			jsonParams.put("RecursivityLevel", recursivityLevel);
			// AllowOther follows list.OptionalListDet; a child ListDetSelector reads it to add its
			// "other" row.
			if (list.OptionalListDet){jsonParams.put("AllowOther", true);}

			// if the entity is undefined or none, no entity subform will be asked for
			if (list.Entity == enumEntities.Assets)
			{
				// create search objects
				if (!this.jsonParams.has("LocationGUID") || this.jsonParams.getString("LocationGUID").equals(""))
				{
					// request location
					jsonParams.put("ent", enumEntities.Assets.getValue());
					jsonParams.put("AssetTypeGUID", list.BaseListGUID);

					Intent intentC = new Intent(this, LocationsSelector.class);
					intentC.putExtra("JSONParams", jsonParams.toString());
					intentC.putExtra("SelectThenReturn", true);
					intentC.putExtra("HasAsset", true);
					// The location selector is started with the AssetsSelector request code. Its
					// answer is therefore handled by the asset branch of onActivityResult, which
					// reads AssetGUID and AssetName along with the location fields.
					this.startActivityForResult(intentC, enumActivities.AssetsSelector.getValue());
				}
				else
				{
					if (!this.jsonParams.has("AssetGUID"))
					{
						// request assets belonging to the selected location
						jsonParams.put("ent", enumEntities.Assets.getValue());
						jsonParams.put("AssetTypeGUID", list.BaseListGUID);

						Intent intentC = new Intent(this, AssetsSelector.class);
						intentC.putExtra("JSONParams", jsonParams.toString());
						this.startActivityForResult(intentC, enumActivities.AssetsSelector.getValue());
					}
					else
					{
						// set asset name
						entityGUID = this.jsonParams.getString("AssetGUID");
						if (this.jsonParams.has("AssetName")){entityName = this.jsonParams.getString("AssetName");}

						// Writing the values back ensures AssetName is present, empty when it was
						// absent. It also marks the asset as the selected ListDetGUID and
						// ListDetName before the query.
						this.jsonParams.put("AssetGUID", entityGUID);
						this.jsonParams.put("AssetName", entityName);
						this.jsonParams.put("ListDetGUID", entityGUID);
						this.jsonParams.put("ListDetName", entityName);

						FilterListDetForm();
					}
				}
			}
			else if (list.Entity == enumEntities.Locations)
			{
				// create search objects
				if (!this.jsonParams.has("LocationGUID") || this.jsonParams.getString("LocationGUID").equals(""))
				{
					// request location
					jsonParams.put("ent", enumEntities.Locations.getValue());
					jsonParams.put("LocationTypeGUID", list.BaseListGUID);

					Intent intentC = new Intent(this, LocationsSelector.class);
					intentC.putExtra("JSONParams", jsonParams.toString());
					intentC.putExtra("SelectThenReturn", true);
					this.startActivityForResult(intentC, enumActivities.LocationsSelector.getValue());
				}
				else
				{
					// set location name
					entityGUID = this.jsonParams.getString("LocationGUID");
					if (this.jsonParams.has("LocationName")){entityName = this.jsonParams.getString("LocationName");}

					this.jsonParams.put("LocationGUID", entityGUID);
					this.jsonParams.put("LocationName", entityName);
					this.jsonParams.put("ListDetGUID", entityGUID);
					this.jsonParams.put("ListDetName", entityName);

					FilterListDetForm();
				}
			}
			else if(list.Entity == enumEntities.Items)
			{
				// create search objects
				jsonParams.put("ent", enumEntities.Items.getValue());
				jsonParams.put("BaseListGUID", list.BaseListGUID);

				Intent intentC = new Intent(this, ItemsSelector.class);
				intentC.putExtra("JSONParams", jsonParams.toString());
				this.startActivityForResult(intentC, enumActivities.ItemsSelector.getValue());
			}
			else if(list.Entity == enumEntities.Lists)
			{
				// At level 1 this selector was itself opened by another selector for a Lists
				// entity, so it queries its rows directly instead of opening another nested
				// selector.
				if(recursivityLevel == 1)
				{
					FilterListDetForm();
				}
				else
				{
					String locationGUID = this.jsonParams.has("LocationGUID") ? this.jsonParams.getString("LocationGUID") : "";

					// create search objects
					jsonParams.put("ent", enumEntities.Lists.getValue());
					jsonParams.put("BaseListGUID", list.BaseListGUID);
					jsonParams.put("LocationGUID", locationGUID);

					// The nested selector receives RecursivityLevel equal to this level and ends
					// up one higher. Its SELECTED answer fills ListDetGUID and ListDetName here.
					Intent intentC = new Intent(this, ListDetSelector.class);
					intentC.putExtra("JSONParams", jsonParams.toString());
					this.startActivityForResult(intentC, enumActivities.ListDetSelector.getValue());
				}
			}
			else if(list.Entity == enumEntities.User)
			{
				String locationGUID = this.jsonParams.has("LocationGUID") ? this.jsonParams.getString("LocationGUID") : "";

				// create search objects
				jsonParams.put("ent", enumEntities.UsersList.getValue());

				// The user selector answers with a numeric UserID and a first and last name, which
				// onActivityResult turns into the entity.
				Intent intentC = new Intent(this, UsersListSelector.class);
				intentC.putExtra("JSONParams", jsonParams.toString());
				this.startActivityForResult(intentC, enumActivities.UsersListSelector.getValue());
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Opens the edit form for a new row of this list, copying only the location, asset and parent
	 * values present in the received parameters. LocationGUID is copied only when it is non-empty,
	 * and any exception is dropped.
	 */
	private void OpenListDetForm()
	{
		try
		{
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("ListGUID", list.GUID);

			if (this.jsonParams.has("LocationGUID") && !this.jsonParams.getString("LocationGUID").equals(""))
			{jsonParams.put("LocationGUID", this.jsonParams.get("LocationGUID"));}
			if (this.jsonParams.has("LocationName"))
			{jsonParams.put("LocationName", this.jsonParams.get("LocationName"));}
			if (this.jsonParams.has("AssetGUID")){jsonParams.put("AssetGUID", this.jsonParams.get("AssetGUID"));}
			if (this.jsonParams.has("AssetName")){jsonParams.put("AssetName", this.jsonParams.get("AssetName"));}
			if (this.jsonParams.has("ParentGUID")){jsonParams.put("ParentGUID", this.jsonParams.get("ParentGUID"));}

			// if coming from an upper level
			if (!entityGUID.equals(""))
			{
				jsonParams.put("ListDetGUID", entityGUID);
				jsonParams.put("ListDetName", entityName);
			}

			Intent intentBT = new Intent(this, ListDetForm.class);
			intentBT.putExtra("JSONParams", jsonParams.toString());
			startActivityForResult(intentBT, enumActivities.ListDetForm.getValue());
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Btn filter click.
	 */
	private void btnFilter_Click()
	{
		// Shows a dialog listing jsonGroups. Picking a group stores its Value in selectedGroup and
		// refilters the main list, Clear resets selectedGroup to "" and refilters, and Cancel
		// leaves the filter unchanged. Nothing happens until a query result has set jsonGroups.
		try
		{
			if (jsonGroups != null)
			{
				LayoutInflater inflater = getLayoutInflater();
				final View dialogView = inflater.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout_root));
				TextView tbxMsg = (TextView) dialogView.findViewById(R.id.tbxMsg);
				final ListView lst = (ListView) dialogView.findViewById(R.id.lstItems);

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

				// set message and title
				tbxMsg.setText("");
				builder.setTitle(getString(R.string.filterby));

				// Create the list of groups to filter by
				final JSONAdapter adapter = new JSONAdapter(this, R.layout.spinner_item, jsonGroups)
				{
					@Override
					protected void LoadItemView(View convertView, JSONObject elt, int position)
					{
						try
						{
							// The group text shown is the element's Value. The same text
							// becomes selectedGroup and is compared with GroupValue.
							String item = elt.getString("Value");

							// set the controls
							TextView twItem = (TextView) convertView.findViewById(R.id.tvw_spinner_item);
							if (twItem != null){twItem.setText(item);}
						}
						catch (Exception ex)
						{
							ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadItemView");
						}
					}
				};

				lst.setAdapter(adapter);
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> l, View v, int pos, long id)
					{
						try
						{
							String filterValue = adapter.getItem(pos).getString("Value");

							selectedGroup = filterValue;

							ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) ((ListView) findViewById(R.id.lst)).getAdapter();
							// Refiltering makes ContainsString run again for every row with the
							// new selectedGroup.
							adapter.getFilter().filter("");
							adapter.notifyDataSetChanged();

							// alertDialog is assigned below before any row can be clicked, because
							// the list is visible only once the dialog is shown.
							alertDialog.dismiss();
						}
						catch (Exception ex)
						{
							ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "setOnItemClickListener");
						}
						finally
						{

						}
					}
				});

				adapter.notifyDataSetChanged();
				builder.setView(dialogView);

				// buttons
				builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

				builder.setNeutralButton(getString(R.string.btn_clear), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							selectedGroup = "";
							ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) ((ListView) findViewById(R.id.lst)).getAdapter();
							adapter.getFilter().filter("");
							adapter.notifyDataSetChanged();
						}
						catch (Exception ex) { }

						dialog.cancel();
					}
				});

				alertDialog = builder.create();
				alertDialog.show();
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Called once the entity is known. It sets the title to the list name plus the entity name, so
	 * "Pumps" and "Hall A" give "Pumps - Hall A", or to just the list name when there is no entity
	 * name. It then queries rows with the current offset and entityGUID.
	 */
	public void FilterListDetForm()
	{
		try
		{
			setTitle(list.Name + ((entityName != null && !entityName.equals("")) ? " - " + entityName : ""));
			new AsyncTask_Items().execute();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Handles answers from the edit form and from each entity selector. A selector answer other
	 * than SELECTED closes a linked selector, while a SELECTED answer stores the entity and calls
	 * FilterListDetForm.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			Bundle bundle = (data != null) ? data.getExtras() : null;
			// No extras, for example after the child was closed with Back. A linked selector has
			// nothing to show without its entity, so it closes too when an entity selector returns nothing.
			if (bundle == null)
			{
				if (LinkedList && requestCode != enumActivities.ListDetForm.getValue())
				{
					finish();
				}
			}
			else
			{
				// Edit form results change only the rows already shown; no new query runs.
				if (requestCode == enumActivities.ListDetForm.getValue())
				{
					// Update the object to reflect the updates
					JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));

					brSurveys brs = new brSurveys();
					final ListView lv = (ListView) findViewById(R.id.lst);
					// A new record is read again by the GUID the form returned and added to the
					// adapter, and the adapter filter is then reapplied with the current search
					// text.
					if (resultCode == enumActivityResult.NEWRECORD.getValue())
					{
						// requery object from db
						beListDet ldobj = brs.GetListItem(jsonParams.getString("GUID"));
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lv.getAdapter();
						adapter.AddData(ldobj);

						adapter.getFilter().filter(searchView.getQuery());
					}
					else if (resultCode == enumActivityResult.UPDATED.getValue())
					{
						// requery object from db
						beListDet ldobj = brs.GetListItem(jsonParams.getString("GUID"));
						ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lv.getAdapter();
						// The edited row is found through selectedIndex, set by the context menu,
						// and updated in place with CopyFrom, so its position in the list does not
						// change.
						beListDet ldobj_Old = (beListDet) adapter.getItem(selectedIndex);
						ldobj_Old.CopyFrom(ldobj);

						adapter.notifyDataSetChanged();
						adapter.getFilter().filter(searchView.getQuery());
					}
				}
				else if (requestCode == enumActivities.AssetsSelector.getValue())
				{
					// selected asset
					JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));

					if (resultCode == enumActivityResult.SELECTED.getValue())
					{
						// The asset answer also carries its location, which is kept in the
						// received parameters for edit forms opened later by OpenListDetForm.
						entityGUID = jsonParams.getString("AssetGUID");
						entityName = jsonParams.getString("AssetName");

						this.jsonParams.put("LocationGUID", jsonParams.getString("LocationGUID"));
						this.jsonParams.put("LocationName", jsonParams.getString("LocationName"));
						this.jsonParams.put("AssetGUID", entityGUID);
						this.jsonParams.put("AssetName", entityName);

						FilterListDetForm();
					}
					else
					{
						if(LinkedList){finish();}
					}
				}
				else if (requestCode == enumActivities.LocationsSelector.getValue())
				{
					// selected location
					JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));

					if (resultCode == enumActivityResult.SELECTED.getValue())
					{
						entityGUID = jsonParams.getString("LocationGUID");
						entityName = jsonParams.getString("LocationName");

						this.jsonParams.put("LocationGUID", entityGUID);
						this.jsonParams.put("LocationName", entityName);
						this.jsonParams.put("ListDetGUID", entityGUID);
						this.jsonParams.put("ListDetName", entityName);

						FilterListDetForm();
					}
					else
					{
						if(LinkedList){finish();}
					}
				}
				else if(requestCode == enumActivities.ItemsSelector.getValue())
				{
					JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));

					if (resultCode == enumActivityResult.SELECTED.getValue())
					{
						entityGUID = jsonParams.getString("ItemGUID");
						entityName = jsonParams.getString("ItemName");

						// ItemName is removed from the received parameters, and the item's name
						// travels as ListDetName instead.
						this.jsonParams.remove("ItemName");
						this.jsonParams.put("ListDetGUID", entityGUID);
						this.jsonParams.put("ListDetName", entityName);

						FilterListDetForm();
					}
					else
					{
						if(LinkedList){finish();}
					}
				}
				else if(requestCode == enumActivities.ListDetSelector.getValue())
				{
					JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));

					if (resultCode == enumActivityResult.SELECTED.getValue())
					{
						entityGUID = jsonParams.getString("ListDetGUID");
						entityName = jsonParams.getString("ListDetName");

						this.jsonParams.put("ListDetGUID", entityGUID);
						this.jsonParams.put("ListDetName", entityName);

						FilterListDetForm();
					}
					else
					{
						if(LinkedList){finish();}
					}
				}
				else if(requestCode == enumActivities.UsersListSelector.getValue()){
					JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));

					if (resultCode == enumActivityResult.SELECTED.getValue())
					{
						// UserID arrives as an integer and becomes a string, so UserID 42 gives
						// entityGUID "42". The name is the first and last names joined by one
						// space.
						entityGUID = String.valueOf(jsonParams.getInt("UserID"));
						entityName = jsonParams.getString("FirstName") + " " + jsonParams.getString("LastName");

						this.jsonParams.put("ListDetGUID", entityGUID);
						this.jsonParams.put("ListDetName", entityName);

						FilterListDetForm();
					}
					else {
						if (LinkedList) {
							finish();
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onActivityResult");
		}
		finally
		{
			// selectedIndex is cleared after every result, including failures, so a later result
			// never reuses an old row position.
			this.selectedIndex = -1;
		}
	}

    // ****************************************************************************
	// AsyncTasks
	// ****************************************************************************
	private class AsyncTask_Items extends AsyncTask<String, String, beList>
	{
		/**
		 * Offset this run queried, copied from the shared offset when the background work starts.
		 * onPostExecute uses this value even if the shared field changes while the query runs.
		 */
		private int taskOffset = 0;

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected beList doInBackground(String... params)
		{
			beList ret = null;

			try
			{
				// A missing LocationGUID or ParentGUID is sent as an empty string, and entityGUID
				// stays "" until an entity is chosen.
				String locationGUID = jsonParams.has("LocationGUID") ? jsonParams.getString("LocationGUID") : "";
				String parentGUID = jsonParams.has("ParentGUID") ? jsonParams.getString("ParentGUID") : "";

				brSurveys brs = new brSurveys();

				taskOffset = offset;
				// The query runs on the background thread; the adapter is touched only later, in
				// onPostExecute on the main thread.
				ret = brs.GetListItemsAndGroups(jsonParams.getString("BaseListGUID"), locationGUID, parentGUID, entityGUID, limit, taskOffset, dbQuery);

				// Only the first page gets the "other" row, so paging never repeats it.
				if(taskOffset == 0 && jsonParams.has("AllowOther") && jsonParams.getBoolean("AllowOther"))
				{
					// allow the user to enter an item not in the list
					beListDet listDet = new beListDet();
					listDet.Name = getString(R.string.list_other);
					listDet.ListGUID = jsonParams.getString("BaseListGUID");

					// The "other" entry is inserted at index 0 of the first page so it is always the
					// first row of the list.
					ret.Details.add(0, listDet);
				}
			}
			catch (NullPointerException ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_1");
			}
			catch (IllegalAccessException ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_2");
			}
			catch (IllegalArgumentException ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_3");
			}
			catch (InvocationTargetException ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_4");
			}
			catch (Exception ex)
			{
				// Any other failure is reported and also published as a progress message. If the
				// failure happens before the query returns, ret stays null and onPostExecute
				// changes nothing.
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
				publishProgress(new String[] { "MSG", "1003" });
			}

			return ret;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			try
			{
				super.onProgressUpdate(values);
			}
			catch (Exception ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onProgressUpdate");
			}
			finally
			{

			}
		}

		@Override
		protected void onPostExecute(beList result)
		{
			try
			{
				super.onPostExecute(result);
				JSONObject jsonProperties;

				if(result != null)
				{
					ArrayList<Object> items = new ArrayList<>();
					items.addAll(result.Details);

					final ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) ((ListView) findViewById(R.id.lst)).getAdapter();
					// The second argument is true only when this run queried offset 0: the first
					// load, a refresh, or a new search.
					adapter.AddData(items, taskOffset == 0);

					// An empty JSONProperties string is read as an empty object, so a missing
					// "new" property leaves allowNew false.
					jsonProperties = (result.JSONProperties.equals("")) ? new JSONObject() : new JSONObject(result.JSONProperties);

					jsonGroups = result.JSONGroups;
					// allowNew is true only when "new" is the string "1".
					allowNew = jsonProperties.has("new") ? jsonProperties.getString("new").equals("1") : false;
					if (subMenu != null)
					{
						// The filter item is added the first time a result has groups, and on that
						// same occasion the filter dialog opens right away.
						if(result.JSONGroups != null && result.JSONGroups.length()>0 && subMenu.findItem(50) == null){
							// only add the menu item if it doesn't have it yet
							subMenu.add(Menu.NONE, 50, 1, "Filter").setIcon(R.drawable.ic_action_collection);
							btnFilter_Click();
						}
						
						// The add item is added at most once, when it is missing and the list
						// allows new rows.
						if(subMenu.findItem(40) == null)
						{
							if (allowNew)
							{subMenu.add(Menu.NONE, 40, 2, getString(R.string.btn_newitem)).setIcon(R.drawable.ic_action_new).setEnabled(Registry.GetInstance().HasPermissions("LISTSDET", "C"));}
						}
					}
				}
			}
			catch (Exception ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
			}
			finally
			{

			}
		}
	}
    // ****************************************************************************
    // End of AsyncTasks
    // ****************************************************************************

	private class RefreshDataWithTimer extends TimerTask{
		/**
		 * Runs on the Timer thread, so it only sends an empty message to openSearchFilter.
		 */
		@Override
		public void run() {
			openSearchFilter.sendEmptyMessage(0);
		}
	}
	/**
	 * The pending search timer; it is null when no search query is waiting.
	 */
	Timer tmrOpenSearch = null;

	@Override
	public void onDestroy()
	{
		// Cancelling the timer and removing queued messages keeps a delayed search from starting a
		// query after the activity is destroyed.
		if(tmrOpenSearch != null){tmrOpenSearch.cancel();}
		openSearchFilter.removeMessages(0);
		super.onDestroy();
	}
	/**
	 * The Handler is created while the activity is constructed on the main thread, so it uses the
	 * main looper. The query task is therefore started there, as AsyncTask requires.
	 */
	Handler openSearchFilter = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			try{
				new ListDetSelector.AsyncTask_Items().execute();
				// After the query is launched, the timer is cancelled and cleared, so the next
				// text change starts with a fresh Timer.
				if(tmrOpenSearch != null){tmrOpenSearch.cancel();}
				tmrOpenSearch = null;
			}
			catch (Exception ex){
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "handleMessage");
			}
			return true;
		}
	});

} // end of ListDetSelector
