package com.melrelix.easyfinder.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the GPS and network providers for one fix. The first fix is saved through
 * LocationUtils.saveLocation, listening stops, and the handler (when given) gets message 999.
 */
public class LocationLocator implements LocationListener {

    private final Context context;
    private final Handler handler;
    private final int minTime;
    private LocationManager locationManager;

    /**
     * minTime is the shortest wait between updates, in milliseconds, asked of each provider.
     */
    public LocationLocator(Context context, Handler handler, int minTime) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.minTime = minTime;
    }

    public void startLocating() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (locationManager.getProvider(provider) != null) {
                locationManager.requestLocationUpdates(provider, minTime, 0, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        LocationUtils.saveLocation(context, location.getLatitude(), location.getLongitude(), System.currentTimeMillis());
        if (handler != null) {
            handler.sendEmptyMessage(999);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
