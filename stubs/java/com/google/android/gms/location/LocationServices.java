// Stand-in for play-services-location's LocationServices (needs the Google Play services app, not here): a fused
// client over the platform LocationManager (GPS for high accuracy, else network), which Robolectric can feed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(android.app.Activity activity) {
        return getFusedLocationProviderClient((Context) activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();
        return new FusedLocationProviderClient() {
            @Override public Task<Location> getLastLocation() {
                Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                return Tasks.forResult(l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }

            @Override public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
                // Each update carries one fix, with no batching like the real client's under a max
                // update delay.
                LocationListener listener = l -> callback.onLocationResult(new LocationResult(Collections.singletonList(l)));
                listeners.put(callback, listener);
                String provider = request.priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                // A null looper falls back to the main looper here; the real client then calls
                // back on the calling thread's looper.
                lm.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper != null ? looper : Looper.getMainLooper());
                return Tasks.forResult(null);
            }

            @Override public Task<Void> removeLocationUpdates(LocationCallback callback) {
                LocationListener listener = listeners.remove(callback);
                if (listener != null) lm.removeUpdates(listener);
                return Tasks.forResult(null);
            }
        };
    }
}
