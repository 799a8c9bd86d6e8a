/*
 * A Robolectric shadow of WifiP2pManager, installed through a test's @Config, that scripts a
 * single peer. Discovery always succeeds, the peer list always holds one group owner named
 * RECEIVER_NAME, and connect reports a formed group whose owner is the loopback address. Every
 * callback and broadcast is posted to the main looper instead of running inside the call, so the
 * app sees results only once the test lets that looper run.
 */
package com.zenrozo.filetransfer;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stand-in for the phone's Wi-Fi Direct radio: adds to Robolectric's WifiP2pManager shadow what it
 * lacks. Discovery succeeds and finds one group owner, the receiver; after a connect the radio
 * reports the group as formed with the receiver, which in a test runs in this JVM, at 127.0.0.1.
 */
@Implements(WifiP2pManager.class)
public class WifiDirectRadio extends ShadowWifiP2pManager {
    public static final String RECEIVER_NAME = "Receiving phone";

    /**
     * All posts from this shadow land on the main looper, where the app's listeners then run.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        main.post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceName = RECEIVER_NAME;
        // A fixed address; nothing here compares it with the config later passed to connect.
        owner.deviceAddress = "02:00:00:00:00:01";
        owner.groupCapability = 1; // group owner
        final ArrayList<WifiP2pDevice> devices = new ArrayList<>();
        devices.add(owner);
        main.post(new Runnable() {
            public void run() {
                listener.onPeersAvailable(new WifiP2pDeviceList(devices));
            }
        });
    }

    /**
     * Both bodies are empty, and the listener is never called back.
     */
    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    @Override
    protected void connect(final WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        // The parent shadow's connect keeps its own handling of the listener; forming the group
        // follows as a later main-looper task.
        super.connect(channel, config, listener);
        main.post(new Runnable() {
            public void run() {
                WifiP2pInfo info = new WifiP2pInfo();
                info.groupFormed = true;
                info.groupOwnerAddress = InetAddress.getLoopbackAddress();
                // Stored on the parent shadow for this channel, so a later connection-info request
                // on it answers with this formed group.
                setConnectionInfo(channel, info);
                NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
                Intent changed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                changed.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected);
                changed.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
                // Listeners registered for the connection-changed action get a CONNECTED Wi-Fi P2P
                // network info together with the group info pointing at 127.0.0.1.
                RuntimeEnvironment.getApplication().sendBroadcast(changed);
            }
        });
    }
}
