/*
 * Click listener for a dialog button that cancels the dialog it belongs to, whichever button was
 * pressed, and keeps no state of its own.
 */
package app.filelist;

import android.content.DialogInterface;

import com.zenrozo.filetransfer.fltranscrt;

// Dialog button that only closes the dialog
public class CrtDialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is ignored; the button only closes the dialog.
     */
    public CrtDialogCancelListener(fltranscrt activity){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
