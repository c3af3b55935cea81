/*
 * Drives a USB UHF tag reader through one shared instance. onResume looks for the reader among the
 * attached USB devices, then either asks for permission or binds it to the shared UsbCommunication
 * and sets isConnected. Once connected, StartListener starts a Timer that hands an inventory round
 * to the activity's UI thread every second. Each round beeps when tags are seen and steps through
 * them so tagId ends as the last one read. On a non-empty id it posts the caller's callback and
 * stops the timer.
 */
package addons.minime;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.media.MediaPlayer;
import android.os.Handler;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.usb.UsbCommunication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class UHFScanner {
    public static final String ACTION_USB_PERMISSION = "com.mti.rfid.minime.USB_PERMISSION";
    private static final int VID = 4901;
    private static final int PID = 49193;
    public boolean isConnected = false;
    public boolean listenning = false;
    public String tagId = "";
    private MtiCmd mMtiCmd;
    private Timer tmrListener;
    Runnable updateResult = null;
    private Activity currentActivity = null;

    private static UHFScanner scanner = null;

    /**
     * Creates the instance on first call and returns the same object afterwards, so isConnected,
     * listenning and tagId are shared by every caller.
     */
    public static UHFScanner GetInstance() {
        if(scanner == null) {
            scanner = new UHFScanner();
        }
        return scanner;
    }

    public void setPowerLevel()
    {
        try {
            UsbCommunication usbComm=UsbCommunication.getInstance();
            MtiCmd mMtiCmd = new CMD_AntPortOp.RFID_AntennaPortSetPowerLevel(usbComm);
            ((CMD_AntPortOp.RFID_AntennaPortSetPowerLevel) mMtiCmd)
                    .setCmd((byte) 0x12);
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "setPowerLevel");
        }
    }
    public void setPowerState()
    {

    }

    /**
     * A device without permission only triggers a permission request broadcast with
     * ACTION_USB_PERMISSION and does not set isConnected, so connecting needs another onResume
     * after the grant.
     */
    public void onResume(Activity activity) {
        try {
            UsbCommunication usbComm=UsbCommunication.getInstance();
            UsbDevice device = null;
            HashMap<String, UsbDevice> deviceList = usbComm.mManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            // Only the first matching reader is used
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();

                if (device.getProductId() == PID
                        && device.getVendorId() == VID) {
                    if (!usbComm.mManager.hasPermission(device)) {
                        usbComm.mManager.requestPermission(device,
                                PendingIntent.getBroadcast(activity, 0, new Intent(
                                                ACTION_USB_PERMISSION),
                                        0));
                    } else {
                        isConnected = true;
                        usbComm.setUsbInterface(usbComm.mManager, device);
                    }
                    break;
                }
            }

        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onResume");
        }
    }

    public void onPause() {
        try {
            if(isConnected) {
                StopListener();
            }
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "onPause");
        }
    }

    /**
     * Every call stores the activity and callback and clears tagId. If connected and not already
     * listening, it starts ticks at zero delay and then every 1000 ms. Otherwise, including a
     * second call while listening, it cancels any timer, clears the callback and resets
     * listenning, so repeated calls toggle the listener.
     */
    public void StartListener(final Activity activity, Runnable UpdateResult) {
        try {
            currentActivity = activity;
            tagId = "";
            updateResult = UpdateResult;
            if(isConnected && ! listenning) {
                tmrListener = new Timer();
                tmrListener.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             try {
                                                 // Timer tasks run on a background thread, so the
                                                 // tick is forwarded to the activity's UI thread.
                                                 activity.runOnUiThread(Listener_TimerTick);
                                             } catch (Exception exc) {
                                                 ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "tmrListener.run");
                                             }
                                         }
                                     }, 0, 1000);
                listenning = true;
            } else {
                if (tmrListener != null) {
                    tmrListener.cancel();
                    tmrListener = null;
                }
                listenning = false;
                updateResult = null;
            }
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "StartListener");
        }
    }

    /**
     * Cancelling stops later ticks but keeps the reference; a tick already queued on the UI thread
     * can still run.
     */
    public void StopListener() {
        try {
            if (tmrListener != null) {
                tmrListener.cancel();
            }
            listenning = false;
        } catch (Exception exc) {
            ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "StopListener");
        }
    }


    private Runnable Listener_TimerTick = new Runnable() {
        // Created with this object, so it is bound to the looper of the thread that first called
        // GetInstance; updateResult is posted through it.
        final Handler handler = new Handler();
        int numTags;

        public void run() {
            try {
                UsbCommunication usbComm=UsbCommunication.getInstance();
                mMtiCmd = new CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory(usbComm);
                CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory finalCmd = (CMD_Iso18k6cTagAccess.RFID_18K6CTagInventory) mMtiCmd;

                // When StartInventory fails, tagId keeps its earlier value and the timer keeps
                // ticking.
                if (finalCmd.setCmd(CMD_Iso18k6cTagAccess.Action.StartInventory)) {
                    tagId = finalCmd.getTagId();
                    if (finalCmd.getTagNumber() > 0) {
                        // Each beep gets its own player, which is released in its completion
                        // callback.
                        MediaPlayer mp = MediaPlayer.create(currentActivity, R.raw.beep);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                    numTags = finalCmd.getTagNumber();
                    // StartInventory already returned the first tag, so NextTag is sent count
                    // minus one times; with 3 tags it runs twice and tagId ends at the third. A
                    // failed NextTag keeps the previous id but still counts down.
                    while (numTags > 1) {
                        if (finalCmd.setCmd(CMD_Iso18k6cTagAccess.Action.NextTag)) {
                            tagId = finalCmd.getTagId();
                        }
                        numTags--;
                    }
                    // The callback fires only for a non-empty id, and at most once per start,
                    // because the listener is stopped right after posting.
                    if (updateResult != null && ! tagId.equals("")) {
                        handler.post(updateResult);
                        StopListener();
                    }
                }
            } catch (Exception exc) {
                ExceptionsManager.Publish(exc, this.getClass().getSimpleName(), "Listener_TimerTick.run");
            }
        }
    };
}
