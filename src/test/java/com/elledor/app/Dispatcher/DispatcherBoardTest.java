package com.elledor.app.Dispatcher;

import static com.elledor.app.Surveys.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elledor.app.Locations.SignedIn;
import com.elledor.app.Main.MainView;
import com.elledor.app.R;

import core.controls.DatePickerFragment;
import core.general.enumActivityResult;
import core.settings.beSetting;
import core.settings.brSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud dispatch board (debug devices) with its filters, and the online picker on its own. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherBoardTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    private static OnlineEntitySelector picker(Intent intent) throws Exception {
        OnlineEntitySelector picker = Robolectric.buildActivity(OnlineEntitySelector.class, intent).setup().get();
        ListView rows = picker.findViewById(R.id.lst);
        SignedIn.waitFor(() -> rows.getAdapter().getCount() > 0);
        return picker;
    }

    @Test
    public void boardDayPickerDaysFiltersAndNewDispatch() throws Exception {
        beSetting debug = new beSetting();
        debug.SettingID = "DEBUG_DEVICES"; debug.CompanyID = -1; debug.UserID = -1; debug.Value = "1";
        new brSettings().SaveSetting(debug);
        MainView main = home();
        Fragment board = drawer(main, R.string.cloud_dispatchings);
        assertTrue(board instanceof Dispatcher_ListView.FragmentGenerics);
        ListView list = main.findViewById(R.id.lvw);

        // The day picker: Dec 2 holds the maintenance visit.
        Button day = main.findViewById(R.id.btnDate);
        day.performClick();
        main.getFragmentManager().executePendingTransactions();
        ((DatePickerFragment) main.getFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, 2026, 11, 2);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Filter replaced", title(list, 0));
        // Next day: nothing; back: the visit again.
        main.findViewById(R.id.btnRight).performClick();
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("2026-12-03", day.getText().toString());
        main.findViewById(R.id.btnLeft).performClick();
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        // Next and back step calendar days, also over a change of summer time.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Chicago"));
        try {
            DatePickerFragment picker = (DatePickerFragment) main.getFragmentManager().findFragmentByTag("datePicker");
            picker.onDateSet(null, 2026, 10, 1);
            SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);
            main.findViewById(R.id.btnRight).performClick();
            assertEquals("2026-11-02", day.getText().toString());
            picker.onDateSet(null, 2026, 2, 9);
            main.findViewById(R.id.btnLeft).performClick();
            assertEquals("2026-03-08", day.getText().toString());
            SignedIn.idle();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }

        // Filter by work zone through the online picker (searched in place), then Apply.
        main.findViewById(R.id.btnWorkZone).performClick();
        Intent toZones = shadowOf(main).getNextStartedActivity();
        assertEquals("workzones", new JSONObject(toZones.getStringExtra("JSONParams")).getString("key"));
        OnlineEntitySelector zones = picker(toZones);
        ListView zoneRows = zones.findViewById(R.id.lst);
        assertEquals(2, zoneRows.getAdapter().getCount());
        search(menu(zones), "north");
        SignedIn.waitFor(() -> zoneRows.getAdapter().getCount() == 1);
        SignedIn.nextClick();
        zoneRows.performItemClick(shown(zoneRows, 0), 0, 0);
        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(zones).getResultCode());
        shadowOf(main).receiveResult(toZones, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("North", ((Button) main.findViewById(R.id.btnWorkZone)).getText().toString());
        main.findViewById(R.id.btnApply).performClick();
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);

        // New dispatch: the form gets the board's day and filters.
        Menu options = menu(main);
        option(main, options, 40);
        Intent toForm = shadowOf(main).getNextStartedActivity();
        assertEquals(DispatchForm.class.getName(), toForm.getComponent().getClassName());
        DispatchForm form = Robolectric.buildActivity(DispatchForm.class, toForm).setup().get();
        assertEquals("2", form.jsonParams.getString("WorkZones"));
        assertTrue(form.jsonParams.getLong("DateFrom") > 0);
    }

    @Test
    public void onlinePickerSearchesLocationsOnTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineEntitySelector.class)
                .putExtra("JSONParams", "{\"title\":\"Location\",\"key\":\"locations\"}");
        OnlineEntitySelector picker = picker(intent);
        assertEquals("Location", picker.getTitle().toString());
        ListView rows = picker.findViewById(R.id.lst);
        assertEquals(2, rows.getAdapter().getCount());
        // Typing does not filter locations; submitting asks the server.
        androidx.appcompat.widget.SearchView box = (androidx.appcompat.widget.SearchView) menu(picker).findItem(R.id.search).getActionView();
        box.setQuery("mall", false);
        SignedIn.idle();
        assertEquals(2, rows.getAdapter().getCount());
        box.setQuery("mall", true);
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("North Mall Store", title(rows, 0));
        SignedIn.nextClick();
        rows.performItemClick(shown(rows, 0), 0, 0);
        JSONObject picked = new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("JSONParams"));
        assertEquals("locations", picked.getString("key"));
        assertEquals(2, picked.getJSONObject("Item").getInt("ID"));
    }
}
