// Stand-in for Play services' ResolvableApiException under its shortened name c.b.b.c.d.m.h: a failed location settings check that the user resolves.
package c.b.b.c.d.m;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class h extends Exception {

    public h(String message) {
        super(message);
    }

    /**
     * Opens the system location settings screen for a result with the request code. A phone
     * without that screen throws SendIntentException.
     */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
