package app.filelist;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrozo.filetransfer.flcrtforg;
import com.zenrozo.filetransfer.fltranscrt;

// Dialog button that stops the foreground service and closes the activity
public class StopServiceClickListener implements DialogInterface.OnClickListener {
    public final fltranscrt activity;

    public StopServiceClickListener(fltranscrt activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Create ACTION_STOP_FOREGROUND_SERVICE intent
        Intent stopServiceIntent = new Intent(activity, flcrtforg.class);
        // The same action literal is sent by the other stop listeners, so keep them in step.
        stopServiceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        // Send intent to service class
        activity.startService(stopServiceIntent);
        // Finish activity
        activity.finish();
        // Cancelled after finish() so the dialog does not outlive the activity's window.
        dialogInterface.cancel();
    }
}
