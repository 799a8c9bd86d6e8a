// Stand-in for Play services' GoogleApi under its shortened name c.b.b.c.d.m.d: a settings client holding the context the check runs in.
package c.b.b.c.d.m;

import android.content.Context;

public class d {
    public final Context g;

    public d(Context context) {
        g = context;
    }
}
