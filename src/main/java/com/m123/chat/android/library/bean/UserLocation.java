package com.m123.chat.android.library.bean;

import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position of the device
 */
public class UserLocation {

    private final double latitude;
    private final double longitude;

    private UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Get the most recent last known location among the enabled providers
     *
     * @param locationManager location manager
     * @return the location, null if none is known or the location permission is not granted
     */
    public static UserLocation getLocation(LocationManager locationManager) {
        Location lastLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            // location permission not granted
            return null;
        }
        return lastLocation != null ? new UserLocation(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
