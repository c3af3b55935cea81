/*
 * Maps GPS signal states to integer codes for storage or transfer.
 */
package core.gps;

public enum enumGPSSignalStatus {
  UNDEFINED(-1),
  GPS_LOST(0),
  GPS_FIX(1);

  public int value;

  enumGPSSignalStatus(int value) { this.value = value; }

  /**
   * Scans values() in order for a matching code. Any unknown code, like 7, returns UNDEFINED, as
   * does -1.
   */
  public static enumGPSSignalStatus fromInteger(int x) {
    enumGPSSignalStatus[] items = values();
    for (int i = 0; i < items.length; i++) {
      if (items[i].value == x)
        return items[i]; 
    } 
    return UNDEFINED;
  }

  public int GetValue() { return this.value; }
}
