/*
 * Shows the current user's messages in a filterable list and lets the user store a typed reply to
 * one message. InitControls reads the message GUID from the launching intent, attaches an empty
 * adapter, wires the send button, and starts AsyncTask_Data. That task shows the shared progress
 * dialog, loads the messages off the UI thread through brMessaging, then hands them to the adapter
 * and closes the dialog. The Refresh menu item runs the same task again. btnSend_Click saves the
 * reply together with the current GPS address and the UserID from the Registry.
 */
package com.elledor.app.Messaging;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.R;
import com.elledor.app.General.ActivityGenerics;

import core.controls.ArrayAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.messaging.beMessage;
import core.messaging.brMessaging;
import core.messaging.enumMessageType;
import core.messaging.enumMessagingOptions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the current user's messages, on create and when Refresh is chosen; the reply box stores a
 * response to the message the inbox opened (JSONParams' MessageGUID).
 */
public class conversation extends ActivityGenerics 
{
	/**
	 * Reset to -1 whenever a result comes back from a started activity. Nothing in this class sets
	 * it to any other value.
	 */
	public int selectedIndex = -1;
	/**
	 * Stays empty when the intent carries no JSONParams or no MessageGUID, and is then passed to
	 * SaveResponse unchanged.
	 */
	private String messageGUID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		this.setTheme(THEME);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.conversation);
		
		InitControls();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		try
		{
			// Shows the up arrow, whose selection is handled as android.R.id.home.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// Refresh and Discard sit in an overflow submenu whose icon is always shown in the
			// action bar.
			SubMenu opts = menu.addSubMenu(Menu.NONE, enumMessagingOptions.SUBMENU.getValue(), 1, this.getString(com.elledor.app.R.string.menuOptions));
			opts.setIcon(com.elledor.app.R.drawable.ic_action_overflow);
			opts.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			opts.add(Menu.NONE, enumMessagingOptions.REFRESH.getValue(), 1, getString(R.string.refresh)).setIcon(R.drawable.ic_refresh_inverse);
			opts.add(Menu.NONE, enumMessagingOptions.DISCARD.getValue(), 1, getString(R.string.btn_discard)).setIcon(R.drawable.ic_refresh_inverse);
		}
		catch(Exception e)
		{
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
		}
	    
	    return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		try
		{
			// Home closes the activity and Refresh reloads the list with a new AsyncTask_Data.
			// Discard is consumed without any action. Any other id goes to the superclass.
			// Exceptions are swallowed, and every handled path returns true.
			if (item.getItemId() == android.R.id.home) 
				finish();
			else if(item.getItemId() == enumMessagingOptions.REFRESH.getValue())
				new AsyncTask_Data().execute();
			else if(item.getItemId() == enumMessagingOptions.DISCARD.getValue())
				{}
			else
				return super.onOptionsItemSelected(item);
		}
		catch(Exception e)
		{
		}
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		try
		{
			// Delete is offered only for a real list position, so a menu opened where no row is
			// hit gets no items.
			int pos =  ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			
			if(pos!=-1)
			{
				menu.setHeaderTitle(getString(com.elledor.app.R.string.choose_option));
				menu.add(0, enumMessagingOptions.DELETE.getValue(), 0, getString(com.elledor.app.R.string.mnu_item_delete)).setIcon(android.R.drawable.ic_menu_delete);
			}
		 }
		catch(Exception e)
		{
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreateContextMenu");
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The target row's parent is checked to be a ListView, but no action follows. The
			// method still returns true, so the selection counts as handled.
			if(info.position!=-1)
			{
				View view = (View) info.targetView.getParent();
				
				if(view!=null && view instanceof ListView)
				{
				}
			}
		}
		catch(Exception e)
		{
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onContextItemSelected");
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		selectedIndex = -1;
	}
	
	private void InitControls()
	{	
		try
		{			
			Bundle bundle = getIntent().getExtras();
			// optString returns an empty string when MessageGUID is absent, so an intent without
			// that key leaves messageGUID empty.
			if (bundle != null && bundle.containsKey("JSONParams"))
				messageGUID = new JSONObject(bundle.getString("JSONParams")).optString("MessageGUID");

			// The adapter starts with no items. AsyncTask_Data fills it later through SetData.
			ArrayAdapterFiltered adapter = new ArrayAdapterFiltered(this, R.layout.inbox_listviewitem, new ArrayList<Object>())
			{
				@Override
				protected void LoadItemView(View view, Object item, int position)
				{
					beMessage message = (beMessage) item;
					((TextView) view.findViewById(com.elledor.app.R.id.tbxTitle)).setText(message.FromUserName);
					((TextView) view.findViewById(com.elledor.app.R.id.tbxContent)).setText(message.Message);
				}

				@Override
				protected boolean ContainsString(Object item, CharSequence toSearch)
				{
					// A null item never matches the search.
					return item != null && ((beMessage) item).FilterBy().contains(toSearch);
				}
			};
			((ListView) findViewById(com.elledor.app.R.id.lst)).setAdapter(adapter);

			findViewById(R.id.imgSend).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					btnSend_Click();
				}
			});

			// The first load starts here, after the adapter is attached, because onPostExecute
			// fetches the adapter back from the ListView.
			new AsyncTask_Data().execute();
			getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setNfcDetecting(true);
		}
		catch (Exception e) 
		{
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "InitControls");
		}
	}
	
	/**
	 * Stores the typed reply as a response to the opened message, with the device's current
	 * position; it goes to the server with the next sync. An empty reply is not sent.
	 */
	private void btnSend_Click()
	{
		try
		{
			// Returns early when viewClick.Clickable() reports false.
			if (!viewClick.Clickable()) return;

			EditText tbxMessage = (EditText) findViewById(R.id.tbxMessage);
			String reply = tbxMessage.getText().toString().trim();
			// Surrounding whitespace is trimmed first, so a reply made only of spaces is also
			// ignored.
			if (reply.equals("")) return;

			// The address is null when no GpsAgent instance exists, and that null is passed on to
			// SaveResponse.
			beAddress address = GpsAgent.GetInstance() == null ? null : GpsAgent.GetInstance().GetAddress(false);
			int user = Registry.GetInstance().GetAttributeAsInt("UserID");
			// The box is cleared only when SaveResponse reports success, so the typed text is kept
			// after a failed save.
			if (new brMessaging().SaveResponse(user, messageGUID, enumMessageType.OPENMESSAGE.getValue(), reply, address))
				tbxMessage.setText("");
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "btnSend_Click");
		}
	}
	
	/**
	 * Loads the user's messages. onPreExecute, onProgressUpdate and onPostExecute run on the UI
	 * thread, while doInBackground runs on a worker thread.
	 */
	private class AsyncTask_Data extends AsyncTask<String, String, ArrayList<beMessage>>
	{
		@Override
		protected void onPreExecute() 
		{
			try
			{
				progressDialog = ProgressDialog.show(conversation.this, getString(R.string.Messages), getString(com.elledor.app.R.string.loading), true);
			}
			catch(Exception e)
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPreExecute");
			}
		}
		
		@Override
		protected ArrayList<beMessage> doInBackground(String... args) 
		{
			ArrayList<beMessage> messages =  null;
			
			try 
			{
				// The two strings become the dialog's title and message through onProgressUpdate.
				publishProgress(getString(com.elledor.app.R.string.locations), getString(com.elledor.app.R.string.loading));
				
				int user  = Registry.GetInstance().GetAttributeAsInt("UserID");
				// The list stays null if any exception is thrown. The catch blocks below differ
				// only in the label they publish.
				messages = new brMessaging().GetMessages(user, false);
			} 
			catch (NullPointerException e) 
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_1");
			} 
			catch (IllegalAccessException e) 
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_2");
			} 
			catch (IllegalArgumentException e) 
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_3");
			} 
			catch (InvocationTargetException e) 
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_4");
			}
			catch (Exception e) 
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_5");
				// Only this general catch sends these two values, which onProgressUpdate shows as
				// the dialog's title and message.
				publishProgress("MSG", "1003");
			}
			
			return messages;
		}
		
		@Override
		protected void onProgressUpdate(String... values) 
		{
			try
			{
				super.onProgressUpdate(values);
				
				// values[0] is always the title and values[1] the message, matching the
				// two-argument publishProgress calls.
				progressDialog.setTitle(values[0]);
				progressDialog.setMessage(values[1]);
			}
			catch(Exception e)
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onProgressUpdate");
			}
		}
		
		@Override
		protected void onPostExecute(ArrayList<beMessage> result) 
		{
			try
			{
				super.onPostExecute(result);
				
				// A null result from a failed load leaves the list as it was.
				if(result!=null)
				{		
					ArrayList<Object> data = new ArrayList<Object>();
					data.addAll(result);
					
					ListView lst = (ListView) findViewById(com.elledor.app.R.id.lst);					
					ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
					
					adapter.SetData(data);
					// Filtering with an empty string refreshes the visible rows after SetData
					// replaces the items.
					adapter.getFilter().filter("");
				}
			}
			catch(Exception e)
			{
				ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPostExecute");
			}
			finally
			{
				// Runs even when updating the adapter throws, so the progress dialog does not stay
				// on screen.
				try
				{
					if(progressDialog!=null)
						progressDialog.dismiss();
				}
				catch (Exception e2) 
				{}
			}
		}
	}
	
}
