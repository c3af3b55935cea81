package core.general;

import static core.utils.SignedInDevice.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import core.utils.SignedInDevice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Push messages (Firebase and the legacy GCM path) and the PUSH_NOTIFICATION command. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private SignedInDevice device;
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() throws Exception {
        device = new SignedInDevice().signIn();
        notifications = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The host's part: the device's notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(device.app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        // The screen on top, as the app registers it.
        device.app.isAuthenticated(Robolectric.buildActivity(GeneralStatus.class).setup().get());
    }

    @After
    public void stop() {
        device.stop();
    }

    private static Map<String, String> push(String typ, String title, String msg, long exp) {
        Map<String, String> data = new HashMap<>();
        data.put("typ", typ);
        data.put("title", title);
        data.put("msg", msg);
        data.put("exp", String.valueOf(exp));
        return data;
    }

    private static long inAnHour() { return System.currentTimeMillis() / 1000 + 3600; }

    private static long anHourAgo() { return System.currentTimeMillis() / 1000 - 3600; }

    /** The message shows under its title; tapping it opens the screen on top. */
    private void assertShown(String title, String text) throws Exception {
        Notification n = notifications.getNotification(1504);
        assertNotNull("no notification", n);
        assertEquals(title, shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
        n.contentIntent.send();
        assertEquals(GeneralStatus.class.getName(), shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
        ((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private void firebase(Map<String, String> data) {
        CloudNotificationService service = Robolectric.buildService(CloudNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    @Test
    public void firebaseMessagesShowOrRunUntilTheyExpire() throws Exception {
        firebase(push("1", "Dispatch", "New job at the depot", inAnHour()));
        assertShown("Dispatch", "New job at the depot");

        // A command: SYNCNOW, which downloads what the server has now.
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("GUID", "loc-depot");
        location.put("CompanyID", 1L);
        location.put("Name", "Depot");
        location.put("Latitude", 39.75);
        location.put("Longitude", -89.6);
        device.server.putRow("Locations", location);
        firebase(push("2", "cmd-guid-1", "{\"cmd\":18,\"val\":\"\"}", 0));
        SignedInDevice.waitUntil(() -> {
            try {
                return "Depot".equals(scalar("SELECT Name FROM Locations WHERE GUID = 'loc-depot'"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        SignedInDevice.waitUntil(() -> device.agent.SYNCSTATUS == core.sync.beSyncInfo.enumSyncStatus.STARTED);
        ShadowToast.reset();
        firebase(push("1", "Old", "expired", anHourAgo()));
        firebase(push("2", "cmd-guid-2", "{\"cmd\":14,\"val\":\"old\"}", anHourAgo()));
        assertNull(notifications.getNotification(1504));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The legacy path: the broadcast reaches GCMReceiver, which hands it to GCMNotification. */
    private void gcm(Map<String, String> data) {
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(device.app.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) broadcast.putExtra(e.getKey(), e.getValue());
        device.app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        handOn();
    }

    /** Android's part: creates the service that was started and lets it handle the intent. */
    private void handOn() {
        Intent started = shadowOf(device.app).getNextStartedService();
        assertEquals(GCMNotification.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMNotification.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void gcmMessagesShowOrRunUntilTheyExpire() throws Exception {
        gcm(push("1", "Dispatch", "New job at the depot", 0));
        assertShown("Dispatch", "New job at the depot");

        gcm(push("2", "cmd-guid-1", "{\"cmd\":14,\"val\":\"hello\"}", inAnHour()));
        assertEquals("Testing SMS receiver: hello", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        gcm(push("1", "Old", "expired", anHourAgo()));
        gcm(push("2", "cmd-guid-2", "{\"cmd\":14,\"val\":\"old\"}", anHourAgo()));
        assertNull(notifications.getNotification(1504));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNotificationCommandShowsItsMessage() throws Exception {
        device.command(16, "{\"title\":\"Heads up\",\"msg\":\"Storm warning\"}");
        handOn();

        assertShown("Heads up", "Storm warning");
    }
}
