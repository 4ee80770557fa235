/*
 * Looks up the system LocationManager once, when constructed, and checks its two provider switches
 * on each call; it does not ask for a position or wait for one.
 */
package com.melvomex.capture;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether a location provider, GPS or network, is switched on.
 */
public class GPSTracker {
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when either provider is on, so a device with only network location counts as able to
     * locate.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
