package core.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.Menu;
import android.widget.ListView;

import com.alvatix.R;
import com.elledor.app.AppRun;

import com.google.android.material.navigation.NavigationView;

import core.gps.GpsSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device status screen: the settings screen's status entry opens it by its intent; it lists
 * sync, connectivity, NFC, GPS and binary status, and rebuilds the list on Refresh and on a
 * tracking event.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralStatusTest {

    private static Intent statusEntry(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            Intent found = p instanceof PreferenceGroup ? statusEntry((PreferenceGroup) p) : p.getIntent();
            if (found != null) return found;
        }
        return null;
    }

    private static String row(ListView lst, String key) {
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            JSONObject item = (JSONObject) lst.getAdapter().getItem(i);
            if (item.optString("Key").equals(key)) return item.optString("Content");
        }
        return null;
    }

    @Test
    public void statusScreenListsItsItemsAndRefreshes() throws Exception {
        AppRun run = new AppRun();
        try {
            Activity home = run.signInToHome("ana", "demo123");
            Menu drawer = ((NavigationView) home.findViewById(com.elledor.app.R.id.navigationMenu)).getMenu();
            drawer.performIdentifierAction(drawer.getItem(drawer.size() - 2).getItemId(), 0); // settings
            GpsSettings settings = AppRun.next(home, GpsSettings.class);
            Intent status = statusEntry(settings.getPreferenceScreen());
            assertNotNull(status);

            GeneralStatus screen = Robolectric.buildActivity(GeneralStatus.class, status).setup().get();
            ListView lst = screen.findViewById(R.id.lst);
            AppRun.waitUntil(() -> lst.getAdapter().getCount() == 12);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < 12; i++) titles.add(((JSONObject) lst.getAdapter().getItem(i)).getString("Title"));
            assertEquals(List.of("Sync Agent", "Last Sync", "Connection Status", "NFC Enabled", "GPS Available", "Last Reported Event",
                    "Last Readings", "GPS Messsages", "GPS Messsages Stored", "Binary Repository", "Binaries pending", "Binaries Last Sync"), titles);
            assertEquals("The last synchronization was at", row(lst, "LastSync").substring(0, 31));

            LocationManager gps = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            screen.findViewById(R.id.btnRefresh).performClick();
            AppRun.waitUntil(() -> "Gps service is not available".equals(row(lst, "GpsAvailable")));

            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            run.app.sendBroadcast(new Intent("core.gps.trackingevent"));
            AppRun.waitUntil(() -> row(lst, "GpsAvailable").startsWith("The gps service is on"));
        } finally {
            run.stop();
        }
    }
}
