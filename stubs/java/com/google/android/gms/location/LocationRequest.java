// Stand-in for play-services-location's LocationRequest (see LocationServices): priority and interval.
package com.google.android.gms.location;

public final class LocationRequest {
    final int priority;
    final long intervalMillis;

    LocationRequest(int priority, long intervalMillis) { this.priority = priority; this.intervalMillis = intervalMillis; }

    public static final class Builder {
        private final int priority;
        private final long interval;

        public Builder(int priority, long intervalMillis) { this.priority = priority; this.interval = intervalMillis; }
        /**
         * Both setters ignore their value; the real builder stores it.
         */
        public Builder setMinUpdateIntervalMillis(long millis) { return this; }
        public Builder setMaxUpdateDelayMillis(long millis) { return this; }
        public LocationRequest build() { return new LocationRequest(priority, interval); }
    }
}
