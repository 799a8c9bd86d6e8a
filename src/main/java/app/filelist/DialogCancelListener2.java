package app.filelist;

import android.content.DialogInterface;

import com.zenrozo.filetransfer.fltranscrt;

// Dialog button that only closes the dialog
public class DialogCancelListener2 implements DialogInterface.OnClickListener {
    /**
     * The activity argument is ignored; the button only closes the dialog.
     */
    public DialogCancelListener2(fltranscrt activity){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
