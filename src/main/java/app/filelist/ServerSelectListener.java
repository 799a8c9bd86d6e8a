package app.filelist;

import android.content.DialogInterface;
import android.view.View;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fljn2forg;
import com.zenrozo.filetransfer.fltransjn2;

public class ServerSelectListener implements DialogInterface.OnClickListener{
    public final fltransjn2 activity;
    public ServerSelectListener(fltransjn2 activity){
        super();this.activity = activity;
    }
    // Selected a device
    @Override
    public void onClick(DialogInterface dialog, final int which){
        // Nothing is selected while the list holds the R.string.nodevfou entry or when the chosen
        // name is empty.
        if(!fljn2forg.deviceNames.contains(activity.getString(R.string.nodevfou))) {
            if(!fljn2forg.deviceNames.get(which).matches("")) {
                fljn2forg.selectedIndex = which;
                if(!fljn2forg.groupOwners.isEmpty()) {
                    // With no discovered peers the UI still shows connecting, but connectRequest is
                    // left unchanged.
                    fljn2forg.connectRequest = 1;
                }
                // Change text of status to connecting
                activity.statusText.setText(activity.getString(R.string.connect));
                // Make progress bar visible
                activity.progressBarB.setVisibility(View.VISIBLE);
                // Make refresh button invisible while connecting
                activity.refreshButton.setVisibility(View.INVISIBLE);
            }
        }
        // The dialog closes whether or not a device was accepted.
        dialog.cancel();
    }
}
