/*
 * Receives Firebase Cloud Messaging data messages and acts on them by type. Type "1" is shown as a
 * local notification, and type "2" is parsed from JSON into a beCommand and handed to
 * CommandProcessor. Messages with an empty data map, or a past expiry, are dropped before
 * dispatch. sendNotification reads the registry's "CurrentContext" attribute to decide whether the
 * notification opens that context's class when tapped and whether to vibrate and play the
 * notification sound. Any exception is reported through ExceptionsManager rather than thrown.
 */
package core.general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.alvatix.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.exceptions.ExceptionsManager;
import core.utils.CommandProcessor;

import java.util.Map;

import org.json.JSONObject;

public class CloudNotificationService extends FirebaseMessagingService {
	
	NotificationCompat.Builder builder;
	/**
	 * Every message notification uses this one id, so a new one replaces the previous notification
	 * posted here.
	 */
	public static final int iNotificationId = 1504;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Only data payloads are handled, so an empty data map ends processing at once.
            if (remoteMessage.getData().isEmpty()) return;
            Map<String, String> data = remoteMessage.getData();
            String typ = data.get("typ");
            String msg = data.get("msg");
            String title = data.get("title");

            long exp = 0;

            // "exp" holds epoch seconds. A missing or empty value stays 0, which means the message
            // never expires, while a non-numeric value throws and the message is reported as an
            // exception.
            if (data.containsKey("exp")){
                String expStr = data.get("exp");
                if (!expStr.equals("")) exp = Long.parseLong(expStr);
            }

            if (exp != 0){
                long now = System.currentTimeMillis() / 1000;
                // Seconds are compared with seconds, so exp 1000 against now 1001 drops the
                // message, and exp equal to now drops it too.
                if (exp <= now) return;
            }

            // A missing "typ" throws here and is caught below. Type values other than "1" and "2"
            // are ignored.
            if (typ.equals("1")) { //Message
                sendNotification(title, msg);
            }else if (typ.equals("2")){  //Command
                beCommand command = new beCommand();
                CommandProcessor ops = new CommandProcessor();

                // For commands, msg must be JSON with an int "cmd" and a string "val", and the
                // title field carries the command GUID. ID and Source are fixed values.
                JSONObject jsonObject = new JSONObject(msg);
                command.ID = -1;
                command.CommandTypeID = jsonObject.getInt("cmd");
                command.Command = jsonObject.getString("val");
                command.CommandGUID = title;
                command.Source = 2;

                ops.ProcessCommand(command);
            }

        } catch (Exception e) {
            ExceptionsManager.Publish( e, getClass().getSimpleName(), "onMessageReceived");
        }
    }


    private void sendNotification( String title, String text) {

        try {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), Registry.NOTIFICATION_CHANNEL_ID_INFO);

            Registry reg = Registry.GetInstance();
            // When no current context is registered, the notification still posts, but with no tap
            // action, vibration or sound.
            Context ctx = (Context) reg.GetAttribute("CurrentContext");

            if (ctx != null){
                Intent onClickIntent = new Intent(getApplicationContext(), ctx.getClass());
                // Android 12 and later require a mutability flag on a PendingIntent, and
                // FLAG_IMMUTABLE satisfies it.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            }

            builder.setSmallIcon(R.drawable.vt_icon);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setLights(Color.BLUE, 3000, 8000);

            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = builder.build();

            // These assignments replace what the builder set. defaults 0 turns off default sound,
            // vibration and lights, and the LED off time becomes 10000 ms instead of the 8000
            // passed to setLights.
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.defaults = 0;
            notification.ledOnMS = 3000;
            notification.ledOffMS = 10000;


            if (ctx != null) {
                // Vibration and sound are triggered directly through the context rather than
                // through the notification, because its defaults were cleared above.
                Vibrator vibe = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(1000);

                Uri notification2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(ctx, notification2);
                r.play();
            }

            manager.notify(iNotificationId, notification);


        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "sendNotification");
        }
    }

}
