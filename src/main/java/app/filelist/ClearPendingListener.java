/*
 * Dialog button handler that cancels the dialog and clears the activity's currentDialog field, so
 * the activity stops holding that dialog.
 */
package app.filelist;

import android.content.DialogInterface;

import com.zenrozo.filetransfer.fltransjn4;

public class ClearPendingListener implements DialogInterface.OnClickListener {

    public final fltransjn4 activity;

    public ClearPendingListener(final fltransjn4 activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.currentDialog = null;
    }
}
