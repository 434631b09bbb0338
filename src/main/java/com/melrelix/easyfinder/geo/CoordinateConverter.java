/*
 * Turns a WGS-84 position into GCJ-02 offset coordinates. Positions outside a latitude/longitude
 * rectangle come back unchanged. Inside it, two series of polynomial and sine terms, taken around
 * 105°E, 35°N, give north and east offsets, which are then turned into degrees using the
 * ellipsoid's radii of curvature at the input latitude.
 */
package com.melrelix.easyfinder.geo;

/**
 * Turns a GPS position (WGS-84) into the offset coordinates (GCJ-02) that maps of mainland China
 * use. Positions outside China come back unchanged.
 */
public class CoordinateConverter {

    /**
     * A is the ellipsoid's semi-major axis in metres and EE its squared eccentricity.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** Returns {latitude, longitude}. */
    public static double[] convert(double latitude, double longitude) {
        // Anything outside 72.004–137.8347°E or 0.8293–55.8271°N is returned as a new array
        // holding the same values.
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            return new double[] { latitude, longitude };
        }
        // The offsets from the reference point, e.g. 116.4°E, 39.9°N gives x = 11.4 and y = 4.9.
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y) + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x) + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = latitude / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius A(1−EE)/(1−EE·sin²φ)^1.5 to turn the northward offset
        // into degrees, and the next line divides by A/√(1−EE·sin²φ)·cosφ, the radius of the
        // circle of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] { latitude + dLat, longitude + dLon };
    }

    /**
     * The first pair of sines uses only x and the second only y, so dLon, which passes x twice,
     * depends on longitude alone here.
     */
    private static double wave(double x, double y) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
    }
}
