/*
 * Shows a Google map with the device's own position plus overlays drawn on request: a single
 * marker, a set of markers, a track of markers joined by a line, team member positions, or a
 * driving route. A request is a JSON object with "Action" and "Markers". It comes from the launch
 * intent in onConnected, from the team drawer item through AsyncTask_Modules, or from the
 * info-window dialog. StartMapping stores it in jsonAction and either runs AsyncTask_Mapping or
 * defers it until onMapReady. AsyncTask_Mapping fetches a route off the UI thread when one is
 * needed, then clears layerOverlays and redraws. Location fixes and broadcasts move the
 * own-position marker, SetCamera follows it according to locationMode, and tracking broadcasts
 * move team markers found through FindLayerOverlay.
 */
package com.elledor.app.Maps.Google;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.General.enumEntities;
import com.elledor.app.Maps.beMapObject;
import com.elledor.app.Maps.brMaps;
import com.elledor.app.R;

import core.chat.ChatAgent;
import core.controls.ArrayAdapterGenerics;
import core.controls.JSONAdapter;
import core.controls.beMenuItem;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.gps.GpsAgent;
import core.gps.GpsAgent.enumGPSEvent;
import core.maps.GMapDDR;
import core.maps.enumMapActions;
import core.maps.enumMapModules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity serves as the callback target for the GoogleApiClient connection, platform location
 * fixes, map readiness, the my-location button and info-window clicks. The lifecycle sets things
 * up in stages. onCreate builds the controls. onStart connects the client, and onConnected then
 * reads the launch action and requests fixes. onResume asks for the map and registers the
 * broadcast receivers. onPause unregisters the receivers, and onStop stops the fixes and
 * disconnects.
 */
public class MapsActivity extends ActivityGenerics 
    implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, 
            GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Maps the Key of the tapped beMenuItem, as built in GetMenuItems, to an action. The adapter
     * position indexes the same list the drawer shows.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                beMenuItem menuItem = (beMenuItem)mDrawerList.getAdapter().getItem(position);

                // The calibration screen returns before closeDrawer, so the drawer is still open
                // when the user comes back.
                if(menuItem.Key.equals("accelerometer")){
                    Intent showContent = new Intent(MapsActivity.this, core.gps.CalibrationActivity.class);
                    MapsActivity.this.startActivity(showContent);
                    return;
                } else if(menuItem.Key.equals("settings")) {
                    MapsActivity.this.startActivity(new Intent(MapsActivity.this, core.gps.GpsSettings.class));
                } else if(menuItem.Key.equals("clearmap")) {
                    ClearOverlays();
                } else if(!menuItem.Key.equals("dispachingPending") && menuItem.Key.equals("team")) {
                    TeamLocation();
                }

                // Reached for every key except "accelerometer", including keys that matched
                // nothing.
                mDrawerLayout.closeDrawer(mDrawerList);
            }
            catch(Exception ex){
                // When an error is thrown here, the drawer stays open, because closeDrawer is
                // skipped.
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "selectItem");
            }
        }
    }
    
    /**
     * This builds the TEAMLOCATION marker list off the UI thread. onPostExecute stores it in
     * jsonAction as a PAINT_MARKERS action and starts that action.
     */
    private class AsyncTask_Modules extends AsyncTask<String, String, Object>{
        
        /**
         * Reads mapModule, which TeamLocation sets before execute. Only TEAMLOCATION builds a
         * result. For any other module, or on any exception, the result is null and onPostExecute
         * does nothing.
         */
        @Override
        protected Object doInBackground(String... strings) {
            Object result = null;
            try {                
                switch(mapModule){
                    case TEAMLOCATION:
                        brMaps brMaps = new brMaps();
                        // Runs on the background thread, passing the current language string
                        // resource to brMaps.
                        JSONArray datosTeam = brMaps.GetTeamLocation(getString(R.string.currentLanguage));

                        JSONArray arrJSON = new JSONArray();
                        for(int i=0; i < datosTeam.length(); i++){
                            JSONObject jsonTmp = datosTeam.getJSONObject(i);
                            Double latUser = jsonTmp.getDouble("Latitude");
                            Double lonUser = jsonTmp.getDouble("Longitude");

                            // Drops members whose latitude or longitude is exactly 0. For example,
                            // an entry at (0, -99.1) is skipped.
                            if( latUser != 0D  && lonUser != 0D){
                                JSONObject subitem = new JSONObject();
                                // LastEventCode is turned into an enumGPSEvent so that EventID
                                // holds the event's own ID. PAINT_MARKERS later passes that ID
                                // back to GetIcon to pick the pin.
                                enumGPSEvent enumGpsEvent = enumGPSEvent.fromInteger(jsonTmp.getInt("LastEventCode"));

                                // Builds the marker JSON that the drawing code and the dialogs
                                // read. ID is kept as a string for FindLayerOverlay. FullAddress
                                // is empty, so the info window hides its address line. Entity is
                                // User, so the info-window dialog offers only driving directions.
                                // EntityGUID takes the numeric ID.
                                subitem.put("ID", jsonTmp.getString("ID"));
                                subitem.put("Name", jsonTmp.getString("DisplayName"));
                                subitem.put("Latitude", latUser);
                                subitem.put("Longitude", lonUser);
                                subitem.put("FullAddress", "");
                                subitem.put("AddData", jsonTmp.getString("DisplayName"));
                                subitem.put("Entity", enumEntities.User.getValue());
                                subitem.put("EntityGUID", jsonTmp.getInt("ID"));
                                subitem.put("EventID", enumGpsEvent.getEventID());
                                arrJSON.put(subitem);
                            }
                        }

                        // The result stays null when no member has a usable position.
                        // onPostExecute then draws nothing, and the overlays already on the map
                        // stay.
                        if(arrJSON.length() > 0){
                            result = arrJSON;
                        }


                        break;
                }
            }
            catch (NullPointerException ex){
                // Each exception type is published under its own label. In every case the task
                // returns whatever result was set before the throw, which here is still null.
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_1");
            }
            catch(IllegalArgumentException ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_3");
            }
            catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5");
                publishProgress("MSG", "1003");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {                
                super.onPostExecute(result);                
                if(result != null){                    
                    switch(mapModule){
                        case TEAMLOCATION:
                            jsonAction = new JSONObject();
                            jsonAction.put("Action", enumMapActions.PAINT_MARKERS.getValue());
                            jsonAction.put("Markers", (JSONArray)result);
                            StartMapping();
                            break;
                    }
                }                    
            }
            catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute");
            }
        }
    }
    
    /**
     * Works in two phases. doInBackground does work only for DRIVING_DIRECTIONS, where it fetches
     * the route points. onPostExecute draws every action on the UI thread from jsonAction and
     * mapAction. Both phases read these fields and lastLocation at the moment they run, not when
     * execute was called.
     */
    private class AsyncTask_Mapping extends AsyncTask<String, String, Object>{
        
        @Override
        protected Object doInBackground(String... strings) {
            Object result = null;
            try {                
                GMapDDR directions = new GMapDDR();
                // Falls back to GpsAgent's best fix when this activity has had no fix yet. The
                // assignment persists, so later route origins and SetCamera use that fix too.
                if(lastLocation == null && GpsAgent.currentBestLocation != null){
                    lastLocation = GpsAgent.currentBestLocation;
                }
                // With no position at all no route is requested and the result stays null.
                // onPostExecute still clears the overlays, but then draws nothing for
                // DRIVING_DIRECTIONS.
                if(lastLocation != null){
                    LatLng currentposition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    switch(mapAction){
                        case DRIVING_DIRECTIONS:
                            // Only the first marker is used, as the destination. The origin is the
                            // current position.
                            JSONArray arrMarkers = jsonAction.getJSONArray("Markers");
                            JSONObject markerDef = arrMarkers.getJSONObject(0);
                            // getDocument asks GMapDDR for directions in "driving" mode between
                            // the two points, and getDirection turns the answer into an ordered
                            // list of route points.
                            ArrayList<LatLng> directionPoint = directions.getDirection(directions.getDocument(currentposition, new LatLng(markerDef.getDouble("Latitude"), markerDef.getDouble("Longitude")), "driving"));
                            // A 10 px green line, with the route points appended in order.
                            PolylineOptions rectLine = new PolylineOptions().width(10f).color(Color.GREEN);
                            for(int i = 0 ; i < directionPoint.size() ; i++)
                            {
                                rectLine.add(directionPoint.get(i));
                            }
                            result = rectLine;
                            break;
                    }
                }
            }
            catch (NullPointerException ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_1");
            }
            catch(IllegalArgumentException ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_3");
            }
            catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "doInBackground_5");
                publishProgress("MSG", "1003");
            }
            return result;
        }
        
        /**
         * This clears all tracked overlays before drawing, so every action replaces what the
         * previous action drew. currentLocationMarker is never added to layerOverlays, so it
         * survives.
         */
        protected void onPostExecute(Object result) {
            try {                
                super.onPostExecute(result);
                ClearOverlays();

                // Only a route starts at the current position; markers need none.
                LatLng currentposition = lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                
                switch(mapAction){
                    case DRIVING_DIRECTIONS:
                        // The result is non-null only if doInBackground had a lastLocation, so
                        // currentposition is non-null whenever this branch draws.
                        if(result != null){
                            JSONArray arrMarkers = jsonAction.getJSONArray("Markers");
                            JSONObject markerDef = arrMarkers.getJSONObject(0);

                            PolylineOptions rectLine = (PolylineOptions)result;
                            Polyline polyline = mMap.addPolyline(rectLine);
                            // The route line and the end marker are both tagged "DDR". Only the
                            // marker carries JSON, so only the marker answers info-window clicks.
                            layerOverlays.add(new beMapObject(beMapObject.enumMapObjectType.POLYLINE, polyline.getId(), polyline, "DDR", null));                   

                            double latitud = markerDef.getDouble("Latitude");
                            double longitud = markerDef.getDouble("Longitude");
                            LatLng currentposition2 = new LatLng(latitud, longitud);

                            MarkerOptions markerOptions = new MarkerOptions().title(markerDef.getString("Name"))
                                                                             .position(currentposition2)
                                                                             .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_end)));

                            Marker mrkLocation = mMap.addMarker(markerOptions);
                            layerOverlays.add(new beMapObject(beMapObject.enumMapObjectType.MARKER, mrkLocation.getId(), mrkLocation, "DDR", markerDef));

                            // The bounds cover both the origin and the destination, with 50 px of
                            // padding. Math.max(700, 500) gives a 700 ms animation.
                            builder.include(currentposition);
                            builder.include(currentposition2);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50), Math.max(700, 500), null);
                        }
                        break;
                    // Draws only the first marker, as a purple square pin. It opens that marker's
                    // info window at once and centres the camera on it at zoom 15, with no bounds
                    // fitting.
                    case PAINT_MARKER:
                        JSONArray arrMarkers2 = jsonAction.getJSONArray("Markers");
                        JSONObject markerDef2 = arrMarkers2.getJSONObject(0);
                        double latitud2 = markerDef2.getDouble("Latitude");
                        double longitud2 = markerDef2.getDouble("Longitude");
                        LatLng currentposition2 = new LatLng(latitud2, longitud2);

                        MarkerOptions markerOptions = new MarkerOptions().title(markerDef2.getString("Name"))
                                                                         .position(currentposition2)
                                                                         .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_purple)));

                        Marker mrkLocation = mMap.addMarker(markerOptions);
                        layerOverlays.add(new beMapObject(beMapObject.enumMapObjectType.MARKER, mrkLocation.getId(), mrkLocation, "MARKERS", markerDef2));

                        mrkLocation.showInfoWindow();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentposition2, 15f), null);
                        break;
                        
                    // Draws one marker for each entry. The icon is chosen in this order:
                    // SurveysAnswers entities by StatusID; otherwise entries with an EventID
                    // through GetIcon, as team members have; otherwise a purple square.
                    case PAINT_MARKERS:
                        JSONArray arrMarkers3 = jsonAction.getJSONArray("Markers");

                        for(int i = 0; i < arrMarkers3.length(); i++){
                            JSONObject markerDef3 = arrMarkers3.getJSONObject(i);
                            double latitud3 = markerDef3.getDouble("Latitude");
                            double longitud3 = markerDef3.getDouble("Longitude");
                            LatLng currentposition3 = new LatLng(latitud3, longitud3);

                            MarkerOptions markerOptions2 = new MarkerOptions().title(markerDef3.getString("Name"))
                                                                              .position(currentposition3);

                            enumEntities enumEntity = enumEntities.fromInteger(markerDef3.getInt("Entity"));
                            if(enumEntity == enumEntities.SurveysAnswers){
                                // StatusID 1 gives a red pin, 2 orange, 3 green, and any other
                                // value red.
                                int codigoEstado = markerDef3.getInt("StatusID");
                                if(codigoEstado == 1)
                                    markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_red)));
                                else if(codigoEstado == 2)
                                    markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_orange)));
                                else if(codigoEstado == 3)
                                    markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_green)));
                                else
                                    markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_red)));
                            }
                            else if(markerDef3.has("EventID")){
                                int enumGPSEventID = markerDef3.getInt("EventID");
                                enumGPSEvent gpsEvent = enumGPSEvent.fromInteger(enumGPSEventID);
                                markerOptions2.icon(GetIcon(gpsEvent));
                            }
                            else{
                                markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_purple)));
                            }

                            Marker mrkLocation2 = mMap.addMarker(markerOptions2);
                            layerOverlays.add(new beMapObject(beMapObject.enumMapObjectType.MARKER, mrkLocation2.getId(), mrkLocation2, "MARKERS", markerDef3));

                            // Every marker widens the bounds. With an empty Markers array,
                            // LatLngBounds.Builder.build throws IllegalStateException. The catch
                            // then publishes it, and the map is left cleared with no markers.
                            builder.include(currentposition3);
                        }

                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50), Math.max(700, 500), null);
                        break;

                    // The line joins only TrackingHistory entries, in array order. Other entries
                    // get a purple pin but no point on the line. For example, entries
                    // [TrackingHistory A, Locations B, TrackingHistory C] give markers A, B and C
                    // and a line from A to C.
                    case PAINT_MARKERS_POLYLINE:
                        JSONArray arrMarkers4 = jsonAction.getJSONArray("Markers");

                        PolylineOptions rectLine = new PolylineOptions().width(10f).color(Color.GREEN);

                        for(int i = 0; i < arrMarkers4.length(); i++){
                            JSONObject markerDef4 = arrMarkers4.getJSONObject(i);
                            double latitud4 = markerDef4.getDouble("Latitude");
                            double longitud4 = markerDef4.getDouble("Longitude");
                            LatLng currentposition4 = new LatLng(latitud4, longitud4);

                            MarkerOptions markerOptions3 = new MarkerOptions().title(markerDef4.getString("Name"))
                                                                              .position(currentposition4);
                            enumEntities enumEntity = enumEntities.fromInteger(markerDef4.getInt("Entity"));
                            if(enumEntity == enumEntities.TrackingHistory){
                                int enumGPSEventID = markerDef4.getInt("EventID");
                                enumGPSEvent gpsEvent = enumGPSEvent.fromInteger(enumGPSEventID);
                                markerOptions3.icon(GetIcon(gpsEvent));
                                
                                rectLine.add(currentposition4);
                            }
                            else
                                markerOptions3.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_square_purple)));

                            Marker mrkLocation3 = mMap.addMarker(markerOptions3);
                            
                            layerOverlays.add(new beMapObject(beMapObject.enumMapObjectType.MARKER, mrkLocation3.getId(), mrkLocation3, "MARKERS", markerDef4));
                            builder.include(currentposition4);
                        }

                        // The line is added even when fewer than two points were collected. It is
                        // tagged "POLYLINE" with no JSON, so info-window lookups never match it.
                        Polyline polyline = mMap.addPolyline(rectLine);
                        layerOverlays.add(new beMapObject(beMapObject.enumMapObjectType.POLYLINE, polyline.getId(), polyline, "POLYLINE", null));

                        // The camera fits all markers, including those not on the line, with 50 px
                        // padding over 700 ms.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50), Math.max(700, 500), null);
                        break;
                }
            }
            catch (Exception ex){
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onPostExecute");
            }
        }
    }
    
    /**
     * Kept static so the list-click listener built in onInfoWindowClick can dismiss the dialog it
     * belongs to.
     */
    public static AlertDialog alertDialog;
    /**
     * Set in onCreate's finally block, so it points at this activity even when layout setup threw.
     */
    public static Activity mapsActivity = null;
    /**
     * The overlay whose info window was clicked last. It is reset to null on each click before the
     * search.
     */
    public static beMapObject currentMapObject = null;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private GoogleMap mMap;   
    /**
     * The own-position marker. It is created on the first fix and moved afterwards.
     */
    private Marker currentLocationMarker = null;
    private ImageButton btnLocation;
    // 0: camera does not follow, 1: camera follows, 2: camera follows tilted
    private int locationMode = 1;
    /**
     * The latest fix. It is set by onLocationChanged or by the GpsAgent fallback in
     * AsyncTask_Mapping. RefreshCurrentLocation moves the marker but does not change this field.
     */
    private Location lastLocation = null;
    private FusedLocationProviderClient fusedLocationClient;
    private GoogleApiClient client;
    /**
     * Asks for GPS fixes about every 1000 ms. It is used by requestLocationUpdates in onConnected.
     */
    private static final LocationRequest REQUEST = new LocationRequest.Builder(1000) .build();
    /**
     * The current action: "Action" holds an enumMapActions integer and "Markers" an array of
     * marker JSON. It stays null until the launch intent or a team result supplies one.
     */
    private JSONObject jsonAction = null;
    /**
     * True when StartMapping ran before the map existed. onMapReady then replays the action.
     */
    private boolean pendingAction = false;
    private enumMapActions mapAction = null;
    /**
     * Set only by TeamLocation. It decides what AsyncTask_Modules builds and whether the tracking
     * receiver is registered in onResume and onPause.
     */
    private enumMapModules mapModule = null; 
    /**
     * Every marker and line drawn by an action, with its type, map ID, tag and JSON. ClearOverlays
     * empties it, and the lookups by marker ID and by JSON "ID" search it.
     */
    private ArrayList<beMapObject> layerOverlays = new ArrayList<beMapObject>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        setTheme(THEME);
        super.onCreate(savedInstanceState);

        try{            
            setContentView(R.layout.maps);    
            
            // Any throw from layout inflation is swallowed here. InitControls publishes its own
            // errors.
            InitControls();
        }
        catch (Exception ex) {}
        finally{
            mapsActivity = this;
        }
    }
    
    @Override
    public void onBackPressed() {
        // After the default back handling, the window is hidden and the whole task is moved behind
        // others, the same as the home item in onOptionsItemSelected.
        super.onBackPressed();
        MapsActivity.this.setVisible(false);
        moveTaskToBack(true);
    }
    
    @SuppressLint("MissingPermission")
    private void InitControls(){
        try {
            // Stores this activity in the shared Registry under "MainContext".
            Registry.GetInstance().SetAttribute("MainContext", this);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // The client connects in onStart and disconnects in onStop, and onConnected starts the
            // location updates and loads the launch action.
            client = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                                                      .addConnectionCallbacks(MapsActivity.this)
                                                      .addOnConnectionFailedListener(MapsActivity.this)
                                                      .build();

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            // Each drawer row shows the item's ResourceID icon and Name label. A row view without
            // one of these views just skips it.
            ArrayAdapterGenerics arrayAdapter = new ArrayAdapterGenerics(this, R.layout.drawer_list_item, new ArrayList<Object>()) {
                @Override
                protected void LoadItemView(View view, Object model, int position) {
                    beMenuItem itemDef = (beMenuItem)model;
                    ImageView imgView = (ImageView) view.findViewById(R.id.imgIcon);
                    TextView tbxView = (TextView) view.findViewById(R.id.tbxItem);

                    if (imgView != null) {
                        imgView.setImageResource(itemDef.ResourceID);
                    }
                    if (tbxView != null) {
                        tbxView.setText(itemDef.Name);
                    }
                }
            };

            mDrawerList.setAdapter(arrayAdapter);

            // The drawer items are built once, in GetMenuItems order.
            ArrayList<Object> arrList = new ArrayList<Object>();
            arrList.addAll(GetMenuItems());
            arrayAdapter.SetData(arrList);

            ImageButton btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
            btnDrawer.setAlpha(0.9f);
            btnDrawer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            });

            btnLocation = (ImageButton) findViewById(R.id.btnLocation);
            btnLocation.setAlpha(0.9f);
            btnLocation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap moves the mode 1 → 2 → 0 → 1. From the starting mode 1, one tap
                    // gives tilted following (2) and the next tap stops following (0).
                    if (locationMode == 2)
                        locationMode = 0;
                    else
                        locationMode = locationMode + 1;

                    switch (locationMode) {
                        case 0:
                            // Mode 0 also flattens the camera: it keeps the current target and
                            // zoom, resets tilt and bearing to 0, and animates over 700 ms.
                            btnLocation.setImageResource(R.drawable.ic_action_location_found);

                            CameraPosition.Builder builder = CameraPosition.builder();
                            builder.target(mMap.getCameraPosition().target);
                            builder.tilt(0);
                            builder.zoom(mMap.getCameraPosition().zoom);
                            builder.bearing(0);
                            CameraPosition mCameraPosition = builder.build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), Math.max(700, 500), null);
                            break;

                        // Modes 1 and 2 only change the icon. The camera moves on the next fix
                        // through SetCamera.
                        case 1:
                            btnLocation.setImageResource(R.drawable.ic_action_location_active);
                            break;

                        case 2:
                            btnLocation.setImageResource(R.drawable.ic_action_location_bearing);
                            break;
                    }
                }
            });

            Spinner ddlMapTypes = (Spinner) findViewById(R.id.ddlMapTypes);
            ddlMapTypes.setAlpha(0.7f);

            ArrayAdapter<CharSequence> TpArrayAdapter = ArrayAdapter.createFromResource(this, R.array.layers_array, android.R.layout.simple_spinner_item);
            TpArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ddlMapTypes.setAdapter(TpArrayAdapter);

            // A selection applies the map type and saves it. If it fires before the map is ready,
            // setLayer does nothing and nothing is saved.
            ddlMapTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    String layer = (String) adapter.getItemAtPosition(position);
                    setLayer(layer, true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
        }
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {}

    @Override
    public void onConnectionSuspended(int arg0) {}
    
    /**
     * Returning false leaves the map's default my-location button handling in place.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which reads the launch action and starts GPS updates.
        client.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        client.disconnect();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {	    
        super.onPostCreate(savedInstanceState);	    
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {	    
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only enables the up arrow; no menu items are added. The home press is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();                   
            // Home hides the window and sends the task back, and the item is still passed on to
            // super.
            if (itemId == android.R.id.home) {
                MapsActivity.this.setVisible(false);
                moveTaskToBack(true);                
            }
        }
        catch (Exception ex){}
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the drawer entries in this order: settings, clear map, team, calibrate. The keys must
     * match the strings tested in DrawerItemClickListener.
     */
    private ArrayList<beMenuItem> GetMenuItems(){
        ArrayList<beMenuItem> arrItems = null;
        try {
            arrItems = new ArrayList<beMenuItem>();
            
            arrItems.add(new beMenuItem(R.drawable.btn_settings_48_inv, "settings", getString(R.string.menu_settings)));
            arrItems.add(new beMenuItem(R.drawable.ic_action_remove, "clearmap", getString(R.string.map_mnu_clear)));
            arrItems.add(new beMenuItem(R.drawable.ic_action_remove, "team", getString(R.string.map_mnu_team)));
            arrItems.add(new beMenuItem(R.drawable.btn_settings_48_inv, "accelerometer", getString(R.string.menu_calibrate)));
         }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, MapsActivity.this.getClass().getSimpleName(), "GetMenuItems");
        }
        return arrItems;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Keeps the screen on while the map is visible. onPause clears the flag.
            MapsActivity.this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            MapsActivity.this.setVisible(true);            
                        
            // Requests the map on every resume until onMapReady has stored it.
            setUpMapIfNeeded();
            
            // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
            // It pairs with the unregister in onPause.
            ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(GpsAgent.BROADCAST_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
            
            // The tracking receiver is registered only while the team module is active, which
            // matches the same condition in onPause.
            if(mapModule == enumMapModules.TEAMLOCATION){
                ContextCompat.registerReceiver(this, broadcastReceiverWebSockets, new IntentFilter(ChatAgent.BROADCAST_ACTION_TRACKING), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onResume");
        }
	        
    }
	
    @Override
    public void onPause() {
        super.onPause();
        try{
            unregisterReceiver(broadcastReceiver);    

            if(mapModule == enumMapModules.TEAMLOCATION)
                unregisterReceiver(broadcastReceiverWebSockets);
	            
	        // Undoes the keep-screen-on flag that onResume set.
	        MapsActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onPause");
        }
    }
    
    /***
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     */
   
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {            
            // Stored first, because every other step and StartMapping's deferral depend on mMap
            // being set.
            mMap = googleMap;
            mMap.setOnMyLocationButtonClickListener(this);
            
            mMap.setOnInfoWindowClickListener(this);
            
            // Insets the map's own controls and camera centring by 20 px on the left and 130 px at
            // the top.
            mMap.setPadding(20, 130, 0, 0);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()); 

            // Uses the map type saved by setLayer, defaulting to 1, normal.
            int myLayerOption = prefs.getInt("MapType", 1);            
            mMap.setMapType(myLayerOption);

            // Seeds the own-position marker from GpsAgent's best fix through onLocationChanged.
            // The copy has only latitude, longitude and accuracy, using 100 m when the source has
            // none. Having no speed, it makes SetCamera keep the current zoom and bearing.
            if(GpsAgent.currentBestLocation != null){
                Location simulatedLocation = new Location("CurrentLocation");
                simulatedLocation.setLatitude(GpsAgent.currentBestLocation.getLatitude());
                simulatedLocation.setLongitude(GpsAgent.currentBestLocation.getLongitude());

                if(GpsAgent.currentBestLocation.hasAccuracy())
                    simulatedLocation.setAccuracy(GpsAgent.currentBestLocation.getAccuracy());
                else
                    simulatedLocation.setAccuracy(100);

                this.onLocationChanged(simulatedLocation);
            }

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker arg0) {
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker arg0) {                    
                   // Returns null for markers not in layerOverlays, such as the own-position
                   // marker, so the map shows its default contents for them.
                   return GetInfoWindowContent(arg0);
                }                
            });    

            // Replays an action that StartMapping deferred because the map was not ready yet.
            if(pendingAction)
                StartMapping();
        }
        catch (Exception ex) {}
    }

    /**
     * Runs the action in jsonAction: its "Action" becomes mapAction, then AsyncTask_Mapping draws
     * it. Before onMapReady the action waits in pendingAction and onMapReady starts it.
     */
    private void StartMapping() throws Exception{
        // The "Action" value is read again on every call. A missing key throws to the caller.
        mapAction = enumMapActions.fromInteger(jsonAction.getInt("Action"));
        // Defers the action while the map is null. Otherwise the drawing task starts at once.
        pendingAction = (mMap == null);
        if(!pendingAction)
            new AsyncTask_Mapping().execute();
    }

    private void setUpMapIfNeeded() throws Exception{
        try {
            // getMapAsync is called only while mMap is null, and the map then arrives in
            // onMapReady.
            if (mMap == null) {
                ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            }
        }
        catch(Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "setUpMapIfNeeded");
        }
    }
    
    @Override
    public void onLocationChanged(Location location) {
        try {
            // Stored before any map call, so it is kept even if the map calls below throw before
            // the map is ready. Those throws are swallowed silently.
            lastLocation = location;
            LatLng currentposition = new LatLng(location.getLatitude(), location.getLongitude());

            if (currentLocationMarker == null){
                MarkerOptions markerOptions = new MarkerOptions().position(currentposition);                                                     
                // The first fix creates a plain marker, and later fixes only move it.
                currentLocationMarker = mMap.addMarker(markerOptions);
            }
            else{
                currentLocationMarker.setPosition(currentposition);
            }

            // Sets the icon and title from GpsAgent's last event, then moves the camera according
            // to locationMode.
            SetGpsInfo();
            SetCamera();
        }
        catch (Exception ex) {}
    }
    
    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        try {        
            // Without fine or coarse location permission no updates are asked for and the launch
            // action in the intent is never read.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }

            // The launch action is read on every connection. onNewIntent replaces the intent, so
            // the next reconnect after onStart uses the newest extras, and the same action runs
            // again after a stop and start.
            Intent anIntent = getIntent();
            if (anIntent != null) {
                Bundle extras = anIntent.getExtras();
                if (extras != null) {
                    // The "JSONAction" extra must be a JSON object string. If the key is missing,
                    // jsonAction becomes null and no action runs.
                    jsonAction = (extras.containsKey("JSONAction")?new JSONObject(extras.getString("JSONAction")):null);
                    if(jsonAction != null)
                        StartMapping();
                }
            }            
            // The own position and the camera follow the device's fixes until onStop.
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST, getMainExecutor(), this);
        }
        catch (Exception ex) {}
    }

    /**
     * Receives GpsAgent.BROADCAST_ACTION. Its "JSONParams" extra carries Latitude and Longitude,
     * which move the own-position marker.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
	    @Override
	    public void onReceive(Context context, Intent intent) {
            try{                
                Bundle extras = intent.getExtras(); 
                if(extras != null) {
                    JSONObject jsonTracking = (extras.containsKey("JSONParams")?new JSONObject(extras.getString("JSONParams")):null);
                    if(jsonTracking == null) 
                        return;

                    RefreshCurrentLocation(jsonTracking);
                }
            }
            catch(Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onReceive");
            }
	    }
    };
    
    private void RefreshCurrentLocation(JSONObject jsonTracking){
        try {
            double latitud = jsonTracking.getDouble("Latitude");
            double longitud = jsonTracking.getDouble("Longitude");
            // Positions with a zero latitude or longitude are ignored. An accepted position moves
            // or creates the marker and refreshes its icon, but does not touch lastLocation or the
            // camera.
            if(latitud != 0D && longitud != 0D){

                LatLng currentposition = new LatLng(latitud, longitud);

                if (currentLocationMarker == null){
                    MarkerOptions markerOptions = new MarkerOptions().position(currentposition);                                                     
                    currentLocationMarker = mMap.addMarker(markerOptions);
                }
                else{
                    currentLocationMarker.setPosition(currentposition);
                }

                SetGpsInfo();                
            }
		}
		catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "RefreshCurrentLocation");}
    }
    
    /**
     * Receives ChatAgent tracking broadcasts. Its "JSONParams" extra carries eid, lat and lng for
     * one team member.
     */
    private BroadcastReceiver broadcastReceiverWebSockets = new BroadcastReceiver() { 
	    @Override
	    public void onReceive(Context context, Intent intent) {
            try{                
                Bundle extras = intent.getExtras(); 
                if(extras != null) {
                    String stringJSON = extras.getString("JSONParams");
                    JSONObject jsonTracking = (extras.containsKey("JSONParams")?new JSONObject(stringJSON):null);
                    if(jsonTracking == null) 
                        return;

                    RefreshMarkerLocation(jsonTracking);
                }
            }
            catch(Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onReceive WebSockets");            
            }
	    }
    };
    
    private void RefreshMarkerLocation(JSONObject jsonTracking){
        try {
            // eid is compared with the "ID" of each marker's JSON, which for team markers comes
            // from AsyncTask_Modules. An unknown eid, or a marker without a map object, is
            // ignored.
            beMapObject layerOverlay = MapsActivity.this.FindLayerOverlay(beMapObject.enumMapObjectType.MARKER, jsonTracking.getString("eid"));
            if(layerOverlay == null) return;
            if(layerOverlay.MapObject == null) return;
            
            double latitud = jsonTracking.getDouble("lat");
            double longitud = jsonTracking.getDouble("lng");
            // Zero coordinates are skipped. Only the position changes; the marker's icon and title
            // stay as drawn.
            if(latitud != 0D && longitud != 0D){

                LatLng currentposition = new LatLng(latitud, longitud);                
                ((Marker)layerOverlay.MapObject).setPosition(currentposition);
            }
		}
		catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "RefreshCurrentLocation");
        }
    }

    private void SetGpsInfo(){
        try {
            // With no GpsAgent instance the marker gets the default pin and keeps its title.
            GpsAgent gpsAgent = GpsAgent.GetInstance();
            if(gpsAgent == null){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_default)));
                return;
            }
            
            // Chooses the icon and title from the last event. STOPPED reuses the heartbeat icon
            // and title. BOOT_COMPLETED changes only the icon and keeps the previous title. Any
            // other event, including null, gets the default pin.
            enumGPSEvent enumGPSEvent = gpsAgent.lastGPSEvent;

            if(enumGPSEvent == enumGPSEvent.HEARTBEAT){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_heartbeat)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_hearBeat));
            }
            else if(enumGPSEvent == enumGPSEvent.MOVING){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_driving)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_moving));
            }
            else if(enumGPSEvent == enumGPSEvent.TURNBYTURN){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_txt)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_turnByTurn));
            }
            else if(enumGPSEvent == enumGPSEvent.TRAVEL_START){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_travelstart)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_travelStart));
            }
            else if(enumGPSEvent == enumGPSEvent.TRAVEL_STOP){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_travelstop)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_travelStop));
            }
            else if(enumGPSEvent == enumGPSEvent.IGNITION_ON){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_ignon)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_ignitionOn));
            }
            else if(enumGPSEvent == enumGPSEvent.IGNITION_OFF){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_ignoff)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_ignitionOff));
            }
            else if(enumGPSEvent == enumGPSEvent.IDLING_START){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_idlestart)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_idlingStart));
            }
            else if(enumGPSEvent == enumGPSEvent.IDLING_END){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_idlestop)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_idlingEnd));
            }
            else if(enumGPSEvent == enumGPSEvent.STOPPED){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_heartbeat)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_hearBeat));
            }
            else if(enumGPSEvent == enumGPSEvent.SPEEDING_START){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_speedingstart)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_speedingStart));
            }
            else if(enumGPSEvent == enumGPSEvent.SPEEDING_END){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_speedingend)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_speedingEnd));
            }
            else if(enumGPSEvent == enumGPSEvent.UNPLUGGED){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_unplugged)));
                currentLocationMarker.setTitle(getString(com.alvatix.R.string.event_unplugged));
            }
            else if(enumGPSEvent == enumGPSEvent.BOOT_COMPLETED){
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_bootcompleted)));
            }
            else{
                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_default)));                
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Maps an event to the same pins as SetGpsInfo, without titles. It returns null only if
     * building the icon throws.
     */
    private BitmapDescriptor GetIcon(enumGPSEvent enumGPSEvent){
        BitmapDescriptor icon = null;
        try{
            if(enumGPSEvent == enumGPSEvent.HEARTBEAT){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_heartbeat));
            }
            else if(enumGPSEvent == enumGPSEvent.MOVING){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_driving));
            }
            else if(enumGPSEvent == enumGPSEvent.TURNBYTURN){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_txt));
            }
            else if(enumGPSEvent == enumGPSEvent.TRAVEL_START){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_travelstart));
            }
            else if(enumGPSEvent == enumGPSEvent.TRAVEL_STOP){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_travelstop));
            }
            else if(enumGPSEvent == enumGPSEvent.IGNITION_ON){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_ignon));
            }
            else if(enumGPSEvent == enumGPSEvent.IGNITION_OFF){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_ignoff));
            }
            else if(enumGPSEvent == enumGPSEvent.IDLING_START){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_idlestart));
            }
            else if(enumGPSEvent == enumGPSEvent.IDLING_END){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_idlestop));
            }
            else if(enumGPSEvent == enumGPSEvent.STOPPED){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_heartbeat));
            }
            else if(enumGPSEvent == enumGPSEvent.SPEEDING_START){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_speedingstart));
            }
            else if(enumGPSEvent == enumGPSEvent.SPEEDING_END){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_speedingend));

            }
            else if(enumGPSEvent == enumGPSEvent.UNPLUGGED){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_unplugged));
            }
            else if(enumGPSEvent == enumGPSEvent.BOOT_COMPLETED){
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_bootcompleted));
            }
            else{
                icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_default));
            }
        }
        catch (Exception ex) {}
        return icon;
    }
    
    private void SetCamera(){
        try {
            // There is nothing to follow before the first fix.
            if(lastLocation == null)
                return;

            // Mode 0 leaves the camera wherever the user put it.
            if(locationMode == 0)
                return;
            else{
                LatLng currentposition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                CameraPosition.Builder builder = CameraPosition.builder();
                builder.target(currentposition);
                // Mode 2 tilts the camera to 45 degrees. Mode 1 sets no tilt here.
                if(locationMode == 2)
                    builder.tilt(45);

                if(lastLocation.hasSpeed()){
                    // Converts m/s to mph. For example, 10 m/s × 2.23694 ≈ 22.37 mph.
                    float currentSpeed = lastLocation.getSpeed() * (float)2.23694;//m/s_to_Mph

                    // Above 5 mph the bearing follows the heading and zoom steps down with speed:
                    // under 15 mph gives 18, under 25 gives 17.5, under 35 gives 16.8, and
                    // anything faster gives 16.6. Tracing 22.37 mph gives zoom 17.5.
                    if(currentSpeed > 5){
                        builder.bearing(lastLocation.getBearing());

                        if(currentSpeed < 15)
                            builder.zoom(18);
                        else if(currentSpeed < 25)
                            builder.zoom(17.5f);
                        else if(currentSpeed < 25)
                            builder.zoom(17);
                        else if(currentSpeed < 35)
                            builder.zoom(16.8f);
                        else
                            builder.zoom(16.6f);
                    }
                    else{                        
                        // At 5 mph or less the current zoom and bearing are kept, so the camera
                        // only re-centres.
                        builder.zoom(mMap.getCameraPosition().zoom);
                        builder.bearing(mMap.getCameraPosition().bearing);
                    }
                }
                else{
                    // A fix without speed, such as the copy made in onMapReady, also keeps the
                    // zoom and bearing.
                    builder.zoom(mMap.getCameraPosition().zoom);
                    builder.bearing(mMap.getCameraPosition().bearing);
                }

                CameraPosition mCameraPosition = builder.build(); 

                // Every follow step animates over 700 ms.
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), Math.max(700, 500), null);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Matches the spinner text against localized strings. The options are GoogleMap type
     * constants: 1 normal, 2 satellite, 3 terrain, 4 hybrid. Unmatched text falls back to 1.
     * Without a map nothing is applied or saved.
     */
    private void setLayer(String layer, boolean saveOption){
        if (mMap != null) {
            int option = 1;

            if (layer.equals(getString(R.string.normal)))
                option = 1;
            else if (layer.equals(getString(R.string.hybrid)))
                option = 4;
            else if (layer.equals(getString(R.string.satellite)))
                option = 2;
            else if (layer.equals(getString(R.string.terrain)))
                option = 3;

            mMap.setMapType(option);            

            if (saveOption) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()); 
                SharedPreferences.Editor edit = prefs.edit();
                // Saved under "MapType", which onMapReady reads.
                edit.putInt("MapType", option);
                edit.apply();               
            }
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent does not start an action by itself. The new extras are read the
        // next time onConnected runs.
        setIntent(intent);        
    }
    
    public void ClearOverlays() {
        try {
            // Walks backwards so that remove(i) never shifts an entry not yet visited. Each entry
            // leaves the list even when removing it from the map throws.
            for (int i = layerOverlays.size()-1; i >= 0; i--) {
                beMapObject mapObject = layerOverlays.get(i);
                try {
                    if (mapObject.MapObject != null) {
                        switch (mapObject.ObjectType) {
                            case MARKER:
                                ((Marker) mapObject.MapObject).remove();
                                break;
                            case POLYLINE:
                                ((Polyline) mapObject.MapObject).remove();
                                break;
                            default:
                                break;
                        }
                    }
                }
                catch(Exception objEx) {}
                layerOverlays.remove(i);
            }
        }
        catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ClearOverlays");
        }
    }
    
    /**
     * Searches only for markers, comparing each marker JSON's "ID" as a string with searchKey, and
     * the first match wins. Any other type, or no match, returns null.
     */
    public beMapObject FindLayerOverlay(beMapObject.enumMapObjectType mapObjectType, String searchKey) {
        beMapObject dis = null;
        try {
            if (mapObjectType == beMapObject.enumMapObjectType.MARKER) {
                for (int i = 0; i < layerOverlays.size(); i++) {
                    beMapObject mapObject = layerOverlays.get(i);
                    try {
                        // Entries whose JSON has no "ID" throw inside the inner try and are
                        // skipped.
                        if (mapObject.JSONMarker != null && mapObject.JSONMarker.getString("ID").equals(searchKey) ) {
                            dis = mapObject;
                            // Setting i to the size ends the loop right after the first match.
                            i = layerOverlays.size();
                        }
                    }
                    catch(Exception objEx) {}
                }
            }
        }
        catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "FindMapObject");
        }
        return dis;
    }
    
    public void TeamLocation()
    {
        try{
            // The tracking receiver is registered only when switching into the team module, so
            // repeated taps register it once. After that, onPause and onResume manage it.
            if(mapModule != enumMapModules.TEAMLOCATION) {
                mapModule = enumMapModules.TEAMLOCATION;
            
                ContextCompat.registerReceiver(this, broadcastReceiverWebSockets, new IntentFilter(ChatAgent.BROADCAST_ACTION_TRACKING), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            
            // Each call fetches the team positions again and redraws them, which replaces all
            // current overlays.
            new AsyncTask_Modules().execute();
        }
        catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "TeamLocation");
        }
    }

    @Override
	public void onInfoWindowClick(Marker marker) {
        try{
            // The own-position marker and lines are not matched by any overlay's marker ID, so no
            // dialog opens for them.
            currentMapObject = null;
            
            for(beMapObject mapObject : layerOverlays){
                if(mapObject.MapObjectID.equals(marker.getId())){
                    currentMapObject = mapObject;
                    break;
                }
            }
            
            if(currentMapObject != null)
            {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout_root));
                
                TextView tbxMsg = (TextView) layout.findViewById(R.id.tbxMsg);
                ListView lstItems = (ListView)layout.findViewById(R.id.lstItems);

                tbxMsg.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(inflater.getContext());
                builder.setTitle(getString(R.string.choose_option));

                // Driving directions are always offered. "Open" is added only for markers whose
                // JSON has an Entity other than User, so team markers get directions only.
                final JSONArray jsonItems = new JSONArray();

                JSONObject subitem = new JSONObject();
                subitem.put("id", "DDR");
                subitem.put("txt", "Driving Directions");
                jsonItems.put(subitem);
                
                // Every tracked marker carries JSON, because each drawing branch stores the
                // marker's definition.
                if(currentMapObject.JSONMarker.has("Entity") && currentMapObject.JSONMarker.getInt("Entity") != enumEntities.User.getValue() ){
                    subitem = new JSONObject();
                    subitem.put("id", "OPEN"); 
                    subitem.put("txt", "Open");
                    jsonItems.put(subitem);
                }
                
                JSONAdapter jsonAdapter = new JSONAdapter(inflater.getContext(), R.layout.spinner_item, jsonItems) {
                    @Override
                    protected void LoadItemView(View view, JSONObject subitem, int position) {
                        try {
                            TextView tbxItem = (TextView) view.findViewById(R.id.tvw_spinner_item);
                            if (tbxItem != null) {
                                String txt = subitem.getString("txt");						    
                                tbxItem.setText(txt);
                            }
                        }
                        catch (Exception ex) { 
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "LoadItemView");
                        }
                    }
                };

                lstItems.setAdapter(jsonAdapter);
                
                lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {                     
					@Override 
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {	
							// The position indexes jsonItems, in the same order the adapter shows
							// them.
							String cid = jsonItems.getJSONObject(position).getString("id");
							
                            if (cid.equals("DDR")) {
                                JSONArray arrMarkers = new JSONArray();
                                // The clicked marker's JSON becomes the only destination. The
                                // route then replaces every overlay and redraws that point as the
                                // end pin.
                                arrMarkers.put(currentMapObject.JSONMarker);
                                
                                // This needs jsonAction to be non-null. If it is null, the put
                                // throws into the catch and the dialog stays open.
                                jsonAction.put("Action", enumMapActions.DRIVING_DIRECTIONS.getValue());
                                jsonAction.put("Markers", arrMarkers);
                                StartMapping();
                            }
                            else if (cid.equals("OPEN")) {
                                OpenEntity(currentMapObject.JSONMarker);
                            }
                            
                            // Reached only if the chosen action did not throw.
                            alertDialog.dismiss();
						}
						catch (Exception ex) { 
                            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "setOnItemClickListener");
                        }
					}                
                });

                builder.setView(layout);

                builder.setNegativeButton(getString(R.string.btn_cancel),
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.cancel();
                                              }
                                          });

                lstItems.setEnabled(true);        
                // Stored in the static field so the list listener above can dismiss it.
                alertDialog = builder.create();
                alertDialog.show();
            }
            
        }
        catch (Exception ex) { 
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onInfoWindowClick");
        }
	} 
    
    private View GetInfoWindowContent(Marker marker){
        View myContentsView = null;
        try {
            beMapObject currentMapObject = null;
            
            for(beMapObject mapObject : layerOverlays){
                if(mapObject.MapObjectID.equals(marker.getId())){
                    currentMapObject = mapObject;
                    break;
                }
            }
            
            if (currentMapObject != null) {                
                // Inflated with no parent, since the map places it in the info-window frame.
                myContentsView = getLayoutInflater().inflate(R.layout.infowindow_general, null);
                
                TextView lblMarkerName = (TextView) myContentsView.findViewById(R.id.lblMarkerName);
                TextView lblAddress = (TextView) myContentsView.findViewById(R.id.lblAddress);
                TextView lblCoordinates = (TextView) myContentsView.findViewById(R.id.lblPosition);

                LatLng position = marker.getPosition();
                
                if(lblMarkerName != null)
                    lblMarkerName.setText(marker.getTitle());
                
                if(lblCoordinates != null){
                    // Coordinates are shown with six decimals. For example, latitude 19.4326 shows
                    // as "19.432600".
                    lblCoordinates.setText("Lat: " + String.format("%.6f", position.latitude) + ", Lng: " + String.format("%.6f", position.longitude));
                }
                
                if(lblAddress != null){
                    if(currentMapObject.JSONMarker != null){                        
                        // FullAddress must be present. If getString throws, the catch publishes it
                        // and returns the inflated view with the address label left as inflated.
                        // An empty string, as team markers have, hides the label.
                        String FullAddress = currentMapObject.JSONMarker.getString("FullAddress");
                        
                        if(FullAddress.equals("")){
                            lblAddress.setVisibility(View.GONE);
                        }
                        else{                            
                            lblAddress.setText(FullAddress);
                            lblAddress.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        lblAddress.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GetInfoWindowContent");
        }
        
        return myContentsView;
    }
    
    private void OpenEntity(JSONObject jsonEntity){
        try{            
            Intent objIntent = null;

            // Only Locations and SurveysAnswers open a screen. Any other entity type does nothing.
            enumEntities entityType = enumEntities.fromInteger(jsonEntity.getInt("Entity"));
            
            switch(entityType){
                case Locations:
                    JSONObject joLocation = new JSONObject();

                    // EntityGUID is read with getString, which also returns numeric values as
                    // text.
                    joLocation.put("LocationGUID", jsonEntity.getString("EntityGUID") );
                    joLocation.put("LocationName", jsonEntity.getString("Name"));
                    joLocation.put("Title", jsonEntity.getString("Name") );

                    objIntent = new Intent(MapsActivity.this, com.elledor.app.Locations.Location_Tabs.class);
                    objIntent.putExtra("JSONParams", joLocation.toString());
                    // The request code comes from enumActivities for the target screen.
                    startActivityForResult(objIntent, enumActivities.Location_Tabs.getValue());
                    break;

                case SurveysAnswers:
                    JSONObject jsonAnswer = new JSONObject();
                    jsonAnswer.put("Entity", enumEntities.SurveysAnswers.getValue());
                    // The survey screen gets the entity type and the answer ID, taken from
                    // EntityGUID.
                    jsonAnswer.put("AnswerGUID", jsonEntity.getString("EntityGUID"));

                    objIntent = new Intent(MapsActivity.this, com.elledor.app.Surveys.SurveyForm.class);                        
                    objIntent.putExtra("JSONParams", jsonAnswer.toString());
                    startActivityForResult(objIntent, enumActivities.SurveyForm.getValue());

                    break;
            }
        }
        catch(Exception ex){
            ExceptionsManager.Publish(ex, MapsActivity.this.getClass().getSimpleName(), "GetInfoWindowContent");
        }
    }

}
