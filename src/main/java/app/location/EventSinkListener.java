/*
 * Forwards location callbacks to an EventSink. A fix is turned into a map by e_2.b and sent
 * through success. An error code is sent through error with its string form, its description and
 * null details.
 */
package app.location;

import app.positioning.LocationCallback;

import app.channel.EventSink;

import android.location.Location;

import androidx.camera.core.impl.utils.e_2;

import com.baseflow.geolocator.errors.ErrorCodes;

import java.util.HashMap;

import app.callbacks.LocationListener;

public final class EventSinkListener implements LocationListener, LocationCallback {
    public final int kind;

    public final EventSink sink;

    public EventSinkListener(EventSink sink, int kind) {
        this.kind = kind;
        this.sink = sink;
    }

    @Override
    public void onLocationChanged(Location location) {
        HashMap map = e_2.b(location);
        sink.success(map);
    }

    @Override
    public void onError(ErrorCodes errorCode) {
        // Both branches make the same call, so kind has no effect on what the sink receives.
        switch (kind) {
            case 1:
                String s = errorCode.toString();
                String s1 = errorCode.toDescription();
                sink.error(s, s1, null);
                break;
            default:
                String s2 = errorCode.toString();
                String s3 = errorCode.toDescription();
                sink.error(s2, s3, null);
                break;
        }
    }
}
