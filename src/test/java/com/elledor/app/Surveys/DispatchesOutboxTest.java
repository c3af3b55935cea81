package com.elledor.app.Surveys;

import static com.elledor.app.Surveys.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.Locations.SignedIn;
import com.elledor.app.Main.MainView;
import com.elledor.app.Maps.Osmand.OsmandMapsTest;
import com.elledor.app.R;

import core.dataaccess.Connection;
import core.settings.beSetting;
import core.settings.brSettings;
import core.sync.SyncAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My dispatches and the outbox (drawer "dispatch" and "outbox", SurveyAnswers_Filtered). */
@RunWith(RobolectricTestRunner.class)
public class DispatchesOutboxTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    private static String guid(ListView list, int row) {
        return ((beSurveyAnswer) list.getAdapter().getItem(row)).GUID;
    }

    @Test
    public void myDispatchesSortReopenMapAndDelete() throws Exception {
        // The portal schedules sa-2 and a new visit without a place for ana; the next sync brings them.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("GUID", "sa-2");
        row.put("Scheduled", 1);
        SignedIn.server.putRow("SurveysAnswers", row);
        row = new LinkedHashMap<>();
        row.put("GUID", "sa-3"); row.put("CompanyID", 1); row.put("SurveyGUID", "sv-inspection"); row.put("SurveyVersionID", 1);
        row.put("AssignedTo", 1); row.put("Scheduled", 1); row.put("JSONAnswers", "[]"); row.put("JSONTitle", "[]"); row.put("StatusID", 1);
        row.put("DueDate", "2026-12-20"); row.put("DueTime", "08:00:00"); row.put("CompanyStatusID", 1); row.put("IsDraft", 0);
        row.put("CreatedOn", "2026-12-15 08:00:00"); row.put("CreatedBy", 1); row.put("UpdatedOn", "2026-12-15 08:00:00"); row.put("IsDeleted", 0);
        SignedIn.server.putRow("SurveysAnswers", row);
        android.database.sqlite.SQLiteDatabase db = new Connection().GetConnection();
        SignedIn.waitFor(() -> {
            SyncAgent.GetInstance().SyncNow(false);
            android.database.Cursor c = db.rawQuery("SELECT COUNT(1) FROM SurveysAnswers WHERE Scheduled = 1", null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n == 2;
        });

        MainView main = home();
        Fragment dispatches = drawer(main, R.string.my_dispatchings);
        assertTrue(dispatches instanceof SurveyAnswers_Filtered.FragmentGenerics);
        ListView list = main.findViewById(R.id.lvw);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("sa-3", guid(list, 0)); // latest due date first

        // Sort by due date, ascending: stored, and used from the next refresh on.
        Menu options = menu(main);
        option(main, options, 31);
        ((android.widget.RadioButton) ((android.widget.RadioGroup) MainView.alertDialog.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        SignedIn.nextClick();
        ((ListView) MainView.alertDialog.findViewById(R.id.lstItems)).performItemClick(null, 2, 2);
        option(main, options, 30);
        SignedIn.idle();
        SignedIn.waitFor(() -> guid(list, 0).equals("sa-2"));

        // Reopen: sa-3 has no location yet, so the location selector comes first; sa-2 opens its form.
        SignedIn.nextClick();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationsSelector.class.getName(), next.getComponent().getClassName());
        assertEquals("lt-store", next.getStringExtra("LocationTypeGUID"));
        SignedIn.nextClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyForm.class.getName(), next.getComponent().getClassName());
        assertEquals("sa-2", new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID"));

        // All on the map: the placed answers go to the map plug-in as one route.
        OsmandMapsTest.installOsmAnd();
        option(main, options, 61);
        Intent map = nextSentTo(main, "net.osmand.plus");
        assertEquals("navigate_gpx", map.getData().getHost());
        String gpx = map.getStringExtra("data");
        assertTrue(gpx, gpx.contains("<name>Main Street Store</name>") && !gpx.contains("Site inspection"));

        // Delete (on a device allowed to): the row goes.
        beSetting debug = new beSetting();
        debug.SettingID = "DEBUG_DEVICES"; debug.CompanyID = -1; debug.UserID = -1; debug.Value = "1";
        new brSettings().SaveSetting(debug);
        pick(main, dispatches, list, 1, longPress(main, dispatches, list, 1), 20);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("sa-2", guid(list, 0));
    }

    @Test
    public void outboxListsWhatIsNotSentYet() throws Exception {
        // The answer is stored once the sign-in's own background sync has ended; a sync still
        // running would send it before the outbox is opened.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(SyncAgent.class.getName() + "$")) t.join(60000);
        new Connection().GetConnection().execSQL("INSERT INTO SurveysAnswers (GUID, CompanyID, SurveyGUID, LocationGUID, AssignedTo, CreatedBy, JSONAnswers, StatusID, IsDraft, Uploaded, IsDeleted, CreatedOn, UpdatedOn) VALUES ('sa-out',1,'sv-inspection','loc-main',1,1,'[]',2,0,0,0,'2026-12-15 09:00:00','2026-12-15 09:00:00')");
        MainView main = home();
        Fragment outbox = drawer(main, R.string.outbox);
        assertTrue(outbox instanceof SurveyAnswers_Filtered.FragmentGenerics);
        assertEquals("outbox", new JSONObject(outbox.getArguments().getString("JSONParams")).getString("Key"));
        ListView list = main.findViewById(R.id.lvw);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("sa-out", guid(list, 0));
        // Sent by the next sync: gone from the outbox on refresh.
        SyncAgent.GetInstance().SyncNow(false);
        option(main, menu(main), 30);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
