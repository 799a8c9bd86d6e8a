/*
 * Dialog click handler that closes the dialog no matter which button index arrives.
 */
package app.filelist;

import android.content.DialogInterface;

import com.zenrozo.filetransfer.fltransjn2;

// Dialog button that only closes the dialog
public class NoOpDismissListener implements DialogInterface.OnClickListener {
    public NoOpDismissListener(fltransjn2 activity){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling rather than dismissing also triggers any cancel listener set on the dialog.
        dialog.cancel();
    }
}
