package core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elledor.app.Users.beUser;
import com.elledor.app.Users.brUsers;

import core.dataaccess.Connection;
import core.general.Registry;
import core.security.Encryption;
import core.sync.DataProcessor;
import core.sync.SyncAgent;
import core.sync.beApiResponse;
import core.sync.beSyncInfo;

import java.io.ByteArrayInputStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.BackendStandIn;

/**
 * What the command, push and event tests share: the backend stand-in on a loopback port with the app
 * pointed at it, a device signed in as Login does it (remote sign-in, Users row, first sync), and
 * its sync agent ready for a periodic download.
 */
public class SignedInDevice {
    public final BackendStandIn server;
    public final Registry app = Registry.GetInstance();
    public String deviceID;
    public beUser user;
    public SyncAgent agent;
    /** SyncAgent.finalize clears the singleton: agents of earlier tests must not be collected while later ones run. */
    private static final List<SyncAgent> AGENTS = new java.util.ArrayList<>();

    public SignedInDevice() throws Exception {
        // Agents that earlier tests left behind are finalized now, not while this device syncs.
        System.gc();
        System.runFinalization();
        server = new BackendStandIn(Paths.get("stubs/server/seed.json")).start(0, 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        app.coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.port() + "/");
    }

    /** Login's remote path for tom, then the first synchronization and the prefs Login keeps. */
    public SignedInDevice signIn() throws Exception {
        String password = new Encryption().Encrypt("tech123");
        beApiResponse response = new brUsers().Authenticate_Remotely(app.GetDeviceIdentification(), "unique-did-1", "tom", password, true, "en", 1, "{}");
        assertEquals(beApiResponse.enumResponseCode.Ok, response.Code);
        String xml = response.Data.toString();
        deviceID = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()))
                .getDocumentElement().getElementsByTagName("DeviceID").item(0).getTextContent();
        app.SetDeviceIdentification(deviceID);
        assertTrue(new DataProcessor(deviceID, -1, xml).ProcessData());
        user = new brUsers().Authenticate_Locally("tom", password);
        app.SetAttribute("UserID", user.UserID);
        app.SetAttribute("CompanyID", user.CompanyID);
        app.SetAttribute("Token", user.Token);
        agent = new SyncAgent();
        AGENTS.add(agent);
        agent.Connected();
        assertEquals(beApiResponse.enumResponseCode.Ok, agent.SyncNow(true).Code);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("UserID", user.UserID).putInt("CompanyID", user.CompanyID)
                .putString("Token", user.Token).putBoolean("LoggedIn", true).commit();
        // As after Login: the three channels started (a stopped channel's first run starts it).
        agent.SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
        agent.SyncBinaries();
        agent.SyncUDP();
        return this;
    }

    /** Queues the command on the stand-in and runs one periodic sync, which downloads and runs it. */
    public void command(int type, String value) {
        server.queueCommand(deviceID, type, value);
        sync();
    }

    public void sync() {
        agent.SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
        assertEquals(beApiResponse.enumResponseCode.Ok, agent.SyncNow(false).Code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        if (SyncAgent.GetInstance() != null) SyncAgent.GetInstance().finalize();
        server.stop();
    }

    /** What the stand-in has received of a kind, once there is something (mails go from threads). */
    public List<Object> received(String kind) {
        waitUntil(() -> !server.received(kind).isEmpty());
        return server.received(kind);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> lastMail() {
        List<Object> mails = received("emails");
        return (Map<String, Object>) mails.get(mails.size() - 1);
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static String scalar(String sql, String... args) throws Exception {
        try (Cursor c = new Connection().GetConnection().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
