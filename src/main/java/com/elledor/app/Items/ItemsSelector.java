/*
 * Lets the user pick one item from a paged list and returns it to the caller with a SELECTED
 * result, or opens a form to add or edit an item. Rows load in pages of limit rows through
 * AsyncTask_Items, which reads the shared offset and dbQuery fields. A new search or a refresh
 * sets offset to 0, and scrolling to the end sets it to the row count so the next page is fetched.
 * Search typing is debounced by a Timer whose task posts to the openSearchFilter handler, which
 * starts the load on the main thread. An NFC tag, a scanned barcode or a tapped row all end in
 * SelectRow, and results from the item form update the list in place.
 */
package com.elledor.app.Items;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.controls.ArrayAdapterGenerics;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.nfc.NfcTag;
import core.nfc.externaltype.GenericExternalTypeRecord;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsSelector extends ActivityGenerics
{
	/**
	 * Parameters from the caller's "JSONParams" extra. "BaseListGUID" filters the loaded items and
	 * decides how adding works, and SelectRow writes its result keys into this same object before
	 * returning it.
	 */
	private JSONObject jsonParams;
	/**
	 * Adapter position of the row being acted on. A row click, the context menu or a tag match
	 * sets it, and the UPDATED branch of onActivityResult reads it. It is reset to -1 after every
	 * activity result.
	 */
	public int selectedIndex = -1;
    /**
     * GUIDs from the caller's "AddedRecords" array; rows found here are drawn grey. Null when the
     * key is absent.
     */
    private JSONArray jsonAddedRecords = null;
	SearchView searchView;
	/**
	 * Set only by a touch scroll, so onScroll calls caused by layout or data changes do not load
	 * another page; it is cleared as soon as a page load starts.
	 */
	private boolean userScrolled = false;
	/**
	 * Page size passed to GetItems, while offset is the first row of the page, so with 30 the
	 * pages start at 0, 30, 60 and so on.
	 */
	private int limit = 30;
	private int offset = 0;
    /**
     * Current search text passed to GetItems. A change to it, or a submit, resets offset to 0.
     */
    private String dbQuery = "";

    /**
     * Debounce delay: each keystroke restarts a 1000 ms wait, so typing "pen" quickly starts one
     * load, not three.
     */
    private int tmrRefreshTimeMS = 1000;
    Timer tmrOpenSearch = null;
    /**
     * Created on the main thread together with the activity, so messages sent from the Timer's own
     * thread are handled here, where the AsyncTask can be started and can later update the list.
     */
    Handler openSearchFilter = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            try
            {
				AsyncTask_Items task = new AsyncTask_Items();
				task.execute();
                // The timer has fired and is not needed again; clearing it lets the next text
                // change create a fresh one.
                if (tmrOpenSearch != null) tmrOpenSearch.cancel();
                tmrOpenSearch = null;
            }
            catch (Exception e)
            {
                ExceptionsManager.Publish(e, getClass().getSimpleName(), "handleMessage");
            }
            return true;
        }
    });

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_selector);

		InitControls();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // Shows the up arrow, whose android.R.id.home selection finishes the activity.
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.mnu_options, menu);
            final MenuItem searchMenuItem = menu.findItem(R.id.search);

            searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String newText)
                {
                    try
                    {
                        // Only a real change of text restarts paging; a repeat callback with the
                        // same text keeps the current offset.
                        if (!dbQuery.equals(newText))
                            offset = 0;
                        dbQuery = newText;

                        // Cancelling the pending timer is what debounces, so only the last change
                        // within the delay reaches the handler.
                        if (tmrOpenSearch != null)
                        {
                            tmrOpenSearch.cancel();
                            tmrOpenSearch.purge();
                        }

                        tmrOpenSearch = new Timer();
                        tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "onQueryTextChange", false);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    try
                    {
                        // Submit always reloads from the first row, and waits out the same delay
                        // as text change.
                        offset = 0;
                        dbQuery = query;

                        if (tmrOpenSearch != null)
                        {
                            tmrOpenSearch.cancel();
                            tmrOpenSearch.purge();
                        }

                        tmrOpenSearch = new Timer();
                        tmrOpenSearch.schedule(new RefreshDataWithTimer(), tmrRefreshTimeMS);
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "onQueryTextSubmit", false);
                    }
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean queryTextFocused)
                {
                    // Leaving the search box collapses it.
                    if(!queryTextFocused)
                    {
                        searchMenuItem.collapseActionView();
                    }
                }
            });

            // Overflow submenu; the numeric ids 30, 40 and 50 are matched in
            // onOptionsItemSelected.
            SubMenu mnuMain = menu.addSubMenu(0, 0, 1, getString(R.string.menuOptions));
            mnuMain.setIcon(R.drawable.ic_action_overflow);
            mnuMain.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mnuMain.add(0, 30, 1, getString(com.alvatix.R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);

            mnuMain.add(0, 50, 10, getString(R.string.scantosearh)).setIcon(R.drawable.barcode_48_inverse);
            // Adding stays visible but disabled unless the user holds "C" permission on "ITEMS".
            mnuMain.add(0, 40, 2, getString(R.string.add_item)).setIcon(R.drawable.ic_action_new)
                    .setEnabled(Registry.GetInstance().HasPermissions("ITEMS", "C"));
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }

        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
        	// Refresh reloads the first page with the current dbQuery.
        	case 30:
        		offset = 0;

				AsyncTask_Items task = new AsyncTask_Items();
				task.execute();
				break;
			case 40:
				btnAddItem_Click();
				break;
			case 50:
				MetaSearch_Start();
				break;
            case android.R.id.home:
				this.finish();
	            break;
		    default:
		    	return super.onOptionsItemSelected(item);
		}

	    return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			AdapterView.AdapterContextMenuInfo alvMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Edit is offered only for a real row, and it is disabled without "U" permission on
			// "ITEMS".
			if (alvMenuInfo.position != -1)
			{
				menu.setHeaderTitle(getString(R.string.choose_option));
				menu.add(0, 20, 0, getString(R.string.mnu_item_edit)).setIcon(android.R.drawable.ic_menu_edit)
						.setEnabled(Registry.GetInstance().HasPermissions("ITEMS", "U"));
			}
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onCreateContextMenu");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The only entry added to this menu is edit (id 20), so the chosen item id is not
			// checked.
			if (info.position != -1)
			{
				// targetView is the row view, and its parent is checked to be the ListView so the
				// adapter can be reached.
				View v = (View) info.targetView.getParent();
				if (v == null)
					return true;
				if (v instanceof ListView)
				{
					ListView lst = (ListView) v;
					// Remembered so that an UPDATED result from the form can refresh this row.
					selectedIndex = info.position;
					beItem beItem = (beItem) lst.getAdapter().getItem(selectedIndex);

					JSONObject jsonParam = new JSONObject();
					jsonParam.put("ItemGUID", beItem.GUID);

					Intent intent = new Intent(this, ItemsForm.class);
					intent.putExtra("JSONParams", jsonParam.toString());
					startActivityForResult(intent, enumActivities.ItemsForm.getValue());
				}
			}
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "onContextItemSelected");
		}
		return true;
	}

	private void InitControls()
	{
		try
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// Without extras jsonParams stays null, and later uses of it throw and are
				// published.
				jsonParams = new JSONObject(extras.getString("JSONParams"));
                jsonAddedRecords = jsonParams.has("AddedRecords") ?
                        jsonParams.getJSONArray("AddedRecords") : null;
			}

            // Rows show title, item type name and an icon. The blue tag icon marks an item with a
            // non-empty TagUID, and the white one an item whose TagUID is empty.
            ArrayAdapterFiltered adapter = new ArrayAdapterFiltered(this, R.layout.items_listviewitem, new ArrayList<Object>())
            {
                @Override
                protected void LoadItemView(View view, Object object, int position)
                {
                    beItem item = (beItem) object;

                    TextView tbxTitle = (TextView) view.findViewById(R.id.tbxTitle);
                    if (tbxTitle != null)
                        tbxTitle.setText(item.Title);

                    TextView tbxContent = (TextView) view.findViewById(R.id.tbxContent);
                    if (tbxContent != null)
                        tbxContent.setText(item.ItemTypeName);

                    ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                    if (imgIcon != null)
                    {
                        if(item.TagUID.equals(""))
                            imgIcon.setImageResource(R.drawable.tag_white_icon);
                        else
                            imgIcon.setImageResource(R.drawable.tag_blue_icon);
                    }

                    // Records already added are shown highlighted
                    if (jsonAddedRecords != null)
                    {
                        // A result other than -1 counts as found.
                        if (JSONExists(jsonAddedRecords, item.GUID) != -1)
                        {
                            view.setBackgroundColor(getResources().getColor(
                                    android.R.color.darker_gray));
                            return;
                        }
                    }
                    // Row views are reused, so a row not in the added list must be reset to
                    // transparent or it could keep the grey of an earlier item.
                    view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }

                // Matches when the lowercased title contains the query as given. The check here is
                // case-sensitive, so a query with an uppercase letter never matches. Any
                // exception, such as a non-beItem object, counts as no match.
                protected boolean ContainsString(Object object, CharSequence query)
                {
                    boolean blnExists = false;
                    try
                    {
                        beItem item = (beItem) object;
                        if (item != null)
                        {
                            blnExists = item.FilterBy().contains(query);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    return blnExists;
                }
            };

			ListView lst = (ListView) findViewById(R.id.lst);
			lst.setAdapter(adapter);

			lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> listView, View itemView, int position, long id)
				{
				    try
                    {
                        // When viewClick.Clickable() is false the tap is ignored.
                        if (!viewClick.Clickable())
                            return;

                        selectedIndex = position;
                        beItem beItem = (beItem) listView.getAdapter().getItem(position);
                        // A tap selects the row and closes the activity through SelectRow.
                        SelectRow(beItem);
                    }
                    catch (Exception e)
                    {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "onListItemClick");
                    }
				}
			});

            lst.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // The last row is visible. Example: with 30 rows loaded, first visible 22 and
                    // 8 visible gives 30, so offset becomes 30 and rows 30 to 59 are requested.
                    // Clearing userScrolled first allows one load per touch scroll.
                    if (userScrolled && (firstVisibleItem + visibleItemCount == totalItemCount))
                    {
                        userScrolled = false;
                        offset = totalItemCount;

						AsyncTask_Items task = new AsyncTask_Items();
						task.execute();
                    }
                }
            });

            registerForContextMenu(lst);

			// The first page loads as soon as the list is wired, with offset still 0.
			AsyncTask_Items task = new AsyncTask_Items();
			task.execute();

			// Keeps the soft keyboard hidden when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setNfcDetecting(true);
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
		}
	}

	private void btnAddItem_Click()
	{
		try
		{
            // With no usable "BaseListGUID" the user picks an item type from a dialog. Otherwise
            // that GUID is sent directly as the ItemTypeGUID. If jsonParams is null this throws
            // and the exception is published.
            if (!jsonParams.has("BaseListGUID") || jsonParams.getString("BaseListGUID").equals(""))
            {
                LayoutInflater li = getLayoutInflater();
                View popupView = li.inflate(R.layout.dialog_spinner, (ViewGroup)findViewById(R.id.dialog_layout_root));
                final TextView tbxMsg = (TextView) popupView.findViewById(R.id.tbxMsg);
                final Spinner spnItems = (Spinner) popupView.findViewById(R.id.spnItems);

                tbxMsg.setText(getString(R.string.itemtype_msg_choose));
                AlertDialog.Builder builder = new AlertDialog.Builder(ItemsSelector.this);
                builder.setTitle(getString(R.string.title_choose_itemtype));

                // Item types for the current company fill the spinner, loaded here on the calling
                // thread before the dialog shows.
                int CompanyID = Registry.GetInstance().GetAttributeAsInt("CompanyID");
                ArrayList<beItemType> alItemTypes = (new brItems()).GetItemTypes(CompanyID);
                final ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(ItemsSelector.this,
                        R.layout.spinner_item, new ArrayList<Object>())
                {
                    @Override
                    protected void LoadItemView(View view, Object object, int position)
                    {
                        beItemType item = (beItemType) object;

                        TextView textView = (TextView) view.findViewById(R.id.tvw_spinner_item);
                        if (textView != null)
                            textView.setText(item.Name);
                    }

                    @Override
                    protected void LoadDropDownView(View view, Object object)
                    {
                        beItemType item = (beItemType) object;

                        TextView textView = (TextView) view.findViewById(R.id.tvw_spinner_drowdown_item);
                        if (textView != null)
                            textView.setText(item.Name);
                    }
                };
                adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                spnItems.setAdapter(adapter);
                adapter.items.addAll(alItemTypes);
                adapter.notifyDataSetChanged();

                builder.setView(popupView);
                builder.setPositiveButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {
							// The dialog is kept in the shared static ActivityGenerics.alertDialog
							// set below, so it is dismissed through that field.
							ActivityGenerics.alertDialog.dismiss();
                            beItemType item = (beItemType) adapter.getItem(spnItems.getSelectedItemPosition());

                            // This local jsonParams shadows the field, so the caller's parameters
                            // are not changed here.
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("ItemTypeGUID", item.GUID);

                            Intent intent = new Intent(ItemsSelector.this, ItemsForm.class);
                            intent.putExtra("JSONParams", jsonParams.toString());
                            // The form's answer comes back in onActivityResult under the ItemsForm
                            // request code.
                            startActivityForResult(intent, enumActivities.ItemsForm.getValue());
                        }
                        catch (Exception e)
                        {
                            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onClick");
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

				// Stored in the shared static field so the button handler and readBarCode can
				// dismiss it.
				ActivityGenerics.alertDialog = builder.create();
				ActivityGenerics.alertDialog.show();
            }
			else
            {
                JSONObject jsonParams = new JSONObject();
                // this.jsonParams is the field; the new object sent to the form holds only the
                // item type GUID.
                jsonParams.put("ItemTypeGUID", this.jsonParams.getString("BaseListGUID"));

                Intent intent = new Intent(ItemsSelector.this, ItemsForm.class);
                intent.putExtra("JSONParams", jsonParams.toString());
                startActivityForResult(intent, enumActivities.ItemsForm.getValue());
            }
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "btnAddLocation_Click");
		}
	}

	protected void readTag(NfcTag tag, NdefMessage[] messages)
	{
		try
		{
			if (tag != null)
			{
				// Spaces are removed before comparing with TagUID, e.g. "04 A1 B2" becomes
				// "04A1B2".
				String tagUID = tag.UniqueID.replace(" ", "");
				// A tag with no message gets the empty-message toast, and a null tag gets the
				// non-NDEF toast.
				if (tag.Msg != null)
				{
					// Only the first record is checked. It must be an external-type record with
					// domain com.elledor.app whose UTF-8 JSON has "ent" equal to the Items
					// value. A payload without "ent" is ignored without any message.
					Object record = tag.Msg.get(0);
					if (record instanceof GenericExternalTypeRecord)
					{
						GenericExternalTypeRecord genericExternalTypeRecord = (GenericExternalTypeRecord) tag.Msg.get(0);
						if (genericExternalTypeRecord.getDomain().equals("com.elledor.app"))
						{
							try
							{
								String jsonString = new String(genericExternalTypeRecord.getData(), Charset.forName("UTF-8"));
								JSONObject jsonObject = new JSONObject(jsonString);
								if(jsonObject.has("ent"))
								{
									// The Items entity starts a search by UID; any other entity
									// only shows the unrelated-item toast.
									if((jsonObject.getInt("ent")) == enumEntities.Items.getValue())
										SearchByTagUID(tagUID);
									else
										Registry.ShowToast(getString(R.string.qrbarcode_unrelated_items), Toast.LENGTH_LONG);
								}
							}
							catch (Exception e)
							{
								// A payload that is not valid JSON is published here and is not
								// shown to the user.
								ExceptionsManager.Publish(e, getClass().getSimpleName(), "readTag_1");
							}
						}
					}
				}
				else
					Registry.ShowToast(getString(R.string.readEmptyMessage), Toast.LENGTH_LONG);
			}
			else
				Registry.ShowToast(getString(R.string.readNonNDEFMessage), Toast.LENGTH_LONG);
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "readTag");
		}
	}

	@Override
	protected void readBarCode(JSONObject json)
	{
		try
		{
			if (json != null)
			{
				// jsonElement is the inherited pending-scan request. A barcode is acted on only
				// while one is set, and only a "metasearch" request searches by the scanned "val".
				if (jsonElement != null)
				{
					if (jsonElement.getString("fty").equals("metasearch"))
					{
						SearchByTagUID(json.getString("val").replace(" ", ""));
					}
					// The request is cleared and its dialog dismissed whatever its kind, so a
					// later scan without a new request is ignored.
					jsonElement = null;
					if (alertDialog != null)
						alertDialog.dismiss();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "readBarCode");
		}
	}

	private void SearchByTagUID(String tagUID)
	{
		try
		{
			// The search covers only rows already loaded into the adapter; pages not yet fetched
			// cannot match.
			ListView lst = (ListView) findViewById(R.id.lst);
			ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
			List<Object> alItems = adapter.getAllItems();

			//Search the list's items for the tag UID
			int intSelectedIndex = -1;
			for (int i = 0; i < alItems.size(); i++)
			{
				beItem item = (beItem) alItems.get(i);
				// An exact, case-sensitive match. The first matching row wins, and setting i to
				// the size ends the loop.
				if (item.TagUID.equals(tagUID))
				{
					intSelectedIndex = i;
					i = alItems.size();
				}
			}

			// With no match the not-found toast is shown and the activity stays open.
			if (intSelectedIndex != -1)
			{
				selectedIndex = intSelectedIndex;
				SelectRow((beItem) alItems.get(intSelectedIndex));
			}
			else
				Registry.ShowToast(getString(R.string.qrbarcode_notfound_items), Toast.LENGTH_LONG);
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "SearchAssetByTagUID");
		}
	}

	protected void SelectRow(beItem beItem)
	{
		try
		{
			Intent intent = new Intent();

            // The keys are written into the caller's own parameter object, so the result carries
            // every key the caller sent plus ent, ItemGUID and ItemName.
            jsonParams.put("ent", enumEntities.Items.getValue());
            jsonParams.put("ItemGUID", beItem.GUID);
            jsonParams.put("ItemName", beItem.Name);

			intent.putExtra("JSONParams", jsonParams.toString());

			setResult(enumActivityResult.SELECTED.getValue(), intent);
			// If any step above throws, the exception is swallowed and the activity stays open.
			this.finish();
		}
		catch (Exception e) { }
	}

    /**
     * Loads one page. doInBackground asks GetItems for limit items of the BaseListGUID list,
     * starting at offset and filtered by dbQuery, and onPostExecute hands them to the list
     * adapter. On any failure null is returned and the list is left as it was.
     */
    private class AsyncTask_Items extends AsyncTask<String, String, ArrayList<beItem>>
    {
		/**
		 * The offset this task used, kept so onPostExecute decides for its own page even if offset
		 * has changed since.
		 */
		private int taskOffset = 0;

		@Override
		protected void onPreExecute() {}

		@Override
		protected ArrayList<beItem> doInBackground(String... arg0)
		{
			try
			{
				brItems brItems = new brItems();
				taskOffset = offset;
				// A missing "BaseListGUID" or a null jsonParams throws here and is published
				// below.
				return brItems.GetItems(jsonParams.getString("BaseListGUID"), limit, taskOffset, dbQuery);
			}
			catch (NullPointerException e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_1");
			}
			catch (IllegalAccessException e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_2");
			}
			catch (IllegalArgumentException e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_3");
			}
			catch (InvocationTargetException e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_4");
			}
			catch (Exception e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "doInBackground_5");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{
			try
			{
				super.onProgressUpdate(progress);
			}
			catch (Exception e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "onProgressUpdate");
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<beItem> alItems)
		{
			try
			{
				super.onPostExecute(alItems);
				if (alItems != null)
				{
					ArrayList<Object> objects = new ArrayList<>();
					objects.addAll(alItems);

					ListView lst = (ListView) findViewById(R.id.lst);
					ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
					// The second argument is true only for a load that began at row 0, such as the
					// first page after opening, a refresh or a new search, and false for an
					// appended page.
					adapter.AddData(objects, taskOffset == 0);
				}
			}
			catch (Exception e)
			{
				ExceptionsManager.Publish(e, getClass().getSimpleName(), "onPostExecute");
			}
        }
    }

    /**
     * Runs on the Timer's thread, so it only sends a message and the handler does the work on the
     * main thread.
     */
    private class RefreshDataWithTimer extends TimerTask
    {
        @Override
        public void run()
        {
            openSearchFilter.sendEmptyMessage(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
			// ItemsForm results carry the item's GUID in "JSONParams"; without extras nothing
			// changes.
			if (requestCode == enumActivities.ItemsForm.getValue())
            {
                Bundle extras = (data != null) ? data.getExtras() : null;
                if (extras != null)
                {
                    JSONObject jsonParams = new JSONObject(extras.getString("JSONParams"));

                    brItems brItems = new brItems();
                    ListView lst = (ListView) findViewById(R.id.lst);
                    if (resultCode == enumActivityResult.NEWRECORD.getValue())
                    {
                        // The new item is fetched again by GUID and added to the adapter, and the
                        // current search text is reapplied as the filter.
                        beItem beProduct = brItems.GetItem(jsonParams.getString("ItemGUID"));

                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                        adapter.AddData(beProduct);
                        adapter.getFilter().filter(searchView.getQuery());
                    }
                    else if (resultCode == enumActivityResult.UPDATED.getValue())
                    {
                        beItem beProduct = brItems.GetItem(jsonParams.getString("ItemGUID"));

                        ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                        ((beItem) adapter.getItem(selectedIndex)).CopyFrom(beProduct);
                        adapter.notifyDataSetChanged();
                        adapter.getFilter().filter(searchView.getQuery());
                    }
                }
            }
            else if (requestCode == enumActivities.SurveyForm.getValue())
            {
                // A new survey record closes this screen too, passing the survey's parameters
                // through with the same result code.
                if (resultCode == enumActivityResult.NEWRECORD.getValue())
                {
                    Intent intent = new Intent();
                    Bundle bundle = (data != null) ? data.getExtras() : null;
                    if (bundle != null)
                    {
                        JSONObject jsonParams = new JSONObject(bundle.getString("JSONParams"));
                        intent.putExtra("JSONParams", jsonParams.toString());
                    }

                    setResult(resultCode, intent);
                    finish();
                }
            }
            else if (requestCode == IntentIntegrator.REQUEST_CODE)
            {
                // For a barcode scanner result, the text with spaces removed is looked up like a
                // tag UID; a cancelled scan gives null contents and is ignored.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null)
                {
                    String tagUID = result.getContents();
                    if (tagUID != null)
                    {
                        tagUID = tagUID.replace(" ", "");
                        SearchByTagUID(tagUID);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "onActivityResult");
        }
        finally
        {
            // Runs after every result, even a failed one, so a stale row index is never reused.
            selectedIndex = -1;
        }
    }
}
