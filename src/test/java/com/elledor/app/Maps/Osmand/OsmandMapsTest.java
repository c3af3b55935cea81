package com.elledor.app.Maps.Osmand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;

import com.elledor.app.AppRun;
import com.elledor.app.Main.MainView;
import com.elledor.app.R;

import com.google.android.material.navigation.NavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Maps through the map plug-in the app chooses (no NAVIGATION_PLUGIN setting: OsmAnd+), from the
 * home screen's drawer and lists. OsmAnd is another program: the app's part ends in the intent it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class OsmandMapsTest {
    private AppRun run;
    private MainView home;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    private void openHome() throws Exception {
        home = (MainView) run.signInToHome("ana", "demo123");
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
    }

    /** The device has OsmAnd+, the map plug-in the app sends to when no other is set. */
    public static void installOsmAnd() {
        PackageInfo osmand = new PackageInfo();
        osmand.packageName = "net.osmand.plus";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(osmand);
    }

    /** Opens a drawer entry by its title. */
    private void drawer(int title) throws Exception {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationMenu)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(home.getString(title))) {
                AppRun.later();
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                AppRun.waitUntil(() -> true);
                return;
            }
        throw new AssertionError(home.getString(title) + " is not in the drawer");
    }

    /** The list of the drawer entry shown in the content frame, once it holds {@code rows} rows. */
    private ListView list(int title, int listId, int rows) throws Exception {
        drawer(title);
        ListView lst = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(listId);
        AppRun.waitUntil(() -> lst.getAdapter() != null && lst.getAdapter().getCount() == rows);
        AppRun.later();
        return lst;
    }

    /** A dispatch for ana at North Mall on the server; ana signs in and opens her dispatch list. */
    private ListView dispatches() throws Exception {
        Map<String, Object> row = new LinkedHashMap<>(run.server.rows("SurveysAnswers").get(1));
        row.remove("_rev");
        row.put("GUID", "sa-3");
        row.put("Scheduled", 1L);
        row.put("LocationGUID", "loc-north");
        run.server.putRow("SurveysAnswers", row);
        openHome();
        return list(R.string.my_dispatchings, R.id.lvw, 1);
    }

    private Intent sentToOsmAnd(String command) {
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, sent.requestCode);
        assertEquals("net.osmand.plus", sent.intent.getPackage());
        assertEquals("osmand.api", sent.intent.getData().getScheme());
        assertEquals(command, sent.intent.getData().getHost());
        return sent.intent;
    }

    private static void assertMarker(Intent sent, String lat, String lon, String name) {
        Uri uri = sent.getData();
        assertEquals(lat, uri.getQueryParameter("lat"));
        assertEquals(lon, uri.getQueryParameter("lon"));
        assertEquals(name, uri.getQueryParameter("name"));
    }

    @Test
    public void navigationOpensOsmAnd() throws Exception {
        installOsmAnd();
        openHome();
        drawer(R.string.navigation);
        sentToOsmAnd("resume_navigation");
    }

    @Test
    public void withoutOsmAndNavigationOffersTheStore() throws Exception {
        openHome();
        drawer(R.string.navigation);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.osmand_unavailable_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> true);
        assertEquals("market://details?id=net.osmand", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** The map icon of a location's row puts the location on the map as a marker (PAINT_MARKER). */
    @Test
    public void aLocationGoesOnTheMap() throws Exception {
        installOsmAnd();
        openHome();
        ListView locations = list(R.string.locations, R.id.lst, 1);
        locations.getChildAt(0).findViewById(R.id.imgIcon).performClick();
        assertMarker(sentToOsmAnd("add_map_marker"), "39.7817", "-89.6501", "Main Street Store");
    }

    /** A dispatch row's context menu, "go to" (DRIVING_DIRECTIONS): OsmAnd gets the dispatch's place as its marker. */
    @Test
    public void directionsToADispatch() throws Exception {
        installOsmAnd();
        ListView lst = dispatches();
        assertTrue(lst.getChildAt(0).performLongClick());
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 2, 40); // delete, map, go to, forward
        AppRun.waitUntil(() -> true);
        assertMarker(sentToOsmAnd("add_map_marker"), "39.8303", "-89.6156", "North Mall Store");
    }

    /** The dispatch list's "map" option sends all dispatches with a position as one GPX route. */
    @Test
    public void allDispatchesGoOnTheMap() throws Exception {
        installOsmAnd();
        dispatches();
        assertTrue(shadowOf(home).clickMenuItem(61));
        Intent sent = sentToOsmAnd("navigate_gpx");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.0\"><name>Markers</name><rte><name></name>"
                + "<rtept lat=\"39.8303\" lon=\"-89.6156\"><name>North Mall Store</name></rtept></rte></gpx>", sent.getStringExtra("data"));
    }
}
