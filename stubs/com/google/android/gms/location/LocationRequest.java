// Stand-in for Play services' LocationRequest: the intervals and priority of a location settings check.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Sets the interval in milliseconds; a negative one throws IllegalArgumentException. */
    public LocationRequest setInterval(long millis) {
        checkInterval(millis);
        return this;
    }

    /** Sets the fastest interval in milliseconds; a negative one throws IllegalArgumentException. */
    public LocationRequest setFastestInterval(long millis) {
        checkInterval(millis);
        return this;
    }

    /** Sets the priority; the check here looks only at the GPS provider. */
    public LocationRequest setPriority(int priority) {
        // The argument is dropped, while the library keeps the priority for the settings check.
        return this;
    }

    private static void checkInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
