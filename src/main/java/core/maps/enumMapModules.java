package core.maps;

/**
 * Module whose data the map screen shows.
 */
public enum enumMapModules {
    TEAMLOCATION
}
