/*
 * Bundles a sync payload Obj with its encoding SyncType, a device ID and a user ID, plus enums for
 * sync status and acknowledgement codes. The constructor starts UserID at -1 and DeviceID empty,
 * and SyncType and Obj stay null until set.
 */
package core.sync;

public class beSyncInfo {

    public enum enumSyncType {
        XmlString(1),
        JSON(2),
        SoapObject(3);

        private int value;

        private enumSyncType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum enumSyncStatus {
        STOPED,
        STARTED,
        PAUSED,
        EXECUTING
    }

    public enum enumACK {
        ACK(2),
        NAK_RETRY(1),
        NAK_ERROR(9);

        private int value;

        private enumACK(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public int UserID;

    public enumSyncType SyncType;

    public String DeviceID;

    public Object Obj;

    public beSyncInfo() {
        this.UserID = -1;
        this.DeviceID = "";
    }

}
