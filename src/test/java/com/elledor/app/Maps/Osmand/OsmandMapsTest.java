package com.elledor.app.Maps.Osmand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.elledor.app.Login;
import com.elledor.app.R;

import core.general.ICoreMaps;
import core.general.Registry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job: show a record on the map through the map plug-in the app chooses (no NAVIGATION_PLUGIN
 * setting: OsmAnd+). OsmAnd is another program: the app's part ends in the intent it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class OsmandMapsTest {
    private Registry registry;
    private Activity screen;

    @Before
    public void openApp() {
        registry = (Registry) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(registry.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        // The start screen makes itself the CurrentContext the plug-in sends its intents from.
        screen = Robolectric.buildActivity(Login.class).setup().get();
        registry.SetAttribute("MainContext", screen);
    }

    private static JSONObject marker() throws Exception {
        return new JSONObject().put("Latitude", 40.4168).put("Longitude", -3.7038).put("Name", "Depot & Yard");
    }

    @Test
    public void withOsmAndInstalledTheMarkerGoesToOsmAnd() throws Exception {
        PackageInfo osmand = new PackageInfo();
        osmand.packageName = "net.osmand.plus";
        shadowOf(registry.getPackageManager()).installPackage(osmand);

        ICoreMaps maps = registry.GetMapPlugin().GetMapEngine();
        assertTrue(maps instanceof OsmandMaps);
        assertTrue(maps.ShowMarker(marker()));

        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, sent.requestCode);
        assertEquals("net.osmand.plus", sent.intent.getPackage());
        Uri uri = sent.intent.getData();
        assertEquals("osmand.api", uri.getScheme());
        assertEquals("add_map_marker", uri.getHost());
        assertEquals("40.4168", uri.getQueryParameter("lat"));
        assertEquals("-3.7038", uri.getQueryParameter("lon"));
        assertEquals("Depot & Yard", uri.getQueryParameter("name"));
    }

    @Test
    public void withoutOsmAndTheAppOffersTheStore() throws Exception {
        ICoreMaps maps = registry.GetMapPlugin().GetMapEngine();
        maps.Show(null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(registry.getString(R.string.osmand_unavailable_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=net.osmand", store.getDataString());
    }
}
