package com.elledor.app.Locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elledor.app.Main.MainView;
import com.elledor.app.R;
import com.elledor.app.Surveys.FormBuilder;
import com.elledor.app.Surveys.Screens;

import com.google.android.material.navigation.NavigationView;
import com.journeyapps.barcodescanner.CaptureActivity;

import core.dataaccess.Connection;
import core.general.enumActivityResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationsListTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    /** Drawer "Locations": a tap opens the location's tabs, and their UPDATED result reloads that row. */
    @Test
    public void aLocationOpensItsTabsAndComesBackUpdated() throws Exception {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        SignedIn.idle();
        NavigationView drawer = main.findViewById(R.id.navigationMenu);
        MenuItem locations = null;
        for (int i = 0; i < drawer.getMenu().size(); i++)
            if (drawer.getMenu().getItem(i).getTitle().toString().equals(main.getString(R.string.locations)))
                locations = drawer.getMenu().getItem(i);
        drawer.getMenu().performIdentifierAction(locations.getItemId(), 0);
        SignedIn.idle();
        ListView list = main.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Main Street Store", title(list));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Location_Tabs.class.getName(), opened.getComponent().getClassName());
        JSONObject params = new JSONObject(opened.getStringExtra("JSONParams"));
        assertEquals("loc-main", params.getString("LocationGUID"));

        // The tabs (their details edit) changed the location; their result reloads the row.
        Connection connection = new Connection();
        SQLiteDatabase db = connection.GetConnection();
        db.execSQL("UPDATE Locations SET Name = ? WHERE GUID = ?", new Object[]{"Main Street Store (renovated)", "loc-main"});
        connection.CloseConnection();
        Location_Tabs tabs = Robolectric.buildActivity(Location_Tabs.class, opened).setup().get();
        tabs.finish();
        shadowOf(main).receiveResult(opened, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        SignedIn.idle();
        assertEquals("Main Street Store (renovated)", title(list));
    }

    /** Options "add location": the type dialog, then LocationsForm; the saved location (NEWRECORD) joins the list. */
    @Test
    public void aLocationAddedThroughTheTypeDialogJoinsTheList() throws Exception {
        MainView main = Screens.home();
        Screens.drawer(main, R.string.locations);
        ListView list = main.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        Screens.option(main, Screens.menu(main), 40);
        SignedIn.idle();
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Store", ((beLocationType) ((Spinner) types.findViewById(R.id.spnItems)).getSelectedItem()).Name);
        shadowOf(main).clearNextStartedActivities(); // (the sign-in's start of the home screen)
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedIn.idle();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationsForm.class.getName(), opened.getComponent().getClassName());
        assertEquals("lt-store", new JSONObject(opened.getStringExtra("JSONParams")).getString("LocationTypeGUID"));
        LocationsForm form = Robolectric.buildActivity(LocationsForm.class, opened).setup().get();
        ((EditText) field(form, 0)).setText("South Plaza Store");
        LinearLayout address = (LinearLayout) field(form, 1);
        ((EditText) address.findViewById(R.id.tbxStreet1)).setText("9 South St");
        ((EditText) address.findViewById(R.id.tbxCity)).setText("Springfield");
        SignedIn.nextClick();
        form.findViewById(R.id.btnRight).performClick();
        SignedIn.idle();
        assertEquals(enumActivityResult.NEWRECORD.getValue(), shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("South Plaza Store", ((beLocation) list.getAdapter().getItem(1)).Name);
    }

    /** Options "scan": a known code opens its location's tabs; an unknown one goes to the scan history with the "not found" message. */
    @Test
    public void aScannedCodeOpensItsLocationOrGoesToTheScanHistory() throws Exception {
        Connection connection = new Connection();
        SQLiteDatabase db = connection.GetConnection();
        db.execSQL("UPDATE Locations SET TagUID = ? WHERE GUID = ?", new Object[]{"QR-LOC-1", "loc-main"});
        connection.CloseConnection();
        MainView main = Screens.home();
        Screens.drawer(main, R.string.locations);
        scanner(main);

        scan(main, "QR-LOC-1");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Location_Tabs.class.getName(), opened.getComponent().getClassName());
        assertEquals("loc-main", new JSONObject(opened.getStringExtra("JSONParams")).getString("LocationGUID"));

        scan(main, "NO SUCH CODE");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.qrbarcode_notfound), ShadowToast.getTextOfLatestToast());
        Cursor history = new Connection().GetConnection().rawQuery("SELECT TagUID FROM TagsHistory ORDER BY rowid", null);
        assertTrue(history.moveToLast());
        assertEquals("NOSUCHCODE", history.getString(0));
        history.close();
    }

    /** The camera allowed on the device (the scanner is the app's own, from its manifest). */
    static void scanner(Activity screen) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The camera scan as the app starts it, to its own scanner, and the result as that scanner returns it. */
    static void scan(Activity screen, String code) {
        SignedIn.nextClick();
        Screens.option(screen, Screens.menu(screen), 50);
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).clearNextStartedActivities();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        ActivityInfo scanner = screen.getPackageManager().resolveActivity(scan, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(new ComponentName(screen, CaptureActivity.class), new ComponentName(scanner.packageName, scanner.name));
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** The main control of a form's field (first page), by its place. */
    static View field(FormBuilder form, int index) throws Exception {
        return form.findViewById(form.jsonQuestions.getJSONObject(0).getJSONArray("fie").getJSONObject(index).getInt("eid"));
    }

    private static String title(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txvTitle)).getText().toString();
    }
}
