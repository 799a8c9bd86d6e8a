package app.filelist;

import android.content.DialogInterface;

import com.zenrozo.filetransfer.fltransjn4;

/**
 * Closes the dialog on any click; the activity argument is not kept.
 */
public class DialogDismissListener implements DialogInterface.OnClickListener {

    public DialogDismissListener(final fltransjn4 activity){

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // if this button is clicked, just close
        // the dialog box and do nothing
        dialog.cancel();
    }
}
