// Stand-in for Play services' TaskExecutors under its shortened name c.b.b.c.l.f: a runs work on the main thread.
package c.b.b.c.l;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class f {
    public static final Executor a = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
