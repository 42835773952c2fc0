/*
 * Passes location callbacks to a Callback rather than a stream sink. Each fix becomes the map from
 * e_2.b and goes to onSuccess. Each error becomes its code string and description, which go to
 * onFailure. The kind given at construction only decides whether the service's static field is
 * read first; the delivered values are the same for every kind.
 */
package app.location;

import app.positioning.LocationCallback;

import android.location.Location;

import androidx.camera.core.impl.utils.e_2;

import com.baseflow.geolocator.GeolocatorLocationService;
import com.baseflow.geolocator.errors.ErrorCodes;

import app.callbacks.LocationListener;
import app.channel.Callback;

import java.util.HashMap;

public final class LocationListenerAdapter implements LocationCallback, LocationListener {
    public final int kind;

    public final Callback callback;

    public LocationListenerAdapter(Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        HashMap map;
        // Kind 0 gets the extra static read; every kind makes exactly one onSuccess call per fix.
        switch (kind) {
            case 0:
                // reads the service's static field; the value is unused
                int ignored = GeolocatorLocationService.X;
                map = e_2.b(location);
                callback.onSuccess(map);
                break;
            default:
                map = e_2.b(location);
                callback.onSuccess(map);
                break;
        }
    }

    @Override
    public void onError(ErrorCodes errorCode) {
        // Here only kind 1 reads the static field, unlike the location path, where kind 0 does.
        switch (kind) {
            case 1:
                // reads the service's static field; the value is unused
                int ignored = GeolocatorLocationService.X;
                String s = errorCode.toString();
                String s1 = errorCode.toDescription();
                callback.onFailure(s, s1);
                break;
            default:
                String s3 = errorCode.toString();
                String s4 = errorCode.toDescription();
                callback.onFailure(s3, s4);
                break;
        }
    }
}
