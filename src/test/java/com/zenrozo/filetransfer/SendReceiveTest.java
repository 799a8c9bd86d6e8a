package com.zenrozo.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pick files, send them over Wi-Fi Direct and receive them, both phones in this JVM on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectRadio.class)
public class SendReceiveTest {
    static final String[] FOLDERS = {"", "/Documents", "/Images", "/Video", "/Audio", "/Apps", "/Files"};

    Application app;
    File root;
    final List<ActivityController<?>> screens = new ArrayList<>();
    final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.register();
        root = Environment.getExternalStorageDirectory();
        for (String folder : FOLDERS) {
            new File(root, "File Transfer" + folder).mkdirs();
        }
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.withIntent(new Intent("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    static void until(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static byte[] write(File file, int size) throws Exception {
        byte[] data = new byte[size];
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
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void checkedImagesArriveWholeAtTheReceiver() throws Exception {
        byte[] first = write(new File(root, "DCIM/beach.jpg"), 30000);
        byte[] second = write(new File(root, "DCIM/hills.png"), 52000);

        final fltransjn picker = open(fltransjn.class, null);
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        layOut(picker.getWindow().getDecorView());
        assertEquals(2, picker.imageList.getAdapter().getItemCount());
        for (int row = 0; row < 2; row++) {
            RecyclerView.ViewHolder holder = picker.imageList.findViewHolderForAdapterPosition(row);
            ((CheckBox) holder.itemView.findViewById(R.id.chbox)).performClick();
        }
        picker.findViewById(R.id.snd).performClick();
        Intent toSending = shadowOf(picker).getNextStartedActivity();
        assertEquals(fltransjn2.class.getName(), toSending.getComponent().getClassName());

        final fltranscrt receiving = open(fltranscrt.class, null);
        start(flcrtforg.class, shadowOf(receiving).getNextStartedService());
        final fltransjn2 sending = open(fltransjn2.class, toSending);
        start(fljn2forg.class, shadowOf(sending).getNextStartedService());

        until("the device list", 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(devices).getView();
        assertEquals(WifiDirectRadio.RECEIVER_NAME, list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);

        final String completed = app.getString(R.string.compltd);
        until("both sides to finish", 40, () -> completed.equals(sending.statusText.getText().toString())
                && completed.equals(receiving.waitText.getText().toString())
                && receiving.fileList.getAdapter() != null && receiving.fileList.getAdapter().getCount() == 2);
        File gotFirst = new File(root, "File Transfer/Images/beach.jpg");
        File gotSecond = new File(root, "File Transfer/Images/hills.png");
        assertArrayEquals(first, Files.readAllBytes(gotFirst.toPath()));
        assertArrayEquals(second, Files.readAllBytes(gotSecond.toPath()));
        assertEquals("100 %", sending.percentText.getText().toString());
        Set<String> history = app.getSharedPreferences("ateumax", 0).getStringSet("fltrrecents", null);
        assertEquals(Set.of(gotFirst.getPath(), gotSecond.getPath()), history);
    }

    @Test
    public void sendWithNothingCheckedOnlyWarns() throws Exception {
        write(new File(root, "DCIM/beach.jpg"), 1000);
        final fltransjn picker = open(fltransjn.class, null);
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        picker.findViewById(R.id.snd).performClick();
        assertEquals(app.getString(R.string.noflslt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void receiverReadsTheHeaderAndMovesANameClashToFiles() throws Exception {
        write(new File(root, "File Transfer/Images/beach.jpg"), 10);
        byte[] photo = write(new File(root, "DCIM/beach.jpg"), 3000);
        byte[] notes = "notes".getBytes(StandardCharsets.UTF_8);
        final fltranscrt receiving = open(fltranscrt.class, null);
        final flcrtforg receiver = start(flcrtforg.class, shadowOf(receiving).getNextStartedService());
        until("the receiver to listen", 10, () -> receiver.listenSocket != null);

        byte[] header = "DCIM/beach.jpgψnotes.txtψ3005ψateutemppra".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(header, header.length, InetAddress.getLoopbackAddress(), 9468));
        }
        until("the header", 10, () -> flcrtforg.connected == 1);
        assertEquals(2, flcrtforg.getFileCount(receiver));
        assertEquals(3005, receiver.expectedSize);
        assertEquals("beach.jpg", flcrtforg.getReceivedNames(receiver)[0]);
        for (byte[] body : Arrays.asList(photo, notes)) {
            Thread.sleep(500);
            try (Socket tcp = new Socket(InetAddress.getLoopbackAddress(), 9528); OutputStream out = tcp.getOutputStream()) {
                out.write(body);
            }
        }
        until("the transfer", 10, () -> flcrtforg.status == 3);
        assertArrayEquals(notes, Files.readAllBytes(new File(root, "File Transfer/Documents/notes.txt").toPath()));
        String[] moved = new File(root, "File Transfer/Files").list();
        assertEquals(1, moved.length);
        assertTrue(moved[0], moved[0].matches("\\d{8}_\\d{6}beach\\.jpg"));
        assertArrayEquals(photo, Files.readAllBytes(new File(root, "File Transfer/Files/" + moved[0]).toPath()));
        assertEquals(10, new File(root, "File Transfer/Images/beach.jpg").length());
    }

    @Test
    public void filesTabSelectsAllFilesAndOpensFolders() throws Exception {
        write(new File(root, "Notes/a.txt"), 10);
        write(new File(root, "Notes/b.txt"), 20);
        write(new File(root, "top.bin"), 30);
        final fltransjn picker = open(fltransjn.class, null);
        picker.findViewById(R.id.fls).performClick();
        until("the root folder", 10, () -> picker.filesState == 2);
        assertEquals(View.VISIBLE, picker.backButton.getVisibility());
        picker.selectAllBox.performClick();
        for (int i = 0; i < picker.files.length; i++) {
            assertEquals(picker.files[i].getName(), !picker.files[i].isDirectory(), fltransjn.fileChecked[i]);
        }

        final File[] rootFiles = picker.files;
        final int notes = Arrays.asList(rootFiles).indexOf(new File(root, "Notes"));
        picker.fileList.performItemClick(null, notes, 0);
        until("the Notes folder", 10, () -> picker.files.length == 2);
        assertFalse(fltransjn.fileChecked[0] || fltransjn.fileChecked[1]);
        picker.backButton.performClick();
        until("the root folder again", 10, () -> picker.files.length == rootFiles.length);
        picker.fileList.performItemClick(null, notes, 0);
        until("the Notes folder again", 10, () -> picker.files.length == 2);
        picker.selectAllBox.performClick();
        picker.selectAllBox.performClick();
        picker.findViewById(R.id.snd).performClick();
        List<String> shown = new ArrayList<>();
        for (File file : picker.files) {
            shown.add(file.getAbsolutePath());
        }
        assertEquals(shown, fltransjn.selectedPaths);
        assertTrue(fltransjn.selectedNames, fltransjn.selectedNames.endsWith("ψ30ψateutemppra"));
    }

    @Test
    public void selectAllOnAnotherTabKeepsTheVideosCheckedOneByOne() throws Exception {
        write(new File(root, "DCIM/beach.jpg"), 1000);
        write(new File(root, "Movies/trip.mp4"), 2000);
        write(new File(root, "Movies/party.mp4"), 3000);
        final fltransjn picker = open(fltransjn.class, null);
        until("the image list", 10, () -> picker.imageList.getAdapter() != null);
        picker.findViewById(R.id.vid).performClick();
        until("the video list", 10, () -> picker.videosState == 2);
        layOut(picker.getWindow().getDecorView());
        ((CheckBox) picker.videoList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chbox)).performClick();
        picker.findViewById(R.id.imgs).performClick();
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
        picker.findViewById(R.id.vid).performClick();
        picker.findViewById(R.id.imgs).performClick();
        picker.selectAllBox.performClick();
        until("the video list", 10, () -> picker.videosState == 2);
        assertTrue(picker.selectAllBox.isChecked());
        assertTrue(fltransjn.imageChecked[0] && fltransjn.imageChecked[1]);
    }
}
