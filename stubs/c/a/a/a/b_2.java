// Stand-in for the Play Install Referrer client implementation under its shortened name c.a.a.a.b_2: there is no app store here.
package c.a.a.a;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IInterface;

public class b_2 extends a_2 {
    /** The connection state; the caller sets 3 (closed). */
    public int a_5;
    /** The context a service would be bound from. */
    public Context b;
    /** The service connection; null, as no service is ever bound. */
    public ServiceConnection d;
    /** The bound service; null, as no service is ever bound. */
    public IInterface c_4;

    public b_2(Context context) {
        b = context;
    }

    /** No store serves the referrer, so the listener gets response code 1, service unavailable. */
    @Override
    public void a(c_2 listener) {
        listener.a(1);
    }
}
