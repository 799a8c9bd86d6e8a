package app.filelist;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrozo.filetransfer.fljn2forg;
import com.zenrozo.filetransfer.fltransjn2;

// Dialog button that stops the foreground service and closes the activity
public class StopFljnServiceListener implements DialogInterface.OnClickListener {
    public final fltransjn2 activity;

    public StopFljnServiceListener(fltransjn2 activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Create ACTION_STOP_FOREGROUND_SERVICE intent
        Intent stopServiceIntent = new Intent(activity, fljn2forg.class);
        // The same action literal is sent by the other stop listeners, so keep them in step.
        stopServiceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        // Send intent to service class
        activity.startService(stopServiceIntent);
        // Finish activity
        activity.finish();
        dialog.cancel();
    }
}
