/*
 * Connects a bound GeolocatorLocationService to the DeviceDiscoveryTask that owns this connection.
 * On connect it takes the service from a LocationBinder and stores it on the task. It then sets
 * the service's v to the task's listener, increments the service's c, and records the service on
 * the task's session when one exists. On disconnect it clears the service's q and the task's
 * reference.
 */
package app.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baseflow.geolocator.GeolocatorLocationService;

import app.common.LocationSession;

public final class LocationServiceConnection implements ServiceConnection {

    public final DeviceDiscoveryTask owner;

    public LocationServiceConnection(DeviceDiscoveryTask owner) {
        this.owner = owner;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Binders of any other type are ignored, and the task keeps its previous service.
        if (service instanceof LocationBinder) {
            GeolocatorLocationService geolocatorLocationService = ((LocationBinder) service).service;
            DeviceDiscoveryTask task = owner;
            task.service = geolocatorLocationService;
            geolocatorLocationService.v = task.listener;
            geolocatorLocationService.c++;
            LocationSession locationSession = task.session;
            if (locationSession != null) {
                locationSession.attached = geolocatorLocationService;
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        DeviceDiscoveryTask task = owner;
        GeolocatorLocationService geolocatorLocationService = task.service;
        // Makes a disconnect with no held service, or a repeated one, do nothing.
        if (geolocatorLocationService != null) {
            geolocatorLocationService.q = null;
            task.service = null;
        }
    }
}
