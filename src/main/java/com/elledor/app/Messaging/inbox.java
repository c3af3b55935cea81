/*
 * Shows the signed-in user's messages in a searchable list and opens a conversation when a row is
 * tapped. InitControls builds a filtering adapter and starts AsyncTask_Data. That task reads
 * UserID from Registry, fetches messages through brMessaging off the UI thread, and passes them to
 * the adapter while a progress dialog is shown. The options menu's refresh item reruns the task,
 * and its search view feeds the adapter's filter. A receiver for ChatAgent's message broadcast is
 * registered in onResume and unregistered in onPause. selectedIndex and the progressDialog field
 * are shared between the listeners, the task and the result handler.
 */
package com.elledor.app.Messaging;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.alvatix.R;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;

import core.chat.ChatAgent;
import core.controls.ArrayAdapterFiltered;
import core.controls.Colors;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumActivityResult;
import core.messaging.beMessage;
import core.messaging.brMessaging;
import core.messaging.enumMessagingOptions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONObject;

public class inbox extends ActivityGenerics {
    /**
     * Holds the adapter position of the row last tapped or long-pressed, and -1 when there is
     * none. onActivityResult sets it back to -1 in its finally block.
     */
    public int selectedIndex = -1;
    /**
     * Kept in a field so the query and focus listeners set up in onCreateOptionsMenu refer to the
     * same view.
     */
    SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the layout is
        // inflated with the previous theme.
        setTheme(THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        // Called after setContentView because InitControls looks up the list view by id in the
        // inflated layout.
        InitControls();
    }

    @Override
    public void onResume(){
        super.onResume();

        try {
            // From Android 13 on, registering for a non-system broadcast needs an explicit export
            // flag. RECEIVER_EXPORTED also lets broadcasts from other apps through, while older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                registerReceiver(broadcastReceiver, new IntentFilter(ChatAgent.BROADCAST_ACTION_MSG));
            else {
                registerReceiver(broadcastReceiver, new IntentFilter(ChatAgent.BROADCAST_ACTION_MSG), RECEIVER_EXPORTED);
            }
        }
        catch (Exception e){
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onResume");
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        try{
            // Paired with the registration in onResume. If that registration failed,
            // unregisterReceiver throws IllegalArgumentException, which is caught and published
            // here.
            unregisterReceiver(broadcastReceiver);
        }
        catch (Exception e){
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPause");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenuOptions;
        try {
            // getSupportActionBar returns null when the theme has no action bar. The resulting
            // exception is caught and published below.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getMenuInflater().inflate(com.elledor.app.R.menu.mnu_options, menu);
            MenuItem searchMenuItem;

            // Adds an overflow submenu that is always shown as an icon. Its REFRESH and NEW
            // children are matched by id in onOptionsItemSelected.
            subMenuOptions = menu.addSubMenu(Menu.NONE, enumMessagingOptions.SUBMENU.getValue(), 1, getString(com.elledor.app.R.string.menuOptions));
            subMenuOptions.setIcon(com.elledor.app.R.drawable.ic_action_overflow);
            subMenuOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            subMenuOptions.add(Menu.NONE, enumMessagingOptions.REFRESH.getValue(), 1, getString(R.string.refresh)).setIcon(com.alvatix.R.drawable.ic_refresh_inverse);
            subMenuOptions.add(Menu.NONE, enumMessagingOptions.NEW.getValue(), 2, getString(R.string.messaging_newMessage)).setIcon(com.elledor.app.R.drawable.ic_action_new);

            searchMenuItem = menu.findItem(com.elledor.app.R.id.search);
            // The cast succeeds only when the search item's action view is the androidx
            // SearchView. Otherwise a ClassCastException is thrown and published by the catch
            // below.
            searchView = (SearchView) menu.findItem(com.elledor.app.R.id.search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    try {
                        // Filters the list on every keystroke, and the adapter's ContainsString
                        // override decides what matches. Any exception, such as one raised before
                        // the adapter exists, is swallowed so that typing cannot crash the screen.
                        final ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) ((ListView) findViewById(com.elledor.app.R.id.lst)).getAdapter();
                        adapter.getFilter().filter(query);
                    }
                    catch (Exception e){

                    }
                    // Returning true marks the change as handled, so the SearchView takes no
                    // default action.
                    return true;
                }
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        // Submitting applies the same filter as typing, so pressing search only
                        // filters again with the full query.
                        final ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) ((ListView) findViewById(com.elledor.app.R.id.lst)).getAdapter();
                        adapter.getFilter().filter(query);
                    }
                    catch (Exception e){

                    }
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Cuando la vista de búsqueda pierde el foco, colapsa el ítem de búsqueda
                        searchMenuItem.collapseActionView();
                    }
                }
            });

        } catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreateOptionsMenu",false);

        }
        // Returns true so the menu is still shown even when setup threw partway through.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow enabled in onCreateOptionsMenu simply closes this screen.
            if (item.getItemId() == android.R.id.home) {
                this.finish();
            }
            else if (item.getItemId() == enumMessagingOptions.REFRESH.getValue()) {
                // An AsyncTask instance can be executed only once, so each refresh creates a new
                // task.
                AsyncTask_Data cTask=new AsyncTask_Data();
                cTask.execute();
            }
            else if (item.getItemId() == enumMessagingOptions.NEW.getValue()) {
                this.btnNewMessage_Click();
            }
            else {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception e){
        }
        // Returns true for the handled ids, and also when an exception was swallowed above.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            // The cast holds because the list was registered with registerForContextMenu in
            // InitControls, so list views supply AdapterContextMenuInfo.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info.position != -1) {
                menu.setHeaderTitle(getString(com.elledor.app.R.string.choose_option));
                // Adds a single delete entry whose id, DELETE, is the one compared in
                // onContextItemSelected.
                menu.add(Menu.NONE, enumMessagingOptions.DELETE.getValue(), 0, getString(com.elledor.app.R.string.mnu_item_delete)).setIcon(android.R.drawable.ic_menu_delete);

            }

        } catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onCreateContextMenu");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info.position != -1) {
                // The long-pressed row's parent is used to reach the list and its adapter. The
                // instanceof check also rejects null, so other parents are ignored.
                View view = (View) info.targetView.getParent();
                if (view != null && view instanceof ListView) {
                    ListView lst = (ListView) view;
                    selectedIndex = info.position;
                    // The position is stored in selectedIndex before the message is read from the
                    // list's adapter.
                    beMessage oBEMessage = (beMessage) lst.getAdapter().getItem(selectedIndex);
                    if (item.getItemId() == enumMessagingOptions.DELETE.getValue()) {
                    }
                }
            }
        }
        catch (Exception e) {
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onContextItemSelected");
        }
        return true;
    }

    private void InitControls(){
        try{
            Bundle extras = getIntent().getExtras();

            final Colors oColors= new Colors();
            // The adapter starts with an empty list, and AsyncTask_Data later fills it through
            // SetData.
            ArrayAdapterFiltered adapter = new ArrayAdapterFiltered(this, R.layout.inbox_listviewitem, new ArrayList()){
                @Override
                protected void LoadItemView(View view, Object oObjectSrc, int iPosition){
                    beMessage oBEMessage = (beMessage)oObjectSrc;
                    TextView tbxIcon = view.findViewById(com.elledor.app.R.id.tbxIcon);
                    TextView tbxTitle = view.findViewById(com.elledor.app.R.id.tbxTitle);
                    TextView tbxContent = view.findViewById(com.elledor.app.R.id.tbxContent);
                    TextView tbxQtty = view.findViewById(com.elledor.app.R.id.tbxQtty);
                    if (tbxTitle!=null) tbxTitle.setText(oBEMessage.FromUserName);
                    // The count badge is hidden on every row.
                    if (tbxQtty!=null) tbxQtty.setVisibility(View.GONE);
                    if (tbxIcon!=null) {
                        // The icon shows the sender's first character in upper case, so a sender
                        // named "support" gets "S". Its background is whatever
                        // oColors.GetRandomColor() returns, requested again each time the row is
                        // bound.
                        tbxIcon.setText(oBEMessage.FromUserName.substring(0, 1).toUpperCase());
                        tbxIcon.setBackgroundColor(oColors.GetRandomColor());
                    }
                    if (tbxContent!=null) {
                        // Messages longer than 60 characters show only their first 60. A
                        // 75-character message shows characters 0 to 59, while one of 60
                        // characters or fewer is shown whole.
                        if (oBEMessage.Message.length()>60) tbxContent.setText(oBEMessage.Message.substring(0,60));
                        else tbxContent.setText(oBEMessage.Message);
                    }
                }

                @Override
                protected boolean ContainsString(Object itWhere, CharSequence toSearch) {
                    boolean rstContainsString;
                    try{
                        beMessage oBEMessage = (beMessage)itWhere;
                        rstContainsString = oBEMessage == null ? false : oBEMessage.FilterBy().contains(toSearch);
                    }catch (Exception e){
                        rstContainsString = false;
                    }
                    return rstContainsString;
                }
            };
            ListView lst = (ListView) findViewById(com.elledor.app.R.id.lst);
            lst.setAdapter(adapter);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    try {
                        // The tapped position is recorded in selectedIndex before the message is
                        // read from the adapter.
                        selectedIndex = position;
                        beMessage oBE = (beMessage) adapter.getAdapter().getItem(selectedIndex);
                        Intent inbox = new Intent(inbox.this, conversation.class);
                        // Packs the message GUID, both user ids and the sender name into one JSON
                        // string, which the conversation screen receives under the "JSONParams"
                        // extra.
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("MessageGUID",oBE.GUID); //"MessageGUID":"...","ToUserID":"...","FromUserID":"...","FromUserName":"..."
                        jsonObject.put("ToUserID",oBE.ToUserID);
                        jsonObject.put("FromUserID",oBE.FromUserID);
                        jsonObject.put("FromUserName",oBE.FromUserName);
                        inbox.putExtra("JSONParams", jsonObject.toString());
                        // The request code Conversation is the value onActivityResult compares
                        // against.
                        startActivityForResult(inbox, enumActivities.Conversation.getValue());
                        finish();
                    }
                    catch (Exception e){
                        ExceptionsManager.Publish(e,this.getClass().getSimpleName(), "onListItemClick");
                    }
                }
            });
            // Turns on the long-press menu that onCreateContextMenu builds.
            registerForContextMenu(lst);

            // Starts the initial load as soon as the list is set up.
            AsyncTask_Data cTask=new AsyncTask_Data();
            cTask.execute();

            // Keeps the soft keyboard hidden when the screen opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            this.setNfcDetecting(true);
        }
        catch (Exception e){
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "InitControls");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Acts only on results from the conversation screen that carry extras. If data is
            // null, the exception is caught and published.
            if ((requestCode == enumActivities.Conversation.getValue()) && (data.getExtras() != null)) {
                brMessaging cBRMessage = new brMessaging();
                ListView lst = (ListView) this.findViewById(com.elledor.app.R.id.lst);

                if (resultCode == enumActivityResult.NEWRECORD.getValue()) {
                } else if (resultCode == enumActivityResult.UPDATED.getValue()) {
                }
            }
        }
        catch (Exception e){
            ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onActivityResult");
        }
        finally{
            // Clears the selection whatever the outcome, including when an exception was thrown.
            selectedIndex=-1;
        }

    }

    private void btnNewMessage_Click(){
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, and doInBackground fetches the
     * messages off it. onProgressUpdate retitles the dialog, and onPostExecute fills the adapter
     * and then dismisses the dialog.
     */
    private class AsyncTask_Data extends AsyncTask<String, String, ArrayList<beMessage>> {
        @Override
        protected void onPreExecute() {
            try {
                // The final true makes the dialog indeterminate, showing a spinner rather than a
                // percentage.
                progressDialog = ProgressDialog.show(inbox.this, getString(R.string.Messages), getString(com.elledor.app.R.string.loading), true);

            } catch (Exception e) {
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPreExecute");
            }
        }

        @Override
        protected ArrayList<beMessage> doInBackground(String... args) {
            try {
                // publishProgress hands these two strings to onProgressUpdate on the UI thread,
                // where the first becomes the dialog title and the second its message.
                publishProgress(getString(com.elledor.app.R.string.locations), getString(com.elledor.app.R.string.loading));
                // The user id comes from the Registry attribute "UserID" and is passed to
                // GetMessages.
                int iUserID=Registry.GetInstance().GetAttributeAsInt("UserID");
                brMessaging cBRMessaging = new brMessaging();
                return cBRMessaging.GetMessages(iUserID,false);
            } catch (NullPointerException oNPE) {
                ExceptionsManager.Publish(oNPE, this.getClass().getSimpleName(), "doInBackground_1");
            } catch (IllegalAccessException oIAE) {
                ExceptionsManager.Publish(oIAE, this.getClass().getSimpleName(), "doInBackground_2");
            } catch (IllegalArgumentException oIAE) {
                ExceptionsManager.Publish(oIAE, this.getClass().getSimpleName(), "doInBackground_3");
            } catch (InvocationTargetException oITE) {
                ExceptionsManager.Publish(oITE, this.getClass().getSimpleName(), "doInBackground_4");
            } catch (Exception e) {
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground_5");
                // Only the generic-exception path publishes the "MSG" and "1003" pair, which
                // appears as the dialog title and message.
                publishProgress("MSG", "1003");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                super.onProgressUpdate(progress);
                // Expects at least two progress values. Fewer throws an index exception, which is
                // caught and published.
                progressDialog.setTitle(progress[0]);
                progressDialog.setMessage(progress[1]);
            } catch (Exception e) {
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onProgressUpdate");
            }
        }

        @Override
        protected void onPostExecute(ArrayList<beMessage> lstMessages) {
            try {
                super.onPostExecute(lstMessages);
                if (lstMessages!=null){
                    final ArrayList<Object> lstGroup = new ArrayList<>();
                    // Copies the messages into an Object list, the form handed to the adapter's
                    // SetData.
                    lstGroup.addAll(lstMessages);
                    ListView lst = (ListView) findViewById(com.elledor.app.R.id.lst);
                    final ArrayAdapterFiltered adapter = (ArrayAdapterFiltered) lst.getAdapter();
                    adapter.SetData(lstGroup);
                    // Running the filter with an empty query pushes the newly set data to the
                    // visible rows, in place of any earlier search text.
                    adapter.getFilter().filter("");
                }
            } catch (Exception e) {
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onPostExecute");
            } finally {
                try {
                    // Dismissing in finally closes the dialog even when updating the list fails.
                    // The null check covers the case where onPreExecute could not create the
                    // dialog.
                    if (progressDialog != null) progressDialog.dismiss();
                } catch (Exception eProgress) {
                }
            }
        }
    }

    ///Messages
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Receives only while the screen is in the foreground, because onResume registers it for
        // ChatAgent.BROADCAST_ACTION_MSG and onPause unregisters it.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

}
