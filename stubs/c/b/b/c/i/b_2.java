// Stand-in for Play services' LocationSettingsRequest under its shortened name c.b.b.c.i.b_2, with its builder b_2.a_2.
package c.b.b.c.i;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private b_2() {
    }

    public static class a_2 {
        /** The location requests to check. */
        public final List<LocationRequest> a = new ArrayList<LocationRequest>();
        /** Whether to always show the prompt. */
        public boolean c;

        /** Builds the request. */
        public b_2 a() {
            return new b_2();
        }
    }
}
