package app.filelist;

import android.content.DialogInterface;
import android.view.View;

import com.zenrozo.filetransfer.R;
import com.zenrozo.filetransfer.fljn4forg;
import com.zenrozo.filetransfer.fltransjn4;

/**
 * Handles a pick from the device list dialog shown by fltransjn4.
 */
public class DeviceSelectListener implements DialogInterface.OnClickListener {

    public final fltransjn4 activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // only pick an entry when the list holds real devices and the entry is not blank
        if(!fljn4forg.deviceNames.contains(activity.getString(R.string.nodevfou))
                && !fljn4forg.deviceNames.get(id).matches("")){
            // The tapped index is stored; it indexes deviceNames.
            fljn4forg.selectedIndex = id;
            // connectStage is set to 1 only when groupOwners is not empty; otherwise it keeps its
            // earlier value.
            if(!fljn4forg.groupOwners.isEmpty()){
                fljn4forg.connectStage = 1;
            }
            activity.statusText.setText(activity.getString(R.string.connect));
            activity.progressBarB.setVisibility(View.VISIBLE);
            activity.refreshButton.setVisibility(View.INVISIBLE);
        }
        // The dialog closes on every click, whether or not a device was chosen.
        dialog.cancel();
    }

    public DeviceSelectListener(final fltransjn4 activity){
        this.activity = activity;
    }
}
