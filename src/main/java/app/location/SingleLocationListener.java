/*
 * Delivers one location result to an EventSink and then tears down its request. Whichever callback
 * fires first, a fix or an error, sets the shared done flag. It then removes the subscription from
 * the registry's listener list, cancels it and drops the request id from the session's attached
 * map. Only after that does it send success with the map from e_2.b, or error with the code's
 * string and description.
 */
package app.location;

import app.positioning.LocationCallback;
import app.positioning.Subscription;
import app.positioning.SubscriptionRegistry;

import app.channel.EventSink;

import android.location.Location;

import androidx.camera.core.impl.utils.e_2;

import com.baseflow.geolocator.errors.ErrorCodes;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.LocationListener;
import app.common.LocationSession;

public final class SingleLocationListener implements LocationCallback, LocationListener {
    public final LocationSession owner;
    /**
     * One-element array used as a mutable flag, which can be shared with other holders of the same
     * array. It is set once and never cleared here.
     */
    public final boolean[] done;
    public final Subscription subscription;
    public final String requestId;
    public final EventSink sink;

    public SingleLocationListener(LocationSession owner, boolean[] done, Subscription subscription, String requestId, EventSink sink) {
        this.owner = owner;
        this.done = done;
        this.subscription = subscription;
        this.requestId = requestId;
        this.sink = sink;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationSession session = owner;
        boolean[] d = done;
        // Later callbacks, including an error after a fix, find the flag already set and do
        // nothing, so the sink gets at most one result.
        if (!d[0]) {
            d[0] = true;
            Subscription sub = subscription;
            ((CopyOnWriteArrayList) ((SubscriptionRegistry) session.registry).listeners).remove(sub);
            sub.cancel();
            ((HashMap) session.attached).remove(requestId);
            HashMap map = e_2.b(location);
            sink.success(map);
        }
    }

    @Override
    public void onError(ErrorCodes errorCode) {
        LocationSession session = owner;
        boolean[] d = done;
        if (!d[0]) {
            d[0] = true;
            Subscription sub = subscription;
            ((CopyOnWriteArrayList) ((SubscriptionRegistry) session.registry).listeners).remove(sub);
            sub.cancel();
            ((HashMap) session.attached).remove(requestId);
            String s = errorCode.toString();
            String s2 = errorCode.toDescription();
            sink.error(s, s2, null);
        }
    }
}
