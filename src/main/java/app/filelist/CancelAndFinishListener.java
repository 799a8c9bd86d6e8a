/*
 * Click handler that cancels the dialog it was built with and then finishes the fltransjn3
 * activity, so one tap closes both.
 */
package app.filelist;

import android.app.AlertDialog;
import android.view.View;

import com.zenrozo.filetransfer.fltransjn3;

// onClick handler for button for dismissing dialog and activity
public class CancelAndFinishListener implements View.OnClickListener {
    public final fltransjn3 activity;
    public final AlertDialog dialog;

    public CancelAndFinishListener(fltransjn3 activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        // Finishing comes after the cancel, so the dialog is closed before the activity ends.
        activity.finish();
    }
}
