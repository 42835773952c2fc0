/*
 * Binder that carries a GeolocatorLocationService, which LocationServiceConnection reads back in
 * onServiceConnected to reach the service instance.
 */
package app.location;

import android.os.Binder;

import com.baseflow.geolocator.GeolocatorLocationService;

public final class LocationBinder extends Binder {
    public final GeolocatorLocationService service;

    public LocationBinder(GeolocatorLocationService service) {
        this.service = service;
    }
}
