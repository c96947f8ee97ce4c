/*
 * Keeps one process-wide listener, which startLocation registers for a single update with each
 * enabled provider. Every fix that arrives replaces the held location and is written to Config
 * with the current time. getLocation prefers that fix and otherwise falls back to the one Config
 * stored earlier. When both providers answer, the later fix wins.
 */
package com.lorrarex.doraemon.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.util.Config;

/**
 * Asks the enabled network and GPS providers for a fix and keeps the latest one.
 */
public class DoraemonLocationManager implements LocationListener {

    /**
     * Asked in this order, with one request per enabled provider.
     */
    private static final String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};

    private static DoraemonLocationManager instance;

    private LatLon location;

    private DoraemonLocationManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DoraemonLocationManager getInstance() {
        if (instance == null) {
            instance = new DoraemonLocationManager();
        }
        return instance;
    }

    public void startLocation() {
        LocationManager locationManager = (LocationManager) JupiterApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                // Needs a location permission, or the platform throws SecurityException. Updates
                // are delivered on the main thread whichever thread calls this.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        }
    }

    public synchronized LatLon getLocation() {
        // Before any fix in this process, returns whatever Config holds from earlier.
        return location != null ? location : Config.getLastKnownLocation();
    }

    @Override
    public synchronized void onLocationChanged(Location fix) {
        // Synchronized with getLocation, so readers on other threads see the new fix.
        location = new LatLon(fix.getLatitude(), fix.getLongitude());
        Config.setLastKnownLocation(location);
        Config.setLastLocationSuccessTime(System.currentTimeMillis());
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
