package core.utils;

public class MathUtils {

    /**
     * Degrees to radians, for the Sin/Cos columns used in distance ordering.
     */
    public static double radians(double degrees) {
        return degrees * Math.PI / 180.0;
    }
}
