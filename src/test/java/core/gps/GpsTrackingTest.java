package core.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.elledor.app.Login;

import core.dataaccess.Connection;
import core.general.Registry;
import core.sync.SyncAgent;
import core.sync.brSync;
import core.utils.SignedInDevice;
import stubs.server.BackendStandIn;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/** Background tracking through GpsAgent as Registry starts it: positions and events into Tracker, and their upload. */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackingTest {

    private Registry registry;
    private ShadowLocationManager locations;
    private ServiceController<GpsAgent> service;

    @Before
    public void setUp() {
        registry = Registry.GetInstance();
        shadowOf(registry).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locations = shadowOf((LocationManager) registry.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsAgent.currentBestLocation = null;
        GpsAgent.Temp_GpsEvent = null;
        GpsAgent.Settings = new beTrackingSettings();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (SyncAgent.GetInstance() != null) SyncAgent.GetInstance().finalize();
    }

    /** Starts the agent the way the app does: Registry.startUpGPS asks for the service, Android creates it. */
    private GpsAgent startAgent() {
        registry.startUpGPS();
        return createRequestedAgent();
    }

    /** Android's part: creates the GpsAgent that the app asked for with startService. */
    private GpsAgent createRequestedAgent() {
        Intent intent;
        do {
            intent = shadowOf(registry).getNextStartedService();
        } while (intent != null && !GpsAgent.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("GpsAgent was not started", intent);
        service = Robolectric.buildService(GpsAgent.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    private static Location fix(double lat, double lng, float speed, long ageOffsetMs) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis() + ageOffsetMs);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ageOffsetMs * 1000000L);
        return l;
    }

    private PendingIntent alarm(String type) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) registry.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (a.operation != null && type.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("Type")))
                return a.operation;
        throw new AssertionError("no " + type + " alarm");
    }

    private static List<String> trackerRows() throws Exception {
        List<String> rows = new ArrayList<>();
        Connection conn = new Connection();
        Cursor c = conn.GetConnection().rawQuery("SELECT EventID, Latitude, Message, Uploaded FROM Tracker ORDER BY ID", null);
        while (c.moveToNext())
            rows.add(GpsAgent.enumGPSEvent.fromInteger(c.getInt(0)) + "|" + c.getDouble(1) + "|" + c.getString(2) + "|" + c.getInt(3));
        c.close();
        conn.CloseConnection();
        return rows;
    }

    @Test
    public void recordsPositionsWhileTrackingIsOnAndNoneWhileOff() throws Exception {
        GpsAgent agent = startAgent();
        assertTrue(agent.TRACKING_RUNNING);

        locations.simulateLocation(fix(25.7617, -80.1918, 0f, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(25.7617, GpsAgent.currentBestLocation.getLatitude(), 1e-9);
        assertEquals(1, trackerRows().size());
        assertTrue(trackerRows().get(0).startsWith("HEARTBEAT|25.7617|"));

        // The agent's heartbeat alarm (to MainReceiver) stores the position again.
        agent.lastReportedEvent = 0;
        PendingIntent heartbeat = alarm("HEARTBEAT");
        heartbeat.send();
        ShadowLooper.idleMainLooper();
        assertEquals(2, trackerRows().size());

        Registry.toggleState(false);
        assertFalse(agent.TRACKING_RUNNING);
        locations.simulateLocation(fix(25.80, -80.20, 0f, 1000));
        ShadowLooper.idleMainLooper();
        heartbeat.send();
        ShadowLooper.idleMainLooper();
        assertEquals(2, trackerRows().size());
        assertEquals(25.7617, GpsAgent.currentBestLocation.getLatitude(), 1e-9);
    }

    @Test
    public void loginAndLogoutEventsAreStoredAndUploadedByUdp() throws Exception {
        // A signed-in user opens the app: Login asks for the agent and raises its event before the
        // agent exists; the agent records it once Android has started it. (Creating the database
        // clears the preferences, so it is created first.)
        new Connection().GetConnection();
        PreferenceManager.getDefaultSharedPreferences(registry).edit().putString("DeviceID", "DEV-1")
                .putBoolean("LoggedIn", true).putInt("UserID", 7).putInt("CompanyID", 1).commit();
        Robolectric.buildActivity(Login.class).create();
        createRequestedAgent();
        registry.Logout(null);
        List<String> rows = trackerRows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("LOGIN_AUTOMATIC|"));
        assertTrue(rows.get(1).startsWith("LOGOUT|"));

        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            PreferenceManager.getDefaultSharedPreferences(registry).edit()
                    .putString("pref_serverIP", "127.0.0.1")
                    .putString("pref_serverPort", String.valueOf(server.getLocalPort())).commit();
            ((core.general.CoreAppInfo) registry.coreAppInfo).ApplySettings();
            List<String> received = new ArrayList<>();
            Thread responder = new Thread(() -> {
                try {
                    server.setSoTimeout(5000);
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                        server.receive(p);
                        received.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                        server.send(new DatagramPacket("ACK".getBytes(), 3, p.getSocketAddress()));
                    }
                } catch (Exception ignored) { }
            });
            responder.start();

            new SyncAgent();
            new brSync().SendTrackingByUDP("DEV-1", 7, null);
            responder.join(6000);

            assertEquals(2, received.size());
            assertEquals(rows.get(0).split("\\|")[2], received.get(0));
            // TRACKERVERSION, DeviceID, UserID, EventID, ...
            assertTrue(received.get(1).startsWith(GpsAgent.TRACKERVERSION + ",DEV-1,7," + GpsAgent.enumGPSEvent.LOGOUT.getEventID() + ","));
            for (String row : trackerRows()) assertTrue(row.endsWith("|1"));
        }
    }

    /** A manual clock change (GeneralBroadcastReceiver) is an event; the REST channel (SendTracker) uploads it. */
    @Test
    public void clockSetByHandIsRecordedAndSentBySendTracker() throws Exception {
        BackendStandIn server = new BackendStandIn(Paths.get("stubs/server/seed.json")).start(0, 0);
        try {
            registry.coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.port() + "/");
            startAgent();
            android.provider.Settings.Global.putInt(registry.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0);
            registry.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            ShadowLooper.idleMainLooper();
            String row = trackerRows().get(0);
            assertTrue(row.startsWith("TIME_CHANGED|"));

            new SyncAgent();
            new brSync().SendTrackingToServer("DEV-1", 7, null);

            List<Object> sent = server.received("trackers");
            assertEquals(1, sent.size());
            Map<?, ?> call = (Map<?, ?>) sent.get(0);
            assertEquals(row.split("\\|")[2], call.get("message"));
            assertEquals(String.valueOf(GpsAgent.TRACKERVERSION), String.valueOf(call.get("version")));
            assertTrue(trackerRows().get(0).endsWith("|1"));
        } finally {
            server.stop();
        }
    }

    /** Ended by the system while signed in with tracking on, the agent is started again by its GPS_WAKEUP alarm. */
    @Test
    public void anAgentEndedByTheSystemIsWokenUpAgain() throws Exception {
        SignedInDevice device = new SignedInDevice().signIn();
        try {
            startAgent();
            service.destroy();
            service = null;
            alarm("GPS_WAKEUP").send();
            ShadowLooper.idleMainLooper();
            assertEquals(GpsAgent.class.getName(), shadowOf(registry).getNextStartedService().getComponent().getClassName());
        } finally {
            device.stop();
        }
    }

    @Test
    public void gpsProviderSwitchedOffAndOnRaisesItsEvents() throws Exception {
        GpsAgent agent = startAgent();

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertFalse(agent.TRACKING_RUNNING);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();

        List<String> rows = trackerRows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("GPS_PROV_DISABLED|"));
        assertTrue(rows.get(1).startsWith("GPS_PROV_ENABLED|"));
        // Tracking is asked to start again.
        assertEquals(GpsAgent.class.getName(), shadowOf(registry).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void travelSpeedingAndStopFollowTheSettingsAndStaleFixesAreIgnored() throws Exception {
        GpsAgent.Settings.MoveMinTime = 0;
        GpsAgent.Settings.TravelStopMinTime = 0;
        GpsAgent.Settings.MoveMinSpeed = 2.0f;
        GpsAgent.Settings.SpeedLimit = 29.0f;
        startAgent();

        locations.simulateLocation(fix(25.00, -80.00, 0f, 0));       // first fix: heartbeat
        locations.simulateLocation(fix(25.01, -80.00, 10f, 1000));   // moving: travel starts
        locations.simulateLocation(fix(25.02, -80.00, 35f, 2000));   // above the limit
        locations.simulateLocation(fix(24.00, -80.00, 0f, -300000)); // five minutes old: ignored
        locations.simulateLocation(fix(25.03, -80.00, 0f, 3000));    // stopped: travel ends
        ShadowLooper.idleMainLooper();

        List<String> events = new ArrayList<>();
        for (String row : trackerRows()) events.add(row.split("\\|")[0]);
        assertEquals("[HEARTBEAT, TRAVEL_START, SPEEDING_START, SPEEDING_END, TRAVEL_STOP]", events.toString());
        assertEquals(25.03, GpsAgent.currentBestLocation.getLatitude(), 1e-9);
    }
}
