package core.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import core.utils.SignedInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Server commands for tracking (TRACKING_PARAMS, TRACKING_ON) reach the running agent through the periodic sync. */
@RunWith(RobolectricTestRunner.class)
public class GpsCommandsTest {

    private SignedInDevice device;
    private ServiceController<GpsAgent> service;

    @Before
    public void setUp() throws Exception {
        device = new SignedInDevice().signIn();
        shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsAgent.Settings = new beTrackingSettings();
        service = Robolectric.buildService(GpsAgent.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        GpsAgent.Settings = new beTrackingSettings();
        device.stop();
    }

    @Test
    public void trackingParamsAndTrackingOffChangeTheRunningAgent() {
        device.command(1, "{\"FrecuencyMoving\":60000,\"SpeedLimit\":25.5,\"HasIgnition\":true}");
        assertEquals(60000, GpsAgent.Settings.FrecuencyMoving);
        assertEquals(25.5f, GpsAgent.Settings.SpeedLimit, 1e-6);
        assertTrue(GpsAgent.Settings.HasIgnition);

        // Text that is not a parameter object changes nothing.
        device.command(1, "FrecuencyMoving=1000");
        assertEquals(60000, GpsAgent.Settings.FrecuencyMoving);

        assertTrue(service.get().TRACKING_RUNNING);
        device.command(10, "0");
        assertFalse(service.get().TRACKING_RUNNING);
        // Stored under the key the settings screen and Registry read.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean("pref_tracking", true));
    }
}
