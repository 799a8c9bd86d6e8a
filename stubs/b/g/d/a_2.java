// Stand-in for androidx.core's ActivityCompat under its shortened name b.g.d.a_2: the permission request.
package b.g.d;

import android.app.Activity;
import android.os.Build;

public class a_2 {

    /** Asks for the permissions; before Android 6 they are granted at install, so there is nothing to ask. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
