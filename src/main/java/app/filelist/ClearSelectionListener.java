package app.filelist;

import android.content.DialogInterface;

import com.zenrozo.filetransfer.fltransjn2;

// Dialog button that closes the dialog and clears the activity's reference to it
public class ClearSelectionListener implements DialogInterface.OnClickListener {
    public final fltransjn2 activity;
    public ClearSelectionListener(fltransjn2 activity){
        super();
        this.activity = activity;
    }
    // Close dialog
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Cleared so the activity keeps no reference to a dialog that is already closed.
        activity.dialog = null;
    }
}
