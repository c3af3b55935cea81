package core.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alvatix.R;

import core.utils.SignedInDevice;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The sync's own notifications: the download's progress and newly assigned forms. */
@RunWith(RobolectricTestRunner.class)
public class SyncNotificationsTest {

    private SignedInDevice device;

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void downloadShowsItsProgressThenNewlyAssignedForms() throws Exception {
        device = new SignedInDevice().signIn();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("GUID", "sa-new");
        answer.put("CompanyID", 1L);
        answer.put("SurveyGUID", "sv-inspection");
        answer.put("AssignedTo", (long) device.user.UserID);
        answer.put("JSONAnswers", "[]");
        answer.put("IsDraft", 0L);
        answer.put("CreatedBy", 1L);
        answer.put("IsDeleted", 0L);
        device.server.putRow("SurveysAnswers", answer);
        device.server.queueCommand(device.deviceID, 0, "");
        device.agent.mNotification = null;

        device.sync();

        // Progress was on show while the two records came in, and is gone once the download is done.
        assertNotNull(device.agent.mNotification);
        assertEquals(device.app.getString(R.string.notifyTitleProgress), shadowOf(device.agent.mNotification).getContentTitle());
        assertNull(notifications.getNotification(101));
        Notification assigned = notifications.getNotification(100);
        assertNotNull(assigned);
        assertEquals(device.app.getString(R.string.notifyAssignedSurveys), shadowOf(assigned).getContentText());
    }
}
