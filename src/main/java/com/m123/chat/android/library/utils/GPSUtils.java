package com.m123.chat.android.library.utils;

import android.location.Location;

/**
 * GPS helpers
 */
public class GPSUtils {

    /**
     * Distance between two points given by their coordinates
     *
     * @param latitude1  latitude of the first point
     * @param longitude1 longitude of the first point
     * @param latitude2  latitude of the second point
     * @param longitude2 longitude of the second point
     * @return distance in metres
     */
    public static float getDistance(String latitude1, String longitude1, String latitude2, String longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(Double.parseDouble(latitude1), Double.parseDouble(longitude1),
                Double.parseDouble(latitude2), Double.parseDouble(longitude2), results);
        return results[0];
    }
}
