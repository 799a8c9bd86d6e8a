/*
 * Receives a batch of files over Wi-Fi Direct as an Android service and publishes its progress
 * through static fields that other code polls; onBind returns null, so nothing binds to it.
 * startTransfer asks for a Wi-Fi P2P group, and once that succeeds a discovery thread waits for a
 * UDP header that lists the file names and the total size. The discovery thread answers the sender
 * and starts a transfer thread, which accepts one TCP connection per file and writes each file to
 * a folder chosen by its extension. Every saved file goes to a media-scan task and a thumbnail
 * task, a throttled progress task updates the percentage, and a recents task stores the paths when
 * the loop ends. A poll that runs once a second on the main thread starts peer discovery and drops
 * an ordinary Wi-Fi link, and stopTransfer tears all of it down.
 */
package com.zenrozo.filetransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.filelist.GroupActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class flcrtforg extends Service{
    public flcrtforg (){

    }

    /**
     * status is 1 after the group is created, 2 when creating it fails, 4 after each progress
     * update and 3 when the batch ends with no failure; startTransfer and stopTransfer set it back
     * to 0.
     */
    public static int status = 0;
    public static int progressPercent = 0;
    /**
     * Set to 1 by the discovery thread once a sender has been answered. After that, later
     * datagrams are ignored, and stopTransfer uses it to decide whether to cancel the connection
     * and turn Wi-Fi off.
     */
    public static int connected = 0;
    /**
     * Set to 1 when any thumbnail task completes, so it becomes 1 after the first saved file, not
     * only at the end of the batch.
     */
    public static int finished = 0;
    public static String progressText = "";
    public static String progressSize = "";
    /**
     * fileNames and fileIcons are rebuilt by ThumbnailTask after every saved file as index-aligned
     * arrays with the newest file first; both stay null until the first file is saved.
     */
    public static String[] fileNames = null;
    public static Drawable[] fileIcons = null;
    /**
     * Holds display names in the order the files arrive. ThumbnailTask adds to this list and to
     * thumbnails in the same call, so position k of both lists describes the same file.
     */
    public static ArrayList<String> pendingNames = new ArrayList<String>();
    /**
     * Set to 1 by any step that throws. Once it is set, RecentsTask neither reports 100 % nor sets
     * status 3; only startTransfer and stopTransfer clear it.
     */
    public static AtomicInteger failed = new AtomicInteger(0);

    /**
     * Takes {display name, saved path}, chooses an icon from the name's extension, and republishes
     * the whole name and icon list in reverse order.
     */
    public class ThumbnailTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // The name is recorded before the icon is chosen, and every branch below adds
                // exactly one icon, which keeps the two lists the same length.
                pendingNames.add(((String[]) objects)[0]);
                // Only the spellings listed here match, so a name ending in .Jpg falls through to
                // the folder icon. Images get a preview decoded from the saved file itself.
                if (((String[]) objects)[0].endsWith(".jpg") || ((String[]) objects)[0].endsWith(".jpeg") || ((String[]) objects)[0].endsWith(".JPG") || ((String[]) objects)[0].endsWith(".JPEG") || ((String[]) objects)[0].endsWith(".png") || ((String[]) objects)[0].endsWith(".PNG")) {
                    try {
                        // The second entry is the path the file was saved under.
                        thumbnails.add(Drawable.createFromPath(((String[]) objects)[1]));
                    } catch (OutOfMemoryError | NullPointerException e) {
                        // If decoding runs out of memory, the generic image icon is used instead,
                        // so the list still gains one entry.
                        thumbnails.add(imageIcon);
                    }
                } else {
                    if (((String[]) objects)[0].endsWith(".mp4") || ((String[]) objects)[0].endsWith(".MP4") || ((String[]) objects)[0].endsWith(".Mp4") || ((String[]) objects)[0].endsWith(".gif") || ((String[]) objects)[0].endsWith(".GIF") || ((String[]) objects)[0].endsWith(".avi") || ((String[]) objects)[0].endsWith(".AVI") || ((String[]) objects)[0].endsWith(".flv") || ((String[]) objects)[0].endsWith(".FLV") || ((String[]) objects)[0].endsWith(".wmv") || ((String[]) objects)[0].endsWith(".WMV") || ((String[]) objects)[0].endsWith(".mov") || ((String[]) objects)[0].endsWith(".MOV") || ((String[]) objects)[0].endsWith(".3gp") || ((String[]) objects)[0].endsWith(".3GP")) {
                        thumbnails.add(videoIcon);
                    } else {
                        if (((String[]) objects)[0].endsWith(".mp3") || ((String[]) objects)[0].endsWith(".MP3") || ((String[]) objects)[0].endsWith(".wav") || ((String[]) objects)[0].endsWith(".WAV") || ((String[]) objects)[0].endsWith(".mid") || ((String[]) objects)[0].endsWith(".MID")) {
                            thumbnails.add(audioIcon);
                        } else {
                            if (((String[]) objects)[0].endsWith(".apk") || ((String[]) objects)[0].endsWith(".APK")) {
                                thumbnails.add(appIcon);
                            } else {
                                if (((String[]) objects)[0].endsWith(".txt") || ((String[]) objects)[0].endsWith(".TXT") || ((String[]) objects)[0].endsWith(".pdf") || ((String[]) objects)[0].endsWith(".PDF") || ((String[]) objects)[0].endsWith(".doc") || ((String[]) objects)[0].endsWith(".DOC") || ((String[]) objects)[0].endsWith(".docx") || ((String[]) objects)[0].endsWith(".DOCX") || ((String[]) objects)[0].endsWith(".odt") || ((String[]) objects)[0].endsWith(".ODT") || ((String[]) objects)[0].endsWith(".xls") || ((String[]) objects)[0].endsWith(".XLS") || ((String[]) objects)[0].endsWith(".xlsx") || ((String[]) objects)[0].endsWith(".XLSX") || ((String[]) objects)[0].endsWith(".ods") || ((String[]) objects)[0].endsWith(".ODS") || ((String[]) objects)[0].endsWith(".ppt") || ((String[]) objects)[0].endsWith(".PPT") || ((String[]) objects)[0].endsWith(".pptx") || ((String[]) objects)[0].endsWith(".PPTX")) {
                                    thumbnails.add(docIcon);
                                } else {
                                    // Any extension not listed above, including a name without an
                                    // extension, gets the folder icon.
                                    thumbnails.add(folderIcon);
                                }
                            }
                        }
                    }
                }
                // Both lists are copied into arrays and then written in reverse. For example,
                // arrivals a.jpg then b.mp3 give fileNames [b.mp3, a.jpg] with the icons in the
                // same order. The static arrays are replaced on every call, not appended to.
                String[] arrayName = pendingNames.toArray(new String[0]);
                Drawable[] arrayIcon = thumbnails.toArray(new Drawable[0]);
                int j = 0;
                fileNames = new String[arrayName.length];
                fileIcons = new Drawable[arrayIcon.length];
                // newest file first
                int i = arrayName.length;
                while (--i >= 0) {
                    fileNames[j] = arrayName[i];
                    fileIcons[j] = arrayIcon[i];
                    j++;
                }
            } catch (NullPointerException ignored) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // onPostExecute runs on the main thread after this file's arrays have been published.
            finished = 1;
        }
    }

    /**
     * Records the saved path for the recents history and broadcasts a media-scanner request, so
     * the system adds the file to the media store.
     */
    public class MediaScanTask extends android.os.AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            try {
                recentFiles.add(params[0]);
                Uri uri = Uri.fromFile(new File(params[0]));
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(uri);
                sendBroadcast(scanIntent);
            }catch(NullPointerException e){}
            return null;
        }
    }

    /**
     * These counters are used only by pollTask on the main thread. tick paces the Wi-Fi checks,
     * waitTicks delays peer discovery, discoveryStarted and wifiDisconnected make their actions
     * happen once, and retryCount caps the Wi-Fi checks at eight.
     */
    public int tick = 0;
    /**
     * fileCount and totalCount are both set from the header to the number of file names. fileCount
     * bounds the transfer loop, and totalCount is the divisor for count-based progress.
     */
    public int fileCount = 0;
    /**
     * Index of the file being received, so while the third file arrives this is 2 and count-based
     * progress shows two files done.
     */
    public int progress = 0;
    public int totalCount = 0;
    public int discovering = 0;
    public int waitTicks = 0;
    public int discoveryStarted = 0;
    public int wifiDisconnected = 0;
    public int retryCount = 0;
    public long percent = 0;
    /**
     * Total byte count taken from the header, or -8 when that entry does not parse as a long.
     */
    public long expectedSize = 0;
    /**
     * Bytes written across all files of the batch; ProgressTask compares it with expectedSize.
     */
    public long bytesRead = 0;
    public Drawable imageIcon,videoIcon,audioIcon,appIcon,folderIcon,docIcon;
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager = null;
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel p2pChannel;
    /**
     * The sockets and streams are fields, not locals, so stopTransfer can close them from another
     * thread. Closing them is what makes a pending receive, accept or read throw and return.
     */
    public DatagramSocket sendSocket = null;
    public DatagramSocket listenSocket = null;
    public Socket socket = null;
    public ServerSocket serverSocket = null;
    public OutputStream outputStream;
    public InputStream inputStream;
    public String[] peerAddresses = new String[10];
    public String[] receivedNames;
    public ArrayList<String> recentFiles = new ArrayList<>();
    public ArrayList<Drawable> thumbnails = new ArrayList<>();
    /**
     * Set when createGroup succeeds, so stopTransfer only removes a group that exists.
     */
    public AtomicInteger groupCreated = new AtomicInteger(0);
    /**
     * Holds 0 while running. The discovery thread sets 1 to leave its own loop after answering a
     * sender; stopTransfer sets 6, which is the only value the transfer loop checks.
     */
    public AtomicInteger stopFlag = new AtomicInteger(0);
    /**
     * Holds 1 while a ProgressTask is queued or running. The transfer thread starts a new one only
     * when this is 0, so a fast stream does not queue one task per 20 KB chunk.
     */
    public AtomicInteger progressPending = new AtomicInteger(0);
    public InetAddress peerAddress;
    public File outFile;
    public Thread pollThread = null;
    public Thread discoverThread = null;
    public Thread transferThread = null;

    /**
     * Turns the shared counters into display strings on a background thread, then publishes the
     * percentage and status 4 on the main thread.
     */
    public class ProgressTask extends android.os.AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // -8 marks an unknown total size; progress is then counted in files
            if (expectedSize == -8) {
                // Example: progress 3 with totalCount 12 gives 25.0, shown as "25 %", and a size
                // line of "3 / 12 " followed by a string resource.
                float percentf = (float)(progress*100)/totalCount;
                percent=Math.round(percentf);
                progressText = String.valueOf(percent) + " %";
                progressSize = String.valueOf(progress)+" / "+String.valueOf(totalCount)+" "+getString(R.string.fls);
            }
            else
            {
                percent = (bytesRead * 100 / expectedSize);
                progressText = String.valueOf(percent) + " %";
                float currentMB = (float)bytesRead / 1000000;
                float totalMB = (float)expectedSize / 1000000;
                progressSize = String.format("%.1f",currentMB)+"/"+String.format("%.1f",totalMB)+" MB";
            }
            return null;
        }
        @Override
        public void onPostExecute(String result) {
            progressPercent = (int) percent;
            // The flag is cleared on the main thread after the strings are published, which lets
            // the transfer thread queue the next update.
            progressPending.set(0);
            status = 4;
        }
    }

    /**
     * Runs once after the transfer loop. It merges this batch's saved paths into the stored
     * history and, when nothing failed, reports completion.
     */
    public class RecentsTask extends android.os.AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // The files that did arrive go into the history either way, but 100 % and completed
            // are reported only when none failed.
            if (failed.get() == 0) {
                percent = 100;
                fltranscrt.frameIndex=8;
                progressText = String.valueOf(percent) + " %";
            }
            SharedPreferences prefs = getSharedPreferences("ateumax", Context.MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so the stored entries are
            // copied into a new set and the new paths are added there. Because it is a set, a path
            // received twice is stored once.
            Set<String> recentlyUsedSet = prefs.getStringSet("fltrrecents", new HashSet<String>());
            Set<String> tempSet = new HashSet<>();
            if(recentlyUsedSet!=null){
                tempSet.addAll(recentlyUsedSet);
            }
            tempSet.addAll(recentFiles);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("fltrrecents", tempSet);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
            return null;
        }
        @Override
        public void onPostExecute(String result) {
            if (failed.get() == 0) {
                progressPercent = (int) percent;
                // On failure, status stays at its last value, usually 4, so callers must also read
                // failed.
                status = 3;
            }
        }
    }

    /**
     * Handles the start action. It resets the shared state, loads the six icons, builds the worker
     * threads that do not exist yet and requests a Wi-Fi P2P group; nothing listens for a sender
     * until that request succeeds.
     */
    public final void startTransfer(){
        status = 0;
        progressPercent = 0;
        connected = 0;
        finished = 0;
        progressText = "";
        progressSize = "";
        fileNames = null;
        fileIcons = null;
        pendingNames.clear();
        failed.set(0);
        receivedNames = null;
        imageIcon = getResources().getDrawable(R.drawable.imgtray);
        videoIcon = getResources().getDrawable(R.drawable.vidback);
        audioIcon = getResources().getDrawable(R.drawable.musico);
        appIcon = getResources().getDrawable(R.drawable.appani);
        folderIcon = getResources().getDrawable(R.drawable.fldr);
        docIcon = getResources().getDrawable(R.drawable.docani);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try{
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }catch(NullPointerException e){}

        // Threads are created only when their field is null. stopTransfer nulls the fields, so a
        // stop followed by a start builds fresh threads.
        if (discoverThread == null) {
            discoverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        byte[] replyData = new byte[1024];
                        try {
                            sendSocket = new DatagramSocket();
                            // Listens on UDP port 9468 for the sender's header. With a 400 ms
                            // timeout, receive throws every 400 ms so the loop can recheck
                            // stopFlag; the inner catch swallows the timeout.
                            listenSocket = new DatagramSocket(9468);
                            listenSocket.setSoTimeout(400);
                            while (stopFlag.get() == 0) {
                                try {
                                    // The 100 KB buffer, allocated again on each attempt, caps the
                                    // header size; a longer datagram is truncated to the buffer.
                                    byte[] headerBytes = new byte[100 * 1024];
                                    DatagramPacket filesPacket = new DatagramPacket(headerBytes, headerBytes.length);
                                    listenSocket.receive(filesPacket);
                                    // file names separated by ψ; the entry before the last one holds the total size
                                    String header = new String(headerBytes, 0, headerBytes.length);
                                    String[] lines = header.split("ψ");
                                    // Only the name entries are cut to their last path element.
                                    // Example: "x/a.jpgψy/b.mp3ψ12345ψ…" becomes [a.jpg, b.mp3,
                                    // 12345, …], giving fileCount 2 and expectedSize 12345.
                                    for (int k = 0; k < lines.length - 2; k++) {
                                        lines[k] = new File(lines[k]).getName();
                                    }
                                    receivedNames = lines;
                                    fileCount = receivedNames.length - 2;
                                    totalCount = fileCount;
                                    try {
                                        expectedSize = Long.valueOf(receivedNames[fileCount]);
                                    } catch (NumberFormatException e) {
                                        expectedSize = -8;
                                    }
                                    String peerStr = filesPacket.getAddress().getHostAddress();
                                    if (!peerStr.matches("") && !peerStr.matches("0.0.0.0") && connected == 0) {
                                        peerAddresses[0] = peerStr;
                                        peerAddress = InetAddress.getByName(peerAddresses[0]);
                                        // The reply goes to UDP port 9348 of the sender and
                                        // carries replyData as allocated, 1024 zero bytes.
                                        DatagramPacket replyPacket = new DatagramPacket(replyData, replyData.length, peerAddress, 9348);
                                        sendSocket.send(replyPacket);
                                        connected = 1;
                                        listenSocket.close();
                                        listenSocket = null;
                                        sendSocket.close();
                                        sendSocket = null;
                                        // The transfer thread starts only after the header is
                                        // parsed, so receivedNames and fileCount are set before
                                        // its loop reads them.
                                        transferThread.start();
                                        // Setting 1 ends this discovery loop; the transfer loop
                                        // does not check for 1 and keeps running.
                                        stopFlag.set(1);
                                        if (discoverThread != null) {
                                            discoverThread.interrupt();
                                            discoverThread = null;
                                        }
                                    }
                                } catch (IOException | NullPointerException ignore) {
                                }
                            }
                        } catch (IOException e) {
                            // Reached when a datagram socket cannot be created, for example when
                            // port 9468 is already bound. The thread then ends and no transfer
                            // starts.
                            failed.set(1);
                        }
                    }catch(Exception e){
                        failed.set(1);
                    }
                }
            });
        }
        if (transferThread == null) {
            transferThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // stopTransfer sets stopFlag to 6, and the files not yet accepted are given up.
                    for (int i = 0; i < getFileCount(flcrtforg.this) && stopFlag.get() != 6; i++) {
                        try {
                            progress = i;
                            // A new ServerSocket on TCP port 9528 is opened per file and closed
                            // after it. The sender must therefore open one connection per file, in
                            // header order, and the end of each connection marks the end of its
                            // file.
                            serverSocket = new ServerSocket(9528);
                            // Blocks until the sender connects, or until stopTransfer closes the
                            // server socket, which makes accept throw.
                            socket = serverSocket.accept();
                            String fileStr;
                            // The destination is chosen by extension: Images, Video, Audio, Apps
                            // or Documents, and Files for anything else, all under File Transfer
                            // on external storage. These folders must already exist, because
                            // createNewFile creates no parent directories and throws IOException,
                            // which counts as a failure.
                            if (receivedNames[i].endsWith(".jpg") || receivedNames[i].endsWith(".jpeg") || receivedNames[i].endsWith(".JPG") || receivedNames[i].endsWith(".JPEG") || receivedNames[i].endsWith(".png") || receivedNames[i].endsWith(".PNG")) {
                                fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Images/" + receivedNames[i];
                                outFile = new File(fileStr);
                                // On a name clash, the file goes to Files with a yyyyMMdd_HHmmss
                                // prefix joined directly to the name, whatever its type. If that
                                // name also exists, it is reused and FileOutputStream overwrites
                                // it.
                                if (outFile.exists()) {
                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                    final String currentTimeStamp = sdf.format(new Date());
                                    fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + currentTimeStamp + receivedNames[i];
                                    outFile = new File(fileStr);
                                    if (!outFile.exists()) {
                                        outFile.createNewFile();
                                    }
                                }else
                                {
                                    outFile.createNewFile();
                                }
                            } else {
                                if (receivedNames[i].endsWith(".mp4") || receivedNames[i].endsWith(".MP4") || receivedNames[i].endsWith(".Mp4") || receivedNames[i].endsWith(".gif") || receivedNames[i].endsWith(".GIF") || receivedNames[i].endsWith(".avi") || receivedNames[i].endsWith(".AVI") || receivedNames[i].endsWith(".flv") || receivedNames[i].endsWith(".FLV") || receivedNames[i].endsWith(".wmv") || receivedNames[i].endsWith(".WMV") || receivedNames[i].endsWith(".mov") || receivedNames[i].endsWith(".MOV") || receivedNames[i].endsWith(".3gp") || receivedNames[i].endsWith(".3GP")) {
                                    fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Video/" + receivedNames[i];
                                    outFile = new File(fileStr);
                                    if (outFile.exists()) {
                                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                        final String currentTimeStamp = sdf.format(new Date());
                                        fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + currentTimeStamp + receivedNames[i];
                                        outFile = new File(fileStr);
                                        if (!outFile.exists()) {
                                            outFile.createNewFile();
                                        }
                                    }else
                                    {
                                        outFile.createNewFile();
                                    }
                                } else {
                                    if (receivedNames[i].endsWith(".mp3") || receivedNames[i].endsWith(".MP3") || receivedNames[i].endsWith(".wav") || receivedNames[i].endsWith(".WAV") || receivedNames[i].endsWith(".mid") || receivedNames[i].endsWith(".MID")) {
                                        fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Audio/" + receivedNames[i];
                                        outFile = new File(fileStr);
                                        if (outFile.exists()) {
                                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                            final String currentTimeStamp = sdf.format(new Date());
                                            fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + currentTimeStamp + receivedNames[i];
                                            outFile = new File(fileStr);
                                            if (!outFile.exists()) {
                                                outFile.createNewFile();
                                            }
                                        }else
                                        {
                                            outFile.createNewFile();
                                        }
                                    } else {
                                        if (receivedNames[i].endsWith(".apk") || receivedNames[i].endsWith(".APK")) {
                                            fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Apps/" + receivedNames[i];
                                            outFile = new File(fileStr);
                                            if (outFile.exists()) {
                                                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                                final String currentTimeStamp = sdf.format(new Date());
                                                fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + currentTimeStamp + receivedNames[i];
                                                outFile = new File(fileStr);
                                                if (!outFile.exists()) {
                                                    outFile.createNewFile();
                                                }
                                            }else
                                            {
                                                outFile.createNewFile();
                                            }
                                        } else {
                                            if (receivedNames[i].endsWith(".txt") || receivedNames[i].endsWith(".TXT") || receivedNames[i].endsWith(".pdf") || receivedNames[i].endsWith(".PDF") || receivedNames[i].endsWith(".doc") || receivedNames[i].endsWith(".DOC") || receivedNames[i].endsWith(".docx") || receivedNames[i].endsWith(".DOCX") || receivedNames[i].endsWith(".odt") || receivedNames[i].endsWith(".ODT") || receivedNames[i].endsWith(".xls") || receivedNames[i].endsWith(".XLS") || receivedNames[i].endsWith(".xlsx") || receivedNames[i].endsWith(".XLSX") || receivedNames[i].endsWith(".ods") || receivedNames[i].endsWith(".ODS") || receivedNames[i].endsWith(".ppt") || receivedNames[i].endsWith(".PPT") || receivedNames[i].endsWith(".pptx") || receivedNames[i].endsWith(".PPTX")) {
                                                fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Documents/" + receivedNames[i];
                                                outFile = new File(fileStr);
                                                if (outFile.exists()) {
                                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                                    final String currentTimeStamp = sdf.format(new Date());
                                                    fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + currentTimeStamp + receivedNames[i];
                                                    outFile = new File(fileStr);
                                                    if (!outFile.exists()) {
                                                        outFile.createNewFile();
                                                    }
                                                }else
                                                {
                                                    outFile.createNewFile();
                                                }
                                            } else {
                                                fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + receivedNames[i];
                                                outFile = new File(fileStr);
                                                if (outFile.exists()) {
                                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                                    final String currentTimeStamp = sdf.format(new Date());
                                                    fileStr = Environment.getExternalStorageDirectory() + "/File Transfer/Files/" + currentTimeStamp + receivedNames[i];
                                                    outFile = new File(fileStr);
                                                    if (!outFile.exists()) {
                                                        outFile.createNewFile();
                                                    }
                                                }else
                                                {
                                                    outFile.createNewFile();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            inputStream = socket.getInputStream();
                            outputStream = new FileOutputStream(outFile);
                            byte[] bytes = new byte[20 * 1024];
                            int count;
                            // read blocks until data arrives and returns -1 when the sender closes
                            // the connection, which ends this file.
                            while ((count = inputStream.read(bytes)) > 0) {
                                outputStream.write(bytes, 0, count);
                                bytesRead += count;
                                // Only one ProgressTask is outstanding at a time; it clears
                                // progressPending itself when it finishes.
                                if (progressPending.get() == 0) {
                                    progressPending.set(1);
                                    new ProgressTask().execute("sam");
                                }
                            }
                            outputStream.close();
                            outputStream=null;
                            inputStream.close();
                            inputStream=null;
                            socket.close();
                            socket=null;
                            serverSocket.close();
                            serverSocket=null;
                            // fileStr is passed on, so both tasks get the path actually written,
                            // including a timestamped one.
                            new MediaScanTask().execute(fileStr);
                            new ThumbnailTask().execute(new String[]{receivedNames[i], fileStr});
                        } catch (IOException | NullPointerException | OutOfMemoryError ignore) {
                            failed.set(1);
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                    outputStream = null;
                                }
                                if (socket != null) {
                                    socket.close();
                                    socket = null;
                                    inputStream = null;
                                }
                                if (serverSocket != null) {
                                    serverSocket.close();
                                    serverSocket = null;
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                        // Runs once, after every file has been tried or after stopTransfer set 6.
                        new RecentsTask().execute("sam");
                }
            });
        }
        // The channel uses the main looper, so onSuccess and onFailure run on the main thread
        // after startTransfer returns. By then pollThread below has been assigned and can be
        // started from onSuccess.
        p2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        p2pChannel = p2pManager.initialize(this, Looper.getMainLooper(), null);
        p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                try{
                    status = 1;
                    groupCreated.set(1);
                    // Discovery and polling start only after the group exists; a thread that was
                    // already started makes start throw, and that is recorded as a failure.
                    discoverThread.start();
                    pollThread.start();
                }catch (NullPointerException | IllegalThreadStateException e)
                {
                    failed.set(1);
                }
            }
            @Override
            public void onFailure(int reasonCode) {
                status = 2;
            }
        });

        if (pollThread == null) {
            pollThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            // This thread only keeps time. pollTask runs on the main thread
                            // through handler, so its counters are only touched by one thread.
                            handler.post(pollTask);
                        } catch (InterruptedException e) {
                            // sleep clears the interrupt flag when it throws, so the flag is set
                            // again here to end the loop.
                            Thread.currentThread().interrupt();
                        }catch (Exception exception1) {}
                    }
                }
            };
        }
    }

    /**
     * Posted about once a second by pollThread and run on the main thread.
     */
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // waitTicks counts up to 5, so discovery starts on the sixth poll, about six seconds
            // after the group was created, and it starts only once.
            if (waitTicks >= 5 && discoveryStarted == 0) {
                p2pManager.discoverPeers(p2pChannel, new GroupActionListener(flcrtforg.this));
                discoveryStarted = 1;
            } else if (discoveryStarted == 0) {
                waitTicks++;
            }
            // drop a regular Wi-Fi connection a few times so the peer can join the group
            if (wifiDisconnected == 0 && retryCount < 8 && (connectivityManager != null) && tick >= 3) {
                retryCount++;
                tick=0;
                try{{
                    // A null NetworkInfo for TYPE_WIFI ends up in the catch below and counts as a
                    // check without a disconnect.
                    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                        wifiDisconnected = 1;
                        wifiManager.disconnect();
                    }
                }}catch(NullPointerException e){}
            }
            else
                tick++;
        }
    };

    /**
     * A Handler built without a looper binds to the looper of the thread that creates the service,
     * which the system does on the main thread.
     */
    public Handler handler = new Handler();

    /**
     * Called for the stop action and when the task is removed; it ends the threads, releases the
     * network resources, resets the shared state and stops the service.
     */
    public final void stopTransfer() {
        // Value 6 is what the transfer loop checks. The interrupts below do not unblock socket
        // calls, so closing the sockets is what ends a pending accept, receive or read.
        stopFlag.set(6);
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        if (discoverThread != null) {
            discoverThread.interrupt();
            discoverThread = null;
        }
        if (transferThread != null) {
            transferThread.interrupt();
            transferThread = null;
        }
        if (sendSocket != null) {
            try{
                sendSocket.close();
            }catch(Exception e){}
        }
        if (listenSocket != null) {
            try{
                listenSocket.close();
            }catch(Exception e){}
        }
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
            }
        }
        if (socket != null) {
            try{
                socket.close();
            }catch(Exception e){}
        }
        if (serverSocket != null) {
            try{
                serverSocket.close();
            }catch(Exception e){}
        }
        // stopPeerDiscovery exists only from API level 16, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (discovering == 1)
                p2pManager.stopPeerDiscovery(p2pChannel, null);
        }
        // cancelConnect and the Wi-Fi shutdown happen only after a sender was answered;
        // removeGroup happens only after createGroup succeeded.
        if (connected == 1)
            p2pManager.cancelConnect(p2pChannel, null);
        if (groupCreated.get() == 1)
            p2pManager.removeGroup(p2pChannel, null);
        if (connected == 1)
            if (wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(false);
        status = 0;
        progressPercent = 0;
        connected = 0;
        finished = 0;
        progressText = "";
        fileNames = null;
        fileIcons = null;
        pendingNames.clear();
        failed.set(0);
        // stopForeground(true) also removes the notification, and stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            try{switch (intent.getAction()) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    startTransfer();
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopTransfer();
                    break;
            }
            }catch(NullPointerException e){}
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopTransfer();
        super.onTaskRemoved(rootIntent);
    }
    /**
     * These static accessors expose instance fields to callers that hold a reference, and each
     * setter returns the value it stores. getFileCount also serves as the transfer loop's bound.
     */
    public static int getProgress(flcrtforg f) {
        return f.progress;
    }
    public static int setProgress(flcrtforg f, int p) {
        return f.progress = p;
    }
    public static long setBytesRead(flcrtforg f, long b) {
        return f.bytesRead = b;
    }
    public static File setOutFile(flcrtforg f, File of) {
        return f.outFile = of;
    }
    public static InputStream setInputStream(flcrtforg f, InputStream is) {
        return f.inputStream = is;
    }
    public static OutputStream setOutputStream(flcrtforg f, OutputStream os) {
        return f.outputStream = os;
    }
    public static ServerSocket setServerSocket(flcrtforg f, ServerSocket ss) {
        return f.serverSocket=ss;
    }
    public static Socket setSocket(flcrtforg f, Socket s) {
        return f.socket = s;
    }
    public static ServerSocket getServerSocket(flcrtforg f) {
        return f.serverSocket;
    }
    public static Socket getSocket(flcrtforg f) {
        return f.socket;
    }
    public static File getOutFile(flcrtforg f) {
        return f.outFile;
    }
    public static InputStream getInputStream(flcrtforg f) {
        return f.inputStream;
    }
    public static OutputStream getOutputStream(flcrtforg f) {
        return f.outputStream;
    }
    public static long getBytesRead(flcrtforg f) {
        return f.bytesRead;
    }
    public static AtomicInteger getProgressPending(flcrtforg f) {
        return f.progressPending;
    }
    public static ArrayList getRecentFiles(flcrtforg f) {
        return f.recentFiles;
    }
    public static Drawable getImageIcon(flcrtforg f) {
        return f.imageIcon;
    }
    public static String[] getReceivedNames(flcrtforg f) {
        return f.receivedNames;
    }
    public static int getFileCount(flcrtforg f) {
        return f.fileCount;
    }
    public static int getTotalCount(flcrtforg f) {
        return f.totalCount;
    }
}
