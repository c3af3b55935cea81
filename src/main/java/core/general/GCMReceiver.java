package core.general;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import core.exceptions.ExceptionsManager;

/**
 * Hands a push message on to GCMNotification holding a wake lock, which GCMNotification releases
 * with completeWakefulIntent once it has handled the message.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ComponentName comp = new ComponentName(context, GCMNotification.class);
            startWakefulService(context, (intent.setComponent(comp)));
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onReceive");
        }
    }
}
