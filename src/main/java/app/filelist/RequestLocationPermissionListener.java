/*
 * Button handler that closes its dialog, sets the activity's permissionRequestPending flag to 1
 * and asks the system for fine and coarse location permission.
 */
package app.filelist;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.zenrozo.filetransfer.fltransjn3;

public class RequestLocationPermissionListener implements View.OnClickListener {
    public final fltransjn3 activity;
    public final AlertDialog dialog;
    public RequestLocationPermissionListener(fltransjn3 activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is cancelled first so it is gone when the system prompt opens; the answer
        // reaches the activity's onRequestPermissionsResult with request code 3, and the flag is
        // set before the request is sent.
        dialog.cancel();
        // Flag that the location permission was requested
        activity.permissionRequestPending = 1;
        // Requesting the location permission
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                3);
    }
}
