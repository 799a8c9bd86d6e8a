/*
 * Wi-Fi P2P action callback that sets the owner service's discovering flag to 1 on success; a
 * failure leaves the flag as it was.
 */
package app.filelist;

import android.net.wifi.p2p.WifiP2pManager;

import com.zenrozo.filetransfer.flcrtforg;

public class GroupActionListener implements WifiP2pManager.ActionListener {
    public final flcrtforg owner;

    public GroupActionListener(flcrtforg service) {
        this.owner = service;
    }

    @Override
    public void onSuccess() {
        owner.discovering = 1;
    }
    @Override
    public void onFailure(int reason) {
    }
}
