package core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.elledor.app.AppRun;
import com.elledor.app.Users.beUser;
import com.elledor.app.Users.brUsers;

import core.dataaccess.Connection;
import core.general.Registry;
import core.security.Encryption;
import core.sync.SyncAgent;
import core.sync.beApiResponse;
import core.sync.beSyncInfo;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.BackendStandIn;

/**
 * What the command, push and event tests share: the backend stand-in with the app pointed at it
 * (AppRun), tom signed in on the Login screen (remote sign-in, first sync), and the sync agent
 * ready for a periodic download.
 */
public class SignedInDevice {
    public final AppRun run;
    public final BackendStandIn server;
    public final Registry app = Registry.GetInstance();
    public String deviceID;
    public beUser user;
    public SyncAgent agent;

    public SignedInDevice() throws Exception {
        run = new AppRun();
        server = run.server;
    }

    public SignedInDevice signIn() throws Exception {
        Activity login = run.launch();
        AppRun.signIn(login, "tom", "tech123");
        agent = SyncAgent.GetInstance();
        // Login ends with a sync of its own in the background; the tests' syncs come after it.
        waitUntil(() -> login.isFinishing() && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("SyncAgent.SyncNow")));
        // What Login asked the host to open (MainView, services) is taken off the queue: the tests begin after it.
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) ;
        deviceID = app.GetDeviceIdentification();
        user = new brUsers().Authenticate_Locally("tom", new Encryption().Encrypt("tech123"));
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
        try {
            run.stop();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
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
        AppRun.waitUntil(condition);
    }

    public static String scalar(String sql, String... args) throws Exception {
        try (Cursor c = new Connection().GetConnection().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
