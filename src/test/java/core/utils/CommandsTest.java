package core.utils;

import static core.utils.SignedInDevice.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.elledor.app.Login;
import com.elledor.app.Main.MainView;
import com.elledor.app.R;

import core.general.Registry;
import core.general.enumAWSRepositories;
import core.gps.GpsAgent;
import core.gps.beTrackingSettings;
import core.log.LogManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Server commands: queued on the backend stand-in as Scripts rows and run by the app's periodic sync. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    private SignedInDevice device;

    @Before
    public void signIn() throws Exception {
        device = new SignedInDevice().signIn();
    }

    @After
    public void stop() {
        LogManager.showToast = false;
        LogManager.debugTimeMs = 0;
        GpsAgent.Settings = new beTrackingSettings();
        Registry.AWSRepository = enumAWSRepositories.BINEAST;
        device.stop();
    }

    private static final String OPS = "ops@example.com";

    /** The screen the app asked Android to open. */
    private Intent startedActivity() {
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    @Test
    public void dbScriptRunsOnTheDeviceDatabase() throws Exception {
        device.command(0, "UPDATE Users SET FirstName = 'Tomas' WHERE ID = " + device.user.UserID);

        assertEquals("Tomas", scalar("SELECT FirstName FROM Users WHERE ID = ?", String.valueOf(device.user.UserID)));
    }

    @Test
    public void settingCommandsChangeWhatTheAppUses() {
        int[] types = {8, 9, 12, 22, 20, 17, 11};
        String[] values = {"127.0.0.1", "10400", "1", "1", "600000", "2", "1"};
        for (int i = 0; i < types.length; i++)
            device.server.queueCommand(device.deviceID, types[i], values[i]);
        device.sync();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        assertEquals("127.0.0.1", GpsAgent.Settings.ServerIP);
        assertEquals(10400, GpsAgent.Settings.ServerPort);
        assertEquals("10400", prefs.getString("pref_serverPort", ""));
        assertTrue(LogManager.showToast);
        assertTrue(prefs.getBoolean("pref_showLog", false));
        assertTrue(device.app.coreAppInfo.GetSaveDraft());
        assertTrue(prefs.getBoolean("pref_saveDraft", false));
        assertEquals(600000, LogManager.debugTimeMs);
        assertEquals(enumAWSRepositories.ANDAPI, Registry.AWSRepository);
        assertTrue(GpsAgent.Settings.UseAccelerometerWhenAvailable);
    }

    @Test
    public void testAppAndUnknownCommandsOnlyShowAToast() {
        device.command(14, "ping");
        assertEquals("Testing SMS receiver: ping", ShadowToast.getTextOfLatestToast());
        device.command(13, "hello");
        assertEquals("APPLICATION COMMAND: hello", ShadowToast.getTextOfLatestToast());
        device.command(99, "x");
        assertEquals("The command type 99=x is undefined", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutSendsTheUserBackToLoginWithItsMessage() throws Exception {
        device.command(2, String.valueOf(device.user.UserID));

        assertTrue(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean("ForceOnlineLogin", false));
        assertEquals("1", scalar("SELECT ForceOnlineLogin FROM Users WHERE ID = ?", String.valueOf(device.user.UserID)));
        Intent intent = startedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        assertNotNull(login.findViewById(R.id.btnSignIn));
        assertEquals(device.app.getString(R.string.loggedToOtherDevice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAppMakesTheMainScreenAskForTheUpdate() throws Exception {
        device.command(3, "63");

        Robolectric.buildActivity(MainView.class).setup();
        boolean asked = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            asked |= d instanceof AlertDialog && device.app.getString(R.string.alert_update_msg).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        assertTrue(asked);
    }

    @Test
    public void diagnosticsAreStoredForUploadAndMailed() throws Exception {
        device.command(4, "{\"Email\":\"" + OPS + "\"}");

        String stored = scalar("SELECT Value FROM MobileData WHERE TypeID = 1");
        assertTrue(stored, stored.contains("\"DeviceID\":\"" + device.deviceID + "\""));
        Map<String, Object> mail = device.lastMail();
        assertEquals(OPS, mail.get("to"));
        assertTrue(String.valueOf(mail.get("body")).contains("Sync_Status"));
    }

    @Test
    public void queryResultIsMailed() {
        device.command(15, "{\"Query\":\"SELECT Login FROM Users\",\"Email\":\"" + OPS + "\"}");

        Map<String, Object> mail = device.lastMail();
        assertEquals(OPS, mail.get("to"));
        assertTrue(String.valueOf(mail.get("body")).contains("\"Login\": \"tom\""));
    }

    @Test
    public void exportedDatabaseIsUploadedAndMailed() {
        device.server.queueCommand(device.deviceID, 17, "2");
        device.command(6, "{\"Email\":\"" + OPS + "\"}");

        @SuppressWarnings("unchecked")
        Map<String, Object> file = (Map<String, Object>) device.received("files").get(0);
        assertTrue(String.valueOf(file.get("name")).endsWith(".sqlite"));
        assertTrue(String.valueOf(device.lastMail().get("subject")).startsWith("DB Exported"));
    }

    @Test
    public void importedDatabaseReplacesTheLocalOneAndLogsOut() throws Exception {
        File copy = File.createTempFile("import", ".sqlite");
        Files.copy(device.app.getDatabasePath("Elledor").toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE Users SET FirstName = 'Imported'");
        db.close();
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + device.server.port() + "/Sync/UploadFile?fileName=import.sqlite").openConnection();
        put.setRequestMethod("POST");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) { out.write(Files.readAllBytes(copy.toPath())); }
        assertEquals(200, put.getResponseCode());

        device.command(7, "{\"Url\":\"http://127.0.0.1:" + device.server.port() + "/files/import.sqlite\",\"Email\":\"" + OPS + "\"}");

        assertEquals("Imported", scalar("SELECT FirstName FROM Users WHERE ID = ?", String.valueOf(device.user.UserID)));
        assertEquals(Login.class.getName(), startedActivity().getComponent().getClassName());
        assertTrue(String.valueOf(device.lastMail().get("subject")).startsWith("DB imported successfully"));
    }

    @Test
    public void reloadBinaryQueuesTheLocalFileAgainAndMailsTheResult() throws Exception {
        Files.write(new File(Registry.BINARIES_DIR, "br-9.png").toPath(), new byte[]{1, 2, 3});

        device.command(19, "{\"Binaries\":[\"br-9\",\"br-missing\"],\"Email\":\"" + OPS + "\"}");

        assertEquals("0", scalar("SELECT Uploaded FROM BinaryResources WHERE GUID = 'br-9'"));
        String body = String.valueOf(device.lastMail().get("body"));
        assertTrue(body, body.contains("registered to upload") && body.contains("File not found locally"));
    }

    @Test
    public void deleteDatabaseRebuildsItAndForcesAnOnlineLogin() throws Exception {
        device.command(5, device.deviceID);

        assertEquals(null, scalar("SELECT Login FROM Users WHERE ID = ?", String.valueOf(device.user.UserID)));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean("ForceOnlineLogin", false));
        assertFalse(device.app.isAuthenticated());
        assertEquals(Login.class.getName(), startedActivity().getComponent().getClassName());

        // The online sign-in's first download does not run the delivered command again: tom's row stays.
        String userID = String.valueOf(device.user.UserID);
        device.signIn();
        assertEquals("tom", scalar("SELECT Login FROM Users WHERE ID = ?", userID));
        assertTrue(device.app.isAuthenticated());
    }

    @Test
    public void userIdRemoveLosesTheSessionUntilLoginRestoresIt() throws Exception {
        device.command(21, "");
        assertEquals(-1, device.app.GetAttributeAsInt("UserID"));

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(device.user.UserID, device.app.GetAttributeAsInt("UserID"));
        assertEquals(MainView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingCommandsStartTheAgentSetItsParamsAndStopIt() {
        shadowOf(device.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((android.location.LocationManager) device.app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        // Signed in, tracking is on: off first, so that "1" changes it.
        device.command(10, "0");
        assertFalse(prefs.getBoolean("pref_tracking", true));

        device.command(10, "1");
        assertTrue(prefs.getBoolean("pref_tracking", false));
        Intent started = shadowOf(device.app).getNextStartedService();
        assertEquals(GpsAgent.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<GpsAgent> gps = Robolectric.buildService(GpsAgent.class, started).create().startCommand(0, 1);
        try {
            assertTrue(gps.get().TRACKING_RUNNING);

            device.command(1, "{\"MoveMinSpeed\":3.5}");
            assertEquals(3.5f, GpsAgent.Settings.MoveMinSpeed, 0f);

            device.command(10, "0");
            assertFalse(gps.get().TRACKING_RUNNING);
            assertFalse(prefs.getBoolean("pref_tracking", true));
        } finally {
            gps.destroy();
        }
    }
}
