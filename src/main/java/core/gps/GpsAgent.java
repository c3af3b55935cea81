package core.gps;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elledor.app.R;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.log.LogManager;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Locale;

/**
 * Tracking service. While Settings.TrackingOn it takes positions from the GPS and network
 * providers, keeps currentBestLocation, turns them into events (travel start/stop, moving,
 * turn-by-turn, speeding, idling, heartbeat...) and stores each event in the local Tracker table,
 * from where brSync uploads it (UDP or SendTracker). Every stored event is also broadcast as
 * "core.gps.trackingevent" with the position as JSON in the "JSONParams" extra. Periodic checks
 * run from alarms sent to MainReceiver ("HEARTBEAT", "IDLING", "GPS_TIMEOUT"); a one-shot fix
 * (LocationGetter) times out through TimeoutReceiver.
 */
public class GpsAgent extends Service implements LocationListener, SensorEventListener {

	/**
	 * Version of the Tracker.Message layout; sent with every message and as the version argument of
	 * MobileSync.SendTracker.
	 */
	public static final int TRACKERVERSION = 1;
	public static final String BROADCAST_ACTION = "core.gps.trackingevent";

	public static beTrackingSettings Settings = new beTrackingSettings();
	public static Location currentBestLocation = null;
	/**
	 * An event raised while no agent runs (login, boot...). The agent records it once it starts and
	 * clears it.
	 */
	public static enumGPSEvent Temp_GpsEvent = null;

	private static GpsAgent gpsAgent = null;

	public static GpsAgent GetInstance() {
		return gpsAgent;
	}

	public enum enumGPSEvent {
		HEARTBEAT(1),
		MOVING(2),
		TURNBYTURN(3),
		TRAVEL_START(4),
		TRAVEL_STOP(5),
		IGNITION_ON(6),
		IGNITION_OFF(7),
		IDLING_START(8),
		IDLING_END(9),
		STOPPED(10),
		SPEEDING_START(11),
		SPEEDING_END(12),
		UNPLUGGED(13),
		BOOT_COMPLETED(14),
		LOGIN(15),
		LOGIN_AUTOMATIC(16),
		LOGOUT(17),
		GPS_PROV_ENABLED(18),
		GPS_PROV_DISABLED(19),
		TIME_CHANGED(20);

		private final int eventID;

		enumGPSEvent(int eventID) { this.eventID = eventID; }

		public int getEventID() { return this.eventID; }

		/**
		 * An unknown id gives null.
		 */
		public static enumGPSEvent fromInteger(int x) {
			for (enumGPSEvent item : values()) {
				if (item.eventID == x)
					return item;
			}
			return null;
		}
	}

	/**
	 * Callback of a one-shot fix (getLocation). The location is null when none arrived in time.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	//Status
	public boolean TRACKING_RUNNING = false;
	public enumGPSEvent lastGPSEvent = null;
	public long lastReportedEvent = 0;
	public boolean gpsStarted = false;
	public long lastGpsReading = 0;
	public int SatellitesInFix = 0;
	public int SatellitesInView = 0;
	public enumGPSSignalStatus gpsSignalStatus = enumGPSSignalStatus.UNDEFINED;
	public boolean gpsStatusStarted = false;
	public long lastMessageID = 0;

	private LocationManager locationManager = null;
	private SensorManager sensorManager = null;
	private boolean accelerometerStarted = false;

	//Event engine state
	private boolean isMoving = false;
	private long movingSince = 0;
	private long stoppedSince = 0;
	private boolean isSpeeding = false;
	private boolean isIdling = false;
	private float lastReportedBearing = -1;
	private boolean firstReading = true;
	private long lastMotionDetected = 0;

	//One-shot fix
	private LocationResult oneShotResult = null;
	private Handler oneShotHandler = null;
	private Location oneShotLocation = null;
	private LocationListener oneShotListener = null;
	private long oneShotDeadline = 0;

	private PendingIntent pi_HeartBeat, pi_Idling, pi_GpsTimeout, pi_OneShotTimeout;

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int NOTIFICATION_ID = 1100;

	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
		@Override
		public void onStarted() { gpsStatusStarted = true; }

		@Override
		public void onStopped() { gpsStatusStarted = false; }

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			int inFix = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++) {
				if (status.usedInFix(i)) inFix++;
			}
			SatellitesInView = status.getSatelliteCount();
			SatellitesInFix = inFix;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			gpsAgent = this;
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			LoadIgnitionStatus();
			lastMessageID = GetLastMessageID();
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreate");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (Settings.TrackingOn)
				startGPS();

			// An event raised before the agent existed is recorded now.
			if (Temp_GpsEvent != null) {
				enumGPSEvent pending = Temp_GpsEvent;
				Temp_GpsEvent = null;
				GenerateEvent(pending);
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onStartCommand");
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			stopGPS();
			stopAccelerometer();
			StopLocation();
			LogManager.Publish(getString(com.alvatix.R.string.gpsagent_destroyed));
			// Ended by the system while tracking is meant to run: GPS_WAKEUP starts it again.
			if (Settings.TrackingOn && Registry.GetInstance().isAuthenticated())
				SetAlarm(null, 140, "GPS_WAKEUP", TWO_MINUTES);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onDestroy");
		}
		gpsAgent = null;
		super.onDestroy();
	}

	/**
	 * The ignition state RawData keeps in the "Elledor" preferences. The other tracking values are
	 * loaded from the preferences by Registry.InitializeApp (GpsSettings.SetSummary).
	 */
	private void LoadIgnitionStatus() {
		try {
			Settings.IgnitionStatusOn = getSharedPreferences("Elledor", Context.MODE_PRIVATE).getBoolean("IgnitionStatus", Settings.IgnitionStatusOn);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "LoadIgnitionStatus");
		}
	}

	public static boolean IsGPSAvailable() {
		boolean result = false;
		try {
			LocationManager lm = (LocationManager) Registry.GetInstance().getSystemService(Context.LOCATION_SERVICE);
			result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		return result;
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	// GPS ------------------------------------------------------------------------------------------

	/**
	 * Starts the location updates of both providers, the alarms and, when asked for, the
	 * accelerometer. Does nothing while tracking is off or already running.
	 */
	private void startGPS() {
		try {
			if (!Settings.TrackingOn || gpsStarted)
				return;
			if (!hasLocationPermission()) {
				LogManager.Publish("GpsAgent: location permission not granted");
				return;
			}

			long minTime = Settings.PowerSavingMode ? Settings.FrecuencyPowerSaving : Settings.MoveMinTime;
			if (minTime < 0) minTime = 0;

			if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, this, Looper.getMainLooper());
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, this, Looper.getMainLooper());

			try {
				locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
			} catch (Exception ex) {
			}

			gpsStarted = true;
			TRACKING_RUNNING = true;
			firstReading = true;
			lastGpsReading = 0;

			// Location updates keep coming with the app in the background only for a foreground
			// service (the manifest declares its type, location).
			try {
				Notification notification = new NotificationCompat.Builder(this, Registry.NOTIFICATION_CHANNEL_ID_SERVICE)
						.setSmallIcon(com.alvatix.R.drawable.vt_notify)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(com.alvatix.R.string.pref_onoff_on))
						.setOngoing(true)
						.build();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
					startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
				else
					startForeground(NOTIFICATION_ID, notification);
			} catch (Exception ex) {
				ExceptionsManager.Publish(ex, getClass().getSimpleName(), "startForeground");
			}

			Registry.GetInstance().wakeLockGPS(true);

			StartTimer_HeartBeat();
			StartTimer_Idling();
			StartTimer_GpsTimeout();

			if (Settings.UseAccelerometerWhenAvailable)
				startAccelerometer();
			else
				stopAccelerometer();

			LogManager.Publish("GPS started");
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "startGPS");
		}
	}

	public void stopGPS() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				try {
					locationManager.unregisterGnssStatusCallback(gnssCallback);
				} catch (Exception ex) {
				}
			}
			CancelAlarm(pi_HeartBeat);
			pi_HeartBeat = null;
			CancelAlarm(pi_Idling);
			pi_Idling = null;
			CancelAlarm(pi_GpsTimeout);
			pi_GpsTimeout = null;

			if (gpsStarted) {
				stopForeground(STOP_FOREGROUND_REMOVE);
				LogManager.Publish("GPS stopped");
			}

			gpsStarted = false;
			TRACKING_RUNNING = false;
			gpsStatusStarted = false;
			gpsSignalStatus = enumGPSSignalStatus.UNDEFINED;
			isMoving = false;
			isSpeeding = false;
			isIdling = false;
			movingSince = 0;
			stoppedSince = 0;

			Registry.GetInstance().wakeLockGPS(false);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "stopGPS");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			lastGpsReading = System.currentTimeMillis();
			if (!Settings.TrackingOn || !gpsStarted)
				return;

			if (LocationManager.GPS_PROVIDER.equals(location.getProvider()))
				gpsSignalStatus = enumGPSSignalStatus.GPS_FIX;

			if (!isBetterLocation(location, currentBestLocation))
				return;
			currentBestLocation = location;

			ProcessLocation(location);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onLocationChanged");
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * The usual rules: a newer fix (by more than two minutes) wins, a much older one loses;
	 * otherwise the more accurate one wins, and a less accurate one only when newer, from the same
	 * provider and not worse by more than 200 m.
	 */
	protected boolean isBetterLocation(Location location, Location currentBest) {
		if (currentBest == null)
			return true;

		long timeDelta = location.getTime() - currentBest.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer)
			return true;
		else if (isSignificantlyOlder)
			return false;

		int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		boolean isFromSameProvider = location.getProvider() == null ? currentBest.getProvider() == null : location.getProvider().equals(currentBest.getProvider());

		if (isMoreAccurate)
			return true;
		else if (isNewer && !isLessAccurate)
			return true;
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
			return true;
		return false;
	}

	/**
	 * The event engine: travel start after MoveMinSpeed held for MoveMinTime, travel stop after
	 * TravelStopMinTime below it, speeding against SpeedLimit, turn-by-turn when the heading
	 * changes by TurnByTurnDegrees (no more often than FrecuencyTurnByTurn), and a moving report
	 * every FrecuencyMoving. The first fix after the start is reported as a heartbeat.
	 */
	private void ProcessLocation(Location location) {
		long now = System.currentTimeMillis();
		float speed = location.hasSpeed() ? location.getSpeed() : 0f;

		if (firstReading) {
			firstReading = false;
			GenerateEvent(enumGPSEvent.HEARTBEAT);
			return;
		}

		boolean stillDevice = accelerometerStarted && now - lastMotionDetected > Settings.MoveMinTime;
		if (speed >= Settings.MoveMinSpeed && !stillDevice) {
			stoppedSince = 0;
			if (!isMoving) {
				if (movingSince == 0) movingSince = now;
				if (now - movingSince >= Settings.MoveMinTime) {
					isMoving = true;
					if (isIdling) {
						isIdling = false;
						GenerateEvent(enumGPSEvent.IDLING_END);
					}
					lastReportedBearing = location.hasBearing() ? location.getBearing() : -1;
					GenerateEvent(enumGPSEvent.TRAVEL_START);
					StartTimer_HeartBeat();
				}
				return;
			}

			if (!isSpeeding && Settings.SpeedLimit > 0 && speed > Settings.SpeedLimit) {
				isSpeeding = true;
				GenerateEvent(enumGPSEvent.SPEEDING_START);
			} else if (isSpeeding && speed <= Settings.SpeedLimit) {
				isSpeeding = false;
				GenerateEvent(enumGPSEvent.SPEEDING_END);
			} else if (location.hasBearing() && lastReportedBearing >= 0 && Settings.TurnByTurnDegrees > 0
					&& headingDelta(location.getBearing(), lastReportedBearing) >= Settings.TurnByTurnDegrees
					&& now - lastReportedEvent >= Settings.FrecuencyTurnByTurn) {
				lastReportedBearing = location.getBearing();
				GenerateEvent(enumGPSEvent.TURNBYTURN);
			} else if (Settings.FrecuencyMoving > 0 && now - lastReportedEvent >= Settings.FrecuencyMoving) {
				if (location.hasBearing()) lastReportedBearing = location.getBearing();
				GenerateEvent(enumGPSEvent.MOVING);
			}
		} else {
			movingSince = 0;
			if (isMoving) {
				if (stoppedSince == 0) stoppedSince = now;
				if (now - stoppedSince >= Settings.TravelStopMinTime) {
					isMoving = false;
					if (isSpeeding) {
						isSpeeding = false;
						GenerateEvent(enumGPSEvent.SPEEDING_END);
					}
					GenerateEvent(enumGPSEvent.TRAVEL_STOP);
					StartTimer_HeartBeat();
					StartTimer_Idling();
				}
			} else if (stoppedSince == 0) {
				stoppedSince = now;
			}
		}
	}

	private static float headingDelta(float a, float b) {
		float d = Math.abs(a - b) % 360f;
		return d > 180f ? 360f - d : d;
	}

	// Events ---------------------------------------------------------------------------------------

	/**
	 * Stores the event with the current best position in Tracker (when TrackingSave), remembers it
	 * as the last event and broadcasts it.
	 */
	public void GenerateEvent(enumGPSEvent event) {
		try {
			if (event == null)
				return;

			Location location = currentBestLocation;
			long now = System.currentTimeMillis();

			lastGPSEvent = event;
			lastReportedEvent = now;

			if (Settings.TrackingSave) {
				long id = SaveEvent(event, location, now);
				if (id > 0)
					lastMessageID = id;
			}

			JSONObject json = new JSONObject();
			json.put("EventID", event.getEventID());
			json.put("Event", event.toString());
			json.put("Latitude", location == null ? 0D : location.getLatitude());
			json.put("Longitude", location == null ? 0D : location.getLongitude());
			json.put("Speed", location == null || !location.hasSpeed() ? 0D : location.getSpeed());
			json.put("Heading", location == null || !location.hasBearing() ? 0D : location.getBearing());
			json.put("Accuracy", location == null || !location.hasAccuracy() ? 0D : location.getAccuracy());
			json.put("Provider", location == null ? "" : location.getProvider());
			json.put("GpsTime", location == null ? 0L : location.getTime());
			json.put("EventDate", now);

			Intent intent = new Intent(BROADCAST_ACTION);
			intent.setPackage(getPackageName());
			intent.putExtra("JSONParams", json.toString());
			sendBroadcast(intent);

			LogManager.Publish("GPS event " + event.toString());
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "GenerateEvent");
		}
	}

	private static int ProviderCode(Location location) {
		if (location == null || location.getProvider() == null) return -1;
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) return 0;
		if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) return 1;
		return 3;
	}

	/**
	 * The text sent for each Tracker row (one UDP datagram or one SendTracker call), comma
	 * separated: TRACKERVERSION, DeviceID, UserID, EventID, event time (UTC, yyyyMMddHHmmss),
	 * latitude, longitude, speed (m/s), heading (degrees), accuracy (m), provider code (-1 none,
	 * 0 gps, 1 network, 3 other; as RawData reads them), position time (UTC, yyyyMMddHHmmss),
	 * satellites in fix.
	 */
	private String BuildMessage(enumGPSEvent event, Location location, long eventDate) {
		Registry registry = Registry.GetInstance();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return String.format(Locale.US, "%d,%s,%d,%d,%s,%.6f,%.6f,%.2f,%.2f,%.2f,%d,%s,%d",
				TRACKERVERSION,
				registry.GetDeviceIdentification(),
				registry.GetAttributeAsInt("UserID"),
				event.getEventID(),
				sdf.format(new java.util.Date(eventDate)),
				location == null ? 0D : location.getLatitude(),
				location == null ? 0D : location.getLongitude(),
				location == null || !location.hasSpeed() ? 0f : location.getSpeed(),
				location == null || !location.hasBearing() ? 0f : location.getBearing(),
				location == null || !location.hasAccuracy() ? 0f : location.getAccuracy(),
				ProviderCode(location),
				location == null ? "" : sdf.format(new java.util.Date(location.getTime())),
				SatellitesInFix);
	}

	private long SaveEvent(enumGPSEvent event, Location location, long eventDate) {
		long result = -1;
		Connection conn = null;
		try {
			conn = new Connection();
			SQLiteDatabase db = conn.GetConnection();

			ContentValues cv = new ContentValues();
			cv.put("EventID", event.getEventID());
			cv.put("Speed", location == null || !location.hasSpeed() ? 0f : location.getSpeed());
			cv.put("Heading", location == null || !location.hasBearing() ? 0f : location.getBearing());
			cv.put("Latitude", location == null ? 0D : location.getLatitude());
			cv.put("Longitude", location == null ? 0D : location.getLongitude());
			cv.put("Accuracy", location == null || !location.hasAccuracy() ? 0f : location.getAccuracy());
			cv.put("Provider", ProviderCode(location));
			cv.put("EventDate", eventDate);
			cv.put("Message", BuildMessage(event, location, eventDate));
			cv.put("Uploaded", 0);
			int userID = Registry.GetInstance().GetAttributeAsInt("UserID");
			if (userID != -1)
				cv.put("UpdatedBy", userID);
			cv.put("CreatedOn", DateTimeFunctions.GetUTCDateTimeAsString());

			result = db.insert("Tracker", null, cv);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SaveEvent");
		} finally {
			if (conn != null) conn.CloseConnection();
		}
		return result;
	}

	private long GetLastMessageID() {
		long result = 0;
		Connection conn = null;
		Cursor cursor = null;
		try {
			conn = new Connection();
			cursor = conn.GetConnection().rawQuery("SELECT COALESCE(MAX(ID), 0) FROM Tracker", null);
			if (cursor.moveToFirst())
				result = cursor.getLong(0);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "GetLastMessageID");
		} finally {
			if (cursor != null) cursor.close();
			if (conn != null) conn.CloseConnection();
		}
		return result;
	}

	/**
	 * Tracker rows not uploaded yet (pendingOnly) or all stored rows; -1 on error.
	 */
	public long getMessagesCount(boolean pendingOnly) {
		long result = -1;
		Connection conn = null;
		Cursor cursor = null;
		try {
			conn = new Connection();
			cursor = conn.GetConnection().rawQuery(pendingOnly ? "SELECT COUNT(*) FROM Tracker WHERE Uploaded = ?" : "SELECT COUNT(*) FROM Tracker",
					pendingOnly ? new String[]{"0"} : null);
			if (cursor.moveToFirst())
				result = cursor.getLong(0);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "getMessagesCount");
		} finally {
			if (cursor != null) cursor.close();
			if (conn != null) conn.CloseConnection();
		}
		return result;
	}

	public void onIgnitionChanged(boolean ignitionOn) {
		try {
			Settings.IgnitionStatusOn = ignitionOn;
			if (!ignitionOn && isIdling) {
				isIdling = false;
				GenerateEvent(enumGPSEvent.IDLING_END);
			}
			GenerateEvent(ignitionOn ? enumGPSEvent.IGNITION_ON : enumGPSEvent.IGNITION_OFF);
			StartTimer_Idling();
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onIgnitionChanged");
		}
	}

	/**
	 * Power connected or disconnected. Only the disconnection is an event (UNPLUGGED).
	 */
	public void onBatteryChanged(boolean plugged) {
		try {
			if (!plugged)
				GenerateEvent(enumGPSEvent.UNPLUGGED);
			else
				LogManager.Publish("Power connected");
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onBatteryChanged");
		}
	}

	/**
	 * Warns when the device clock is more than two minutes away from the time of a recent GPS fix.
	 */
	public void CheckDateTime() {
		try {
			Location location = currentBestLocation;
			if (location == null || !LocationManager.GPS_PROVIDER.equals(location.getProvider()))
				return;
			if (lastGpsReading == 0 || System.currentTimeMillis() - lastGpsReading > TWO_MINUTES)
				return;
			if (Math.abs(System.currentTimeMillis() - location.getTime()) > TWO_MINUTES)
				Registry.ShowToast(getString(R.string.InvalidDateTime));
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "CheckDateTime");
		}
	}

	/**
	 * Applies a TRACKING_PARAMS command: a JSON object whose names are beTrackingSettings fields,
	 * e.g. {"FrecuencyMoving":60000,"SpeedLimit":25.5}. Unknown names are skipped. The timers are
	 * re-armed with the new values. False when the text is not such an object.
	 */
	public boolean setTrackingParams(String params) {
		boolean result = false;
		try {
			JSONObject json = new JSONObject(params);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					Field field = beTrackingSettings.class.getField(key);
					Class<?> type = field.getType();
					if (type == int.class)
						field.setInt(Settings, json.getInt(key));
					else if (type == float.class)
						field.setFloat(Settings, (float) json.getDouble(key));
					else if (type == boolean.class)
						field.setBoolean(Settings, json.getBoolean(key));
					else if (type == String.class)
						field.set(Settings, json.getString(key));
				} catch (NoSuchFieldException ex) {
					LogManager.Publish("TRACKING_PARAMS: unknown parameter " + key);
				}
			}
			if (json.has("AccThresholdMin") && !json.has("AccThresholdMax"))
				Settings.AccThresholdMax = Settings.AccThresholdMin + 9.81f;

			if (gpsStarted) {
				StartTimer_HeartBeat();
				StartTimer_Idling();
				StartTimer_GpsTimeout();
			}
			result = true;
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "setTrackingParams");
		}
		return result;
	}

	/**
	 * The current best position as an address bean (coordinates only), null when there is none.
	 * With reverseGeocoding the street fields are looked up too, when a geocoder is present.
	 */
	public beAddress GetAddress(boolean reverseGeocoding) {
		beAddress result = null;
		try {
			Location location = currentBestLocation;
			if (location == null)
				return null;

			result = new beAddress();
			result.Latitude = location.getLatitude();
			result.Longitude = location.getLongitude();
			result.Accuracy = location.hasAccuracy() ? location.getAccuracy() : 0f;
			result.Provider = location.getProvider() == null ? "" : location.getProvider();
			result.GpsTime = location.getTime();
			result.Altitude = location.hasAltitude() ? location.getAltitude() : 0D;

			if (reverseGeocoding && android.location.Geocoder.isPresent()) {
				java.util.List<android.location.Address> list = new android.location.Geocoder(this, Locale.getDefault())
						.getFromLocation(result.Latitude, result.Longitude, 1);
				if (list != null && list.size() > 0) {
					android.location.Address address = list.get(0);
					result.Address1 = address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
					result.City = address.getLocality() == null ? "" : address.getLocality();
					result.State = address.getAdminArea() == null ? "" : address.getAdminArea();
					result.PostalCode = address.getPostalCode() == null ? "" : address.getPostalCode();
					result.CountryCode = address.getCountryCode() == null ? "" : address.getCountryCode();
					result.ReverseGeocoding = true;
				}
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "GetAddress");
		}
		return result;
	}

	// Alarms ---------------------------------------------------------------------------------------

	private PendingIntent SetAlarm(PendingIntent previous, int requestCode, String type, long delay) {
		CancelAlarm(previous);
		Intent intent = new Intent(this, MainReceiver.class);
		intent.putExtra("Type", type);
		PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
		return pi;
	}

	private void CancelAlarm(PendingIntent pi) {
		try {
			if (pi != null) {
				AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmMgr.cancel(pi);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Arms the HEARTBEAT alarm: FrecuencyPowerSaving in power saving mode, else FrecuencyMoving
	 * while moving and FrecuencyStop while stopped. A value of 0 or less leaves it off.
	 */
	public void StartTimer_HeartBeat() {
		try {
			CancelAlarm(pi_HeartBeat);
			pi_HeartBeat = null;
			if (!gpsStarted)
				return;
			int frequency = Settings.PowerSavingMode ? Settings.FrecuencyPowerSaving : (isMoving ? Settings.FrecuencyMoving : Settings.FrecuencyStop);
			if (frequency > 0)
				pi_HeartBeat = SetAlarm(null, 110, "HEARTBEAT", frequency);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "StartTimer_HeartBeat");
		}
	}

	public void StartTimer_Idling() {
		try {
			CancelAlarm(pi_Idling);
			pi_Idling = null;
			if (!gpsStarted)
				return;
			if (Settings.IdleLimit > 0)
				pi_Idling = SetAlarm(null, 120, "IDLING", Settings.IdleLimit);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "StartTimer_Idling");
		}
	}

	private void StartTimer_GpsTimeout() {
		try {
			CancelAlarm(pi_GpsTimeout);
			pi_GpsTimeout = null;
			if (gpsStarted && Settings.GPSTimeout > 0)
				pi_GpsTimeout = SetAlarm(null, 130, "GPS_TIMEOUT", Settings.GPSTimeout);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "StartTimer_GpsTimeout");
		}
	}

	/**
	 * HEARTBEAT alarm: reports the position (MOVING while travelling, HEARTBEAT otherwise) when no
	 * event was reported during the current period, then re-arms itself.
	 */
	public void CheckPeriodic() {
		try {
			if (!Settings.TrackingOn || !gpsStarted)
				return;
			int frequency = Settings.PowerSavingMode ? Settings.FrecuencyPowerSaving : (isMoving ? Settings.FrecuencyMoving : Settings.FrecuencyStop);
			if (currentBestLocation != null && System.currentTimeMillis() - lastReportedEvent >= frequency - 1000)
				GenerateEvent(isMoving ? enumGPSEvent.MOVING : enumGPSEvent.HEARTBEAT);
			StartTimer_HeartBeat();
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "CheckPeriodic");
		}
	}

	/**
	 * IDLING alarm: stopped for IdleLimit with the ignition on (or without an ignition input)
	 * starts idling.
	 */
	public void CheckIdling() {
		try {
			if (!Settings.TrackingOn || !gpsStarted)
				return;
			boolean engineOn = !Settings.HasIgnition || Settings.IgnitionStatusOn;
			if (!isIdling && !isMoving && engineOn && stoppedSince > 0 && System.currentTimeMillis() - stoppedSince >= Settings.IdleLimit) {
				isIdling = true;
				GenerateEvent(enumGPSEvent.IDLING_START);
			}
			StartTimer_Idling();
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "CheckIdling");
		}
	}

	/**
	 * GPS_TIMEOUT alarm and TimeoutReceiver: with no reading for GPSTimeout the signal counts as
	 * lost, and a travel with the signal lost for StoppedAfterLostSignalTime ends as STOPPED. A
	 * one-shot request whose time is up gets the best location known so far.
	 */
	public void gpsTimeout() {
		try {
			if (oneShotResult != null && System.currentTimeMillis() >= oneShotDeadline)
				DeliverOneShot(oneShotLocation != null ? oneShotLocation : currentBestLocation);

			if (!gpsStarted)
				return;
			long now = System.currentTimeMillis();
			if (lastGpsReading == 0 || now - lastGpsReading >= Settings.GPSTimeout) {
				gpsSignalStatus = enumGPSSignalStatus.GPS_LOST;
				if (isMoving && lastGpsReading > 0 && now - lastGpsReading >= Settings.StoppedAfterLostSignalTime) {
					isMoving = false;
					isSpeeding = false;
					stoppedSince = now;
					GenerateEvent(enumGPSEvent.STOPPED);
					StartTimer_HeartBeat();
				}
			}
			StartTimer_GpsTimeout();
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "gpsTimeout");
		}
	}

	// One-shot fix (LocationGetter) ----------------------------------------------------------------

	/**
	 * Called on the requesting looper thread before getLocation. reset drops any request still
	 * pending and the fix it had, so only a new reading answers.
	 */
	public void prepare(boolean reset) {
		try {
			if (reset) {
				StopLocation();
				oneShotLocation = null;
			}
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "prepare");
		}
	}

	/**
	 * Asks both providers for one fix on the caller's looper. The first fix answers; after timeout
	 * ms TimeoutReceiver answers with the best location known (maybe null).
	 */
	public void getLocation(LocationResult result, int timeout) {
		try {
			oneShotResult = result;
			Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
			oneShotHandler = new Handler(looper);

			if (!hasLocationPermission()) {
				DeliverOneShot(currentBestLocation);
				return;
			}

			if (oneShotListener != null)
				locationManager.removeUpdates(oneShotListener);
			oneShotListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (isBetterLocation(location, currentBestLocation))
						currentBestLocation = location;
					oneShotLocation = location;
					DeliverOneShot(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};

			if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, oneShotListener, looper);
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, oneShotListener, looper);

			CancelAlarm(pi_OneShotTimeout);
			oneShotDeadline = System.currentTimeMillis() + Math.max(timeout, 0);
			Intent intent = new Intent(this, TimeoutReceiver.class);
			pi_OneShotTimeout = PendingIntent.getBroadcast(this, 140, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, oneShotDeadline, pi_OneShotTimeout);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "getLocation");
		}
	}

	private void DeliverOneShot(final Location location) {
		final LocationResult result = oneShotResult;
		Handler handler = oneShotHandler;
		StopLocation();
		if (result == null)
			return;
		if (handler != null)
			handler.post(new Runnable() {
				public void run() {
					result.gotLocation(location);
				}
			});
		else
			result.gotLocation(location);
	}

	/**
	 * Ends a one-shot request without answering it.
	 */
	public void StopLocation() {
		try {
			if (oneShotListener != null && locationManager != null)
				locationManager.removeUpdates(oneShotListener);
			oneShotListener = null;
			CancelAlarm(pi_OneShotTimeout);
			pi_OneShotTimeout = null;
			oneShotResult = null;
			oneShotHandler = null;
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "StopLocation");
		}
	}

	// Accelerometer --------------------------------------------------------------------------------

	/**
	 * Motion is an acceleration magnitude that differs from gravity by more than AccThresholdMin
	 * (and stays below AccThresholdMax, which filters shocks). While it runs, a GPS speed without
	 * any motion of the device is taken as drift and does not count as moving.
	 */
	private void startAccelerometer() {
		try {
			if (accelerometerStarted || sensorManager == null)
				return;
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor == null)
				return;
			accelerometerStarted = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			if (accelerometerStarted)
				Registry.GetInstance().wakeLockAcc(true);
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "startAccelerometer");
		}
	}

	public void stopAccelerometer() {
		try {
			if (sensorManager != null)
				sensorManager.unregisterListener(this);
			if (accelerometerStarted)
				Registry.GetInstance().wakeLockAcc(false);
			accelerometerStarted = false;
		} catch (Exception ex) {
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "stopAccelerometer");
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			double magnitude = Math.sqrt(x * x + y * y + z * z);
			double delta = Math.abs(magnitude - SensorManager.GRAVITY_EARTH);
			if (delta > Settings.AccThresholdMin && magnitude < Settings.AccThresholdMax)
				lastMotionDetected = System.currentTimeMillis();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
