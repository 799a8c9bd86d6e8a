// Stand-in for Play services' task listener entry under its shortened name c.b.b.c.l.i: one listener of a task, the executor it runs on and the activity it is tied to.
package c.b.b.c.l;

import android.app.Activity;

import java.util.concurrent.Executor;

public class i<T> {
    private final Executor executor;
    private final b_2 successListener;
    private final a_2 failureListener;
    /** When set, the listener is skipped once this activity is finishing. */
    Activity activity;

    /** An entry whose listener runs if the task fails. */
    public i(Executor executor, a_2 failureListener) {
        this(executor, null, failureListener);
    }

    /** An entry whose listener runs if the task succeeds. */
    i(Executor executor, b_2 successListener) {
        this(executor, successListener, null);
    }

    private i(Executor executor, b_2 successListener, a_2 failureListener) {
        this.executor = executor;
        this.successListener = successListener;
        this.failureListener = failureListener;
    }

    /** Runs the listener on the executor if it fits the outcome: failure null means success. */
    void a(final T result, final Exception failure) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                if (failure == null && successListener != null) {
                    successListener.a(result);
                } else if (failure != null && failureListener != null) {
                    failureListener.a(failure);
                }
            }
        });
    }
}
