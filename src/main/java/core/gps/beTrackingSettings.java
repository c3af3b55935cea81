/*
 * Holds tracking and connection settings, each with its default set where it is declared. There is
 * no constructor or logic, so every new instance starts with these values and callers overwrite
 * the public fields directly.
 */
package core.gps;

public class beTrackingSettings {
  public boolean TrackingOn = true;
  public boolean TrackingSave = true;
  public boolean TrackingOnLogout = false;
  public int TrackingChannel = 0;
  public int MaxCircularBuffer = 5000;
  /**
   * Default server endpoint, used with ServerPort.
   */
  public String ServerIP = "203.0.113.4";
  public int ServerPort = 10300;
  public int FrecuencyMoving = 90000;
  public int FrecuencyStop = 3600000;
  public int IdleLimit = 180000;
  public float DisplacementMeters = 30.0F;
  public float MoveMinSpeed = 2.2352F;
  public int MoveMinTime = 5000;
  public float SpeedLimit = 29.0576F;
  public boolean HasIgnition = false;
  public boolean IgnitionStatusOn = false;
  public int TurnByTurnDegrees = 30;
  public int FrecuencyTurnByTurn = 3000;
  public int TravelStopMinTime = 20000;
  public boolean PowerSavingMode = false;
  /**
   * The lower and upper accelerometer thresholds form a pair; keep the minimum below the maximum.
   */
  public float AccThresholdMin = 0.05F;
  public float AccThresholdMax = 9.85F;
  public int FrecuencyPowerSaving = 30000;
  public int GPSTimeout = 40000;
  public boolean MapsEnabled = false;
  public boolean MessagingEnabled = false;
  public boolean HasBarcodeScanner = false;
  public boolean UseAccelerometerWhenAvailable = true;
  public int GpsSignalLostTimeOut = 45000;
  public int GpsSignalFoundTimeOut = 25000;
  public int StoppedAfterLostSignalTime = 120000;
}
