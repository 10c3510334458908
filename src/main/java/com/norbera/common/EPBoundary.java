/*
 * Parses a location URN into a centre and a radius, then checks the device's last known position
 * against that circle. A URN that fails to parse is logged when debugging. If the radius part is
 * not reached or is not a number, radius stays -1, and no distance is <= -1, so IsActive gives
 * false.
 */
package com.norbera.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/** The circle of a location URN, urn:norbera:all:location:LAT:LON:RADIUS_METRES. */
public class EPBoundary {
    private final String alertId;
    private double latitude, longitude, radius = -1;

    public EPBoundary(String locationUrn, String alertId) {
        this.alertId = alertId;
        String[] parts = locationUrn.substring("urn:norbera:all:location:".length()).split(":");
        try {
            latitude = Double.parseDouble(parts[0]);
            longitude = Double.parseDouble(parts[1]);
            radius = Double.parseDouble(parts[2]);
        } catch (RuntimeException e) {
            if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Bad location of alert " + alertId + ": " + locationUrn);
        }
    }

    /** True when the device's last known location lies inside the circle. */
    public boolean IsActive(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                float[] distance = new float[1];
                if (last != null) {
                    Location.distanceBetween(latitude, longitude, last.getLatitude(), last.getLongitude(), distance);
                    // The first enabled provider with a known fix decides the result. For example,
                    // a fix 300 m from the centre with radius 500 gives true, and later providers
                    // are not checked.
                    return distance[0] <= radius;
                }
            }
        } catch (SecurityException e) {
            if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "No location permission for alert " + alertId);
        }
        return false;
    }
}
