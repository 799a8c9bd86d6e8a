// Stand-in for Play services' LocationSettingsResponse: a passed check's result; it carries nothing.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
