/*
 * Sends every broadcast to GpsAgent's timeout handler and ignores the intent; failures, including
 * a missing instance, are published.
 */
package core.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.exceptions.ExceptionsManager;

public class TimeoutReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    try {
      GpsAgent.GetInstance().gpsTimeout();
    } catch (Exception ex) {
      ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onReceive");
    }
  }
}
