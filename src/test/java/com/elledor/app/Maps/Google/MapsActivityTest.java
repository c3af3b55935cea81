package com.elledor.app.Maps.Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elledor.app.AppRun;
import com.elledor.app.R;

import com.google.android.material.navigation.NavigationView;

import core.maps.enumMapActions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The Google map plug-in (NAVIGATION_PLUGIN "com.elledor.app"): drawer "navigation" opens
 * MapsActivity. Its map draws only with Google Play services on a device (getMapAsync never answers
 * here), so these follow the screen up to the map: its controls, and what it would draw.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private AppRun run;
    private ActivityController<MapsActivity> screen;
    private MapsActivity maps;

    @Before
    public void openMap() throws Exception {
        run = new AppRun();
        Map<String, Object> plugin = new LinkedHashMap<>();
        plugin.put("SettingID", "NAVIGATION_PLUGIN");
        plugin.put("CompanyID", 1L);
        plugin.put("UserID", -1L);
        plugin.put("Value", "com.elledor.app");
        plugin.put("IsDeleted", 0L);
        run.server.putRow("Settings", plugin);
        Activity home = run.signInToHome("ana", "demo123");
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigationMenu)).getMenu();
        for (int i = 0; i < drawer.size(); i++)
            if (drawer.getItem(i).getTitle().toString().equals(home.getString(R.string.navigation)))
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
        Intent toMap = shadowOf(home).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        screen = Robolectric.buildActivity(MapsActivity.class, toMap).setup();
        maps = screen.get();
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    private List<String> receiving() {
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(run.app).getRegisteredReceivers())
            if (w.broadcastReceiver.getClass().getName().startsWith(MapsActivity.class.getName())) actions.add(w.intentFilter.getAction(0));
        return actions;
    }

    /** A field the screen holds. */
    private Object held(String name) {
        try {
            java.lang.reflect.Field field = MapsActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(maps);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The action the screen holds for the map to draw (its jsonAction). */
    private JSONObject toDraw() {
        return (JSONObject) held("jsonAction");
    }

    /** The screen's own position (its lastLocation). */
    private android.location.Location ownPosition() {
        return (android.location.Location) held("lastLocation");
    }

    private ListView drawerList() {
        return maps.findViewById(R.id.left_drawer);
    }

    /** The screen: its drawer menu, the map types, the up arrow, and the tracking receiver while shown. */
    @Test
    public void theMapScreenOpensWithItsDrawerAndMapTypes() throws Exception {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawerList().getAdapter().getCount(); i++)
            items.add(((TextView) drawerList().getChildAt(i).findViewById(R.id.tbxItem)).getText().toString());
        assertEquals(List.of(maps.getString(R.string.menu_settings), maps.getString(R.string.map_mnu_clear),
                maps.getString(R.string.map_mnu_team), maps.getString(R.string.menu_calibrate)), items);
        assertEquals(4, ((Spinner) maps.findViewById(R.id.ddlMapTypes)).getAdapter().getCount());

        assertEquals(List.of("core.gps.trackingevent"), receiving());
        shadowOf(maps).clickMenuItem(android.R.id.home);
        assertTrue(shadowOf(maps).isTaskMovedToBack());
    }

    /** Connected to Play services, the screen takes the device's fixes as its own position while it is shown. */
    @Test
    public void ownPositionFollowsTheDeviceWhileShown() throws Exception {
        shadowOf(run.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager gps = maps.getSystemService(android.location.LocationManager.class);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        maps.onConnected(null);
        shadowOf(gps).simulateLocation(fix(39.8));
        AppRun.waitUntil(() -> ownPosition() != null && ownPosition().getLatitude() == 39.8);

        screen.pause().stop();
        shadowOf(gps).simulateLocation(fix(39.9));
        AppRun.waitUntil(() -> true);
        assertEquals(39.8, ownPosition().getLatitude(), 1e-9);
    }

    private static android.location.Location fix(double latitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-89.65);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Drawer "settings" opens the settings screen that the home drawer's Settings opens. */
    @Test
    public void drawerSettingsOpensTheSettingsScreen() {
        AppRun.later();
        drawerList().performItemClick(drawerList().getChildAt(0), 0, 0);
        assertEquals(core.gps.GpsSettings.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drawer "team": the team's positions from the server [GetModuleInfo TEAM_LOCATION] become the
     * PAINT_MARKERS action the map would draw, and the screen takes the team's live updates
     * (core.chat.chatagent_tracking) until it is paused.
     */
    @Test
    public void teamPositionsComeFromTheServer() throws Exception {
        AppRun.later();
        drawerList().performItemClick(drawerList().getChildAt(2), 2, 2);
        AppRun.waitUntil(() -> toDraw() != null);
        JSONObject action = toDraw();
        assertEquals(enumMapActions.PAINT_MARKERS.getValue(), action.getInt("Action"));
        JSONArray team = action.getJSONArray("Markers");
        assertEquals(2, team.length());
        assertEquals("Ana Ruiz", team.getJSONObject(0).getString("Name"));
        assertEquals(39.77, team.getJSONObject(1).getDouble("Latitude"), 1e-9);
        assertEquals(-89.68, team.getJSONObject(1).getDouble("Longitude"), 1e-9);
        assertEquals(List.of("core.gps.trackingevent", "core.chat.chatagent_tracking"), receiving());

        screen.pause();
        assertEquals(List.of(), receiving());
        assertEquals(0, maps.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
