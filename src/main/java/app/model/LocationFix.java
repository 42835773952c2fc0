/*
 * Immutable value holding one position reading: latitude, longitude, an integer accuracy, a long
 * time value and an integer status, all set once in the constructor.
 */
package app.model;

public final class LocationFix {
    public final double latitude;
    public final double longitude;
    public final int accuracy;
    public final long timeMillis;
    public final int status;

    public LocationFix(double latitude, double longitude, int accuracy, long timeMillis, int status) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timeMillis = timeMillis;
        this.status = status;
    }
}
