// Stand-in for Play services' LocationServices under its shortened name c.b.b.c.i.a_2: the settings client and the location settings check.
package c.b.b.c.i;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import c.b.b.c.d.m.h;

public class a_2 {
    /** The settings check. */
    public static final a_2 d = new a_2();

    private a_2() {
    }

    /** A settings client for the activity. */
    public static c.b.b.c.d.m.d a(Activity activity) {
        return new c.b.b.c.d.m.d(activity);
    }

    /**
     * Checks the settings now: null when the GPS provider is on, otherwise the failure that the
     * system location settings screen resolves. Only the GPS provider is looked at, not the request.
     */
    public h a(Context context, b_2 request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return null;
        }
        return new h("GPS is off");
    }
}
