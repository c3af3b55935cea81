/*
 * Shows recent tracking rows from the local database in a filterable list and lets the user delete
 * them all or plot them on the map engine. The fragment's onCreateView builds the list adapter.
 * Every reload then starts a new AsyncTask_RawData that reads rows through brMaps on a worker
 * thread and hands them to the adapter in onPostExecute. A reload happens on resume, on each
 * GpsAgent broadcast and from menu id 30. The adapter field is the shared state: the task fills it
 * and the map action reads all its items, so the view must exist before any reload. The ignition
 * switch forwards changes to GpsAgent and saves them in shared preferences.
 */
package com.elledor.app.Maps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumEntities;
import com.elledor.app.R;

import core.controls.ArrayAdapterFiltered;
import core.exceptions.ExceptionsManager;
import core.general.ICoreMaps;
import core.general.Registry;
import core.gps.GpsAgent;
import core.maps.enumMapActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shown class body declares only the nested fragment; that fragment casts whatever activity
 * hosts it to ActivityGenerics to reach its progressDialog.
 */
public class RawData extends ActivityGenerics
{
    public static class FragmentGenerics extends Fragment 
    {
        /**
         * Created in InitControls during onCreateView and refilled by each AsyncTask_RawData;
         * onPostExecute and btnShowMarkers_Click both dereference it, so it must be set before any
         * reload finishes.
         */
        private ArrayAdapterFiltered adapter;
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are
            // not invoked, and the delete and map items never appear.
            setHasOptionsMenu(true);
        }

        @Override
        public void onResume()
        {
            super.onResume();

            try
            {
                //Do not allow screen to be locked
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Loads once right away so the list is current even if no GPS broadcast arrives
                // while the screen is shown.
                RefreshData();

                //Register receiver to update this activity GUI on GPS events
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    // The overload that takes an exported flag exists from API 33 (TIRAMISU);
                    // older releases fall to the two-argument form below.
                    getActivity().registerReceiver(broadcastReceiver, new IntentFilter(GpsAgent.BROADCAST_ACTION), Context.RECEIVER_EXPORTED);
                }
                else
                {
                    getActivity().registerReceiver(broadcastReceiver, new IntentFilter(GpsAgent.BROADCAST_ACTION));
                }
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onResume");
            }
        }

        @Override
        public void onPause()
        {
            super.onPause();

            // Undoes what onResume set up; if the receiver was never registered,
            // unregisterReceiver throws, the catch publishes it and the flag clearing after it is
            // skipped.
            try
            {
                //Unregister receiver for GPS status
                getActivity().unregisterReceiver(broadcastReceiver);

                //Set screen lock to default status
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPause");
            }
        }

        // This Broadcast Receiver is setup to listen to GPS callback events, and update the screen UI on fly
        private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
        {
            // Each GpsAgent broadcast starts a fresh AsyncTask_RawData, so every GPS event reloads
            // the whole list from the database.
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    RefreshData();
                }
                catch(Exception ex)
                {
                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onReceive");
                }
            }
        };

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            super.onCreateOptionsMenu(menu, inflater);
            try
            {
                // Expects an item with id 0 that carries a submenu to already be in the menu; if
                // it is absent, mnu is null, the next call throws and the catch publishes it
                // without adding either item.
                MenuItem mnu = menu.findItem(0);
                SubMenu subMenu = mnu.getSubMenu();
                // Ids 160 and 150 must match the cases in onOptionsItemSelected; the order values
                // 2 and 3 place delete before the map entry within the submenu.
                MenuItem mnuItem = subMenu.add(0, 160, 2, getString(R.string.btn_delete));
                mnuItem.setIcon(R.drawable.ic_action_remove);

                mnuItem = subMenu.add(0, 150, 3, getString(R.string.address_map));
                mnuItem.setIcon(R.drawable.ic_action_map);
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreateOptionsMenu", false);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            try
            {
                // Id 30 is not added by this fragment's menu code; selecting it only reloads the
                // list.
                switch (item.getItemId())
                {
                    case 30:
                        RefreshData();
                        break;
                    case 160:
                        btnDelete_Click();
                        break;
                    case 150:
                        btnShowMarkers_Click();
                        break;
                    default:
                        // Ids not handled here go to the base fragment, which decides whether they
                        // count as consumed.
                        return super.onOptionsItemSelected(item);
                }
            }
            catch(Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onOptionsItemSelected", false);
            }

            // Reached for ids 30, 160 and 150, and also when one of their handlers throws, so in
            // all those cases the selection is reported as handled.
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The false flag leaves attaching the view to the container to the fragment manager.
            View view = inflater.inflate(R.layout.rawdata, container, false);

            //Init controls
            InitControls(view);

            // Because InitControls runs before the view is returned, the adapter exists before
            // onResume triggers the first reload.
            return view;
        }

        private void InitControls(View view)
        {
            try
            {
                // The extra brace block below only limits the scope of the local gpsAgent.
                SwitchCompat swIgnition = (SwitchCompat) view.findViewById(R.id.swIgnitionStatus);
                {
                    GpsAgent gpsAgent = GpsAgent.GetInstance();
                    if (gpsAgent != null)
                    {
                        // The checked state is read from the static GpsAgent.Settings, but only
                        // when an agent instance exists; the enabled state below is applied either
                        // way.
                        swIgnition.setChecked(GpsAgent.Settings.IgnitionStatusOn);
                    };

                    swIgnition.setEnabled(GpsAgent.Settings.HasIgnition);

                    // The listener is attached after setChecked, so setting the initial value does
                    // not call onIgnitionChanged or write preferences.
                    swIgnition.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener()
                    {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            try
                            {
                                GpsAgent gpsAgent = GpsAgent.GetInstance();
                                // With no agent instance the toggle is neither forwarded nor
                                // saved, although the switch itself still shows the new position.
                                if (gpsAgent != null)
                                {
                                    gpsAgent.onIgnitionChanged(isChecked);

                                    // The change is stored under the key IgnitionStatus; apply
                                    // updates memory at once and writes to disk in the background,
                                    // so the UI thread is not blocked.
                                    SharedPreferences settings = getActivity().getSharedPreferences("Elledor", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("IgnitionStatus", isChecked);
                                    editor.apply();
                                };
                            }
                            catch(Exception ex)
                            {
                                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCheckedChanged");
                            }
                        }
                    });
                };

                // Anonymous subclass that supplies row binding (LoadItemView) and text matching
                // (ContainsString) to the filtered adapter; it starts empty until a task delivers
                // rows.
                adapter = new ArrayAdapterFiltered(getActivity(), R.layout.rawdata_listviewitem, new ArrayList<Object>())
                {
                    @Override
                    protected void LoadItemView(View view, Object item, int position)
                    {
                        try
                        {
                            // The cast holds because onPostExecute only ever fills the adapter
                            // with beRawData rows; any failure in this method is ignored and
                            // leaves the row partly filled.
                            beRawData itemData = (beRawData)item;

                            TextView tbxContent = (TextView) view.findViewById(R.id.tbxContent);
                            TextView tbxEvent = (TextView) view.findViewById(R.id.tbxEvent);
                            TextView tbxDate = (TextView) view.findViewById(R.id.tbxDate);
                            TextView tbxSpeed = (TextView) view.findViewById(R.id.tbxSpeed);
                            TextView tbxHeading = (TextView) view.findViewById(R.id.tbxHeading);
                            TextView tbxProvider = (TextView) view.findViewById(R.id.tbxProvider);

                            // Each view is null-checked, so the row layout may omit any of these
                            // fields without breaking binding.
                            if (tbxDate != null)
                            {
                                tbxDate.setText(itemData.CreatedOn);
                            }

                            if (tbxEvent != null)
                            {
                                // The event label is the name of the GpsAgent.enumGPSEvent that
                                // fromInteger returns for the stored EventID.
                                tbxEvent.setText(GpsAgent.enumGPSEvent.fromInteger(itemData.EventID).toString());
                            }

                            if (tbxContent != null)
                            {
                                tbxContent.setText(itemData.Message);
                            }

                            // For example, Speed 10 shows as "22.37 MPH"; %.2f follows the
                            // device's default locale, so the decimal separator may be a comma.
                            if (tbxSpeed != null)
                            {
                                //Speed is stored in m/s, shown in MPH
                                tbxSpeed.setText(String.format("%.2f", (itemData.Speed * 2.23694)) + " MPH");
                            }

                            if (tbxHeading != null)
                            {
                                // Two decimals followed by a letter o as the degree mark, so a
                                // heading of 90.5 shows as "90.50o".
                                tbxHeading.setText(String.format("%.2f", itemData.Heading) + "o");
                            }

                            if (tbxProvider != null)
                            {
                                // Provider 0 shows GPS and 2 shows Fused; every other value,
                                // including 1, shows Network.
                                if(itemData.Provider == 0)
                                {
                                    tbxProvider.setText("GPS");
                                }
                                else if(itemData.Provider == 2)
                                {
                                    tbxProvider.setText("Fused");
                                }
                                else
                                {
                                    tbxProvider.setText("Network");
                                }
                            }

                            // Even positions (0, 2, 4, ...) get the alternate colour. Odd rows are
                            // set to transparent explicitly because recycled row views keep
                            // whatever background they had before.
                            if (position % 2 == 0)
                                view.setBackgroundResource(com.alvatix.R.color.listitem_alternate);
                            else
                                view.setBackgroundColor(Color.TRANSPARENT);
                        }
                        catch (Exception ex)
                        {
                            //Ignore display errors
                        }
                    }

                    @Override
                    protected boolean ContainsString(Object item, CharSequence filter)
                    {
                        try
                        {
                            // Matches against the lower-cased Message through FilterBy; a null
                            // Message becomes an empty string, which only an empty filter matches.
                            return ((beRawData) item).FilterBy().contains(filter);
                        }
                        catch (Exception ex)
                        {
                            //Ignore filter errors
                        }
                        //Otherwise return that it was no match
                        return false;
                    }
                };

                //Instance raw data list view
                ListView lvw = (ListView) view.findViewById(R.id.lvw);

                //Bind adapter to list
                lvw.setAdapter(adapter);

                //Hide keyboard
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
            }
        }

        //This method will load raw tracking data from local db
        private void RefreshData()
        {
            try
            {
                // A new task is created on each call because an AsyncTask instance can run only
                // once; execute uses the default serial executor, so overlapping refreshes queue
                // rather than run together.
                new AsyncTask_RawData().execute();
            }
            catch (Exception ex)
            {
                //General error.
            }
        }

        /**
         * Shows a confirmation dialog. Only the positive button deletes every stored tracking row,
         * shows a toast and reloads the list; the negative button just closes the dialog.
         */
        private void btnDelete_Click()
        {
            try
            {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.confirm_delete_title))
                        .setMessage(getString(R.string.confirm_rawdata_delete)).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        }).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                try
                                {
                                    //Delete raw data from local DB
                                    brMaps brMaps_ = new brMaps();
                                    // The delete runs on the main thread inside the click handler.
                                    // The toast and reload happen only on a true result; an
                                    // exception ends in the empty catch and leaves the list
                                    // unchanged.
                                    if (brMaps_.DeleteRawData())
                                    {
                                        ActivityGenerics activity = (ActivityGenerics) getActivity();
                                        Registry.ShowToast(getString(R.string.rawdata_was_deleted), Toast.LENGTH_LONG);

                                        RefreshData();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    //General error.
                                }
                            }
                        }).show();
            }
            catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnDelete_Click");
            }
        }

        /**
         * Turns every adapter row with coordinates into a marker JSON object and asks the map
         * engine to paint them as markers joined by a polyline; nothing happens when no map engine
         * is returned.
         */
        private void btnShowMarkers_Click()
        {
            try
            {
                ICoreMaps map = Registry.GetInstance().GetMapPlugin().GetMapEngine();
                if (map != null)
                {
                    List<Object> markers = adapter.getAllItems();

                    JSONArray markersJSON = new JSONArray();
                    for (int idx = 0; idx < markers.size(); idx++)
                    {
                        beRawData itemData = (beRawData)markers.get(idx);

                        // A row with either coordinate exactly 0 is left out, so latitude 0 with
                        // longitude 10 is skipped.
                        if (itemData.Latitude != 0 && itemData.Longitude != 0)
                        {
                            JSONObject markerJSON_ = new JSONObject();

                            // Uses the same conversion as the list rows: Speed 10 and Heading 90
                            // give "22.37 MPH, 90.00o".
                            String strRawInfo = String.format("%.2f", itemData.Speed * 2.23694) +" MPH, " + String.format("%.2f", itemData.Heading) + "o";

                            markerJSON_.put("Name", GpsAgent.enumGPSEvent.fromInteger(itemData.EventID).toString());
                            markerJSON_.put("Latitude", itemData.Latitude);
                            markerJSON_.put("Longitude", itemData.Longitude);
                            markerJSON_.put("FullAddress", "");
                            markerJSON_.put("AddData", strRawInfo);
                            markerJSON_.put("Entity", enumEntities.TrackingHistory.getValue());
                            // The numeric row ID links each marker back to its tracking record,
                            // tagged with the TrackingHistory entity value.
                            markerJSON_.put("EntityGUID", itemData.ID);
                            markerJSON_.put("EventID", itemData.EventID);

                            markersJSON.put(markerJSON_);
                        }
                    }

                    // No request is sent when the list is empty or every row had a zero
                    // coordinate, so the map is left as it was.
                    if(markersJSON.length() > 0)
                    {
                        JSONObject params = new JSONObject();
                        params.put("Action", enumMapActions.PAINT_MARKERS_POLYLINE.getValue());
                        params.put("Points", markersJSON);

                        map.ShowRouteTo(params);
                    }
                }
            }
            catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "btnShowMarkers_Click");
            }
        }

        //This class loads raw tracking data in background and binds it to the list
        private class AsyncTask_RawData extends AsyncTask<String, String, ArrayList<beRawData>>
        {
            public AsyncTask_RawData()
            {
            }

            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected ArrayList<beRawData> doInBackground(String... strings)
            {
                // Stays null if the load throws, which onPostExecute treats as "keep the current
                // list".
                ArrayList<beRawData> rawHistoryData = null;

                try
                {
                    // These values go to onProgressUpdate, which only calls the base method, so
                    // they are not displayed.
                    publishProgress(
                            getString(R.string.rawdata),
                            getString(R.string.loading));

                    //Load rawdata saved on DB
                    brMaps brMaps_ = new brMaps();
                    // This runs on the worker thread, so the database query does not block the UI.
                    rawHistoryData =  brMaps_.GetRawData();
                }
                catch (NullPointerException ex)
                {
                    // The NullPointerException and IllegalArgumentException cases are caught
                    // before the general case and only publish the error; just the general case
                    // also posts a progress message.
                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_1");
                }
                catch (IllegalArgumentException ex)
                {
                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_3");
                }
                catch(Exception ex)
                {
                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground_5");
                    publishProgress("MSG", "1003");
                }

                return rawHistoryData;
            }

            @Override
            protected void onProgressUpdate(String... strings)
            {
                try
                {
                    // This calls only the base implementation; any progress values published from
                    // doInBackground end here without changing the screen.
                    super.onProgressUpdate(strings);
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
            protected void onPostExecute(ArrayList<beRawData> apiRsp)
            {
                try
                {
                    super.onPostExecute(apiRsp);

                    // A null result, from a failed load or a null cursor, leaves the adapter
                    // holding its previous rows.
                    if (apiRsp != null)
                    {
                        //Load data for display
                        ArrayList<Object> arrTmp_ = new ArrayList<Object>();
                        // The rows are copied into an Object-typed list, the same element type the
                        // adapter was built with.
                        arrTmp_.addAll(apiRsp);

                        adapter.SetData(arrTmp_);
                    }
                    else
                    {
                    }

                }
                catch (Exception ex)
                {
                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPostExecute");
                }
                finally
                {
                    try
                    {
                        // This sits in finally so the host's progress dialog is dismissed even
                        // when binding fails. The inner catch covers a detached fragment, where
                        // getActivity is null, or a host that is not an ActivityGenerics.
                        if(((ActivityGenerics)getActivity()).progressDialog != null)
                        {
                            ((ActivityGenerics)getActivity()).progressDialog.dismiss();
                        }
                    }
                    catch(Exception ex)
                    {
                        //General error
                    }
                }
            }
        }
    }
    
}
