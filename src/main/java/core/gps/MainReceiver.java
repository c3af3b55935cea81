/*
 * Handles alarm broadcasts by the string extra "Type" and sends each to a sync or GPS action. Sync
 * types reuse the SyncAgent singleton or build a new SyncAgent when none exists. GPS types do
 * nothing when GpsAgent has no instance. An unknown type does nothing. Intents without extras
 * throw on getString, which lands in the catch and is published.
 */
package core.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.log.LogManager;
import core.sync.SyncAgent;

public class MainReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    try {
      // A null Type makes equals throw, which the catch below reports.
      String type = intent.getExtras().getString("Type");
      SyncAgent syncAgent;
      if (type.equals("SYNC_TIMER")) {
        syncAgent = SyncAgent.GetInstance();
        if (syncAgent == null)
          syncAgent = new SyncAgent();
        if (syncAgent != null)
          syncAgent.SyncNowInThread();
      } else if (type.equals("SYNCUDP_TIMER")) {
        syncAgent = SyncAgent.GetInstance();
        if (syncAgent == null)
          syncAgent = new SyncAgent();
        if (syncAgent != null)
          syncAgent.SyncUDPInThread();
      } else if (type.equals("SYNCBINARIES_TIMER")) {
        syncAgent = SyncAgent.GetInstance();
        if (syncAgent == null)
          syncAgent = new SyncAgent();
        if (syncAgent != null)
          syncAgent.SyncBinariesInThread();
      } else if (type.equals("SYNC_STOPSERVICE")) {
        syncAgent = SyncAgent.GetInstance();
        if (syncAgent == null)
          syncAgent = new SyncAgent();
        if (syncAgent != null) {
          // Stops with argument 0, then logs the stop through LogManager, which may save or toast
          // it.
          syncAgent.StopService(0);
          LogManager.Publish("The synchronization was fully stopped");
        }
      } else if (type.equals("GPS_WAKEUP")) {
        // Starts GPS through Registry rather than GpsAgent.
        Registry.GetInstance().startUpGPS();
      } else if (type.equals("IDLING")) {
        GpsAgent gpsagent = GpsAgent.GetInstance();
        if (gpsagent != null)
          gpsagent.CheckIdling();
      } else if (type.equals("HEARTBEAT")) {
        GpsAgent gpsagent = GpsAgent.GetInstance();
        if (gpsagent != null)
          gpsagent.CheckPeriodic();
      } else if (type.equals("GPS_TIMEOUT")) {
        GpsAgent gpsagent = GpsAgent.GetInstance();
        if (gpsagent != null)
          gpsagent.gpsTimeout();
      } else if (type.equals("CHECK_CONNECTION")) {
        syncAgent = SyncAgent.GetInstance();
        if (syncAgent == null)
          syncAgent = new SyncAgent();
        if (syncAgent != null)
          syncAgent.Connected();
      }
    } catch (Exception ex) {
      // Any failure is reported here, so the broadcast never crashes the receiver.
      ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onReceive");
    }
  }
}
