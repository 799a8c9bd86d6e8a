// Stand-in for Play services' PendingResultUtil under its shortened name c.b.b.c.d.n.q: turns a settings check's outcome into a task.
package c.b.b.c.d.n;

import c.b.b.c.d.m.h;
import c.b.b.c.l.d;
import c.b.b.c.l.p;

public class q {

    /** A task that fails with the failure if there is one, else succeeds with the response. */
    public static <T> d<T> a(h failure, T response) {
        return new p<T>(response, failure);
    }
}
