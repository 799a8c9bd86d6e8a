/*
 * Click handler that closes its stored dialog and then ends the fltransjn3 activity that showed
 * it, both on a single tap.
 */
package app.filelist;

import android.app.AlertDialog;
import android.view.View;

import com.zenrozo.filetransfer.fltransjn3;

// onClick handler for button for closing dialog and activity
public class DismissAndFinishListener implements View.OnClickListener {
    public final fltransjn3 activity;
    public final AlertDialog dialog;

    /**
     * Both references are stored as they are, and neither is checked for null until a click uses
     * them.
     */
    public DismissAndFinishListener(fltransjn3 activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        activity.finish();
    }
}
