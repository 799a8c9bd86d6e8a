/*
 * Runs a Wi-Fi Direct file-sending service. On a start action it resets shared static state and
 * starts a polling thread that, every three seconds, has the main thread discover peers, keep only
 * group owners as candidate targets and, once connectRequest is 1, connect to the one at
 * selectedIndex. When the P2P connection comes up, the broadcast receiver records the owner's
 * address and starts a UDP handshake thread and a TCP send thread. These coordinate through
 * transferPhase, and progress is published through static fields. A stop action sets the phase to
 * 4, interrupts the threads, closes every socket and stream, and stops the service.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class fljn2forg extends Service {
    public long percent;
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel channel;
    public WifiP2pDevice scannedDevice;
    public WifiP2pDevice ownerDevice;
    public WifiManager wifiManager;
    public InetAddress ownerAddress;
    public InputStream fileInput;
    public OutputStream socketOutput;
    /**
     * Static so other classes can read them without a binder. status codes set here: 1 discovery
     * ok, 2 discovery failed, 3 no peers, 4 connect accepted, 6 progress update, 7 finished.
     */
    public static int status=0,connectionState=0,discoverySucceeded=0,discoveryStarted=0,peersListed=0,connectRequest=0,connectIssued=0,selectedIndex=0,progressPercent=0;
    /**
     * Set to 1 by any failed step; the completion task runs only while it is still 0.
     */
    public static AtomicInteger errorFlag=new AtomicInteger(0);
    public static String percentText="",sizeText="";

    public static ArrayList<String> deviceNames =new ArrayList<>();
    public static ArrayList<WifiP2pDevice> groupOwners =new ArrayList<>();
    public ArrayList<WifiP2pDevice> peers =new ArrayList<>();
    public boolean receiverRegistered =false;
    public ConnectivityManager connectivityManager=null;
    public DatagramSocket udpSender=null;
    public DatagramSocket udpReceiver=null;
    public Socket socket=null;
    public Thread pollThread=null;
    public Thread handshakeThread=null;
    public Thread sendThread=null;
    public long totalBytes= 0,sentBytes=0;
    public int wifiDisconnected= 0, wifiChecks= 0;
    /**
     * Becomes 1 once a P2P connect request succeeds; the receiver and stopTransfer react only in
     * that state.
     */
    public AtomicInteger connectState =new AtomicInteger(0);
    /**
     * Transfer phases: 0 handshaking, 2 reply received, 3 sending, 4 stopped; any non-zero value
     * ends the handshake loop.
     */
    public AtomicInteger transferPhase =new AtomicInteger(0);
    /**
     * Stays 1 while a ProgressTask is queued, so at most one update is pending no matter how many
     * chunks are written.
     */
    public AtomicInteger progressBusy =new AtomicInteger(0);
    /**
     * Volatile because the receiver writes it on the main thread and the handshake thread reads
     * it.
     */
    public volatile String ownerHost ="";

    public fljn2forg() {
    }
    public IBinder onBind(Intent intent) {
        return null;
    }
    public void onCreate() {
        super.onCreate();
    }
    public final void startTransfer(){
        // Static fields outlive the service instance, so every start clears the previous run's
        // values.
        status=0; connectionState=0; discoverySucceeded=0; discoveryStarted=0; peersListed=0; connectRequest=0; connectIssued=0; selectedIndex=0; progressPercent=0;
        errorFlag.set(0); percentText=""; sizeText=""; deviceNames.clear(); groupOwners.clear();
        wifiManager=(WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        try{ connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);}catch (NullPointerException ignored) {}
        p2pManager=(WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        // Callbacks for this channel arrive on the main looper, the same thread that runs poll, so
        // the flags those callbacks set need no locking.
        channel=p2pManager.initialize(this,getMainLooper(),null);
        // Threads are only built here; the receiver starts them after the connection is up.
        if(handshakeThread==null){
            // Announces this device to the group owner over UDP until it answers
            handshakeThread =new Thread(new Runnable(){
                @Override
                public void run() {
                    try{
                        byte[] bytes=new byte[1024];
                        udpSender=new DatagramSocket();
                        udpReceiver=new DatagramSocket(9348);
                        udpReceiver.setSoTimeout(400);
                        // With no owner address known yet, a fixed default host is used.
                        if(ownerHost.matches("0.0.0.0") || ownerHost.matches("")){ ownerHost="192.168.49.1";
                            ownerAddress= InetAddress.getByName(ownerHost);
                        }else{ ownerAddress= InetAddress.getByName(ownerHost);}
                        for(;;){
                            // Each round sends the names and waits up to 400 ms for any reply,
                            // repeating until one arrives or another thread changes the phase.
                            if(transferPhase.get()==0){
                                try{ DatagramPacket namesPacket=new DatagramPacket(fltransjn.selectedNames.getBytes(),fltransjn.selectedNames.length(),ownerAddress,9468);
                                    udpSender.send(namesPacket);
                                    DatagramPacket replyPacket=new DatagramPacket(bytes,bytes.length);
                                    try{ udpReceiver.receive(replyPacket);
                                        // Any datagram counts as acceptance; the phase change to 2
                                        // releases the send thread.
                                        transferPhase.set(2);
                                        udpSender.close();udpSender=null;udpReceiver.close();udpReceiver=null;return;
                                    }catch(SocketTimeoutException ignored){}
                                }catch(NullPointerException | IOException | OutOfMemoryError ignored){}
                            }else{ return; }
                        }
                    }catch(NullPointerException | IOException ignored){ errorFlag.set(1);}
                }
            });
        }
        if(sendThread==null){
            // Sends each selected file over TCP once the handshake is answered
            sendThread =new Thread(new Runnable(){
                @Override
                public void run() {
                    for(;;){
                        if(!Thread.currentThread().isInterrupted()){
                            // The thread spins on this check until the handshake sets phase 2;
                            // setting 3 right away keeps the transfer from starting twice.
                            if(transferPhase.get()==2){
                                transferPhase.set(3);
                                // An interrupt comes only from stopTransfer, so the thread ends.
                                try{ Thread.sleep(2000);
                                }catch(InterruptedException ignored){ return; }
                                // Each file gets its own TCP connection, so the receiver can treat
                                // one connection as one file.
                                try{  for(int c=0,n=fltransjn.selectedPaths.size();c<n;){
                                    try{  socket=new Socket(ownerAddress,9528);
                                        socket.setSoTimeout(15000);
                                        File file=new File(fltransjn.selectedPaths.get(c));
                                        byte[] data=new byte[20480];
                                        fileInput=new FileInputStream(file);
                                        try{ socketOutput=socket.getOutputStream();
                                            int count;
                                            while((count=fileInput.read(data))>0){ socketOutput.write(data,0,count);
                                                sentBytes+=count;
                                                if(progressBusy.get()==0){ progressBusy.set(1);
                                                    new ProgressTask().execute("nova");
                                                }
                                            }
                                        }catch(SocketTimeoutException ignored){ errorFlag.set(1);
                                            // A 15 s stall aborts the rest of the batch: c becomes
                                            // n, and the later increment leaves it past n.
                                            c=n;
                                        }
                                        // Closed in this order so the output is flushed through
                                        // the socket before the socket itself closes.
                                        socketOutput.close();socketOutput=null;fileInput.close();fileInput=null;socket.close();socket=null;
                                    }catch(NullPointerException | IOException | OutOfMemoryError ignored){ errorFlag.set(1);
                                        try{ if(fileInput!=null){fileInput.close();fileInput=null;}
                                            if(socket!=null){socket.close();socket=null;socketOutput=null;}
                                        }catch(IOException ignored2){}
                                    }catch(IndexOutOfBoundsException ignored){
                                        c=c+1;
                                        continue;
                                    }
                                    // The pause gives the receiving side time to get ready for the
                                    // next connection.
                                    try{ Thread.sleep(2000);
                                    }catch(InterruptedException ignored){ return;
                                    }catch(IndexOutOfBoundsException ignored){}
                                    c=c+1;
                                }
                                    // This runs after every file has been tried and reports 100%
                                    // only when none failed.
                                    if(errorFlag.get()==0){ new CompleteTask().execute("nova"); }
                                }catch(NullPointerException ignored){errorFlag.set(1);}
                            }
                        }else{ break; }
                    }
                }
            });
        }
        if(pollThread==null){
            // Polls discovery and connection state every 3 seconds
            pollThread =new Thread(){
                public void run() {
                    for(;;){
                        if(!Thread.currentThread().isInterrupted()){
                            // An interrupt during sleep clears the flag, so it is set again before
                            // the loop is left.
                            try{  Thread.sleep(3000);
                                // poll touches the P2P manager and its listeners, so it is handed
                                // to the main thread, not run here.
                                handler.post(pollRunnable);
                            }catch(InterruptedException ignored){
                                Thread.currentThread().interrupt();
                                break;
                            }catch(Exception ignored){}
                        }else{ break; }
                    }
                }
            };
            pollThread.start();
        }
        // Copied once at start; every percentage is computed against this total.
        totalBytes=fltransjn.totalBytes;
        IntentFilter filter=new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Only connection changes are watched; discovery results are fetched by polling instead.
        registerReceiver(receiver,filter);
        receiverRegistered =true;
    }
    public final void stopTransfer(){
        // Phase 4 makes the handshake loop return even if the interrupt is missed while it is
        // blocked in receive.
        try{ transferPhase.set(4);
            if(pollThread !=null){
                pollThread.interrupt();pollThread =null;
            }
            if(handshakeThread !=null){
                handshakeThread.interrupt();handshakeThread =null;
            }
            if(sendThread !=null){
                sendThread.interrupt();sendThread =null;
            }
            if(receiverRegistered){
                unregisterReceiver(receiver);receiverRegistered =false;
            }
            if(socketOutput!=null){
                try{socketOutput.close();
                    socketOutput=null;
                }catch(IOException ignored){}
            }
            if(fileInput!=null){
                try{fileInput.close();
                    fileInput=null;
                }catch(IOException ignored){}
            }
            if(udpSender!=null){
                try{udpSender.close();
                }catch(Exception ignored){}
            }
            if(udpReceiver!=null){
                try{udpReceiver.close();
                }catch(Exception ignored){}
            }
            if(socket!=null){
                try{socket.close();
                    socket=null;
                }catch(Exception ignored){}
            }
            // Discovery is only stopped if it was started and the platform is at least Jelly Bean.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && discoveryStarted==1){
                p2pManager.stopPeerDiscovery(channel,null);
            }
            if(connectState.get()==1){
                p2pManager.cancelConnect(channel,null);
            }
            // Wi-Fi is turned off only when a P2P connection was made.
            if(connectState.get()==1 && wifiManager.isWifiEnabled()){
                wifiManager.setWifiEnabled(false);
            }
            // Clearing the selection makes a send thread that is still running hit a null list and
            // stop.
            fltransjn.selectedNames=null;fltransjn.selectedPaths=null;
        }catch (NullPointerException ignored){}
        // Runs even if a manager was null and cleanup ended early.
        stopSelf();
    }
    public void onTaskRemoved(final Intent intent){
        stopTransfer();
        super.onTaskRemoved(intent);
    }
    public int onStartCommand(Intent intent,int flags,int id){
        if(intent!=null){
            try{ String action=intent.getAction();
                // A null action throws inside switch and is swallowed, so such intents are
                // ignored.
                switch(action){
                    case "ACTION_START_FOREGROUND_SERVICE": startTransfer();
                        break;
                    case "ACTION_STOP_FOREGROUND_SERVICE": stopTransfer();
                        break;
                }
            }catch (NullPointerException ignored){}
        }
        return super.onStartCommand(intent,flags,id);
    }

    public class CompleteTask extends AsyncTask{
        public Object doInBackground(Object[] params){
            // Only called when every file was sent without errors.
            percent=100; fltransjn2.animStep=8;
            percentText=String.valueOf(percent)+" "+"%";
            return null;
        }
        public void onPostExecute(Object result){
            // Runs on the main thread after the background step, then clears progressBusy so
            // updates can be queued again.
            status=7; progressPercent=(int)percent; progressBusy.set(0);
        }
    }

    public class ProgressTask extends AsyncTask{
        public Object doInBackground(Object[] params){
            // Integer percentage of all bytes sent, e.g. 5,000,000 sent of 20,000,000 gives 25 and
            // percentText "25 %".
            percent=(sentBytes*100)/totalBytes;
            percentText=String.valueOf(percent)+" "+"%";
            float sentMb=sentBytes/1000000.0f;
            float totalMb=totalBytes/1000000.0f;
            // Decimal megabytes to one place; the same figures give "5.0/20.0 MB".
            sizeText=String.format("%.1f",sentMb)+"/"+String.format("%.1f",totalMb)+" "+"MB";
            return null;
        }
        public void onPostExecute(Object result){
            status=6; progressPercent=(int)percent; progressBusy.set(0);
        }
    }

    public BroadcastReceiver receiver =new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Only reacts to connections this service requested; other P2P changes are
                // ignored.
                if(networkInfo.isConnected() && connectState.get()==1){
                    p2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            try{ ownerHost=info.groupOwnerAddress.getHostAddress();
                                // connectionState 0 makes sure the threads are started only on the
                                // first connected broadcast.
                                if(connectionState==0){
                                    connectRequest=2; connectionState=1;
                                    // A thread that was already started throws here and marks the
                                    // run as failed.
                                    try{ handshakeThread.start(); sendThread.start(); }catch(IllegalThreadStateException ignored){ errorFlag.set(1);}
                                }
                            }catch(NullPointerException ignored){ errorFlag.set(1);}
                        }
                    });
                }else if(connectState.get()==1 && connectionState==1){
                    // Losing the link after the transfer began is recorded as connectionState 2.
                    connectionState=2;
                }

            }
        }
    };

    public Runnable pollRunnable=new Runnable(){
        public void run(){ poll(); }
    };
    /**
     * Built when the service is created on the main thread, so posted polls run on the main
     * looper.
     */
    public Handler handler=new Handler();

    public final void poll(){
        // Discovery is asked for once; the start flag is set on both success and failure, so a
        // failure is not retried.
        if(discoveryStarted==0){ p2pManager.discoverPeers(channel,new WifiP2pManager.ActionListener(){
                public void onSuccess(){ status=1; discoverySucceeded=1; discoveryStarted=1; }
                public void onFailure(int reason){ status=2; discoveryStarted=1; }
            });
        }
        // The peer list is fetched once after discovery succeeds; peersListed stops later polls
        // from refreshing it.
        if(discoverySucceeded==1 && peersListed==0 ){
            p2pManager.requestPeers(channel,new WifiP2pManager.PeerListListener(){
                public void onPeersAvailable(WifiP2pDeviceList deviceList) {
                    deviceNames.clear();peers.clear();
                    peers.addAll(deviceList.getDeviceList());
                    groupOwners.clear();
                    if(!peers.isEmpty()){
                        for(int i=0;i<peers.size();i++){
                            scannedDevice=peers.get(i);
                            // Only devices that already own a group are offered as targets.
                            if(scannedDevice.isGroupOwner()){
                                groupOwners.add(peers.get(i));
                            }
                        }
                        for(int c=0;c<groupOwners.size();c++){
                            ownerDevice=groupOwners.get(c);
                            String deviceName=ownerDevice.deviceName;
                            // Owners with no name get no entry in deviceNames, so its positions
                            // can fall out of step with groupOwners.
                            if(deviceName!=null){
                                deviceNames.add(deviceName);
                            }
                        }
                    }else{ deviceNames.add(getString(R.string.nodevfou)); status=3; }
                    peersListed=1;
                }
            });
        }
        // When connectRequest is 1, connect is sent on one poll and connectIssued is reset on the
        // next if it succeeded, so the request repeats every other poll until the receiver moves
        // connectRequest to 2.
        if(connectIssued==0 && connectRequest==1){
            // selectedIndex points into groupOwners, not into peers.
            WifiP2pDevice owner=groupOwners.get(selectedIndex);
            WifiP2pConfig config=new WifiP2pConfig();
            config.deviceAddress=owner.deviceAddress;
            // Push-button setup, so no PIN needs to be typed.
            config.wps.setup=WpsInfo.PBC;
            p2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
                public void onSuccess() {
                    if(connectState.get()==0){ status=4; }
                    connectState.set(1); connectIssued=1;
                }
                public void onFailure(int reason) {}
            });
        } else if(connectRequest==1) {connectIssued=0;}
        // On up to six polls where the connectivity manager is present (about 18 s), a connected
        // ordinary Wi-Fi network is dropped once, and only the first time it is seen connected.
        if(wifiDisconnected ==0 && wifiChecks <6){
            if(connectivityManager!=null){ wifiChecks = wifiChecks +1;
                try{ NetworkInfo wifiInfo =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if(wifiInfo.isConnected()){
                        wifiDisconnected =1; wifiManager.disconnect();
                    }
                }catch(NullPointerException ignored){}
            }
        }
    }
}
