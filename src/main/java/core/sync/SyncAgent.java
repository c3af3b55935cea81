/*
 * Runs the app's background synchronization over three channels, each with its own status and
 * one-shot AlarmManager alarm that broadcasts to MainReceiver: the main data sync (upload pending
 * objects, then download and process new data in batches), tracking sends (by UDP or to the
 * server), and binary resource uploads. A run of any channel follows the same pattern: snapshot
 * the status, set EXECUTING, do the work, restore the snapshot if nothing changed it meanwhile,
 * and re-arm the alarm only when the restored status is STARTED. Connected() scans network state
 * and, on a change, starts or pauses every channel and broadcasts the change. The constructor
 * calls onCreate, which publishes the instance as the singleton that GetInstance returns. Progress
 * and new-survey-answer notifications are also posted from here.
 */
package core.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.gps.GpsAgent;
import core.gps.MainReceiver;
import core.log.LogManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several methods act through GetInstance() rather than this, so they reach whichever instance
 * onCreate registered last, which need not be the one the call started on.
 */
public class SyncAgent {

    /**
     * Broadcast actions sent through Registry: _SA after downloaded surveys, answers or form
     * assignments, or from NotifyToUser; _LOCATION when downloaded data held locations;
     * _CONNECTION on a connectivity change; _BINARIESCOUNT with the pending binary count in
     * lock-step mode.
     */
    public static final String BROADCAST_ACTION_SA = "core.sync.syncevent_sa";
    public static final String BROADCAST_ACTION_LOCATION = "core.sync.syncevent_location";
    public static final String BROADCAST_ACTION_MSG = "core.sync.syncevent_msg";
    public static final String BROADCAST_ACTION_CONNECTION = "core.sync.syncevent_connection";
    public static final String BROADCAST_ACTION_BINARIESCOUNT = "core.sync.syncevent_binaries";

    /**
     * Set by onCreate and cleared by finalize only while it still points at the finalized
     * instance.
     */
    private static SyncAgent syncAgent = null;
    /**
     * Both intents are built once in onCreate and reused for every broadcast. They stay null if
     * onCreate throws before reaching them.
     */
    private Intent broadcastIntent, broadcastIntent_connection;
    private brSync obSync = null;

    /**
     * Main channel status. STOPED and PAUSED block or allow runs differently (see PauseService),
     * EXECUTING marks a run in progress, and STARTED means runs re-arm their alarm.
     */
    public beSyncInfo.enumSyncStatus SYNCSTATUS = beSyncInfo.enumSyncStatus.STOPED;
    private beSyncInfo.enumSyncStatus SYNCSTATUS_UDP = beSyncInfo.enumSyncStatus.STOPED;
    private beSyncInfo.enumSyncStatus SYNCSTATUS_BINARIES = beSyncInfo.enumSyncStatus.STOPED;

    /**
     * Used only for downloads: GetNewData for regular and follow-up batches, FirstSynchronization
     * for the first batch of an initial sync.
     */
    private MobileSync obMobileSync = null;
    /**
     * An empty DeviceID means the device is not registered yet. Each channel run asks Registry for
     * an identification again and skips its work while the value is still empty.
     */
    public String DeviceID = "";
    /**
     * Keeps -1 if the registry read throws before the assignment, because the constructor only
     * publishes the exception.
     */
    public int UserID = -1;
    public int TotalMessagesSent = 0;
    public int TotalMessagesFailed = 0;
    public int TotalUDPMessagesSent = 0;
    public int TotalUDPMessagesFailed = 0;
    public int SyncFails = 0;
    public int SyncUDPFails = 0;

    protected int iNotificationId = 100;
    protected Notification mNotification;
    protected PendingIntent mPendingIntent;
    public final static Integer NOTIFICATION_ID_MSG = 1000;

    // Construction

    public SyncAgent() {
        // If anything here throws, the exception is published and onCreate is skipped. The
        // singleton then keeps pointing at any earlier instance, and the frequencies are not
        // reloaded.
        try {
            Registry registry = Registry.GetInstance();
            this.DeviceID = registry.GetAttributeAsString("DeviceID");
            this.UserID = registry.GetAttributeAsInt("UserID");
            this.obSync = new brSync();
            this.obMobileSync = new MobileSync();

            onCreate();
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncAgent");
        }
    }

    public void finalize() {
        // The garbage collector also finalizes agents that a newer one replaced: those leave the
        // current agent, its channels and the singleton alone.
        if (syncAgent != this)
            return;
        LogManager.Publish("onDestroy SyncAgent");
        // An argument of 0 takes the immediate branch of StopService: all three statuses become
        // STOPED and their alarms are canceled.
        this.StopService(0);
        syncAgent = null;
    }

    /**
     * Registers this instance as the singleton before loading preferences, so a failure below
     * still leaves GetInstance returning it.
     */
    public void onCreate() {
        try {
            syncAgent = this;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
            // Preferences store frequencies as strings in milliseconds, and the current static
            // value is the default. A missing key keeps 300000 for 5 minutes, while "0" disables
            // both the main and binaries alarms, since their timers only arm when Frequency_Sync >
            // 0. A non-numeric value throws here, which also leaves both broadcast intents null.
            Frequency_Sync = Integer.valueOf(sharedPref.getString("pref_freqSync", String.valueOf(Frequency_Sync)));
            Frequency_SyncUDP = Integer.valueOf(sharedPref.getString("pref_freqSyncUDP", String.valueOf(Frequency_SyncUDP)));

            this.broadcastIntent = new Intent(this.BROADCAST_ACTION_SA);
            this.broadcastIntent_connection = new Intent(this.BROADCAST_ACTION_CONNECTION);

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreate");
        }
    }

    /**
     * Rechecks connectivity, which may start or pause the channels as a side effect, and returns
     * the Service restart constant for a service that delegates to this method.
     */
    public int onStartCommand() {
        try {
            this.Connected();
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onStartCommand");
        }
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Posts or updates progress notification 101 on the service channel, reusing mBuilder across
     * calls. The text shows iTotal - iRemaining: iTotal 50 and iRemaining 20 show "(30)" with a
     * bar of max 50 at position 20. When the two are equal, the bar is cleared and 101 is canceled
     * instead.
     */
    public void SyncProgress(int iRemaining, int iTotal) {
        try {
            if (!Registry.hideNotifications) {
                Registry registry = Registry.GetInstance();

                if (mBuilder == null)
                    mBuilder = new NotificationCompat.Builder(registry, Registry.NOTIFICATION_CHANNEL_ID_SERVICE);

                // When no MainContext attribute is set, the builder keeps whatever content intent
                // an earlier call gave it.
                Context context = (Context)Registry.GetInstance().GetAttribute("MainContext");
                if (context != null) {
                    Intent resultIntent = new Intent(registry.getApplicationContext(), context.getClass());
                    PendingIntent mNotifyPendingIntent =
                            PendingIntent.getActivity(
                                    registry,
                                    0,
                                    resultIntent,
                                    PendingIntent.FLAG_IMMUTABLE
                            );
                    mBuilder.setContentIntent(mNotifyPendingIntent);
                }

                mBuilder.setContentTitle(registry.getString(R.string.notifyTitleProgress));
                mBuilder.setContentText(registry.getString(R.string.notifyProcessing) + " (" + String.valueOf(iTotal - iRemaining) + ")");

                NotificationManager notifyMgr = (NotificationManager) registry.getSystemService(Context.NOTIFICATION_SERVICE);

                if (iTotal == iRemaining) {
                    mBuilder.setSmallIcon(R.drawable.vt_notify);
                    mBuilder.setProgress(0,0, false);
                    notifyMgr.cancel(101);
                } else {
                    mBuilder.setSmallIcon(R.drawable.vt_sync_icon);
                    mBuilder.setProgress(iTotal, iRemaining, false);
                    mNotification = mBuilder.build();
                    // Zero defaults keep each progress update silent, with no system sound or
                    // vibration.
                    mNotification.defaults = 0;

                    notifyMgr.notify(101, mNotification);
                }
            }

        } catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncNotification");
        }
    }

    /**
     * Uses the same id 101 as SyncProgress, so it removes only the progress notification and
     * leaves survey notification 100 in place.
     */
    public void ClearProgress() {
        try {
            NotificationManager notifyMgr = (NotificationManager) Registry.GetInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(101);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ClearProgress");
        }
    }

    /**
     * Builders live across calls so each notification type is rebuilt from the same object.
     * mBuilder serves progress and mBuilderRegular serves survey alerts.
     */
    NotificationCompat.Builder mBuilder = null;
    NotificationCompat.Builder mBuilderRegular = null;

    /**
     * Acts only for "SurveysAnswers"; any other value does nothing. A null Entity throws, and the
     * exception is published.
     */
    public void SyncNotification(String Entity) {
        try {
            if (!Registry.hideNotifications) {
                Registry registry = Registry.GetInstance();

                if (Entity.equals("SurveysAnswers")) {
                    if (mBuilderRegular == null)
                        mBuilderRegular = new NotificationCompat.Builder(registry, Registry.NOTIFICATION_CHANNEL_ID_INFO);

                    Context context = (Context)Registry.GetInstance().GetAttribute("MainContext");
                    // No content intent is attached while the registered context's class name
                    // contains "Login".
                    if (context != null && !context.getClass().getName().contains("Login")) {
                        Intent resultIntent = new Intent(registry.getApplicationContext(), context.getClass());
                        PendingIntent mNotifyPendingIntent =
                                PendingIntent.getActivity(
                                        registry,
                                        0,
                                        resultIntent,
                                        PendingIntent.FLAG_IMMUTABLE
                                );
                        mBuilderRegular.setContentIntent(mNotifyPendingIntent);
                    }

                    mBuilderRegular.setSmallIcon(R.drawable.vt_notify);
                    mBuilderRegular.setContentTitle(registry.getString(R.string.notifyTitle));
                    mBuilderRegular.setContentText(registry.getString(R.string.notifyAssignedSurveys));
                    // The LED timing (3000 ms on, 8000 ms off) is set on the builder and written
                    // again onto the built notification below, with FLAG_SHOW_LIGHTS.
                    mBuilderRegular.setLights(0xFFFF00FF, 3000, 8000);

                    NotificationManager notifyMgr = (NotificationManager) registry.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notif = mBuilderRegular.build();
                    // Assigning flags replaces any the builder set. FLAG_AUTO_CANCEL removes the
                    // notification when the user taps it.
                    notif.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                    notif.defaults = 0;
                    notif.ledOnMS = 3000;
                    notif.ledOffMS = 8000;

                    // With defaults at 0, the 1500 ms vibration and the default notification tone
                    // are played directly, and only when a MainContext exists to get the vibrator
                    // from.
                    if (context != null) {
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1500);
                        Uri notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(context, notificationTone);
                        ringtone.play();
                    }

                    // Id 100 differs from progress id 101, so a survey alert and a progress bar
                    // can show at the same time, and each new alert replaces the previous one.
                    notifyMgr.notify(100, notif);
                }
            }
        } catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncNotification");
        }
    }

    // Basic Sync

    public void StartService(boolean forceStarted) {
        // Starts or resumes all three channels: it may force their statuses to STARTED, cancels
        // any delayed stop, arms the three alarms, then launches immediate binaries and main runs
        // on background threads.
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
            // With the LoggedIn key present, a STOPED or PAUSED main status forces a start.
            // Without the key, or when the status is STARTED or EXECUTING, statuses change only if
            // the caller passed true.
            if (sharedPref.contains("LoggedIn")) {
                //LoggedIn
                if (this.SYNCSTATUS == beSyncInfo.enumSyncStatus.STOPED ||
                        this.SYNCSTATUS == beSyncInfo.enumSyncStatus.PAUSED)
                    forceStarted = true;
            }
            //If stopService is running, and I want to forceStarted the service, I should cancel it.
            if (this.pi_StopService != null) {
                // Canceling the delayed stop here keeps a pending SYNC_STOPSERVICE alarm from
                // stopping channels that were just started.
                AlarmManager alarmMgr = (AlarmManager)Registry.GetInstance().getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(this.pi_StopService);
                this.pi_StopService = null;
            }

            if (forceStarted) {
                this.SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
                this.SYNCSTATUS_UDP = beSyncInfo.enumSyncStatus.STARTED;
                this.SYNCSTATUS_BINARIES = beSyncInfo.enumSyncStatus.STARTED;
            }

            // InitialSync is set true only after a first-synchronization run, and then the next
            // main run comes 5 seconds out instead of after Frequency_Sync.
            if (this.InitialSync)
                StartFirstTimer_Sync();
            else
                StartTimer_Sync();
            this.StartTimer_SyncUDP();
            this.StartTimer_SyncBinaries();
            // These threads run SyncBinaries and SyncNow(false) on the singleton. Each does work
            // only if its channel status is STARTED or PAUSED, so without a forced start, a STOPED
            // channel just answers Retry or Undefined.
            SyncAgent.GetInstance().SyncBinariesInThread();
            SyncAgent.GetInstance().SyncNowInThread();
        }catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "StartService");
        }
    }

    /**
     * A positive argument leaves the statuses alone and schedules a one-shot SYNC_STOPSERVICE
     * broadcast at currentTimeMillis() + extraTimeInSec, replacing any earlier delayed stop. Zero
     * or less stops everything at once.
     */
    public void StopService(int extraTimeInSec) {
        try {
            if (extraTimeInSec > 0) {
                LogManager.Publish("Stop Sync Service with extension " + String.valueOf(extraTimeInSec));
                Registry registry = Registry.GetInstance();
                AlarmManager alarmMgr = (AlarmManager) registry.getSystemService(Context.ALARM_SERVICE);
                if (this.pi_StopService != null) {
                    alarmMgr.cancel(this.pi_StopService);
                    this.pi_StopService = null;
                }

                Intent myIntent = new Intent(registry, MainReceiver.class);
                myIntent.putExtra("Type", "SYNC_STOPSERVICE");
                // Each alarm type uses its own request code (300 main, 600 UDP, 700 binaries, 800
                // stop, 900 connection check). Android matches PendingIntents without regard to
                // extras, so the code is what keeps these alarms from replacing each other.
                this.pi_StopService = PendingIntent.getBroadcast(registry, 800, myIntent, PendingIntent.FLAG_IMMUTABLE);

                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + extraTimeInSec, pi_StopService);
            } else {
                LogManager.Publish("Stopped Service");

                // Channels that are STOPED do not run when triggered. Their run methods only
                // re-enable them (Retry) if the user is authenticated.
                this.SYNCSTATUS = beSyncInfo.enumSyncStatus.STOPED;
                this.SYNCSTATUS_UDP = beSyncInfo.enumSyncStatus.STOPED;
                this.SYNCSTATUS_BINARIES = beSyncInfo.enumSyncStatus.STOPED;

                this.StopTimer_Sync();
                this.StopTimer_SyncUDP();
                this.StopTimer_SyncBinaries();
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "StopService");
        }
    }

    /**
     * Unlike STOPED, a PAUSED channel still runs when SyncNow, SyncUDP or SyncBinaries is called.
     * Afterwards it stays PAUSED and its alarm is not re-armed, because only a restored STARTED
     * status re-arms.
     */
    public void PauseService() {
        try {
            this.SYNCSTATUS = beSyncInfo.enumSyncStatus.PAUSED;
            this.SYNCSTATUS_UDP = beSyncInfo.enumSyncStatus.PAUSED;
            this.SYNCSTATUS_BINARIES = beSyncInfo.enumSyncStatus.PAUSED;

            this.StopTimer_Sync();
            this.StopTimer_SyncUDP();
            this.StopTimer_SyncBinaries();
        }catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "PauseService");
        }
    }

    /**
     * Main sync interval in milliseconds. It also sets the binaries interval; tracking has its own
     * Frequency_SyncUDP.
     */
    public static int Frequency_Sync = 5 * 60 * 1000; //5Min
    private PendingIntent pi_StopService, pi_Sync, pi_SyncUDP, pi_SyncBinaries, pi_SyncBinary, pi_SyncBinarySend, pi_Connection;
    /**
     * lastMaintenance starts at 0, so the first regular main run always performs maintenance.
     * After that, maintenance happens at most once per 60000 ms, checked only when a regular run
     * happens.
     */
    private long lastMaintenance = 0, maintenanceFrequency = 60 * 1000; //60Sec (1min)
    public long lastSyncTime = 0, lastSyncTime_Binaries = 0;
    /**
     * Chooses between the 5-second follow-up alarm and the full-interval alarm when StartService
     * arms the main channel.
     */
    private boolean InitialSync = false;

    /**
     * Shares request code 300 and type SYNC_TIMER with StartTimer_Sync, so either call replaces
     * the other's alarm. The fixed 5-second delay ignores Frequency_Sync, so it arms even when
     * that value is 0.
     */
    public void StartFirstTimer_Sync() {
        AlarmManager alarmMgr = null;

        try {
            Registry registry = Registry.GetInstance();
            alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
            if (this.pi_Sync != null) {
                alarmMgr.cancel(this.pi_Sync);
                this.pi_Sync = null;
            }
            Intent myIntent = new Intent(registry, MainReceiver.class);
            myIntent.putExtra("Type", "SYNC_TIMER");
            this.pi_Sync = PendingIntent.getBroadcast(registry, 300, myIntent, PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 5000,
                    this.pi_Sync
            );
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "StartFirstTimer_Sync");
        }
    }
    /**
     * Always cancels the current main alarm first. With Frequency_Sync <= 0 the main channel is
     * then left with no alarm. Exceptions are swallowed without being published.
     */
    public void StartTimer_Sync() {
        AlarmManager alarmMgr = null;
        Intent myIntent = null;

        try {
            Registry registry = Registry.GetInstance();
            alarmMgr = (AlarmManager) registry.getSystemService(Context.ALARM_SERVICE);
            if (this.pi_Sync != null) {
                alarmMgr.cancel(this.pi_Sync);
                this.pi_Sync = null;
            }
            if (Frequency_Sync > 0) {
                myIntent = new Intent(registry, MainReceiver.class);
                myIntent.putExtra("Type", "SYNC_TIMER");
                this.pi_Sync = PendingIntent.getBroadcast(registry, 300, myIntent, PendingIntent.FLAG_IMMUTABLE);
                alarmMgr.set(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + Frequency_Sync,
                        this.pi_Sync
                );
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Clearing pi_Sync lets the timers tell that no main alarm is pending.
     */
    private void StopTimer_Sync() {
        try {
            if (this.pi_Sync != null) {
                Registry registry = Registry.GetInstance();
                AlarmManager alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(this.pi_Sync);
                this.pi_Sync = null;
            }
        } catch (Exception ex) {
        }
    }


    // UDP Sync
    public static int Frequency_SyncUDP = 2 * 60 * 1000; //2Min
    /**
     * Sends tracking once. Disconnected returns ConnectionDisabled, EXECUTING returns
     * ProcessRunning, and STOPED returns Retry after switching to STARTED and arming the alarm, if
     * authenticated, without sending this time. Otherwise it returns Undefined. A successful send
     * also leaves Undefined; only an exception during the send returns FailedProcessingData.
     */
    public beApiResponse.enumResponseCode SyncUDP(){
        beApiResponse.enumResponseCode response = beApiResponse.enumResponseCode.Undefined;
        // Snapshot of the status. It is taken again after the alarm is stopped, and the finally
        // block restores whichever value it holds.
        beSyncInfo.enumSyncStatus intTempSyncStatus_UDP = this.SYNCSTATUS_UDP;

        try {
            if (this.isConnected) {
                if (this.SYNCSTATUS_UDP == beSyncInfo.enumSyncStatus.STARTED ||
                        this.SYNCSTATUS_UDP == beSyncInfo.enumSyncStatus.PAUSED) {
                    // Stopping the alarm first keeps it from firing again while this run is
                    // executing. The finally block re-arms it if needed.
                    this.StopTimer_SyncUDP();
                    //Refresh temporary sync status
                    intTempSyncStatus_UDP = this.SYNCSTATUS_UDP;

                    try {
                        this.SYNCSTATUS_UDP = beSyncInfo.enumSyncStatus.EXECUTING;

                        //If not registered, try to register
                        if (this.DeviceID.equals(""))
                            this.DeviceID = Registry.GetInstance().GetDeviceIdentification();
                        if (!this.DeviceID.equals("")) {
                            LogManager.Publish("SyncUDP is running, Frecuency: " + String.valueOf(this.Frequency_SyncUDP));
                            // TrackingChannel 1, or no ServerIP configured, sends through the
                            // server. Any other setting sends by UDP to the configured server.
                            if (GpsAgent.Settings.TrackingChannel == 1 || GpsAgent.Settings.ServerIP.equals(""))
                                this.obSync.SendTrackingToServer(this.DeviceID, this.UserID, null);
                            else
                                this.obSync.SendTrackingByUDP(this.DeviceID, this.UserID, null);
                        }
                    } catch (Exception ex) {
                        response = beApiResponse.enumResponseCode.FailedProcessingData;
                    } finally {
                        // Restores only if the status is still EXECUTING. A StopService or
                        // PauseService during the run leaves its own status in place, and then the
                        // alarm is not re-armed.
                        if (this.SYNCSTATUS_UDP == beSyncInfo.enumSyncStatus.EXECUTING) {
                            this.SYNCSTATUS_UDP = intTempSyncStatus_UDP;
                            if (intTempSyncStatus_UDP == beSyncInfo.enumSyncStatus.STARTED)
                                this.StartTimer_SyncUDP();
                        }
                    }
                } else if (this.SYNCSTATUS_UDP == beSyncInfo.enumSyncStatus.EXECUTING) {
                    response = beApiResponse.enumResponseCode.ProcessRunning;
                } else {
                    // The STOPED case. An authenticated user re-enables the channel for its next
                    // alarm; otherwise it stays stopped.
                    Registry registry = Registry.GetInstance();
                    if (registry.isAuthenticated()) {
                        response = beApiResponse.enumResponseCode.Retry;
                        this.SYNCSTATUS_UDP = beSyncInfo.enumSyncStatus.STARTED;
                        StartTimer_SyncUDP();
                    } else {
                        response = beApiResponse.enumResponseCode.Undefined;
                    }
                }
            } else
                response = beApiResponse.enumResponseCode.ConnectionDisabled;
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncUDP");
        }
        return  response;
    }
    /**
     * Arms the tracking alarm with request code 600 after Frequency_SyncUDP. A value <= 0 leaves
     * tracking without an alarm.
     */
    public void StartTimer_SyncUDP() {
        AlarmManager alarmMgr = null;
        Intent myIntent = null;

        try {
            Registry registry = Registry.GetInstance();
            alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
            if (this.pi_SyncUDP != null) {
                alarmMgr.cancel(this.pi_SyncUDP);
                this.pi_SyncUDP = null;
            }
            if (Frequency_SyncUDP > 0) {
                myIntent = new Intent(registry, MainReceiver.class);
                myIntent.putExtra("Type", "SYNCUDP_TIMER");
                this.pi_SyncUDP = PendingIntent.getBroadcast(registry, 600, myIntent, PendingIntent.FLAG_IMMUTABLE);
                alarmMgr.set(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + Frequency_SyncUDP,
                        this.pi_SyncUDP
                );
            }
        } catch (Exception ex) {
        }
    }
    private void StopTimer_SyncUDP() {
        try {
            if (this.pi_SyncUDP != null) {
                Registry registry = Registry.GetInstance();
                AlarmManager alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(this.pi_SyncUDP);
                this.pi_SyncUDP = null;
            }
        } catch (Exception ex) {
        }
    }

    // Binaries Sync
    public long SyncBinaries_lastTransferOn = 0;
    /**
     * Same status and response logic as SyncUDP. The work uploads pending binaries, then sends at
     * most one BinaryResources sync object.
     */
    public beApiResponse.enumResponseCode SyncBinaries(){
        beApiResponse.enumResponseCode response = beApiResponse.enumResponseCode.Undefined;
        beSyncInfo.enumSyncStatus intTempSyncStatus_Binaries = this.SYNCSTATUS_BINARIES;

        try {
            if (this.isConnected) {
                if (this.SYNCSTATUS_BINARIES == beSyncInfo.enumSyncStatus.STARTED ||
                        this.SYNCSTATUS_BINARIES == beSyncInfo.enumSyncStatus.PAUSED) {
                    this.StopTimer_SyncBinaries();
                    //Refresh temporary sync status
                    intTempSyncStatus_Binaries = this.SYNCSTATUS_BINARIES;

                    try {
                        this.SYNCSTATUS_BINARIES = beSyncInfo.enumSyncStatus.EXECUTING;

                        //If not registered, try to register
                        if (this.DeviceID.equals(""))
                            this.DeviceID = Registry.GetInstance().GetDeviceIdentification();
                        if (!this.DeviceID.equals("")) {
                            LogManager.Publish("SyncBinaries is running, Frequency: " + String.valueOf(this.Frequency_SyncUDP));

                            // Recreated here if null, because StartTimer_SyncBinaries later calls
                            // BinariesPending on it in lock-step mode.
                            if (this.obSync == null)
                                this.obSync = new brSync();

                            //Upload pending data
                            this.obSync.UploadBinaries(this.DeviceID, this.UserID);

                            //Send data
                            ArrayList<beSyncObject> syncObjects = this.obSync.GetSyncObjects("BinaryResources");
                            // Only index 0 is sent per run. Any further objects wait for later
                            // runs, which lock-step mode brings forward to 5 seconds apart while
                            // binaries remain pending.
                            if (syncObjects !=null && syncObjects.size() > 0) {
                                Registry registry = Registry.GetInstance();
                                // Reads the identification and user id from Registry again instead
                                // of using the DeviceID and UserID fields.
                                this.obSync.SendNewDataToServer(registry.GetDeviceIdentification(), registry.GetAttributeAsInt("UserID"), syncObjects.get(0));
                            }
                        }
                    } catch (Exception ex) {
                        response = beApiResponse.enumResponseCode.FailedProcessingData;
                    } finally {
                        // Recorded for every run that reaches the working branch, even one that
                        // failed or skipped work because DeviceID was empty.
                        this.lastSyncTime_Binaries = System.currentTimeMillis();
                        if (this.SYNCSTATUS_BINARIES == beSyncInfo.enumSyncStatus.EXECUTING) {
                            this.SYNCSTATUS_BINARIES = intTempSyncStatus_Binaries;
                            if (intTempSyncStatus_Binaries == beSyncInfo.enumSyncStatus.STARTED)
                                this.StartTimer_SyncBinaries();
                        }
                    }
                } else if (this.SYNCSTATUS_BINARIES == beSyncInfo.enumSyncStatus.EXECUTING) {
                    response = beApiResponse.enumResponseCode.ProcessRunning;
                } else {
                    Registry registry = Registry.GetInstance();
                    if (registry.isAuthenticated()) {
                        response = beApiResponse.enumResponseCode.Retry;
                        this.SYNCSTATUS_BINARIES = beSyncInfo.enumSyncStatus.STARTED;
                        StartTimer_SyncBinaries();
                    } else {
                        response = beApiResponse.enumResponseCode.Undefined;
                    }
                }
            } else
                response = beApiResponse.enumResponseCode.ConnectionDisabled;
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncBinaries");
        }
        return  response;
    }
    /**
     * Arms the binaries alarm with request code 700, using Frequency_Sync, so it is off when that
     * value is 0.
     */
    public void StartTimer_SyncBinaries() {
        AlarmManager alarmMgr = null;
        Intent myIntent = null;

        try {
            Registry registry = Registry.GetInstance();
            alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
            if (this.pi_SyncBinaries != null) {
                alarmMgr.cancel(this.pi_SyncBinaries);
                this.pi_SyncBinaries = null;
            }
            if (Frequency_Sync > 0) {
                myIntent = new Intent(registry, MainReceiver.class);
                myIntent.putExtra("Type", "SYNCBINARIES_TIMER");
                this.pi_SyncBinaries = PendingIntent.getBroadcast(registry, 700, myIntent, PendingIntent.FLAG_IMMUTABLE);

                long NextRunIn = System.currentTimeMillis() + Frequency_Sync;
                // In lock-step mode, pending binaries shorten the delay: 3 pending means the next
                // run in 5000 ms, and 0 pending keeps the full Frequency_Sync (300000 ms by
                // default). If BinariesPending or the broadcast throws, the catch below skips
                // arming the alarm.
                if (Registry.AWSRepository.useLockStep()) {
                    int binariesPending = this.obSync.BinariesPending();
                    if (binariesPending > 0) NextRunIn = System.currentTimeMillis() + 5000;  //5 Sec

                    //Notify Binaries Pending
                    Intent intent = new Intent(BROADCAST_ACTION_BINARIESCOUNT);
                    // Listeners read the count from the "JSONParams" string extra, for example
                    // {"Pending":3}.
                    JSONObject json = new JSONObject(); json.put("Pending", binariesPending);
                    Bundle params = new Bundle(); params.putString("JSONParams", json.toString()); intent.putExtras(params);
                    Registry.GetInstance().sendBroadcast(intent);
                }

                alarmMgr.set(AlarmManager.RTC_WAKEUP,
                        NextRunIn,
                        this.pi_SyncBinaries
                );
            }
        } catch (Exception ex) {
        }
    }
    private void StopTimer_SyncBinaries() {
        try {
            if (this.pi_SyncBinaries != null) {
                Registry registry = Registry.GetInstance();
                AlarmManager alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(this.pi_SyncBinaries);
                this.pi_SyncBinaries = null;
            }
        } catch (Exception ex) {
        }
    }

    // Check Connection
    public boolean isConnected = false;
    /**
     * Called by Connected on every change, so a pending connection-check alarm does not fire once
     * the state has settled.
     */
    private void StopTimer_CheckConnection() {
        try {
            if (this.pi_Connection != null) {
                Registry registry = Registry.GetInstance();
                AlarmManager alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(this.pi_Connection);
                this.pi_Connection = null;
            }
        } catch (Exception ex) {
        }
    }
    /**
     * One-shot CHECK_CONNECTION broadcast to MainReceiver 10 seconds out, request code 900. It
     * replaces any pending check.
     */
    public void StartTimer_CheckConnection() {
        AlarmManager alarmMgr = null;
        Intent myIntent = null;

        try {
            Registry registry = Registry.GetInstance();
            alarmMgr = (AlarmManager)registry.getSystemService(Context.ALARM_SERVICE);
            if (this.pi_Connection != null) {
                alarmMgr.cancel(this.pi_Connection);
                this.pi_Connection = null;
            }

            myIntent = new Intent(registry, MainReceiver.class);
            myIntent.putExtra("Type", "CHECK_CONNECTION");
            this.pi_Connection = PendingIntent.getBroadcast(registry, 900, myIntent, PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 10000,
                    this.pi_Connection
            );
        } catch (Exception ex) {
        }
    }
    /**
     * Treats the device as connected when any network reports CONNECTED. Only a change of state
     * triggers work: it starts or pauses the channels and sends the connection broadcast. It
     * returns the stored flag, which keeps its old value if an exception hit before the update.
     */
    public boolean Connected() {
        try {
            boolean currentValue = this.isConnected;
            ConnectivityManager connectivityService = (ConnectivityManager)Registry.GetInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean newValue = false;
            if (connectivityService != null) {
                NetworkInfo[] networkInfo = connectivityService.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int idx = 0; idx < networkInfo.length; idx++) {
                        if (networkInfo[idx].getState() == NetworkInfo.State.CONNECTED) {
                            newValue = true;
                            // Setting idx to the array length ends the loop at the first connected
                            // network.
                            idx = networkInfo.length;
                        }
                    }
                }
            }

            if (currentValue != newValue) {
                this.isConnected = newValue;
                StopTimer_CheckConnection();

                if (this.isConnected) {
                    // A reconnect restarts the channels when sync was running or paused, or when
                    // it was stopped but the user is authenticated. StartService(false) then
                    // forces STARTED only if the LoggedIn preference exists.
                    if (this.SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED ||
                            this.SYNCSTATUS == beSyncInfo.enumSyncStatus.PAUSED ||
                            (this.SYNCSTATUS == beSyncInfo.enumSyncStatus.STOPED &&
                                    Registry.GetInstance().isAuthenticated())) {
                        LogManager.Publish("CONNECTIVITY_ACTION: Start Service");
                        this.StartService(false);
                    }
                } else {
                    // Losing connectivity pauses rather than stops, so the next reconnect takes
                    // the STARTED/PAUSED branch above.
                    this.PauseService();
                    LogManager.Publish("CONNECTIVITY_ACTION: PAUSED");
                }

                LogManager.Publish("Sending broadcast ...");
                Registry.GetInstance().sendBroadcast(this.broadcastIntent_connection);

            } else
                this.isConnected = newValue;
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "Connected");
        }
        return this.isConnected;
    }

    // Synchronization
    public synchronized beApiResponse SyncNow(boolean firstSynchronization) {
        // Synchronized on this instance, so main runs never overlap, and a caller that finds
        // EXECUTING on entry gets ProcessRunning. firstSynchronization skips the status check, so
        // an initial sync runs even when the channel is STOPED.
        beApiResponse response = new beApiResponse();
        beSyncInfo.enumSyncStatus intTempSyncStatus = this.SYNCSTATUS;

        try {
            if (this.isConnected) {
                if (this.SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED ||
                        this.SYNCSTATUS == beSyncInfo.enumSyncStatus.PAUSED ||
                        firstSynchronization) {
                    this.StopTimer_Sync();

                    //Refresh temporary sync status
                    intTempSyncStatus = this.SYNCSTATUS;
                    // Any snapshot other than STARTED, STOPED or PAUSED, such as EXECUTING,
                    // becomes STARTED, so the restore in finally re-arms the alarm.
                    if (!(intTempSyncStatus == beSyncInfo.enumSyncStatus.STARTED) &&
                            !(intTempSyncStatus == beSyncInfo.enumSyncStatus.STOPED) &&
                            !(intTempSyncStatus == beSyncInfo.enumSyncStatus.PAUSED))
                        intTempSyncStatus = beSyncInfo.enumSyncStatus.STARTED;

                    try {
                        this.SYNCSTATUS = beSyncInfo.enumSyncStatus.EXECUTING;

                        //If not registered, try to register
                        if (this.DeviceID.equals(""))
                            this.DeviceID = Registry.GetInstance().GetDeviceIdentification();
                        if (!this.DeviceID.equals("")) {
                            //Sync Work
                            if (firstSynchronization) {
                                // The first-sync path downloads only: it uploads nothing and skips
                                // maintenance.
                                response = this.FirstSynchronization();
                            } else {
                                LogManager.Publish("SyncNow is running, Frequency: " + String.valueOf(this.Frequency_Sync));
                                // Upload runs before download, so local changes reach the server
                                // before server data is merged.
                                this.UploadDataToServer();
                                response = this.DownloadInformation();
                                //Maintenance
                                if ((System.currentTimeMillis() - this.lastMaintenance) >= this.maintenanceFrequency)
                                    this.Maintenance();
                            }
                        }
                    } catch (Exception ex) {
                        response.Code = beApiResponse.enumResponseCode.FailedProcessingData;
                    } finally {
                        // Updated even when the run failed or skipped work because DeviceID was
                        // empty.
                        this.lastSyncTime = System.currentTimeMillis();
                        if (this.SYNCSTATUS == beSyncInfo.enumSyncStatus.EXECUTING) {
                            this.SYNCSTATUS = intTempSyncStatus;
                            // After a regular run, the alarm is re-armed at the full interval only
                            // if the restored status is STARTED. After a first sync, InitialSync
                            // is set and the 5-second alarm is armed whatever the restored status,
                            // even STOPED.
                            if (!firstSynchronization) {
                                if (intTempSyncStatus == beSyncInfo.enumSyncStatus.STARTED) {
                                    this.InitialSync = false;
                                    this.StartTimer_Sync();
                                }
                            } else {
                                this.InitialSync = true;
                                this.StartFirstTimer_Sync();
                            }
                        }
                    }
                } else if (this.SYNCSTATUS == beSyncInfo.enumSyncStatus.EXECUTING) {
                    response.Code = beApiResponse.enumResponseCode.ProcessRunning;
                } else {
                    // The STOPED case for regular runs. An authenticated user gets Retry and a
                    // full-interval alarm; no sync runs now.
                    Registry registry = Registry.GetInstance();
                    if (registry.isAuthenticated()) {
                        response.Code = beApiResponse.enumResponseCode.Retry;
                        LogManager.Publish(this.getClass().getSimpleName(), "SyncNow", "*** SyncStatus == " + this.SYNCSTATUS.toString());
                        this.lastSyncTime = System.currentTimeMillis();
                        this.SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
                        this.InitialSync = false;
                        StartTimer_Sync();
                    } else {
                        response.Code = beApiResponse.enumResponseCode.Undefined;
                        LogManager.Publish(this.getClass().getSimpleName(), "SyncNow", "*** SyncStatus == " + this.SYNCSTATUS.toString());
                    }
                }
            } else
                response.Code = beApiResponse.enumResponseCode.ConnectionDisabled;
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncNow");
        }
        return response;
    }
    /**
     * Each call starts a new thread, and the result of SyncNow is discarded. Overlapping calls
     * queue on SyncNow's lock.
     */
    public void SyncNowInThread() {
        try {
            Thread nt = new Thread() {
                public void run() {
                    SyncNow(false);
                }
            };
            nt.start();
        } catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncNowInThread");
        }
    }
    /**
     * Starts a new thread per call with no lock. A concurrent call that sees EXECUTING gets
     * ProcessRunning, which is discarded here.
     */
    public void SyncUDPInThread() {
        try {
            Thread nt = new Thread() {
                public void run() {
                    SyncUDP();
                }
            };
            nt.start();
        } catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncUDPInThread");
        }
    }
    /**
     * Same threading as SyncUDPInThread, applied to the binaries channel.
     */
    public void SyncBinariesInThread() {
        try {
            Thread nt = new Thread() {
                public void run() {
                    SyncBinaries();
                }
            };
            nt.start();
        } catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SyncBinariesThread");
        }
    }

    /**
     * Sends each pending sync object in order. Objects with RepositoryID 4 use the DDB path and
     * the others use the server path. A ConnectionError or ConnectionDisabled response ends the
     * loop, while any other failure moves on to the next object. Exceptions are published with the
     * extra false argument.
     */
    private void UploadDataToServer() {
        try {
            beApiResponse localResponse = null;
            ArrayList<beSyncObject> syncObjects = this.obSync.GetSyncObjects("");

            if (syncObjects != null) {
                for (beSyncObject syncObj : syncObjects) {
                    if (syncObj.RepositoryID == 4) //DDB
                        localResponse = this.obSync.SendNewDataToDDB(this.DeviceID, this.UserID, syncObj);
                    else
                        localResponse = this.obSync.SendNewDataToServer(this.DeviceID, this.UserID, syncObj);

                    if (localResponse.Code == beApiResponse.enumResponseCode.ConnectionError)
                        break;
                    if (localResponse.Code == beApiResponse.enumResponseCode.ConnectionDisabled)
                        break;
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "UploadDataToServer", false);
        }
    }
    /**
     * Downloads new data and processes it batch by batch with one DataProcessor, then turns its
     * summary into broadcasts and a notification. It returns the last response, with
     * FailedProcessingData if processing failed and GenericError on an exception.
     */
    private beApiResponse DownloadInformation() {
        beApiResponse localResponse = new beApiResponse();
        try {
            localResponse = this.obMobileSync.GetNewData(this.DeviceID, this.UserID);
            if (localResponse.Code == beApiResponse.enumResponseCode.Ok) {
                // An Ok response is expected to carry a JSONArray. Any other type throws
                // ClassCastException, which becomes GenericError below.
                JSONArray objReceivedData = (JSONArray) localResponse.Data;
                if (objReceivedData.length() > 0) {
                    beSyncInfo syncInfo = new beSyncInfo();
                    syncInfo.DeviceID = this.DeviceID;
                    syncInfo.UserID = this.UserID;
                    syncInfo.SyncType = core.sync.beSyncInfo.enumSyncType.JSON;
                    syncInfo.Obj = objReceivedData;

                    DataProcessor dp = new DataProcessor(syncInfo);

                    boolean goProcessData = true;
                    // Example: the first batch is processed and Remaining is 40, so another batch
                    // is fetched. A non-empty batch loops again, while an empty batch or a non-Ok
                    // response ends the loop with that response.
                    while (localResponse.Code == beApiResponse.enumResponseCode.Ok &&
                            goProcessData) {
                        goProcessData = false;
                        if (!dp.ProcessData())
                            localResponse.Code = beApiResponse.enumResponseCode.FailedProcessingData;
                        else {
                            //If there are records still remaining, send it again
                            if (dp.Remaining > 0 &&
                                    this.SYNCSTATUS == beSyncInfo.enumSyncStatus.EXECUTING) {
                                localResponse = this.obMobileSync.GetNewData(this.DeviceID, this.UserID);
                                if (localResponse.Code == beApiResponse.enumResponseCode.Ok) {
                                    objReceivedData = (JSONArray) localResponse.Data;
                                    dp.syncInfo.Obj = objReceivedData;
                                    if (objReceivedData.length() > 0)
                                        goProcessData = true;
                                }
                            }
                        }
                    }

                    if (dp.jsonSummary != null) {
                        // Surveys or SurveysAnswers in the summary trigger the _SA broadcast. The
                        // user notification also requires a SurveysAnswers count above zero.
                        // FormsAssignments alone also sends _SA.
                        if (dp.jsonSummary.has("SurveysAnswers") || dp.jsonSummary.has("Surveys")) {
                            if (dp.jsonSummary.has("SurveysAnswers") &&
                                    dp.jsonSummary.getInt("SurveysAnswers") > 0) {
                                SyncAgent.GetInstance().SyncNotification(
                                        "SurveysAnswers");  //Notify to the user
                            }

                            Registry.GetInstance().sendBroadcast(this.broadcastIntent);
                        } else if (dp.jsonSummary.has("FormsAssignments")) {
                            dp.jsonSummary.getInt("FormsAssignments");
                            Registry.GetInstance().sendBroadcast(this.broadcastIntent);
                        }

                        // Independent of the survey check, so a single run can send both _SA and
                        // _LOCATION.
                        if(dp.jsonSummary.has("Locations")) {
                            Intent intent = new Intent(BROADCAST_ACTION_LOCATION);
                            Registry.GetInstance().sendBroadcast(intent);
                        }

                        // Dropping the summary keeps its counts from being reported again through
                        // this processor.
                        dp.jsonSummary = null;
                    }

                }
                // Runs whenever the first response is Ok, even with no data, so a stale progress
                // notification is removed.
                SyncAgent.GetInstance().ClearProgress();
            }

        } catch (Exception ex) {
            localResponse.Code = beApiResponse.enumResponseCode.GenericError;
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "DownloadInformation", false);
        }
        return localResponse;
    }
    /**
     * Like DownloadInformation, except the first batch comes from FirstSynchronization (with no
     * empty check) and follow-up batches come from GetNewData. No summary broadcasts are sent, and
     * exceptions return FailedProcessingData without being published.
     */
    private beApiResponse FirstSynchronization() {
        beApiResponse localResponse = new beApiResponse();
        try {
            localResponse = this.obMobileSync.FirstSynchronization(this.DeviceID, this.UserID);
            if (localResponse.Code == beApiResponse.enumResponseCode.Ok) {
                JSONArray objReceivedData = (JSONArray) localResponse.Data;

                beSyncInfo syncInfo = new beSyncInfo();
                syncInfo.DeviceID = this.DeviceID;
                syncInfo.UserID = this.UserID;
                syncInfo.SyncType = core.sync.beSyncInfo.enumSyncType.JSON;
                syncInfo.Obj = objReceivedData;

                DataProcessor dp = new DataProcessor(syncInfo);

                boolean goProcessData = true;
                while (localResponse.Code == beApiResponse.enumResponseCode.Ok &&
                        goProcessData) {
                    goProcessData = false;
                    if (!dp.ProcessData())
                        localResponse.Code = beApiResponse.enumResponseCode.FailedProcessingData;
                    else {
                        //If there are records still remaining, send it again
                        if (dp.Remaining > 0 &&
                                this.SYNCSTATUS == beSyncInfo.enumSyncStatus.EXECUTING) {
                            localResponse = this.obMobileSync.GetNewData(this.DeviceID, this.UserID);
                            if (localResponse.Code == beApiResponse.enumResponseCode.Ok) {
                                objReceivedData = (JSONArray) localResponse.Data;
                                dp.syncInfo.Obj = objReceivedData;
                                if (objReceivedData.length() > 0)
                                    goProcessData = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            localResponse.Code = beApiResponse.enumResponseCode.FailedProcessingData;
        }
        return localResponse;
    }
    /**
     * The timestamp is updated only after obSync.Maintenance returns normally. If it throws,
     * lastMaintenance is unchanged and the next regular run tries again.
     */
    private void Maintenance() {
        try {
            this.obSync.Maintenance();

            //Update LastMaintenance
            this.lastMaintenance = System.currentTimeMillis();
            Registry registry = Registry.GetInstance();

            SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(registry.getApplicationContext());
            SharedPreferences.Editor editor = defaultSharedPref.edit();
            // apply() writes the preference asynchronously, so the in-memory field is the value
            // SyncNow compares against.
            editor.putLong("LastMaintenance", this.lastMaintenance);
            editor.apply();
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "Maintenance");
        }
    }

    /**
     * Acts only for "SurveysAnswers". It puts {"Entity":"SurveysAnswers"} under "JSONParams" on
     * the shared broadcastIntent, so later _SA broadcasts from DownloadInformation carry that
     * extra too. It then posts the survey notification.
     */
    public void NotifyToUser(String Entity) {
        try {

            if (Entity.equals("SurveysAnswers")) {
                JSONObject json = new JSONObject();
                json.put("Entity", Entity);
                Bundle params = new Bundle();
                params.putString("JSONParams", json.toString());
                this.broadcastIntent.putExtras(params);
                Registry registry = Registry.GetInstance();
                registry.sendBroadcast(this.broadcastIntent);

                SyncAgent.GetInstance().SyncNotification(Entity);  //Notify to the user
            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "NotifyToUser");
        }
    }

    // SyncAgent singleton
    public static SyncAgent GetInstance() {
        // Returns the instance whose onCreate ran most recently. It returns null before any
        // instance is created and after finalize clears it.
        return syncAgent;
    }

}
