// Stand-in for the Mobile Ads initialiser under its shortened name c.b.b.c.h.a.x32: there are no ads, so initialising only reports it finished.
package c.b.b.c.h.a;

import android.content.Context;

import c.b.b.c.a.q.b_2;
import c.b.b.c.a.q.c_2;

public class x32 {
    private static final x32 INSTANCE = new x32();

    private x32() {
    }

    public static x32 a() {
        return INSTANCE;
    }

    /** Initialises; the listener is told at once that it finished. */
    public void a(Context context, String appId, c_2 listener) {
        listener.a(new b_2());
    }
}
