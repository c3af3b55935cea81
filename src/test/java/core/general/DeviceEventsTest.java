package core.general;

import static core.utils.SignedInDevice.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import core.gps.GpsAgent;
import core.gps.beTrackingSettings;
import core.sync.SyncAgent;
import core.sync.beSyncInfo;
import core.utils.SignedInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** System events as Android delivers them to the receivers the manifest declares (GeneralBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    private final Registry app = Registry.GetInstance();
    private ServiceController<GpsAgent> gps;

    @Before
    public void host() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsAgent.Temp_GpsEvent = null;
    }

    @After
    public void tearDown() {
        if (gps != null) gps.destroy();
        GpsAgent.Settings = new beTrackingSettings();
        if (SyncAgent.GetInstance() != null) SyncAgent.GetInstance().finalize();
    }

    /** Android's delivery of a system broadcast. */
    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tracking agent running, as Registry starts it. */
    private GpsAgent tracking() {
        GpsAgent.Settings.TrackingOn = true;
        GpsAgent.Settings.TrackingSave = true;
        app.startUpGPS();
        gps = Robolectric.buildService(GpsAgent.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return gps.get();
    }

    private static String lastEvent() throws Exception {
        String id = scalar("SELECT EventID FROM Tracker ORDER BY ID DESC LIMIT 1");
        return id == null ? null : GpsAgent.enumGPSEvent.fromInteger(Integer.parseInt(id)).toString();
    }

    @Test
    public void connectivityPausesAndResumesTheSync() throws Exception {
        SignedInDevice device = new SignedInDevice().signIn();
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setDefaultNetworkActive(false);
            deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertFalse(device.agent.isConnected);
            assertEquals(beSyncInfo.enumSyncStatus.PAUSED, device.agent.SYNCSTATUS);

            shadowOf(cm).setDefaultNetworkActive(true);
            deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(device.agent.isConnected);
            // Started again: it syncs at once and then waits for its timer.
            SignedInDevice.waitUntil(() -> device.agent.SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED);
        } finally {
            device.stop();
        }
    }

    @Test
    public void powerAndWifiChangesAreFollowed() throws Exception {
        tracking();
        deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(app.GetAttributeAsBoolean("IsCharging"));

        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(app.GetAttributeAsBoolean("IsCharging"));
        assertEquals("UNPLUGGED", lastEvent());

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        deliver(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        assertTrue(app.GetAttributeAsBoolean("WiFiEnabled"));
    }

    @Test
    public void bootStartsTheApp() {
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(Intent.ACTION_BOOT_COMPLETED, ShadowToast.getTextOfLatestToast());
        assertEquals(GpsAgent.enumGPSEvent.BOOT_COMPLETED, GpsAgent.Temp_GpsEvent);
        assertNotNull(SyncAgent.GetInstance());
    }

    @Test
    public void onlyAManualTimeChangeIsATrackingEvent() throws Exception {
        tracking();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        deliver(new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(lastEvent());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        deliver(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("TIME_CHANGED", lastEvent());
    }

    @Test
    public void appReplacedIsRecorded() throws Exception {
        // Robolectric matches manifest receivers by action alone, so this one (a filter with a data
        // scheme) is handed over as Android does after matching it.
        new GeneralBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));

        // Recorded as action 3, which is stored under ActionID 7.

        assertEquals("1", scalar("SELECT COUNT(*) FROM MobileActions WHERE ActionID = 7"));
    }
}
