package com.elledor.app.Surveys;

import static com.elledor.app.Surveys.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elledor.app.Locations.SignedIn;
import com.elledor.app.R;

import core.general.enumActivityResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Custom lists (ListDetSelector): pick a record, the free-text "Other", search and add. */
@RunWith(RobolectricTestRunner.class)
public class CustomListsTest {

    @Before
    public void signIn() throws Exception {
        // A device with NFC (a list may write its records on tags); it is known from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        SignedIn.as("ana", "demo123");
    }

    /** The list's properties as the sync stores them. */
    static void properties(String json) throws Exception {
        new core.dataaccess.Connection().GetConnection().execSQL("UPDATE Lists SET JSONProperties = ? WHERE GUID = 'ls-parts'", new Object[] { json });
    }

    private static ListDetSelector open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDetSelector.class)
                .putExtra("JSONParams", "{\"BaseListGUID\":\"ls-parts\",\"AllowOther\":true,\"LocationGUID\":\"loc-main\"}");
        ListDetSelector screen = Robolectric.buildActivity(ListDetSelector.class, intent).setup().get();
        ListView rows = screen.findViewById(R.id.lst);
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 3);
        return screen;
    }

    @Test
    public void pickARecordOrTypeAnother() throws Exception {
        ListDetSelector list = open();
        ListView rows = list.findViewById(R.id.lst);
        assertEquals("Spare parts", list.getTitle().toString());
        assertEquals(list.getString(R.string.list_other), title(rows, 0));

        SignedIn.nextClick();
        rows.performItemClick(shown(rows, 2), 2, 2);
        assertTrue(list.isFinishing());
        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(list).getResultCode());
        JSONObject picked = new JSONObject(shadowOf(list).getResultIntent().getStringExtra("JSONParams"));
        assertEquals("ld-2", picked.getString("ListDetGUID"));
        assertEquals("Thermostat", picked.getString("ListDetName"));
        assertEquals("loc-main", picked.getString("LocationGUID"));

        // "Other": a typed name instead of a stored record.
        ListDetSelector other = open();
        ListView otherRows = other.findViewById(R.id.lst);
        SignedIn.nextClick();
        otherRows.performItemClick(shown(otherRows, 0), 0, 0);
        AlertDialog ask = ListDetSelector.alertDialog;
        assertFalse(ask.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) ask.findViewById(R.id.tbxName)).setText("Gasket");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();
        assertTrue(other.isFinishing());
        picked = new JSONObject(shadowOf(other).getResultIntent().getStringExtra("JSONParams"));
        assertEquals("", picked.getString("ListDetGUID"));
        assertEquals("Gasket", picked.getString("ListDetName"));
    }

    @Test
    public void searchAndAddANewRecord() throws Exception {
        properties("{\"ent\":0,\"new\":\"1\",\"rfi\":1}");
        ListDetSelector list = open();
        ListView rows = list.findViewById(R.id.lst);
        android.view.Menu options = menu(list);
        search(options, "belt");
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Fan belt", title(rows, 1));

        option(list, options, 40);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(ListDetForm.class.getName(), add.getComponent().getClassName());
        JSONObject params = new JSONObject(add.getStringExtra("JSONParams"));
        assertEquals("loc-main", params.getString("LocationGUID"));
        org.robolectric.android.controller.ActivityController<ListDetForm> controller = Robolectric.buildActivity(ListDetForm.class, add).setup();
        ListDetForm form = controller.get();
        assertFalse(form.isFinishing());

        // The list writes tags ("rfi"): after the save, the next tag gets the new record.
        SignedIn.nextClick();
        form.findViewById(R.id.btnRight).performClick();
        SignedIn.idle();
        assertTrue(form.NFCWriteMode);
        java.util.List<android.nfc.NdefMessage> written = new java.util.ArrayList<>();
        Intent tagIntent = new Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED);
        tagIntent.putExtra(android.nfc.NfcAdapter.EXTRA_TAG, core.nfc.NfcTagScreenTest.tag(new byte[] { 0x04, 0x0C, 0x0D }, written));
        controller.newIntent(tagIntent);
        JSONObject record = new JSONObject(new String(written.get(0).getRecords()[0].getPayload(), java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(form.jsonParams.getString("GUID"), record.getString("gui"));
        assertTrue(form.isFinishing());
    }

    /** The list, grouped by one of its fields ("gro"), opened with no location. */
    private static ListDetSelector grouped() throws Exception {
        properties("{\"ent\":0,\"gro\":\"name\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDetSelector.class)
                .putExtra("JSONParams", "{\"BaseListGUID\":\"ls-parts\"}");
        return Robolectric.buildActivity(ListDetSelector.class, intent).setup().get();
    }

    /** A list grouped by one of its fields ("gro"): the Filter dialog lists the groups, a pick shows that group, Clear all. */
    @Test
    public void groupFilterShowsOneGroupUntilCleared() throws Exception {
        ListDetSelector list = grouped();
        ListView rows = list.findViewById(R.id.lst);
        android.view.Menu options = menu(list);
        option(list, options, 30);
        SignedIn.waitFor(() -> options.findItem(50) != null && rows.getAdapter().getCount() == 2);
        // The list's properties have no "new": nothing offers to add a record.
        assertNull(options.findItem(40));

        AlertDialog filter = ListDetSelector.alertDialog;
        ListView groups = filter.findViewById(R.id.lstItems);
        assertEquals(2, groups.getAdapter().getCount());
        android.widget.TextView second = groups.getAdapter().getView(1, null, groups).findViewById(R.id.tvw_spinner_item);
        assertEquals("Thermostat", second.getText().toString());
        groups.performItemClick(shown(groups, 1), 1, 1);
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Thermostat", title(rows, 0));

        option(list, options, 50);
        ListDetSelector.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 2);
    }

    /** Search in a grouped list narrows it as in a plain one. */
    @Test
    public void searchNarrowsAGroupedList() throws Exception {
        ListDetSelector list = grouped();
        ListView rows = list.findViewById(R.id.lst);
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 2);
        search(menu(list), "belt");
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Fan belt", title(rows, 0));
    }

    /** A scanned list record: its fields, its pending actions (an answer that uses it) and Edit. */
    @Test
    public void listRecordViewWithPendingActionsAndEdit() throws Exception {
        // sa-2 lists the fan belt in a master-detail field, as SurveyForm stores its rows.
        // The record's values in the form ListDetForm stores them.
        new core.dataaccess.Connection().GetConnection().execSQL("INSERT INTO ListsDet (GUID, ListGUID, LocationGUID, CompanyID, Name, JSONValues, ListDetGUID, ListDetName, SurveyAnswerGUID, UpdatedOn) VALUES ('md-1','ls-parts','loc-main',1,'Fan belt','[]','ld-1','Fan belt','sa-2','2026-12-02 16:00:00')");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDetView.class)
                .putExtra("JSONParams", "{\"GUID\":\"ld-1\",\"LoadActions\":true,\"FromAction\":\"NFC\"}");
        ListDetView view = Robolectric.buildActivity(ListDetView.class, intent).setup().get();
        assertEquals("Spare parts", view.getTitle().toString());
        ListView actions = view.findViewById(R.id.lstActions);
        assertEquals(1, actions.getAdapter().getCount());
        assertEquals("Work done Filter replaced", title(actions, 0));
        SignedIn.nextClick();
        actions.performItemClick(shown(actions, 0), 0, 0);
        while (true) {
            Intent next = shadowOf(view).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(SurveyForm.class.getName())) {
                assertEquals("sa-2", new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID"));
                break;
            }
        }

        option(view, menu(view), 20);
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(ListDetForm.class.getName(), edit.getComponent().getClassName());
        assertEquals("ld-1", new JSONObject(edit.getStringExtra("JSONParams")).getString("GUID"));
    }

    /** A list of locations first asks for the location (the location selector, returning its pick). */
    @Test
    public void aListOfLocationsGoesToTheLocationSelector() throws Exception {
        properties("{\"ent\":1,\"lst\":\"lt-store\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDetSelector.class)
                .putExtra("JSONParams", "{\"BaseListGUID\":\"ls-parts\"}");
        ListDetSelector list = Robolectric.buildActivity(ListDetSelector.class, intent).setup().get();
        Intent toLocation = shadowOf(list).getNextStartedActivity();
        assertEquals(com.elledor.app.Locations.LocationsSelector.class.getName(), toLocation.getComponent().getClassName());
        assertTrue(toLocation.getBooleanExtra("SelectThenReturn", false));
        assertEquals("lt-store", new JSONObject(toLocation.getStringExtra("JSONParams")).getString("LocationTypeGUID"));

        com.elledor.app.Locations.LocationsSelector locations = Robolectric.buildActivity(com.elledor.app.Locations.LocationsSelector.class, toLocation).setup().get();
        ListView places = locations.findViewById(R.id.lst);
        SignedIn.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        SignedIn.nextClick();
        places.performItemClick(shown(places, 0), 0, 0);
        assertTrue(locations.isFinishing());
        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(locations).getResultCode());
        assertEquals("loc-main", new JSONObject(shadowOf(locations).getResultIntent().getStringExtra("JSONParams")).getString("LocationGUID"));
    }
}
