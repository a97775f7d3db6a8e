/*
 * Holds earth constants and computes great-circle distances in metres on a sphere of radius
 * 6378245 m.
 */
package com.pridanor.together.utils;

public class GeoUtils {
    public static double PI = 3.14159265358979324;
    //
    //  Base-coordinate.
    //
    public static double EARTH_RADIUS = 6378245.0;
    public static double metersPerDegree = 0.0;
    public static double degreesPerMeter = 0;
    public static double smallOffset = 0.003;
    public static double largeOffset = 0.006;

    static {
        // About 111319.5 metres per degree along a great circle; degreesPerMeter is its inverse.
        metersPerDegree = 2.0 * EARTH_RADIUS * 3.141592653589793 / 360.0;
        degreesPerMeter = 360.0 / (2.0 * EARTH_RADIUS * 3.141592653589793);
    }

    private static double toRadians(double degree) {
        return 3.141592653589793 * degree / 180.0;
    }

    //
    //  distance.
    //
    static public double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        // Haversine central angle between the two points; multiplying by the radius below gives
        // metres.
        double s = 2.0
                * Math.asin(Math.sqrt(Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2) + Math.pow(Math.sin(a / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals: 123.456789 becomes 123.4568.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }




}
