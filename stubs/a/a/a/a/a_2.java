// Stand-in for the Play Install Referrer logger under its shortened name a.a.a.a.a_2.
package a.a.a.a;

import android.util.Log;

public class a_2 {

    public static void a(String tag, String message) {
        Log.v(tag, message);
    }
}
