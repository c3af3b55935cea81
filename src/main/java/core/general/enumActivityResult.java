/*
 * Result codes an activity can report, 0 to 4, with conversion between codes and constants.
 */
package core.general;

public enum enumActivityResult {
    NONE(0),
    NEWRECORD(1),
    UPDATED(2),
    DELETED(3),
    SELECTED(4);

    private int value;
    enumActivityResult(int value) {
        try {
            this.value = value;
        } catch (Exception ex) {
            this.value = 0;
        }
    }

    /**
     * Unknown codes such as -1 or 5 map to NONE, so fromInteger(x.getValue()) returns x for every
     * constant.
     */
    public static enumActivityResult  fromInteger(int value) {
        switch (value) {
            case 0: return NONE;
            case 1: return NEWRECORD;
            case 2: return UPDATED;
            case 3: return DELETED;
            case 4: return SELECTED;
            default: return NONE;
        }
    }

    public int getValue() {
        return this.value;
    }
}
