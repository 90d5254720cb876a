/*
 * Tracks the device's position through every enabled location provider and gives it as a
 * "latitude,longitude" string. SetLocationUpdates registers this object as the listener and seeds
 * the position from a last known fix. After that, each onLocationChanged callback replaces the
 * position, and GetLocation reads it. RemoveLocationUpdates stops the callbacks but keeps the last
 * position. When the permission is missing, the first call only asks for it, and nothing in this
 * class calls again after it is granted.
 */
package com.example.apologize.excetekcall.Base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Follows the device's position while a screen is shown, for the location sent with a call.
 */
public class LocationSupport implements LocationListener {
    /**
     * The request code passed to requestPermissions, so the activity's permission callback can
     * tell this request apart.
     */
    public static final int REQUEST_LOCATION = 33;
    Activity activity;
    LocationManager locationManager;
    Location location = null;

    public LocationSupport(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    //開始定位
    public void SetLocationUpdates() {
        // Below API 23 permissions are granted at install, so the runtime check only applies from
        // Marshmallow on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        try {
            // getProviders(true) lists only enabled providers; with none enabled, nothing is
            // registered and the location stays null.
            for (String provider : locationManager.getProviders(true)) {
                // Updates arrive at most every 10000 ms and only after the device moves at least
                // 10 metres.
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // The first provider with a last fix wins; later providers' fixes are not compared
                // for age or accuracy.
                if (last != null && location == null) {
                    location = last;
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    //停止定位
    public void RemoveLocationUpdates() {
        // Removes this listener from every provider at once; the stored location stays, so
        // GetLocation still returns the last fix.
        locationManager.removeUpdates(this);
    }

    //"緯度,經度",未定位時為""
    public String GetLocation() {
        if (location == null) return "";
        // Uses Java's double-to-string form, so latitude 25.03 and longitude 121.56 become
        // "25.03,121.56".
        return location.getLatitude() + "," + location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every new fix replaces the stored one, whatever its provider or accuracy.
        this.location = location;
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
