/*
 * Button handler that cancels its dialog and then asks the system for read and write external
 * storage permission under request code 1.
 */
package app.filelist;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.zenrozo.filetransfer.fltransjn3;

// onClick handler for button for requesting storage permissions
public class RequestStoragePermissionListener implements View.OnClickListener {
    public final fltransjn3 activity;
    public final AlertDialog dialog;

    public RequestStoragePermissionListener(fltransjn3 activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The result returns to the activity's onRequestPermissionsResult with code 1, which keeps
        // it apart from the location request's code 3.
        dialog.cancel();
        // Requesting the storage permissions
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }
}
