/*
 * Lists supported navigation apps, each with a numeric code and display name, and maps each to a
 * package name, a service class name and the name of the ICoreMaps processor that drives it. Codes
 * and package names convert back to constants, falling back to UNDEFINED. GetMapEngine passes
 * ProcessorClass to Registry.GetModule to obtain the engine instance.
 */
package core.general;

import core.exceptions.ExceptionsManager;

public enum enumMapPlugin {
    UNDEFINED(0, "Undefined"),
    FLEET_3D(1, "Sygic Fleet 3D"),
    TRUCK_3D(2, "Sygic Truck 3D"),
    TAXI_3D(3, "Sygic Taxi 3D"),
    DRIVE_2D(4, "Sygic 2D"),
    OSMAND_PLUS(5, "OsmAnd plus"),
    OSMAND(6, "OsmAnd"),
    GOOGLE(7, "Google");

    /**
     * Public and non-final, so code can reassign a constant's code or name at runtime; fromInteger
     * reads value directly.
     */
    public int value;
    public String appName;

    enumMapPlugin(int value, String name) {
        this.value = value;
        this.appName = name;
    }

    /**
     * Matches on the value field, so an unknown code such as 99 returns UNDEFINED.
     */
    public static enumMapPlugin fromInteger(int value) {
        for (enumMapPlugin mapPlugin : enumMapPlugin.values()) {
            if (mapPlugin.value == value) {
                return mapPlugin;
            }
        }
        return UNDEFINED;
    }

    /**
     * Compares against GetPackageName of each constant in declaration order; "" matches UNDEFINED,
     * whose package name is empty, and null or an unknown package also yields UNDEFINED.
     */
    public static enumMapPlugin fromPackageName(String value) {
        for (enumMapPlugin mapPlugin : enumMapPlugin.values()) {
            if (mapPlugin.GetPackageName().equals(value)) {
                return mapPlugin;
            }
        }
        return UNDEFINED;
    }

    /**
     * For OSMAND_PLUS and OSMAND the returned string equals the package name; UNDEFINED and GOOGLE
     * get the literal "xxxx".
     */
    public String GetClassName() {
        String result = "xxxx";

        switch(this) {
            case FLEET_3D:result = "com.sygic.fleet.SygicService"; break;
            case TRUCK_3D:result = "com.sygic.truck.SygicService"; break;
            case TAXI_3D:result = "com.sygic.taxi.SygicService"; break;
            case DRIVE_2D:result = "com.sygic.drive.SygicService"; break;
            case OSMAND_PLUS:result = "net.osmand.plus"; break;
            case OSMAND:result = "net.osmand"; break;
            default:result = "xxxx"; break;
        }

        return result;
    }

    /**
     * Package names must stay distinct, since fromPackageName returns the first constant whose
     * name matches.
     */
    public String GetPackageName() {
        String result = "";

        switch(this) {
            case FLEET_3D:result = "com.sygic.fleet"; break;
            case TRUCK_3D:result = "com.sygic.truck"; break;
            case TAXI_3D:result = "com.sygic.taxi"; break;
            case DRIVE_2D:result = "com.sygic.drive"; break;
            case OSMAND_PLUS:result = "net.osmand.plus"; break;
            case OSMAND:result = "net.osmand"; break;
            case UNDEFINED:result = ""; break;
            case GOOGLE:result = "com.elledor.app"; break;
            default:result = ""; break;
        }

        return result;
    }

    /**
     * FLEET_3D, TRUCK_3D and TAXI_3D share one processor class and OSMAND_PLUS and OSMAND share
     * another; UNDEFINED returns "".
     */
    public String ProcessorClass() {
        String result = "";
        switch(this) {
            case FLEET_3D:result = "sygicmaps3d.SygicRemoteMaps"; break;
            case TRUCK_3D:result = "sygicmaps3d.SygicRemoteMaps"; break;
            case TAXI_3D:result = "sygicmaps3d.SygicRemoteMaps"; break;
            case DRIVE_2D:result = "sygicmaps2d.SygicRemoteMaps"; break;
            case OSMAND_PLUS:result = "com.elledor.app.Maps.Osmand.OsmandMaps"; break;
            case OSMAND:result = "com.elledor.app.Maps.Osmand.OsmandMaps"; break;
            case UNDEFINED:result = ""; break;
            case GOOGLE:result = "com.elledor.app.Maps.Google.GoogleMaps"; break;
            default:result = "com.elledor.app.Maps.Osmand.OsmandMaps"; break;
        }

        return result;
    }



    /**
     * Looks up the module named by ProcessorClass through the Registry singleton and casts it to
     * ICoreMaps; any exception, including a ClassCastException, is published and null is returned,
     * so callers must check for null.
     */
    public ICoreMaps GetMapEngine() {

        ICoreMaps result = null;
        try {
            Registry oRegistry = Registry.GetInstance();
            result=(ICoreMaps)oRegistry.GetModule(this.ProcessorClass());

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(),"GetMapEngine");
        }
        return result;
    }

    public String GetAppName() { return appName; }

    public int GetValue() { return value; }
}
