/*
 * Fetches one device location synchronously: the caller blocks for up to waitTime milliseconds
 * while a new worker thread with its own Looper asks the GpsAgent singleton for a fix. The
 * locationResult callback stores the fix, wakes the caller and quits the worker's loop. The field
 * location is never cleared, so a call that times out returns the previous call's fix, or null if
 * none ever arrived.
 */
package core.gps;

import android.location.Location;
import android.os.Looper;

import core.exceptions.ExceptionsManager;

public class LocationGetter {
  private Location location = null;
  private final Object gotLocationLock = new Object();

  /**
   * The method is synchronized, so two callers on one instance never share the lock wait. The
   * caller holds gotLocationLock while starting the worker, so the worker's notifyAll cannot run
   * before wait() releases the lock.
   */
  public synchronized Location getLocation(final int waitTime, final int updateTimeout, final boolean reset) {
    try {
      synchronized (gotLocationLock) {
        new Thread() {
          public void run() {
            // The worker needs a message queue for the GpsAgent callback; Looper.loop() below runs
            // it until gotLocation quits it.
            Looper.prepare();
            try {
              GpsAgent agent = GpsAgent.GetInstance();
              agent.prepare(reset);
              agent.getLocation(LocationGetter.this.locationResult, updateTimeout);
            } catch (Exception e) {
              ExceptionsManager.Publish(e, LocationGetter.class.getSimpleName(), "getLocation");
              synchronized (gotLocationLock) {
                gotLocationLock.notifyAll();
              }
              return;
            }
            Looper.loop();
          }
        }.start();
        // A waitTime of 0 waits with no time limit until notified.
        gotLocationLock.wait(waitTime);
      }
    } catch (InterruptedException ex) {
      ExceptionsManager.Publish(ex, getClass().getSimpleName(), "getLocation");
    }
    return this.location;
  }

  private final GpsAgent.LocationResult locationResult = new GpsAgent.LocationResult() {
    public void gotLocation(Location location) {
      try {
        synchronized (gotLocationLock) {
          LocationGetter.this.location = location;
          gotLocationLock.notifyAll();
          // Ends the loop of the thread running this callback, so the worker thread can finish.
          Looper.myLooper().quit();
        }
      } catch (Exception ex) {
        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "gotLocation");
      }
    }
  };
}
