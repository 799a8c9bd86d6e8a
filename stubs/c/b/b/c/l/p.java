// Stand-in for Play services' task implementation under its shortened name c.b.b.c.l.p: a task already done, whose listeners run when e() is called.
package c.b.b.c.l;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class p<T> implements d<T> {
    /** The listeners waiting for e(). */
    public final Listeners<T> b = new Listeners<T>();
    private final T result;
    private final Exception failure;

    /** A task that failed with failure, or succeeded with result when failure is null. */
    public p(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    @Override
    public void a(Activity activity, b_2 listener) {
        i<T> entry = new i<T>(f.a, listener);
        a_2.b(activity).a(entry);
        b.a(entry);
    }

    /** Hands the outcome to the waiting listeners, each once, and empties b. */
    public void e() {
        for (i<T> entry : b.entries) {
            entry.a(result, failure);
        }
        b.entries.clear();
    }

    public static class Listeners<T> {
        private final List<i<T>> entries = new ArrayList<i<T>>();

        public void a(i<T> entry) {
            entries.add(entry);
        }
    }

    /** Ties listener entries to an activity: they are skipped once it is finishing. */
    public static class a_2 {
        private final Activity activity;

        private a_2(Activity activity) {
            this.activity = activity;
        }

        public static a_2 b(Activity activity) {
            return new a_2(activity);
        }

        public void a(i<?> entry) {
            entry.activity = activity;
        }
    }
}
