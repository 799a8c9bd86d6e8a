/*
 * Runs a Wi-Fi Direct file sender as a started service: a start action resets shared state and
 * builds three worker threads, and a stop action or task removal tears everything down. A refresh
 * thread posts updateState to the main-thread handler every 3 s. Each poll discovers peers,
 * collects the group owners and connects to the chosen one. When the connection-changed broadcast
 * reports a connection, the group owner address is stored and the handshake and send threads
 * start. These threads pass control through transferState: 0 while file names go out over UDP
 * until any reply arrives, 2 once the handshake is done, 3 while files stream over TCP, 4 after
 * cleanup. Progress reaches callers through public static fields.
 */
package com.zenrozo.filetransfer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class fljn4forg extends Service {

    /**
     * Dispatches on the intent action. A null action makes the String switch throw
     * NullPointerException, which is swallowed, so such a start does nothing.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {

                switch (intent.getAction()) {

                    case "ACTION_START_FOREGROUND_SERVICE":
                        initialize();
                        break;

                    // cleanup ends with stopSelf, so this action also stops the service.
                    case "ACTION_STOP_FOREGROUND_SERVICE":
                        cleanup();
                        break;

                }

            } catch (NullPointerException ex1) {

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }


    /**
     * Swiping the app's task away releases sockets, threads and the receiver the same way a stop
     * action does.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cleanup();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning null means the service cannot be bound and is only driven through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
    *
    * Constants
    *
    * */

    private static final int ERROR = 1;

    /*
    * Status Constants
    * */

    private static final int NO_STATUS = 0;
    /**
     * Status codes written into the static status field to report the current stage.
     */
    private static final int DISCOVER_SUCCESS = 1;
    private static final int DISCOVER_FAILED = 2;
    private static final int NO_DEVICES_FOUND = 3;
    private static final int CONNECTING = 4;
    private static final int TRANSFERRING = 6;

    private static final int FILE_TRANSFERRED = 7;

    /*
    *
    * Variables
    *
    * */

    public WifiManager wifiManager;

    /**
     * Stays null if the lookup throws; updateState then skips its Wi-Fi check.
     */
    public ConnectivityManager connectivityManager = null;

    /**
     * Static fields outlive a service instance within the process, so every start must reset them
     * first. Otherwise flags left from an earlier run would skip discovery or connecting.
     */
    public final void initialize() {

        status = NO_STATUS;

        displayProgress = 0;

        discovered = 0;
        discovering = 0;
        peersLoaded = 0;

        connectStage = 0;
        connectIssued = 0;

        selectedIndex = 0;

        groupStage = 0;

        // Must be NO_ERROR at the start, because FinishTask only runs if no step set ERROR during
        // the run.
        errorFlag.set(NO_ERROR);

        progressText = "";

        sizeText = "";

        deviceNames.clear();

        groupOwners.clear();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {

            connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        } catch (NullPointerException ex1) {

        }

        p2pManager = (WifiP2pManager) this.getSystemService(Context.WIFI_P2P_SERVICE);

        // Passing the main looper makes the discover, peer, connect and connection-info callbacks
        // run on the main thread, the same thread as updateState.
        channel = p2pManager.initialize(this, Looper.getMainLooper(), null);


        // Handshake thread: sends the shared file names over UDP to the group owner
        // until a reply arrives
        if (handshakeThread == null) {

            // Only created here. The connection receiver starts it once the group forms, so that
            // the group owner address is known first.
            handshakeThread = new Thread(new Runnable() {


                @Override
                public void run() {
                    try {

                        // Only the arrival of a reply matters; its content is never read.
                        byte[] message = new byte[1024];// A place for datagram packet to go

                        sendSocket = new DatagramSocket();

                        // Segment to open socket for receiving
                        receiveSocket = new DatagramSocket(receivePort);
                        // Without this timeout, receive would block forever. With it, the names
                        // are resent about every 400 ms until the peer answers.
                        receiveSocket.setSoTimeout(400);

                        // With no usable group owner address yet (empty or unspecified), the
                        // standard Wi-Fi Direct owner address is used instead.
                        if (!(groupOwnerIp.matches("0.0.0.0") || groupOwnerIp.matches(""))) {
                            peerAddress = InetAddress.getByName(groupOwnerIp);
                        }
                        // Fall back to the default Wi-Fi Direct group owner address
                        else {
                            groupOwnerIp = "192.168.49.1";
                            peerAddress = InetAddress.getByName(groupOwnerIp);
                        }

                        DatagramPacket namesPacket;
                        DatagramPacket replyPacket;

                        // The loop ends when a reply sets state 2, or when cleanup sets 4 and the
                        // current send or receive round finishes.
                        while (transferState.get() == 0) {
                            try {

                                // Rebuilt every round. If sharedFileNames is null, the
                                // NullPointerException is caught below and the loop keeps trying.
                                byte[] names = fltransjn3.sharedFileNames.getBytes();
                                namesPacket = new DatagramPacket(names, names.length, peerAddress, sendPort);

                                sendSocket.send(namesPacket);

                                try {
                                    replyPacket = new DatagramPacket(message, message.length);
                                    receiveSocket.receive(replyPacket);

                                    // Any reply at all moves the state to 2, which the send thread
                                    // is waiting for.
                                    transferState.set(2);

                                    sendSocket.close();
                                    sendSocket = null;
                                    receiveSocket.close();
                                    receiveSocket = null;

                                } catch (java.net.SocketTimeoutException ex7) {

                                }

                            } catch (IOException ex2) {
                            } catch (NullPointerException ex6) {
                            } catch (OutOfMemoryError ex8) {
                            }
                        }

                    } catch (IOException | NullPointerException ex1) {

                        // Reached when a socket cannot be opened (for example, the receive port is
                        // already bound) or the address lookup fails; no handshake happens then.
                        errorFlag.set(ERROR);
                    }

                }
            });
        }

        // Send thread: once the handshake is done, streams each selected file over TCP
        if (sendThread == null) {

            sendThread = new Thread(new Runnable() {


                @Override
                public void run() {
                    // Checks transferState continuously until the handshake sets it to 2.
                    while (!Thread.currentThread().isInterrupted()) {

                        if (transferState.get() == 2) {

                            // Set to 3 at once, so the transfer block runs only once per service
                            // start.
                            transferState.set(3);

                            try {

                                // A 2 s pause before the first TCP connection and, further down,
                                // after every file. Only cleanup() interrupts it, and the thread
                                // then ends.
                                Thread.sleep(2000);

                            } catch (InterruptedException ex1) {

                                return;
                            }

                            try {

                                // The count is read once. If cleanup clears the list mid-run, get
                                // throws NullPointerException, which the per-file catch records as
                                // an error.
                                int size = fltransjn3.selectedFilePaths.size();

                                for (int i = 0; i < size; i++) {

                                    try {

                                        // Each file gets its own TCP connection to port 9528. The
                                        // receiver must accept one connection per file, and
                                        // end-of-stream marks the end of that file.
                                        fileSocket = new Socket(peerAddress, 9528);
                                        fileSocket.setSoTimeout(15000);

                                        final File file;
                                        byte[] bytes;

                                        file = new File(fltransjn3.selectedFilePaths.get(i));
                                        // Each file is copied in 20480-byte chunks.
                                        bytes = new byte[20480];
                                        fileInput = new FileInputStream(file);
                                        int count;

                                        try {
                                            socketOutput = fileSocket.getOutputStream();
                                            // read returns -1 at end of file, which ends the copy.
                                            while ((count = fileInput.read(bytes)) > 0) {

                                                socketOutput.write(bytes, 0, count);
                                                // The count is cumulative across all files, so
                                                // progress covers the whole batch. For example, with
                                                // 40,000,000 total bytes and 10,000,000 sent,
                                                // progress shows 25 %.
                                                bytesSent += count;

                                                // Only one ProgressTask is in flight at a time; its
                                                // onPostExecute clears the gate, so progress updates
                                                // skip chunks rather than queue up.
                                                if (progressRunning.get() == 0) {

                                                    progressRunning.set(1);

                                                    new ProgressTask().execute("prad");
                                                }
                                            }
                                        } catch (java.net.SocketTimeoutException timeout) {

                                            errorFlag.set(ERROR);
                                            // Skip the remaining files
                                            i = size;
                                        }

                                        // The fields are nulled after closing so that cleanup does
                                        // not close them a second time.
                                        socketOutput.close();
                                        socketOutput = null;
                                        fileInput.close();
                                        fileInput = null;
                                        fileSocket.close();
                                        fileSocket = null;

                                    } catch (IOException | NullPointerException | OutOfMemoryError ex11) {

                                        // Any failure marks the run as failed but does not stop
                                        // the loop, so the remaining files are still tried.
                                        // Closing the socket also closes its stream, so
                                        // socketOutput is only nulled here.
                                        errorFlag.set(ERROR);
                                        try {
                                            if (fileInput != null) {
                                                fileInput.close();
                                                fileInput = null;
                                            }
                                            if (fileSocket != null) {
                                                fileSocket.close();
                                                fileSocket = null;
                                                socketOutput = null;
                                            }
                                        } catch (IOException ex12) {
                                        }
                                    }
                                    // The pause also runs after the last file. An interrupt from
                                    // cleanup ends the thread here.
                                    try {

                                        Thread.sleep(2000);

                                    } catch (InterruptedException ex13) {

                                        return;
                                    }

                                }

                                // 100 % is reported only when no file failed.
                                if (errorFlag.get() == NO_ERROR) {
                                    new FinishTask().execute("prad");
                                }

                            } catch (NullPointerException ex11) {

                                // Reached if selectedFilePaths is null, so size() cannot be read.
                                errorFlag.set(ERROR);
                            }
                        }

                    }
                }

            });
        }

        if (refreshThread == null) {

            // Unlike the other two threads, this one starts immediately, so peer discovery begins
            // as soon as the service starts.
            refreshThread = new Thread() {

                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {

                        try {

                            Thread.sleep(3000);
                            // updateState runs on the handler's thread, not on this background
                            // thread. The handler is created when the service object is built, on
                            // the main thread.
                            handler.post(pollTask);

                        } catch (InterruptedException ex1) {

                            // Sleep clears the interrupt flag, so it is set again to make the loop
                            // condition end the thread.
                            Thread.currentThread().interrupt();


                        } catch (Exception ex1) {

                        }
                    }
                }

            };

            refreshThread.start();
        }

        // Snapshot of the batch size; ProgressTask uses it as the divisor for the percentage.
        totalBytes = (fltransjn3.totalFileSize);

        IntentFilter filter = new IntentFilter();
        // Only connection changes are needed: they signal when the group is formed or lost.
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        registerReceiver(connectionReceiver, filter);
        // Tracked so that cleanup unregisters only once; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        receiverRegistered = true;
    }

    public final void cleanup() {

        // State 4 ends the handshake loop after its current round and keeps the send thread from
        // starting a transfer.
        transferState.set(4);

        if (refreshThread != null) {
            // The interrupts end the sleeps in the refresh and send threads. The handshake thread
            // is ended only by the state change, not by the interrupt.
            refreshThread.interrupt();
            refreshThread = null;
        }

        if (handshakeThread != null) {
            handshakeThread.interrupt();
            handshakeThread = null;
        }

        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }

        if (receiverRegistered) {
            unregisterReceiver(connectionReceiver);
            receiverRegistered = false;
        }

        if (socketOutput != null) {
            try {
                socketOutput.close();
                socketOutput = null;
            } catch (IOException ex2) {
            }
        }
        if (fileInput != null) {
            try {
                fileInput.close();
                fileInput = null;
            } catch (IOException ex2) {
            }
        }
        if (sendSocket != null) {
            try {
                sendSocket.close();
            } catch (Exception ex1) {
            }
        }
        if (receiveSocket != null) {
            try {
                receiveSocket.close();
            } catch (Exception ex1) {
            }
        }
        if (fileSocket != null) {
            try {
                fileSocket.close();
                fileSocket = null;
            } catch (Exception ex1) {
            }
        }
        // stopPeerDiscovery exists only from API 16, so older devices leave discovery running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && discovering == 1) {
            p2pManager.stopPeerDiscovery(channel, null);
        }
        // connectState 1 means a connect request succeeded earlier, so it is cancelled and Wi-Fi
        // is switched off.
        if (connectState.get() == 1) {
            p2pManager.cancelConnect(channel, null);
        }
        if (connectState.get() == 1 && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }

        // Clearing the shared lists makes any thread still running hit the NullPointerException
        // handlers instead of sending more data.
        fltransjn3.sharedFileNames = null;
        fltransjn3.selectedFilePaths = null;
        this.stopSelf();
    }

    private static final int NO_ERROR = 0;

    /**
     * Public static status fields exposed for reading outside the service and reset in initialize.
     */
    public static int status;

    public static int displayProgress;

    // Progress Stuff ...

    public long progressValue;

    /**
     * discovering is 1 once any discovery callback has run; discovered is 1 only on success. Peers
     * are only requested after success.
     */
    public static int discovered;
    public static int discovering;
    public static int peersLoaded;

    /**
     * connectStage must be 1 for updateState to issue connect; the receiver sets it to 2 when the
     * group forms.
     */
    public static int connectStage;
    public static int connectIssued;

    public static int selectedIndex;

    /**
     * 0 until the worker threads start, 1 after, 2 when the connection drops after they started.
     */
    public static int groupStage;

    /**
     * Counts polls spent checking whether ordinary Wi-Fi is connected, capped at six.
     */
    public int networkConnected = 0;
    public int networkChecks = 0;

    public static AtomicInteger errorFlag = new AtomicInteger(0);

    public long totalBytes = 0;
    public long bytesSent = 0;

    /**
     * Set to 1 by a successful connect; the receiver ignores broadcasts until then.
     */
    public AtomicInteger connectState = new AtomicInteger(0);

    public AtomicInteger transferState = new AtomicInteger(0);

    // A lock to prevent progress task from launching when previous instance is already running

    public AtomicInteger progressRunning = new AtomicInteger(0);

    public static String progressText = "";

    public static String sizeText = "";

    /**
     * Volatile because the main thread writes it in the connection-info callback and the handshake
     * thread reads it.
     */
    public volatile String groupOwnerIp = "";

    public static ArrayList<String> deviceNames = new ArrayList<>();

    /**
     * The list that selectedIndex refers to when connecting.
     */
    public static ArrayList<WifiP2pDevice> groupOwners = new ArrayList<>();

    public ArrayList<WifiP2pDevice> peers = new ArrayList<>();

    public WifiP2pDevice currentPeer;
    public WifiP2pDevice selectedOwner;

    /**
     * Posted by the refresh thread every 3 s.
     */
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            fljn4forg.this.updateState();
        }
    };

    public Handler handler = new Handler();

    public WifiP2pManager.Channel channel;

    public WifiP2pManager p2pManager;

    /**
     * Replies arrive on this port; file names are sent to the peer's sendPort.
     */
    private final int receivePort = 9348;
    private final int sendPort = 9468;

    // Sockets for network and file transfer

    public DatagramSocket sendSocket = null;
    public DatagramSocket receiveSocket = null;
    public Socket fileSocket = null;

    // Threads

    public Thread refreshThread = null;

    public Thread handshakeThread = null;

    public Thread sendThread = null;

    // Declare IO objects so that they can be used in other methods as well

    public OutputStream socketOutput;
    public InputStream fileInput;

    // Variables

    public InetAddress peerAddress;

    public boolean receiverRegistered = false;

    public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {

            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // Reacts only after this service's own connect has succeeded.
                if (networkInfo.isConnected() && connectState.get() == 1) {

                    p2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {

                        @Override
                        public void onConnectionInfoAvailable(final WifiP2pInfo info) {
                            try {

                                InetAddress groupOwner = info.groupOwnerAddress;
                                // Stored before the threads start, so the handshake sends to the
                                // real group owner rather than the fallback address.
                                groupOwnerIp = groupOwner.getHostAddress();

                                // groupStage makes the threads start only once, because a second
                                // start on the same Thread throws IllegalThreadStateException. If
                                // cleanup has nulled the threads, the NullPointerException lands
                                // below.
                                if (groupStage == 0) {
                                    connectStage = 2;
                                    groupStage = 1;
                                    try {
                                        handshakeThread.start();
                                        sendThread.start();
                                    } catch (IllegalThreadStateException ex1) {

                                        errorFlag.set(ERROR);
                                    }
                                }
                            } catch (NullPointerException ex1) {

                                errorFlag.set(ERROR);

                            }
                        }
                    });
                } else if (connectState.get() == 1 && groupStage == 1) {

                    groupStage = 2;
                }
            }
        }
    };

    /*
        Polled every few seconds: drives peer discovery, the peer list,
        the connection to the selected group owner and the Wi-Fi check
     */

    public final void updateState() {

        // Discovery is requested on each poll until its first callback sets discovering, so
        // several requests can go out before it answers.
        if (discovering == 0) {

            p2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    status = fljn4forg.DISCOVER_SUCCESS;

                    discovered = 1;
                    discovering = 1;
                }

                @Override
                public void onFailure(int reason) {

                    // On failure, discovering is still set, so discovery is not retried, and
                    // discovered stays 0, so peers are never requested.
                    status = fljn4forg.DISCOVER_FAILED;
                    discovering = 1;

                }
            });
        }

        if (discovered == 1 && peersLoaded == 0) {

            // Requested once per start; peersLoaded then blocks further requests.
            p2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peerList) {

                    deviceNames.clear();

                    peers.clear();
                    peers.addAll(peerList.getDeviceList());

                    groupOwners.clear();

                    // Only group owners are kept; each name with a non-null device name is added
                    // to deviceNames.
                    if (!peers.isEmpty()) {
                        int index = 0;

                        while (index < peers.size()) {

                            currentPeer = peers.get(index);

                            if (currentPeer.isGroupOwner()) {

                                groupOwners.add(peers.get(index));

                            }
                            index++;
                        }

                        index = 0;

                        while (index < groupOwners.size()) {

                            selectedOwner = groupOwners.get(index);

                            String deviceName = selectedOwner.deviceName;

                            if (deviceName != null) {

                                // Available
                                deviceNames.add(deviceName);
                            }
                            index++;
                        }
                    } else {

                        // With no peers at all, a single placeholder name is shown. With peers but
                        // no group owner, deviceNames stays empty.
                        deviceNames.add(getString(R.string.nodevfou));
                        status = fljn4forg.NO_DEVICES_FOUND;

                    }

                    peersLoaded = 1;
                }
            });

        }

        // selectedIndex must be a valid index into groupOwners. While connectStage stays 1,
        // connectIssued flips between 1 and 0, so connect() is retried every other poll.
        if (connectIssued == 0 && connectStage == 1) {

            WifiP2pDevice ownerToConnect = groupOwners.get(selectedIndex);

            WifiP2pConfig config = new WifiP2pConfig();

            config.deviceAddress = ownerToConnect.deviceAddress;
            // Push-button WPS, so no PIN is needed to join the owner's group.
            config.wps.setup = WpsInfo.PBC;

            p2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {

                    // CONNECTING is reported only on the first successful request.
                    if (connectState.get() == 0) {

                        status = fljn4forg.CONNECTING;
                    }

                    connectState.set(1);

                    connectIssued = 1;
                }

                // connectIssued stays 0, so the next poll issues connect again.
                @Override
                public void onFailure(int reason) {

                }
            });

        } else if (connectStage == 1) {

            connectIssued = 0;
        }

        // At most six polls, about 18 s at the 3 s interval. If ordinary Wi-Fi is connected, the
        // device is disconnected from its access point and the checks stop.
        if (networkConnected == 0 && networkChecks < 6) {

            if (connectivityManager != null) {

                networkChecks++;

                try {

                    // getNetworkInfo can return null; the NullPointerException is swallowed, but
                    // the attempt still counts toward the six.
                    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

                        networkConnected = 1;

                        wifiManager.disconnect();
                    }

                } catch (NullPointerException ex2) {

                }

            }

        }

    }

    /**
     * Computes the percentage and size text off the main thread, then publishes them to the static
     * fields on the main thread.
     */
    public class ProgressTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] objects) {

            // Multiplying before dividing keeps integer precision. For example, 3,000,000 of
            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
            progressValue = (bytesSent * 100) / totalBytes;
            progressText = String.valueOf(progressValue) + " %";
            float currentSize = (float) bytesSent / 1000000;
            float totalSize = (float) totalBytes / 1000000;

            // Uses 1,000,000 bytes per MB, so the example above reads "3.0/12.0 MB". The
            // formatting follows the default locale.
            sizeText = String.format("%.1f", currentSize) + "/" + String.format("%.1f", totalSize) + " MB";

            return null;
        }

        @Override
        public void onPostExecute(Object o) {

            status = TRANSFERRING;
            displayProgress = (int) progressValue;
            // Reopens the gate so the send loop can start the next update.
            progressRunning.set(0);
        }
    }

    /**
     * Runs only after every file was sent without error. It reports 100 % and sets
     * fltransjn4.animStep.
     */
    public class FinishTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] objects) {

            progressValue = 100;
            fltransjn4.animStep = 8;
            progressText = String.valueOf(progressValue) + " %";

            return null;
        }

        @Override
        public void onPostExecute(Object o) {

            // progressRunning is cleared here as well, though no further progress tasks follow.
            status = FILE_TRANSFERRED;
            displayProgress = (int) progressValue;
            progressRunning.set(0);
        }
    }
}
