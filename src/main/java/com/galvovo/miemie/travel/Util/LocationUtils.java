/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees.
 */
package com.galvovo.miemie.travel.Util;

public class LocationUtils {

    //两点间的球面距离，单位米
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        double h = a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b;
        // Haversine with an Earth radius of 6371000 m; two points one degree of latitude apart
        // give about 111195 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
