// Stand-in for Play services' LocationRequest under its shortened members: the intervals and priority of a location settings check.
package com.google.android.gms.location;

public class LocationRequest {
    /** The fastest interval in milliseconds. */
    public long d;
    /** Whether the fastest interval d was set. */
    public boolean e;

    /** Checks the interval in milliseconds; the check here looks only at the GPS provider. */
    public void a(long millis) {
        b(millis);
    }

    /** Checks an interval in milliseconds: a negative one throws IllegalArgumentException. */
    public static void b(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }

    /** Sets the priority (100 is high accuracy); the check here looks only at the GPS provider. */
    public void a(int priority) {
    }
}
