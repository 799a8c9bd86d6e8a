/*
 * Dialog button handler that asks the fljn4forg service to stop by sending it an intent carrying
 * the stop action through startService, then finishes the activity and closes the dialog.
 */
package app.filelist;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrozo.filetransfer.fljn4forg;
import com.zenrozo.filetransfer.fltransjn4;

public class ExitServiceListener implements DialogInterface.OnClickListener {

    public final fltransjn4 activity;

    public ExitServiceListener(final fltransjn4 activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent stopIntent = new Intent(activity, fljn4forg.class);
        stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        activity.startService(stopIntent);
        activity.finish();
        dialog.cancel();
    }
}
