package core.maps;

/**
 * What the map screen does with the markers it is given, passed as "Action" in its JSONAction.
 */
public enum enumMapActions {
    PAINT_MARKER(1),
    PAINT_MARKERS(2),
    PAINT_MARKERS_POLYLINE(3),
    DRIVING_DIRECTIONS(4);

    private int value;
    enumMapActions(int value) {
        this.value = value;
    }

    public static enumMapActions fromInteger(int value) {
        switch (value) {
            case 1: return PAINT_MARKER;
            case 2: return PAINT_MARKERS;
            case 3: return PAINT_MARKERS_POLYLINE;
            case 4: return DRIVING_DIRECTIONS;
            default: return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
