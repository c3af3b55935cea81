package com.elledor.app.Locations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.Items.ItemsSelector;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;
import com.elledor.app.Surveys.Screens;
import com.elledor.app.Users.UsersListSelector;

import core.dataaccess.Connection;
import core.general.enumActivityResult;
import core.nfc.NfcTagScreenTest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pickers the forms open: each lists the synced records, narrows them by the search text, and returns the tapped one as SELECTED. */
@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

    @Before
    public void signIn() throws Exception {
        // A device with NFC (a tag picks a record); it is known from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    @Test
    public void pickALocation() throws Exception {
        JSONObject picked = searchAndPick(LocationsSelector.class, "{}", "Main Street");
        assertEquals("loc-main", picked.getString("LocationGUID"));
        assertEquals("Main Street Store", picked.getString("LocationName"));
    }

    @Test
    public void pickAnAssetOfTheLocation() throws Exception {
        JSONObject picked = searchAndPick(AssetsSelector.class, "{\"LocationGUID\":\"loc-main\",\"SurveyGUID\":\"sv-maint\"}", "Rooftop");
        assertEquals("as-rtu1", picked.getString("AssetGUID"));
        assertEquals("sv-maint", picked.getString("SurveyGUID"));
    }

    @Test
    public void pickAnItem() throws Exception {
        JSONObject picked = searchAndPick(ItemsSelector.class, "{\"BaseListGUID\":\"it-cons\"}", "belt");
        assertEquals("itm-belt", picked.getString("ItemGUID"));
        assertEquals("Fan belt A42", picked.getString("ItemName"));
    }

    @Test
    public void pickAUser() throws Exception {
        JSONObject picked = searchAndPick(UsersListSelector.class, "{}", "Tom");
        assertEquals(2, picked.getInt("UserID"));
        assertEquals("Lee", picked.getString("LastName"));
    }

    /** The points of interest among the users (a form's poilist field with ent 10): one user's place, and all of theirs, go on the map. */
    @Test
    public void usersOfThePointsOfInterestGoOnTheMap() throws Exception {
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(39.78);
        here.setLongitude(-89.65);
        core.gps.GpsAgent.currentBestLocation = here;
        com.elledor.app.Maps.Osmand.OsmandMapsTest.installOsmAnd();
        Activity pois = open(POISelector.class, "{\"ent\":10}", 2).get();
        core.gps.GpsAgent.currentBestLocation = null;
        ListView list = pois.findViewById(R.id.lst);

        Screens.pick(pois, null, list, 1, Screens.longPress(pois, null, list, 1), 30);
        assertEquals("Tom Lee", Screens.nextSentTo(pois, "net.osmand.plus").getData().getQueryParameter("name"));

        shadowOf(pois).clearNextStartedActivities();
        Screens.option(pois, Screens.menu(pois), 50);
        Intent map = shadowOf(pois).getNextStartedActivity();
        assertEquals(com.elledor.app.Maps.Google.MapsActivity.class.getName(), map.getComponent().getClassName());
        org.json.JSONArray markers = new JSONObject(map.getStringExtra("JSONAction")).getJSONArray("Markers");
        assertEquals(2, markers.length());
        assertEquals("Ana Ruiz", markers.getJSONObject(0).getString("Name"));
        assertEquals(-89.68, markers.getJSONObject(1).getDouble("Longitude"), 1e-9);
    }

    /** Options "add" in the location, asset and item pickers: the form it opens saves a new record, which joins the picker's list. */
    @Test
    public void addFromThePickers() throws Exception {
        Activity locations = open(LocationsSelector.class, "{}", 1).get();
        FormBuilder form = add(locations);
        ((EditText) LocationsListTest.field(form, 0)).setText("South Plaza Store");
        LinearLayout address = (LinearLayout) LocationsListTest.field(form, 1);
        ((EditText) address.findViewById(R.id.tbxStreet1)).setText("9 South St");
        ((EditText) address.findViewById(R.id.tbxCity)).setText("Springfield");
        assertEquals(form.jsonParams.getString("LocationGUID"), ((beLocation) saved(locations, form, 2)).GUID);

        Activity assets = open(AssetsSelector.class, "{\"LocationGUID\":\"loc-main\",\"AssetTypeGUID\":\"at-hvac\"}", 1).get();
        form = add(assets);
        ((EditText) LocationsListTest.field(form, 0)).setText("Rooftop unit 3");
        assertEquals("Rooftop unit 3", ((com.elledor.app.Assets.beAsset) saved(assets, form, 2)).Name);

        Activity items = open(ItemsSelector.class, "{\"BaseListGUID\":\"it-cons\"}", 2).get();
        form = add(items);
        ((EditText) LocationsListTest.field(form, 0)).setText("Drive belt B50");
        ((EditText) LocationsListTest.field(form, 1)).setText("21");
        ((EditText) LocationsListTest.field(form, 2)).setText("11");
        assertEquals("Drive belt B50", ((com.elledor.app.Items.beItem) saved(items, form, 3)).Name);
    }

    /** Options "scan" in the asset and item pickers: the scanned code picks the record that carries it. */
    @Test
    public void aScannedCodePicksTheRecord() throws Exception {
        tagged("Assets", "as-rtu1", "AS0001");
        tagged("Items", "itm-belt", "IT0042");
        Activity assets = open(AssetsSelector.class, "{\"LocationGUID\":\"loc-main\"}", 1).get();
        LocationsListTest.scanner(assets);
        LocationsListTest.scan(assets, "AS 0001");
        assertEquals("as-rtu1", picked(assets).getString("AssetGUID"));

        Activity items = open(ItemsSelector.class, "{\"BaseListGUID\":\"it-cons\"}", 2).get();
        LocationsListTest.scan(items, "IT0042");
        assertEquals("itm-belt", picked(items).getString("ItemGUID"));
    }

    /** A tag written with the app's record of the picker's kind: the location, asset and item pickers pick the record with that tag. */
    @Test
    public void anNfcTagPicksTheRecord() throws Exception {
        tagged("Locations", "loc-main", "b2a104");
        tagged("Assets", "as-rtu1", "b2a104");
        tagged("Items", "itm-belt", "b2a104");
        assertEquals("loc-main", tap(open(LocationsSelector.class, "{}", 1), 1).getString("LocationGUID"));
        assertEquals("as-rtu1", tap(open(AssetsSelector.class, "{\"LocationGUID\":\"loc-main\"}", 1), 12).getString("AssetGUID"));
        assertEquals("itm-belt", tap(open(ItemsSelector.class, "{\"BaseListGUID\":\"it-cons\"}", 2), 14).getString("ItemGUID"));
    }

    /** The picker (returning its pick), once its list holds the given number of rows; the location picker lists type "lt-store". */
    private static <A extends Activity> ActivityController<A> open(Class<A> picker, String params, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), picker).putExtra("JSONParams", params)
                .putExtra("SelectThenReturn", true).putExtra("LocationTypeGUID", "lt-store");
        ActivityController<A> controller = Robolectric.buildActivity(picker, intent).setup();
        ListView list = controller.get().findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == rows);
        return controller;
    }

    /** Options "add": the form the picker opens. */
    private static FormBuilder add(Activity picker) throws Exception {
        shadowOf(picker).clearNextStartedActivities();
        Screens.option(picker, Screens.menu(picker), 40);
        Intent opened = shadowOf(picker).peekNextStartedActivity();
        return (FormBuilder) Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }

    /** Saves the form, hands its result to the picker and returns the picker's last row once it has the given number of rows. */
    private static Object saved(Activity picker, FormBuilder form, int rows) throws Exception {
        SignedIn.nextClick();
        form.findViewById(R.id.btnRight).performClick();
        SignedIn.idle();
        assertEquals(enumActivityResult.NEWRECORD.getValue(), shadowOf(form).getResultCode());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView list = picker.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == rows);
        return list.getAdapter().getItem(rows - 1);
    }

    private static void tagged(String table, String guid, String tagUID) throws Exception {
        Connection connection = new Connection();
        SQLiteDatabase db = connection.GetConnection();
        db.execSQL("UPDATE " + table + " SET TagUID = ? WHERE GUID = ?", new Object[]{tagUID, guid});
        connection.CloseConnection();
    }

    /** Reads a tag (UID b2a104) holding the app's record {"ent": entity} on the picker; returns what the picker picked. */
    private static JSONObject tap(ActivityController<? extends Activity> picker, int entity) throws Exception {
        NdefRecord record = NdefRecord.createExternal("com.elledor.app", "externalType", ("{\"ent\":" + entity + "}").getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, NfcTagScreenTest.tag(new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2 }, new ArrayList<>()))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
        picker.newIntent(intent);
        return picked(picker.get());
    }

    private static JSONObject picked(Activity picker) throws Exception {
        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(picker).getResultCode());
        return new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("JSONParams"));
    }

    /** Opens the picker, searches for text that matches nothing and then for the record, and taps the one row left. */
    private static JSONObject searchAndPick(Class<? extends Activity> picker, String params, String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), picker)
                .putExtra("JSONParams", params).putExtra("SelectThenReturn", true);
        Activity screen = Robolectric.buildActivity(picker, intent).setup().get();
        ListView list = screen.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0);
        // The action bar's search box, as the screen builds it.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setQuery("no such record", false);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);
        search.setQuery(text, false);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(screen).getResultCode());
        return new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("JSONParams"));
    }
}
