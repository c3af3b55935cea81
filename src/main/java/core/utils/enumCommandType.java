/*
 * Named command kinds, each tied to a fixed integer code. fromInteger turns a received code back
 * into its constant, and getCommandID gives the code for a constant.
 */
package core.utils;

public enum enumCommandType {
  UNDEFINED(-1),
  DB_SCRIPT(0),
  TRACKING_PARAMS(1),
  LOGOUT(2),
  UPDATE_APP(3),
  GENERAL_DIAGNOSTICS(4),
  DELETE_DATABASE(5),
  EXPORT_DATABASE(6),
  IMPORT_DATABASE(7),
  SERVER_IP(8),
  SERVER_PORT(9),
  TRACKING_ON(10),
  ACCELEROMETER(11),
  SHOW_TOAST(12),
  APP_COMMAND(13),
  TEST(14),
  QUERY(15),
  PUSH_NOTIFICATION(16),
  REPOSITORY(17),
  SYNCNOW(18),
  RELOADBINARY(19),
  ENABLE_DEBUG(20),
  USERID_REMOVE(21),
  SAVE_DRAFT(22);
  public int commandID;
  enumCommandType(int commandID) {
    this.commandID = commandID;
  }

  /**
   * Linear scan of all constants. For example, 13 gives APP_COMMAND, while -1 or any unlisted code
   * such as 99 gives UNDEFINED.
   */
  public static enumCommandType fromInteger(int commandID) {
    for (enumCommandType iteration : enumCommandType.values()) {
      if (iteration.getCommandID() == commandID) {
        return iteration;
      }
    }
    return UNDEFINED;
  }

  public int getCommandID() {
    return commandID;
  }
}
