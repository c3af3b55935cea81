package core.gps;

import static core.utils.SignedInDevice.scalar;
import static core.utils.SignedInDevice.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import core.dataaccess.Connection;
import core.general.Registry;
import core.general.enumAWSRepositories;
import core.sync.beSyncInfo;
import core.utils.SignedInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's alarms, delivered to MainReceiver and TimeoutReceiver as AlarmManager delivers them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Registry app = Registry.GetInstance();
    private SignedInDevice device;
    private ServiceController<GpsAgent> gps;

    @After
    public void tearDown() {
        if (gps != null) gps.destroy();
        GpsAgent.Settings = new beTrackingSettings();
        Registry.AWSRepository = enumAWSRepositories.BINEAST;
        if (device != null) device.stop();
    }

    /** What an alarm of the app delivers: its Type to MainReceiver. */
    private void fire(String type) {
        app.sendBroadcast(new Intent(app, MainReceiver.class).putExtra("Type", type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean has(String sql) {
        try {
            return scalar(sql) != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void syncAlarmsRunTheirChannelsAndTheStopAfterLogoutStopsThem() throws Exception {
        device = new SignedInDevice().signIn();

        Map<String, Object> location = new LinkedHashMap<>();
        location.put("GUID", "loc-depot");
        location.put("CompanyID", 1L);
        location.put("Name", "Depot");
        location.put("Latitude", 39.75);
        location.put("Longitude", -89.6);
        device.server.putRow("Locations", location);
        fire("SYNC_TIMER");
        waitUntil(() -> has("SELECT 1 FROM Locations WHERE GUID = 'loc-depot'"));

        new Connection().GetConnection().execSQL("INSERT INTO Tracker (EventID, Latitude, Longitude, Provider, Message, Uploaded, CreatedOn)"
                + " VALUES (1, 39.78, -89.65, 1, '1,fix', 0, '2026-01-01T00:00:00')");
        fire("SYNCUDP_TIMER");
        waitUntil(() -> has("SELECT 1 FROM Tracker WHERE Uploaded = 1"));

        Registry.AWSRepository = enumAWSRepositories.ANDAPI;
        File photo = new File(Registry.BINARIES_DIR, "br-1.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        new Connection().GetConnection().execSQL("INSERT INTO BinaryResources (GUID, CompanyID, LocalPath, TypeID, Entity, RefID1, FileName, Extension, CreatedOn, CreatedBy, UpdatedOn)"
                + " VALUES ('br-1', 1, ?, 1, 'SurveysAnswers', 'sa-1', 'br-1.png', 'png', 0, 2, '2026-01-01T00:00:00')", new Object[]{photo.getPath()});
        fire("SYNCBINARIES_TIMER");
        waitUntil(() -> device.server.file("br-1.png") != null);
        assertArrayEquals(new byte[]{1, 2, 3}, device.server.file("br-1.png"));

        device.agent.isConnected = false;
        fire("CHECK_CONNECTION");
        assertTrue(device.agent.isConnected);

        // Logout leaves the sync running for a while; the alarm it arms then stops it for good.
        waitUntil(() -> device.agent.SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED);
        app.Logout(null);
        ShadowAlarmManager.ScheduledAlarm last = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (last == null || a.triggerAtTime > last.triggerAtTime) last = a;
        last.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beSyncInfo.enumSyncStatus.STOPED, device.agent.SYNCSTATUS);
    }

    /** The IDLING alarm: a stop (engine on, or no ignition input) that lasts IdleLimit becomes IDLING_START, not sooner. */
    @Test
    public void idlingAlarmReportsAStopLongerThanTheIdleLimit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        org.robolectric.shadows.ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsAgent.Settings = new beTrackingSettings();   // tracking on, events saved
        GpsAgent.Settings.IdleLimit = 1500;
        fire("GPS_WAKEUP");
        gps = Robolectric.buildService(GpsAgent.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        GpsAgent.currentBestLocation = null;
        for (long later = 0; later <= 10000; later += 10000) {   // the first fix is a heartbeat, the next starts the stop
            android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
            fix.setTime(System.currentTimeMillis() + later);
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + later * 1000000);
            locations.simulateLocation(fix);
        }

        fire("IDLING");
        assertFalse(has("SELECT 1 FROM Tracker WHERE EventID = 8"));
        Thread.sleep(GpsAgent.Settings.IdleLimit);
        fire("IDLING");
        assertTrue(has("SELECT 1 FROM Tracker WHERE EventID = 8"));
    }

    @Test
    public void gpsAlarmsWakeTheAgentAndReportALostSignal() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsAgent.Settings.TrackingOn = true;

        fire("GPS_WAKEUP");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GpsAgent.class.getName(), started.getComponent().getClassName());
        gps = Robolectric.buildService(GpsAgent.class, started).create().startCommand(0, 1);
        GpsAgent agent = gps.get();

        // No reading since the start: the signal counts as lost.
        fire("GPS_TIMEOUT");
        assertEquals(enumGPSSignalStatus.GPS_LOST, agent.gpsSignalStatus);

        agent.gpsSignalStatus = enumGPSSignalStatus.UNDEFINED;
        app.sendBroadcast(new Intent(app, TimeoutReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(enumGPSSignalStatus.GPS_LOST, agent.gpsSignalStatus);
    }
}
