/*
 * Static logging helpers that send text to three places: the ExceptionsManager store, toasts, and
 * an appended text file on external storage. Publish saves only during an active debug window,
 * which starts at debugStartedAt and lasts debugTimeMs. PublishAndWrite always saves. showToast
 * controls both the toasts and the file writing. When the main path throws, both publish methods
 * fall back to a short toast posted on the UI thread of the "MainContext" activity, and then to
 * logcat.
 */
package core.log;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import core.exceptions.ExceptionsManager;
import core.general.Registry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.GregorianCalendar;

public class LogManager {
  public static long debugStartedAt;
  public static int debugTimeMs;
  public static boolean showToast;

  /**
   * skipSave=true suppresses the store write even while debugging; the toast still depends on
   * showToast.
   */
  public static void Publish(final String text, boolean skipSave) {
    try {
      if (!skipSave && IsDebugActive())
        ExceptionsManager.SaveException(new Exception(text), "LogMonitor", "Publish"); 
      if (showToast) {
        Registry.ShowToast(text, Toast.LENGTH_LONG);
      }
    } catch (Exception ex) {
      try {
        Registry mainContext = Registry.GetInstance();
        final Activity activity = (Activity)mainContext.GetAttribute("MainContext");
        // The toast is posted to the UI thread because Publish may run on a background thread.
        activity.runOnUiThread(new Runnable() {
              public void run() { Toast.makeText(activity, text, Toast.LENGTH_SHORT).show(); }
            });
      } catch (Exception e) {
        Log.d("LogManager", e.getMessage());
      } 
    } 
  }

  public static void PublishAndWrite(final String text) {
    try {
      ExceptionsManager.SaveException(new Exception(text), "LogMonitor", "Publish"); 
      if (showToast)
      {
        // The toast uses the Registry instance as its context. If this throws, the fallback below
        // shows the text again.
        Toast.makeText(Registry.GetInstance(), text, Toast.LENGTH_SHORT).show();
      }
    } catch (Exception ex) {
      try {
        Registry mainContext = Registry.GetInstance();
        final Activity activity = (Activity)mainContext.GetAttribute("MainContext");
        activity.runOnUiThread(new Runnable() {
              public void run() { Toast.makeText(activity, text, Toast.LENGTH_SHORT).show(); }
            });
      } catch (Exception e) {
        Log.d("LogManager", e.getMessage());
      } 
    } 
  }

  public static void Publish(String text) {
    Publish(text, false);
  }

  public static void Publish(String _className, String _methodName, String _text) {
    try {
      Publish("Class: " + _className + "\nMethod: " + _methodName + "\nMessage: " + _text, false);
    } catch (Exception exception) {}
  }

  public static void PublishAndWrite(String _className, String _methodName, String _text) {
    try {
      PublishAndWrite("Class: " + _className + "\nMethod: " + _methodName + "\nMessage: " + _text);
    } catch (Exception exception) {}
  }

  /**
   * True only when both values are positive and the clock is still before the end. Example:
   * started at 1000 with 5000 ms, active through 5999 and inactive from 6000.
   */
  public static boolean IsDebugActive() { return ((debugTimeMs > 0 && debugStartedAt > 0L && debugStartedAt + debugTimeMs > System.currentTimeMillis())); }

  /**
   * Writes nothing unless showToast is set. mkdir creates only the last folder level, so the
   * external storage root must already exist.
   */
  public static void WriteToFile(String text) {
    try {
      if (showToast) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/ObviDex/");
        if (!dir.exists())
          dir.mkdir(); 
        String fileName = Environment.getExternalStorageDirectory().getPath() + "/ObviDex/LogMonitor.txt";
        File file = new File(fileName);
        if (!file.exists())
          file.createNewFile(); 
        // Opens the file in append mode, so entries build up across calls. Each entry gets a local
        // timestamp, a dashed separator and a blank line.
        BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
        String currentDataTime = GregorianCalendar.getInstance().getTime().toLocaleString();
        buf.append(currentDataTime + "\n" + text + "\n------------------------------\n");
        buf.newLine();
        buf.flush();
        buf.close();
      } 
    } catch (Exception ex) {
      Log.e("LogManager", ex.getMessage());
    } 
  }
}
