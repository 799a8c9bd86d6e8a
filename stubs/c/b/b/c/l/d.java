// Stand-in for Play services' Task under its shortened name c.b.b.c.l.d: the outcome of a call, handed to listeners.
package c.b.b.c.l;

import android.app.Activity;

public interface d<T> {

    /** Adds a listener that gets the result if the task succeeds; it is skipped once the activity is finishing. */
    void a(Activity activity, b_2 listener);
}
