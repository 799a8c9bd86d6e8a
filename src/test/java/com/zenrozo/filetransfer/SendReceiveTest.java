/*
 * Runs sender and receiver in one JVM over loopback, with the WifiDirectRadio shadow supplying the
 * peer named RECEIVER_NAME. The receiving side is fltranscrt plus the flcrtforg service that it
 * asks to start; the sending side is the picker fltransjn, the send screen fltransjn2 and the
 * fljn2forg service. The picker leaves its selection in static fields that the sender reads, and
 * tests that skip the picker fill those fields with pick(). The sender sends a UDP header to port
 * 9468 and then each file over its own TCP connection to port 9528, while the receiver writes into
 * the "File Transfer" folders and records the paths in "fltrrecents". Because real sockets and
 * threads are involved, checks poll with until, and every screen and service is recorded so that
 * tearDown can stop it.
 */
package com.zenrozo.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.ImageListAdapter;
import app.filelist.VideoListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Pick files, send them over Wi-Fi Direct and receive them, both phones in this JVM on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectRadio.class)
public class SendReceiveTest {
    /**
     * "" stands for the "File Transfer" folder itself; the others are the per-kind folders that
     * received files are sorted into.
     */
    static final String[] FOLDERS = {"", "/Documents", "/Images", "/Video", "/Audio", "/Apps", "/Files"};

    Application app;
    File root;
    final List<ActivityController<?>> screens = new ArrayList<>();
    final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted so the picker can read and the receiver can write, and the media
        // provider is registered so the picker's queries see the files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.register();
        root = Environment.getExternalStorageDirectory();
        for (String folder : FOLDERS) {
            // The receiver writes into these folders, so they exist before any test starts.
            new File(root, "File Transfer" + folder).mkdirs();
        }
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            // The stop action is sent as a second start command, so each service ends its transfer
            // threads, as the stopping test checks, before the next test runs.
            service.withIntent(new Intent("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        }
        for (ActivityController<?> screen : screens) {
            // Screens are torn down after their services have been told to stop.
            screen.pause().stop().destroy();
        }
    }

    static void until(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in wall-clock time, since background threads really run.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idleFor moves the simulated clock by 20 ms and runs any main-thread work that
            // background threads posted, and the sleep gives those threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static byte[] write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        // The seed is the size, so the same size always gives the same bytes; the data is returned
        // so it can be compared with what arrives.
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    <T extends android.app.Service> T start(Class<T> service, Intent intent) {
        // The service is created and sent its first start command, with startId 1, using the
        // intent the screen asked to start; services are only started by the test itself.
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    fltranscrt receiving;
    flcrtforg receiver;

    /** The receiving phone: its screen, and the service that the screen starts. */
    void openReceiving() {
        receiving = open(fltranscrt.class, null);
        // getNextStartedService is the intent that fltranscrt passed to startService.
        receiver = start(flcrtforg.class, shadowOf(receiving).getNextStartedService());
    }

    /** Waits for the sending screen's device list and picks its first entry. */
    static ListView pickTheReceiver() throws InterruptedException {
        // The device list shows as an AlertDialog with a list once the radio shadow reports its
        // peer.
        until("the device list", 20, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, 0, 0);
        return list;
    }

    static void layOut(View view) {
        // An exact 480 by 800 measure and layout lets the RecyclerViews create view holders;
        // without it findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void checkedImagesArriveWholeAtTheReceiver() throws Exception {
        // Files under DCIM are found by the media provider as images by their MIME type.
        byte[] first = write(new File(root, "DCIM/beach.jpg"), 30000);
        byte[] second = write(new File(root, "DCIM/hills.png"), 52000);

        final fltransjn picker = open(fltransjn.class, null);
        // The adapter is set only after the background image load finishes.
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        layOut(picker.getWindow().getDecorView());
        assertEquals(2, picker.imageList.getAdapter().getItemCount());
        for (int row = 0; row < 2; row++) {
            RecyclerView.ViewHolder holder = picker.imageList.findViewHolderForAdapterPosition(row);
            ((CheckBox) holder.itemView.findViewById(R.id.chbox)).performClick();
        }
        picker.findViewById(R.id.snd).performClick();
        // Send starts fltransjn2, and that intent is reused to open the sending screen.
        Intent toSending = shadowOf(picker).getNextStartedActivity();
        assertEquals(fltransjn2.class.getName(), toSending.getComponent().getClassName());

        openReceiving();
        final fltransjn2 sending = open(fltransjn2.class, toSending);
        start(fljn2forg.class, shadowOf(sending).getNextStartedService());
        assertEquals(WifiDirectRadio.RECEIVER_NAME, pickTheReceiver().getAdapter().getItem(0).toString());

        final String completed = app.getString(R.string.compltd);
        // Both screens must show compltd and the receiving list must hold two entries; the
        // allowance is 40 seconds because real sockets carry the data.
        until("both sides to finish", 40, () -> completed.equals(sending.statusText.getText().toString())
                && completed.equals(receiving.waitText.getText().toString())
                && receiving.fileList.getAdapter() != null && receiving.fileList.getAdapter().getCount() == 2);
        // Images arrive in the Images folder, chosen by their kind.
        File gotFirst = new File(root, "File Transfer/Images/beach.jpg");
        File gotSecond = new File(root, "File Transfer/Images/hills.png");
        assertArrayEquals(first, Files.readAllBytes(gotFirst.toPath()));
        assertArrayEquals(second, Files.readAllBytes(gotSecond.toPath()));
        assertEquals("100 %", sending.percentText.getText().toString());
        Set<String> history = app.getSharedPreferences("ateumax", 0).getStringSet("fltrrecents", null);
        // The history holds exactly the two stored paths.
        assertEquals(Set.of(gotFirst.getPath(), gotSecond.getPath()), history);
    }

    @Test
    public void sendWithNothingCheckedOnlyWarns() throws Exception {
        write(new File(root, "DCIM/beach.jpg"), 1000);
        final fltransjn picker = open(fltransjn.class, null);
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        picker.findViewById(R.id.snd).performClick();
        // With nothing checked, send only shows the noflslt toast and starts no screen.
        assertEquals(app.getString(R.string.noflslt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** Sends the header as the sender does, and waits for the receiver to take it. */
    static void sendHeader(String text) throws Exception {
        // The header is the file names joined by ψ, then the total byte count, then a fixed
        // marker, as pick builds it; UTF-8 carries the non-ASCII ψ.
        byte[] header = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(header, header.length, InetAddress.getLoopbackAddress(), 9468));
        }
        // The receiver's static connected flag becomes 1 once it has taken the header.
        until("the header", 10, () -> flcrtforg.connected == 1);
    }

    /** Sends one file on its own connection, as the sender does; a reset breaks it off mid-file. */
    static void sendFile(byte[] body, boolean reset) throws Exception {
        // The pause before each connection gives the receiver time to be ready to accept the next
        // file.
        Thread.sleep(500);
        try (Socket tcp = new Socket(InetAddress.getLoopbackAddress(), 9528); OutputStream out = tcp.getOutputStream()) {
            out.write(body);
            if (reset) {
                Thread.sleep(300);
                // A linger time of zero makes the close send a TCP reset instead of a normal end
                // of stream, so the receiver sees a broken connection.
                tcp.setSoLinger(true, 0);
            }
        }
    }

    @Test
    public void aBrokenFileFailsTheReceiveAndTheNextFileStillArrives() throws Exception {
        byte[] notes = "notes".getBytes(StandardCharsets.UTF_8);
        openReceiving();
        until("the receiver to listen", 10, () -> receiver.listenSocket != null);
        // The header lists a.bin and notes.txt with a total of 1005 bytes, that is 1000 plus 5.
        sendHeader("a.binψnotes.txtψ1005ψateutemppra");
        sendFile(new byte[1000], true);
        sendFile(notes, false);

        final String saved = new File(root, "File Transfer/Documents/notes.txt").getPath();
        // notes.txt must land in Documents and in the history; the empty-set default keeps the
        // check from reading null.
        until("the history", 10, () -> app.getSharedPreferences("ateumax", 0).getStringSet("fltrrecents", Set.of()).contains(saved));
        assertArrayEquals(notes, Files.readAllBytes(new File(saved).toPath()));
        until("the restart dialog", 5, () -> receiving.restartDialogShown == 1);
        // status 3 is the completed state, which a broken file must never reach.
        assertTrue("not reported as completed", flcrtforg.status != 3);
    }

    @Test
    public void receiverReadsTheHeaderAndMovesANameClashToFiles() throws Exception {
        // An existing 10-byte beach.jpg in Images sets up a name clash for the incoming photo.
        write(new File(root, "File Transfer/Images/beach.jpg"), 10);
        byte[] photo = write(new File(root, "DCIM/beach.jpg"), 3000);
        byte[] notes = "notes".getBytes(StandardCharsets.UTF_8);
        openReceiving();
        until("the receiver to listen", 10, () -> receiver.listenSocket != null);

        // The sender's name carries the DCIM/ path, but the receiver keeps only "beach.jpg", and
        // 3005 is 3000 plus 5.
        sendHeader("DCIM/beach.jpgψnotes.txtψ3005ψateutemppra");
        assertEquals(2, flcrtforg.getFileCount(receiver));
        assertEquals(3005, receiver.expectedSize);
        assertEquals("beach.jpg", flcrtforg.getReceivedNames(receiver)[0]);
        for (byte[] body : Arrays.asList(photo, notes)) {
            sendFile(body, false);
        }
        until("the transfer", 10, () -> flcrtforg.status == 3);
        assertArrayEquals(notes, Files.readAllBytes(new File(root, "File Transfer/Documents/notes.txt").toPath()));
        String[] moved = new File(root, "File Transfer/Files").list();
        assertEquals(1, moved.length);
        // The clashing photo is stored in Files under an 8-digit, underscore, 6-digit prefix
        // followed by the original name, while the existing file in Images stays at 10 bytes.
        assertTrue(moved[0], moved[0].matches("\\d{8}_\\d{6}beach\\.jpg"));
        assertArrayEquals(photo, Files.readAllBytes(new File(root, "File Transfer/Files/" + moved[0]).toPath()));
        assertEquals(10, new File(root, "File Transfer/Images/beach.jpg").length());
    }

    /** Sets what the picker sets for these files, as its Send button does. */
    static void pick(File... files) {
        // These static fields outlive each test in the JVM, so pick replaces all three instead of
        // adding to them.
        fltransjn.selectedPaths = new ArrayList<>();
        fltransjn.selectedNames = "";
        fltransjn.totalBytes = 0;
        for (File file : files) {
            fltransjn.selectedPaths.add(file.getPath());
            fltransjn.selectedNames += file.getName() + "ψ";
            fltransjn.totalBytes += file.length();
        }
        // For beach.jpg (30000 bytes) and hills.png (52000) this builds
        // "beach.jpgψhills.pngψ82000ψateutemppra".
        fltransjn.selectedNames += fltransjn.totalBytes + "ψateutemppra";
    }

    @Test
    public void aFileThatCannotBeOpenedFailsTheSendAndTheNextStillArrives() throws Exception {
        final byte[] hills = write(new File(root, "DCIM/hills.png"), 52000);
        // gone.jpg is never written, so its length counts as 0 and the total is hills.png's 52000
        // alone.
        pick(new File(root, "DCIM/gone.jpg"), new File(root, "DCIM/hills.png"));
        openReceiving();
        // Opened with no intent, the send screen works from the picker's static fields that pick
        // set.
        final fltransjn2 sending = open(fltransjn2.class, null);
        start(fljn2forg.class, shadowOf(sending).getNextStartedService());
        pickTheReceiver();

        // The receiver still reaches the completed state even though the sender could not open the
        // first file.
        until("the receiver to finish", 20, () -> flcrtforg.status == 3);
        assertArrayEquals(hills, Files.readAllBytes(new File(root, "File Transfer/Images/hills.png").toPath()));
        until("the restart dialog", 5, () -> sending.restartShown == 1);
        // Three real seconds and two seconds of simulated clock give any delayed update time to
        // run, and compltd must still not appear.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(app.getString(R.string.compltd).equals(sending.statusText.getText().toString()));
    }

    @Test
    public void stoppingBothSidesMidTransferEndsTheirTransferThreads() throws Exception {
        write(new File(root, "DCIM/beach.jpg"), 30000);
        write(new File(root, "DCIM/hills.png"), 52000);
        pick(new File(root, "DCIM/beach.jpg"), new File(root, "DCIM/hills.png"));
        openReceiving();
        final fltransjn2 sending = open(fltransjn2.class, null);
        final fljn2forg sender = start(fljn2forg.class, shadowOf(sending).getNextStartedService());
        pickTheReceiver();
        // transferPhase 3 is awaited so that the stop arrives while the transfer is under way.
        until("the handshake", 20, () -> sender.transferPhase.get() == 3);

        // The thread references are taken before the services are stopped.
        Thread sendThread = sender.sendThread, transferThread = receiver.transferThread;
        for (ServiceController<?> service : services) {
            service.withIntent(new Intent("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        }
        // Each join waits at most one second, and the liveness checks then prove the threads
        // ended.
        sendThread.join(1000);
        transferThread.join(1000);
        assertFalse("the send thread ends", sendThread.isAlive());
        assertFalse("the receive thread ends", transferThread.isAlive());
    }

    @Test
    public void filesTabSelectsAllFilesAndOpensFolders() throws Exception {
        write(new File(root, "Notes/a.txt"), 10);
        write(new File(root, "Notes/b.txt"), 20);
        write(new File(root, "top.bin"), 30);
        final fltransjn picker = open(fltransjn.class, null);
        picker.findViewById(R.id.fls).performClick();
        // filesState 2 means the root folder listing has loaded.
        until("the root folder", 10, () -> picker.filesState == 2);
        assertEquals(View.VISIBLE, picker.backButton.getVisibility());
        picker.selectAllBox.performClick();
        // Select all checks files and leaves folders unchecked; fileChecked is indexed like
        // picker.files.
        for (int i = 0; i < picker.files.length; i++) {
            assertEquals(picker.files[i].getName(), !picker.files[i].isDirectory(), fltransjn.fileChecked[i]);
        }

        final File[] rootFiles = picker.files;
        final int notes = Arrays.asList(rootFiles).indexOf(new File(root, "Notes"));
        // A row that showed a folder and is reused for a file offers the file's checkbox again.
        View reused = picker.fileAdapter.getView(Arrays.asList(rootFiles).indexOf(new File(root, "top.bin")),
                picker.fileAdapter.getView(notes, null, picker.fileList), picker.fileList);
        CheckBox reusedBox = reused.findViewById(R.id.chbox);
        assertTrue(reusedBox.getVisibility() == View.VISIBLE && reusedBox.isEnabled());
        // Opening a folder loads its two files with their checks cleared.
        picker.fileList.performItemClick(null, notes, 0);
        until("the Notes folder", 10, () -> picker.files.length == 2);
        assertFalse(fltransjn.fileChecked[0] || fltransjn.fileChecked[1]);
        picker.backButton.performClick();
        until("the root folder again", 10, () -> picker.files.length == rootFiles.length);
        picker.fileList.performItemClick(null, notes, 0);
        until("the Notes folder again", 10, () -> picker.files.length == 2);
        // The second click leaves every file in Notes checked, as the selection sent below shows.
        picker.selectAllBox.performClick();
        picker.selectAllBox.performClick();
        picker.findViewById(R.id.snd).performClick();
        List<String> shown = new ArrayList<>();
        for (File file : picker.files) {
            shown.add(file.getAbsolutePath());
        }
        assertEquals(shown, fltransjn.selectedPaths);
        // The Notes files are 10 and 20 bytes, so the total written before the marker is 30.
        assertTrue(fltransjn.selectedNames, fltransjn.selectedNames.endsWith("ψ30ψateutemppra"));
    }

    /**
     * Writes a blank PNG of the given size and returns its path for an adapter.
     */
    static String picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A grid cell rebound while its background thumbnail still loads shows its new item's picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reusedGridCellsShowTheirOwnThumbnail() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The checked array is sized to the three items, since binding reads it.
        fltransjn.imageChecked = new boolean[3];
        ImageListAdapter images = new ImageListAdapter(new String[] {picture(new File(root, "DCIM/tall.png"), 30, 60),
                picture(new File(root, "DCIM/wide.png"), 60, 30), picture(new File(root, "DCIM/thin.png"), 1, 1000)});
        // One holder is bound three times, and each bind queues a thumbnail task in the paused
        // executor.
        ImageListAdapter.ImageItemHolder cell = images.onCreateViewHolder(new FrameLayout(app), 0);
        images.onBindViewHolder(cell, 0);
        images.onBindViewHolder(cell, 1);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Width 200 tells wide.png's result apart from tall.png's: as the 0 by 200 case shows, the
        // longer side becomes 200, so 60 by 30 gives 200 by 100 and 30 by 60 gives 100 by 200.
        assertEquals(200, ((BitmapDrawable) cell.imageView.getDrawable()).getBitmap().getWidth());
        // A 1 by 1000 image scales to 0 by 200 in the background; its cell is cleared, not left showing wide.png.
        images.onBindViewHolder(cell, 2);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // A drawable with a null bitmap means the cell was cleared.
        assertNull(((BitmapDrawable) cell.imageView.getDrawable()).getBitmap());

        String[] clips = {"/clips/a.mp4", "/clips/b.mp4"};
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Each clip's frame is a different solid colour, so one pixel shows which clip's frame
            // the cell ended up with.
            frame.eraseColor(colours[i]);
            ShadowMediaMetadataRetriever.addMetadata(clips[i], MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
            ShadowMediaMetadataRetriever.addMetadata(clips[i], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
            ShadowMediaMetadataRetriever.addMetadata(clips[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
            ShadowMediaMetadataRetriever.addFrame(clips[i], 1000, frame);
        }
        // The video checked array is sized to the two clips that binding reads.
        fltransjn.videoChecked = new boolean[2];
        VideoListAdapter videos = new VideoListAdapter(clips);
        VideoListAdapter.VideoItemHolder clip = videos.onCreateViewHolder(new FrameLayout(app), 0);
        videos.onBindViewHolder(clip, 0);
        videos.onBindViewHolder(clip, 1);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Blue is clip b's frame, the item the cell was bound to last.
        assertEquals(Color.BLUE, ((BitmapDrawable) clip.imageView.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void selectAllOnAnotherTabKeepsTheVideosCheckedOneByOne() throws Exception {
        write(new File(root, "DCIM/beach.jpg"), 1000);
        write(new File(root, "Movies/trip.mp4"), 2000);
        write(new File(root, "Movies/party.mp4"), 3000);
        final fltransjn picker = open(fltransjn.class, null);
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        picker.findViewById(R.id.vid).performClick();
        // videosState 2 means the video list has loaded.
        until("the video list", 10, () -> picker.videosState == 2);
        layOut(picker.getWindow().getDecorView());
        ((CheckBox) picker.videoList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chbox)).performClick();
        picker.findViewById(R.id.imgs).performClick();
        // Select all on the images tab must leave the video checks alone.
        picker.selectAllBox.performClick();
        picker.findViewById(R.id.vid).performClick();
        assertTrue(fltransjn.videoChecked[0]);
        assertFalse(fltransjn.videoChecked[1]);
        assertTrue(fltransjn.imageChecked[0]);
    }

    @Test
    public void aListLoadingBehindAnotherTabLeavesThatTabsSelectAll() throws Exception {
        write(new File(root, "DCIM/beach.jpg"), 1000);
        write(new File(root, "DCIM/hills.png"), 2000);
        final fltransjn picker = open(fltransjn.class, null);
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        // Switching to videos starts their load; switching straight back means select all is
        // pressed while that load may still be running.
        picker.findViewById(R.id.vid).performClick();
        picker.findViewById(R.id.imgs).performClick();
        picker.selectAllBox.performClick();
        until("the video list", 10, () -> picker.videosState == 2);
        // When the video list finishes loading, it must not reset the images tab's select-all box
        // or its checks.
        assertTrue(picker.selectAllBox.isChecked());
        assertTrue(fltransjn.imageChecked[0] && fltransjn.imageChecked[1]);
    }
}
