/*
 * Asks PermissionHelper for fine location, with request code 108, on every call. Only when the
 * answer is Granted does it return the passive provider's last known fix, which it also stores in
 * lastLocation; any other status returns null.
 */
package com.solrivan.interactivelauncher.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;

/**
 * Reads the last known location from the passive provider
 * once the location permission is granted.
 */

public class LocationProvider {
    LocationManager locationManager;
    Location lastLocation;
    String provider = LocationManager.PASSIVE_PROVIDER;

    public LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation() {
        PermissionStatus status = PermissionHelper.requestPermissions(
                new String[]{"ACCESS_FINE_LOCATION"}, App.appContext, 108);

        if (status.equals(PermissionStatus.Granted)) {
            // The passive provider only has fixes that were already obtained for other requests,
            // so the result may be null or old.
            lastLocation = locationManager.getLastKnownLocation(provider);
            return lastLocation;
        }
        return null;
    }
}
